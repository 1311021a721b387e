/*
 * Holds a sales document made of a header, line items, header discounts and per-tax totals, and
 * keeps the tax totals and header amounts in step with them. Change events from the header, lines
 * and discounts reach inner handlers that rebuild the tax list from active lines, apply discounts,
 * write totals back into the header, then notify registered document listeners. Freeze suppresses
 * that cascade, and UnFreeze runs one recalculation and one notification. RecalculaImpuestos must
 * run before RecalculaTotales, since the latter only sums the tax entries the former builds.
 */
package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pBasics;

import java.util.ArrayList;
import java.util.Collections;

public class sdDocumento
{
	
	//	EVENTS
	//

	private boolean IsFreezed = false;

	/**
	 * Guards the listener list; every notification loop holds it while the callbacks run.
	 */
	private final transient Object onDocumentoListenerLockObject =  new Object();
	public transient ArrayList<OnDocumentoListener> onDocumentoListener = new ArrayList<OnDocumentoListener>();
	public void addOnDocumentoListener(OnDocumentoListener l) {
		synchronized (onDocumentoListenerLockObject) {
			onDocumentoListener.add(l);
		}
	}
	public void removeOnDocumentoListener(OnDocumentoListener l) {
		synchronized (onDocumentoListenerLockObject) {
			onDocumentoListener.remove(l);
		}
	}
	/**
	 * Ignores its argument and removes every registered listener.
	 */
	public void clearOnDocumentoListener(OnDocumentoListener l) {
		synchronized (onDocumentoListenerLockObject) {
			onDocumentoListener.clear();
		}
	}
	public void clearAllListeners() {
		clearOnDocumentoListener(null);
	}

	public interface OnDocumentoListener 
	{
		public void onDocumentoChanged(sdDocumento doc);
		public void onLineaAdded(sdDocumentoLinea line);
	}

	// OWN
	//

	// 1-CABTECERA
	private sdDocumentoCabecera mCabecera = new sdDocumentoCabecera();

	// 2-LINEAS

	private ArrayList<sdDocumentoLinea> mLineas;

	/**
	 * Public so callers can hold the same lock as the lookup, count and delete methods while
	 * walking the live lists the getters return.
	 */
	public final transient Object lineasLockObject = new Object();
	public final transient Object dtosLockObject = new Object();
	public final transient Object impuestosLockObject = new Object();

	// 3-DTOS

	private ArrayList<sdDocumentoDto> mDtos;

	// 4-IMPUESTOS

	private ArrayList<sdDocumentoImpuesto> mImpuestos;

	// LISTENERS
	//

	sdDocumentoCabecera.OnDocumentoCabeceraListener DCL = new sdDocumentoCabecera.OnDocumentoCabeceraListener() {

		// Recalculation writes header amounts, and the header listener is detached while that
		// happens, so this handler is not re-entered by its own work.
		@Override
		public void onDocumentoCabeceraChanged(sdDocumentoCabecera cabecera) {

			//Cuando se modifica la cabecera se ha de recalcuarlo todo
			if (!IsFreezed){
				sdDocumento.this.RecalculaImpuestos();
				sdDocumento.this.RecalculaTotales();
				if (onDocumentoListener!=null){
					synchronized (onDocumentoListenerLockObject){
						for (OnDocumentoListener doc : onDocumentoListener)
							doc.onDocumentoChanged(sdDocumento.this);
					}
				}
			}
		}

	};

	sdDocumentoLinea.OnDocumentoLineaListener DLL = new sdDocumentoLinea.OnDocumentoLineaListener() {

		// Same recalculate-then-notify sequence as the header handler; DeleteLineaDocumento also
		// calls it directly after removing a line.
		@Override
		public void onDocumentoLineaChanged(sdDocumentoLinea linea) {

			//Cuando se modifica una linea se ha de recalcuarlo todo
			if (!IsFreezed){
				sdDocumento.this.RecalculaImpuestos();
				sdDocumento.this.RecalculaTotales();
				if (onDocumentoListener!=null){
					synchronized (onDocumentoListenerLockObject){
						for (OnDocumentoListener doc : onDocumentoListener)
							doc.onDocumentoChanged(sdDocumento.this);
					}
				}
			}
		}

	};

