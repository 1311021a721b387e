/*
 * Displays the rows of a pCursor as a one-column GridView of horizontal cell rows, with a one-row
 * header grid of column labels above it and an optional one-row footer of per-column sums or a row
 * count below it. The same rows can be exported to CSV or PDF. Columns are gsEditor objects added
 * through AddColumn, and CreateVisualComponent must run before DoNow, which sets the edit and
 * totals flags and attaches the adapters. selectedElement, the visible row position, is shared by
 * the row adapter, click handling and Posiciona, which maps it to a cursor position through
 * iValues when sorting is on. Edits leave through OnValueEditedListener as ContentValues.
 */
package com.zenvatix.siobase.components;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVWriter;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPage;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.inoutCard;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

public class gsEditGrid extends gsEditBaseControl {

	/**
	 * Row grid. CreateVisualComponent places it below the header grid and above the footer grid
	 * through RelativeLayout rules that refer to the ids given to those two grids, so the ids and
	 * the rules must change together.
	 */
	private GridView component;
	private GridView cabecera;
	private GridView pie;
	
	/**
	 * Header and footer adapters each produce exactly one row. The footer adapter exists only when
	 * some column has a column operation.
	 */
	private gsEditGridCabeceraAdapter cabeceraadapter;
	private gsEditGridPieAdapter pieadapter;
	/**
	 * Stays null until DoNow runs and becomes null again in Dispose, which is why every method
	 * that notifies it checks for null first.
	 */
	private gsEditGridAdapter adapter = null;
	
	/**
	 * Visible position of the highlighted row, or -1 for none. When the grid is sorted this is an
	 * index into iValues, not a cursor position. Each row adapter compares it with the position it
	 * is drawing to pick the selected background and to decide where inline editors or the edit
	 * button appear.
	 */
	private int selectedElement = -1;

	/**
	 * Read only when a row's TextViews are first created, so changing it affects rows inflated
	 * afterwards and not recycled rows that already exist.
	 */
	public boolean bigText = false;
	
	public int getSelectedElement() {
		return selectedElement;
	}

	/**
	 * Called from the row click handler with the row grid as sender, the clicked row's
	 * ContentValues, whether the row was already selected, and the layer from getLayer.
	 */
	public OnControlSelectListener onControlSelectListener = null;
	
