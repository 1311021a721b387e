/*
 * Combines a header, a list of lines and a list of payments, and keeps the header's ImporteTickets
 * and ImporteParte in step with them. Each child is wired to one of the internal listeners PCL,
 * LPL or PPL. Unless this object is frozen, any child change recomputes both totals from scratch
 * and then calls onParteChanged on every registered OnParteListener. Deleting a line or payment
 * renumbers the rest to their list positions. Freeze drops child changes entirely, so UnFreeze
 * recomputes once to catch up.
 */
package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pBasics;

import java.util.ArrayList;
import java.util.Collections;

public class sdParte {
	
	public interface OnParteListener{
		public void onParteChanged(sdParte parte);
		public void onCobroAdded(sdPartePago pago);
	}
	public ArrayList<OnParteListener> onParteListener = new ArrayList<OnParteListener>();
	public void addOnParteListener(OnParteListener callback) {
		if (!onParteListener.contains(callback)) onParteListener.add(callback);
	}
	public void removeOnParteListener(OnParteListener callback) {
		onParteListener.remove(callback);
	}
	/**
	 * Removes all listeners; the argument is not used.
	 */
	public void clearOnParteListener(OnParteListener callback) {
		onParteListener.clear();
	}

	private sdParteCabecera parteCabecera;
	private ArrayList<sdParteLinea> parteLineas = new ArrayList<sdParteLinea>();
	private ArrayList<sdPartePago> partePagos = new ArrayList<sdPartePago>();
	
	/**
	 * PCL is a field initializer, which Java runs before the constructor body, so it is already
	 * non-null when it is registered here.
	 */
	public sdParte(){
		parteCabecera = new sdParteCabecera();
		parteCabecera.addOnParteCabeceraListener(PCL);
	}
	
	sdParteCabecera.OnParteCabeceraListener PCL = new sdParteCabecera.OnParteCabeceraListener() {
		@Override
		public void onParteCabeceraChanged(sdParteCabecera parteCab) {
			// While frozen, the change is dropped rather than queued. Because RecalculaTotales
			// freezes first, any header notification caused by its own writes is ignored here.
			if(!IsFreezed){
				RecalculaTotales();
				doMessage();
			}
		}
	};
	
	sdParteLinea.OnParteLineaListener LPL = new sdParteLinea.OnParteLineaListener() {
		@Override
		public void onParteLineaChanged(sdParteLinea parteLinea) {
			if(!IsFreezed){
				RecalculaTotales();
				// RecalculaTotales already sends onParteChanged when it unfreezes, so listeners
				// receive it twice for each change, and the same holds for PCL and PPL.
				doMessage();
			}
		}
	};
	
	sdPartePago.OnPartePagoListener PPL = new sdPartePago.OnPartePagoListener() {
		@Override
		public void onPartePagoChanged(sdPartePago partePago) {
			if(!IsFreezed){
				RecalculaTotales();
				doMessage();
			}
		}
	};

	public sdParteCabecera GetCabecera(){
		return parteCabecera;
	}
	
	public sdParteLinea AddLineaParte(){
		sdParteLinea nuevaLinea = new sdParteLinea();
		// New lines start in state "A", the only state that RecalculaTotales and
		// GetLineaParteByNombre take into account.
		nuevaLinea.setEstado("A");
        nuevaLinea.addOnParteLineaListener(LPL);
		parteLineas.add(nuevaLinea);
		return nuevaLinea;
			
	}
	
	public sdParteLinea GetLineaParte(int LineaIdx)
	{
		for(sdParteLinea linea:parteLineas){
			// Returns the first line whose Linea matches, or null when none does.
			if(linea.getLinea()==LineaIdx)
				return linea;
		}
		
		return null;
	}
	
	public sdParteLinea GetLineaParteByNombre(String Nombre)
	{
		for(sdParteLinea linea:parteLineas){
			// Only lines in state "A" match, so a line in any other state with the same Nombre is
			// never returned.
			if(pBasics.isEquals(linea.getNombre(), Nombre) && pBasics.isEquals(linea.getEstado(), "A"))
				return linea;
		}
		
		return null;
	}
	
	
	public ArrayList<sdParteLinea> GetLineasParte(){
		return parteLineas;
	}
	
	public void DeleteLineaParte(int LineaIdx)
	{
		sdParteLinea linea = GetLineaParte(LineaIdx);
		if(linea!=null){
			GetLineasParte().remove(linea);
			SortLineasParte();
			// The removed line serves only as the event argument; LPL recomputes from the lines
			// that remain.
			LPL.onParteLineaChanged(linea);
		}
	}
	
	private void SortLineasParte(){
		// Sorts by the lines' own ordering, then sets each Linea to its list index, so numbers run
		// from 0 to n-1 with no gaps.
		Collections.sort(GetLineasParte());
		for(sdParteLinea linea:GetLineasParte()){
			linea.setLinea(GetLineasParte().indexOf(linea));
		}
	}
	
