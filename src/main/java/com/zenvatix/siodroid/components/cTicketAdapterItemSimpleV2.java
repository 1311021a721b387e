/*
 * Loads the picture of a ticket line's article. It first tries a cache file whose path pImageDir
 * builds from the article code and size. If that fails, it reads the Imagen blob from tm_Articulos
 * and writes a resized copy to that path. A request can take one of three routes: a shared queue
 * drained by a single AsyncTask (AddItemImageTaskInfo), a low-priority thread per request
 * (AddItemImageTaskInfoNEW), or a synchronous call on the instance (GenerateImageFromScratch).
 * Every route ends in setBITMAP, which recycles the previous bitmap and notifies the listener,
 * with imageIsNull recording whether a picture was found. itemsTaskInfo and IITP are static, so
 * every instance shares one queue and one pool task.
 */
package com.zenvatix.siodroid.components;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;

import java.io.File;
import java.util.ArrayList;

public class cTicketAdapterItemSimpleV2 {

	/**
	 * Created lazily on the first add. The pool task receives this same list object and removes
	 * each entry only after publishing its result.
	 */
	public static ArrayList<ItemImageTaskInfo> itemsTaskInfo = null;
	
	public static ItemImageTaskPool IITP= null;

	
	/**
	 * ItemImageTaskInfo does not override equals, so this removes the exact object passed in. A
	 * null list is ignored.
	 */
	public static synchronized void RemoveItemImageTaskInfo(ItemImageTaskInfo pti){

		if (itemsTaskInfo != null){
			
			itemsTaskInfo.remove(pti);
			
		}
		
	}

	public static synchronized void AddItemImageTaskInfo(ItemImageTaskInfo pti){
		
		if (itemsTaskInfo == null){
			
			itemsTaskInfo = new ArrayList<ItemImageTaskInfo>();
			
		}
		
		itemsTaskInfo.add(pti);
		
		// Only one pool task runs at a time; while IITP is set, new items just join the list
		// already being drained. The task clears IITP, under the same lock, when it finds the list
		// empty, so the next add starts a fresh task.
		if (IITP ==null){
			IITP = new ItemImageTaskPool();
			IITP.execute(itemsTaskInfo);
		}
		
		
	}
	