	/**
	 * Stores the new selection and redraws the rows so backgrounds and editors follow it.
	 * notifyDataSetChanged has to run on the main thread, so when called from another thread it is
	 * posted to a Handler on the main looper. Because the field is written before the post, the
	 * rebuilt rows already see the new value. The cursor is not moved here; callers pair this with
	 * Posiciona when they need that.
	 */
	public void setSelectedElement(int selectedElement) {
		if (component!=null) {
			int firstV = component.getFirstVisiblePosition();
			int lastV = component.getLastVisiblePosition();
		}
		
		this.selectedElement = selectedElement;
		
		if (adapter !=null){
			if (Looper.myLooper() == Looper.getMainLooper()) {
			    adapter.notifyDataSetChanged();
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				}); 
			}
		}
	}

	/**
	 * Same selection update, but it notifies the adapter directly, so it must be called on the UI
	 * thread, and it also selects the row in the grid. component must already exist, since
	 * clearFocus is called without a null check. setSelection is posted through component.post so
	 * that it runs after the data change has been processed by the view.
	 */
	public void setSelectedElementNEW(final int selectedElement) {
		if (component!=null) {
			int firstV = component.getFirstVisiblePosition();
			int lastV = component.getLastVisiblePosition();
		}
		
		this.selectedElement = selectedElement;
		
		if (adapter !=null){
			adapter.notifyDataSetChanged();
		}
		component.clearFocus();
		component.post(new Runnable() {
			@Override
			public void run() {
				component.setSelection(selectedElement);                                
			}
		});			
	}

	//Parametros para ver si el full size es adecuado o no
	protected boolean isfullSizeSuitable(){
		// Chooses between the high- and low-density row layouts for all three adapters by counting
		// the columns that are not read-only. forceFullScreen always means false. On full-size
		// devices up to 8 editable columns still give true; otherwise only 0 to 2 do. For example,
		// 3 editable columns on a device that is not full size returns false, so rows get the
		// low-density layout with an edit button instead of inline editors.
		int numeditores=0;
		for (gsEditor ed: columnas) {
			
			if (ed.getEditorReadOnly())
				{
				}
			else
			{
				numeditores++;
			}
		}
		
		// Checked after the count, but it overrides whatever the count would decide.
		if (pBasics.forceFullScreen()==true)
			return false;
				
		if (pBasics.IsFullSize()){
			if (numeditores>8)
				return false;
		
			return true;
		} else {
			//Buscar el numero de editores
			if (numeditores>2)
				return false;
			else
				return true;
		}
	}
	
	/**
	 * Like setSelectedElementNEW, but the posted runnable also calls smoothScrollToPosition after
	 * setSelection, so the selected row is animated into view once the grid has rebuilt.
	 */
	public void setSelectedElementNEWANDPOSITION(final int selectedElement) {
		if (component!=null) {
			int firstV = component.getFirstVisiblePosition();
			int lastV = component.getLastVisiblePosition();
		}
		
		this.selectedElement = selectedElement;
		
		if (adapter !=null){
			adapter.notifyDataSetChanged();
		}
		component.clearFocus();
		component.post(new Runnable() {
			@Override
			public void run() {
				component.setSelection(selectedElement);                 
				component.smoothScrollToPosition(selectedElement);
			}
		});			
	}

	/**
	 * Returns null before DoNow and after Dispose.
	 */
	public gsEditGridAdapter getAdapter() {
		return adapter;
	}
	
	public gsEditGrid(Context context){
		super(context);
	}

	/**
	 * Builds a RelativeLayout holding three GridViews (header pinned top, footer pinned bottom,
	 * rows filling the space between) and adds it to innerLayout from the base control. No
	 * adapters are attached here; DoNow does that, so these grids must exist before DoNow is
	 * called.
	 */
	@Override
	public void CreateVisualComponent() {
		super.CreateVisualComponent();

		RelativeLayout vl = new RelativeLayout(theContext);
		vl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		vl.setBackgroundColor(Color.rgb(236, 239, 241));
		vl.setPadding(0, 0, 0, 0);

		cabecera = new GridView(theContext);
		RelativeLayout.LayoutParams lp_cabecera = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_cabecera.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The row grid's BELOW rule refers to this id, and its ABOVE rule refers to the footer's
		// id set a few steps later.
		cabecera.setId(12001);
		
		cabecera.setLayoutParams(lp_cabecera);
		// setBackground exists only from Jelly Bean, so older versions use the deprecated
		// setBackgroundDrawable with the same themed drawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			cabecera.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_header", ""));
		} else {
			cabecera.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_header", ""));
		}

		// With an editor present each grid is one column wide, with no spacing between items and a
		// transparent selector. The selected row is then shown only by the background the row
		// adapter draws, not by the GridView's own highlight.
		if (this.getEditor()!=null) {
			cabecera.setSelector(new ColorDrawable(0));
			cabecera.setNumColumns(1);
			cabecera.setHorizontalSpacing(3); 
			cabecera.setVerticalSpacing(0);
		}
		
		vl.addView(cabecera);
		// The header is hidden when the grid editor asks for it. getEditor is checked first
		// because the grid may have none.
		if (getEditor()!=null)
			if (getEditor().getGridHideHeader()) cabecera.setVisibility(GridView.GONE);
		
		pie = new GridView(theContext);
		RelativeLayout.LayoutParams lp_pie = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_pie.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pie.setLayoutParams(lp_pie);
		pie.setId(12002);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			pie.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_footer", ""));
		} else {
			pie.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_footer", ""));
		}

		if (this.getEditor()!=null) {
			pie.setSelector(new ColorDrawable(0));
			pie.setNumColumns(1);
			pie.setHorizontalSpacing(3); 
			pie.setVerticalSpacing(0);
		}

		vl.addView(pie);
		// The footer reads the same hide flag as the header.
		if (getEditor()!=null)
			if (getEditor().getGridHideHeader()) pie.setVisibility(GridView.GONE);

		// The footer is hidden in every case at this point. DoNow sets it visible again only when
		// some column has a column operation.
		pie.setVisibility(GridView.GONE);
		
		// Match-parent height together with the BELOW and ABOVE rules makes the row grid take
		// exactly the space left between header and footer, minus the 5-pixel top and bottom
		// margins.
		component = new GridView(theContext);
		RelativeLayout.LayoutParams lp_grid = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp_grid.addRule(RelativeLayout.BELOW, 12001);
		lp_grid.addRule(RelativeLayout.ABOVE, 12002);
		lp_grid.setMargins(0, 5, 0, 5);
		component.setLayoutParams(lp_grid);
		// The grid itself takes focus before its row children, such as inline editors, can claim
		// it.
		component.setDescendantFocusability(GridView.FOCUS_BEFORE_DESCENDANTS);
		if (this.getEditor()!=null) {
			component.setSelector(new ColorDrawable(0));
			component.setNumColumns(1);
			component.setHorizontalSpacing(3); 
			component.setVerticalSpacing(0);
		}
		
		// On a tap the order matters. The selection is updated first, then Posiciona moves the
		// cursor to the tapped record, then the row is read as ContentValues and handed to the
		// select listener, and finally ControlChangeValue reports the row as the control's new
		// value.
		component.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id){
						// Has to be computed before setSelectedElement overwrites selectedElement,
						// otherwise it would always be true.
						boolean reselect = (selectedElement==position);
						
						setSelectedElement(position);
						Posiciona();
																		
						// getItem moves the cursor again (through iValues when sorted) and returns
						// null if reading the record throws, so listeners may receive a null row.
						ContentValues row = (ContentValues) gsEditGrid.this.adapter.getItem(position); 

						if (onControlSelectListener!=null)
							onControlSelectListener.onSelect(component, row, reselect, getLayer());
						
						ControlChangeValue((Object)row);
					}
				}
				);

		
		vl.addView(component);
				
		innerLayout.addView(vl);

	}
	
	public void setOnControlSelectListener(OnControlSelectListener listener){
		onControlSelectListener = listener;
	}

	/**
	 * Implemented by callers that want to react to row taps. The obj argument is the tapped row's
	 * ContentValues and reselect is true when the same row is tapped twice in a row.
	 */
	public interface OnControlSelectListener {
		void onSelect(Object sender, Object obj, boolean reselect, int layer);
	}

	/**
	 * Moves the data cursor to the record shown at selectedElement and returns selectedElement,
	 * which is the visible position and not the cursor position. For example, sorted with
	 * selectedElement 0 and iValues[0].numreg 5, the cursor goes to 5 and the method returns 0.
	 * With no selection the cursor moves before the first row and -1 is returned. With no data
	 * cursor nothing moves.
	 */
	public int Posiciona(){

		int recno = -1;

		if (getDataCursor() != null) {

			recno = this.getSelectedElement();
			
			if (recno>=0) {
				int ePos = this.getSelectedElement();
				int gPos = 0;

				try {
					
					// In sorted mode the visible index is looked up in iValues. If that lookup
					// throws, for instance an index beyond the list, gPos stays 0 and the cursor
					// goes to the first record.
					if (isSorted==true && sortEditor!=null) {
						gPos = iValues.get(ePos).numreg;
					} else {
						gPos = ePos;
					}
					
				} catch (Exception ex) {}
				
				// The move is skipped when the cursor is already on that record.
				if (gPos != getDataCursor().getCursor().getPosition()) {
					//Situar el cursor
					getDataCursor().moveToPosition(gPos);
				}

				recno = this.getSelectedElement();
				
			} else {
				// A negative selection parks the cursor before the first record rather than on any
				// row.
				getDataCursor().moveToPosition(-1);
				recno = -1;
			}
		} else {
			recno = this.getSelectedElement();
		}
		
		return recno;
	}

	/**
	 * Redraws the rows at once. Totals are recomputed in a runnable posted to a Handler bound to
	 * the calling thread's looper, which therefore must have one. CreateSumatorios walks the whole
	 * cursor, and it raises isSumarizando so the position changes it causes do not alter the
	 * selection. The footer is then redrawn with the new sums.
	 */
	@Override
	public void CursorRefreshedEvent(final pCursor value) {
		if (adapter !=null) 
			adapter.notifyDataSetChanged();
		
		Handler handler = new Handler();
		handler.post(new Runnable(){
			public void run() {
				// HASSUMATORIOS is false until DoNow has seen a column with an operation, so
				// before DoNow no totals are computed.
				if (HASSUMATORIOS)
					CreateSumatorios();
				if (pieadapter!=null) pieadapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * A new cursor invalidates any old selection, so the selection is cleared and the cursor
	 * parked before the first record.
	 */
	@Override
	public void CursorChangedEvent(pCursor value) {
		setSelectedElement(-1);		
		Posiciona();
	}
	
	/**
	 * Mirrors an external cursor move into the selection: the cursor position becomes the visible
	 * position, through a reverse lookup in iValues when sorted.
	 */
	@Override
	public void CursorPositionChangeEvent(pCursor value) {	
		
		// CreateSumatorios moves the cursor through every row, and following those moves would
		// make the selection jump to the last row.
		if(isSumarizando){
			return;
		}
		
		// A null cursor clears the selection.
		if (value==null) {
			setSelectedElement(-1);
			Posiciona();
		} else {
			int gPos = value.getCursor().getPosition();
			
			try {
				// Linear reverse lookup. For example, with iValues numreg values [3, 0, 1, 2] and
				// the cursor at record 0, the visible position becomes 1.
				if (isSorted==true && sortEditor!=null) {
				
					int numreg=-1;
					for(innerValue val : iValues){
						if(val.numreg == gPos){
							numreg = iValues.indexOf(val);
							break;
						}
					}
					// A cursor position missing from iValues, such as a row added after sorting,
					// leaves the selection unchanged.
					if (numreg == -1) return;
					
					gPos = numreg;
				}
				
			} catch (Exception ex) {
				// Any exception while searching selects the first visible row.
				gPos = 0;
			}		
			
			setSelectedElement(gPos);
			Posiciona();
		}
	}
	
	/**
	 * Footer adapter with a single item. Every getView call builds a fresh row, ignoring
	 * convertView, so the totals shown always reflect the current Sumatorios and NumRegistros.
	 */
	public class gsEditGridPieAdapter extends BaseAdapter {

		private Context mContext;

		public gsEditGridPieAdapter(Context c) {
			mContext = c;
		}

		public Boolean IsHoneycomb(){
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				return false;
			else 
				return true;
		}
		
		public int getCount() {
			return 1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the same density test as the row and header adapters so that footer cells line up
		 * with the row cells beneath the same columns.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (isfullSizeSuitable()==true){
				return getView_HighDensity(position, convertView, parent);
			} else {
				return getView_LowDensity(position, convertView, parent);
			}
			
		}
		
		/**
		 * Builds one bold TextView per column, sized with the same width and weight rules as the
		 * row cells, holding that column's sum, the record count, or nothing.
		 */
		public View getView_HighDensity(int position, View convertView, ViewGroup parent) {
			LinearLayout alldata = null;
			
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			alldata = (LinearLayout)inflater.inflate(R.layout.grid_item, parent, false);
			alldata.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			int padding_in_dp = pBasics.DPtoPixels(6);
			int vpadding = pBasics.DPtoPixels(1);
			alldata.setPadding(padding_in_dp, vpadding, padding_in_dp, vpadding);
			alldata.setOrientation(LinearLayout.HORIZONTAL);

			int idx = 0;
			int COMPID_0 = 28999;		
			for (gsEditor ed: columnas) {
		
				gsDataDomain dd = gsCommonDomains.GetDataDomainFindById(ed.getEditorDomain());
				String salida = null;				

				// Ids start at 29000 for the first column. The header adapter uses the same base,
				// which is harmless because header and footer rows live in different grids.
				int compid = COMPID_0 + (idx+1);

				TextView tv = null;
				tv = new TextView(mContext);
				tv.setId(compid);

				// On screens below the size tested by isPlus8Inch the base width is divided by 1.5
				// while the layout weight stays the editor width. For example, width 90 gives a
				// base of 60 pixels and weight 90, and spare row space is then shared in
				// proportion to the weights.
				double ancho=1;				
				if (pBasics.isPlus8Inch()==false) ancho=1.5;
				
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setLayoutParams(new LinearLayout.LayoutParams((int)(ed.getEditorWidth()/ancho), LinearLayout.LayoutParams.MATCH_PARENT, ed.getEditorWidth()));
				tv.setMaxLines(1);
				tv.setEllipsize(TruncateAt.END);
				
				//Tam de fuente
				if (pBasics.isPlus8Inch()==false) {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				} else {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				}
				
				tv.setTextColor(cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "gridfootertextcolor", ""));
				
				if (psCommon.tf_Bold==null)
					tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				else
					tv.setTypeface(psCommon.tf_Bold);

				// Sum cells need Columnas and Sumatorios, which only CreateSumatorios fills; DoNow
				// runs it before creating this adapter. A Sum column with no matching slot keeps
				// its text empty.
				switch(ed.getColumnOperationKind()){
					case Sum:
						for(int scol=0;scol<Columnas.length;scol++) {
							// Finds the Sumatorios slot recorded for this column's index. indexOf
							// returns the first index holding this editor, matching how
							// CreateSumatorios recorded the slots.
							if (Columnas[scol] == columnas.indexOf(ed)) {
								salida = getDisplayValue(dd, Sumatorios[scol]);
								tv.setText(salida);
							}
						}

						break;
					case Count:
						DecimalFormatSymbols separators = psCommon.siodroidDecimalFormatSymbols;
						// Formats the record count with the app's separators and no decimals. For
						// example, 12345 becomes "12,345" when the grouping separator is a comma,
						// and 0 still prints "0".
						DecimalFormat form = new DecimalFormat("###,###,##0", separators);
						salida = form.format(NumRegistros);
						tv.setText(salida);
						break;
					case None:
						tv.setText("");
						break;
				}					
				
				//Espaciar
				int dp_extraheight = pBasics.DPtoPixels(8);
				tv.setPadding(5, dp_extraheight, 5, dp_extraheight);
				
				// Replaces the earlier plain CENTER_VERTICAL gravity with the domain's horizontal
				// alignment while keeping vertical centring.
				switch (dd.getDomain_Align()) {
					case Left:
						tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						break;
					case Center:
						tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						break;
					case Right:
						tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						break;
				}
				
				LinearLayout rowLayout = (LinearLayout)alldata.findViewById(R.id.grid_item_layout);
				rowLayout.addView(tv);

				idx++;
			}
				
			return alldata;
		}

		/**
		 * Same cells as the high-density footer, plus a trailing spacer when editing is enabled,
		 * so the footer keeps the width of the edit-button cell that low-density rows carry.
		 */
		public View getView_LowDensity(int position, View convertView, ViewGroup parent) {
			LinearLayout alldata = null;
			
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			alldata = (LinearLayout)inflater.inflate(R.layout.grid_item, parent, false);
			alldata.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			int padding_in_dp = pBasics.DPtoPixels(6);
			int vpadding = pBasics.DPtoPixels(1);
			alldata.setPadding(padding_in_dp, vpadding, padding_in_dp, vpadding);
			alldata.setOrientation(LinearLayout.HORIZONTAL);

			int idx = 0;
			int COMPID_0 = 28999;		
			for (gsEditor ed: columnas) {
		
				gsDataDomain dd = gsCommonDomains.GetDataDomainFindById(ed.getEditorDomain());
				String salida = null;				

				int compid = COMPID_0 + (idx+1);

				TextView tv = null;
				tv = new TextView(mContext);
				tv.setId(compid);

				double ancho=1;				
				if (pBasics.isPlus8Inch()==false) ancho=1.5;
				
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setLayoutParams(new LinearLayout.LayoutParams((int)(ed.getEditorWidth()/ancho), LinearLayout.LayoutParams.MATCH_PARENT, ed.getEditorWidth()));
				tv.setMaxLines(1);
				tv.setEllipsize(TruncateAt.END);
				
				//Tam de fuente
				if (pBasics.isPlus8Inch()==false) {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				} else {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				}
				
				tv.setTextColor(cInterface.getColorElement(psCommon.currentPragma.PRAGMAKIND, "gridfootertextcolor", ""));
				
				if (psCommon.tf_Bold==null)
					tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				else
					tv.setTypeface(psCommon.tf_Bold);

				switch(ed.getColumnOperationKind()){
					case Sum:
						for(int scol=0;scol<Columnas.length;scol++) {
							if (Columnas[scol] == columnas.indexOf(ed)) {
								salida = getDisplayValue(dd, Sumatorios[scol]);
								tv.setText(salida);
							}
						}

						break;
					case Count:
						DecimalFormatSymbols separators = psCommon.siodroidDecimalFormatSymbols;
						DecimalFormat form = new DecimalFormat("###,###,##0", separators);
						salida = form.format(NumRegistros);
						tv.setText(salida);
						break;
					case None:
						tv.setText("");
						break;
				}					
				
				//Espaciar
				int dp_extraheight = pBasics.DPtoPixels(8);
				tv.setPadding(5, dp_extraheight, 5, dp_extraheight);
				
				switch (dd.getDomain_Align()) {
					case Left:
						tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						break;
					case Center:
						tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						break;
					case Right:
						tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						break;
				}
				
				LinearLayout rowLayout = (LinearLayout)alldata.findViewById(R.id.grid_item_layout);
				rowLayout.addView(tv);

				idx++;
			}

			//Hueco para alinear con la columna del botón de edición
			if (HASEDITFUNCIONALITY) {
				ImageView iv = null;
				iv = new ImageView(mContext);

				iv.setImageDrawable(cComponentsCommon.getDrawable(R.drawable.dummy_low));
				// Weight 16 and the same padding as the edit button cell in low-density rows keep
				// the preceding footer cells aligned with the row cells above them.
				iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 16));
				iv.setPadding(5, 0, 5, 0);
				LinearLayout rowLayout = (LinearLayout)alldata.findViewById(R.id.grid_item_layout);
				rowLayout.addView(iv);

			}
				
			return alldata;
		}

	}
	
	/**
	 * True only while CreateSumatorios is walking the cursor. CursorPositionChangeEvent checks it
	 * so that walk does not change the selection.
	 */
	protected boolean isSumarizando = false;
	/**
	 * Recomputes the footer data. NumRegistros becomes the row count. One pass counts the Sum
	 * columns, a second records their indexes in Columnas, and a walk over every row adds each Sum
	 * column's float value into the parallel Sumatorios slot. For example, columns [None, Sum,
	 * Sum] give Columnas [1, 2] and two sums. A data cursor must be set, since its count is read
	 * without a check.
	 */
	protected void CreateSumatorios(){
		isSumarizando = true;
		pCursor cursor = this.getDataCursor();
		NumRegistros = cursor.getCount();
	
		int numcolsumariza=0;
		Iterator<gsEditor> itr = columnas.iterator();
		gsEditor ed;
		while (itr.hasNext()) {
			ed = itr.next();
			// Only Sum columns get a slot. Count columns are shown from NumRegistros and None
			// columns are left blank.
			switch(ed.getColumnOperationKind()){
				case Sum: numcolsumariza++; break;
			}
		}

		// New Java float arrays start at zero, so every sum starts from 0 on each recompute.
		Sumatorios = new float[numcolsumariza];
		Columnas = new int[numcolsumariza];
		
		int p = 0;
		itr = columnas.iterator();
		while (itr.hasNext()) {
				ed = itr.next();
				switch(ed.getColumnOperationKind()){
					case Sum: Columnas[p] = columnas.indexOf(ed); p++; break;
				}
		}
		
		cursor.moveToFirst();
		// An empty cursor reports isAfterLast as true, so with no rows the loop body never runs
		// and every sum stays 0.
		while(!cursor.getCursor().isAfterLast()){
			
			for(p=0;p<Columnas.length;p++){
				int col = Columnas[p];
				gsEditor edunb = columnas.get(col);
				String theFieldName = edunb.getEditorField().getFieldName();
				Sumatorios[p]+=cursor.getFloat(theFieldName);
			}
			
			cursor.moveToNext();
		}		
		// The cursor is left on the first row, not on the selected one.
		cursor.moveToFirst();
		isSumarizando = false;
	}
	
	/**
	 * Row adapter. Its count comes from the cursor and each row is drawn from the cursor record
	 * for its position, through iValues when sorted. It also owns the inline editing state
	 * (theEditors), the edit-card dialog and its permit.
	 */
	public class gsEditGridAdapter extends BaseAdapter {
		
		public int LAST_SELECTED_POSITION = -1;

		private class InnerValue{
			ContentValues values;
			int numreg;
		}

		ArrayList<InnerValue> mInnerValues = new ArrayList<InnerValue>();		
		private inoutCard theCard;
		/**
		 * Holds editors named after a column plus "_EDITVALUESNOW". High-density rows add one per
		 * editable Edit or ComboBox column on their first build and share it across all rows.
		 * EditButtonClick empties the list and refills it with one copy per column for its dialog.
		 */
		private ArrayList<gsEditor> theEditors = new ArrayList<gsEditor>();
		private Context mContext;
	    /**
	     * One permit, so at most one edit card is open. Cancel, the cancel button, an accepted
	     * edit, or an exception while building the card each release it.
	     */
	    private Semaphore mutex = new Semaphore(1);
	    
		/**
		 * The cursor given at construction. Building rows, getItem and the position searches all
		 * move it, and Posiciona puts it back on the selected record after each row is built.
		 */
		pCursor THECURSOR;
		

		/**
		 * When a sort is configured, iValues is rebuilt here from every cursor row: its original
		 * position and its sort key, translated when the sort editor asks for it. The entries are
		 * then sorted by that key. For example, keys "b", "a", null at positions 0, 1, 2 sort to
		 * null, "a", "b", giving numreg 2, 1, 0. Sorting happens only here, so later cursor
		 * changes do not reorder the list.
		 */
		public gsEditGridAdapter(Context c, pCursor base) {
			mContext = c;
			THECURSOR = base;
			
			if(isSorted==true && sortEditor!=null){

				iValues.clear();

				// autoRefreshImagenes is switched off while the cursor walks all rows and back on
				// afterwards.
				pBasics.autoRefreshImagenes = false;
				THECURSOR.moveToFirst();
				while (!THECURSOR.getCursor().isAfterLast()) {
					innerValue iv = new innerValue();
					iv.numreg = THECURSOR.getCursor().getPosition();
					
					if(sortEditor.getMustBeTranslated()){
						iv.translated = cComponentsCommon.getMasterLanguageString(THECURSOR.getString(sortEditor.getEditorField().getFieldName()));	
					}else{
						iv.translated = THECURSOR.getString(sortEditor.getEditorField().getFieldName());
					}			
								
					iValues.add(iv);
					THECURSOR.moveToNext();
				}
				
				innerValuesComparer icomparer = new innerValuesComparer();
				Collections.sort(iValues, icomparer);
				
				pBasics.autoRefreshImagenes = true; 
				
				// After a sort the first visible row is selected and the cursor moved to its
				// record.
				setSelectedElement(0);
				Posiciona();
			}
		}

		/**
		 * Row count is the cursor's count, or 0 with no cursor. In sorted mode this matches
		 * iValues only while the cursor still holds the rows it had when the adapter was built.
		 */
		public int getCount() {
			if (THECURSOR !=null && THECURSOR.getCursor()!=null)
				return THECURSOR.getCursor().getCount();
			else
				return 0;
		}

		/**
		 * Moves the shared cursor to the record for the visible position and copies it out as
		 * ContentValues. Any exception, for instance a position missing from iValues, returns null
		 * instead.
		 */
		public Object getItem(int position) {
			if (THECURSOR !=null) 
				try {
					if(isSorted==true && sortEditor!=null){
						THECURSOR.getCursor().moveToPosition(iValues.get(position).numreg);
					}else{
						THECURSOR.getCursor().moveToPosition(position);
					}
					
					return pBasics.getRecord(THECURSOR.getCursor());
				} catch (Exception ex) {
					return null;
				}
			else
				return null;
		}
		
		/**
		 * Converts a visible position into a cursor position, e.g. visible 0 to numreg 2 in the
		 * sort example above. It returns 0, not -1, when there is no cursor or the lookup fails.
		 */
		public int getNormalizedPosition(int position){
			if (THECURSOR !=null)
				try {
					if(isSorted==true && sortEditor!=null){
						return iValues.get(position).numreg;
					} else
						return position;
				} catch (Exception ex) {
					return 0;
				}
			else
				return 0;
		}

		/**
		 * Converts a cursor position into a visible position with a linear search. An unknown
		 * position gives 0, whereas CursorPositionChangeEvent ignores such a position instead.
		 */
		public int getVirtualPosition(int position){
			if (THECURSOR !=null)
				try {
					if(isSorted==true && sortEditor!=null){
						for(innerValue val : iValues){
							if(val.numreg == position){
								return iValues.indexOf(val);
							}
						}
						return 0;
					}else
						return position;
				} catch (Exception ex) {
					return 0;
				}
			else
				return 0;
		}

		public Boolean IsHoneycomb(){
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				return false;
			else 
				return true;
		}
				
		/**
		 * Searches only the sort keys in iValues, so it finds matches only on sorted grids.
		 * Unsorted grids always get -1. The first equal key wins, and the result is a visible
		 * position.
		 */
		public int getItemPosition(String select){
			if(isSorted == true){
				for(innerValue val : iValues){
					if(pBasics.isEquals(select, val.translated)){
						return iValues.indexOf(val);
					}
				}
			}
			
			return -1;
		}

		/**
		 * Walks the cursor comparing the named column's string with select and returns the first
		 * matching cursor position. This is a raw cursor position, not mapped through iValues. The
		 * cursor is left on the match, or after the last row when there is none.
		 */
		public int getItemPositionNEW(String select,String fieldName){
			if(THECURSOR !=  null){
				THECURSOR.getCursor().moveToFirst();
				while(!THECURSOR.getCursor().isAfterLast()){
					
					String attnValue=THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(fieldName));
					if(pBasics.isEquals(attnValue, select)){
						return THECURSOR.getCursor().getPosition();
					}
					
					THECURSOR.getCursor().moveToNext();
				}
			}
			
			return -1;
		}
		
		/**
		 * The density choice is re-evaluated for every row, so all rows use the same layout as the
		 * header and footer.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			//Para saber si el tamaño es detectado o no
			if (isfullSizeSuitable()==true){
				return getView_HighDensity(position, convertView, parent);
			} else {
				return getView_LowDensity(position, convertView, parent);
			}	
		}
		
		/**
		 * Builds or rebinds one row. A new row view (crear) gets its TextViews and inline editors
		 * created, while a recycled view has them found again by id, so both paths must create
		 * them in the same column order. Editable columns get a shared inline gsEditText or
		 * gsEditComboBox that is visible only on the selected row, with the plain text shown on
		 * the other rows.
		 */
		public View getView_HighDensity(int position, View convertView, ViewGroup parent) {
			LinearLayout alldata = null;
			boolean crear = false;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				alldata = (LinearLayout)inflater.inflate(R.layout.grid_item, parent, false);
				alldata.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				alldata.setOrientation(LinearLayout.HORIZONTAL);
				crear = true;
			} else {
				alldata = (LinearLayout)convertView;
			}

			// Selected rows get the selected drawable, and others alternate by visible position:
			// position 3 gets the odd drawable and position 4 the even one.
			if (getSelectedElement()!= position) {
				if(position%2!=0) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						alldata.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_odd", ""));
					} else {
						alldata.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_odd", ""));
					}
				}
				else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						alldata.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_even", ""));
					} else {
						alldata.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_even", ""));
					}
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					alldata.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_selected", ""));
				} else {
					alldata.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_selected", ""));
				}
			}

			// The cursor must be on this row's record before any cell value is read. In sorted
			// mode the visible position is mapped through iValues.
			pBasics.autoRefreshImagenes = false;
			if(isSorted==true && sortEditor!=null){
				THECURSOR.getCursor().moveToPosition(iValues.get(position).numreg);
			}else{
				THECURSOR.getCursor().moveToPosition(position);
			}
			pBasics.autoRefreshImagenes = true;

			int idx = 0;
			// With base 29999 the first column's TextView gets id 30000 and its inline editor
			// 30100. The two ranges stay apart as long as there are no more than 100 columns.
			int COMPID_0 = 29999;

			// False only while theEditors is empty, so the first row ever built creates the shared
			// inline editors. It is read once before the loop, so every editable column of that
			// first row creates its own editor, and later rows look theirs up by name.
			boolean editarvalores = theEditors.size()>0;
			
			for (gsEditor ed: columnas) {
				
				int compid = COMPID_0 + (idx+1);

				gsDataDomain dd = gsCommonDomains.GetDataDomainFindById(ed.getEditorDomain());
								
				// Image-domain columns get no TextView, and therefore nothing at their id.
				switch (dd.getDomain_InfoKind()) {
				case Image:
					break;
				default:
					
					TextView tv=null;
					 
					if (crear){
						tv = new TextView(mContext);
						tv.setId(compid);
						tv.setTextColor(Color.BLACK);
						
						double ancho=1;				
						if (pBasics.isPlus8Inch()==false) ancho=1.5;

						// Same width rule as the header and footer. For example, editor width 120
						// on a smaller screen gives 80 pixels base width and weight 120, keeping
						// the cells aligned across the three grids.
						LinearLayout.LayoutParams LayParam= new LinearLayout.LayoutParams((int)(ed.getEditorWidth()/ancho), LinearLayout.LayoutParams.MATCH_PARENT, ed.getEditorWidth());
						tv.setLayoutParams(LayParam);
						
						//Padding arriba
						int dp_extraheight = pBasics.DPtoPixels(7);
						tv.setPadding(5, dp_extraheight, 5, dp_extraheight);
						
						tv.setMaxLines(1);
						tv.setEllipsize(TruncateAt.END);						
						//Tam de fuente
						if (pBasics.isPlus8Inch()==false) {
							tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
						} else {
							tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						}
						
						// Overrides the size chosen just above with 20dip.
						if (bigText)
							tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
						
						if (psCommon.tf_Normal!=null){
							tv.setTypeface(psCommon.tf_Normal);
						}

						tv.setGravity(Gravity.CENTER_VERTICAL);
						switch (dd.getDomain_Align()) {
						case Left:
							tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
							break;
						case Center:
							tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
							break;
						case Right:
							tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
							break;
					}						
												
						LinearLayout rowLayout = (LinearLayout)alldata.findViewById(R.id.grid_item_layout);
						rowLayout.addView(tv);
					} else {
						// A recycled row must already contain a TextView with this id, which holds
						// as long as the column set has not changed since the row was created.
						tv = (TextView)alldata.findViewById(compid);
					}

					// Applied on every bind. When the editor has no colour, the cell keeps
					// whatever colour it already has.
					if (ed.getTextColor() != null ){
						tv.setTextColor(ed.getTextColor());
					}

					// AsIs domains are formatted with the domain looked up by id; other kinds use
					// the domain object held by the column editor. Either text is passed through
					// the master-language lookup when the column asks for translation.
					if(dd.getDomain_Kind() ==  pEnum.DataDomainKind.AsIs){
	
						if (ed.getMustBeTranslated()) tv.setText(cComponentsCommon.getMasterLanguageString(getDisplayValue(dd, ed.getEditorField().getFieldName(), THECURSOR, ed)));
						else tv.setText(getDisplayValue(dd, ed.getEditorField().getFieldName(), THECURSOR, ed));	
						
					}else{
						if (ed.getMustBeTranslated()) tv.setText(cComponentsCommon.getMasterLanguageString(getDisplayValue(((gsDataDomain)ed.getEditorDomainObject()), ed.getEditorField().getFieldName(), THECURSOR, ed)));
						else tv.setText(getDisplayValue(((gsDataDomain)ed.getEditorDomainObject()), ed.getEditorField().getFieldName(), THECURSOR, ed));	
					}
					
				break;
				
				}

				//Si la columna es editable
				if (HASEDITFUNCIONALITY) {
					// Only columns that are not read-only get inline editors, and only while
					// HASEDITFUNCIONALITY is true, which DoNow sets.
					if (ed.getEditorReadOnly()==false) {
						//Crear editores pero ponerlos ocultos exceptuando el de la fila seleccionada
						
						gsEditor edunb = null;
						
						// Only Edit and ComboBox kinds get an inline editor. Other kinds show
						// plain text on every row.
						switch (ed.getEditorKind()){
						
							case Edit:
								// The shared editor copies the column's kind, domain and field,
								// uses -5 for both sizes, and takes the column name plus
								// "_EDITVALUESNOW", the suffix the later lookups rely on. Its
								// value-changed listener writes each change straight out through
								// SaveToDatabase.
								if (editarvalores == false){
									Log.d("gsEditGrid", "CREATING NEW gsEditText");
									//Crear el editor
									edunb = new gsEditor();
									edunb.setEditorKind(ed.getEditorKind());
									edunb.setEditorDomain(ed.getEditorDomain());
									edunb.setEditorField(ed.getEditorField());
									edunb.setEditorHeight(-5);
									edunb.setEditorWidth(-5);
									edunb.setEditorLabel(null);
									edunb.setEditorName(ed.getEditorName()+"_EDITVALUESNOW");
									edunb.setEditorReadOnly(ed.getEditorReadOnly());
									edunb.setIsEditable(true);
									
									edunb.addOnCurrentValueChangedListener(new gsEditor.OnCurrentValueChangedListener() {
										@Override
										public void OnCurrentValueChanged(Object sender, Object value) {
											gsEditText s = (gsEditText)sender;
											
											Log.d("gsEditGrid", "OnCurrentValueChanged -> gsEditText gEditor sender="+s.getEditor().getEditorField().getFieldName()+" for a value="+(String)value+" and LAST_KNOWN_VALUE="+s.getEditor().LAST_KNOWN_VALUE);
											SaveToDatabase(sender, value);
										}
									});
									
									theEditors.add(edunb);
								} else {
									// Looks up the shared editor by suffixed name. If no editor
									// has that name, edunb stays null.
									for (gsEditor e : theEditors){
										if (pBasics.isEquals(e.getEditorName(), ed.getEditorName()+"_EDITVALUESNOW")){
											edunb = e;
										}
									}									
								}

								gsEditText ed_edit = null;
								// Each new row view gets its own gsEditText, but all of them point
								// at the same shared editor, whose component reference marks the
								// one currently in use.
								if (crear){
									ed_edit = new gsEditText(mContext);
									ed_edit.setId(compid+100);

									double ancho=1;				
									if (pBasics.isPlus8Inch()==false) ancho=1.5;

									LinearLayout.LayoutParams LayParam= new LinearLayout.LayoutParams((int)(ed.getEditorWidth()/ancho), LinearLayout.LayoutParams.MATCH_PARENT, ed.getEditorWidth());
									ed_edit.setLayoutParams(LayParam);
									
									int p = pBasics.DPtoPixels(7);
									ed_edit.setPadding(5, 0, 5, 0);
									
									ed_edit.setEditor(edunb);							
									ed_edit.setLayoutParams(LayParam);
									
									ed_edit.setViewHeight(-5);
									ed_edit.setViewWidth(-5);
									
									ed_edit.setFocusable(true);
									ed_edit.setClickable(true);
									ed_edit.setEnabled(true);

									// The shared editor now points at this newest control, which
									// decides the branch taken below for this row.
									edunb.setComponentReference(ed_edit);
									
									// Passes a change on only when it differs from
									// LAST_KNOWN_VALUE, or when no value is known yet. For
									// example, with LAST_KNOWN_VALUE "5", typing "5" saves nothing
									// while "6" reaches CurrentValueChanged and, through the
									// listener registered above, SaveToDatabase.
									ed_edit.setOnControlChangeValueListener(new OnControlChangeValueListener() {
										@Override
										public void onChangeValue(Object sender, Object value) {
										
											gsEditText s = (gsEditText)sender;
											
											String nombre = s.getEditor().getEditorField().getFieldName();
											String valor = (String)value;
											
											Log.d("gsEditGrid", "onChangeValue -> gsEditText sender="+nombre+" for a value="+valor+" and LAST_KNOWN_VALUE="+s.getEditor().LAST_KNOWN_VALUE);
											
											
											if (s.getEditor().LAST_KNOWN_VALUE!=null) {
												if (pBasics.isEquals((String)s.getEditor().LAST_KNOWN_VALUE, valor)==false) {
													s.getEditor().CurrentValueChanged(sender, value);
												}
											} else {
												s.getEditor().CurrentValueChanged(sender, value);
											}
										}
									});
									
																		
									// Created only after the editor, sizes and listener are set.
									ed_edit.CreateVisualComponent();
									
									LinearLayout rowLayout = (LinearLayout)alldata.findViewById(R.id.grid_item_layout);
									rowLayout.addView(ed_edit);
								} else {
									ed_edit = (gsEditText)alldata.findViewById(compid+100);
								}
								
								
								// When the shared editor already points at this row's control,
								// only visibility changes, and the value shown is left as it is.
								if(edunb.getComponentReference() == ed_edit) {

									// Unselected rows show the text cell and hide the editor, so
									// only one row ever exposes an editable control.
									if (getSelectedElement()!=position){
										//ocultar componente
										TextView tv2=(TextView)alldata.findViewById(compid);
										if (tv2!=null) tv2.setVisibility(View.VISIBLE);
										if (ed_edit!=null) ed_edit.setVisibility(View.GONE);
										
									} else {
										//mostrar componente	
										
										TextView tv2=(TextView)alldata.findViewById(compid);
										if (tv2!=null) tv2.setVisibility(View.GONE);
										if (ed_edit!=null) {
											ed_edit.setVisibility(View.VISIBLE);										
										}
									}
									
								} else {									

									// The shared editor points at another row's control.
									if (getSelectedElement()!=position){
										//ocultar componente
										
										TextView tv2=(TextView)alldata.findViewById(compid);
										if (tv2!=null) tv2.setVisibility(View.VISIBLE);
										if (ed_edit!=null) {
											ed_edit.setVisibility(View.GONE);
											
										}
										
									} else {
										//mostrar componente
										edunb.setComponentReference(ed_edit);
										
										TextView tv2=(TextView)alldata.findViewById(compid);
										if (tv2!=null) tv2.setVisibility(View.GONE);
										
										if (ed_edit!=null) {
											ed_edit.setVisibility(View.VISIBLE);
											
											// On the selected row the control takes over the
											// shared editor and is loaded with the record's
											// display value. LAST_KNOWN_VALUE is set first, so if
											// SetValue reports a change, the comparison in the
											// change listener finds the values equal and nothing
											// is saved.
											ed_edit.getEditor().LAST_KNOWN_VALUE = getDisplayValue(dd, ed.getEditorField().getFieldName(), THECURSOR, edunb);
											ed_edit.SetValue(getDisplayValue(dd, ed.getEditorField().getFieldName(), THECURSOR, edunb));
										}
										
									}									
								}
								
								
							break;
							
							// Handled like the text editor, but the shared editor also copies the
							// lookup name, code and list. For domains other than AsIs it gets a
							// domain object instantiated for its domain id.
							case ComboBox:
								
								if (editarvalores == false){
									Log.d("gsEditGrid", "CREATING NEW gsEditComboBox");
									//Crear el editor
									edunb = new gsEditor();
									edunb.setEditorKind(ed.getEditorKind());
									edunb.setEditorDomain(ed.getEditorDomain());
									edunb.setEditorField(ed.getEditorField());
									edunb.setEditorHeight(-5);
									edunb.setEditorWidth(-5);
									edunb.setEditorLabel(null);
									edunb.setEditorName(ed.getEditorName()+"_EDITVALUESNOW");
									edunb.setEditorReadOnly(ed.getEditorReadOnly());
									edunb.setLookupName(ed.getLookupName());
									edunb.setLookupCode(ed.getLookupCode());
									edunb.setLookupList(ed.getLookupList());
									edunb.setIsEditable(true);
									
									edunb.addOnCurrentValueChangedListener(new gsEditor.OnCurrentValueChangedListener() {
										@Override
										public void OnCurrentValueChanged(Object sender, Object value) {
											gsEditComboBox s = (gsEditComboBox)sender;
											
											Log.d("gsEditGrid", "OnCurrentValueChanged -> gsEditComboBox gEditor sender="+s.getEditor().getEditorField().getFieldName()+" for a value="+(String)value+" and LAST_KNOWN_VALUE="+s.getEditor().LAST_KNOWN_VALUE);
											SaveToDatabase(sender, value);
										}
									});
								
									gsDataDomain d = gsCommonDomains.GetDataDomainFindById(edunb.getEditorDomain());						
									if (d != null){
										if (!(d.getDomain_Kind() ==  pEnum.DataDomainKind.AsIs)){
											//Necesitamos la clase asociada al dominio
											edunb.setEditorDomainObject(gsDataDomainWrapper.InstanciaDomain(edunb.getEditorDomain()));
										}
									}
									
									theEditors.add(edunb);
								} else {
									for (gsEditor e : theEditors){
										if (pBasics.isEquals(e.getEditorName(), ed.getEditorName()+"_EDITVALUESNOW")){
											edunb = e;
										}
									}									
								}
								
								gsEditComboBox ed_cb = null;
								if (crear){
									ed_cb = new gsEditComboBox(mContext);
									ed_cb.setId(compid+100);
									
									double ancho=1;				
									if (pBasics.isPlus8Inch()==false) ancho=1.5;

									LinearLayout.LayoutParams LayParam= new LinearLayout.LayoutParams((int)(ed.getEditorWidth()/ancho), LinearLayout.LayoutParams.MATCH_PARENT, ed.getEditorWidth());
									ed_cb.setLayoutParams(LayParam);
									
									int p = pBasics.DPtoPixels(7);
									ed_cb.setPadding(5, 0, 5, 0);
									
									ed_cb.setEditor(edunb);							

									// The assignment that follows sets ForceNotRequired to true
									// whatever this branch chose, so every inline combo box is
									// created with it true.
									if (ed.getValueMandatory()){
										ed_cb.ForceNotRequired = false;
									} else {
										ed_cb.ForceNotRequired = true;
									}
									
									ed_cb.ForceNotRequired = true;
									ed_cb.setLayoutParams(LayParam);
									ed_cb.setViewHeight(-5);
									ed_cb.setViewWidth(-5);
									
									ed_cb.CreateVisualComponent();
									
									LinearLayout rowLayout = (LinearLayout)alldata.findViewById(R.id.grid_item_layout);
									rowLayout.addView(ed_cb);
								} else {
									ed_cb = (gsEditComboBox)alldata.findViewById(compid+100);
								}
								
								// Unlike the text editor, the listener is attached again on every
								// bind, to new and recycled combos alike. It uses the same
								// not-equal test against LAST_KNOWN_VALUE.
								ed_cb.setOnControlChangeValueListener(new OnControlChangeValueListener() {
														
									@Override
									public void onChangeValue(Object sender, Object value) {
									
									gsEditComboBox s = (gsEditComboBox)sender;
									
									String nombre = s.getEditor().getEditorField().getFieldName();
									
									String valor = (String)value;
									
									Log.d("gsEditGrid", "onChangeValue -> gsEditComboBox sender="+nombre+" for a value="+valor+" and LAST_KNOWN_VALUE="+s.getEditor().LAST_KNOWN_VALUE);
									
									if (s.getEditor().LAST_KNOWN_VALUE!=null) {
										if (pBasics.isEquals((String)s.getEditor().LAST_KNOWN_VALUE, valor)==false) {
											s.getEditor().CurrentValueChanged(sender, value);
										}
									} else {
										s.getEditor().CurrentValueChanged(sender, value);
									}
									
									
									}
								});
								
								// Here the test is inverted: the work happens when the shared
								// editor does not yet point at this combo.
								if(edunb.getComponentReference() != ed_cb) {

									if (getSelectedElement()!=position){
										//ocultar componente
										TextView tv2=(TextView)alldata.findViewById(compid);
										if (tv2!=null) tv2.setVisibility(View.VISIBLE);
										
										ed_cb.setVisibility(View.GONE);
										
									} else {
										

										edunb.setComponentReference(ed_cb);										
										
										TextView tv2=(TextView)alldata.findViewById(compid);
										if (tv2!=null) tv2.setVisibility(View.GONE);
										
										ed_cb.setVisibility(View.VISIBLE);
										ed_cb.setEditor(edunb);	
										
										// Combos are loaded with the raw column string rather than
										// the formatted display value used for text editors.
										// LAST_KNOWN_VALUE is set to the same string before
										// SetValue.
										ed_cb.getEditor().LAST_KNOWN_VALUE = THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(ed.getEditorField().getFieldName()));
										
										Log.d("gsEditGrid", "gsComboBox setting value over="+ed_cb.getEditor().getEditorField().getFieldName()+" for a value="+THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(ed.getEditorField().getFieldName()))+" and LAST_KNOWN_VALUE="+ed_cb.getEditor().LAST_KNOWN_VALUE);
										ed_cb.SetValue(THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(ed.getEditorField().getFieldName())));
									}	
									
								} else {								

									// Already the current combo: only visibility changes and the
									// editor is reattached, without reloading the value.
									if (getSelectedElement()!=position){
										//ocultar componente
										
										TextView tv2=(TextView)alldata.findViewById(compid);
										if (tv2!=null) tv2.setVisibility(View.VISIBLE);
										
										ed_cb.setVisibility(View.GONE);
										
									} else {
										//mostrar componente										
										TextView tv2=(TextView)alldata.findViewById(compid);
										if (tv2!=null) tv2.setVisibility(View.GONE);
										
										ed_cb.setVisibility(View.VISIBLE);									
										ed_cb.setEditor(edunb);									
									}									
									
								}
								
							break;
						
						}
						
					}
				}
				
				if (HASEDITFUNCIONALITY) {
					if (ed.getEditorReadOnly()==false) {
						if (getSelectedElement()!=position){
						} else {
						}
					}
				}

				idx++;
			}

			// Building the row left the cursor on this row's record, so Posiciona puts it back on
			// the selected record before the view is returned.
			Posiciona();
						
			return alldata;
			
		}

		/**
		 * Sends a single edited field out without closing anything: the ContentValues holds the
		 * field name mapped to the new string, which is also stored as the editor's
		 * LAST_KNOWN_VALUE. handler must be a gsEditBaseControl and value a String, otherwise the
		 * casts throw. The listener receives a null sender and the grid's own editor.
		 */
		public void SaveToDatabase(Object handler, Object value) {

			ContentValues Values = new ContentValues();					

			// The editor taken here is the shared inline editor, so the field name comes from the
			// column it copied.
			gsEditor edunb = ((gsEditBaseControl)handler).getEditor();
			
			if (edunb.getEditorKind()!=pEnum.EditorKindEnum.ComboBox) {
				
				String nombre = edunb.getEditorField().getFieldName();
				String valor = (String)value;
				Values.put(nombre, valor);
				edunb.LAST_KNOWN_VALUE = valor;
				
			} else {
				
				String nombre = edunb.getEditorField().getFieldName();
				String valor = (String)value;
				Values.put(nombre, valor);
				edunb.LAST_KNOWN_VALUE = valor;
			}

			Log.d("gsEditGrid", "BEFORE onValueEditedListener with values="+Values);
			
			if (onValueEditedListener!=null){
				onValueEditedListener.onValueEditedNoRefresh(null, getEditor(), Values);
			}
		}

		/**
		 * Collects the current value of every shared inline editor into one ContentValues keyed by
		 * its column's field name, matching editors to columns through the "_EDITVALUESNOW"
		 * suffix. For combo columns the value is also stored as the column editor's
		 * LAST_KNOWN_VALUE. The listener is called even when nothing was collected.
		 */
		public void SaveToDatabase_z(Object handler, Object value) {

			ContentValues Values = new ContentValues();					
			Iterator<gsEditor> THETabla = theEditors.iterator();
			while (THETabla.hasNext()) {
				gsEditor edunb = THETabla.next();
				
				Iterator<gsEditor> THETabla2 = columnas.iterator();
				while (THETabla2.hasNext()) {
					gsEditor ed = THETabla2.next();

					//Si no hay un campo ignoramos
					if (ed.getEditorField().getIsUnbound()){
						continue;
					}

					if (pBasics.isEquals(edunb.getEditorName(), ed.getEditorName()+"_EDITVALUESNOW")){
						
						
					if (ed.getEditorKind()!=pEnum.EditorKindEnum.ComboBox) {
						
						String nombre = ed.getEditorField().getFieldName();
						String valor = (String)((gsEditText)edunb.getComponentReference()).GetValue();
						Values.put(nombre, valor);
						
					} else {
						
						String nombre = ed.getEditorField().getFieldName();
						String valor = (String)((gsEditComboBox)edunb.getComponentReference()).GetValue();

						Values.put(nombre, valor);

						//Almacenar el valor
						ed.LAST_KNOWN_VALUE = (String)((gsEditComboBox)edunb.getComponentReference()).GetValue();
						
					}
					
					}
					
				}
			}

			if (onValueEditedListener!=null){
				onValueEditedListener.onValueEditedNoRefresh(null, getEditor(), Values);
			}

		}

		/**
		 * Low-density rows show text only. Editing goes through a per-row edit button that appears
		 * on the selected row and opens the edit card. Creation on new views and lookup by id on
		 * recycled views follow the same rules as the high-density layout.
		 */
		public View getView_LowDensity(int position, View convertView, ViewGroup parent) {
			LinearLayout alldata = null;
			boolean crear = false;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				alldata = (LinearLayout)inflater.inflate(R.layout.grid_item, parent, false);
				alldata.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				alldata.setOrientation(LinearLayout.HORIZONTAL);
				crear = true;
			} else {
				alldata = (LinearLayout)convertView;
			}

			if (getSelectedElement()!= position) {
				if(position%2!=0) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						alldata.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_odd", ""));
					} else {
						alldata.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_odd", ""));
					}
				}
				else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						alldata.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_even", ""));
					} else {
						alldata.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_even", ""));
					}
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					alldata.setBackground(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_selected", ""));
				} else {
					alldata.setBackgroundDrawable(cInterface.getDrawableElement(psCommon.currentPragma.PRAGMAKIND, "drawablegridview_row_selected", ""));
				}
			}

			// As in the high-density rows, the cursor has to be on this row's record before any
			// cell is read.
			pBasics.autoRefreshImagenes = false;
			if(isSorted==true && sortEditor!=null){
				THECURSOR.getCursor().moveToPosition(iValues.get(position).numreg);
			}else{
				THECURSOR.getCursor().moveToPosition(position);
			}
			pBasics.autoRefreshImagenes = true;

			int idx = 0;
			int COMPID_0 = 29999;
			for (gsEditor ed: columnas) {
				
				int compid = COMPID_0 + (idx+1);

				gsDataDomain dd = gsCommonDomains.GetDataDomainFindById(ed.getEditorDomain());
								
				// Image-domain columns get no TextView here either.
				switch (dd.getDomain_InfoKind()) {
				case Image:
					break;
				default:
					
					TextView tv=null;
					 
					if (crear){
						tv = new TextView(mContext);
						tv.setId(compid);
						tv.setTextColor(Color.BLACK);
						
						double ancho=1;				
						if (pBasics.isPlus8Inch()==false) ancho=1.5;

						LinearLayout.LayoutParams LayParam= new LinearLayout.LayoutParams((int)(ed.getEditorWidth()/ancho), LinearLayout.LayoutParams.MATCH_PARENT, ed.getEditorWidth());
						tv.setLayoutParams(LayParam);
						
						//Padding arriba
						int dp_extraheight = pBasics.DPtoPixels(7);
						tv.setPadding(5, dp_extraheight, 5, dp_extraheight);
						
						tv.setMaxLines(1);
						tv.setEllipsize(TruncateAt.END);						
						//Tam de fuente
						if (pBasics.isPlus8Inch()==false) {
							tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
						} else {
							tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						}
						
						if (bigText)
							tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
						
						if (psCommon.tf_Normal!=null){
							tv.setTypeface(psCommon.tf_Normal);
						}

						tv.setGravity(Gravity.CENTER_VERTICAL);
						switch (dd.getDomain_Align()) {
						case Left:
							tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
							break;
						case Center:
							tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
							break;
						case Right:
							tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
							break;
					}						
												
						LinearLayout rowLayout = (LinearLayout)alldata.findViewById(R.id.grid_item_layout);
						rowLayout.addView(tv);
					} else {
						tv = (TextView)alldata.findViewById(compid);
					}
					
					//Custom color
					if (ed.HasCustomizer()){
						// The customizer gets the raw column string and the cursor, and a null
						// result keeps the current colour. The editor's fixed text colour is used
						// only when there is no customizer.
						Integer coloreado = ed.FireCustomizeColor(null, ed, THECURSOR.getCursor().getString(THECURSOR.getCursor().getColumnIndex(ed.getEditorField().getFieldName())), THECURSOR);
						if (coloreado!=null)
							tv.setTextColor(coloreado);
					} else

					if (ed.getTextColor() != null ){
						tv.setTextColor(ed.getTextColor());
					}

					if(dd.getDomain_Kind() ==  pEnum.DataDomainKind.AsIs){
	
						if (ed.getMustBeTranslated()) tv.setText(cComponentsCommon.getMasterLanguageString(getDisplayValue(dd, ed.getEditorField().getFieldName(), THECURSOR, ed)));
						else tv.setText(getDisplayValue(dd, ed.getEditorField().getFieldName(), THECURSOR, ed));	
						
					}else{
						if (ed.getMustBeTranslated()) tv.setText(cComponentsCommon.getMasterLanguageString(getDisplayValue(((gsDataDomain)ed.getEditorDomainObject()), ed.getEditorField().getFieldName(), THECURSOR, ed)));
						else tv.setText(getDisplayValue(((gsDataDomain)ed.getEditorDomainObject()), ed.getEditorField().getFieldName(), THECURSOR, ed));	
					}
					
				break;
				
				}

				idx++;
			}

			//Id del botón de edición, tras la última columna
			int idx_ed = COMPID_0 + (idx+1);
			
			// The button id follows the last column's text id. With three columns the texts get
			// 30000 to 30002 and the button 30003.
			if (HASEDITFUNCIONALITY) {
				//El de edición, que solo aparecerá en las líneas seleccionadas
				ImageView iv = null;

				// Created once per row view and found by id on reuse, which assumes the column
				// count has not changed.
				if (crear){
					iv = new ImageView(mContext);
					iv.setId(idx_ed);
					iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 16));
					iv.setPadding(5, 0, 5, 0);
					LinearLayout rowLayout = (LinearLayout)alldata.findViewById(R.id.grid_item_layout);
					rowLayout.addView(iv);
				} else {

					iv = (ImageView)alldata.findViewById(idx_ed);
					
				}

				// Every row keeps the button cell for alignment, but only the selected row shows
				// the edit image and has a click handler. Other rows get a placeholder image and
				// no handler.
				if (getSelectedElement()!=position) {
					iv.setImageDrawable(cComponentsCommon.getDrawable(R.drawable.dummy_low));
					iv.setOnClickListener(null);				
				} else {
					iv.setImageDrawable(cComponentsCommon.getDrawable(R.drawable.edit_grid_row));
					iv.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							EditButtonClick();
						}
					});
				}

			}

			Posiciona();
						
			return alldata;
			
		}

		/**
		 * Opens one modal card for editing the selected record. The permit stops a second card
		 * opening. theEditors is refilled with one copy of every column, each built as a
		 * gsEditText or gsEditComboBox, chained to the next, and loaded from THECURSOR's current
		 * record, which Posiciona left on the selection. Accepting collects the values and asks
		 * onValueEdited whether to close.
		 */
		public void EditButtonClick() {
			try {
				
				// A failed tryAcquire means a card is already open, so the click is ignored.
				if (!mutex.tryAcquire()) {
					return;
				}
				
				theCard = new inoutCard(mContext);
				theCard.setCaption(getCaption());
				theCard.setCancelable(true);
				theCard.Scrolling = true;
				// Closing the card with back or outside touch must return the permit, otherwise no
				// further card could open.
				theCard.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						theCard.dismiss();
						mutex.release();
					}
				});
				theCard.setCardKind(pEnum.CardKind.Edit);
				theCard.CreateView();
				theCard.SetFooterDimension(2, 1);
				
				// Accept button. The editor carries the web class name "MODIFY"; how that class is
				// used is decided by gsEditButtonSimple.
				gsEditButtonSimple theAcceptButton = new gsEditButtonSimple(theContext);
				gsEditor editorAcceptar = new gsEditor();
				editorAcceptar.setWebClass("MODIFY");
				theAcceptButton.setEditor(editorAcceptar);
				theAcceptButton.setCaption(cComponentsCommon.getLanguageString(R.string.Aceptar));
				theAcceptButton.setViewWidth(-2);
				theAcceptButton.setViewHeight(-2);
				theAcceptButton.CreateVisualComponent();
				// Collects every bound column's value from the card's controls. The card is
				// dismissed and the permit released only when there is no listener or
				// onValueEdited returns true. A false result keeps the card open with the permit
				// held so the user can correct the values.
				theAcceptButton.setOnControlClickListener(new OnControlClickListener() {
					
					@Override
					public void onClick(Object sender, gsEditor editor) {
						//Se obtienen los valores y se modifica el registro
						ContentValues Values = new ContentValues();
						Iterator<gsEditor> THETabla = theEditors.iterator();
						while (THETabla.hasNext()) {
							gsEditor edunb = THETabla.next();
							
							Iterator<gsEditor> THETabla2 = columnas.iterator();
							while (THETabla2.hasNext()) {
								gsEditor ed = THETabla2.next();
		
								//Si no hay un campo ignoramos
								if (ed.getEditorField().getIsUnbound()){
									// Unbound columns are left out of the values sent to the
									// listener.
									continue;
								}
		
								if (pBasics.isEquals(edunb.getEditorName(), ed.getEditorName()+"_EDITVALUESNOW")){
								
								if (ed.getEditorKind()!=pEnum.EditorKindEnum.ComboBox) {
									
									String nombre = ed.getEditorField().getFieldName();
									String valor = (String)((gsEditText)edunb.getComponentReference()).GetValue();
									Values.put(nombre, valor);
									
								} else {
									
									String nombre = ed.getEditorField().getFieldName();
									String valor = (String)((gsEditComboBox)edunb.getComponentReference()).GetValue();
									Values.put(nombre, valor);
									
								}			
						
								}
								
							}
						}

						// Defaults to true so that a grid with no listener simply closes the card.
						boolean actuar = true;
						if (onValueEditedListener!=null)
							actuar = onValueEditedListener.onValueEdited(sender, getEditor(), Values);
						
						if (actuar==true){
							theCard.dismiss();
							mutex.release();
						}
					}
				});			
				
				gsEditButtonSimple theCancelButton = new gsEditButtonSimple(theContext);
				gsEditor editorCANCELAR = new gsEditor();
				editorCANCELAR.setWebClass("CANCEL");
				theCancelButton.setEditor(editorCANCELAR);
				theCancelButton.setCaption(cComponentsCommon.getLanguageString(R.string.Cancelar));
				theCancelButton.setViewWidth(-2);
				theCancelButton.setViewHeight(-2);
				theCancelButton.CreateVisualComponent();
				// Cancel closes without sending any values.
				theCancelButton.setOnControlClickListener(new OnControlClickListener() {
					
					@Override
					public void onClick(Object sender, gsEditor editor) {
						theCard.dismiss();
						mutex.release();
					}
				});
				// Accept first, then cancel, in the 2-by-1 footer set up earlier.
				theCard.AddFooterComponent(theAcceptButton);				
				theCard.AddFooterComponent(theCancelButton);				
				theCard.EndFooter();
				
				//Tratar las columnas y crear el card interno
				//De momento todas en una columna
				theEditors.clear();
				// theEditors has just been emptied, so the inline editors of high-density rows are
				// replaced by the card's copies. Each copy is 65 high, keeps its column width and
				// label, and is stacked by y in column order.
				int y=0;
				Iterator<gsEditor> THETabla = columnas.iterator();
				while (THETabla.hasNext()) {
						gsEditor ed = THETabla.next();
						gsEditor edunb = new gsEditor();
						edunb.setEditorKind(ed.getEditorKind());
						edunb.setEditorDomain(ed.getEditorDomain());
						edunb.setEditorHeight(65);
						edunb.setEditorWidth(ed.getEditorWidth());
						edunb.setEditorLabel(ed.getEditorLabel());
						edunb.setEditorName(ed.getEditorName()+"_EDITVALUESNOW");
						edunb.setEditorReadOnly(ed.getEditorReadOnly());
						edunb.setEditorXPos(0);
						edunb.setEditorYPos(y);
						edunb.setValueMandatory(ed.getValueMandatory());
						edunb.setDataSource(ed.getDataSource());
						edunb.setIsEditable(ed.getIsEditable());
						edunb.setLookupList(ed.getLookupList());
						edunb.setLookupCode(ed.getLookupCode());
						edunb.setLookupName(ed.getLookupName());
						theEditors.add(edunb);
						y++;
				}
				
				//Componer la columna editora
				Iterator<gsEditor> THETabla2 = theEditors.iterator();
				gsEditor edprev = null;
				gsEditText edfirst = null;
				gsEditComboBox edcbfirst = null;
				// Card controls get ids 70000, 70001 and so on in column order, and SetNextEditor
				// uses these ids to move between them.
				int COMPID_0 = 70000;
				int cntbus = 0;
				while (THETabla2.hasNext()) {
					gsEditor ed = THETabla2.next();
					
					if(ed.getEditorKind() !=  pEnum.EditorKindEnum.ComboBox){
						Construct_Edit(ed, theContext,  COMPID_0 + cntbus);

						// The previous control is told this control's id and the previous editor
						// gets this editor as its next, forming a chain in column order.
						if (edprev!=null) {
							((gsEditBaseControl)edprev.getComponentReference()).SetNextEditor(COMPID_0 + cntbus);
							edprev.setNextEditor(ed); 
						}
	           
						theCard.AddBodyComponent((View)ed.getComponentReference());	
	
						// Only the first editable control of either kind gets focus, because both
						// first-control markers are checked.
						if (ed.getEditorReadOnly()==false) {
							if (edfirst==null && edcbfirst==null) {
								edfirst = (gsEditText) ed.getComponentReference();
								((gsEditText) ed.getComponentReference()).SetFocus();
							}
						}
	
						// Finds the column this copy came from by its suffixed name and loads the
						// raw field string from the cursor's current record.
						if (THECURSOR!=null && THECURSOR.getCursor()!=null){
							Iterator<gsEditor> ITSQL = columnas.iterator();
							while (ITSQL.hasNext()) {
								gsEditor edunb = ITSQL.next();	
								if (pBasics.isEquals(ed.getEditorName(), edunb.getEditorName()+"_EDITVALUESNOW")){
									if (edunb.getEditorField()!=null) {
										((gsEditText) ed.getComponentReference()).SetValue(THECURSOR.getString(edunb.getEditorField().getFieldName()));
									}
								}
							}
						}
					} else {
						// Combo boxes follow the same chaining, focus and loading rules as text
						// editors.
						Construct_ComboBox(ed, theContext,  COMPID_0 + cntbus);
	
						if (edprev!=null) {
							((gsEditBaseControl)edprev.getComponentReference()).SetNextEditor(COMPID_0 + cntbus);
							edprev.setNextEditor(ed); 
						}
	           
						theCard.AddBodyComponent((View)ed.getComponentReference());	
	
						if (ed.getEditorReadOnly()==false) {
							if (edfirst==null && edcbfirst==null) {
								edcbfirst = (gsEditComboBox) ed.getComponentReference();
								((gsEditComboBox) ed.getComponentReference()).SetFocus();
							}
						}
	
						if (THECURSOR!=null && THECURSOR.getCursor()!=null){
							Iterator<gsEditor> ITSQL = columnas.iterator();
							while (ITSQL.hasNext()) {
								gsEditor edunb = ITSQL.next();	
								if (pBasics.isEquals(ed.getEditorName(), edunb.getEditorName()+"_EDITVALUESNOW")){
									if (edunb.getEditorField()!=null) {
										((gsEditComboBox) ed.getComponentReference()).SetValue(THECURSOR.getString(edunb.getEditorField().getFieldName()));
									}
								}
							}
						}
						
						((gsEditComboBox)ed.getComponentReference()).setOnControlChangeValueListener(new OnControlChangeValueListener() {						
							
							@Override
							public void onChangeValue(Object sender, Object value) {
								// A combo change in the card is forwarded with the full list of
								// card editors, so the grid editor's handler can act on the other
								// fields.
								gsEditor myEdit = ((gsEditComboBox)sender).getEditor();
								getEditor().FireComboValueChanged(sender, myEdit, theEditors, value);
							}
						});
							
						
					}
				
					// Advances the id counter even for read-only columns, so ids stay in column
					// order.
					cntbus++;
					// A spacer follows every control in the card body.
					theCard.AddBodyComponent(Construct_Dummy());	
					edprev = ed;
				}

				// Shown only after all body and footer components have been added.
				theCard.show();  
			
			} catch (Exception ex) {
				// A failure while building the card releases the permit so a later tap can try
				// again.
				ex.printStackTrace();
				mutex.release();
			}
		}		

		private View Construct_Dummy(){
			return gsEditDummy.getComponent(theContext);
		}

		/**
		 * Builds a gsEditText placed and sized from the editor's x, y, height and width. It gets
		 * the given view id, which is what the SetNextEditor chain refers to.
		 */
		private void Construct_Edit(gsEditor uQuery, Context theContext, int intComponentID){
			gsEditText vsView = new gsEditText(theContext);
			vsView.setViewLeft(uQuery.getEditorXPos());
			vsView.setViewTop(uQuery.getEditorYPos());
			vsView.setViewHeight(uQuery.getEditorHeight());
			vsView.setViewWidth(uQuery.getEditorWidth());
			vsView.setEditor(uQuery);
			vsView.setCaption(uQuery.getEditorLabel());
			vsView.setId(intComponentID); 

			vsView.CreateVisualComponent();

			//Imprescindible para saber que el objeto ha sido creado
			uQuery.setComponentReference(vsView);       
			
		}

		/**
		 * Builds a gsEditComboBox like the text editor, plus data. It takes the field's data
		 * source when there is one. Non-AsIs domains get a domain object, while AsIs domains get
		 * the editor's lookup list as combo data.
		 */
		private void Construct_ComboBox(gsEditor uQuery, Context theContext, int intComponentID){
			gsEditComboBox vsView = new gsEditComboBox(theContext);
			
			vsView.setViewLeft(uQuery.getEditorXPos());
			vsView.setViewTop(uQuery.getEditorYPos());
			vsView.setViewHeight(uQuery.getEditorHeight());
			vsView.setViewWidth(uQuery.getEditorWidth());
			vsView.setEditor(uQuery);
			vsView.setCaption(uQuery.getEditorLabel());
			vsView.setId(intComponentID); 
			
			if (uQuery.getEditorField() != null){			
				if (uQuery.getEditorField().getDataSource() != null){
					vsView.setDataSource(uQuery.getEditorField().getDataSource());
				}
			}
			
			// When the domain id is unknown, neither the domain object nor combo data is set.
			gsDataDomain d = gsCommonDomains.GetDataDomainFindById(uQuery.getEditorDomain());
			if (d != null){
				if (d.getDomain_Kind() !=  pEnum.DataDomainKind.AsIs){
					uQuery.setEditorDomainObject(gsDataDomainWrapper.InstanciaDomain(uQuery.getEditorDomain()));
				} else {
					vsView.setComboBoxData(uQuery.getLookupList());
					Log.d("EDITEDITEDIT", "El size es " + uQuery.getLookupList().size());
				}
			}
			
			vsView.CreateVisualComponent();
			
			//Imprescindible para saber que el objeto ha sido creado
			uQuery.setComponentReference(vsView);       
			
		}
		
		public long getItemId(int position) {

			return position;
		}

	}
	
	/**
	 * Receives both whole-record edits from the card and single-field inline edits.
	 */
	public OnValueEditedListener onValueEditedListener = null;
	public void setOnValueEditedListener(OnValueEditedListener listener){
		onValueEditedListener = listener;
	}

	/**
	 * onValueEdited decides whether the edit card closes: true closes it. The shown code ignores
	 * the result of onValueEditedNoRefresh.
	 */
	public interface OnValueEditedListener {
		boolean onValueEdited(Object sender, gsEditor editor, ContentValues Values); 
		boolean onValueEditedNoRefresh(Object sender, gsEditor editor, ContentValues Values); 
	}
	
	/**
	 * Invalidates and drops the row and header adapters and the row and header grids. Calls that
	 * check these for null then do nothing to the rows.
	 */
	@Override
	public void Dispose() {
		super.Dispose();
		
		if (adapter != null) {
			adapter.notifyDataSetInvalidated();			
		}

		adapter = null;
		
		if (cabeceraadapter != null) {
			cabeceraadapter.notifyDataSetInvalidated();			
		}

		cabeceraadapter = null;

		component = null;
		
		cabecera = null;
		
	}
	
	/**
	 * @param fileName fichero final
	 */
	@SuppressWarnings("deprecation")
	public boolean ExportToCsv(String fileName) { 
		
		// An empty cursor writes no file and still counts as success.
		if (getDataCursor().getCursor().getCount() <=0) return true;

		
		//Obtenemos la posición actual para devolver el cursor a la posicion origen
		int registroActual = getDataCursor().getCursor().getPosition();
		// The data cursor's position is read first so it can be put back once the export has
		// finished.
		CSVWriter csvWrite = null;
		
		try {
			
			// create a csv file
			File outputFile = new File(fileName);
			// createNewFile leaves an existing file in place, and the writer opened next replaces
			// its contents.
			outputFile.createNewFile();
			
			// Fields are separated by semicolons.
			csvWrite = new CSVWriter(new FileWriter(outputFile),';');
			
			// adding header to csv
			ArrayList<String> titulos = new ArrayList<String>();
			// The header line holds the column labels in column order.
			for(gsEditor ed : columnas){
				titulos.add(ed.getEditorLabel());
			}
			
			csvWrite.writeNext(titulos.toArray(new String[0]));

			getDataCursor().getCursor().moveToFirst();

			ArrayList<String> indata = new ArrayList<String>();
			while (!getDataCursor().getCursor().isAfterLast()) {
				for(gsEditor ed : columnas){
					gsDataDomain dd = gsCommonDomains.GetDataDomainFindById(ed.getEditorDomain());
					String theValue="";
					
					// Cells use the same getDisplayValue formatting as the grid, so customizers,
					// empty-zero rules and translation apply to the file too.
					if (ed.getMustBeTranslated()) theValue = cComponentsCommon.getMasterLanguageString(getDisplayValue(dd, ed.getEditorField().getFieldName(),getDataCursor(),ed));
					else theValue = getDisplayValue(dd, ed.getEditorField().getFieldName(),getDataCursor(),ed);
				
					indata.add(theValue);
				}
			
				// One line per cursor row. The list is reused and cleared after each line.
				csvWrite.writeNext(indata.toArray(new String[0]));
				indata.clear();
				
				getDataCursor().getCursor().moveToNext();
			}
			
			//cerramos el fichero
			csvWrite.close();
			
			//Devolvemos el cursor a la posicion origen
			getDataCursor().moveToPosition(registroActual);
			
			// Reached only when writing succeeded. The cursor has already been returned to its
			// earlier position.
			Toast.makeText(theContext, fileName   + "\n" + cComponentsCommon.getMasterLanguageString("El_archivo_se_ha_generado_correctamente_") , Toast.LENGTH_LONG).show();
			
			String titu = cComponentsCommon.getMasterLanguageString("Informacion_al_usuario");
			String msg = cComponentsCommon.getMasterLanguageString("deseaabrirelarchivo_")  + "\n\n" +  fileName;
			
			// The file is offered for viewing only when pQuestion.Run returns true.
			if (pQuestion.Run(titu, msg, theContext)){
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				File file = new File(fileName);
				// From Android N, file Uris cannot be handed to other apps, so a content Uri is
				// made through FileProvider. The authority, the package name plus ".fileProvider",
				// must match a provider the app declares.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					Uri path = FileProvider.getUriForFile(psCommon.context, psCommon.context.getApplicationContext().getPackageName() + ".fileProvider", file);
					intent.setDataAndType(path,"application/csv");
				}
				else
				{
					Uri path = Uri.fromFile(file);
					intent.setDataAndType(path,"application/csv");
				}
				
				// Lets the receiving viewer read the content Uri.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				// When no app can open the file, a message is shown instead and the export still
				// returns true.
				try {
					theContext.startActivity(intent);
				}
				catch(Exception e){
			    	pMessage.ShowMessage(theContext,  cComponentsCommon.getMasterLanguageString("Informacion_al_usuario") , cComponentsCommon.getMasterLanguageString("No_visor_csv"));
			    }					
			}
				
			return true;
			
		} catch (Exception e) {
			
			// On failure the writer is closed if it was opened and false is returned. This path
			// does not restore the cursor position.
			if (csvWrite != null) {
				try { csvWrite.close(); } catch (Exception ex) {}
			}
			return false;

		}
		
	}
	
	
	/**
	 * Set at the start of each PDF export and read by HeaderFooter while pages are drawn, so they
	 * must be assigned before the document opens.
	 */
	Font fontBigBold;
	Font fontNormal;
	Font fontBold;
	
	/**
	 * <b>Exports the grid rows to a PDF format file</b> (A4 landscape)
	 * @param filename Indicate the name witch the file will be created
	 * @param abrir a TRUE si hay que abrir el archivo generado
	 * @param titulo 
	 * @param subtitulo 
	 * @param empresa 
	 * @param direccion
	 */

	public boolean ExportToPDF(String filename, boolean abrir,String titulo, String subtitulo, String empresa, String direccion) { 
		
		// As with CSV, an empty cursor produces no file and returns true.
		if (getDataCursor().getCursor().getCount() <=0) return true;
		int totalWidth=0;
		int numParameters;

		
		try {
			// Loads the bundled TrueType font with Identity-H encoding and embedding, which lets
			// the PDF draw characters beyond a standard font's set. Any failure falls back to
			// Times-Roman at the same sizes.
			BaseFont bf = BaseFont.createFont("assets/fonts/unifont-9.0.06.ttf", BaseFont.IDENTITY_H, true);
			fontBigBold = new Font(bf, 18, Font.BOLD);
			fontNormal = new Font(bf, 12, Font.NORMAL);
			fontBold = new Font(bf, 12, Font.BOLD);
		} catch(Exception e){
			fontBigBold = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
			fontNormal = FontFactory.getFont("Times-Roman", 12, Font.NORMAL);
			fontBold = FontFactory.getFont("Times-Roman", 12, Font.BOLD);
		}
		
		System.out.println("document.add(BigTable)");
		// A4 rotated to landscape, 842 by 595 points, with margins of 10 left and right, 80 top
		// and 50 bottom, which leaves room for the header and footer text.
		Document document = new Document(PageSize.A4.rotate(),10,10,80,50);
		
		try {
			PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(filename));
			pdfWriter.setPdfVersion(PdfWriter.VERSION_1_6);
		    // HeaderFooter places its text around this art box. In landscape the title lands at
		    // 540 + 20 = 560 points, the subtitle at 545, the company at 20 + 10 = 30 and the
		    // bottom line at 10.
		    pdfWriter.setBoxSize("art", new Rectangle(20, 20, 800, 540));
		    HeaderFooter event = new HeaderFooter(titulo, subtitulo, empresa, direccion);
		    pdfWriter.setPageEvent(event);
			document.open();
			
			String[] tablerycho = new String[] {"M0065920", "SL", "FR86000P", "PCGOLD", "119000", "96 06", "2001-08-13", "4350", "6011648299", "FLFLMTGP", "153", "119000.00"};
			numParameters = columnas.size();
	
			document.addTitle(titulo);	
			// One table column per grid column, in column order.
			PdfPTable tableX = new PdfPTable(numParameters);
			tableX.getDefaultCell().setPadding(3);
			tableX.getDefaultCell().setBorderWidth(1);
			
			tableX.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			int[] widths = new int[columnas.size()];
			Iterator < gsEditor > s = columnas.iterator();
			while (s.hasNext()) {
				gsEditor  ed = s.next();
				totalWidth=totalWidth+ed.getEditorWidth();
			}
			//Pongo el ancho de las columnas
			Iterator < gsEditor > itr = columnas.iterator();
			gsEditor  ed;
			int i=0;
			while (itr.hasNext()) {
				ed = itr.next();
				// Widths become integer percentages of the summed editor widths. For example,
				// widths 100, 50 and 50 give 50, 25 and 25, while three widths of 1 give 33 each.
				// iText treats the array as relative widths, so the sum need not reach 100.
				int porc=(int) (ed.getEditorWidth()*100f/totalWidth);
				widths[i]=porc;
				i++;	
				tableX.addCell(new Phrase(ed.getEditorLabel(),fontBold));
			}
			tableX.setWidths(widths);
			tableX.setWidthPercentage(100);
			tableX.setHeaderRows(1); //repite las 1as lineas como cabecera
	
			int imp = 0;
	
			// Data rows use the default cell, so its settings apply to the cells added after each
			// change.
			tableX.getDefaultCell().setBorderWidth(1);
			getDataCursor().getCursor().moveToFirst();
			while (!getDataCursor().getCursor().isAfterLast()) {
				// Odd rows get a light grey fill, set before their cells are added and reset to
				// white afterwards, which produces alternating row shading.
				if (imp%2==1) tableX.getDefaultCell().setGrayFill(0.9f);
				
				for(gsEditor ele : columnas){
					
					gsDataDomain dd = gsCommonDomains.GetDataDomainFindById(ele.getEditorDomain());
					String fieldname = ele.getEditorField().getFieldName();
					
					String theValue="";
					
					if (ele.getMustBeTranslated()) theValue = cComponentsCommon.getMasterLanguageString(getDisplayValue(dd, fieldname, getDataCursor(), ele));
					else theValue = getDisplayValue(dd, fieldname, getDataCursor(), ele);
					
					tableX.addCell(new Phrase(theValue,fontNormal));
				
				}
				
				if (imp%2==1) tableX.getDefaultCell().setGrayFill(1f);
				
				imp++;
				getDataCursor().getCursor().moveToNext();
			}
	
			// The whole table is added at once. The header row set above repeats on every page.
			document.add(tableX);
		
		} catch (Exception e) {
			e.printStackTrace();		
			document.close();
			return false;
		}
		// The document is closed on both paths; a failed write reports false.
		document.close();
		
		Toast.makeText(theContext, filename   + "\n" + cComponentsCommon.getMasterLanguageString("El_archivo_se_ha_generado_correctamente_") , Toast.LENGTH_LONG).show();
		
		// The open prompt is shown only when the caller asked for it with abrir.
		if (abrir){
			String titu = cComponentsCommon.getMasterLanguageString("Informacion_al_usuario");
			String msg = cComponentsCommon.getMasterLanguageString("deseaabrirelarchivo_")  + "\n\n" +  filename;
			
			if (pQuestion.Run(titu, msg, theContext)){	
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				File file = new File(filename);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					Uri path = FileProvider.getUriForFile(psCommon.context, psCommon.context.getApplicationContext().getPackageName() + ".fileProvider", file);
					intent.setDataAndType(path,"application/pdf");
				}
				else
				{
					Uri path = Uri.fromFile(file);
					intent.setDataAndType(path,"application/pdf");
				}
					
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);					
		
				try {
					theContext.startActivity(intent);
				}
				catch(Exception e){
			    	pMessage.ShowMessage(theContext,  cComponentsCommon.getMasterLanguageString("Informacion_al_usuario") , cComponentsCommon.getMasterLanguageString("No_visor_pdf"));
			    }
			}
		}
					
		return true;
	}
	
	/**
	 * <b>Exports the grid rows to a PDF format file</b> (A4 portrait)
	 * @param filename Indicate the name witch the file will be created
	 * @param abrir a TRUE si hay que abrir el archivo generado
	 * @param titulo 
	 * @param subtitulo 
	 * @param empresa 
	 * @param direccion
	 */
	public boolean ExportToPDFGoogle(String filename, boolean abrir,String titulo, String subtitulo, String empresa, String direccion) { 
		// Same export as the landscape version, but on A4 portrait (595 by 842 points) with
		// margins of 20, 20, 60 and 50.
		if (getDataCursor().getCursor().getCount() <=0) return true;
		int totalWidth=0;
		int numParameters;
				
		try {
			BaseFont bf = BaseFont.createFont("assets/fonts/unifont-9.0.06.ttf", BaseFont.IDENTITY_H, true);
			fontBigBold = new Font(bf, 18, Font.BOLD);
			fontNormal = new Font(bf, 12, Font.NORMAL);
			fontBold = new Font(bf, 12, Font.BOLD);
		} catch(Exception e){
			fontBigBold = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
			fontNormal = FontFactory.getFont("Times-Roman", 12, Font.NORMAL);
			fontBold = FontFactory.getFont("Times-Roman", 12, Font.BOLD);
		}
		
		System.out.println("document.add(BigTable)");
		Document document = new Document(PageSize.A4,20,20,60,50);
		
		try {
			PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(filename));
			pdfWriter.setPdfVersion(PdfWriter.VERSION_1_6);
			// In portrait the art box runs to 800, so the title lands at 820 and the subtitle at
			// 805, inside the 842-point page.
			pdfWriter.setBoxSize("art", new Rectangle(20, 20, 540, 800));
		    HeaderFooter event = new HeaderFooter(titulo, subtitulo, empresa, direccion);
		    pdfWriter.setPageEvent(event);
			document.open();
			
			String[] tablerycho = new String[] {"M0065920", "SL", "FR86000P", "PCGOLD", "119000", "96 06", "2001-08-13", "4350", "6011648299", "FLFLMTGP", "153", "119000.00"};
			numParameters = columnas.size();
	
			document.addTitle(titulo);	
			PdfPTable tableX = new PdfPTable(numParameters);
			tableX.getDefaultCell().setPadding(3);
			tableX.getDefaultCell().setBorderWidth(1);
			
			tableX.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
			int[] widths = new int[columnas.size()];
			
			Iterator < gsEditor > s = columnas.iterator();
			while (s.hasNext()) {
				gsEditor  ed = s.next();
				totalWidth=totalWidth+ed.getEditorWidth();
			}
			//Pongo el ancho de las columnas
			Iterator < gsEditor > itr = columnas.iterator();
			gsEditor  ed;
			int i=0;
			while (itr.hasNext()) {
				ed = itr.next();
				int porc=(int) (ed.getEditorWidth()*100f/totalWidth);
				widths[i]=porc;
				i++;	
				tableX.addCell(new Phrase(ed.getEditorLabel(),fontBold));
			}
			tableX.setWidths(widths);
			tableX.setWidthPercentage(100);
			tableX.setHeaderRows(1); //repite las 1as lineas como cabecera
	
			int imp = 0;
	
			tableX.getDefaultCell().setBorderWidth(1);
			getDataCursor().getCursor().moveToFirst();
			while (!getDataCursor().getCursor().isAfterLast()) {
				if (imp%2==1) tableX.getDefaultCell().setGrayFill(0.9f);
				
				for(gsEditor ele : columnas){
					
					gsDataDomain dd = gsCommonDomains.GetDataDomainFindById(ele.getEditorDomain());
					String fieldname = ele.getEditorField().getFieldName();
					
					String theValue="";
					
					if (ele.getMustBeTranslated()) theValue = cComponentsCommon.getMasterLanguageString(getDisplayValue(dd, fieldname, getDataCursor(), ele));
					else theValue = getDisplayValue(dd, fieldname, getDataCursor(), ele);
					
					tableX.addCell(new Phrase(theValue,fontNormal));
				
				}
				
				if (imp%2==1) tableX.getDefaultCell().setGrayFill(1f);
				
				imp++;
				getDataCursor().getCursor().moveToNext();
			}
	
			document.add(tableX);
		
		} catch (Exception e) {
			e.printStackTrace();		
			document.close();
			return false;
		}
		document.close();
		
		Toast.makeText(theContext, filename   + "\n" + cComponentsCommon.getMasterLanguageString("El_archivo_se_ha_generado_correctamente_") , Toast.LENGTH_LONG).show();
		
		if(abrir){
			String titu = cComponentsCommon.getMasterLanguageString("Informacion_al_usuario");
			String msg = cComponentsCommon.getMasterLanguageString("deseaabrirelarchivo_")  + "\n\n" +  filename;
			
			if (pQuestion.Run(titu, msg, theContext)){	
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				File file = new File(filename);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
						Uri path = FileProvider.getUriForFile(psCommon.context, psCommon.context.getApplicationContext().getPackageName() + ".fileProvider", file);
						intent.setDataAndType(path,"application/pdf");
				}
				else
				{
					Uri path = Uri.fromFile(file);
					intent.setDataAndType(path,"application/pdf");
				}		
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				
				try {
					theContext.startActivity(intent);
				}
				catch(Exception e){
			    	pMessage.ShowMessage(theContext,  cComponentsCommon.getMasterLanguageString("Informacion_al_usuario") , cComponentsCommon.getMasterLanguageString("No_visor_pdf"));
			    }
			}
		}
			
		return true;
	}

	/**
	 * Page event that writes a Rotate entry with the chosen orientation into each page dictionary
	 * as the page starts.
	 */
	public class Rotate extends PdfPageEventHelper {
        protected PdfNumber orientation = PdfPage.PORTRAIT;
 
        public void setOrientation(PdfNumber orientation) {
            this.orientation = orientation;
        }
 
        /**
         * Runs at the start of every page, so setOrientation affects the pages started after the
         * call.
         */
        @Override
        public void onStartPage(PdfWriter writer, Document document) {
            writer.addPageDictEntry(PdfName.ROTATE, orientation);
        }
    }
	
	
	/**
	 * Page event that draws the title and subtitle above the art box and the company, address, a
	 * date stamp and a page number below it on every page.
	 */
	class HeaderFooter extends PdfPageEventHelper {
		
		 Phrase[] header = new Phrase[2];
		 String mTITULO;
		 String mSUBTITULO;
		 String mEMPRESA;
		 String mDIRECCION;
		 String mFECHA;
	    
	    /**
	     * Starts at 0 and is incremented at each page start, so the first page prints 1 when no
	     * chapter has reset it.
	     */
	    int pagenumber; 
	    
	    public HeaderFooter(String mTITULO, String mSUBTITULO, String mEMPRESA, String mDIRECCION){
	    	this.mTITULO = mTITULO;
	    	this.mSUBTITULO = mSUBTITULO;
	    	this.mEMPRESA = mEMPRESA;
	    	this.mDIRECCION = mDIRECCION;
	    	// Captured once when the event is created, so every page shows the same date and time,
	    	// formatted for the default locale.
	    	this.mFECHA = new Date().toLocaleString();
	    }
	    
	    @Override
	    public void onOpenDocument(PdfWriter writer, Document document) {
	    }
	    
	    
	    @Override
	    public void onChapter(PdfWriter writer, Document document,
	            float paragraphPosition, Paragraph title) {
	        // A chapter start sets the counter to 1.
	        pagenumber = 1;
	    }
	 
	    
	    @Override
	    public void onStartPage(PdfWriter writer, Document document) {
	        // The printed number comes from this counter, not from the writer's page number.
	        pagenumber++;
	    }
	    
	    @Override
	    public void onEndPage(PdfWriter writer, Document document) {
	        PdfContentByte cb = writer.getDirectContent();
	        Rectangle rect = writer.getBoxSize("art");
	        
	        // Both remainders fall into the same block, so every page, odd or even, gets the title
	        // and subtitle.
	        switch(writer.getPageNumber() % 2) {
	        case 0:
	        case 1:
	            Phrase tit = new Phrase(mTITULO);
	            tit.setFont(fontBigBold);
	            ColumnText.showTextAligned(cb, Element.ALIGN_CENTER, new Phrase(mTITULO, fontBigBold), (rect.getLeft() + rect.getRight()) / 2, rect.getTop() + 20, 0);
	            ColumnText.showTextAligned(cb, Element.ALIGN_CENTER, new Phrase(mSUBTITULO, fontNormal), (rect.getLeft() + rect.getRight()) / 2, rect.getTop() + 5, 0);
	            break;
	        }	        

	        // Company and address are centred, one 10 points above and one 10 points below the art
	        // box bottom. Date and page number share the lower line, at the left and right edges.
	        ColumnText.showTextAligned(cb, Element.ALIGN_CENTER, new Phrase(mEMPRESA, fontNormal), (rect.getLeft() + rect.getRight()) / 2, rect.getBottom() + 10, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_CENTER, new Phrase(mDIRECCION, fontNormal), (rect.getLeft() + rect.getRight()) / 2, rect.getBottom() -10, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, new Phrase(mFECHA, fontNormal), rect.getLeft(), rect.getBottom() - 10, 0);
	        ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Phrase(String.format("page %d", pagenumber), fontNormal), rect.getRight(), rect.getBottom() - 10, 0);
	    }	    
	}
	
	
	/**
	 * Builds a money DecimalFormat from the decimal count and the app's currency settings. The
	 * currency symbol is quoted so none of its characters is read as a pattern character, and it
	 * is placed after or before the number by currencyDerecha. Counts outside 0 to 4 fall back to
	 * 2 decimals. For example, symbol "€" on the right with 2 decimals turns 1234.5 into
	 * "1,234.50€" with comma grouping and a dot decimal point.
	 */
	static public DecimalFormat formatMoney(int decimales){	
		String forma="";
		
		if(psCommon.currencyDerecha){
			switch(decimales){
				case 0: forma = "#,###,##0'" + psCommon.currencySymbol + "'"; break;
				case 1: forma = "#,###,##0.0'" + psCommon.currencySymbol + "'"; break;
				case 2: forma = "#,###,##0.00'" + psCommon.currencySymbol  + "'"; break;
				case 3: forma = "#,###,##0.000'" + psCommon.currencySymbol + "'"; break;
				case 4: forma = "#,###,##0.0000'" + psCommon.currencySymbol + "'"; break;
				default: forma = "#,###,##0.00'" + psCommon.currencySymbol + "'";		
			}
		}else{
			switch(decimales){
				case 0: forma = "'" + psCommon.currencySymbol  + "'#,###,##0"; break;
				case 1: forma = "'" + psCommon.currencySymbol  + "'#,###,##0.0"; break;
				case 2: forma = "'" + psCommon.currencySymbol  + "'#,###,##0.00"; break;
				case 3: forma = "'" + psCommon.currencySymbol  + "'#,###,##0.000"; break;
				case 4: forma = "'" + psCommon.currencySymbol  + "'#,###,##0.0000"; break;
				default: forma = "'" + psCommon.currencySymbol  + "'#,###,##0.00";		
			}		
		}

		// The app's own separator symbols are used, so output does not depend on the device
		// locale.
		DecimalFormatSymbols separators  = psCommon.siodroidDecimalFormatSymbols;
	    
		return  new DecimalFormat(forma, separators);
	}
	
	/**
	 * Turns one cursor field into display text according to the domain's info kind. A column
	 * customizer takes precedence and receives the raw string. Numeric, percent and money kinds
	 * read a float resolved through the domain. Date kinds parse the string and reformat it, and
	 * any other kind returns the resolved string. With a null ed, zeros are always shown and
	 * date-times use the short date.
	 */
	static public String getDisplayValue(gsDataDomain dd, String myFieldName, pCursor myCursor, gsEditor ed){
		String resultado = null;

		//Customize
		if (ed!=null){
			// The customizer's result is cast to String, so it must return a String or null.
			if (ed.HasCustomizer()){
				return (String)ed.FireCustomizeValue(null, ed, myCursor.getCursor().getString(myCursor.getCursor().getColumnIndex(myFieldName)), myCursor);
			}		
		}  
		
		switch (dd.getDomain_InfoKind()) {	    	   
			case Numeric_0_Dec: 
				Float value0 = (float) dd.ResolveValue(myCursor.getCursor().getFloat(myCursor.getCursor().getColumnIndex(myFieldName)));
				// An editor flagged to show empty zero turns an exact 0 into an empty string.
				// Without an editor, 0 is formatted normally.
				if (ed!=null) if (value0 == 0 && ed.getEditorShowEmptyZero()==true) return "";
				DecimalFormatSymbols separators  = psCommon.siodroidDecimalFormatSymbols;
				// For example, 1234567.4 shows as "1,234,567" with comma grouping, because the
				// pattern keeps no decimals.
				DecimalFormat form = new DecimalFormat("###,###,##0", separators);
				resultado = form.format(value0);
				break;
			    	   
			case Numeric_1_Dec: 
				Float value1 = (float) dd.ResolveValue(myCursor.getCursor().getFloat(myCursor.getCursor().getColumnIndex(myFieldName)));
				if (ed!=null) if (value1 == 0 && ed.getEditorShowEmptyZero()==true) return "";
				
				DecimalFormatSymbols separators_1  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_1 = new DecimalFormat("###,###,##0.0", separators_1);
				resultado = form_1.format(value1);
				break;
			case Numeric_2_Dec: 
				Float value2 = (float) dd.ResolveValue(myCursor.getCursor().getFloat(myCursor.getCursor().getColumnIndex(myFieldName)));
				if (ed!=null) if (value2 == 0 && ed.getEditorShowEmptyZero()==true) return "";
				
				DecimalFormatSymbols separators_2  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_2 = new DecimalFormat("###,###,##0.00", separators_2);				
				resultado = form_2.format(value2);
				break;
			case Numeric_3_Dec: 
				Float value3 = (float) dd.ResolveValue(myCursor.getCursor().getFloat(myCursor.getCursor().getColumnIndex(myFieldName)));
				if (ed!=null) if (value3 == 0 && ed.getEditorShowEmptyZero()==true) return "";
				
				DecimalFormatSymbols separators_3  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_3 = new DecimalFormat("###,###,##0.000", separators_3);				
				resultado = form_3.format(value3);
				break;
			case Numeric_4_Dec: 
				Float value4 = (float) dd.ResolveValue(myCursor.getCursor().getFloat(myCursor.getCursor().getColumnIndex(myFieldName)));
				if (ed!=null) if (value4 == 0 && ed.getEditorShowEmptyZero()==true) return "";
				
				DecimalFormatSymbols separators_4  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_4 = new DecimalFormat("###,###,##0.0000", separators_4);				
				resultado = form_4.format(value4);
				break;
			case Numeric_6_Dec: 
				Float value6 = (float) dd.ResolveValue(myCursor.getCursor().getFloat(myCursor.getCursor().getColumnIndex(myFieldName)));
				if (ed!=null) if (value6 == 0 && ed.getEditorShowEmptyZero()==true) return "";
				
				DecimalFormatSymbols separators_6  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_6 = new DecimalFormat("###,###,##0.000000", separators_6);				
				resultado = form_6.format(value6);
				break;
			// Percent kinds do not scale the value; a percent sign is simply appended. For
			// example, 12.5 with one decimal shows as "12.5%".
			case Percent_0_Dec: 
				Float pvalue0 = (float) dd.ResolveValue(myCursor.getCursor().getFloat(myCursor.getCursor().getColumnIndex(myFieldName)));
				if (ed!=null) if (pvalue0 == 0 && ed.getEditorShowEmptyZero()==true) return "";
				
				DecimalFormatSymbols separators_p0  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_p0 = new DecimalFormat("##0", separators_p0);
		    	resultado = form_p0.format(pvalue0) + "%";
				break;
			case Percent_1_Dec: 
				Float pvalue1 = (float) dd.ResolveValue(myCursor.getCursor().getFloat(myCursor.getCursor().getColumnIndex(myFieldName)));		    	   
				if (ed!=null) if (pvalue1 == 0 && ed.getEditorShowEmptyZero()==true) return "";
				
				DecimalFormatSymbols separators_p1  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_p1 = new DecimalFormat("##0.0", separators_p1);
		    	resultado = form_p1.format(pvalue1) + "%";
				break;
			case Percent_2_Dec: 
				Float pvalue2 = (float) dd.ResolveValue(myCursor.getCursor().getFloat(myCursor.getCursor().getColumnIndex(myFieldName)));		    	   
				if (ed!=null) if (pvalue2 == 0 && ed.getEditorShowEmptyZero()==true) return "";
				
				DecimalFormatSymbols separators_p2  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_p2 = new DecimalFormat("##0.00", separators_p2);
		    	resultado = form_p2.format(pvalue2) + "%";
				break;
			case Percent_3_Dec: 
				Float pvalue3 = (float) dd.ResolveValue(myCursor.getCursor().getFloat(myCursor.getCursor().getColumnIndex(myFieldName)));
				if (ed!=null) if (pvalue3 == 0 && ed.getEditorShowEmptyZero()==true) return "";
				
				DecimalFormatSymbols separators_p3  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_p3 = new DecimalFormat("##0.000", separators_p3);
		    	resultado = form_p3.format(pvalue3) + "%";
				break;
			case Percent_4_Dec: 
				Float pvalue4 = (float) dd.ResolveValue(myCursor.getCursor().getFloat(myCursor.getCursor().getColumnIndex(myFieldName)));
				if (ed!=null) if (pvalue4 == 0 && ed.getEditorShowEmptyZero()==true) return "";
				
				DecimalFormatSymbols separators_p4  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_p4 = new DecimalFormat("##0.0000", separators_p4);
		    	resultado = form_p4.format(pvalue4) + "%";
				break;
			// Money kinds share formatMoney, so symbol placement and separators come from the app
			// settings. There is no 4-decimal money case, so that kind falls to the default
			// branch.
			case Money_0_Dec:
				Float value5 = (float)dd.ResolveValue(myCursor.getCursor().getFloat(myCursor.getCursor().getColumnIndex(myFieldName)));
				if (ed!=null) if (value5 == 0 && ed.getEditorShowEmptyZero()==true) return "";
				resultado = formatMoney(0).format(value5);
				break;
			case Money_1_Dec:
				Float value6m = (float)dd.ResolveValue(myCursor.getCursor().getFloat(myCursor.getCursor().getColumnIndex(myFieldName)));
				if (ed!=null) if (value6m == 0 && ed.getEditorShowEmptyZero()==true) return "";
				resultado = formatMoney(1).format(value6m);
			    break;
			case Money_2_Dec:
				Float value7 = (float)dd.ResolveValue(myCursor.getCursor().getFloat(myCursor.getCursor().getColumnIndex(myFieldName)));
				if (ed!=null) if (value7 == 0 && ed.getEditorShowEmptyZero()==true) return "";
				resultado = formatMoney(2).format(value7);
			    break;
			case Money_3_Dec:
				Float value8 = (float)dd.ResolveValue(myCursor.getCursor().getFloat(myCursor.getCursor().getColumnIndex(myFieldName)));
				if (ed!=null) if (value8 == 0 && ed.getEditorShowEmptyZero()==true) return "";
				resultado = formatMoney(3).format(value8);
			    break;
			// The stored string is parsed into a date and rendered in the app's date format.
			case Date: 
				String date =  (String)dd.ResolveValue(myCursor.getCursor().getString(myCursor.getCursor().getColumnIndex(myFieldName)));
				resultado = pBasics.getStringFromDate(pBasics.getDateFromField(date));
			    break;

			// On full-size devices a date-time shows the full date plus time, elsewhere the short
			// date plus time. The editor's short-on-PDA flag leads to the same choice either way.
			case DateTime: 
				if (ed!=null) {
					if (ed.getEditorDateTimeShortOnPda()==true){
						if (pBasics.IsFullSize()){
							String cadena = (String)dd.ResolveValue(myCursor.getCursor().getString(myCursor.getCursor().getColumnIndex(myFieldName)));
							resultado = pBasics.getStringFromDate(pBasics.getDateFromField(cadena)) + " " + pBasics.getStringFromTime(pBasics.getDateFromField(cadena));
						} else {
							String cadena = (String)dd.ResolveValue(myCursor.getCursor().getString(myCursor.getCursor().getColumnIndex(myFieldName)));
							resultado = pBasics.getShortStringFromDate(pBasics.getDateFromField(cadena)) + " " + pBasics.getStringFromTime(pBasics.getDateFromField(cadena));
						}
					} else {
						if (pBasics.IsFullSize()){
							String cadena = (String)dd.ResolveValue(myCursor.getCursor().getString(myCursor.getCursor().getColumnIndex(myFieldName)));
							resultado = pBasics.getStringFromDate(pBasics.getDateFromField(cadena)) + " " + pBasics.getStringFromTime(pBasics.getDateFromField(cadena));
							
						} else {
							String cadena = (String)dd.ResolveValue(myCursor.getCursor().getString(myCursor.getCursor().getColumnIndex(myFieldName)));
							resultado = pBasics.getShortStringFromDate(pBasics.getDateFromField(cadena)) + " " + pBasics.getStringFromTime(pBasics.getDateFromField(cadena));
							
						}
					}
				} else {
					String cadena = (String)dd.ResolveValue(myCursor.getCursor().getString(myCursor.getCursor().getColumnIndex(myFieldName)));
					resultado = pBasics.getShortStringFromDate(pBasics.getDateFromField(cadena)) + " " + pBasics.getStringFromTime(pBasics.getDateFromField(cadena));
					
				}
			    break;
			// Any other kind is shown as the domain's resolved string. The cast requires
			// ResolveValue to return a String for such kinds.
			default:
				resultado = (String)dd.ResolveValue(myCursor.getCursor().getString(myCursor.getCursor().getColumnIndex(myFieldName)));
		}
		
		return resultado;

	}
	
	/**
	 * Formats an already-computed number, such as a sum, by the domain's numeric, percent or money
	 * kind. The field name is not read. Date and text kinds give an empty string.
	 */
	static public String getDisplayValue(gsDataDomain dd, String myFieldName, Float value){
		String resultado = null;
		
		switch (dd.getDomain_InfoKind()) {	    	   
			case Numeric_0_Dec: 
					
				DecimalFormatSymbols separators  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form = new DecimalFormat("###,###,##0", separators);
				resultado = form.format(value);
				break;
			case Numeric_1_Dec: 				
				DecimalFormatSymbols separators_1  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_1 = new DecimalFormat("###,###,##0.0", separators_1);
				resultado = form_1.format(value);
				break;
			case Numeric_2_Dec: 				
				DecimalFormatSymbols separators_2  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_2 = new DecimalFormat("###,###,##0.00", separators_2);				
				resultado = form_2.format(value);
				break;
			case Numeric_3_Dec: 
				
				DecimalFormatSymbols separators_3  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_3 = new DecimalFormat("###,###,##0.000", separators_3);				
				resultado = form_3.format(value);
				break;
			case Numeric_4_Dec: 				
				DecimalFormatSymbols separators_4  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_4 = new DecimalFormat("###,###,##0.0000", separators_4);				
				resultado = form_4.format(value);
				break;
			case Numeric_6_Dec: 				
				DecimalFormatSymbols separators_6  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_6 = new DecimalFormat("###,###,##0.000000", separators_6);				
				resultado = form_6.format(value);
				break;
			case Percent_0_Dec: 
									
				DecimalFormatSymbols separators_p0  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_p0 = new DecimalFormat("##0", separators_p0);
		    	resultado = form_p0.format(value) + "%";				
				break;
			case Percent_1_Dec: 
						    	   
				DecimalFormatSymbols separators_p1  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_p1 = new DecimalFormat("##0.0", separators_p1);
		    	resultado = form_p1.format(value) + "%";
				break;
			case Percent_2_Dec: 
				
				DecimalFormatSymbols separators_p2  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_p2 = new DecimalFormat("##0.00", separators_p2);
		    	resultado = form_p2.format(value) + "%";				
				break;
			case Percent_3_Dec: 				
				DecimalFormatSymbols separators_p3  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_p3 = new DecimalFormat("##0.000", separators_p3);
		    	resultado = form_p3.format(value) + "%";				
				break;
			case Percent_4_Dec: 
				
				DecimalFormatSymbols separators_p4  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_p4 = new DecimalFormat("##0.0000", separators_p4);
		    	resultado = form_p4.format(value) + "%";
				break;
			case Money_0_Dec:
				resultado = formatMoney(0).format(value);
			    break;
			case Money_1_Dec:
				resultado = formatMoney(1).format(value);
			    break;
			case Money_2_Dec:
				resultado = formatMoney(2).format(value);
			    break;
			case Money_3_Dec:
				resultado = formatMoney(3).format(value);
			    break;
			default:
				resultado = "";
		}
		
		return resultado;

	}
	
	/**
	 * Used by the footer for column sums. It follows the same kind-to-pattern rules as the other
	 * number overloads, and any non-numeric kind gives an empty string.
	 */
	static public String getDisplayValue(gsDataDomain dd, Float value){
		String resultado = null;
		
		switch (dd.getDomain_InfoKind()) {	    	   
			case Numeric_0_Dec: 
					
				DecimalFormatSymbols separators  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form = new DecimalFormat("###,###,##0", separators);
				resultado = form.format(value);
				break;
			case Numeric_1_Dec: 				
				DecimalFormatSymbols separators_1  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_1 = new DecimalFormat("###,###,##0.0", separators_1);
				resultado = form_1.format(value);
				break;
			case Numeric_2_Dec: 				
				DecimalFormatSymbols separators_2  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_2 = new DecimalFormat("###,###,##0.00", separators_2);				
				resultado = form_2.format(value);
				break;
			case Numeric_3_Dec: 
				
				DecimalFormatSymbols separators_3  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_3 = new DecimalFormat("###,###,##0.000", separators_3);				
				resultado = form_3.format(value);
				break;
			case Numeric_4_Dec: 				
				DecimalFormatSymbols separators_4  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_4 = new DecimalFormat("###,###,##0.0000", separators_4);				
				resultado = form_4.format(value);
				break;
			case Numeric_6_Dec: 				
				DecimalFormatSymbols separators_6  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_6 = new DecimalFormat("###,###,##0.000000", separators_6);				
				resultado = form_6.format(value);
				break;
			case Percent_0_Dec: 
									
				DecimalFormatSymbols separators_p0  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_p0 = new DecimalFormat("##0", separators_p0);
		    	resultado = form_p0.format(value) + "%";				
				break;
			case Percent_1_Dec: 
						    	   
				DecimalFormatSymbols separators_p1  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_p1 = new DecimalFormat("##0.0", separators_p1);
		    	resultado = form_p1.format(value) + "%";
				break;
			case Percent_2_Dec: 
				
				DecimalFormatSymbols separators_p2  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_p2 = new DecimalFormat("##0.00", separators_p2);
		    	resultado = form_p2.format(value) + "%";				
				break;
			case Percent_3_Dec: 				
				DecimalFormatSymbols separators_p3  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_p3 = new DecimalFormat("##0.000", separators_p3);
		    	resultado = form_p3.format(value) + "%";				
				break;
			case Percent_4_Dec: 
				
				DecimalFormatSymbols separators_p4  = psCommon.siodroidDecimalFormatSymbols;
				DecimalFormat form_p4 = new DecimalFormat("##0.0000", separators_p4);
		    	resultado = form_p4.format(value) + "%";
				break;
			case Money_0_Dec:
				resultado = formatMoney(0).format(value);
			    break;
			case Money_1_Dec:
				resultado = formatMoney(1).format(value);
			    break;
			case Money_2_Dec:
				resultado = formatMoney(2).format(value);
			    break;
			case Money_3_Dec:
				resultado = formatMoney(3).format(value);
			    break;
			default:
				resultado = "";
		}
		
		return resultado;

	}
	
	/**
	 * Selects the row whose sort key equals the given string. Only sorted grids can match, so on
	 * an unsorted grid this clears the selection. The cursor is not moved.
	 */
	@Override
	public void SetValue(Object value) {
		String valor = (String)value;
		if (adapter!=null) setSelectedElement(adapter.getItemPosition(valor));		
	}
	
	/**
	 * Searches the named field in the cursor and selects and scrolls to the match. The position
	 * found is a cursor position, used directly as the visible one.
	 */
	public void SetValueNEW(Object value,String fieldName) {
		String valor = (String)value;
		if (adapter!=null) setSelectedElementNEW(adapter.getItemPositionNEW(valor,fieldName));		
	}
	
	/**
	 * The grid reports no value of its own. Row data reaches callers through the select and
	 * value-edited listeners instead.
	 */
	@Override
	public Object GetValue() {
		return null;
	}
	
	/**
	 * Indexes into columnas of the Sum columns, parallel to Sumatorios, so slot i of both
	 * describes the same column.
	 */
	protected int Columnas [];
	protected float Sumatorios []; //Debe contener un valor numerico
	protected int NumRegistros; //Contendra el numero de registros

	/**
	 * Column order here is the cell order in rows, header, footer and exports, and the id scheme
	 * of the row views depends on it.
	 */
	protected ArrayList<gsEditor> columnas = new ArrayList<gsEditor>();
	
	/**
	 * Columns should be added before DoNow, since the flags, totals and adapters are all derived
	 * from this list there.
	 */
	public void AddColumn(gsEditor ed){
		columnas.add(ed);
	}
	
	/**
	 * Both start false and only DoNow sets them. HASEDITFUNCIONALITY adds inline editors or the
	 * edit button, and HASSUMATORIOS enables the footer and total recomputes.
	 */
	boolean HASEDITFUNCIONALITY=false;
	boolean HASSUMATORIOS=false;
	
	/**
	 * Finishes setup after CreateVisualComponent. It derives both flags from the columns and takes
	 * the cursor's position as the initial selection. Then it attaches the header adapter,
	 * computes totals before the footer needs them, and creates the row adapter, which sorts when
	 * configured. The footer is shown last when there are totals. The grids must exist and, when
	 * totals are needed, a data cursor must be set.
	 */
	public void DoNow() {
		
		// One editable column is enough to enable editing, and any column whose operation is not
		// None enables the footer.
		for(gsEditor ed:columnas){
			if (ed.getEditorReadOnly()){
			}else{
				HASEDITFUNCIONALITY=true;
			}
			if (ed.getColumnOperationKind()!=pEnum.ColumnOperationKindEnum.None){
				HASSUMATORIOS=true;
			}
		}
		
		// A grid whose own editor is read-only gets no editing, whatever its columns allow.
		if (getEditor()!=null)
			if (getEditor().getEditorReadOnly()) HASEDITFUNCIONALITY=false;
		
		// The cursor position is taken as a visible position without mapping. The sorted adapter
		// constructor overwrites it with 0.
		if (getDataCursor()!=null)
			selectedElement = getDataCursor().getCursor().getPosition();
		
		
		cabeceraadapter = new gsEditGridCabeceraAdapter(this.theContext);
		cabecera.setAdapter(cabeceraadapter);

		//Si hay sumatorios crear el pie
		if ((HASSUMATORIOS == true)){
			// Totals are computed before the row adapter exists, so the footer has its numbers
			// when it first draws.
			CreateSumatorios();
		}

		// The row adapter sorts in its constructor, so isSorted and sortEditor must be set before
		// this point.
		adapter = new gsEditGridAdapter(this.theContext, this.getDataCursor());
		component.setAdapter(adapter);
		
		if ((HASSUMATORIOS == true)){
			pie.setVisibility(GridView.VISIBLE);
			pieadapter = new gsEditGridPieAdapter(this.theContext);
			pie.setAdapter(pieadapter);
		}
		
	}
	
	//HeaderAdapter
	public class gsEditGridCabeceraAdapter extends BaseAdapter {

		private Context mContext;

		public gsEditGridCabeceraAdapter(Context c) {
			mContext = c;
		}

		public Boolean IsHoneycomb(){
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				return false;
			else 
				return true;
		}
		
		/**
		 * Header adapter with one item. Each getView builds a fresh row of column labels, so
		 * changed labels appear on the next redraw.
		 */
		public int getCount() {
			return 1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The density test is the same one used for rows and footer, so header cells align with
		 * the data below.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			//Para saber si el tamaño es detectado o no
			if (isfullSizeSuitable()==true){
				return getView_HighDensity(position, convertView, parent);
			} else {
				return getView_LowDensity(position, convertView, parent);
			}			
		
		}

		/**
		 * Labels use the same width and weight rules as the row cells but a larger font than the
		 * rows, 14dip or 16dip by screen size.
		 */
		public View getView_HighDensity(int position, View convertView, ViewGroup parent) {
			LinearLayout alldata = null;
			
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			alldata = (LinearLayout)inflater.inflate(R.layout.grid_item, parent, false);
			alldata.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			int padding_in_dp = pBasics.DPtoPixels(6);
			// The header gets 2dp of vertical padding, where the footer uses 1dp.
			int vpadding = pBasics.DPtoPixels(2);
			alldata.setPadding(padding_in_dp, vpadding, padding_in_dp, vpadding);
			alldata.setOrientation(LinearLayout.HORIZONTAL);

			int idx = 0;
			int COMPID_0 = 28999;		
			for (gsEditor ed: columnas) {
		
				gsDataDomain dd = gsCommonDomains.GetDataDomainFindById(ed.getEditorDomain());

				int compid = COMPID_0 + (idx+1);
				TextView tv = new TextView(mContext);
				tv.setId(compid);

				double ancho=1;				
				if (pBasics.isPlus8Inch()==false) ancho=1.5;

				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setLayoutParams(new LinearLayout.LayoutParams((int)(ed.getEditorWidth()/ancho), LinearLayout.LayoutParams.MATCH_PARENT, ed.getEditorWidth()));
				tv.setMaxLines(1);
				tv.setEllipsize(TruncateAt.END);
				
				//Tam de fuente
				if (pBasics.isPlus8Inch()==false) {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				} else {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				}
				
				// A fixed opaque ARGB colour for every label, not taken from the theme.
				tv.setTextColor(0xFF263238);
				
			    if (psCommon.tf_Bold==null)
			    	tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			    else
			    	tv.setTypeface(psCommon.tf_Bold);
					
				tv.setText(ed.getEditorLabel());
				
				//Espaciar
				int dp_extraheight = pBasics.DPtoPixels(8);
				tv.setPadding(5, dp_extraheight, 5, dp_extraheight);

				switch (dd.getDomain_Align()) {
					case Left:
						tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						break;
					case Center:
						tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						break;
					case Right:
						tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						break;
				}
				
				LinearLayout rowLayout = (LinearLayout)alldata.findViewById(R.id.grid_item_layout);
				rowLayout.addView(tv);

				idx++;
			}

			return alldata;
		}

		/**
		 * Same labels as the high-density header, plus a trailing spacer when editing is enabled
		 * so the labels sit over the row cells and not over the edit-button column.
		 */
		public View getView_LowDensity(int position, View convertView, ViewGroup parent) {
			LinearLayout alldata = null;
			
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			alldata = (LinearLayout)inflater.inflate(R.layout.grid_item, parent, false);
			alldata.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			int padding_in_dp = pBasics.DPtoPixels(6);
			int vpadding = pBasics.DPtoPixels(2);
			alldata.setPadding(padding_in_dp, vpadding, padding_in_dp, vpadding);
			alldata.setOrientation(LinearLayout.HORIZONTAL);

			int idx = 0;
			int COMPID_0 = 28999;		
			for (gsEditor ed: columnas) {
		
				gsDataDomain dd = gsCommonDomains.GetDataDomainFindById(ed.getEditorDomain());

				int compid = COMPID_0 + (idx+1);
				TextView tv = new TextView(mContext);
				tv.setId(compid);

				double ancho=1;				
				if (pBasics.isPlus8Inch()==false) ancho=1.5;

				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setLayoutParams(new LinearLayout.LayoutParams((int)(ed.getEditorWidth()/ancho), LinearLayout.LayoutParams.MATCH_PARENT, ed.getEditorWidth()));
				tv.setMaxLines(1);
				tv.setEllipsize(TruncateAt.END);
				
				//Tam de fuente
				if (pBasics.isPlus8Inch()==false) {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				} else {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				}
				
				tv.setTextColor(0xFF263238);
				
			    if (psCommon.tf_Bold==null)
			    	tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			    else
			    	tv.setTypeface(psCommon.tf_Bold);
					
				tv.setText(ed.getEditorLabel());
				
				//Espaciar
				int dp_extraheight = pBasics.DPtoPixels(8);
				tv.setPadding(5, dp_extraheight, 5, dp_extraheight);

				switch (dd.getDomain_Align()) {
					case Left:
						tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						break;
					case Center:
						tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						break;
					case Right:
						tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						break;
				}
				
				LinearLayout rowLayout = (LinearLayout)alldata.findViewById(R.id.grid_item_layout);
				rowLayout.addView(tv);

				idx++;
			}			
			//Hueco para alinear con la columna del botón de edición
			if (HASEDITFUNCIONALITY) {
				// The placeholder image, weight 16 and padding match the edit-button cell of
				// low-density rows.
				ImageView iv = new ImageView(mContext);
				iv.setImageDrawable(cComponentsCommon.getDrawable(R.drawable.dummy_low));
				iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 16));
				iv.setPadding(5, 0, 5, 0);
				
				LinearLayout rowLayout = (LinearLayout)alldata.findViewById(R.id.grid_item_layout);
				rowLayout.addView(iv);
				
			}
						
			return alldata;
		}
	}
	
	/**
	 * Sorting takes effect only when both are set before DoNow creates the row adapter, because
	 * iValues is built only in its constructor.
	 */
	public boolean isSorted = false;
	public gsEditor sortEditor = null;
	
	/**
	 * Maps visible positions to cursor positions: entry i is the record shown at row i. The grid
	 * and its row adapter share it.
	 */
	List<innerValue> iValues = new ArrayList<innerValue>();
	
	/**
	 * numreg is the record's cursor position when sorted, and translated is its sort key, possibly
	 * run through the master-language lookup.
	 */
	class innerValue{
			public int numreg;
			public String translated;
			
			/**
			 * Null keys compare as an empty string, so records without a key sort first.
			 */
			public String getTranslated(){
				if(translated==null) return "";
				else 
					return translated;
			}			
			
	}
	
	/**
	 * Sorts with String.compareTo, which is case-sensitive and ordinal, so "Zeta" comes before
	 * "alpha". Collections.sort is stable, so equal keys keep cursor order.
	 */
	class innerValuesComparer implements Comparator<innerValue>{
		
		@Override
		public int compare(innerValue v1, innerValue v2) {
			return v1.getTranslated().compareTo(v2.getTranslated());
		}
	}

}
