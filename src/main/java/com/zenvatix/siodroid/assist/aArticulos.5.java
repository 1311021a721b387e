package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditGridView;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.aArticulosGeneraDiferenciaciones;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Nested grid that builds child articles of the article in Master from the selected values of each
 * diferenciacion in t0_Diferenciaciones.
 */
public class aArticulos extends gsGenericData
{

	public class aArticulosGenera extends gsGenericData
	{

		public aArticulosGenera(Object paramWindowParent, Context context)
		{
			super(null);

			DataTable = "tm_Familias";
			Claves.add("Codigo");
			
			this.context = context; 
			this.setWindowParent(paramWindowParent);
			this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			this.setHelpCaption("");
			this.setHelpMessage("");
			this.setCardHeight(660);
			this.setCardWidth(920);
			this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;
			this.setOnUnboundExitListener(this.TheCard_OnButtonClick);
    	}

		//<editor-fold defaultstate="collapsed" desc="Campos...">
		protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener()
		{
			@Override
			public Boolean Listener(gsEditor theSender)
			{
				Boolean result = false;
				if (pBasics.isEquals(theSender.getEditorName(), "BTOK"))
				{

					if (HayAlgoSeleccionado())
					{
						result = ProcesaGeneracion();
					}
					else
					{
						cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.No_tiene_ningun_valor_seleccionado_),"");
						result = false;
					}

				}
				else if (pBasics.isEquals(theSender.getEditorName(), "BTCANCEL"))
				{
					result = true;
				}