	sdDocumentoDto.OnDocumentoDtoListener DDL = new sdDocumentoDto.OnDocumentoDtoListener() {

		@Override
		public void onDocumentoDtoChanged(sdDocumentoDto dto) {

			//Cuando se modifica un descuento se ha de recalcuarlo todo
			if (!IsFreezed){
				sdDocumento.this.RecalculaImpuestos();
				sdDocumento.this.RecalculaTotales();
				if (onDocumentoListener!=null){
					synchronized (onDocumentoListenerLockObject){
						for (OnDocumentoListener doc : onDocumentoListener)
							doc.onDocumentoChanged(sdDocumento.this);
					}
				}
			}
		}

	};

	sdDocumentoImpuesto.OnDocumentoImpuestoListener DIL = new sdDocumentoImpuesto.OnDocumentoImpuestoListener() {

		// Empty, so changes to a tax entry, including those AcumulaLinea makes, start no
		// recalculation.
		@Override
		public void onDocumentoImpuestoChanged(sdDocumentoImpuesto impuesto) {
		}

	};

	// CREATOR
	//

	public sdDocumento ()
	{
		//Subscribimos los listeners
		this.mCabecera.setOnDocumentoCabeceraListener(this.DCL);

		mLineas = new ArrayList<sdDocumentoLinea>();
		mDtos = new ArrayList<sdDocumentoDto>();
		mImpuestos = new ArrayList<sdDocumentoImpuesto>();
	}

	// HELPERS
	//

	public sdDocumentoCabecera GetCabecera(){
		return this.mCabecera;
	}

	/**
	 * Adds an active line wired to the line handler and announces it only with onLineaAdded;
	 * totals are not recalculated until the line itself changes.
	 */
	public sdDocumentoLinea AddLineaDocumento(){
		sdDocumentoLinea sdl = new sdDocumentoLinea();
		sdl.setEstado("A");
		sdl.addOnDocumentoLineaListener(this.DLL);
		mLineas.add(sdl);
		//inform add
		if (!this.IsFreezed && onDocumentoListener!=null){
			synchronized (onDocumentoListenerLockObject){
				for (OnDocumentoListener doc : onDocumentoListener)
					doc.onLineaAdded(sdl);
			}
		}
		return sdl;
	}
	/**
	 * Same as AddLineaDocumento but without the announcement, which notifyDocumentoLineaAdded can
	 * send later; a null argument is returned unchanged and nothing is added.
	 */
	public sdDocumentoLinea AddDocumentoLineaNoNotifyCreation(sdDocumentoLinea sdl){
		if (sdl!=null) {
			sdl.setEstado("A");
			sdl.addOnDocumentoLineaListener(this.DLL);
			mLineas.add(sdl);
		}
		return sdl;
	}

	/**
	 * Returns the first line whose number equals num, or null when none does.
	 */
	public sdDocumentoLinea GetLineaDocumento(int num){
		sdDocumentoLinea linea = null;
		synchronized (lineasLockObject){
			for (sdDocumentoLinea l : mLineas){
				if (l.getLinea()==num) {
					linea = l;
					break;
				}
			}
		}return linea;
	}

	/**
	 * Only lines with state "A" match; returns the first active line with that article code, or
	 * null.
	 */
	public sdDocumentoLinea GetLineaDocumentoByArticulo(String Articulo){
		for (sdDocumentoLinea l : mLineas){
			if (pBasics.isEquals(l.getCodigoArticulo(),Articulo))
				if (pBasics.isEquals(l.getEstado(),"A"))
					return l;
		}return null;
	}

	public void notifyDocumentoLineaAdded(sdDocumentoLinea sdl){

		if (!this.IsFreezed && onDocumentoListener!=null){
			synchronized (onDocumentoListenerLockObject){
				for (OnDocumentoListener doc : onDocumentoListener)
					doc.onLineaAdded(sdl);
			}
		}
	}

