/*
 * Builds one family tile for the sales screen and loads its image without blocking the UI thread.
 * ConstructView styles the tile from its attached simple item and, when binding, picks the image
 * from the star drawable, the cached bitmap, a file on disk, or a deferred load. The deferred load
 * waits for the first pre-draw so the view size is known. It then either decodes on the spot or
 * queues a task for a static dispatcher thread. The dispatcher starts one worker per task, at most
 * six at once, and a UI-thread Handler applies each result and frees its slot.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cSquareFrameLayout;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.io.File;
import java.util.ArrayList;

//***********************************************************************
//* cVentaFamiliasAdapterItem.java
//***********************************************************************
public class cVentaFamiliasAdapterItem  extends LinearLayout {

	/**
	 * Data behind the tile. ConstructView, the pre-draw listener and the workers read its colour
	 * and image flags and its cached bitmap, not this view's own hascolor and color fields. It
	 * must be set before ConstructView, setPressed or setUnpressed, because they dereference it.
	 */
	private cVentaFamiliasAdapterItemSimple simple;

	private boolean noImage = false;
	
	/**
	 * When true, a tile with no image shows a check mark and bold struck-through text if the
	 * simple item is checked. Otherwise only the check mark is hidden.
	 */
	private boolean biState = false;
	
	public boolean isBiState() {
		return biState;
	}
	public void setIsBiState(boolean biState) {
		this.biState = biState;
	}

	public boolean isNoImage() {
		return noImage;
	}
	public void setNoImage(boolean noImage) {
		this.noImage = noImage;
	}

	public cVentaFamiliasAdapterItemSimple getSimple() {
		return simple;
	}
	public void setSimple(cVentaFamiliasAdapterItemSimple simple) {
		this.simple = simple;
	}

	private String codigo;
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	private String nombre;
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	private byte[] imagen;
	public byte[] getImagen() {
		return imagen;
	}
	public void setImagen(byte[] imagen) {
		this.imagen = imagen;
	}

	private boolean hasimage = false;
	public boolean getHasImage() {
		return hasimage;
	}
	public void setHasImage(boolean value) {
		this.hasimage = value;
	}

	private boolean hascolor = false;
	public boolean getHasColor() {
		return hascolor;
	}
	public void setHasColor(boolean value) {
		this.hascolor = value;
	}

	private int color = 0;
	public int getColor() {
		return color;
	}
	public void setColor(int value) {
		this.color = value;
	}

	/**
	 * Selected state. When true, ConstructView uses the selected background drawable and white
	 * text.
	 */
	public boolean isSe;

	protected Context mContext;	
	/**
	 * Current text colour. CreateFamiliaDrawable overwrites it from the fill brightness, and the
	 * unselected paths reset it to black when the simple item has no colour.
	 */
	int COLORTEXTO = Color.BLACK;

	//************************************************
	//* cVentaFamiliasAdapterItem
	//************************************************
	public cVentaFamiliasAdapterItem(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
	}

	//************************************************
	//* setPressed
	//************************************************
	private static BoundedSemaphore BSEF = new BoundedSemaphore(6);
	/**
	 * Shows the selected border and forces black text, whatever colour the fill had set.
	 */
	public void setPressed() {	
		Log.d("OCL", "setPressed");
		if (getSimple().getHasColor() == false) {
			setBackgroundResource(R.drawable.gridview_closedborder_selected_3);
		}else {
			setBackgroundResource(R.drawable.gridview_closedborder_selected_3);
		}
		((TextView)(findViewById(R.id.familias_item_textmain))).setTextColor(Color.BLACK);
	}

	/**
	 * Restores the normal border. For a coloured family the text returns to the COLORTEXTO value
	 * that CreateFamiliaDrawable last computed.
	 */
	public void setUnpressed() {
		Log.d("OCL", "setUnpressed");
		if (getSimple().getHasColor() == false) {
			setBackgroundResource(R.drawable.gridview_closedborder_3);
			COLORTEXTO = Color.BLACK;
		}else {
			setBackgroundResource(R.drawable.gridview_closedborder_3);
		}
		((TextView)(findViewById(R.id.familias_item_textmain))).setTextColor(COLORTEXTO);
	}

	private boolean CanShowImages(){
		return cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "ShowFamilyIconOnSalesScreen", "");
	}

	//************************************************
	//* ConstructView
	//************************************************

	protected void ConstructView(boolean bindInfo) {

		// Restyles the tile on every call. With bindInfo false it stops after the background and
		// text colour, so a change of selection keeps the name and image already bound.
		if (isSe== false) {
			if (getSimple().getHasColor() == false) {
				COLORTEXTO = Color.BLACK;
			}

			int resourceid=cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablefamiliaventa_normal", "");
			setBackgroundDrawable(getResources().getDrawable(resourceid));	

		}else {
			int resourceid=cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "drawablefamiliaventa_selected", "");
			setBackgroundDrawable(getResources().getDrawable(resourceid));	
		}

		// CreateFamiliaDrawable must run before the text colour is set below, because it sets
		// COLORTEXTO from the fill colour.
		if (getSimple().getHasColor() == false) {
			((LinearLayout)(findViewById(R.id.familias_item_innerlayout))).setBackgroundColor(Color.TRANSPARENT);
		}else {
			((LinearLayout)(findViewById(R.id.familias_item_innerlayout))).setBackgroundDrawable(CreateFamiliaDrawable(getSimple().getColor()));
		}

		if (isSe== false) {
			((TextView)(findViewById(R.id.familias_item_textmain))).setTextColor(COLORTEXTO);
		}else {
			((TextView)(findViewById(R.id.familias_item_textmain))).setTextColor(Color.WHITE);
		}

		((TextView)(findViewById(R.id.familias_item_textmain))).setTypeface(psCommon.tf_Normal);

		//Si no hay que bindearten informacion nos vamos....
		//(No borra el estilo visual del fondo, etc.)
		if (!bindInfo) {
			return;
		}

		((TextView)(findViewById(R.id.familias_item_textmain))).setText(getNombre());
		((TextView)(findViewById(R.id.familias_item_textmain))).setSingleLine(false);

		RoundedImageView iView = ((RoundedImageView)findViewById(R.id.familias_item_image));

		cSquareFrameLayout squareFL = (cSquareFrameLayout) findViewById(R.id.familias_item_imageframe);

		ImageView iCheck = (ImageView) findViewById(R.id.familias_item_imagecheck);

		// A family colour takes precedence over its image. Images show only for families with no
		// colour, and only when the icon setting is on.
		if ((getSimple().hasimage)&&(getSimple().hascolor==false) && CanShowImages()){
			//Si es una familia con imagen (realmente la columna hasImagen de la tabla)

			squareFL.setVisibility(View.VISIBLE);

			iView.setVisibility(View.VISIBLE);

			// Full-size layouts put the text beside the image, left-aligned. Other layouts centre
			// it.
			if (pBasics.IsFullSize()) {
				((TextView)(findViewById(R.id.familias_item_textmain))).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else {
				((TextView)(findViewById(R.id.familias_item_textmain))).setGravity(Gravity.CENTER);
			}

			try{
				// The code made of five asterisks always gets the bundled star drawable instead of
				// a loaded image.
				if (pBasics.isEquals(getCodigo(),"*****")) {
					iView.setImageDrawable(cCommon.getDrawable(R.drawable.star));
				}else {

					// The bitmap is cached on the simple item, so a recycled view for the same
					// family reuses it without touching disk or the database.
					if (getSimple().getBITMAP() != null) {
						iView.setImageBitmap(getSimple().getBITMAP());
					}else {

						if (getSimple().getHasImage()) {
							//Do we have the file saved?
							String path = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo,codigo,"SALESFAM");
							if ((pBasics.isNotNullAndEmpty(path))&& (new File(path).exists())) {
								getSimple().setBITMAP(pImage.GetImageFromFile(path));
								iView.setImageBitmap(getSimple().getBITMAP());
							}else {
								//Not cached yet: load it once the view is measured
								ItemImageTask(iView);
							}
						}

					}
				}			
			}catch(Exception e){;}

		}else {
			//Si no es una familia con imagen
			if( (isBiState()) && ((!isBiState()) || (getSimple().isBiStateChecked()) ) ){
				//Escluimos el caso de conjuntos con ninguna opcion chequed... Son visiblemente desactivados
				if(psCommon.currentPragma.ISKIOSK && !pBasics.isPlusMiniKiosk()){
					// The condition above reduces to biState set and the simple item checked. In
					// kiosk mode the check mark is hidden unless pBasics.isPlusMiniKiosk() is
					// true.
					iCheck.setVisibility(View.GONE);
				}else{
					iCheck.setVisibility(View.VISIBLE);
				}
				((TextView)(findViewById(R.id.familias_item_textmain))).setGravity(Gravity.CENTER);
				((TextView)(findViewById(R.id.familias_item_textmain))).setPaintFlags(((TextView)(findViewById(R.id.familias_item_textmain))).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				((TextView)(findViewById(R.id.familias_item_textmain))).setTypeface(psCommon.tf_Bold);

				// The black check icon goes on the normal background, and the other icon on the
				// selected background, where the text is white.
				if(isSe== false){
					iCheck.setImageResource(R.drawable.aa_actionall_black);
				}else{
					iCheck.setImageResource(R.drawable.aa_actionall);
				}

			}else{
				// Plain tiles hide the whole image frame. Unchecked bi-state tiles keep the frame
				// and hide only the check mark.
				if(!isBiState()){
					iView.setVisibility(View.GONE);
					squareFL.setVisibility(View.GONE);
				}else{
					iCheck.setVisibility(View.GONE);
				}
				((TextView)(findViewById(R.id.familias_item_textmain))).setGravity(Gravity.CENTER);
			}
		}
	}

	/**
	 * Builds a rounded fill in the family colour and, as a side effect, picks the text colour from
	 * its HSV value. A value below 0.6 gives white text. For example, rgb(200,220,240) has value
	 * 240/255 ≈ 0.94, so the text is black, while rgb(40,60,120) has 120/255 ≈ 0.47, so the text
	 * is white.
	 */
	public LayerDrawable CreateFamiliaDrawable(int colorValue) {
		GradientDrawable g = new GradientDrawable();
		g.setColor(colorValue);
		g.setCornerRadius(4);
		g.setStroke(0,Color.rgb(94,107,131));

		float hsv_comp[] = new float[3];
		Color.RGBToHSV(Color.red(colorValue), Color.green(colorValue), Color.blue(colorValue), hsv_comp);

		//Dark backgrounds get white text
		if (hsv_comp[2] < 0.6){
			COLORTEXTO = Color.WHITE;
		}else {
			COLORTEXTO = Color.BLACK;
		}

		Drawable[] d = new Drawable[1];
		d[0] = g;
		return new LayerDrawable(d);

	}

	//************************************************
	//* ItemImageTask
	//************************************************
	public void ItemImageTask(final RoundedImageView iView) {
		// Defers loading until the image view is about to draw, so its width and height are
		// already measured and can size the cached file.
		if (iView == null) {
			return;
		}
		ViewTreeObserver vto = iView.getViewTreeObserver(); 
		vto.addOnPreDrawListener( 
				new ViewTreeObserver.OnPreDrawListener() { 
					@Override 
					public boolean onPreDraw() { 

						// The listener removes itself on its first call, so the load runs once per
						// registration. If the captured observer is no longer alive, it removes
						// itself from the view's current observer instead.
						ViewTreeObserver obs = vto;

						if (obs.isAlive()) { 
							obs.removeOnPreDrawListener(this); 
						}else {
							if (iView != null) {
								obs=iView.getViewTreeObserver(); 
								obs.removeOnPreDrawListener(this); 
							}
						}

						// For the star code this only stores the star bitmap on the simple item
						// and leaves the view as it is.
						if (pBasics.isEquals(getCodigo(),"*****")) {//Por si acaso
							getSimple().setBITMAP(((BitmapDrawable)cCommon.getDrawable(R.drawable.star)).getBitmap());
							return true;
						}

						// Skipped when a bitmap is already cached, for example one loaded by an
						// earlier tile for the same simple item.
						if (getSimple().getBITMAP() == null) {
							// With UseThreadsForImages set, the load is queued for the dispatcher.
							// Otherwise it runs here on the UI thread, unless an earlier attempt
							// found no image and set imageIsNull.
							if (cMain.UseThreadsForImages) {
								ItemImageTaskInfo APTI = new ItemImageTaskInfo();
								APTI.width = iView.getWidth();
								APTI.height = iView.getHeight();
								APTI.image = iView;
								APTI._bitmap = null;
								APTI.codigo = getCodigo();
								APTI.simple = getSimple();
								AddItemImageTaskInfoNEW(APTI);
							}else {
								if (getSimple().imageIsNull == false) {							
									GenerateImageFromScratch(iView.getWidth(),iView.getHeight(),iView);
								}
							}
						}
						// Returning true lets this frame draw now, and the image appears once the
						// load completes.
						return true; 
					} 
				});
	}

	/**
	 * Lock that serialises the workers' database queries, so only one worker queries tm_Familias
	 * at a time.
	 */
	private static Object THEOBJECT = new Object();

	//************************************************
	//* ItemImageThreadPoolExecutor
	//************************************************
	public static ItemImageThreadPool tPool = null;
	/**
	 * Worker for one task. It looks for the family image in the file cache, then in the database,
	 * and reports the result to its listener from this background thread.
	 */
	public static class ItemImageThreadPoolExecutor extends Thread{

		private ItemImageTaskInfo APTI = null;
		private ItemImageTaskInfo result = null;

		public ItemImageThreadPoolExecutor(ItemImageTaskInfo APTI){
			this.APTI = APTI;
		}


		private OnThreadListener onThreadListener = null;
		public void setOnThreadListener(OnThreadListener listener){
			onThreadListener = listener;
		}

		//*----------------------------
		//* OnThreadListener
		//*----------------------------
		public interface OnThreadListener {
			public void onFinished(ItemImageTaskInfo result);
		}

		//*----------------------------
		//* setProgress
		//*----------------------------
		private void setProgress(ItemImageTaskInfo sendedresult){
			if(onThreadListener == null)
				return;

			onThreadListener.onFinished(sendedresult);
		}

		/**
		 * The finally block reports a result on every exit, with a null bitmap if nothing was
		 * found or loading threw. This ensures the handler runs and releases the semaphore slot.
		 */
		public void run(){

			Bitmap _bitmap = null;


			try{

				String path = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Familia,APTI.codigo,"SALESFAM");
				if ((pBasics.isNotNullAndEmpty(path))&& (new File(path).exists())) {
					_bitmap = pImage.GetImageFromFile(path);
				}

				//---------------------------------------------------------
				if (_bitmap == null) {
					//Serializes database access between worker threads
					synchronized(THEOBJECT){
						gsGenericDataSource gds = new gsGenericDataSource(null);
						gds.setConnectionId("main");
						// Single quotes in the code are doubled so the value stays inside the SQL
						// string literal; for example, O'K becomes O''K.
						gds.setQuery("SELECT Imagen from tm_Familias where Codigo = '" + String.valueOf(this.APTI.codigo).replace("'", "''") + "'");
						try{
							gds.ActivateDataConnection();
							advCursor _cursor = gds.GetCursor().getCursor();
							if (_cursor.getCount() > 0) {
								_cursor.moveToFirst();
								if (_cursor.getBlob(_cursor.getColumnIndex("Imagen")) != null) {
									_bitmap = pImage.GetImagefromBytesNew(_cursor.getBlob(_cursor.getColumnIndex("Imagen")));
								}	    				
							}
							
						}finally{
							gds.CloseDataConnection();
							gds.Destroy();
						}
					}

					// Writes the image to the cache path, resized to the view's measured width and
					// height, so the next load finds the file.
					if (pBasics.isNotNullAndEmpty(path)) {
						_bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, path, this.APTI.width, this.APTI.height);						
					}

				}
			}finally{

				ItemImageTaskInfo resultFinal = new ItemImageTaskInfo();
				resultFinal._bitmap = _bitmap;
				resultFinal.codigo = this.APTI.codigo;
				resultFinal.height = this.APTI.height;
				resultFinal.width = this.APTI.width;
				resultFinal.image = this.APTI.image; 
				resultFinal.simple = this.APTI.simple;

				setProgress(resultFinal);
			}
		}
	}

	//*----------------------------
	//* ImageThreadPool
	//*----------------------------		
	public static class ItemImageThreadPool extends Thread{

		/**
		 * Built when the dispatcher object is created in AddItemImageTaskInfoNEW. Called from the
		 * pre-draw listener, that is the UI thread, so messages are handled there and can update
		 * views.
		 */
		private Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){

				ItemImageTaskInfo APTI = (ItemImageTaskInfo)msg.obj;

				try {
					// The code 0 is the only value sent. The bitmap, which may be null, is stored
					// on the simple item and shown in the view.
					if((msg.what == 0)&&( APTI != null)){
						if (APTI.simple != null) {
							APTI.simple.setBITMAP(APTI._bitmap);
						}		    			
						if (APTI.image != null){
							APTI.image.setImageBitmap(APTI._bitmap);
						}
					}	
				}catch(Exception e){;}finally{

					// Released in finally so a failed update still frees its slot. Otherwise the
					// dispatcher could block forever once six results were lost.
					try {
						BSEF.release();
					} catch (InterruptedException e) {
					}	    			
				}
			}
		};

		/**
		 * Drains the shared queue oldest first. Each entry is copied and removed under the queue
		 * lock, and its worker is started outside the lock. The loop ends when the queue is empty.
		 */
		public void run(){
			try{
				Looper.prepare();

				boolean doingwork = true;

				while (doingwork) {

					ItemImageTaskInfo _image = null;

					synchronized (itemsTaskInfo_NEW) {
						if (itemsTaskInfo_NEW.size() > 0 ) {

							ItemImageTaskInfo nil = itemsTaskInfo_NEW.get(0);

							_image = new ItemImageTaskInfo();
							_image.height = nil.height;
							_image.width = nil.width;
							_image._bitmap = nil._bitmap;
							_image.codigo = nil.codigo;
							_image.image = nil.image;
							_image.simple = nil.simple;
							itemsTaskInfo_NEW.remove(nil);

						}else {
							_image = null;
						}
					}

					if (_image != null ) {

						try {
							// Blocks while six workers are outstanding. A slot frees only after
							// the UI thread has handled that worker's result.
							BSEF.take();

							ItemImageThreadPoolExecutor et = new ItemImageThreadPoolExecutor(_image);
							et.setPriority(Thread.MIN_PRIORITY);
							et.setOnThreadListener(new cVentaFamiliasAdapterItem.ItemImageThreadPoolExecutor.OnThreadListener() {
								@Override
								public void onFinished(ItemImageTaskInfo sendedresult) {
									//background Thread's code ends here.
									Message msg = new Message();
									msg.obj = sendedresult;
									msg.what = 0;
									mHandler.sendMessage(msg);
								}
							});	        		    	

							et.start();	    		    	

						} catch (InterruptedException e) {
						}   


					}else {
						// Leaving the loop lets the finally block clear tPool, so the next added
						// task starts a new dispatcher.
						doingwork = false;
					}

				}

			}finally{
				tPool = null;
			}

		}
	}	

	/**
	 * Counting semaphore: take waits while the count equals the bound, release waits while it is
	 * zero, and each change wakes one waiting thread.
	 */
	public static class BoundedSemaphore {
		private int signals = 0;
		private int bound = 0;
		public BoundedSemaphore(int upperBound){
			this.bound = upperBound;
		}

		public synchronized void take() throws InterruptedException{
			while(this.signals == bound){
				wait();
			}
			this.signals++;
			this.notify();
		}

		public synchronized void release() throws InterruptedException{
			while(this.signals == 0){
				wait();
			}
			this.signals--;
			this.notify();
		}
	}

	//*----------------------------
	//* ItemImageTaskInfo
	//*----------------------------
	public static class ItemImageTaskInfo{
		public ItemImageTaskInfo(){

		}
		public int width = 0;
		public int height = 0;
		public RoundedImageView image;
		public Bitmap _bitmap;
		public String codigo;
		public cVentaFamiliasAdapterItemSimple simple = null;
	}

	//*----------------------------
	//* AddItemImageTaskInfo
	//*----------------------------
	public static ArrayList<ItemImageTaskInfo> itemsTaskInfo_NEW = null;

	/**
	 * Appends a task and starts the dispatcher if none is running. The check and the start both
	 * happen under the same queue lock the dispatcher takes.
	 */
	public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo value){
		if (itemsTaskInfo_NEW == null) {
			itemsTaskInfo_NEW = new ArrayList<cVentaFamiliasAdapterItem.ItemImageTaskInfo>();
		}
		synchronized (itemsTaskInfo_NEW) {

			itemsTaskInfo_NEW.add(value);

			if (tPool == null) {
				tPool = new ItemImageThreadPool();
				tPool.setPriority(Thread.MIN_PRIORITY);
				tPool.start();
			}
		}		
	}

	//*----------------------------
	//* GenerateImageFromScratch
	//*----------------------------
	private void GenerateImageFromScratch(int width,int height,RoundedImageView image) {

		// Synchronous path on the caller's thread. It tries a cache file named by the view's width
		// and height, then the database, and saves any image it finds to that path, resized.
		Bitmap _bitmap = null;

		String path = pImageDir.getImage(pImageDir.ImageKind.Familia,getCodigo(),width, height);
		if ((pBasics.isNotNullAndEmpty(path))&& (new File(path).exists())) {
			_bitmap = pImage.GetImageFromFile(path);
		}

		//---------------------------------------------------------

		if (_bitmap == null) {
			gsGenericDataSource gds = new gsGenericDataSource(null);

			gds.setConnectionId("main");
			gds.setQuery("SELECT Imagen from tm_Familias where Codigo = '" + String.valueOf(getCodigo()).replace("'", "''") + "'");
			gds.ActivateDataConnection();

			advCursor _cursor = gds.GetCursor().getCursor(); 
			if (_cursor.getCount() > 0) {
				_cursor.moveToFirst();
				if (_cursor.getBlob(_cursor.getColumnIndex("Imagen")) != null) {
					_bitmap = pImage.GetImagefromBytesNew(_cursor.getBlob(_cursor.getColumnIndex("Imagen")));
				}
			}

			_cursor.close();
			gds.CloseDataConnection();
			gds.Destroy();

			// Only a found image is written, so no file is created for a family with no stored
			// image.
			if ((pBasics.isNotNullAndEmpty(path))&& (_bitmap != null)) {
				_bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, path, width, height);
			}
		}

		if (_bitmap != null) {
			getSimple().setBITMAP(_bitmap);
			if (image!= null){image.setImageBitmap(getSimple().getBITMAP());}

		}else {
			// Marks the family as having no image so later pre-draw passes skip the query. The
			// view is cleared with a null bitmap.
			getSimple().imageIsNull = true;
			getSimple().setBITMAP(_bitmap);
			if (image!= null){image.setImageBitmap(getSimple().getBITMAP());}
		}
	}	

}
