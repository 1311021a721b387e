/*
 * Holds the content of a generic printout: business header fields, date and totals, a title and a
 * range, two free header lines, and three lazily created lists. These lists are body lines (Legs),
 * footer lines (Pies) and header lines (Cabs). Each Add method creates its list when it first
 * needs it, and each count getter returns 0 while that list is still null. The nested types are
 * inner classes, so callers outside this class build them through an instance.
 */
package com.zenvatix.siodroid.commons.structs;

import java.util.ArrayList;

public class GenericPrintData
{

	public String BetType = null;
	public String NombreFiscal = null;
	public String NombreEmpresa = null;
	public String Direccion = null;
	public String Poblacion = null;
	public String Provincia = null;
	public String CPostal = null;
	public String Telefono = null;
	public String Fax = null;
	public String Email = null;
	public String NIF = null;
	public String NumFactura = null;
	public String NumCocina = null;
	public String FechaHora = null;
	public String Articulos = null;
	public String Gracias = null;
	public byte[] Logotipo = null;
	public Float Total = 0.0f;
	public String Fecha = null;
	public String Hora = null;
	public String Empleado = null;
	public String imprimir_descuento = null;
	public String cortar_papel = null;
	public String cargar_logotipo = null;
	public String titulo = null;
	public String rango = null;
	/**
	 * Declared as a plain ArrayList and created as one in AddLeg. Add legs only as ReceiptLegData
	 * objects, since no String overload exists.
	 */
	public ArrayList<ReceiptLegData> Legs = null;
	public ReceiptPieDataList Pies = null;
	public ReceiptCabeceraDataList Cabs = null;

	public String ISPRINT2LINEAS = null;
	public String ISNOTPRINT2LINEAS = null;
	public String ISPRINTTOTALES = null;

	public String ISCABECERALIBRE = null;
	public String ISNOTCABECERALIBRE = null;
	public String MUSTPRINTLOGOTIPOCABECERA = null;
	public String MUSTNOTPRINTLOGOTIPOCABECERA = null;
	public String MUSTPRINTLOGOTIPOPIE = null;
	public String MUSTNOTPRINTLOGOTIPOPIE = null;

   public String HeaderLinea1 = null;
   public String HeaderLinea2 = null;

   public String LINE = null;

	public GenericPrintData()
	{

	}

	/**
	 * Returns 0 until AddLeg has created the list; getCabecerasCount and getPiesCount behave the
	 * same way.
	 */
	public int getLegsCount()
	{
		if (Legs == null)
			return 0;
		return Legs.size();
	}

	public void AddLeg(ReceiptLegData NewLeg)
	{
		if (Legs == null)
			Legs = new ArrayList<ReceiptLegData>();
		Legs.add(NewLeg);
	}

	/**
	 * Wraps the text as TextoLinea of a new footer entry and hands it to AddPie(ReceiptPieData),
	 * which creates Pies if needed.
	 */
	public void AddPie(String TicketDescription)
	{
		AddPie(new ReceiptPieData(TicketDescription));
	}

	public int getCabecerasCount()
	{
		if (Cabs == null)
			return 0;
		return Cabs.size();
	}

	public void AddCabecera(ReceiptCabeceraData NewCabecera)
	{
		if (Cabs == null)
			Cabs = new ReceiptCabeceraDataList();
		Cabs.add(NewCabecera);
	}

	public void AddCabecera(String TicketDescription)
	{
		AddCabecera(new ReceiptCabeceraData(TicketDescription));
	}

	public int getPiesCount()
	{
		if (Pies == null)
			return 0;
		return Pies.size();
	}

	/**
	 * Creates Pies on first use, then appends without checking for duplicates or null.
	 */
	public void AddPie(ReceiptPieData NewPie)
	{
		if (Pies == null)
			Pies = new ReceiptPieDataList();
		Pies.add(NewPie);
	}

	public class ReceiptCabeceraDataList
			extends ArrayList<ReceiptCabeceraData>
	{
	}

	public class ReceiptCabeceraData
	{
		public String texto = null;

		public ReceiptCabeceraData()
		{
		}

		public ReceiptCabeceraData(String TexTo)
		{
			texto = TexTo;
		}
	}

	public class ReceiptPieDataList
			extends ArrayList<ReceiptPieData>
	{
	}

	/**
	 * Footer entries keep their text in TextoLinea, whereas header entries use texto.
	 */
	public class ReceiptPieData
	{

		public String TextoLinea = null;

		public ReceiptPieData()
		{
		}

		public ReceiptPieData(String TexTo)
		{
			TextoLinea = TexTo;
		}
	}

	public class ReceiptLegDataList
			extends ArrayList<ReceiptLegData>
	{
	}

	/**
	 * A body line holding up to two text lines. It has only the default constructor, so the caller
	 * fills TextoLinea1 and TextoLinea2 directly.
	 */
	public class ReceiptLegData
	{
		public String TextoLinea1;

		public String TextoLinea2;
	}
}
