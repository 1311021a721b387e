/*
 * Builds the DecimalFormat used to show amounts in a given currency code. An empty or null code
 * falls back to the CLNT/DIVISA configuration value. If that is also empty, the device locale's
 * default currency supplies the fraction digits and symbol, and the symbol goes after the number.
 * Otherwise the code is looked up in tm_Divisas on the "main" connection. The row's Decimales
 * column sets the fraction digits and its Simbolo column sets the symbol, which goes after the
 * number when Derecha is "S" and before it otherwise. A code with no row falls back to the locale
 * default, and every result uses psCommon.siodroidDecimalFormatSymbols for separators.
 */
package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class cDivisas {

	/**
	 * Formateamos la divisa que nos entra...
	 */
	public static DecimalFormat FormatDivisa(String Divisa){
    	// Grouping every three digits with at least one integer digit and two decimals; every
    	// branch below replaces it with a pattern that also carries the symbol.
    	String pattern = "#,###,##0.00";
    	
    	// A missing argument is replaced by the terminal's configured currency, so the lookup
    	// below usually runs even when callers pass nothing.
    	if (!pBasics.isNotNullAndEmpty(Divisa))
    		Divisa = gsConfigData.GetConfig("CLNT", "DIVISA");

    	String DivisaTerminal = gsConfigData.GetConfig("CLNT", "DIVISA");
    	
    	//Primero comprobamos la divisa... Si es vacia lo comprobamos con la de defecto en el android...
		if (!pBasics.isNotNullAndEmpty(Divisa)){					    
			// Reached only when both the argument and the configured currency are empty. The
			// symbol is wrapped in single quotes so characters in it are taken literally rather
			// than as pattern syntax.
			int len = NumberFormat.getCurrencyInstance().getCurrency()
					.getDefaultFractionDigits();
			// Values outside 0 to 3, such as the -1 Currency reports for pseudo-currencies, fall
			// back to two decimals.
			switch (len) {
			case 0:
				pattern = "#,###,##0'"
						+ NumberFormat.getCurrencyInstance().getCurrency()
								.getSymbol() + "'";
				break;
			case 1:
				pattern = "#,###,##0.0'"
						+ NumberFormat.getCurrencyInstance().getCurrency()
								.getSymbol() + "'";
				break;
			case 2:
				pattern = "#,###,##0.00'"
						+ NumberFormat.getCurrencyInstance().getCurrency()
								.getSymbol() + "'";
				break;
			case 3:
				pattern = "#,###,##0.000'"
						+ NumberFormat.getCurrencyInstance().getCurrency()
								.getSymbol() + "'";
				break;
			default:
				pattern = "#,###,##0.00'"
						+ NumberFormat.getCurrencyInstance().getCurrency()
								.getSymbol() + "'";
				break;
			}
	    	
	    	int decimales = NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits();
	    	String moneda = NumberFormat.getCurrencyInstance().getCurrency().getSymbol();		    			
		}else{
			//Cargamos la divisa, y sacamos el formato
			gsGenericDataSource Divisas = new gsGenericDataSource(null);
			Divisas.setConnectionId("main");
			// Single quotes in the code are doubled so it stays inside the SQL string literal,
			// e.g. A'B becomes A''B.
			Divisas.setQuery("SELECT * FROM tm_Divisas where Codigo = '"+ Divisa.replace("'", "''") +"'");
			Divisas.ActivateDataConnection(false);

			// Only the first matching row is read.
			if (Divisas.GetCursor().getCursor().getCount()>0) {
				Divisas.GetCursor().moveToFirst();
				// "S" puts the symbol after the number; any other value puts it before.
				if (pBasics.isEquals(Divisas.GetCursor().getCursor().getString(Divisas.GetCursor().getCursor().getColumnIndex("Derecha")), "S")){
					int decimales = Divisas.GetCursor().getCursor().getInt(Divisas.GetCursor().getCursor().getColumnIndex("Decimales"));	    					

					// Example: Decimales 2 and Simbolo "€" give "#,###,##0.00'€'", so 1234.5
					// prints as 1,234.50€ with the separators from siodroidDecimalFormatSymbols.
					switch (decimales) {
		    		   case 0: pattern = "#,###,##0'" + Divisas.GetCursor().getCursor().getString(Divisas.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";    break;
		    		   case 1: pattern = "#,###,##0.0'" + Divisas.GetCursor().getCursor().getString(Divisas.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";  break;
		    		   case 2: pattern = "#,###,##0.00'" + Divisas.GetCursor().getCursor().getString(Divisas.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";  break;
		    		   case 3: pattern = "#,###,##0.000'" + Divisas.GetCursor().getCursor().getString(Divisas.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";  break;
		    		   default: pattern = "#,###,##0.00'" + Divisas.GetCursor().getCursor().getString(Divisas.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'";  break;
					}	    					
				}else{
					int decimales = Divisas.GetCursor().getCursor().getInt(Divisas.GetCursor().getCursor().getColumnIndex("Decimales"));	    					

					switch (decimales) {
		    		   // Prefix form: Decimales 0 and Simbolo "$" give "'$'#,###,##0", so 1234.5
		    		   // rounds to $1,234 (DecimalFormat rounds half-even by default).
		    		   case 0: pattern = "'" + Divisas.GetCursor().getCursor().getString(Divisas.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0";    break;
		    		   case 1: pattern = "'" + Divisas.GetCursor().getCursor().getString(Divisas.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.0";  break;
		    		   case 2: pattern = "'" + Divisas.GetCursor().getCursor().getString(Divisas.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.00";  break;
		    		   case 3: pattern = "'" + Divisas.GetCursor().getCursor().getString(Divisas.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.000";  break;
		    		   default: pattern = "'" + Divisas.GetCursor().getCursor().getString(Divisas.GetCursor().getCursor().getColumnIndex("Simbolo")) + "'#,###,##0.00";  break;
					}	    					
				}


    	    	String moneda = Divisas.GetCursor().getCursor().getString(Divisas.GetCursor().getCursor().getColumnIndex("Simbolo"));
    	    	Float Conversion = Divisas.GetCursor().getCursor().getFloat(Divisas.GetCursor().getCursor().getColumnIndex("Conversion"));
			}else{				
				// An unknown code is treated like an empty one and uses the locale's currency.
				int len = NumberFormat.getCurrencyInstance().getCurrency()
						.getDefaultFractionDigits();
				switch (len) {
				case 0:
					pattern = "#,###,##0'"
							+ NumberFormat.getCurrencyInstance().getCurrency()
									.getSymbol() + "'";
					break;
				case 1:
					pattern = "#,###,##0.0'"
							+ NumberFormat.getCurrencyInstance().getCurrency()
									.getSymbol() + "'";
					break;
				case 2:
					pattern = "#,###,##0.00'"
							+ NumberFormat.getCurrencyInstance().getCurrency()
									.getSymbol() + "'";
					break;
				case 3:
					pattern = "#,###,##0.000'"
							+ NumberFormat.getCurrencyInstance().getCurrency()
									.getSymbol() + "'";
					break;
				default:
					pattern = "#,###,##0.00'"
							+ NumberFormat.getCurrencyInstance().getCurrency()
									.getSymbol() + "'";
					break;
				}
	
				int decimales = NumberFormat.getCurrencyInstance().getCurrency()
						.getDefaultFractionDigits();
				String moneda = NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
			}
			Divisas.CloseDataConnection();
			Divisas.Destroy();
		}

		Boolean MustConvert = !pBasics.isEquals(Divisa, DivisaTerminal);
		
    	// The shared symbols object fixes the grouping and decimal characters regardless of the
    	// device locale.
    	return new DecimalFormat(pattern, psCommon.siodroidDecimalFormatSymbols);
	}
}
