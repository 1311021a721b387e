/*
 * Resolves the tax rows that apply to an article under a tariff, caches them by tax code in a
 * static list and computes amounts with those taxes included. getArticuloImpuestos picks a tax
 * code, getImpuesto loads its tm_Impuestos row from the "main" connection or from the cache, and
 * impuestosToArray flattens it into an array that starts with the tax itself and is followed by
 * its components when it is a group. The amount calculations and the fill methods all consume that
 * array. The cache is static and is emptied only by IntializeCache.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

public class cCacheImpuestos {
	
	/**
	 * Cache entries, one per tax code, searched linearly; codes that matched no row are never
	 * stored, so looking them up queries the database again each time.
	 */
	static ArrayList<Pair> Pairs=new ArrayList<Pair>(); 
	
	/**
	 * Impuesto is the cache key, Valor the tm_Impuestos row and Componentes the rows of a group's
	 * components; Componentes is null for non-group taxes and for groups loaded without
	 * components.
	 */
	public static class Pair {
		public String Impuesto;
		public ContentValues Valor;
		public ContentValues[] Componentes;
	}
	
	static public void IntializeCache() {
		// Emptying the list makes later lookups read tm_Impuestos again, so changed tax rows are
		// picked up.
		if (Pairs!=null) Pairs.clear(); else Pairs=new ArrayList<Pair>();
	}
	
	/**
	 * escapa las comillas simples para usar el valor dentro de un literal SQL
	 */
	static private String sqlValue(String value) {
		// String.valueOf turns a null code into the text null, so a null lookup queries Codigo =
		// 'null'; each single quote is doubled, so O'X becomes O''X.
		return String.valueOf(value).replace("'", "''");
	}
	
	static private boolean keyExists(String codigo) {
		if (Pairs==null) Pairs=new ArrayList<Pair>();
		for (int i = 0; i < Pairs.size(); i++) {
			if (pBasics.isEquals(codigo, Pairs.get(i).Impuesto))
				return true;
		}
		
		return false;
	}
	
	static private Pair getKeyValue(String codigo) {
		if (Pairs==null) Pairs=new ArrayList<Pair>();
		for (int i = 0; i < Pairs.size(); i++) {
			if (pBasics.isEquals(codigo, Pairs.get(i).Impuesto))
				return Pairs.get(i);
		}
		
		return null;
	}
	
	static private Pair setKeyValue(String codigo, ContentValues Valor, ContentValues[] Componentes) {
		// Updates an existing entry in place, keeping the same Pair object, or appends a new one,
		// so each code appears at most once in the list.
		if (Pairs==null) Pairs=new ArrayList<Pair>();
		for (int i = 0; i < Pairs.size(); i++) {
			if (pBasics.isEquals(codigo, Pairs.get(i).Impuesto)) {
				Pairs.get(i).Valor=Valor;
				Pairs.get(i).Componentes=Componentes;
				
				return Pairs.get(i);
			}
		}
		
		Pair value=new Pair();
		value.Impuesto=codigo;
		value.Valor=Valor;
		value.Componentes=Componentes;
		
		Pairs.add(value);
		
		return value;
	}
	
	/**
	 * getImpuesto with groups
	 */
	static private Pair getImpuesto(String codigo) {
		// Loads a tax with its group components expanded.
		return getImpuesto(codigo, true);
	}
	

	/**
	 * getImpuesto with cache
	 */
	static private Pair getImpuesto(String codigo, boolean withGroups) {
		// A cache hit returns the stored Pair whatever withGroups is, so a group first cached
		// through a component lookup (withGroups false) keeps null Componentes on later grouped
		// lookups. A hit scans the list twice, here and in getKeyValue.
		if (keyExists(codigo))
			return getKeyValue(codigo);
		
		String query="SELECT * FROM " + "tm_Impuestos" +" where " + "Codigo" + " = '"+ sqlValue(codigo) +"'"; 
		
		gsGenericDataSource ds=new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery(query);
		ds.setIsReadOnly(true);
		
		ds.ActivateDataConnection();
		ContentValues registro;
		// Only the first matching row is used; with no row the method returns null without caching
		// anything.
		if (ds.GetCursor().getCount()<=0) {
			registro=null;
		}
		else {
			ds.GetCursor().moveToFirst();
			registro=pBasics.getRecord(ds.GetCursor().getCursor());
		}
        // The row has already been read into a ContentValues, so the connection is closed and
        // destroyed before the recursive component lookups below open their own.
        ds.CloseDataConnection();
			 
        ds.Destroy();
        
        if(registro==null)
        	return null;
        
        // A group tax (TIPO_IMPUESTO G) loads up to ten components named by ImpuestoGrupo_1 to
        // ImpuestoGrupo_10, each with withGroups false so that a nested group is stored unexpanded
        // and recursion stops at one level. Missing components are skipped: if only groups 1 and 3
        // resolve, Componentes has length 2. Each component is also cached under its own code.
        if(pBasics.isEquals(registro.getAsString("TIPO_IMPUESTO"), "G")) {
        	if (withGroups) {
	        	ArrayList<ContentValues> impuestosgenerados = new ArrayList<ContentValues>();
	        	
	        	Pair imp1=getImpuesto(registro.getAsString("ImpuestoGrupo_1"), false);
	        	if (imp1!=null) impuestosgenerados.add(imp1.Valor);
	        	
	        	Pair imp2=getImpuesto(registro.getAsString("ImpuestoGrupo_2"), false);
	        	if (imp2!=null) impuestosgenerados.add(imp2.Valor);
	        	
	        	Pair imp3=getImpuesto(registro.getAsString("ImpuestoGrupo_3"), false);
	        	if (imp3!=null) impuestosgenerados.add(imp3.Valor);
	        	
	        	Pair imp4=getImpuesto(registro.getAsString("ImpuestoGrupo_4"), false);
	        	if (imp4!=null) impuestosgenerados.add(imp4.Valor);
	        	
	        	Pair imp5=getImpuesto(registro.getAsString("ImpuestoGrupo_5"), false);
	        	if (imp5!=null) impuestosgenerados.add(imp5.Valor);
	        	
	        	Pair imp6=getImpuesto(registro.getAsString("ImpuestoGrupo_6"), false);
	        	if (imp6!=null) impuestosgenerados.add(imp6.Valor);
	        	
	        	Pair imp7=getImpuesto(registro.getAsString("ImpuestoGrupo_7"), false);
	        	if (imp7!=null) impuestosgenerados.add(imp7.Valor);
	        	
	        	Pair imp8=getImpuesto(registro.getAsString("ImpuestoGrupo_8"), false);
	        	if (imp8!=null) impuestosgenerados.add(imp8.Valor);
	        	
	        	Pair imp9=getImpuesto(registro.getAsString("ImpuestoGrupo_9"), false);
	        	if (imp9!=null) impuestosgenerados.add(imp9.Valor);
	        	
	        	Pair imp10=getImpuesto(registro.getAsString("ImpuestoGrupo_10"), false);
	        	if (imp10!=null) impuestosgenerados.add(imp10.Valor);
	        	
	        	return setKeyValue(codigo, registro, impuestosgenerados.toArray(new ContentValues[impuestosgenerados.size()]));
        	}
        	else
        		return setKeyValue(codigo, registro, null);
        }
        else
        	return setKeyValue(codigo, registro, null);
	}
	
	static private ContentValues getArticuloInTarifa(String codigoArticulo, String codigoTarifa) {
		ContentValues registro=null;
		
		// Matches the columns Codigo_Tarifa and Codigo_Articulo, built by appending _Tarifa and
		// _Articulo to Codigo; returns the first row or null.
		String query="SELECT * FROM " + "tm_TarifasArticulos" +" where " + "Codigo" + "_Tarifa = '"+ sqlValue(codigoTarifa) +"'" + " and " + "Codigo" + "_Articulo = '"+ sqlValue(codigoArticulo) +"'"; 
		
		gsGenericDataSource ds=new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery(query);
		ds.setIsReadOnly(true);
		
		ds.ActivateDataConnection();
		
		if(ds.GetCursor().getCount()>0){
			ds.GetCursor().moveToFirst();
			registro=pBasics.getRecord(ds.GetCursor().getCursor());
		}
		
        ds.CloseDataConnection();
			 
        ds.Destroy();
        
        return registro;
	}
	
	static private ContentValues getArticulo(String codigo, ContentValues initialRow) {
		ContentValues registro=null;
		
		// Returns the first tm_Articulos row for the code, or null when there is none.
		String query="SELECT * FROM " + "tm_Articulos" +" where " + "Codigo" + " = '"+ sqlValue(codigo) +"'"; 
		
		gsGenericDataSource ds=new gsGenericDataSource(null);
		ds.setConnectionId("main");
		ds.setQuery(query);
		ds.setIsReadOnly(true);
		
		ds.ActivateDataConnection();
		
		if(ds.GetCursor().getCount()>0){
			ds.GetCursor().moveToFirst();
			registro=pBasics.getRecord(ds.GetCursor().getCursor());
		}
		
        ds.CloseDataConnection();
			 
        ds.Destroy();
        
        return registro;
	}
	
	static private ContentValues getArticulo(String codigo) {
		return getArticulo(codigo, null);
	}
	
	static private ContentValues[] impuestosToArray(Pair map) {
		// A null Pair, from a code with no tm_Impuestos row, yields null, which callers treat as
		// having no taxes.
		if (map!=null) {
			// A group becomes an 11-slot array: the group row first, then its components in order.
			// Copying stops at the first exception, which happens when Componentes is shorter than
			// ten or null, and the slots after that stay null. With three components the result is
			// group, c1, c2, c3 and seven nulls, so consumers must skip null entries. Any other
			// tax becomes a one-element array.
			if (pBasics.isEquals(map.Valor.getAsString("TIPO_IMPUESTO"), "G")) {
				ContentValues[] result=new ContentValues[11];
				result[0]=map.Valor;
				
				for (int i = 0; i < 10; i++) {
					try {
						result[i+1]=map.Componentes[i];
					} catch (Exception e) {
						break;
					}
				}
				
				return result;
			}
			else
				return new ContentValues[]{ map.Valor };
		}
		else
			return null;
	}
	
	/**
	 * obtiene los impuestos como contentvalues
	 */
	static public ContentValues[] getArticuloImpuestos(String codigoArticulo, String codigoTarifa, ContentValues articulorow, ContentValues ivastack) {
		
		// The first non-empty tax code wins: the Impuesto of the given article row, or, without a
		// row, the Impuesto of the tariff's own article entry; then the tariff's IMPUESTO; then
		// the article's IVA2 for tariff type 2, or IVA otherwise. Those last two values come from
		// ivastack when it is given and from tm_Articulos when it is not.
		if (articulorow!=null) {
			String codigoimpuesto = articulorow.getAsString("Impuesto");
			if (pBasics.isNotNullAndEmpty(codigoimpuesto)) {
				// A code found here is returned directly, even when getImpuesto finds no row for
				// it; in that case the result is null and no fallback is tried.
				return impuestosToArray(getImpuesto(codigoimpuesto));
			}
		}
		else {
			// tm_TarifasArticulos is queried only when the tariff is flagged as having child
			// taxes.
			if (cCacheTarifa.GetTarifaHASCHILDIMPUESTOS(codigoTarifa))  {
				ContentValues articulo = getArticuloInTarifa(codigoArticulo, codigoTarifa);
				if (articulo!=null) {
					String codigoimpuesto = articulo.getAsString("Impuesto");
					if (pBasics.isNotNullAndEmpty(codigoimpuesto)) {				
						return impuestosToArray(getImpuesto(codigoimpuesto));
					}
				}
			}
		}
		
		String codigoimpuestotarifa = cCacheTarifa.GetTarifaIMPUESTO(codigoTarifa);
		if (pBasics.isNotNullAndEmpty(codigoimpuestotarifa)) {
			return impuestosToArray(getImpuesto(codigoimpuestotarifa));
		}
		else {
			String tipo = cCacheTarifa.GetTarifaTIPO(codigoTarifa);
			if (ivastack==null) {		
				// Tariff type 2 selects the IVA2 column and any other type selects IVA; an article
				// that is not found gives null.
				if (pBasics.isEquals(tipo, "2")) {
					ContentValues articulo = getArticulo(codigoArticulo);
					if (articulo!=null)
						return impuestosToArray(getImpuesto(articulo.getAsString("IVA2")));
					else
						return null;
				}
				else {
					ContentValues articulo = getArticulo(codigoArticulo);
					if (articulo!=null)	
						return impuestosToArray(getImpuesto(articulo.getAsString("IVA")));
					else
						return null;
				}
			}
			else {
				// With ivastack the article table is not read; its IVA or IVA2 value is looked up
				// directly.
				if (pBasics.isEquals(tipo, "2"))
					return impuestosToArray(getImpuesto(ivastack.getAsString("IVA2")));
				else
					return impuestosToArray(getImpuesto(ivastack.getAsString("IVA")));
			}
		}
	}
	
	/**
	 * obtiene los impuestos como contentvalues a partir del articulo persistido
	 */
	static public ContentValues[] getArticuloImpuestos(String codigoArticulo, String codigoTarifa, cPersistArticulos.cArticulo ivastack) {
		
		if (ivastack==null)
			return getArticuloImpuestos(codigoArticulo, codigoTarifa, null, null);
		
		// IVA1 and IVA2 from the persisted article are copied under the keys IVA and IVA2, which
		// the shared overload reads from its ivastack argument.
		ContentValues persist=new ContentValues();
				
		persist.put("IVA", ivastack.IVA1);
		persist.put("IVA2", ivastack.IVA2);

		return getArticuloImpuestos(codigoArticulo, codigoTarifa, null, persist);
	}
	
	/**
	 * obtiene los impuestos como contentvalues a partir del articulo de documento persistido
	 */
	static public ContentValues[] getArticuloImpuestos(String codigoArticulo, String codigoTarifa, cPersistDocArticulos.cArticulo ivastack) {
		// Same conversion as the overload above, for an article from the document persistence
		// class.
		if (ivastack==null)
			return getArticuloImpuestos(codigoArticulo, codigoTarifa, null, null);
		
		ContentValues persist=new ContentValues();
		
		persist.put("IVA", ivastack.IVA1);
		persist.put("IVA2", ivastack.IVA2);
		
		return getArticuloImpuestos(codigoArticulo, codigoTarifa, null, persist);
	}
	
	/**
	 * obtiene el importe con impuestos
	 */
	static public Float getImporteConImpuestos(String codigoArticulo, String codigoTarifa, Float origen, String combinatoria, Float cantidad, Float desgloseIva) {
		
		// Taxes are always resolved through the database path here; with no taxes the amount is
		// returned unchanged.
		ContentValues[] impuestos = getArticuloImpuestos(codigoArticulo, codigoTarifa, (cPersistArticulos.cArticulo)null);
		
		if (impuestos!=null) {
			
			Float resultado = 0f;
			Float base = origen;
			
			boolean hasGrupo=false;
			// ISACUMULATIVE stays true unless a group row with CALCULO_IMPUESTO A is seen.
			// impuestosToArray puts the group row first, so the flag is set before any component
			// is processed.
			boolean ISACUMULATIVE = true;
						
			for (ContentValues impuesto : impuestos) {
				if (impuesto!=null) {
					
					if (pBasics.isEquals(impuesto.getAsString("TIPO_IMPUESTO"), "G")) {
						hasGrupo=true;
						if (pBasics.isEquals(impuesto.getAsString("CALCULO_IMPUESTO"), "A"))
							ISACUMULATIVE = false;
					}
						
					
					/*
					 *
					 * IMPUESTO NORMAL
					 *
					 * */
					if (pBasics.isEquals(impuesto.getAsString("TIPO_IMPUESTO"), "N")) {
						
						Float calculo;
						// Combinatoria 1 applies only PorImpuesto, and any other value adds
						// PorRecargo. With base 100, PorImpuesto 21 and PorRecargo 5.2 that gives
						// 21 or 26.2. Both columns must be present, because a null Float fails on
						// unboxing.
						if (pBasics.isEquals(combinatoria, "1"))
							calculo = base * (impuesto.getAsFloat("PorImpuesto") / 100f);
						else
							calculo = base * ((impuesto.getAsFloat("PorImpuesto") + impuesto.getAsFloat("PorRecargo")) / 100f);
						
						// In a non-cumulative group each tax is added to base, so the next tax is
						// computed on the raised base: components of 10% and 5% on 100 give 10,
						// then 5.5, ending at 115.5. Otherwise every tax uses the original base,
						// giving 100 + 10 + 5 = 115.
						if (hasGrupo && !ISACUMULATIVE) base += calculo;

						resultado += calculo;
					}
					
					/*
					 *
					 * IMPUESTO por Unidad
					 *
					 * */
					if (pBasics.isEquals(impuesto.getAsString("TIPO_IMPUESTO"), "I")) {
						// The per-unit tax scales with cantidad and desgloseIva, while the fixed
						// tax below is added once whatever the quantity.
						Float calculo = impuesto.getAsFloat("IMPUESTO_LINEAL") * cantidad * desgloseIva;
						
						if (hasGrupo && !ISACUMULATIVE) base += calculo;

						resultado += calculo;
					}
					
					/*
					 *
					 * IMPUESTO FIJO
					 *
					 * */
					if (pBasics.isEquals(impuesto.getAsString("TIPO_IMPUESTO"), "F")) {
						Float calculo = impuesto.getAsFloat("IMPUESTO_LINEAL");
						
						if (hasGrupo && !ISACUMULATIVE) base += calculo;
						
						resultado += calculo;
					}
				}
			}
			// In the non-cumulative group case base already includes every tax and is the result;
			// otherwise the result is base plus the summed taxes.
			resultado = (hasGrupo && !ISACUMULATIVE) ? base : base + resultado;
			return resultado;
		}
		else
			return origen;
	}
	
 /**
  * obtiene el importe total con impuestos, aplicando cantidad y descuento
  */
 static public Float getImporteConImpuestosTotal(String codigoArticulo, String codigoTarifa, Float origen, String combinatoria, Float cantidad, Float desgloseIva, Float PorDescuento) {
  
  // Unlike getImporteConImpuestos, origen is multiplied by cantidad and the discount is applied
  // before any tax.
  ContentValues[] impuestos = getArticuloImpuestos(codigoArticulo, codigoTarifa, (cPersistArticulos.cArticulo)null);
  
  if (impuestos!=null) {
   
   Float resultado = 0f;
   Float base = 0f;
   float c_origen = origen * cantidad;
   
   // PorDescuento is a percentage: origen 10, cantidad 3 and 10 give 30 - 3 = 27.
   if(PorDescuento!=0)
    base = c_origen - c_origen * PorDescuento/100f;
   else
    base = c_origen;

   boolean hasGrupo=false;
   boolean ISACUMULATIVE = true;
   
   // The first pass handles only per-unit (I) and fixed (F) taxes, so in a non-cumulative group
   // the percentage taxes of the second pass are computed on a base that already includes them.
   for (ContentValues impuesto : impuestos) {
    if (impuesto!=null) {
     
     if (pBasics.isEquals(impuesto.getAsString("TIPO_IMPUESTO"), "G")) {
      hasGrupo=true;
      if (pBasics.isEquals(impuesto.getAsString("CALCULO_IMPUESTO"), "A"))
       ISACUMULATIVE = false;
     }
                  
     /*
      *
      * IMPUESTO por Unidad
      * 
      * */
     if (pBasics.isEquals(impuesto.getAsString("TIPO_IMPUESTO"), "I")) {
      Float calculo = impuesto.getAsFloat("IMPUESTO_LINEAL") * cantidad * desgloseIva;
      
      if (hasGrupo && !ISACUMULATIVE) base += calculo;

      resultado += calculo;
     }
                  
     /*
      *
      * IMPUESTO FIJO
      * 
      * */
     if (pBasics.isEquals(impuesto.getAsString("TIPO_IMPUESTO"), "F")) {
      Float calculo = impuesto.getAsFloat("IMPUESTO_LINEAL");
      
      if (hasGrupo && !ISACUMULATIVE) base +=  calculo;
      
      resultado += calculo;
     }
    }
   }
            
   // The second pass applies the percentage (N) taxes; repeating the group check leaves the flags
   // as the first pass set them, since they only change in one direction.
   for (ContentValues impuesto : impuestos) {
    if (impuesto!=null) {
   
     if (pBasics.isEquals(impuesto.getAsString("TIPO_IMPUESTO"), "G")) {
      hasGrupo=true;
      if (pBasics.isEquals(impuesto.getAsString("CALCULO_IMPUESTO"), "A"))
       ISACUMULATIVE = false;
     }
         
     /*
      *
      * IMPUESTO NORMAL
      * 
      * */
     if (pBasics.isEquals(impuesto.getAsString("TIPO_IMPUESTO"), "N")) {
     
      Float calculo;
      if (pBasics.isEquals(combinatoria, "1"))
       calculo = base * (impuesto.getAsFloat("PorImpuesto") / 100f);
      else
       calculo = base * ((impuesto.getAsFloat("PorImpuesto") + impuesto.getAsFloat("PorRecargo")) / 100f);
               
      if (hasGrupo && !ISACUMULATIVE) base += calculo;
      
      resultado += calculo;
     }
    }
   }

   // Same combination rule as getImporteConImpuestos: with a non-cumulative group, base already
   // holds the taxes.
   resultado = (hasGrupo && !ISACUMULATIVE) ? base : base + resultado;
   return resultado;
  }
  else
   return origen;
 }
	
	static public void fillTicketArticuloImpuestos(String codigoArticulo, String codigoTarifa, sdTicketLinea linea, cPersistArticulos.cArticulo ivastack) {
		if (linea!=null) {
			// The line's existing taxes are cleared first, so calling this again replaces them
			// rather than appending.
			linea.GetImpuestos().clear();
			
			ContentValues[] impuestos = getArticuloImpuestos(codigoArticulo, codigoTarifa, ivastack);
			
			if (impuestos!=null) {
				// One ticket tax is added per non-null entry that has a Codigo, so a group yields
				// the group row and each of its components. An exception in one entry is swallowed
				// and the loop moves on; an entry already added keeps only the fields set before
				// the failure.
				for (ContentValues impuesto : impuestos) {
					if (impuesto!=null) {
						try {
							if (pBasics.isNotNullAndEmpty(impuesto.getAsString("Codigo"))) {
								sdTicketLineaImpuesto timpuesto = linea.AddImpuestoLinea();
								timpuesto.setImpuesto(impuesto.getAsString("Codigo"));
								timpuesto.setTipoImpuesto(impuesto.getAsString("TIPO_IMPUESTO"));
								timpuesto.setTipoCalculo(impuesto.getAsString("CALCULO_IMPUESTO"));
								timpuesto.setPorcentajeIVA(impuesto.getAsFloat("PorImpuesto"));
								timpuesto.setPorcentajeRECARGO(impuesto.getAsFloat("PorRecargo"));
								timpuesto.setImpuestoLINEAL(impuesto.getAsFloat("IMPUESTO_LINEAL"));
							}
						} catch (Exception e) {
						}
					}
				}
			}
			
		}
	}
	
	static public void fillTicketArticuloImpuestos(String codigoArticulo, String codigoTarifa, sdDocumentoLinea linea, cPersistDocArticulos.cArticulo ivastack) {
		if (linea!=null) {
			
			// Document lines take only the first entry, which is the group row itself for a group
			// tax. Its code, IVA and recargo percentages overwrite the line's fields, and the line
			// is left untouched when no taxes resolve. Exceptions while setting are swallowed
			// after any earlier fields were written.
			ContentValues[] impuestos = getArticuloImpuestos(codigoArticulo, codigoTarifa, ivastack);
			
			if ((impuestos!=null) && (impuestos.length>0)) {
				ContentValues impuesto = impuestos[0];
				if (impuesto!=null) {
					try {
						linea.setCodigoImpuesto(impuesto.getAsString("Codigo"));
						linea.setPorcentajeIva(impuesto.getAsFloat("PorImpuesto"));
						linea.setPorcentajeRecargo(impuesto.getAsFloat("PorRecargo"));
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
