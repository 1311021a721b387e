/*
 * Reads pack definitions from t0_PacksValores (one row per group of a pack) and auto-insert rules
 * from tm_ArticulosPacks, then checks a ticket's pack lines against each group's unit limits. Each
 * query builds its own gsGenericDataSource on the "main" connection, walks the cursor, then closes
 * and destroys it. The group checks start from a pack's parent line and sum the absolute units of
 * the active ("A") ticket lines whose PerteneceA equals that line's Linea and whose GrupoPack is
 * the group. That sum is compared with UnidMinimas, UnidMaximas or UnidSalto. An instance holds
 * only its pack code and that pack's groups, loaded once at construction.
 */
package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

public class cPersistPacks {

	/**
	 * One row of tm_ArticulosPacks as built by GetPrecreateElements: the pack code from
	 * Codigo_Pack, the Grupo column, and the deletion policy mapped from AutoInsercion.
	 */
	public static class PrecreateElement {
		public String CodigoProducto;
		public String Grupo;
		public PoliticaInsercionEnum PoliticaInsercion;
	}
	
	/**
	 * One group row of t0_PacksValores; Group holds the Codigo column, and the four unit fields
	 * are integers copied from the same-named columns.
	 */
	public static class PackGroupDefinition {
		public String Group;
		public String Nombre;
		public int Orden;
		
		/**
		 * Set from the PoliticaCalculo column: "L" gives PrecioMasBajo, and any other value gives
		 * PrecioMasAlto.
		 */
		public PoliticaCalculoEnum PoliticaCalculo;
				
		public int UnidSalto;
		public int UnidMinimas;
		public int UnidMaximas;
		public int UnidIncluidas;
	}

	/**
	 * PermiteBorrar comes from AutoInsercion "A", NoPermiteBorrar from "F".
	 */
	public enum PoliticaInsercionEnum { PermiteBorrar, NoPermiteBorrar };
	public enum PoliticaCalculoEnum { PrecioMasBajo, PrecioMasAlto };
	
	private String mPack;
	/**
	 * Groups of mPack in ascending Orden, filled by the constructor and not reloaded afterwards.
	 */
	private ArrayList<PackGroupDefinition> mListaGrupos;
	
	public String getPack() { return mPack; }
	
	/**
	 * Runs one query at construction; an unknown pack code leaves the group list empty rather than
	 * failing.
	 */
	public cPersistPacks(String _Pack) {
		mPack = _Pack;
		
		mListaGrupos = new ArrayList<PackGroupDefinition>();
		
		synchronized (mListaGrupos) {
			mListaGrupos = fillPackDefinition(mPack);
		}
		
	}
	
	// Escapes single quotes so the value can be embedded in an SQL string literal
	private static String sqlQuote(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Loads every group row of the pack in ascending Orden, converting each one with
	 * fillPackGroupDefinitionFromCursor; the count check skips the cursor walk on an empty result.
	 */
	private static ArrayList<PackGroupDefinition> fillPackDefinition(String Pack) {
		ArrayList<PackGroupDefinition> ret = new ArrayList<PackGroupDefinition>();
		
		gsGenericDataSource mDataSource = new gsGenericDataSource(null);
		mDataSource.setConnectionId("main");
		mDataSource.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + sqlQuote(Pack) + "' order by Orden asc");
		mDataSource.ActivateDataConnection(false);
		
		if(mDataSource.GetCursor().getCount()>0) {
			mDataSource.GetCursor().moveToFirst();
			while (!mDataSource.GetCursor().getCursor().isAfterLast()) {
				PackGroupDefinition tmp = fillPackGroupDefinitionFromCursor(mDataSource.GetCursor());
				ret.add(tmp);
				
				mDataSource.GetCursor().moveToNext();
			}
		}
		
		// Close and Destroy run after the loop so the cursor stays valid while rows are read;
		// every query in this class releases its source in this order.
		mDataSource.CloseDataConnection();
		mDataSource.Destroy();
		
		return ret;
	}
	