	public ArrayList<sdDocumentoLinea> GetLineasDocumento(){
		return mLineas;
	}

	/**
	 * Removes the numbered line, re-sorts by the lines' natural order, then runs the line handler
	 * so totals are recalculated and listeners told, unless frozen.
	 */
	public void DeleteLineaDocumento(int num){
		sdDocumentoLinea sdl = GetLineaDocumento(num);
		if (sdl!= null){
			synchronized (lineasLockObject){
				mLineas.remove(sdl);
			}
			SortLineasDocumento();
			DLL.onDocumentoLineaChanged(sdl);
		}}

	private void SortLineasDocumento(){
		Collections.sort(GetLineasDocumento());
	}

	public int GetActiveLinesCount(){
		int res=0;
		synchronized (lineasLockObject) {
			for (sdDocumentoLinea doc : GetLineasDocumento())
				if (pBasics.isEquals(doc.getEstado(),"A"))
					res++;
		}
		return res;
	}

	/**
	 * index counts active lines from zero: the counter starts at -1 and rises only on state "A",
	 * so with states A, B, A an index of 1 yields the third line; null when there are fewer active
	 * lines.
	 */
	public sdDocumentoLinea GetActiveLine(int index){
		sdDocumentoLinea line = null;
		int actual = -1;
		synchronized (lineasLockObject) {
			for (sdDocumentoLinea doc : GetLineasDocumento()) {
				if (pBasics.isEquals(doc.getEstado(),"A"))
					actual++;
				if (actual==index) {
					line = doc;
					break;
				}
			}
		}
		return line;
	}

	public sdDocumentoDto AddDtoDocumento(){
		sdDocumentoDto sdd = new sdDocumentoDto();
		sdd.setOnDocumentoDtoListener(this.DDL);
		mDtos.add(sdd);
		return sdd;
	}

	public sdDocumentoDto GetDtoDocumento(int num){
		synchronized (dtosLockObject){
			if (mDtos == null)
				return null;

			sdDocumentoDto dto = null;
			for (sdDocumentoDto d : mDtos){
				if (d != null)
					if (d.getLinea() == num) {
						dto = d;
						break;
					}
			}
			return dto;
		}
	}

	public ArrayList<sdDocumentoDto> GetDtosDocumento(){
		return mDtos;
	}

	/**
	 * Removes and re-sorts but starts no recalculation, so header totals still include this
	 * discount until the next recalculation.
	 */
	public void DeleteDtoDocumento(int num){
		sdDocumentoDto sdd = GetDtoDocumento(num);
		if (sdd!= null){
			synchronized (dtosLockObject){
				mDtos.remove(sdd);
			}
			SortDtosDocumento();
		}
	}

	private void SortDtosDocumento(){
		Collections.sort(GetDtosDocumento());
	}

	public sdDocumentoImpuesto AddImpuestoDocumento(){
		sdDocumentoImpuesto sdi = new sdDocumentoImpuesto();
		sdi.setOnDocumentoLineaListener(this.DIL);
		mImpuestos.add(sdi);
		return sdi;
	}

	public sdDocumentoImpuesto GetImpuestoDocumento(int num){
		sdDocumentoImpuesto impuesto = null;
		synchronized (impuestosLockObject){
			for (sdDocumentoImpuesto i : mImpuestos){
				if (i.getLinea()==num) {
					impuesto = i;
					break;
				}
			}
		}
		return impuesto;
	}

	public ArrayList<sdDocumentoImpuesto> GetImpuestosDocumento(){
		return mImpuestos;
	}

	public void DeleteImpuestoDocumento(int num){
		sdDocumentoImpuesto sdi = GetImpuestoDocumento(num);
		if (sdi!= null){
			synchronized (impuestosLockObject){
				mImpuestos.remove(sdi);
			}
			SortImpuestosDocumento();
		}
	}

