/*
 * Builds the product picker of a document screen: a family selector plus a paged product table for
 * the chosen family. On full-size layouts the families sit in a fixed-width column fed by a table
 * adapter. On other layouts a button toggles a GridView of families by switching its container's
 * height between zero and full. Either way, picking a family stores its code in FAMILIA, tells the
 * listener and calls SetNombreFamilia, which rebuilds the product adapter and refreshes the family
 * label. The constructor must run before CreateVisualComponent, which must run before any family
 * selection, because the views it creates are later used unguarded.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cPersistDocFamilias;

public class cDocumentoProductos extends cSiodroidComponent {
	/**
	 * Code of the selected family, handed to every new product table adapter; empty until a family
	 * is picked or set.
	 */
	public String FAMILIA = "";
	/**
	 * Family name last read from tm_Familias; shown again on the button when the family grid
	 * collapses.
	 */
	public String NOMBREFAMILIA = "1";
	/**
	 * Starting grid size only; the constructor replaces both from the CAJA configuration.
	 */
	int TABLECOLUMNS = 4;
	int TABLEROWS = 4;

	private cDocumentoProductosTableAdapter productosTableAdapter = null;
	private cDocumentoFamiliasTableAdapter familiasTableAdapter = null;
	private cDocumentoFamiliasAdapter familiasAdapter = null;
	private boolean imagesVisibility = true;

	/**
	 * Pixel width of the family column, set from 151 dp in the constructor and forced to 0 when
	 * there is at most one family.
	 */
	int WIDTHFAMILIA = 0;
	int HEIGHTFAMILIA = 0;

	OnProductoListener onProductoListener = null;

	public interface OnProductoListener {
		public void onArticuloSelect(String famId, cPersistDocArticulos.cArticulo article);
		public void onFamiliaSelect(String codigo);
		public void onArticuloLongSelect(cDocumentoProductosAdapterItem view, cPersistDocArticulos.cArticulo article);
	}

	GridView gridProductos;
	GridView gridFamilias;

	LinearLayout tableProductos;
	LinearLayout tableFamilias;
	RelativeLayout cabeceraTicket;
	Button bt_familia;
	private RelativeLayout LFAM;
	/**
	 * True while the family grid fills the parent; the button toggles it and a family click resets
	 * it to false.
	 */
	private boolean FamiliasExpanded = false;
	Boolean FirstTime = false;
	Context mContext;


	/**
	 * Acts only on a real change, then redraws the current page (PAGINA_ACTUAL) so the user stays
	 * on the same page.
	 */
	public void setImagesVisibility(boolean value) {
		if (imagesVisibility != value) {
			imagesVisibility = value;
			if (productosTableAdapter != null) {
				this.productosTableAdapter.setImagesVisibility(this.imagesVisibility);
				this.productosTableAdapter.setPage(this.productosTableAdapter.PAGINA_ACTUAL);
			}
		}
	}

	private boolean getFastClick() {
		return cMain.fastClick;
	}

	/**
	 * Empties FAMILIA first, then clears the highlighted family in whichever family adapter the
	 * screen-size check selects.
	 */
	public void RefreshView(){
		FAMILIA = "";
		if (pBasics.isPlus8Inch())
			familiasTableAdapter.RefreshView();
		else
			familiasAdapter.ResetFamiliaSelected();
	}

	public cDocumentoProductos(Context mContext) {
		this.mContext = mContext;

		// Converts 151 dp to pixels with the display density, e.g. density 2.0 gives 302 px.
		WIDTHFAMILIA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 151, this.mContext.getResources().getDisplayMetrics());
		HEIGHTFAMILIA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 151, this.mContext.getResources().getDisplayMetrics());

		// A missing or empty setting is replaced by the default and written back, so the key
		// exists on later runs.
		String Rows = gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSDOCROWS");
		if (!pBasics.isNotNullAndEmpty(Rows)){
			Rows = String.valueOf(cSecuence.getDefaultRows());
			gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSDOCROWS", Rows);
		}

		// A stored value that is not a number falls back to the document default; that fallback is
		// not saved.
		try {
			TABLEROWS = Integer.parseInt(Rows);
		}
		catch(Exception e) {
			TABLEROWS = cSecuence.getDefaultDocumentRows();
		}

		String Cols = gsConfigData.GetConfig("CAJA", "GRIDPRODUCTSDOCCOLUM");
		if (!pBasics.isNotNullAndEmpty(Cols)){
			// Columns default to 2 when the setting is unset.
			Cols = String.valueOf(2);
			gsConfigData.SetConfig("CAJA", "GRIDPRODUCTSDOCCOLUM", Cols);
		}

		try {
			TABLECOLUMNS = Integer.parseInt(Cols);
		}
		catch(Exception e) {
			TABLECOLUMNS = cSecuence.getDefaultDocumentCols();
		}

		// Only one of the two family adapters is created; later code repeats the IsFullSize check
		// to decide which one to use.
		if (pBasics.IsFullSize()) {
			familiasTableAdapter = new cDocumentoFamiliasTableAdapter(this.mContext);
			familiasTableAdapter.setOnElementSelected(new cDocumentoFamiliasTableAdapter.OnElementSelected (){
				@Override
				public void onClick(Object view, Object key, cPersistDocFamilias.cFamilia article) {
					// The key is the family code; it becomes the filter for the product table
					// rebuilt by SetNombreFamilia.
					FAMILIA = (String) key;
					if (onProductoListener != null) onProductoListener.onFamiliaSelect(FAMILIA);
					SetNombreFamilia();
				}
				@Override
				public void onLongClick(Object view, Object key, cPersistDocFamilias.cFamilia bm){
				}
			});
		}
		else {
			familiasAdapter = new cDocumentoFamiliasAdapter(this.mContext);
			familiasAdapter.ResetFamiliaSelected();

			familiasAdapter.setOnElementSelected(new cDocumentoFamiliasAdapter.OnElementSelected (){

				@Override
				public void onClick(Object view, Object key) {
					FAMILIA = (String) key;
					// Picking a family while the grid is expanded collapses it to zero height,
					// then posts a scroll so the chosen family is in view; the scroll is deferred
					// with Handler.post instead of running inline.
					if (FamiliasExpanded) {
						android.widget.LinearLayout.LayoutParams Lparams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 0);
						Lparams.setMargins(0, 0, 0, 5);
						LFAM.setLayoutParams(Lparams);
						FamiliasExpanded = false;
						new android.os.Handler().post(new Runnable() {
							@Override
							public void run() {
								gridFamilias.smoothScrollToPosition(familiasAdapter.getItemPos(FAMILIA));
							}
						});
					}

					if (onProductoListener != null) onProductoListener.onFamiliaSelect(FAMILIA);
					SetNombreFamilia();
				}

				@Override
				public void onLongClick(Object view, Object key) {
				}

			});
		}
	}

	public void setOnProductoListener(OnProductoListener listener) {
		onProductoListener = listener;
	}

	/**
	 * Adds children to FatherLayout in display order: the family column, or the button followed by
	 * the family grid, then the product table.
	 */
	public void CreateVisualComponent(ViewGroup FatherLayout, final Activity curActivity){

		if (pBasics.IsFullSize()) {

			// With one family or none, the family column gets zero width in both kiosk and
			// non-kiosk mode.
			if (!cMain.currentPragma.ISKIOSK && cPersistDocFamilias.getLength() <= 1)
				WIDTHFAMILIA = 0;

			if (cMain.currentPragma.ISKIOSK && cPersistDocFamilias.getLength() <= 1)
				WIDTHFAMILIA = 0;

			LFAM = new RelativeLayout(mContext);
			android.widget.LinearLayout.LayoutParams Lparams = new android.widget.LinearLayout.LayoutParams(WIDTHFAMILIA, LinearLayout.LayoutParams.MATCH_PARENT);
			Lparams.setMargins(0, 0, 0, 5);
			LFAM.setLayoutParams(Lparams);

			tableFamilias = new LinearLayout(mContext);
			tableFamilias.setLayoutParams(new LinearLayout.LayoutParams(WIDTHFAMILIA, LinearLayout.LayoutParams.MATCH_PARENT));
			FatherLayout.addView(tableFamilias);

			// One column by nine rows of families, starting on page 1 with no family highlighted.
			this.familiasTableAdapter.setDimensions(1, 9, tableFamilias);
			this.familiasTableAdapter.setPage(1);
			this.familiasTableAdapter.ResetFamiliaSelected();
		}
		else {
			bt_familia = new Button(mContext);
			bt_familia.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablefamiliaventabutton",""));
			bt_familia.setTextSize(18);
			bt_familia.setTextColor(Color.WHITE);
			bt_familia.setTypeface(cMain.tf_Bold);
			bt_familia.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_othrecurso_6, 0);
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonParams.setMargins(0, 0, 0, 5);
			bt_familia.setLayoutParams(buttonParams);
			FatherLayout.addView(bt_familia);
			// INVISIBLE hides the button but keeps its space in the layout.
			if (cPersistDocFamilias.getLength() <= 1) bt_familia.setVisibility(View.INVISIBLE);

			bt_familia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Expanding shows the bold list title and lets LFAM fill the parent;
					// collapsing restores the bold family name, sets the height back to 0 and
					// posts a scroll to the selected family.
					if (!FamiliasExpanded) {
						SpannableStringBuilder SSB_nombre = new SpannableStringBuilder(cCommon.getLanguageString(R.string.Lista_de_Familias));
						SSB_nombre.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, cCommon.getLanguageString(R.string.Lista_de_Familias).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						bt_familia.setText(SSB_nombre);

						android.widget.LinearLayout.LayoutParams Lparams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						Lparams.setMargins(0, 0, 0, 0);
						LFAM.setLayoutParams(Lparams);
						FamiliasExpanded = true;
					}
					else {
						SpannableStringBuilder SSB_nombre = new SpannableStringBuilder(NOMBREFAMILIA);
						SSB_nombre.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, NOMBREFAMILIA.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						bt_familia.setText(SSB_nombre);

						android.widget.LinearLayout.LayoutParams Lparams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
						Lparams.setMargins(0, 0, 0, 0);
						LFAM.setLayoutParams(Lparams);
						FamiliasExpanded = false;
						new android.os.Handler().post(new Runnable() {
							@Override
							public void run() {
								cMain mApplication = (cMain) mContext.getApplicationContext();
								gridFamilias.smoothScrollToPosition(familiasAdapter.getItemPos(FAMILIA));
							}
						});
					}
				}
			});

			// The family container starts collapsed at zero height until the button expands it.
			LFAM = new RelativeLayout(mContext);
			android.widget.LinearLayout.LayoutParams Lparams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			Lparams.setMargins(0, 0, 0, 0);
			LFAM.setLayoutParams(Lparams);

			gridFamilias=new GridView(mContext);
			android.widget.RelativeLayout.LayoutParams linParams=new android.widget.RelativeLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			linParams.setMargins(0, 0, 0, 10);
			linParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			linParams.addRule(RelativeLayout.LEFT_OF,19900);
			gridFamilias.setLayoutParams(linParams);
			gridFamilias.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderselectorfamiliasdocumentos_v2", ""));
			// The family grid shows 4 columns in portrait and 6 in landscape.
			if (IsDisplayPortrait())
				gridFamilias.setNumColumns(4);
			else
				gridFamilias.setNumColumns(6);
			gridFamilias.setHorizontalSpacing(6);
			gridFamilias.setVerticalSpacing(6);

			LFAM.addView(gridFamilias);
			FatherLayout.addView(LFAM);
		}

		tableProductos = new LinearLayout(mContext);
		LinearLayout.LayoutParams tablep = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if (pBasics.IsFullSize()) {
			tablep.setMargins(10, 0, 10, 0);
		}
		else {
			tablep.setMargins(0, 0, 0, 10);
		}
		tableProductos.setLayoutParams(tablep);
		tableProductos.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderselectorarticulos", ""));
		if (FatherLayout != null)
			FatherLayout.addView(tableProductos);

		// The grid gets its adapter only after it has been added to the layout.
		if (!pBasics.IsFullSize())
			gridFamilias.setAdapter(familiasAdapter);

		// Builds the first product table for the current FAMILIA, which is empty unless a family
		// was already set.
		SetNombreFamilia();
	}

	public void ExecuteFamiliaSeleccion(String newFamilia) {
		this.FAMILIA = newFamilia;
		SetNombreFamilia();
	}

	/**
	 * Closes the previous product adapter before creating its replacement, so only one is live at
	 * a time. The new adapter gets the image flag, click handlers, grid size and page 1. The
	 * handlers call onProductoListener without a null check, so a listener must be set before a
	 * product is tapped.
	 */
	protected void SetNombreFamilia() {

		if (this.productosTableAdapter != null) {
			this.productosTableAdapter.Close();
			this.productosTableAdapter = null;
		}

		this.productosTableAdapter = new cDocumentoProductosTableAdapter(mContext, FAMILIA);
		this.productosTableAdapter.setImagesVisibility(imagesVisibility);

		this.productosTableAdapter.setOnElementSelected(new cDocumentoProductosTableAdapter.OnElementSelected (){
			@Override
			public void onClick(Object view, Object key, cPersistDocArticulos.cArticulo article) {
				pMessage.logDiffTime("SetNombreFamilia", "onClick event", false);
				onProductoListener.onArticuloSelect((String) key, article);
			}
			@Override
			public void onLongClick(Object view, Object key, cPersistDocArticulos.cArticulo bm){
				onProductoListener.onArticuloLongSelect((cDocumentoProductosAdapterItem) view, bm);
			}
		});

		this.productosTableAdapter.setDimensions(this.TABLECOLUMNS, this.TABLEROWS, tableProductos);
		this.productosTableAdapter.setPage(1);

		if (pBasics.IsFullSize()) {
			// Pushes the selection to the family table only when it differs from the one already
			// shown.
			if (this.familiasTableAdapter != null)
				if (!pBasics.isEquals(familiasTableAdapter.getFamiliaSeleccionada(), FAMILIA))
					this.familiasTableAdapter.setFamiliaSeleccionada(FAMILIA);
		}
		else {

			gsGenericDataSource dataDS = new gsGenericDataSource(null);
			dataDS.setConnectionId("main");
			// Quotes are doubled so the code stays inside the SQL string literal
			dataDS.setQuery("SELECT * from tm_Familias where Codigo = '" + String.valueOf(FAMILIA).replace("'", "''") + "'");
			dataDS.ActivateDataConnection();

			Cursor c = dataDS.GetCursor().getCursor();

			// When no family row matches, the button text and NOMBREFAMILIA keep their previous
			// values.
			if (c.getCount() > 0) {
				c.moveToFirst();

				SpannableStringBuilder SSB_nombre = new SpannableStringBuilder(c.getString(c.getColumnIndex("Nombre")));
				SSB_nombre.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, c.getString(c.getColumnIndex("Nombre")).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				bt_familia.setText(SSB_nombre);

				NOMBREFAMILIA = c.getString(c.getColumnIndex("Nombre"));
			}

			// The cursor is closed before its connection, then the data source is destroyed, so no
			// database handle outlives this lookup.
			c.close();
			dataDS.CloseDataConnection();
			dataDS.Destroy();
		}
	}

	/**
	 * Releases only the grid references; the adapters are released in CloseView.
	 */
	public void Destroy() {
		gridProductos = null;
		gridFamilias = null;
	}

	/**
	 * Table adapters are closed before they are dropped, while the grid family adapter is only
	 * dropped.
	 */
	public void CloseView() {
		if (this.familiasTableAdapter != null) {
			this.familiasTableAdapter.Close();
			this.familiasTableAdapter = null;
		}
		if (this.familiasAdapter !=  null) {
			this.familiasAdapter = null;
		}
		if (this.productosTableAdapter != null) {
			this.productosTableAdapter.Close();
			this.productosTableAdapter = null;
		}
	}

	/**
	 * Has no effect for this component.
	 */
	@Override
	public void SetDocumento(sdDocumento oDoc) {
	}

}