	public sdPartePago AddPagoParte(){
		sdPartePago nuevoPago = new sdPartePago();
		// A payment holds one internal listener field, not a list, so assigning PPL ties it to
		// this object alone.
		nuevoPago.onPartePagoListenerINTERNAL = PPL;
		partePagos.add(nuevoPago);
		if(onParteListener!=null){
			for (OnParteListener event : onParteListener) {
				// Unlike the overload below, this version never calls PPL, so adding the payment
				// does not recompute the totals.
				event.onCobroAdded(nuevoPago);
			}
		}
		return nuevoPago;
			
	}
	
	public sdPartePago AddPagoParte(sdPartePago pago){
		// Overwrites any internal listener the payment already held.
		pago.onPartePagoListenerINTERNAL = PPL;
		partePagos.add(pago);
		if(onParteListener!=null){
			for (OnParteListener event : onParteListener) {
				event.onCobroAdded(pago);
			}
		}
		// Recomputes at once, so the totals include whatever Importe the supplied payment already
		// carries; this is skipped while frozen.
		PPL.onPartePagoChanged(pago);
		return pago;
			
	}
	
	public sdPartePago GetPagoParte(int PagoIdx)
	{
		for(sdPartePago pago:partePagos){
			if(pago.getLinea()==PagoIdx)
				return pago;
		}
		
		return null;
	}
	
	public ArrayList<sdPartePago> GetPagosParte(){
		return partePagos;
	}
	
	public void DeletePagoParte(int PagoIdx)
	{
		sdPartePago pago = GetPagoParte(PagoIdx);
		if(pago!=null){
			GetPagosParte().remove(pago);
			// Payments are renumbered to their list positions before the totals are recomputed,
			// just as lines are.
			SortPagosParte();
			PPL.onPartePagoChanged(pago);
		}
	}
	
	public void ModifyLineaParte(){
		
	}
	
	public void ModifyCabeceraParte(){
		
	}
	
	public void ModifyPagoParte(){
		
	}
	
	private void SortPagosParte(){
		Collections.sort(GetPagosParte());
		for(sdPartePago pago:GetPagosParte()){
			pago.setLinea(GetPagosParte().indexOf(pago));
		}
	}
	
	private void RecalculaTotales(){
		Freeze();
		// Both totals are reset and rebuilt on every call, and the Freeze just above stops PCL
		// from reacting to these writes.
		parteCabecera.setImporteTickets(0f);
		parteCabecera.setImporteParte(0f);
		if(GetLineasParte()!=null)
		for(sdParteLinea linea:GetLineasParte()){
			// Only lines in state "A" count: type "P" subtracts its ImporteTotal, type "I" adds
			// it, and other types are ignored.
			if(pBasics.isEquals(linea.getEstado(), "A")){
				if(pBasics.isEquals(linea.getTipo(), "P")){
					parteCabecera.setImporteTickets(parteCabecera.getImporteTickets()-linea.getImporteTotal());
				}
				if(pBasics.isEquals(linea.getTipo(), "I")){
					parteCabecera.setImporteTickets(parteCabecera.getImporteTickets()+linea.getImporteTotal());
				}
			}
		}
		if(GetPagosParte()!=null)
		for(sdPartePago pago:GetPagosParte()){
			// Payments in state "T" add to ImporteTickets, payments in state "A" add to
			// ImporteParte, and those with a null Importe are skipped. For example, an "I" line of
			// 50, a "P" line of 20 and a "T" payment of 10 give ImporteTickets 40, while an "A"
			// payment of 40 gives ImporteParte 40.
			if(pBasics.isEquals(pago.getEstado(), "T") && pago.getImporte()!=null){
				parteCabecera.setImporteTickets(parteCabecera.getImporteTickets()+pago.getImporte());
			}
			if(pBasics.isEquals(pago.getEstado(), "A") && pago.getImporte()!=null){
				parteCabecera.setImporteParte(parteCabecera.getImporteParte()+pago.getImporte());
			}
		}
		// Clears the freeze, including one set by a caller, and sends onParteChanged.
		UnFreezeNoRecalc();
	}
	
	private boolean IsFreezed = false;
	
	/**
	 * While this is set, child changes are ignored and doMessage sends nothing.
	 */
	public void Freeze(){
		IsFreezed = true;
	}
	public void UnFreeze(){
		// RecalculaTotales already unfreezes and notifies, so this call sends onParteChanged
		// twice.
		RecalculaTotales();
		IsFreezed = false;
		doMessage();
	}
	/**
	 * Lifts the freeze without recomputing, so the totals do not reflect child changes made while
	 * frozen.
	 */
	public void UnFreezeNoRecalc(){
		IsFreezed = false;
		doMessage();
	}
	public void doMessage(){
		if(onParteListener!=null && !IsFreezed){
			for (OnParteListener event : onParteListener) {
				event.onParteChanged(this);
			}
		}
	}
}