	private void SortImpuestosDocumento(){
		Collections.sort(GetImpuestosDocumento());
	}

	//	CALCULOS
	/**
	 *Genera las cuotas de IVA y las base imponible de cada linea de documento segun el % de IVA que se haya especificado en cada linea
	 */
	public void RecalculaImpuestos(){
		//inicializamos los impuestos

		mImpuestos.clear();
		// Tax entries were just cleared, so only active lines contribute to the rebuilt entries.
		for (sdDocumentoLinea line : mLineas){
			if (pBasics.isEquals(line.getEstado(),"A"))
				AcumulaLinea(line);
		}
		// Gross is summed here, before DistribuyeDescuentoCabecera reduces the entries, so it
		// holds the undiscounted total.
		CalculaBrutoCabecera();
		DistribuyeDescuentoCabecera();
	}
	/**
	 *Acumula en Base e Cuota IVA de  la lionea al impuesto del documento. Si no existe el impuesto de la linea en impuestos del documentolo crea de 0)
	 * @param linea - SdDocumentoLinea con el importe, % iva y % sobre tasa
	 */
	private void AcumulaLinea(sdDocumentoLinea linea){
		sdDocumentoImpuesto imp = null;
		// No break, so if several entries share the code the last one wins; normally there is one
		// per code, since entries are created below on first sight of a code.
		for  (sdDocumentoImpuesto i: this.mImpuestos) {
			if (pBasics.isEquals(i.getCodigo_Impuesto(),linea.getCodigoImpuesto()))
				imp = i;
		}
		if (imp==null){
			imp = AddImpuestoDocumento();
			imp.setCodigo_Impuesto(linea.getCodigoImpuesto());
			imp.setPorcentaje(linea.getPorcentajeIva());
			imp.setRecargo(linea.getPorcentajeRecargo());
			imp.setBase_Imponible(0.0F);
			imp.setCuota(0.0F);
		}
		//Calculamos los datos de cabecera
		Float Importe = linea.getImporteTotal();
		// Importe includes tax; cuota is the total minus the total divided by (100 + rate)/100,
		// rounded with this factor. Example: Importe 121 at 21 percent gives iva_percent 1.21,
		// 121/1.21 = 100, so cuota 21 and base 100.
		double res = cCore.pow(10,cCore.currencyDecimals);
		Float iva_percent = (100+imp.getPorcentaje())/100;
		Float cuotaiva = Importe- cCore.round(Importe/iva_percent, res);
		//Ahora h de calcular la b.imponible con la resta para que sume el tot de la linea teniendo en cuenta que la base i iva puede haberse redondeado en 1 cent
		Float baseimponible = Importe-cuotaiva;
		// Base and cuota accumulate per tax code across every active line.
		imp.setBase_Imponible(imp.getBase_Imponible()+baseimponible);
		imp.setCuota(imp.getCuota()+cuotaiva);
	}