	/**
	 * Returns the group row matching both pack and group code, or null when none matches; if
	 * several match, only the first row the cursor yields is used.
	 */
	public static PackGroupDefinition fillPackGroupDefinition(String Pack, String Group) {
		PackGroupDefinition ret = null;
		
		gsGenericDataSource mDataSource = new gsGenericDataSource(null);
		mDataSource.setConnectionId("main");
		mDataSource.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + sqlQuote(Pack) + "' and Codigo = '" + sqlQuote(Group) + "'");
		mDataSource.ActivateDataConnection(false);
		
		if(mDataSource.GetCursor().getCount()>0) {
			mDataSource.GetCursor().moveToFirst();
			ret = fillPackGroupDefinitionFromCursor(mDataSource.GetCursor());
		}
		
		mDataSource.CloseDataConnection();
		mDataSource.Destroy();
		
		return ret;
	}
	
	/**
	 * Reads the row the cursor currently points at, by column name; the caller positions the
	 * cursor and advances it.
	 */
	private static PackGroupDefinition fillPackGroupDefinitionFromCursor(pCursor _pCursor) {
		PackGroupDefinition ret = new PackGroupDefinition();
		
		ret.Group = _pCursor.getString("Codigo");
		ret.Nombre = _pCursor.getString("Nombre");
		ret.Orden = _pCursor.getInt("Orden");
		
		ret.UnidMinimas = _pCursor.getInt("UnidMinimas");
		ret.UnidMaximas = _pCursor.getInt("UnidMaximas");
		ret.UnidSalto = _pCursor.getInt("UnidSalto");
		ret.UnidIncluidas = _pCursor.getInt("UnidIncluidas");
		
		if(pBasics.isEquals("L", _pCursor.getString("PoliticaCalculo")))
			ret.PoliticaCalculo = PoliticaCalculoEnum.PrecioMasBajo;
		else
			ret.PoliticaCalculo = PoliticaCalculoEnum.PrecioMasAlto;
		
		return ret;
	}
	
	/**
	 * True only when every group of the line's pack reaches its UnidMinimas. The loop keeps going
	 * after a failure, so each group is checked, and each check runs its own definition query on
	 * top of this one.
	 */
	public static Boolean IsPackComplete(sdTicket ticket, sdTicketLinea TicketLinea) {
		Boolean ret = true;
		
		gsGenericDataSource mDataSource = new gsGenericDataSource(null);
		mDataSource.setConnectionId("main");
		mDataSource.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + sqlQuote(TicketLinea.getTipoPack()) + "'");
		mDataSource.ActivateDataConnection(false);
		
		mDataSource.GetCursor().moveToFirst();
		while (!mDataSource.GetCursor().getCursor().isAfterLast()) {
			String _grupo = mDataSource.GetCursor().getCursor().getString(mDataSource.GetCursor().getCursor().getColumnIndex("Codigo"));
			if(!IsPackGroupComplete(ticket, TicketLinea, _grupo))
				ret = false;
			
			mDataSource.GetCursor().moveToNext();
		}
		
		mDataSource.CloseDataConnection();
		mDataSource.Destroy();
		
		return ret;
	}
	
	/**
	 * Same walk as IsPackComplete, but against UnidMaximas: true when every group has reached its
	 * maximum.
	 */
	public static Boolean IsPackMaxComplete(sdTicket ticket, sdTicketLinea TicketLinea) {
		Boolean ret = true;
		
		gsGenericDataSource mDataSource = new gsGenericDataSource(null);
		mDataSource.setConnectionId("main");
		mDataSource.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + sqlQuote(TicketLinea.getTipoPack()) + "'");
		mDataSource.ActivateDataConnection(false);
		
		mDataSource.GetCursor().moveToFirst();
		while (!mDataSource.GetCursor().getCursor().isAfterLast()) {
			String _grupo = mDataSource.GetCursor().getCursor().getString(mDataSource.GetCursor().getCursor().getColumnIndex("Codigo"));
			if(!IsPackGroupMaxComplete(ticket, TicketLinea, _grupo))
				ret = false;
			
			mDataSource.GetCursor().moveToNext();
		}
		
		mDataSource.CloseDataConnection();
		mDataSource.Destroy();
		
		return ret;
	}
	
	/**
	 * UnidMinimas of the group in the line's pack, or 0 when the line is null.
	 */
	public static int GetPackGroupUnidMinimas(sdTicketLinea ticketLinea, String Group) {
		int ret = 0;
		
		if(ticketLinea!=null) 
			ret = fillPackGroupDefinition(ticketLinea.getTipoPack(), Group).UnidMinimas;
		
		return ret;
	}
	
	/**
	 * Example: with UnidMinimas 2, two active child lines in the group with 1 and -1 units sum to
	 * 2, so the group is complete; Math.abs counts negative quantities like positive ones. A null
	 * ticket or line returns false.
	 */
	public static Boolean IsPackGroupComplete(sdTicket ticket, sdTicketLinea TicketLinea, String Group) {
		Boolean ret = false;
		//1ro sacamos el grupo y número de unidades necesarias
		
		float NumUnidadesNec = 0.0f;
		if(ticket!=null && TicketLinea!=null) {
			NumUnidadesNec = fillPackGroupDefinition(TicketLinea.getTipoPack(), Group).UnidMinimas;
			
			//2do sacamos el número de unidades que tenemos en el ticket que agrupan a esta linea y que estén asociadas a este grupo
			float NumUnidadesHay = 0.0f;
			// Iterates while holding lineasLockObject, so other code that synchronizes on that
			// object cannot change the lines mid-sum.
			synchronized ( ticket.lineasLockObject ) {
				for(sdTicketLinea lineaTicket : ticket.GetLineasTicket()) {
					if(
							TicketLinea.getLinea().equals(lineaTicket.getPerteneceA())
							&&
							"A".equals(lineaTicket.getEstado())
							&&
							pBasics.isNotNullAndEquals(lineaTicket.getGrupoPack(), Group)
					)
						NumUnidadesHay += Math.abs(lineaTicket.getUnidades().floatValue());
	            }				
			}
			
			// The comparison is >=, so a group whose UnidMinimas is 0 is complete even with no
			// lines.
			if(NumUnidadesHay>=NumUnidadesNec)
				ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Returns true once the summed units are at or above UnidMaximas; for example, lines of 2 and
	 * 1 units against a maximum of 3 give true.
	 */
	public static Boolean IsPackGroupMaxComplete(sdTicket ticket, sdTicketLinea TicketLinea, String Group) {
		Boolean ret = false;
		//1ro sacamos el grupo y número de unidades necesarias
		
		if(ticket!=null && TicketLinea!=null) {
			float NumUnidadesNec = 0.0f;
			
			NumUnidadesNec = fillPackGroupDefinition(TicketLinea.getTipoPack(), Group).UnidMaximas;
			
			//2do sacamos el número de unidades que tenemos en el ticket que agrupan a esta linea y que estén asociadas a este grupo
			float NumUnidadesHay = 0.0f;
			synchronized ( ticket.lineasLockObject ) {
	            for(sdTicketLinea lineaTicket : ticket.GetLineasTicket()) {
	            	if(
	            			TicketLinea.getLinea().equals(lineaTicket.getPerteneceA())
	            			&&
	            			"A".equals(lineaTicket.getEstado())
	            			&&
	            			pBasics.isNotNullAndEquals(lineaTicket.getGrupoPack(), Group)
	            	)
	            		NumUnidadesHay += Math.abs(lineaTicket.getUnidades().floatValue());
	            	
	            }
			}
			if(NumUnidadesHay>=NumUnidadesNec)
				ret = true;
		}
		
		return ret;
	}
	/**
	 * Same sum compared with UnidSalto; for example, a UnidSalto of 0 makes this true for any
	 * group, even an empty one.
	 */
	public static Boolean IsPackGroupSaltoRaised(sdTicket ticket, sdTicketLinea TicketLinea, String Group) {
		Boolean ret = false;
		//1ro sacamos el grupo y número de unidades necesarias
		
		if(ticket!=null && TicketLinea!=null) {
			float NumUnidadesNec = 0;
			
			NumUnidadesNec = fillPackGroupDefinition(TicketLinea.getTipoPack(), Group).UnidSalto;
			
			//2do sacamos el número de unidades que tenemos en el ticket que agrupan a esta linea y que estén asociadas a este grupo
			float NumUnidadesHay = 0;
			synchronized ( ticket.lineasLockObject ) {
	            for(sdTicketLinea lineaTicket : ticket.GetLineasTicket()) {
	            	if(
	            			TicketLinea.getLinea().equals(lineaTicket.getPerteneceA())
	            			&&
	            			"A".equals(lineaTicket.getEstado())
	            			&&
	            			pBasics.isNotNullAndEquals(lineaTicket.getGrupoPack(), Group)
	            	)
	            		NumUnidadesHay += Math.abs(lineaTicket.getUnidades().floatValue());
	            	
	            }
			}
			if(NumUnidadesHay>=NumUnidadesNec)
				ret = true;
		}
		
		return ret;
	}
	/**
	 * Returns the raw unit sum for the group without reading the pack definition, so no query
	 * runs; it returns 0 for a null ticket or line. Group is compared with Group.equals, so it
	 * must be non-null.
	 */
	public static Float PackGroupCount(sdTicket ticket, sdTicketLinea TicketLinea, String Group) {
		Float ret = 0f;
		if(ticket!=null && TicketLinea!=null) {
			float NumUnidadesHay = 0;
			synchronized ( ticket.lineasLockObject ) {
				for(sdTicketLinea lineaTicket : ticket.GetLineasTicket()) {
					if(
							TicketLinea.getLinea().equals(lineaTicket.getPerteneceA())
							&&
							"A".equals(lineaTicket.getEstado())
							&&
							Group.equals(lineaTicket.getGrupoPack())
					)
						NumUnidadesHay += Math.abs(lineaTicket.getUnidades().floatValue());

				}
			}
			ret = NumUnidadesHay;
		}
		
		return ret;
	}
	
	/**
	 * Lists the packs to insert automatically for an article: rows of tm_ArticulosPacks whose
	 * Codigo_Articulo matches and whose AutoInsercion is "A" or "F".
	 */
	public static ArrayList<PrecreateElement> GetPrecreateElements(String ArticuloOPack) {
		ArrayList<PrecreateElement> ret = new ArrayList<PrecreateElement>();
		
		gsGenericDataSource mDataSource = new gsGenericDataSource(null);
		mDataSource.setConnectionId("main");
		mDataSource.setQuery("select * from tm_ArticulosPacks where Codigo_Articulo = '" + sqlQuote(ArticuloOPack) + "' and (AutoInsercion = 'A' or AutoInsercion = 'F')");
		mDataSource.ActivateDataConnection(false);
		
		if(mDataSource.GetCursor().getCount()>0) {
			mDataSource.GetCursor().moveToFirst();
			while (!mDataSource.GetCursor().getCursor().isAfterLast()) {
				PrecreateElement tmp = new PrecreateElement();
				
				tmp.CodigoProducto = mDataSource.GetCursor().getString("Codigo_Pack");
				
				String Politica = mDataSource.GetCursor().getString("AutoInsercion");
				
				// The query admits only "A" and "F", so one of the two cases always sets the
				// policy.
				switch(Politica) {
					case("A"): {
						tmp.PoliticaInsercion = PoliticaInsercionEnum.PermiteBorrar;
						break;
					}case("F"): {
						tmp.PoliticaInsercion = PoliticaInsercionEnum.NoPermiteBorrar;
						break;
					}
				}
				
				tmp.Grupo = mDataSource.GetCursor().getString("Grupo");
				
				ret.add(tmp);
				
				mDataSource.GetCursor().moveToNext();
			}
		}
		
		mDataSource.CloseDataConnection();
		mDataSource.Destroy();
		
		return ret;
	}

}
