package com.zenvatix.siobase.components.forms;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.FlowLayout;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.components.gsEditImage;
import com.zenvatix.siobase.persistence.gsEditor;

import java.util.ArrayList;

public class inoutCard extends Dialog implements 
View.OnClickListener {

	/**
	 * Read only by CreateViewInternal for the Insert and Edit kinds, where false picks the
	 * no-scroll layout, so it must be set before any CreateView call; other kinds ignore it.
	 */
	public boolean Scrolling = true;
	/**
	 * Assigned only in SetFooterDimension, and EndFooter uses it without a check, so
	 * SetFooterDimension must run first.
	 */
	private GridView footerGrid;
	private WebView webview;
	/**
	 * The column count the caller asked for; EndFooter uses it to decide how many dummy spacers to
	 * add and to widen the grid.
	 */
	private int footerCols;
	/**
	 * Set by CreateViewInternal for every kind except Device and DeviceParams; AddBodyComponent
	 * dereferences it directly, so it fails for those two kinds or before CreateView.
	 */
	private FlowLayout body;
	/**
	 * Set only for DeviceParams, so AddBodyLinearComponent works only on cards of that kind.
	 */
	private LinearLayout bodyLinear;
	protected String caption;
	private pEnum.CardKind cardKind;
	/**
	 * Field initializers run after the Dialog super constructor, so this holds the dialog's own
	 * context; createMenu uses it to reach the package manager.
	 */
	protected Context context = getContext();

	public WebView getWebView(){
		return webview;
	}

	public String getCaption(){
		return caption;
	}	
	public void setCaption(String Value){
		caption=Value;
	}

	public void setCardKind(pEnum.CardKind Value){
		cardKind=Value;
	}

	public pEnum.CardKind getCardKind(){
		return cardKind;
	}	

	/**
	 * Shared with ButtonAdapterCard, which serves these exact view objects to the grid; EndFooter
	 * inserts dummy spacers into it by index, so the order of additions is the order on screen.
	 */
	private ArrayList<View> footerComponents = new ArrayList<View>();

	public Context getDialogContext(){
		return getContext();
	}	

	public inoutCard(Context context) {

		super(context, R.style.FACTORYPOSDialog);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		switch (psCommon.currentPragma.PRAGMAKIND){
		case factorypos_market:
		case factorypos_cashr_market:		    
			getWindow().getDecorView().setBackgroundResource(com.zenvatix.siobase.components.R.drawable.dialog_rounded_background_inset);
			break;
		}

		//Respetar un posible setting de fullscreen
		if (pBasics.forceFullScreen()){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// Adjust-resize makes the window shrink when the soft keyboard opens, so lower card fields
		// and the footer stay reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		psCommon.ApplyForInmersive(getWindow().getDecorView());

	}

	/**
	 * A card kind must be set before this runs: a Java switch on a null enum throws
	 * NullPointerException. The first switch chooses the layout resource; the second looks up the
	 * header views and body containers inside that layout.
	 */
	protected void CreateViewInternal(){

		switch (psCommon.currentPragma.PRAGMAKIND){

		case factorypos_market:
		case factorypos_cashr_market:

			switch (getCardKind()){

			case Insert:
				if (Scrolling){
					setContentView(R.layout.lsiocardinsert_fpos);  
				}else{
					setContentView(R.layout.lsiocardinsertnoscroll_fpos); 
				}
				break;

			case Edit:
				if (Scrolling){
					setContentView(R.layout.lsiocardedit_fpos);  
				}else{
					setContentView(R.layout.lsiocardeditnoscroll_fpos);
				}
				break;

			case Device:
			case DeviceParams:
				setContentView(R.layout.lsiocarddevice_fpos);
				break;

			default:
				setContentView(R.layout.lsiopopup_fpos);  
				break;
			}

			break;

		default:		
			switch (getCardKind()){

			case Insert:
				if (Scrolling){
					setContentView(R.layout.lsiocardinsert);  
				}else{
					setContentView(R.layout.lsiocardinsertnoscroll); 
				}
				break;

			case Edit:
				if (Scrolling){
					setContentView(R.layout.lsiocardedit);  
				}else{
					setContentView(R.layout.lsiocardeditnoscroll);
				}
				break;

			case Device:
			case DeviceParams:
				setContentView(R.layout.lsiocarddevice);
				break;

			default:
				setContentView(R.layout.lsiopopup);  
				break;

			}

			break;

		}

		// The normalized action bar height caps the logo's height, so the header logo scales with
		// the device's action bar.
		int iCaptionCalculatedHeight = pBasics.getCaptionNormalizedSize(pBasics.getActionBarHeight());

		switch (getCardKind()){

		case Insert:

			((ImageView) findViewById(R.id.imageView1)).setMaxHeight(iCaptionCalculatedHeight);
			// Devices above eight inches get the "_w" logo variant; smaller ones get "_t".
			if (pBasics.isPlus8Inch()){
				((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_w"));
			}else{
				((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_t"));
			}

			((TextView) findViewById(R.id.lsiopopup_precaption)).setText(cComponentsCommon.getMasterLanguageString("INSERT_NEW_RECORD"));
			((TextView) findViewById(R.id.lsiopopup_precaption)).setTypeface(psCommon.tf_Bold);

			((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());			
			((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);

			switch (psCommon.currentPragma.PRAGMAKIND){

			case factorypos_market:
			case factorypos_cashr_market:
				if (!pBasics.isPlus8Inch()){
					((TextView) findViewById(R.id.lsiopopup_precaption)).setTextSize(13f);
					((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(12f);
				}
				break;

			default:		
				if (!pBasics.isPlus8Inch()){
					((TextView) findViewById(R.id.lsiopopup_precaption)).setTextSize(14f);
					((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(14f);
				}
				break;
			}

			if (getCardKind() != pEnum.CardKind.Device && getCardKind() != pEnum.CardKind.DeviceParams){
				body = (FlowLayout) findViewById(R.id.lsiopopup_cuerpo);	
				body.setBackgroundColor(Color.TRANSPARENT);
				webview = (WebView) findViewById(R.id.lsiopopup_web);
			}

			// For DeviceParams, linearLayout3 is hidden and device_layout_panel becomes the body,
			// so body views go through AddBodyLinearComponent instead.
			if (getCardKind() == pEnum.CardKind.DeviceParams){
				findViewById(R.id.linearLayout3).setVisibility(View.GONE);
				bodyLinear = (LinearLayout) findViewById(R.id.device_layout_panel);
			}

			break;

		case Edit:

			((ImageView) findViewById(R.id.imageView1)).setMaxHeight(iCaptionCalculatedHeight);
			if (pBasics.isPlus8Inch()){
				((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_w"));
			}else{
				((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_t"));
			}

			((TextView) findViewById(R.id.lsiopopup_precaption)).setText(cComponentsCommon.getMasterLanguageString("EDIT_RECORD"));
			((TextView) findViewById(R.id.lsiopopup_precaption)).setTypeface(psCommon.tf_Bold);

			((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());
			((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);

			switch (psCommon.currentPragma.PRAGMAKIND){

			case factorypos_market:
			case factorypos_cashr_market:
				if (!pBasics.isPlus8Inch()){
					((TextView) findViewById(R.id.lsiopopup_precaption)).setTextSize(13f);
					((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(12f);
				}
				break;

			default:		
				if (!pBasics.isPlus8Inch()){
					((TextView) findViewById(R.id.lsiopopup_precaption)).setTextSize(14f);
					((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(14f);
				}
				break;
			}

			if (getCardKind() != pEnum.CardKind.Device && getCardKind() != pEnum.CardKind.DeviceParams){
				body = (FlowLayout) findViewById(R.id.lsiopopup_cuerpo);	
				body.setBackgroundColor(Color.TRANSPARENT);
				webview = (WebView) findViewById(R.id.lsiopopup_web);
			}

			if (getCardKind() == pEnum.CardKind.DeviceParams){
				findViewById(R.id.linearLayout3).setVisibility(View.GONE);
				bodyLinear = (LinearLayout) findViewById(R.id.device_layout_panel);
			}

			break;

		// The device layout gives no FlowLayout body or web view, so body and webview stay null
		// for these kinds and getWebView returns null.
		case Device:
		case DeviceParams:
			((ImageView) findViewById(R.id.imageView1)).setMaxHeight(iCaptionCalculatedHeight);
			if (pBasics.isPlus8Inch()){
				((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_w"));
			}else{
				((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_t"));
			}

			((TextView) findViewById(R.id.lsiopopup_precaption)).setText(cComponentsCommon.getMasterLanguageString("DEVICES"));
			((TextView) findViewById(R.id.lsiopopup_precaption)).setTypeface(psCommon.tf_Bold);

			((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());
			((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);

			switch (psCommon.currentPragma.PRAGMAKIND){

			case factorypos_market:
			case factorypos_cashr_market:
				if (!pBasics.isPlus8Inch()){
					((TextView) findViewById(R.id.lsiopopup_precaption)).setTextSize(13f);
					((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(12f);
				}
				break;

			default:		
				if (!pBasics.isPlus8Inch()){
					((TextView) findViewById(R.id.lsiopopup_precaption)).setTextSize(14f);
					((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(14f);
				}
				break;
			}

			if (getCardKind() != pEnum.CardKind.Device && getCardKind() != pEnum.CardKind.DeviceParams){
				body = (FlowLayout) findViewById(R.id.lsiopopup_cuerpo);	
				body.setBackgroundColor(Color.TRANSPARENT);
				webview = (WebView) findViewById(R.id.lsiopopup_web);
			}

			if (getCardKind() == pEnum.CardKind.DeviceParams){
				findViewById(R.id.linearLayout3).setVisibility(View.GONE);
				bodyLinear = (LinearLayout) findViewById(R.id.device_layout_panel);
			}

			break;	

		// The plain popup shows the header logo and a single bold caption, with no precaption
		// line.
		default:
			((ImageView) findViewById(R.id.imageView1)).setMaxHeight(iCaptionCalculatedHeight);
			((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_header"));
			((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());
			((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Bold);

			switch (psCommon.currentPragma.PRAGMAKIND){

			case factorypos_market:
			case factorypos_cashr_market:
				if (!pBasics.isPlus8Inch()){
					((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(13f);
				}
				break;

			default:		
				if (!pBasics.isPlus8Inch()){
					((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(14f);
				}
				break;
			}

			// Every kind that reaches this branch is neither Device nor DeviceParams, so body and
			// webview are always looked up here.
			if (getCardKind() != pEnum.CardKind.Device && getCardKind() != pEnum.CardKind.DeviceParams){
				body = (FlowLayout) findViewById(R.id.lsiopopup_cuerpo);	
				body.setBackgroundColor(Color.TRANSPARENT);
				webview = (WebView) findViewById(R.id.lsiopopup_web);
			}

			if (getCardKind() == pEnum.CardKind.DeviceParams){
				findViewById(R.id.linearLayout3).setVisibility(View.GONE);
				bodyLinear = (LinearLayout) findViewById(R.id.device_layout_panel);
			}

			break;
		}

	}

	/**
	 * Above Froyo, the window is set to fill the parent. Older versions use the display's pixel
	 * size minus 30 from the height; for example, a 480x800 display gives a 480x770 window. Both
	 * branches center the window and turn off background dimming.
	 */
	public void CreateView(){

		CreateViewInternal();

		if (Build.VERSION.SDK_INT  > Build.VERSION_CODES.FROYO){
			android.view.WindowManager.LayoutParams layoutParams = getWindow()
					.getAttributes();

			int width = WindowManager.LayoutParams.FILL_PARENT;
			int height = WindowManager.LayoutParams.FILL_PARENT;

			layoutParams.width = width;
			layoutParams.height = height;

			layoutParams.gravity = Gravity.CENTER;
			layoutParams.dimAmount=0.0f;
		}else{
			int width = psCommon.context.getResources().getDisplayMetrics().widthPixels;
			int height = psCommon.context.getResources().getDisplayMetrics().heightPixels - 30;		

			new ViewGroup.LayoutParams(width,height);

			android.view.WindowManager.LayoutParams layoutParams = getWindow()
					.getAttributes();

			layoutParams.width = width;
			layoutParams.height = height;
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.dimAmount=0.0f;
		}	

	}

	/**
	 * Builds the card and sizes the window to the given width and height, centered, with no
	 * dimming.
	 */
	public void CreateView(int iWidth,int iHeight){

		CreateViewInternal();

		int width = iWidth;
		int height = iHeight;

		new ViewGroup.LayoutParams(width,height);

		android.view.WindowManager.LayoutParams layoutParams = getWindow()
				.getAttributes();

		layoutParams.width = width;
		layoutParams.height = height;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.dimAmount=0.0f;

	}	

	/**
	 * Builds the card and places the window at iX, iY. With TOP|LEFT gravity these offsets are
	 * measured from the top-left corner instead of from the center.
	 */
	public void CreateView(int iX,int iY, int iWidth,int iHeight){

		CreateViewInternal();

		int width = iWidth;	
		int height = iHeight;

		new ViewGroup.LayoutParams(width,height);
		android.view.WindowManager.LayoutParams layoutParams = getWindow()
				.getAttributes();
		layoutParams.x = iX;
		layoutParams.y = iY;
		layoutParams.width = width;
		layoutParams.height = height;
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.dimAmount=0.0f;
	}	

	/**
	 * Must be called after CreateView, since it looks up footer views from the inflated layout.
	 * Clipping is switched off on the footer and its grid so that children may draw past their
	 * bounds.
	 */
	public void SetFooterDimension(int iCols,int iHeight){

		LinearLayout LL = (LinearLayout) findViewById(R.id.lsiopopup_pie);
		LL.setClipChildren(false);
		LL.setClipToPadding(false);				

		GridView GL = (GridView) findViewById(R.id.lsiopopup_piegrid);
		GL.setClipChildren(false);
		GL.setClipToPadding(false);		

		footerCols = iCols;

		footerGrid = ((GridView) findViewById(R.id.lsiopopup_piegrid));
		footerGrid.setNumColumns(iCols);
		// The spacing is in raw pixels, not dp, so it looks narrower on denser screens.
		footerGrid.setHorizontalSpacing(20);

	}

	/**
	 * The row height is GLOBAL_MIN_BUTTON_HEIGHT converted from dp to pixels for this screen; for
	 * example, 40 dp at density 2.0 becomes 80 px. A null view is still added to the list, but no
	 * layout params are set on it.
	 */
	public void AddFooterComponent (View view){		

		if (view!=null){
			view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, this.getContext().getResources().getDisplayMetrics())));			
		}
		footerComponents.add(view);
	}

	/**
	 * Builds an invisible placeholder button, with a hidden caption and a DUMMY editor. It gets
	 * the same row height as real footer buttons, so the grid's rows line up when EndFooter uses
	 * it as a spacer.
	 */
	public gsEditButtonSimple CreateDummyFooterComponent(){

		gsEditButtonSimple newComponent = new gsEditButtonSimple(getContext());

		newComponent.setViewTop(0);
		newComponent.setViewLeft(0);
		newComponent.setViewWidth(-2);
		newComponent.setViewHeight(-2);
		newComponent.setCaption("Dummy");
		newComponent.setHideCaption(true);
		newComponent.setNoCaption(false);

		gsEditor e = new gsEditor();
		e.setWebClass("DUMMY");
		e.setEditorLabel("Dummy");
		e.setEditorHeight(-2);
		e.setEditorWidth(-2);

		newComponent.setEditor(e);

		newComponent.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, this.getContext().getResources().getDisplayMetrics())));		

		newComponent.CreateVisualComponent();

		return newComponent;
	}		

	/**
	 * Pads the footer with dummy spacers so that real buttons sit centered. On large screens with
	 * one column, [B] becomes [D,B,D] in 3 columns. With two columns, [B1,B2] becomes
	 * [D,B1,D,B2,D] in 5 columns. With three or more columns, one dummy goes at each end; for
	 * example, 3 buttons become 5 entries in 5 columns. A footerCols of 0 adds nothing and uses 1
	 * column. Each call inserts more dummies and sets a new adapter, so it belongs after the last
	 * AddFooterComponent.
	 */
	public void EndFooter(){

		if (pBasics.isPlus8Inch()){

			if (footerCols<=2){

				if (footerCols==1){
					footerComponents.add(0,CreateDummyFooterComponent());
					footerComponents.add(footerComponents.size(),CreateDummyFooterComponent());
				}
				if (footerCols==2){
					footerComponents.add(0,CreateDummyFooterComponent());
					footerComponents.add(2,CreateDummyFooterComponent());
					footerComponents.add(footerComponents.size(),CreateDummyFooterComponent());
				}
			}else{
				footerComponents.add(0,CreateDummyFooterComponent());
				footerComponents.add(footerComponents.size(),CreateDummyFooterComponent());
			}

			if (footerCols>=3){
				footerGrid.setNumColumns(footerCols+2);
			}else{
				footerGrid.setNumColumns((footerCols *2 )+1);
			}
		}else{
			// Smaller screens pad only the single-column case, giving [D,B,D] in 3 columns; any
			// other count keeps the requested column number with no spacers.
			if (footerCols==1){
				footerComponents.add(0,CreateDummyFooterComponent());
				footerComponents.add(footerComponents.size(),CreateDummyFooterComponent());
			}
			if (footerCols==1){
				footerGrid.setNumColumns(3);
			}else{
				footerGrid.setNumColumns(footerCols);
			}
		}

		footerGrid.setAdapter(new ButtonAdapterCard(getContext()));
	}

	public void AddBodyComponent(View view){
		body.addView(view);
	}

	public void AddBodyLinearComponent(View view){
		bodyLinear.addView(view);
	}


	/**
	 * Either container can be null depending on the card kind, so each is checked before its
	 * children are removed.
	 */
	public void Destroy(){

		if (body!=null) body.removeAllViews();
		if (bodyLinear!=null) bodyLinear.removeAllViews();

	}

	/**
	 * Serves the stored footer views directly and ignores convertView, so each position always
	 * shows its own view object; the item id is just the position.
	 */
	public class ButtonAdapterCard extends BaseAdapter {
		private Context mContext;

		public ButtonAdapterCard(Context c) {
			mContext = c;
		}

		public int getCount() {
			return footerComponents.size();
		}

		public Object getItem(int position) {
			return footerComponents.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return footerComponents.get(position);
		}

	}

	/**
	 * The view is cast to gsEditImage, so only views of that type should be registered for this
	 * context menu; any other type throws ClassCastException. The cast view is kept in EIDUMMY for
	 * onMenuItemSelected.
	 */
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		int iVID=v.getId();
		EIDUMMY=(gsEditImage) v; 
		createMenu(R.menu.image_menu, menu,psCommon.getMasterLanguageString("ASIGNAR_IMAGEN"));  
	} 

	/**
	 * Inflates the image menu, replaces each item's title with its localized string, and hides and
	 * disables the camera item when the device has no back-facing camera.
	 */
	private void createMenu(int menuid, ContextMenu menu,String title) {		
		MenuInflater inflater = new MenuInflater(this.getContext());
		inflater.inflate(menuid, menu); 	

		menu.findItem(R.id.imagen_catalogo).setTitle(psCommon.getMasterLanguageString("IMAGEN_CATALOGO"));
		menu.findItem(R.id.imagen_colores).setTitle(psCommon.getMasterLanguageString("IMAGEN_COLORES"));
		menu.findItem(R.id.imagen_galeria).setTitle(psCommon.getMasterLanguageString("IMAGEN_GALERIA"));
		menu.findItem(R.id.imagen_camara).setTitle(psCommon.getMasterLanguageString("IMAGEN_CAMARA"));
		menu.findItem(R.id.imagen_eliminar).setTitle(psCommon.getMasterLanguageString("IMAGEN_ELIMINAR"));

		PackageManager pm = this.context.getPackageManager();
		boolean hasFrontFacing = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		boolean hasBackFacing = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		if (!hasBackFacing){
			menu.findItem(R.id.imagen_camara).setEnabled(false);
			menu.findItem(R.id.imagen_camara).setVisible(false);
		}
		menu.setHeaderTitle(title);
	}  	

	/**
	 * Maps each image menu item to an action on the view that last opened the menu: catalog,
	 * colors, gallery and camera call CallDialog with 0 to 3, and the delete item calls
	 * DeleteImage. A null EIDUMMY still consumes the item. Unknown items go to the Dialog default.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();	
		if (itemId == R.id.imagen_catalogo) {					
			if (EIDUMMY!=null) EIDUMMY.CallDialog(0);
			return true;
		} else if (itemId == R.id.imagen_colores) {										
			if (EIDUMMY!=null) EIDUMMY.CallDialog(1);
			return true;
		} else if (itemId == R.id.imagen_galeria) {	
			if (EIDUMMY!=null) EIDUMMY.CallDialog(2);
			return true;
		} else if (itemId == R.id.imagen_camara) {	
			if (EIDUMMY!=null) EIDUMMY.CallDialog(3);
			return true;	
		} else if (itemId == R.id.imagen_eliminar) {	
			if (EIDUMMY!=null) EIDUMMY.DeleteImage();
			return true;				
		} else {
			return super.onMenuItemSelected(featureId, item);
		}
	} 
	/**
	 * The last gsEditImage that opened the context menu; it stays set after the menu closes and is
	 * replaced on the next long-press.
	 */
	gsEditImage EIDUMMY=null;

	@Override
	public void onClick(View v) {

	}

}