	/**
	 *Suma lineas y genera la suma bruta de la cabecera
	 */
	private void CalculaBrutoCabecera() {

		// Header setters would otherwise fire the header listener, which recalculates again; DCL
		// is reattached at the end regardless of which listener was set before.
		mCabecera.clearAllListeners();
		mCabecera.setImporte_Bruto(0.0f);
		mCabecera.setImporte_Descuentos(0.0f);

		// Importes Bruto
		for (sdDocumentoImpuesto impuesto : mImpuestos) {
			mCabecera.setImporte_Bruto(mCabecera.getImporte_Bruto()
					+ impuesto.getBase_Imponible() + impuesto.getCuota());
		}

		mCabecera.setOnDocumentoCabeceraListener(this.DCL);
	}
		/**
	 *Aplica descuentos y recargos de cabecera
	 */
	private void DistribuyeDescuentoCabecera(){
		Float descuento;
		double res = cCore.pow(10,cCore.currencyDecimals);
		// Descuentos
		for (sdDocumentoDto dto : mDtos) {
			// Percent discount: each base loses its rounded percentage and cuota is recomputed
			// from the new base, e.g. base 100 with 10 percent off at a 21 percent rate gives base
			// 90 and cuota 18.9. Discounts apply in list order, each on already-discounted bases.
			if (pBasics.isEquals("1",dto.getTipo())){// 1:Percent   2:Importe File
				for (sdDocumentoImpuesto impuesto : mImpuestos) {
					impuesto.setBase_Imponible(impuesto.getBase_Imponible() - pBasics.round(impuesto.getBase_Imponible() * dto.getDescuento_Percent() / 100,res));
					impuesto.setCuota(pBasics.round(impuesto.getBase_Imponible() * impuesto.getPorcentaje() / 100,res));
				}
			}
			// Amount discount is split evenly over the tax entries with rounding, and the last
			// entry absorbs the remainder so the parts add up to the discount, e.g. 10 over three
			// entries at two decimals gives 3.33, 3.33 and 3.34.
			if (pBasics.isEquals("2",dto.getTipo())) {// 1:Percent   2:Importe File
				descuento = dto.getDescuento_Importe();

				for (sdDocumentoImpuesto impuesto : mImpuestos) {
					// El ultimo impuesto absorbe el resto del descuento pendiente de repartir
					if (mImpuestos.indexOf(impuesto)==mImpuestos.size()-1)
						impuesto.setBase_Imponible(impuesto.getBase_Imponible() - descuento);
					else {
						Float desc_calculado = pBasics.round(dto.getDescuento_Importe() / this.mImpuestos.size(),res);

						impuesto.setBase_Imponible(impuesto.getBase_Imponible() - desc_calculado);
						descuento = descuento-desc_calculado;
					}
					impuesto.setCuota(pBasics.round(impuesto.getBase_Imponible() * impuesto.getPorcentaje() / 100,res));
				}
			}
		}//for
	}

	/**
	 *Recalcula la cabecera a partir de los datos de las lineas y descuentos
	 */
	public void RecalculaTotales(){

		// Detached for the same reason as in CalculaBrutoCabecera, and reattached at the end.
		this.mCabecera.clearAllListeners();
		this.mCabecera.setBaseImponible(0.0f);
		this.mCabecera.setImpuestos(0.0f);

		Float importetotal=0.0f;

		for (sdDocumentoImpuesto impuesto : this.mImpuestos){
			importetotal = importetotal+impuesto.getBase_Imponible()+impuesto.getCuota();
			this.mCabecera.setImpuestos(this.mCabecera.getImpuestos()+impuesto.getCuota());
			this.mCabecera.setBaseImponible(this.mCabecera.getBaseImponible()+impuesto.getBase_Imponible());
		}
		// Importe is the sum of discounted base plus cuota; Importe_Descuentos below is gross
		// minus it, so gross 121 and Importe 108.9 give 12.1.
		this.GetCabecera().setImporte(importetotal);

		// Campo calculado Importe Descuentos
		this.mCabecera.setImporte_Descuentos(this.mCabecera.getImporte_Bruto() - this.mCabecera.getImporte());

		//Volvemos a suscribir el listener de cabecera
		this.mCabecera.setOnDocumentoCabeceraListener(this.DCL);
	}

	//	HELPERS
	//

	public void Freeze(){
		this.IsFreezed = true;
	}

	public void UnFreeze(){

		// Recalculation runs before the flag clears, then one change notification fires even if
		// nothing changed while frozen.
		this.RecalculaImpuestos();
		this.RecalculaTotales();

		this.IsFreezed = false;

		//Disparamos el evento changed
		if (onDocumentoListener!=null)
		{			synchronized (onDocumentoListenerLockObject)
			{				for (OnDocumentoListener doc : onDocumentoListener)
				doc.onDocumentoChanged(this);
			}
		}
	}

	public void ModifyCabeceraDocumento()
	{
	}

	public void ModifyImpuestoDocumento()
	{
	}

	public void ModifyDtoDocumento()
	{
	}

	public void ModifyLineaDocumento()
	{
	}

}