	/**
	 * Runs each request on its own thread, without the shared queue. Each thread delivers its
	 * result through its own Handler. Minimum priority keeps decoding from competing with the
	 * thread that created it.
	 */
	public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo pti){
		
		ItemImageThreadPool itp = new ItemImageThreadPool(pti); 
		itp.setPriority(Thread.MIN_PRIORITY);
		
		itp.start();
		
	}

	// Tells the pool task whether items remain; when none do, it clears IITP under the lock
	private static synchronized boolean hasPendingItems(ArrayList<ItemImageTaskInfo> items){
		
		if (items.size() > 0){
			return true;
		}
		IITP = null;
		return false;
		
	}

	// Doubles single quotes so the value can be embedded in a quoted SQL literal
	private static String EscapeSqlText(String value){
		
		if (value == null){
			return null;
		}
		
		return value.replace("'", "''");
		
	}

	/**
	 * Carries both the request and the result. width and height select the cache path and the
	 * resize target, and simple is the item that receives the bitmap.
	 */
	public static class ItemImageTaskInfo{
		public String codigo = null;
		public cTicketAdapterItemSimpleV2 simple = null;
		public Bitmap _bitmap = null;
		public int width =0;
		public int height = 0;

		public ImageView image;

	}
	
	/**
	 * Drains the shared list head-first in the background and publishes one result per entry.
	 */
	public static class ItemImageTaskPool extends   AsyncTask<ArrayList<ItemImageTaskInfo>, ItemImageTaskInfo, Void> {
		
		
		@Override
		protected Void doInBackground(ArrayList<ItemImageTaskInfo>... params) {

			
			while (hasPendingItems(params[0])){
				
				// Always reads index 0. The entry stays in the list until it is removed after
				// publishing, so items added meanwhile queue behind it and are handled in order.
				String fn = pImageDir.getImage(pImageDir.ImageKind.Articulo, params[0].get(0).codigo, params[0].get(0).width, params[0].get(0).height);

				Bitmap imgret = null;
				
				if ((pBasics.isNotNullAndEmpty(fn)) && (new File(fn).exists()))
				{
					
					imgret = pImage.GetImageFromFile(fn);
					
				}
				
				
				// Reached on a cache miss, or when the cache file exists but did not yield a
				// bitmap.
				if (imgret == null){
					gsGenericDataSource DS = new gsGenericDataSource(null);
					
					DS.setConnectionId("main");
					// A code such as O'Neil becomes O''Neil inside the literal.
					DS.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + EscapeSqlText(params[0].get(0).codigo) + "'");
					
					try {
						
						DS.ActivateDataConnection();
						
						advCursor CUR = DS.GetCursor().getCursor();
						
						
						if(CUR.getCount() > 0)
						{
							CUR.moveToFirst();
							
							byte[] imagen = null;
				        	
							
							// A null blob leaves imgret null, and the item will later be marked as
							// having no image.
							if (CUR.getBlob(CUR.getColumnIndex("Imagen")) != null){
				        	
				        		imagen = CUR.getBlob(CUR.getColumnIndex("Imagen"));
				        		
				        		//Creo el bitmap
				        		imgret = pImage.GetImagefromBytesNew(imagen);
				        		
				        		
				        	}
							
						}
						
						
					} finally{
						// Releases the connection even if the query or cursor throws; such an
						// exception still leaves doInBackground.
						DS.CloseDataConnection();
						DS.Destroy();
					}

					// Writes the database picture to the cache path at the requested size, so the
					// next request for the same code and size is served from the file.
					if (pBasics.isNotNullAndEmpty(fn)){
						imgret = pImage.SetFileFromBitmapAndResize(imgret, fn, params[0].get(0).width, params[0].get(0).height);
					}
					
					
				}
				
				// Publishes a fresh record so the UI thread reads a copy while the original is
				// removed from the queue.
				ItemImageTaskInfo pti = new ItemImageTaskInfo();
				
				pti._bitmap = imgret;
				pti.codigo = params[0].get(0).codigo;
				pti.height = params[0].get(0).height;
				pti.width = params[0].get(0).width;
				pti.image= params[0].get(0).image;
				pti.simple = params[0].get(0).simple;
				
				this.publishProgress(pti);
				
				cTicketAdapterItemSimpleV2.RemoveItemImageTaskInfo(params[0].get(0));
				
				
			}
			
			return null;
		}
		
        /**
         * Runs on the UI thread. Any exception from setBITMAP or the listener is swallowed, so one
         * failing item does not stop later deliveries.
         */
        protected void onProgressUpdate(ItemImageTaskInfo... values) {
        	super.onProgressUpdate(values);

        	if (values!= null){
				if (values[0].simple != null){
					try{
						values[0].simple.setBITMAP(values[0]._bitmap);
						if (values[0]._bitmap == null){
							values[0].simple.imageIsNull = true;					
						}					
						else {
							values[0].simple.imageIsNull = false;
						}
						
					} catch (Exception e){
						
					}
				}        		
        	}
        }

        /**
         * Clears the running-task marker again on the UI thread once doInBackground has returned.
         */
        protected void onPostExecute(Void result) {
        	
        	IITP = null;
        	
        }		
		
		
	}

	public static class ItemImageThreadPool extends Thread{

		
		private ItemImageTaskInfo APTI = null;
		private ItemImageTaskInfo result = null;
		
		/**
		 * A Handler built without a Looper argument binds to the constructing thread's Looper. The
		 * thread must therefore be created on a thread that has one, and handleMessage runs there
		 * rather than in run().
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try{
					if (msg.what==ItemImageThreadPool.COMPLETED){
						if (result != null){
							if (result.simple != null){
								result.simple.setBITMAP(result._bitmap);
								if (result._bitmap == null){
									result.simple.imageIsNull = true;					
								}					
								else {
									result.simple.imageIsNull = false;
								}
								
							}
						}			
					}
				} catch (Exception e){
					
				}
			}
		};		
		private static final int COMPLETED = 0;
		
		public ItemImageThreadPool(ItemImageTaskInfo _pti) {
			APTI = _pti;
		}
		
		/**
		 * Follows the same cache-then-database sequence as the pool task, for a single request.
		 */
		public void run() {
			
			String fn = pImageDir.getImage(pImageDir.ImageKind.Articulo, APTI.codigo, APTI.width, APTI.height);
			Bitmap imgret = null;
			
			if ((pBasics.isNotNullAndEmpty(fn)) && (new File(fn).exists()))
			{
				
				imgret = pImage.GetImageFromFile(fn);
				
			}
			
			
			if (imgret == null){
				gsGenericDataSource DS = new gsGenericDataSource(null);
				
				DS.setConnectionId("main");
				DS.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + EscapeSqlText(APTI.codigo) + "'");
				
				try {
					
					DS.ActivateDataConnection();
					
					advCursor CUR = DS.GetCursor().getCursor();
					
					
					if(CUR.getCount() > 0)
					{
						CUR.moveToFirst();
						
						byte[] imagen = null;
			        	
						
						if (CUR.getBlob(CUR.getColumnIndex("Imagen")) != null){
			        	
			        		imagen = CUR.getBlob(CUR.getColumnIndex("Imagen"));
			        		
			        		//Creo el bitmap
			        		imgret = pImage.GetImagefromBytesNew(imagen);
			        		
			        		
			        	}
						
					}
					
					
				} finally{
					DS.CloseDataConnection();
					DS.Destroy();
				}

				if (pBasics.isNotNullAndEmpty(fn)){
					imgret = pImage.SetFileFromBitmapAndResize(imgret, fn, APTI.width, APTI.height);
				}
				
				
			}
			
			ItemImageTaskInfo pti = new ItemImageTaskInfo();
			
			pti._bitmap = imgret;
			pti.codigo = APTI.codigo;
			pti.height = APTI.height;
			pti.width = APTI.width;
			pti.image= APTI.image;
			pti.simple = APTI.simple;
			
			setProgress(pti);
			
		}

	    /**
	     * The result is stored before the message is sent, so the handler finds it set when
	     * COMPLETED arrives.
	     */
	    private void setProgress(ItemImageTaskInfo _result) {
	    	result = _result;
	    	mHandler.sendEmptyMessage(COMPLETED);
	    }
		
	}

	
	/**
	 * The item owns this bitmap; setBITMAP recycles it when it is replaced.
	 */
	private Bitmap BITMAP = null;
	private boolean chargingImage = false;
	
	public boolean imageIsNull = false;
	
	private OnBitmapChangedListener onBitmapChangedListener = null;
	
	public void setOnBitmapChangedListener(OnBitmapChangedListener onBitmapChangedListener) {
		this.onBitmapChangedListener = onBitmapChangedListener;
	}
	
	/**
	 * The old bitmap is recycled before the swap, so nothing else may keep drawing it. The
	 * listener is notified even when the new value is null.
	 */
	public void setBITMAP(Bitmap bITMAP) {
		
		if (BITMAP != null)
		{
			BITMAP.recycle();
			BITMAP = null;
		}
		
		BITMAP = bITMAP;
		
		if (onBitmapChangedListener != null)
		{
			onBitmapChangedListener.onBitmapChanged(this);
		}
		
		
	}

	public Bitmap getBITMAP() {
		return BITMAP;
	}
	
	public boolean isChargingImage() {
		return chargingImage;
	}
	
	public void setChargingImage(boolean chargingImage) {
		this.chargingImage = chargingImage;
	}

	protected sdTicketLinea ticketLinea;

	public void setTicketLinea(sdTicketLinea ticketLinea) {
		
		this.ticketLinea = ticketLinea;
		
	}

	public sdTicketLinea getTicketLinea() {
		
		return ticketLinea;
		
	}

	/**
	 * ticketLinea must be non-null, because its article code is copied into LastArtic here.
	 */
	public cTicketAdapterItemSimpleV2(sdTicketLinea value){
		
		super();
		
		setTicketLinea(value);
		
		LastArtic = getTicketLinea().getCodigoArticulo();
		
	}

	/**
	 * Field initializers run before the constructor body, so the constructor's article code
	 * overwrites this empty string.
	 */
	public String LastArtic = "";
	
	/**
	 * Does the file and database work on the calling thread and sets the bitmap directly.
	 */
	public void GenerateImageFromScratch(int _width, int _height){
		
        sdTicketLinea ticketLinea = this.ticketLinea;
        
    	String fn = pImageDir.getImage(pImageDir.ImageKind.Articulo, ticketLinea.getCodigoArticulo(), _width, _height);
		
		Bitmap imgret = null;
    	
		if ((pBasics.isNotNullAndEmpty(fn)) && (new File(fn).exists()))
		{
			
			imgret = pImage.GetImageFromFile(fn);
			
		}
		
		
		if (imgret == null){
			gsGenericDataSource DS = new gsGenericDataSource(null);
			
			DS.setConnectionId("main");
			DS.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + EscapeSqlText(ticketLinea.getCodigoArticulo()) + "'");
			
			try {
				
				DS.ActivateDataConnection();
				
				advCursor CUR = DS.GetCursor().getCursor();
				
				
				if(CUR.getCount() > 0)
				{
					CUR.moveToFirst();
					
					byte[] imagen = null;
		        	
					
					if (CUR.getBlob(CUR.getColumnIndex("Imagen")) != null){
		        	
		        		imagen = CUR.getBlob(CUR.getColumnIndex("Imagen"));
		        		
		        		//Creo el bitmap
		        		imgret = pImage.GetImagefromBytesNew(imagen);
		        		
		        		
		        	}
					
				}
				
				
			} finally{
				DS.CloseDataConnection();
				DS.Destroy();
			}

			if (pBasics.isNotNullAndEmpty(fn)){
				imgret = pImage.SetFileFromBitmapAndResize(imgret, fn, _width, _height);
			}
			
		}

		setBITMAP(imgret);
		
		// Marks the item as having no picture when neither the cache nor the database produced
		// one.
		if (imgret == null){
		
			imageIsNull = true;		
		
		}		
		
	}
	
	
	public static interface OnBitmapChangedListener {
	    void onBitmapChanged(cTicketAdapterItemSimpleV2 item);
	}	
	
}