				return result;
			}
		};


		pCursor Propiedades;
		gsGenericDataSource PROPIEDADES;
		pCursor Articulos;
		gsGenericDataSource ARTICULOS;
		public String WhereCondition;
		public String Master;
		public gsGenericDataSource SourceRefresc;
		ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
		//</editor-fold>

		//<editor-fold defaultstate="collapsed" desc="Main">
		@Override
		public void CreateFields()
		{
			// CreateDataConnection leaves this cursor past the last row, so it must be rewound
			// before walking it again.
			this.Propiedades.moveToFirst();
			
			EditorAdd("main", pEnum.EditorKindEnum.PanelLinear, "Edd_Panel1", null, 0x15, 0x3c, -1, -1, null, null, "DM_NOMBRE_60", 0);

			while (! this.Propiedades.getCursor().isAfterLast())
			{
				//----------------------------
				EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, this.Propiedades.getString("Codigo"), this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel1"), 0, 0,0, -1, this.Propiedades.getString("Nombre"), this.GetDataSourceFindById(this.Propiedades.getString("Codigo")), true, "", 0);
				gsEditor EditorL = this.GetDataViewFindById("main").EditorCollectionFindByName(this.Propiedades.getString("Codigo"));
				// The panel width is split evenly, e.g. 4 diferenciaciones give each grid a weight
				// of 250. The loop body never runs when the count is 0, so there is no division by
				// zero.
				EditorL.setWeight(1000 / this.Propiedades.getCount());
				EditorL.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
				EditorL.setGridItemsType("Permission");
				EditorL.setGridCellsCanDecreaseSize(false);
				EditorL.setGridCellsCanIncreaseSize(false);
				EditorL.setGridCols(2);
				EditorL.setGridColsLow(1);
				EditorL.setGridRows(8);
				EditorL.setGridItemsHeight(46.0);
				EditorL.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
				EditorL.setFieldCodigo(this.GetDataSourceFindById(this.Propiedades.getString("Codigo")).FieldCollectionFindByName("Codigo"));
				EditorL.setFieldImage(null);
				EditorL.setFieldOrder(null);
				EditorL.setFieldSelected(null);
				EditorL.setFieldTexto(this.GetDataSourceFindById(this.Propiedades.getString("Codigo")).FieldCollectionFindByName("Nombre"));
				EditorL.setGridCanChangeValues(false);
				
				//----------------------------
				this.Propiedades.moveToNext();
			}

		}
		@Override
		public void CreateDataConnection()
		{
			//----------------------------
			PROPIEDADES = new gsGenericDataSource(null);
			PROPIEDADES.setConnectionId("main");
			PROPIEDADES.setQuery("SELECT * FROM t0_Diferenciaciones order by Nombre");
			PROPIEDADES.ActivateDataConnection(false);
			this.Propiedades = PROPIEDADES.GetCursor();
			this.Propiedades.moveToFirst();

			while (! this.Propiedades.getCursor().isAfterLast())
			{
				this.FieldAdd(Propiedades.getString("Codigo"), "Codigo", "DM_CODIGO_20", true, false);
				this.FieldAdd(Propiedades.getString("Codigo"), "Nombre", "DM_NOMBRE_60", true, false);
				this.QueryAdd(Propiedades.getString("Codigo"), "SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion ='" + String.valueOf(Propiedades.getString("Codigo")).replace("'", "''") + "' order by Nombre", "main", false);
				Propiedades.moveToNext();
			}
			
			//----------------------------
			ARTICULOS = new gsGenericDataSource(null);
			ARTICULOS.setConnectionId("main");
			ARTICULOS.setQuery("SELECT * FROM tm_Articulos where Codigo ='" + String.valueOf(this.Master).replace("'", "''") + "'");
			ARTICULOS.ActivateDataConnection(false);
			this.Articulos = ARTICULOS.GetCursor();
			this.Articulos.moveToFirst();

		}
		@Override
		public void CreateFilterBar()
		{

		}
		@Override
		public void CreateToolBar()
		{

		}
		@Override
		public void CreateFooterBar()
		{

		}
		@Override
		public void CreateActions()
		{

		}
		@Override
		public void ViewInitialized()
		{

		}
		@Override
		public void ManuallyDestroyComponents()
		{
			PROPIEDADES.CloseDataConnection();
			PROPIEDADES.Destroy();
			PROPIEDADES = null;

			ARTICULOS.CloseDataConnection();
			ARTICULOS.Destroy();
			ARTICULOS = null;
		}

		/**
		 * SourceRefresc must be assigned before OK is pressed.
		 */
		protected boolean ProcesaGeneracion()
		{
			this.AddLevel(null,0);
			this.SourceRefresc.RefreshCursor();
		return true;
		}

		/**
		 * Scans every diferenciacion and leaves the shared Propiedades cursor past its last row.
		 */
		protected boolean HayAlgoSeleccionado()
		{
			boolean res = false;
			this.Propiedades.moveToFirst();
			while (! this.Propiedades.getCursor().isAfterLast())
			{
				String Codigo;
				Codigo = this.Propiedades.getString("Codigo");
				gsEditor edd = this.GetDataViewFindById("main").EditorCollectionFindByName(Codigo);
				gsAbstractEditGridView AbseditorGrid = (gsAbstractEditGridView) edd.getComponentReference();
				gsEditGridView editorGrid = (gsEditGridView) AbseditorGrid.getComponent();

				ArrayList<String> MultiSelected = editorGrid.MultiSelectedValues;

				if (MultiSelected != null)
					if (MultiSelected.size() > 0)
						res = true;

				this.Propiedades.moveToNext();
			}
			return res;
		}

		/**
		 * Recursive cartesian product over the diferenciaciones in Propiedades order. Each
		 * selected value of the property at index starts its own branch. A property with no
		 * selection is skipped. For example, 2 colours and 3 sizes selected give 6 calls to
		 * ComponeDiferenciacion.
		 */
		protected void AddLevel(ArrayList<aArticulosGeneraDiferenciaciones> Anteriores,int index)
		{
			ArrayList<aArticulosGeneraDiferenciaciones> ListaOrdenacion = new ArrayList<aArticulosGeneraDiferenciaciones>();
			if (Anteriores != null)
				for (aArticulosGeneraDiferenciaciones item : Anteriores)
				{
					aArticulosGeneraDiferenciaciones Copiar = new aArticulosGeneraDiferenciaciones();
					Copiar.OrderCBarra = item.OrderCBarra;
					Copiar.OrderCodigo = item.OrderCodigo;
					Copiar.PropiedadRow = item.PropiedadRow;
					Copiar.ValorRow = item.ValorRow;
					ListaOrdenacion.add(Copiar);
				}
			// Deeper recursion moves this shared cursor. It is repositioned here, and the row is
			// copied into PropiRow so that later moves cannot change it.
			this.Propiedades.moveToPosition(index);
			ContentValues PropiRow = pBasics.getRecord(this.Propiedades.getCursor());

			gsEditor edd = this.GetDataViewFindById("main").EditorCollectionFindByName(PropiRow.getAsString("Codigo"));
			gsAbstractEditGridView AbseditorGrid = (gsAbstractEditGridView) edd.getComponentReference();
			gsEditGridView editorGrid = (gsEditGridView) AbseditorGrid.getComponent();

			ArrayList<String> MultiSelected = editorGrid.MultiSelectedValues;

			if (MultiSelected != null && MultiSelected.size() > 0)
				{
				// SELECCION

				// RECORRERMOS LOS VALORES PARA ESTA PROPIEDAD QUE HAN SIDO SELECCIONADOS 
				for (String Value : MultiSelected)
				{
					// Each value gets its own copy of the entries gathered so far, so sibling
					// branches never share or mutate one another's lists.
					ArrayList<aArticulosGeneraDiferenciaciones> ConElItem = new ArrayList<aArticulosGeneraDiferenciaciones>();
					for (aArticulosGeneraDiferenciaciones Copia : ListaOrdenacion)
					{
						aArticulosGeneraDiferenciaciones Copiar = new aArticulosGeneraDiferenciaciones();
						Copiar.OrderCBarra = Copia.OrderCBarra;
						Copiar.OrderCodigo = Copia.OrderCodigo;
						Copiar.PropiedadRow = Copia.PropiedadRow;
						Copiar.ValorRow = Copia.ValorRow;
						ConElItem.add(Copiar);
					}

					aArticulosGeneraDiferenciaciones Nueva = new aArticulosGeneraDiferenciaciones();
					Nueva.OrderCBarra = PropiRow.getAsInteger("PosCodBarra");
					Nueva.OrderCodigo = PropiRow.getAsInteger("PosCodigo");
					Nueva.PropiedadRow = PropiRow;
					
					gsGenericDataSource DAT = new gsGenericDataSource(null);
					DAT.setConnectionId("main");
					DAT.setQuery("SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion ='" + String.valueOf(PropiRow.getAsString("Codigo")).replace("'", "''")  + "' and Codigo = '" + String.valueOf(Value).replace("'", "''") + "'");
					DAT.GetCursor();
					if (DAT.GetCursor().getCount() > 0)
					{
						DAT.GetCursor().moveToFirst();
						Nueva.ValorRow = pBasics.getRecord(DAT.GetCursor().getCursor());
					}
					else
					{
						Log.e("NO EXISTE", "Codigo_Diferenciacion ='" + this.Propiedades.getString("Codigo")  + "' and Codigo = '" + Value + "'");
					}

					ConElItem.add(Nueva);
					// Only the last diferenciacion index ends a branch. Earlier ones recurse one
					// level deeper.
					if (index < this.Propiedades.getCount() -1)
						this.AddLevel(ConElItem,index+1);
					else //es que hemos llegado al final y podemos generar el articulo diferenciado
						this.ComponeDiferenciacion(ConElItem);
				}
			}
				else
			{
				// NO HAY SELECCION
				if (index < this.Propiedades.getCount() -1)
					this.AddLevel(ListaOrdenacion,index+1);
				else //es que hemos llegado al final y podemos generar el articulo diferenciado
					this.ComponeDiferenciacion(ListaOrdenacion);
			}

		}

		/**
		 * Builds one child article. Its code is Master followed by each Extender_Articulo in
		 * PosCodigo order. Its barcode is the parent CodBarras followed by each Extender_CodBarras
		 * in PosCodBarra order. For example, "CAM" with "R" and "M" gives "CAMRM", and the name
		 * becomes "Camisa (Rojo;M; )".
		 */
		protected void ComponeDiferenciacion(ArrayList<aArticulosGeneraDiferenciaciones> DiferenciacionesMotando)
		{

			gsGenericDataSource DAT = new gsGenericDataSource(null);
			DAT.setConnectionId("main");
			DAT.setQuery("SELECT * FROM tm_Articulos where PerteneceA = '" + String.valueOf(this.Master).replace("'", "''") + "'");
			DAT.ActivateDataConnection(false);

			// The list is sorted in place twice with different orders. Code and name must be built
			// before the second sort.
			Collections.sort(DiferenciacionesMotando, aArticulosGeneraDiferenciaciones.aArticulosGeneraDiferenciacionesComparatorByOrderCodigo);
			String nCodigo = this.Master;
			// The first row of Articulos is the parent article, and its fields are copied into the
			// child.
			this.Articulos.moveToFirst();
			String Nombre = this.Articulos.getString("Nombre");
			Nombre += " (";
			for (aArticulosGeneraDiferenciaciones DifMot : DiferenciacionesMotando)
			{
				nCodigo += DifMot.ValorRow.getAsString("Extender_Articulo");
				Nombre += DifMot.ValorRow.getAsString("Nombre") + ";";
			}
			Nombre += " )";

			Collections.sort(DiferenciacionesMotando, aArticulosGeneraDiferenciaciones.aArticulosGeneraDiferenciacionesComparatorByOrderCBarra);
			String nCodBarra = this.Articulos.getString("CodBarras");
			for (aArticulosGeneraDiferenciaciones DifMot : DiferenciacionesMotando)
			{
				nCodBarra += DifMot.ValorRow.getAsString("Extender_CodBarras");
			}

			//buscamos si ya existe el codigo
			DAT.setQuery("SELECT * FROM tm_Articulos where PerteneceA = '" + String.valueOf(this.Master).replace("'", "''") + "' and Codigo = '" + String.valueOf(nCodigo).replace("'", "''") + "'");
			pCursor recs = DAT.GetCursor();

			 //las unidades las interpretamos como 0
			this.FieldAdd("articulos","UnidadCodigo", "DM_UNIDADES",false,false);
			this.FieldAdd("articulos","UnidadValor", "DM_VISIBLE", true,false,(float)0);
			this.FieldAdd("articulos","VenderSinStock", "DM_ESTADO", true,false,"A");
			this.FieldAdd("articulos","VendingCode", "DM_NOMBRE_60", false,false,"");

			if (recs.getCount() <=0)
			{
				//insert
				ContentValues reg = new ContentValues();
				reg.put("Codigo", nCodigo);
				reg.put("Nombre", Nombre);
				reg.put("CodBarras", nCodBarra);
				reg.put("Familia", this.Articulos.getString("Familia"));
				reg.put("Imagen", this.Articulos.getBlob("Imagen"));
				reg.put("Tipo", this.Articulos.getString("Tipo"));
				reg.put("PrecioLibre", this.Articulos.getString("PrecioLibre"));
				reg.put("Balanza", this.Articulos.getString("Balanza"));
				reg.put("UnidadCodigo", this.Articulos.getString("UnidadCodigo"));
				reg.put("UnidadValor", (float)0);
				reg.put("VenderSinStock", this.Articulos.getString("VenderSinStock"));
				reg.put("VendingCode", "");
				reg.put("Estado", this.Articulos.getString("Estado"));
				reg.put("PerteneceA", this.Master);
				reg.put("Orden", 0);
				reg.put("Favorito", "");
				reg.put("UVendidas", 0);
				reg.put("IVA", Articulos.getString("IVA"));
				reg.putNull("HasChildren");
				DAT.Insert("tm_Articulos", reg);
			}
			else
			{
				//MODIFY
				ContentValues reg = new ContentValues();
				reg.put("Codigo", nCodigo);
				reg.put("Nombre", Nombre);
				reg.put("CodBarras", nCodBarra);
				reg.put("Familia", this.Articulos.getString("Familia"));
				reg.put("Imagen", this.Articulos.getBlob("Imagen"));
				reg.put("Tipo", this.Articulos.getString("Tipo"));
				reg.put("PrecioLibre", this.Articulos.getString("PrecioLibre"));
				reg.put("Estado", this.Articulos.getString("Estado"));
				reg.put("Balanza", this.Articulos.getString("Balanza"));
				reg.put("UnidadCodigo", this.Articulos.getString("UnidadCodigo"));
				reg.put("UnidadValor", (float)0);
				reg.put("VenderSinStock", this.Articulos.getString("VenderSinStock"));
				reg.put("VendingCode", "");
				reg.put("PerteneceA", this.Master);
				reg.put("Orden", 0);
				reg.put("Favorito", "");
				reg.put("UVendidas", 0);
				reg.put("IVA", this.Articulos.getString("IVA"));
				reg.putNull("HasChildren");
				// The update matches on Codigo alone, even though the existence check also
				// filtered on PerteneceA.
				DAT.Modify("tm_Articulos", reg, "Codigo = ?", new String[]{nCodigo});
			}
			DAT.RefreshCursor();
			DAT.CloseDataConnection();
			DAT.Destroy();

			//DESTABLECEMOS LOS HIJOS
			cQuestions.CreateArticuloDiferenciaciones(nCodigo,null,DiferenciacionesMotando);
			cQuestions.SetArticuloHasChildren(this.Master,null, "S");

		}
		//</editor-fold>

	}

}
