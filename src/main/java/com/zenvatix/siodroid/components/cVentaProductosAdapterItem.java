/*
 * Builds and refreshes one product tile for the sales grid. The tile is a RelativeLayout whose
 * children are created once by a CreateInitial* builder and then filled on each ConstructView call
 * from the cVentaProductosAdapterItemSimple holder given to setSimple. The tile shows a name, a
 * picture or colour fill, and optional stock, units and price badges. Pictures are read from a
 * cached file or a database blob off the main thread. Either one background task does this, or a
 * static queue is drained by a single pool thread that runs at most six loader threads at once
 * under BoundedSemaphore and hands results back through a Handler.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenvatix.siobase.common.DefaultExecutorSupplier;
import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pColors;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.SimpleRoundedDrawable;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import static com.zenvatix.siobase.common.psCommon.tf_Normal;
import static com.zenvatix.siodroid.cMain.currentPragma;
import static com.zenvatix.siodroid.customize.api.cInterface.getBooleanElement;
import static com.zenvatix.siodroid.customize.api.cInterface.getColorElement;
import static com.zenvatix.siodroid.customize.api.cInterface.getDimensionElement;
import static com.zenvatix.siodroid.customize.api.cInterface.getDrawableElementAsResource;

/**
 * The tile keeps its own name and code but reads image, colour, units, price, stock and the cached
 * bitmap from the simple holder, so setSimple must be called before any Construct or Upgrade
 * method runs.
 */
public class cVentaProductosAdapterItem extends RelativeLayout {

	/**
	 * Counting gate: signals holds how many slots are in use and bound caps it. Both methods
	 * synchronize on the instance and use wait and notify, so a caller blocks instead of failing.
	 */
	public static class BoundedSemaphore {
		private int signals = 0;
		private int bound = 0;

		public BoundedSemaphore(int upperBound) {
			this.bound = upperBound;
		}

		/**
		 * Blocks while every slot is in use, then claims one. With a bound of 6, a seventh take
		 * waits until a release lowers signals from 6 to 5; the woken thread rechecks its loop
		 * condition before continuing.
		 */
		public synchronized void take() throws InterruptedException {
			while (this.signals == this.bound) {
				wait();
			}
			++this.signals;
			this.notify();
		}

		/**
		 * Mirror of take: it waits while no slot is in use, then frees one and wakes a waiter,
		 * such as a pool thread blocked in take.
		 */
		public synchronized void release() throws InterruptedException {
			while (this.signals == 0) {
				wait();
			}
			--this.signals;
			this.notify();
		}
	}

	/**
	 * Shared by every tile. The pool thread takes a slot before starting each loader thread, and
	 * mHandler releases it after the result is applied, so at most six loads are running or
	 * waiting to be applied at once.
	 */
	private static BoundedSemaphore BSEF = new BoundedSemaphore(6);

	/**
	 * Job and result record for one image load. width and height are the view's laid-out size,
	 * used to resize the cached file; codigo selects the file and database row; image and simple
	 * receive the bitmap; IsKiosk and isRounded choose the file prefix, table and drawing style.
	 */
	public static class ItemImageTaskInfo {
		public int width = 0;
		public int height = 0;
		public Bitmap _bitmap;
		public AppCompatImageView image;
		public String codigo;
		public cVentaProductosAdapterItemSimple simple;
		public boolean IsKiosk = false;
		public boolean isRounded = false;
	}

	/**
	 * Static work queue shared by all tiles. AddItemImageTaskInfoNEW creates it lazily, and the
	 * list object itself is the lock for adding and taking jobs.
	 */
	public static ArrayList<ItemImageTaskInfo> itemsTaskInfo_NEW = null;
	/**
	 * The running pool thread, or null when none is running. AddItemImageTaskInfoNEW starts a new
	 * one when it finds null, and the pool clears it as it exits.
	 */
	public static ItemImageThreadPool tPool;

	/**
	 * Consumer thread for itemsTaskInfo_NEW. It pulls jobs from the head, starts one
	 * ItemImageThreadPoolExecutor per job once BSEF grants a slot, and stops when it finds the
	 * queue empty.
	 */
	public static class ItemImageThreadPool extends Thread {

		/**
		 * This field initializer runs in the pool's constructor, so the no-argument Handler binds
		 * to the looper of the constructing thread, not the pool thread. ItemImageTask calls
		 * AddItemImageTaskInfoNEW from an onPreDraw callback on the UI thread, so results are
		 * applied there.
		 */
		private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				ItemImageTaskInfo TInfo = (ItemImageTaskInfo) msg.obj;

				try {
					// The pool posts only what 0, carrying a finished job. The holder gets the
					// bitmap first, so a later ConstructView can reuse it without reloading.
					if (msg.what == 0) {
						if (TInfo != null) {

							if (TInfo.simple != null) {
								TInfo.simple.setBITMAP(TInfo._bitmap);
							}

							// The bitmap may be null when neither the file nor the database gave
							// an image; the plain branch then clears the view through
							// setImageBitmap.
							if (TInfo.image != null) {
								if (TInfo.isRounded==true) {
									ImageSetRoundedBitmap(TInfo.image, TInfo._bitmap);
								}
								else {
									TInfo.image.setImageBitmap(TInfo._bitmap);
								}
							}

						}
					}
				} catch (Exception ex) {
				} finally {
					// Runs even when applying the bitmap throws, so each delivered result frees
					// exactly one BSEF slot. Without this release the pool would stall once six
					// loads were outstanding.
					try {
						BSEF.release();

					} catch (InterruptedException e1) {
					}
				}

			}
		};

		/**
		 * Each loop copies and removes the head job under the queue lock, then takes a BSEF slot
		 * outside the lock so other threads can keep enqueuing while it waits. The thread ends
		 * once the queue is found empty.
		 */
		@Override
		public void run() {
			try {

				// Gives this thread its own looper. Results do not pass through it, because
				// mHandler is bound to the constructing thread's looper.
				Looper.prepare();

				boolean GO_ON = true;
				while (GO_ON) {
					ItemImageTaskInfo TInfo = null;

					synchronized (itemsTaskInfo_NEW) {
						if (itemsTaskInfo_NEW.size() > 0) {

							// A fresh copy goes to the loader so the queued record can be removed
							// at once.
							ItemImageTaskInfo TInfo_Orig = itemsTaskInfo_NEW
									.get(0);
							TInfo = new ItemImageTaskInfo();
							TInfo.height = TInfo_Orig.height;
							TInfo.width = TInfo_Orig.width;
							TInfo._bitmap = TInfo_Orig._bitmap;
							TInfo.codigo = TInfo_Orig.codigo;
							TInfo.image = TInfo_Orig.image;
							TInfo.simple = TInfo_Orig.simple;
							TInfo.IsKiosk = TInfo_Orig.IsKiosk;
							TInfo.isRounded = TInfo_Orig.isRounded;

							// ItemImageTaskInfo does not override equals, so this removes the head
							// record by identity.
							itemsTaskInfo_NEW.remove(TInfo_Orig);
						}

						// An empty queue ends the loop: continue jumps to the while test, which
						// now fails.
						if (TInfo == null) {
							GO_ON = false;
							continue;
						}
					}

					try {
						// Blocks while six loads are outstanding; mHandler hands the slot back
						// after the result is applied.
						BSEF.take();

						ItemImageThreadPoolExecutor TPE = new ItemImageThreadPoolExecutor(
								TInfo);
						// Loader threads run at minimum priority so disk and decode work yields to
						// the UI thread.
						TPE.setPriority(MIN_PRIORITY);
						// The listener runs on the loader thread, so it only wraps the result in a
						// what 0 message for mHandler and touches no views.
						TPE.setOnThreadListener(new ItemImageThreadPoolExecutor.OnThreadListener() {
							@Override
							public void onFinished(final ItemImageTaskInfo Tinfo) {
								Message m = new Message();
								m.obj = Tinfo;
								m.what = 0;
								mHandler.sendMessage(m);
							}
						});
						TPE.start();

					} catch (InterruptedException e) {
					}
				}
			} finally {
				// Clearing tPool lets a later AddItemImageTaskInfoNEW start a new pool thread
				// after this one ends.
				tPool = null;
			}
		}

	}

	/**
	 * The context given to the constructor; every child view built by this class uses it.
	 */
	protected Context mContext;

	/**
	 * Data holder shared with the image loaders. They store the decoded bitmap and the imageIsNull
	 * flag in it, so a rebound tile can reuse the result.
	 */
	private cVentaProductosAdapterItemSimple simple;

	public cVentaProductosAdapterItemSimple getSimple() {
		return simple;
	}

	public void setSimple(cVentaProductosAdapterItemSimple simple) {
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

	/**
	 * ConstructView chooses the layout from the holder's hasimage and hascolor, not from the
	 * imagen, hasimage, hascolor or color kept on this view.
	 */
	private byte[] imagen;

	public byte[] getImagen() {
		return imagen;
	}

	public void setImagen(byte[] imagen) {
		this.imagen = imagen;
	}

	private boolean hasimage;

	public boolean getHasImage() {
		return hasimage;
	}

	public void setHasImage(boolean hasimage) {
		this.hasimage = hasimage;
	}

	private boolean hascolor;

	public boolean getHasColor() {
		return hascolor;
	}

	public void setHasColor(boolean hascolor) {
		this.hascolor = hascolor;
	}

	private int color;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public cVentaProductosAdapterItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public cVentaProductosAdapterItem(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * When true, CreateInitialViewWithImage skips the elevation setup. Queued image loads then use
	 * the KIOSKSUP file prefix, and both database paths read tm_ArticulosPad instead of
	 * tm_Articulos.
	 */
	public boolean IsKiosk = false;

	/**
	 * False forces the text-only layouts even when the holder has an image. In rounded mode it
	 * also drops the round colour swatch.
	 */
	private boolean imagesVisibility = true;
	public void setImagesVisibility(boolean value) {
		imagesVisibility = value;
	}

	/**
	 * Must be set before the first ConstructView. The units badge is created only inside the
	 * CreateInitial* builders, and each tile runs a builder once.
	 */
	private boolean unitsState = false;
	public boolean isUnitsState() {
		return unitsState;
	}
	public void setUnitsState(boolean value) {
		unitsState = value;
	}

	/**
	 * Same rule as unitsState, applied to the price badge.
	 */
	private boolean pricesState = false;
	public boolean isPricesState() {
		return pricesState;
	}
	public void setPricesState(boolean value) {
		pricesState = value;
	}

	// -------------------------------------
	// ESTRUCTURA DE CONTROLES INTERNOS
	// -------------------------------------
	boolean InternalStructCreated = false;
	/**
	 * Children filled by the builders. Which ones stay null depends on the builder used and on
	 * unitsState and pricesState, which is why the Upgrade methods null-check the badge views
	 * before use.
	 */
	AppCompatImageView ProductImage = null;
	RoundedImageView RoundedProductImage = null;
	ImageView StockAlertImage = null;
	LinearLayout LayoutExternalText = null;
	LinearLayout LayoutInternalTextHeader = null;
	LinearLayout LayoutInternalTextFooter = null;
	TextView ProductText = null;
	LinearLayout UnitsImage = null;
	TextView UnitsText = null;
	LinearLayout PriceImage = null;
	TextView PriceText = null;

	/**
	 * Caption colour for colour-filled tiles. CreateProductDrawable sets it from the fill colour
	 * or restores it from the holder's cache; it stays black until then.
	 */
	int COLORTEXTO = Color.BLACK;

	/**
	 * Image layout: the picture fills the tile, badges sit in its top corners, and a vertical
	 * LinearLayout on top places the caption in a footer strip over the bottom of the picture.
	 * Children draw in the order they are added, so the text overlay, added last, draws above the
	 * picture and the badges.
	 */
	protected void CreateInitialViewWithImage() {

		// ------------------------------
		// NORMAL BACKGROUND
		// ------------------------------
		setBackgroundResource(getDrawableElementAsResource(currentPragma.PRAGMAKIND, "drawableproductoventa_normal", ""));
		// Kiosk tiles keep the default clipping and get no elevation.
		if (IsKiosk == false) {
			if (getBooleanElement(currentPragma.PRAGMAKIND, "SalesProductsWithElevation", "")) {
				// Turning clipping off lets the elevation shadow draw outside the tile bounds.
				setClipChildren(false);
				setClipToPadding(false);
				// setElevation exists only from Lollipop on; older devices get no shadow.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					setElevation(getDimensionElement(currentPragma.PRAGMAKIND, "SalesProductsElevation",""));

				}
			} else {
				setClipChildren(true);
				setClipToPadding(true);
			}
		}

		// ------------------------------
		// PRODUCT IMAGE
		// ------------------------------
		ProductImage = new AppCompatImageView(mContext);

		RelativeLayout.LayoutParams PIrlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		PIrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ProductImage.setLayoutParams(PIrlp);

		ProductImage.setAdjustViewBounds(true);
		// CENTER_CROP fills the whole tile and trims the overflow instead of leaving bars.
		ProductImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		ProductImage.setBackgroundResource(getDrawableElementAsResource(currentPragma.PRAGMAKIND, "drawableproductoventa_imagebackground", ""));
		addView(ProductImage);

		// ------------------------------
		// STOCK ALERT IMAGE
		// ------------------------------
		StockAlertImage = new ImageView(mContext);

		RelativeLayout.LayoutParams SIrlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		SIrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		SIrlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Negative top and right margins of one pixel push the alert icon one pixel past the
		// tile's top-right corner.
		SIrlp.setMargins(0, -1, -1, 0);
		StockAlertImage.setLayoutParams(SIrlp);

		StockAlertImage.setAdjustViewBounds(true);
		StockAlertImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		StockAlertImage.setAlpha(0.8f);
		// Hidden until ShowStockInfo finds stock below the minimum.
		StockAlertImage.setVisibility(View.GONE);
		addView(StockAlertImage);

		// ------------------------------
		// PRODUCT UNIDADES IMAGE and TEXT
		// ------------------------------

		int wImgPx = 25;
		int hImgPx = 22;
		int mgXPx = 2;
		int mgYPx = 2;

		// When isPlus8Inch holds, the badge grows from 25 by 22 to 40 by 40 and its margins from 2
		// to 4. These values pass through pBasics.dpToPx before use.
		if (pBasics.isPlus8Inch()) {
			hImgPx = 40;
			wImgPx = 40;
			mgXPx = 4;
			mgYPx = 4;
		}

		if (isUnitsState()) {

			UnitsImage = new LinearLayout(mContext);
			RelativeLayout.LayoutParams UIrlp = new RelativeLayout.LayoutParams(pBasics.dpToPx(mContext, wImgPx), pBasics.dpToPx(mContext, hImgPx));
			UIrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			UIrlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			UIrlp.setMargins(pBasics.dpToPx(mContext, mgXPx), pBasics.dpToPx(mContext, mgYPx), 0, 0);
			UnitsImage.setLayoutParams(UIrlp);

			// The badge background key switches to the pda variant when isPlus8Inch is false.
			String DW_NAME = ((pBasics.isPlus8Inch()) ? "drawableunitsinpack" : "drawableunitsinpackpda");
			// setBackground needs Jelly Bean; earlier releases get the same drawable through
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				UnitsImage.setBackground(getResources().getDrawable(getDrawableElementAsResource(currentPragma.PRAGMAKIND, DW_NAME, "")));
			} else {
				UnitsImage.setBackgroundDrawable(getResources().getDrawable(getDrawableElementAsResource(currentPragma.PRAGMAKIND, DW_NAME, "")));
			}

			UnitsImage.setAlpha(1.00f);
			// Stays hidden until UpgradeUnidades sees a non-zero quantity.
			UnitsImage.setVisibility(View.GONE);

			UnitsText = new TextView(mContext);
			LinearLayout.LayoutParams UItlp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			UnitsText.setLayoutParams(UItlp);

			UnitsText.setGravity(Gravity.CENTER);
			UnitsText.setLines(1);
			UnitsText.setMaxLines(1);

			// Size bands by screenInches: under 8 gives 10, up to 20 gives 12, and larger gives
			// 20. A 10 inch screen therefore gets 12 dip.
			if (pBasics.screenInches < 8) {
				UnitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			} else if (pBasics.screenInches <= 20) {
				UnitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			} else {
				UnitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			}

			// A 0.8 spacing multiplier tightens the single line so it fits the fixed badge height.
			UnitsText.setLineSpacing(0.0f, 0.8f);
			UnitsText.setTextColor(Color.WHITE);
			UnitsImage.addView(UnitsText);
			addView(UnitsImage);

		}

		// ------------------------------
		// PRODUCT PRICES IMAGE and TEXT
		// ------------------------------
		if (isPricesState()) {

			PriceImage = new LinearLayout(mContext);
			// The price badge is as wide as its text and as tall as the units badge, with the same
			// margins mirrored from the top-right corner.
			RelativeLayout.LayoutParams PRrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, pBasics.dpToPx(mContext, hImgPx));
			PRrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			PRrlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			PRrlp.setMargins(0, pBasics.dpToPx(mContext, mgYPx), pBasics.dpToPx(mContext, mgXPx), 0);
			PriceImage.setLayoutParams(PRrlp);

			String DW_NAME = ((pBasics.isPlus8Inch()) ? "drawablepricesinpack" : "drawablepricesinpackpda");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				PriceImage.setBackground(getResources().getDrawable(getDrawableElementAsResource(currentPragma.PRAGMAKIND, DW_NAME, "")));
			} else {
				PriceImage.setBackgroundDrawable(getResources().getDrawable(getDrawableElementAsResource(currentPragma.PRAGMAKIND, DW_NAME, "")));
			}

			PriceImage.setAlpha(1.00f);
			PriceImage.setVisibility(View.GONE);

			PriceText = new TextView(mContext);
			LinearLayout.LayoutParams PItlp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			PriceText.setLayoutParams(PItlp);

			// Right alignment keeps the amount against the corner as the text grows.
			PriceText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			PriceText.setLines(1);
			PriceText.setMaxLines(1);

			// Same banding as the units text, but the sizes are 10, 13 and 16.
			if (pBasics.screenInches < 8) {
				PriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			} else if (pBasics.screenInches <= 20) {
				PriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			} else {
				PriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			}

			PriceText.setLineSpacing(0.0f, 0.8f);
			PriceText.setTextColor(Color.WHITE);
			PriceImage.addView(PriceText);
			addView(PriceImage);
		}

		// ------------------------------
		// LAYOUTEXTERNALTEXT
		// ------------------------------
		LayoutExternalText = new LinearLayout(mContext);

		RelativeLayout.LayoutParams IRlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutExternalText.setLayoutParams(IRlp);

		// A weight sum of 8, with children weighted 5 and 3, gives the header five eighths of the
		// height and the footer three eighths. A tile 160 px tall gets a 100 px header and a 60 px
		// footer.
		LayoutExternalText.setWeightSum(8.0f);
		LayoutExternalText.setOrientation(LinearLayout.VERTICAL);

		// ------------------------------
		// LAYOUTINTERNALTEXTHEADER
		// ------------------------------
		LayoutInternalTextHeader = new LinearLayout(mContext);

		// Zero height with weight 5 lets the weight alone decide the header size.
		LinearLayout.LayoutParams ITHlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 5f);
		LayoutInternalTextHeader.setLayoutParams(ITHlp);
		LayoutInternalTextHeader.setOrientation(LinearLayout.VERTICAL);
		// In this layout the header holds no children; it only carries a themed background over
		// the picture.
		LayoutInternalTextHeader.setBackgroundResource(getDrawableElementAsResource(currentPragma.PRAGMAKIND, "drawableproductoventa_header", ""));

		LayoutExternalText.addView(LayoutInternalTextHeader);

		// ------------------------------
		// LAYOUTINTERNALTEXTFOOTER
		// ------------------------------
		LayoutInternalTextFooter = new LinearLayout(mContext);

		LinearLayout.LayoutParams ITFlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 3f);
		LayoutInternalTextFooter.setLayoutParams(ITFlp);
		LayoutInternalTextFooter.setOrientation(LinearLayout.VERTICAL);
		LayoutInternalTextFooter.setGravity(Gravity.CENTER_VERTICAL);
		// Two units of side padding keep the caption off the tile edges.
		LayoutInternalTextFooter.setPadding(pBasics.dpToPx(mContext, 2), 0, pBasics.dpToPx(mContext, 2), 0);
		LayoutInternalTextFooter.setBackgroundResource(getDrawableElementAsResource(currentPragma.PRAGMAKIND, "drawableproductoventa_footer", ""));

		// ------------------------------
		// PRODUCT TEXT
		// ------------------------------
		ProductText = new TextView(mContext);

		LinearLayout.LayoutParams SItlp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		ProductText.setLayoutParams(SItlp);

		ProductText.setGravity(Gravity.CENTER);
		// The builder fixes the caption at two lines; ConstructView_WITHIMAGE sets two again along
		// with its own font size.
		ProductText.setLines(2);
		ProductText.setMaxLines(2);

		// Initial caption size only: ConstructView_WITHIMAGE replaces it when data is bound.
		if (pBasics.screenInches <= 20)
			ProductText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		else
			ProductText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);

		ProductText.setLineSpacing(0.0f, 0.8f);
		LayoutInternalTextFooter.addView(ProductText);

		LayoutExternalText.addView(LayoutInternalTextFooter);

		addView(LayoutExternalText);

		// Stops the ConstructView methods from rebuilding the children on later calls.
		InternalStructCreated = true;
	}

	/**
	 * Rounded image layout. The same 5 to 3 header and footer split fills the tile, but the
	 * picture sits inside the header, centred and shrunk to a square. The badges and caption are
	 * laid out as in the plain layout, and no elevation is configured.
	 */
	protected void CreateInitialRoundedViewWithImage() {

		RelativeLayout.LayoutParams Operlp;
		RelativeLayout.LayoutParams PIrlp;

		// ------------------------------
		// NORMAL BACKGROUND
		// ------------------------------
		setBackgroundResource(getDrawableElementAsResource(currentPragma.PRAGMAKIND, "drawableproductoventa_normal", ""));
		//
		// ------------------------------
		// LAYOUTEXTERNALTEXT
		// ------------------------------
		LayoutExternalText = new LinearLayout(mContext);

		Operlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutExternalText.setLayoutParams(Operlp);

		LayoutExternalText.setWeightSum(8.0f);
		LayoutExternalText.setOrientation(LinearLayout.VERTICAL);

		// ------------------------------
		// LAYOUTINTERNALTEXTHEADER
		// ------------------------------
		LayoutInternalTextHeader = new LinearLayout(mContext);

		LinearLayout.LayoutParams ITHlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 5f);
		LayoutInternalTextHeader.setLayoutParams(ITHlp);
		LayoutInternalTextHeader.setOrientation(LinearLayout.VERTICAL);
		// Centring in both directions puts the square picture in the middle of a wider or taller
		// header.
		LayoutInternalTextHeader.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		LayoutInternalTextHeader.setBackgroundResource(getDrawableElementAsResource(currentPragma.PRAGMAKIND, "drawableproductoventa_header", ""));

		LayoutExternalText.addView(LayoutInternalTextHeader);

		// ------------------------------
		// LAYOUTINTERNALTEXTFOOTER
		// ------------------------------
		LayoutInternalTextFooter = new LinearLayout(mContext);

		LinearLayout.LayoutParams ITFlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 3f);
		LayoutInternalTextFooter.setLayoutParams(ITFlp);
		LayoutInternalTextFooter.setOrientation(LinearLayout.VERTICAL);
		LayoutInternalTextFooter.setGravity(Gravity.CENTER_VERTICAL);
		LayoutInternalTextFooter.setPadding(pBasics.dpToPx(mContext, 2), 0, pBasics.dpToPx(mContext, 2), 0);
		LayoutInternalTextFooter.setBackgroundResource(getDrawableElementAsResource(currentPragma.PRAGMAKIND, "drawableproductoventa_footer", ""));

		LayoutExternalText.addView(LayoutInternalTextFooter);

		// The text layers are added first here, so the stock, units and price badges added later
		// draw on top of the header.
		addView(LayoutExternalText);

		// ------------------------------
		// PRODUCT IMAGE
		// ------------------------------
		AppCompatImageView ProductImageTEMP = new AppCompatImageView(mContext) {
			// Forces a square from the smaller offered dimension. A header 200 px wide and 100 px
			// tall gives a 100 by 100 picture.
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = MeasureSpec.getSize(widthMeasureSpec);
				int height = MeasureSpec.getSize(heightMeasureSpec);
				int drawableDim = Math.min(width, height);
				setMeasuredDimension(drawableDim, drawableDim);
			}
		};
		ProductImage = ProductImageTEMP;

		PIrlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		PIrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ProductImage.setLayoutParams(PIrlp);

		ProductImage.setAdjustViewBounds(true);
		ProductImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Two units of padding and a transparent background leave a ring of the header visible
		// around the rounded bitmap.
		int PADDING = pBasics.DPtoPixels(2);
		ProductImage.setPadding(PADDING, PADDING, PADDING, PADDING);
		ProductImage.setBackgroundColor(0); // Color.TRANSPARENT
		// The picture is a child of the header LinearLayout, which converts the RelativeLayout
		// params and drops their rules. The header's gravity positions the picture instead.
		LayoutInternalTextHeader.addView(ProductImage);

		// ------------------------------
        // STOCK ALERT IMAGE
        // ------------------------------
        StockAlertImage = new ImageView(mContext);

        RelativeLayout.LayoutParams SIrlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        SIrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        SIrlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        SIrlp.setMargins(0, -1, -1, 0);
        StockAlertImage.setLayoutParams(SIrlp);

        StockAlertImage.setAdjustViewBounds(true);
        StockAlertImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        StockAlertImage.setAlpha(0.8f);
        StockAlertImage.setVisibility(View.GONE);
        addView(StockAlertImage);

		// ------------------------------
		// PRODUCT UNIDADES IMAGE and TEXT
		// ------------------------------

		int wImgPx = 25;
		int hImgPx = 22;
		int mgXPx = 2;
		int mgYPx = 2;

		if (pBasics.isPlus8Inch()) {
			hImgPx = 40;
			wImgPx = 40;
			mgXPx = 4;
			mgYPx = 4;
		}

		if (isUnitsState()) {

			UnitsImage = new LinearLayout(mContext);
			RelativeLayout.LayoutParams UIrlp = new RelativeLayout.LayoutParams(pBasics.dpToPx(mContext, wImgPx), pBasics.dpToPx(mContext, hImgPx));
			UIrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			UIrlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			UIrlp.setMargins(pBasics.dpToPx(mContext, mgXPx), pBasics.dpToPx(mContext, mgYPx), 0, 0);
			UnitsImage.setLayoutParams(UIrlp);

			String DW_NAME = ((pBasics.isPlus8Inch()) ? "drawableunitsinpack" : "drawableunitsinpackpda");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				UnitsImage.setBackground(getResources().getDrawable(getDrawableElementAsResource(currentPragma.PRAGMAKIND, DW_NAME, "")));
			} else {
				UnitsImage.setBackgroundDrawable(getResources().getDrawable(getDrawableElementAsResource(currentPragma.PRAGMAKIND, DW_NAME, "")));
			}

			UnitsImage.setAlpha(1.00f);
			UnitsImage.setVisibility(View.GONE);

			UnitsText = new TextView(mContext);
			LinearLayout.LayoutParams UItlp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			UnitsText.setLayoutParams(UItlp);

			UnitsText.setGravity(Gravity.CENTER);
			UnitsText.setLines(1);
			UnitsText.setMaxLines(1);

			if (pBasics.screenInches < 8) {
				UnitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			} else if (pBasics.screenInches <= 20) {
				UnitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			} else {
				UnitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			}

			UnitsText.setLineSpacing(0.0f, 0.8f);
			UnitsText.setTextColor(Color.WHITE);
			UnitsImage.addView(UnitsText);
			addView(UnitsImage);

		}

		// ------------------------------
		// PRODUCT PRICES IMAGE and TEXT
		// ------------------------------
		if (isPricesState()) {

			PriceImage = new LinearLayout(mContext);
			RelativeLayout.LayoutParams PRrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, pBasics.dpToPx(mContext, hImgPx));
			PRrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			PRrlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			PRrlp.setMargins(0, pBasics.dpToPx(mContext, mgYPx), pBasics.dpToPx(mContext, mgXPx), 0);
			PriceImage.setLayoutParams(PRrlp);

			String DW_NAME = ((pBasics.isPlus8Inch()) ? "drawablepricesinpack" : "drawablepricesinpackpda");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				PriceImage.setBackground(getResources().getDrawable(getDrawableElementAsResource(currentPragma.PRAGMAKIND, DW_NAME, "")));
			} else {
				PriceImage.setBackgroundDrawable(getResources().getDrawable(getDrawableElementAsResource(currentPragma.PRAGMAKIND, DW_NAME, "")));
			}

			PriceImage.setAlpha(1.00f);
			PriceImage.setVisibility(View.GONE);

			PriceText = new TextView(mContext);
			LinearLayout.LayoutParams PItlp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			PriceText.setLayoutParams(PItlp);

			PriceText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			PriceText.setLines(1);
			PriceText.setMaxLines(1);

			if (pBasics.screenInches < 8) {
				PriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			} else if (pBasics.screenInches <= 20) {
				PriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			} else {
				PriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			}

			PriceText.setLineSpacing(0.0f, 0.8f);
			PriceText.setTextColor(Color.WHITE);

			PriceImage.addView(PriceText);
			addView(PriceImage);
		}

		// ------------------------------
		// PRODUCT TEXT
		// ------------------------------
		ProductText = new TextView(mContext);

		LinearLayout.LayoutParams SItlp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		ProductText.setLayoutParams(SItlp);

		ProductText.setGravity(Gravity.CENTER);
		ProductText.setLines(2);
		ProductText.setMaxLines(2);

		if (pBasics.screenInches <= 20)
			ProductText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		else
			ProductText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);

		ProductText.setLineSpacing(0.0f, 0.8f);
		LayoutInternalTextFooter.addView(ProductText);

		// From here on, ConstructRoundedView_WITHIMAGE and ConstructRoundedView_WITHOUTIMAGE fill
		// these children instead of rebuilding them.
		InternalStructCreated = true;
	}

	/**
	 * Text-only layout: there is no picture and no header or footer. The caption fills the whole
	 * tile and the badges overlay its corners. ConstructView_WITHOUTIMAGE sets the tile background
	 * later, and unlike the image layout, elevation is applied here for kiosk tiles too.
	 */
	protected void CreateInitialViewWithoutImage() {
		if (getBooleanElement(currentPragma.PRAGMAKIND, "SalesProductsWithElevation", "")) {
			setClipChildren(false);
			setClipToPadding(false);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				setElevation(getDimensionElement(currentPragma.PRAGMAKIND, "SalesProductsElevation",""));
			}
		} else {
			setClipChildren(true);
			setClipToPadding(true);
		}

		// ------------------------------
		// STOCK ALERT IMAGE
		// ------------------------------
		StockAlertImage = new ImageView(mContext);

		RelativeLayout.LayoutParams SIrlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		SIrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		SIrlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		SIrlp.setMargins(0, -1, -1, 0);
		StockAlertImage.setLayoutParams(SIrlp);

		StockAlertImage.setAdjustViewBounds(true);
		StockAlertImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		StockAlertImage.setAlpha(0.8f);
		StockAlertImage.setVisibility(View.GONE);
		addView(StockAlertImage);

		// ------------------------------
		// PRODUCT UNIDADES IMAGE and TEXT
		// ------------------------------

		int wImgPx = 25;
		int hImgPx = 22;
		int mgXPx = 2;
		int mgYPx = 2;

		if (pBasics.isPlus8Inch()) {
			hImgPx = 40;
			wImgPx = 40;
			mgXPx = 4;
			mgYPx = 4;
		}

		if (isUnitsState()) {

			UnitsImage = new LinearLayout(mContext);
			RelativeLayout.LayoutParams UIrlp = new RelativeLayout.LayoutParams(pBasics.dpToPx(mContext, wImgPx), pBasics.dpToPx(mContext, hImgPx));
			UIrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			UIrlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			UIrlp.setMargins(pBasics.dpToPx(mContext, mgXPx), pBasics.dpToPx(mContext, mgYPx), 0, 0);
			UnitsImage.setLayoutParams(UIrlp);

			String DW_NAME = ((pBasics.isPlus8Inch()) ? "drawableunitsinpack" : "drawableunitsinpackpda");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				UnitsImage.setBackground(getResources().getDrawable(getDrawableElementAsResource(currentPragma.PRAGMAKIND, DW_NAME, "")));
			} else {
				UnitsImage.setBackgroundDrawable(getResources().getDrawable(getDrawableElementAsResource(currentPragma.PRAGMAKIND, DW_NAME, "")));
			}

			UnitsImage.setAlpha(1.00f);
			UnitsImage.setVisibility(View.GONE);

			UnitsText = new TextView(mContext);
			LinearLayout.LayoutParams UItlp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			UnitsText.setLayoutParams(UItlp);

			UnitsText.setGravity(Gravity.CENTER);
			UnitsText.setLines(1);
			UnitsText.setMaxLines(1);

			if (pBasics.screenInches < 8) {
				UnitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			} else if (pBasics.screenInches <= 20) {
				UnitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			} else {
				UnitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			}

			UnitsText.setLineSpacing(0.0f, 0.8f);
			UnitsText.setTextColor(Color.WHITE);
			UnitsImage.addView(UnitsText);
			addView(UnitsImage);

		}

		// ------------------------------
		// PRODUCT PRICES IMAGE and TEXT
		// ------------------------------
		if (isPricesState()) {

			PriceImage = new LinearLayout(mContext);
			RelativeLayout.LayoutParams PIrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, pBasics.dpToPx(mContext, hImgPx));
			PIrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			PIrlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			PIrlp.setMargins(0, pBasics.dpToPx(mContext, mgYPx), pBasics.dpToPx(mContext, mgXPx), 0);
			PriceImage.setLayoutParams(PIrlp);

			String DW_NAME = ((pBasics.isPlus8Inch()) ? "drawablepricesinpack" : "drawablepricesinpackpda");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				PriceImage.setBackground(getResources().getDrawable(getDrawableElementAsResource(currentPragma.PRAGMAKIND, DW_NAME, "")));
			} else {
				PriceImage.setBackgroundDrawable(getResources().getDrawable(getDrawableElementAsResource(currentPragma.PRAGMAKIND, DW_NAME, "")));
			}

			PriceImage.setAlpha(1.00f);
			PriceImage.setVisibility(View.GONE);

			PriceText = new TextView(mContext);
			LinearLayout.LayoutParams PItlp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			PriceText.setLayoutParams(PItlp);

			PriceText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			PriceText.setLines(1);
			PriceText.setMaxLines(1);

			if (pBasics.screenInches < 8) {
				PriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			} else if (pBasics.screenInches <= 20) {
				PriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			} else {
				PriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			}

			PriceText.setLineSpacing(0.0f, 0.8f);
			PriceText.setTextColor(Color.WHITE);

			PriceImage.addView(PriceText);
			addView(PriceImage);
		}

		// ------------------------------
		// PRODUCT TEXT
		// ------------------------------
		ProductText = new TextView(mContext);

		LinearLayout.LayoutParams SItlp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		ProductText.setLayoutParams(SItlp);

		ProductText.setGravity(Gravity.CENTER);
		// Padding goes on the caption itself because this layout has no footer container.
		ProductText.setPadding(pBasics.dpToPx(mContext, 2), 0, pBasics.dpToPx(mContext, 2), 0);
		ProductText.setLines(2);
		ProductText.setMaxLines(2);

		if (pBasics.screenInches <= 20)
			ProductText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		else
			ProductText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);

		ProductText.setLineSpacing(0.0f, 0.8f);

		// Added after the badges, so the caption draws above them where they overlap.
		addView(ProductText);

		InternalStructCreated = true;
	}

	/**
	 * Rounded variant of the text-only layout. It sets the themed normal background and builds the
	 * same alert, badges and full-tile caption, with no elevation handling.
	 */
	protected void CreateInitialRoundedViewWithoutImage() {

		// ------------------------------
		// NORMAL BACKGROUND
		// ------------------------------
		setBackgroundResource(getDrawableElementAsResource(currentPragma.PRAGMAKIND, "drawableproductoventa_normal", ""));

		// ------------------------------
		// STOCK ALERT IMAGE
		// ------------------------------
		StockAlertImage = new ImageView(mContext);

		RelativeLayout.LayoutParams SIrlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		SIrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		SIrlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		SIrlp.setMargins(0, -1, -1, 0);
		StockAlertImage.setLayoutParams(SIrlp);

		StockAlertImage.setAdjustViewBounds(true);
		StockAlertImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		StockAlertImage.setAlpha(0.8f);
		StockAlertImage.setVisibility(View.GONE);
		addView(StockAlertImage);

		// ------------------------------
		// PRODUCT UNIDADES IMAGE and TEXT
		// ------------------------------

		int wImgPx = 25;
		int hImgPx = 22;
		int mgXPx = 2;
		int mgYPx = 2;

		if (pBasics.isPlus8Inch()) {
			hImgPx = 40;
			wImgPx = 40;
			mgXPx = 4;
			mgYPx = 4;
		}

		if (isUnitsState()) {

			UnitsImage = new LinearLayout(mContext);
			RelativeLayout.LayoutParams UIrlp = new RelativeLayout.LayoutParams(pBasics.dpToPx(mContext, wImgPx), pBasics.dpToPx(mContext, hImgPx));
			UIrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			UIrlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			UIrlp.setMargins(pBasics.dpToPx(mContext, mgXPx), pBasics.dpToPx(mContext, mgYPx), 0, 0);
			UnitsImage.setLayoutParams(UIrlp);

			String DW_NAME = ((pBasics.isPlus8Inch()) ? "drawableunitsinpack" : "drawableunitsinpackpda");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				UnitsImage.setBackground(getResources().getDrawable(getDrawableElementAsResource(currentPragma.PRAGMAKIND, DW_NAME, "")));
			} else {
				UnitsImage.setBackgroundDrawable(getResources().getDrawable(getDrawableElementAsResource(currentPragma.PRAGMAKIND, DW_NAME, "")));
			}

			UnitsImage.setAlpha(1.00f);
			UnitsImage.setVisibility(View.GONE);

			UnitsText = new TextView(mContext);
			LinearLayout.LayoutParams UItlp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			UnitsText.setLayoutParams(UItlp);

			UnitsText.setGravity(Gravity.CENTER);
			UnitsText.setLines(1);
			UnitsText.setMaxLines(1);

			if (pBasics.screenInches < 8) {
				UnitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			} else if (pBasics.screenInches <= 20) {
				UnitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			} else {
				UnitsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			}

			UnitsText.setLineSpacing(0.0f, 0.8f);
			UnitsText.setTextColor(Color.WHITE);
			UnitsImage.addView(UnitsText);
			addView(UnitsImage);

		}

		// ------------------------------
		// PRODUCT PRICES IMAGE and TEXT
		// ------------------------------
		if (isPricesState()) {

			PriceImage = new LinearLayout(mContext);
			RelativeLayout.LayoutParams PIrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, pBasics.dpToPx(mContext, hImgPx));
			PIrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			PIrlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			PIrlp.setMargins(0, pBasics.dpToPx(mContext, mgYPx), pBasics.dpToPx(mContext, mgXPx), 0);
			PriceImage.setLayoutParams(PIrlp);

			String DW_NAME = ((pBasics.isPlus8Inch()) ? "drawablepricesinpack" : "drawablepricesinpackpda");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				PriceImage.setBackground(getResources().getDrawable(getDrawableElementAsResource(currentPragma.PRAGMAKIND, DW_NAME, "")));
			} else {
				PriceImage.setBackgroundDrawable(getResources().getDrawable(getDrawableElementAsResource(currentPragma.PRAGMAKIND, DW_NAME, "")));
			}

			PriceImage.setAlpha(1.00f);
			PriceImage.setVisibility(View.GONE);

			PriceText = new TextView(mContext);
			LinearLayout.LayoutParams PItlp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			PriceText.setLayoutParams(PItlp);

			PriceText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			PriceText.setLines(1);
			PriceText.setMaxLines(1);

			if (pBasics.screenInches < 8) {
				PriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			} else if (pBasics.screenInches <= 20) {
				PriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			} else {
				PriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			}

			PriceText.setLineSpacing(0.0f, 0.8f);
			PriceText.setTextColor(Color.WHITE);

			PriceImage.addView(PriceText);
			addView(PriceImage);
		}

		// ------------------------------
		// PRODUCT TEXT
		// ------------------------------
		ProductText = new TextView(mContext);

		LinearLayout.LayoutParams SItlp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		ProductText.setLayoutParams(SItlp);

		ProductText.setGravity(Gravity.CENTER);
		ProductText.setPadding(pBasics.dpToPx(mContext, 2), 0, pBasics.dpToPx(mContext, 2), 0);
		ProductText.setLines(2);
		ProductText.setMaxLines(2);

		if (pBasics.screenInches <= 20) {
			ProductText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		} else {
			ProductText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
		}

		ProductText.setLineSpacing(0.0f, 0.8f);
		addView(ProductText);

		InternalStructCreated = true;
	}

	private boolean isRoundedImages() {
		boolean GOON = false;

		switch (psCommon.currentPragma.PRAGMAKIND) {
			case factorypos_market:
			case factorypos_cashr_market:
				if (pBasics.isEquals("R", gsConfigData.GetConfig("CAJA", "ROUNDPRODUCTS"))) {
					GOON = true;
				}

			// The market cases fall through to here, and this only breaks, so GOON keeps the value
			// set above.
			default:
				break;

		}

		return GOON;
	}

	public void ConstructView(boolean withData) {
		if (!isRoundedImages()) {
			if (getSimple().hasimage && !getSimple().hascolor && imagesVisibility) {
				ConstructView_WITHIMAGE(withData);
			} else {
				ConstructView_WITHOUTIMAGE(withData);
			}
		} else {
			if (getSimple().hasimage && !getSimple().hascolor && imagesVisibility) {
				ConstructRoundedView_WITHIMAGE(withData);
			} else {
				ConstructRoundedView_WITHOUTIMAGE(withData);
			}
		}
	}

	/**
	 * Text size follows the screen: 16 when isPlus6Inch holds, else 10, and 24 from 20 inches up.
	 * A 21 inch screen gets 24 whatever isPlus6Inch says.
	 */
	public void ConstructView_WITHIMAGE(boolean withData) {

		int TEXTSIZE = 16;

		if (pBasics.isPlus6Inch())
			TEXTSIZE = 16;
		else
			TEXTSIZE = 10;

		if (pBasics.screenInches >= 20) {
			TEXTSIZE = 24;
		}

		// Builds the children only on the first call; later calls only refresh their content.
		if (!InternalStructCreated) {
			CreateInitialViewWithImage();
		}

		// With withData false, a caller can build the structure early without binding any content.
		if (!withData) {
			return;
		}

		// Clipping to the outline makes the picture follow the shape of its background drawable,
		// such as rounded corners.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			ProductImage.setClipToOutline(true);
		}

		ProductText.setText(getNombre());
		ProductText.setTypeface(tf_Normal);
		ProductText.setTextColor(getColorElement(currentPragma.PRAGMAKIND, "productoventacaptioncolor", ""));
		// setTextSize with a bare number uses scaled pixels and replaces the dip size set by the
		// builder.
		ProductText.setTextSize(TEXTSIZE);
		ProductText.setLines(2);
		ProductText.setMaxLines(2);

		// Any failure here is swallowed, so the stock, units and price refresh below still runs. A
		// bitmap already in the holder is shown at once; otherwise DoImageStuff loads one in the
		// background.
		try {

			if (getSimple().getBITMAP() != null) {
				ProductImage.setImageBitmap(getSimple().getBITMAP());
			} else {
				DoImageStuff();
			}

		} catch (Exception ex) {
		}

		// Stock Info
		UpgradeStock();

		// Unidades Info
		UpgradeUnidades();

		// Precios Info
		UpgradePrecios();
	}

	/**
	 * Same steps as ConstructView_WITHIMAGE, but the structure comes from
	 * CreateInitialRoundedViewWithImage and a cached bitmap is drawn through
	 * ImageSetRoundedBitmap.
	 */
	public void ConstructRoundedView_WITHIMAGE(boolean withData) {
		int TEXTSIZE = 16;

		if (pBasics.isPlus6Inch())
			TEXTSIZE = 16;
		else
			TEXTSIZE = 10;

		if (pBasics.screenInches >= 20) {
			TEXTSIZE = 24;
		}

		if (!InternalStructCreated) {
				CreateInitialRoundedViewWithImage();
		}

		if (!withData) {
			return;
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			ProductImage.setClipToOutline(true);
		}

		ProductText.setText(getNombre());
		ProductText.setTypeface(tf_Normal);
		ProductText.setTextColor(getColorElement(currentPragma.PRAGMAKIND, "productoventacaptioncolor", ""));
		ProductText.setTextSize(TEXTSIZE);
		ProductText.setLines(2);
		ProductText.setMaxLines(2);

		try {

			if (getSimple().getBITMAP() != null) {
					ImageSetRoundedBitmap(ProductImage, getSimple().getBITMAP());
			} else {
				DoImageStuff();
			}

		} catch (Exception ex) {
		}

		// Stock Info
		UpgradeStock();

		// Unidades Info
		UpgradeUnidades();

		// Precios Info
		UpgradePrecios();
	}

	/**
	 * Fills the text-only layout. A holder colour becomes a StateListDrawable background;
	 * otherwise the themed drawableproductoventa resource is used. The caption gets up to five
	 * lines at size 18, or 13 without isPlus6Inch, or 30 from 20 inches up.
	 */
	public void ConstructView_WITHOUTIMAGE(boolean withData) {

		if (!InternalStructCreated) {
			CreateInitialViewWithoutImage();
		}

		if (!withData) {
			return;
		}

		if (getSimple().getHasColor()) {
			StateListDrawable states = new StateListDrawable();
			// States are matched in order, so pressed and focused must come before the empty
			// catch-all set. Once CreateProductDrawable has cached a drawable in the holder, it
			// returns that drawable for all three states.
			states.addState(new int[]{android.R.attr.state_pressed}, CreateProductDrawable(getSimple().getColor(), true));
			states.addState(new int[]{android.R.attr.state_focused}, CreateProductDrawable(getSimple().getColor(), true));
			states.addState(new int[]{}, CreateProductDrawable(getSimple().getColor(), false));
			setBackgroundDrawable(states);
		} else {
			setBackgroundResource(getDrawableElementAsResource(currentPragma.PRAGMAKIND, "drawableproductoventa", ""));
		}

		int TEXTSIZE = 18;

		if (pBasics.isPlus6Inch())
			TEXTSIZE = 18;
		else
			TEXTSIZE = 13;

		if (pBasics.screenInches >= 20) {
			TEXTSIZE = 30;
		}

		ProductText.setText(getNombre());
		ProductText.setTypeface(tf_Normal);

		// COLORTEXTO holds the contrast colour chosen by the CreateProductDrawable calls just
		// above, so it must be read after them.
		if (getSimple().hascolor)
			ProductText.setTextColor(COLORTEXTO);
		else
			ProductText.setTextColor(Color.BLACK);

		ProductText.setTextSize(TEXTSIZE);
		ProductText.setLines(5);
		ProductText.setMaxLines(5);

		// Stock Info
		UpgradeStock();

		// Unidades Info
		UpgradeUnidades();

		// Precios Info
		UpgradePrecios();
	}

	/**
	 * Rounded text layout. With imagesVisibility on, it reuses the rounded image structure, puts a
	 * round swatch where the picture would be and uses a two-line caption. With it off, it behaves
	 * like ConstructView_WITHOUTIMAGE on the plain text-only structure.
	 */
	public void ConstructRoundedView_WITHOUTIMAGE(boolean withData) {

		if (!InternalStructCreated) {
			// imagesVisibility picks the structure only on the first call. Changing it later
			// switches the branches below but not which children exist.
			if (imagesVisibility) {
				CreateInitialRoundedViewWithImage();
			} else {
				CreateInitialViewWithoutImage();
			}
		}

		if (!withData) {
			return;
		}

		if (imagesVisibility) {
			if (getSimple().getHasColor()) {
				// White is used when the holder has no colour, so every item in this mode gets a
				// swatch.
				ImageSetRoundedColor(ProductImage, getSimple().getColor());
			} else {
				ImageSetRoundedColor(ProductImage, Color.WHITE);
			}
		} else {
			if (getSimple().getHasColor()) {
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[]{android.R.attr.state_pressed}, CreateProductDrawable(getSimple().getColor(), true));
				states.addState(new int[]{android.R.attr.state_focused}, CreateProductDrawable(getSimple().getColor(), true));
				states.addState(new int[]{}, CreateProductDrawable(getSimple().getColor(), false));
				setBackgroundDrawable(states);
			} else {
				setBackgroundResource(getDrawableElementAsResource(currentPragma.PRAGMAKIND, "drawableproductoventa", ""));
			}
		}

		// The swatch branch uses the image-layout caption sizes; the other branch uses the
		// text-only sizes.
		if (imagesVisibility) {
			int TEXTSIZE = 16;

			if (pBasics.isPlus6Inch())
				TEXTSIZE = 16;
			else
				TEXTSIZE = 10;

			if (pBasics.screenInches >= 20) {
				TEXTSIZE = 24;
			}

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				ProductImage.setClipToOutline(true);
			}

			ProductText.setText(getNombre());
			ProductText.setTypeface(tf_Normal);
			ProductText.setTextColor(getColorElement(currentPragma.PRAGMAKIND, "productoventacaptioncolor", ""));
			ProductText.setTextSize(TEXTSIZE);
			ProductText.setLines(2);
			ProductText.setMaxLines(2);

		} else {
			int TEXTSIZE = 18;

			if (pBasics.isPlus6Inch())
				TEXTSIZE = 18;
			else
				TEXTSIZE = 13;

			if (pBasics.screenInches >= 20) {
				TEXTSIZE = 30;
			}

			ProductText.setText(getNombre());
			ProductText.setTypeface(tf_Normal);

			if (getSimple().hascolor)
				ProductText.setTextColor(COLORTEXTO);
			else
				ProductText.setTextColor(Color.BLACK);

			ProductText.setTextSize(TEXTSIZE);
			ProductText.setLines(5);
			ProductText.setMaxLines(5);
		}

		// Stock Info
		UpgradeStock();

		// Unidades Info
		UpgradeUnidades();

		// Precios Info
		UpgradePrecios();
	}

	/**
	 * Wraps the bitmap in a SimpleRoundedDrawable built with a 2 dp value from pBasics.DPtoPixels
	 * and a fixed constant. It is static so mHandler can call it without a tile instance.
	 */
	public static void ImageSetRoundedBitmap(AppCompatImageView target, Bitmap bitmap) {
		target.setImageDrawable(new SimpleRoundedDrawable(bitmap, pBasics.DPtoPixels(2), 0xFFE0E0E0));
	}

	/**
	 * Draws a filled rounded rectangle in the given colour with empty text, so the font settings
	 * render nothing. A corner radius of 500 px makes the square swatch a circle when it is up to
	 * 1000 px across.
	 */
	public static void ImageSetRoundedColor(AppCompatImageView target, int color) {
		TextDrawable txDraw = TextDrawable.builder()
				.beginConfig()
				.useFont(cMain.tf_Normal)
				.fontSize(pBasics.DPtoPixels(19))
				.textColor(Color.WHITE)
				.endConfig()
				.buildRoundRect("", color, 500);

		target.setImageDrawable(txDraw);
	}


	/**
	 * With CLNT STOCKENVENTA set to S, ShowStockInfo drives the alert. Otherwise, when stocks are
	 * available, a stock-controlled article only has its figures requested, and the alert is
	 * neither shown nor hidden.
	 */
	protected void UpgradeStock() {

		if (pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "STOCKENVENTA"))) {
			ShowStockInfo();
		} else {
			if (cCommon.IsStocksAvailable()) {
				if (getSimple() != null && getSimple().ARTICULO != null) {
					if (getSimple().ARTICULO.controlastock == true) {
						getSimple().ARTICULO.FillStocksInfo();
					}
				}
			}
		}
	}

	/**
	 * Shows signed units in the top-left badge. Above nine it shows >9, below minus nine -9, and
	 * any other value uses the pattern below, so 3 shows +3 and -4 shows -4. It then registers a
	 * listener on the holder so later units or price changes call back into this tile.
	 */
	protected void UpgradeUnidades() {
		if (isUnitsState()) {

			// 0 unidades no se muestran
			if (getSimple().getUnidades() == 0) {
				if (UnitsImage != null) {
					UnitsImage.setVisibility(View.GONE);
				}
				if (UnitsText != null) {
					UnitsText.setText("");
				}
			}
			// resto se aplica un superior a 9 o inferior a 9
			else {
                // A positive and a negative subpattern force an explicit plus sign on positive
                // amounts.
                DecimalFormat df = new DecimalFormat("+0;-0");
                String unId;
                if (getSimple().getUnidades() > 9)
					unId = ">9";
				else if (getSimple().getUnidades() < -9)
					unId = "-9";
				else
					unId = df.format(getSimple().getUnidades());

				if (UnitsImage != null) {
					UnitsImage.setVisibility(View.VISIBLE);
				}
				if (UnitsText != null) {
					UnitsText.setText(unId);
				}
			}

			// Registered only when unitsState is on, so holder price changes reach UpgradePrecios
			// only then. Each call installs a fresh listener bound to this tile.
			getSimple().setDataChangedListener(new cVentaProductosAdapterItemSimple.IDataChanged() {
				@Override
				public void UnidadesChanged() {
					UpgradeUnidades();
				}

				@Override
				public void PriceChanged() {
					UpgradePrecios();
				}
			});
		}
	}

	/**
	 * A null price and a zero price both hide the badge and clear its text. Any other value is
	 * shown through cMain.nFormat as a float.
	 */
	protected void UpgradePrecios() {

		if (isPricesState()) {

			if (getSimple().getPriceValue() == null) {
				if (PriceImage != null) {
					PriceImage.setVisibility(View.GONE);
				}
				if (PriceText != null) {
					PriceText.setText("");
				}
			} else if (getSimple().getPriceValue().floatValue() == 0) {
				if (PriceImage != null) {
					PriceImage.setVisibility(View.GONE);
				}
				if (PriceText != null) {
					PriceText.setText("");
				}
			} else {
				if (PriceImage != null) {
					PriceImage.setVisibility(View.VISIBLE);
				}
				if (PriceText != null) {
					String pStr = "";
                    pStr = cMain.nFormat.format(getSimple().getPriceValue().floatValue());
					PriceText.setText(pStr);
				}
			}
		}
	}

	/**
	 * Loads through the lightweight executor and reads only the SALES-prefixed cache file,
	 * whatever IsKiosk says. On a hit, the bitmap goes into the holder and is applied on the main
	 * looper. On a miss or an empty path, it falls back to ItemImageTask, which waits for the
	 * view's first draw.
	 */
	private void DoImageStuff() {

		Runnable TASK = new Runnable() {
			public void run() {

				String IMG_DIR = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, getCodigo(), "SALES");
				if (pBasics.isNotNullAndEmpty(IMG_DIR)) {
					if (new File(IMG_DIR).exists()) {
						Bitmap tmpBMP = pImage.GetImageFromFile(IMG_DIR);
						getSimple().setBITMAP(tmpBMP);

						// The holder is updated on the worker thread before this post, so a
						// ConstructView that runs in between can already reuse the bitmap.
						Handler mHandler = new Handler(Looper.getMainLooper());
						// La imagen se asigna en el hilo principal
						Runnable myRunnable = new Runnable() {
							@Override
							public void run() {
								// isRoundedImages is evaluated when the post runs, not when the
								// load started.
								if (isRoundedImages()) {
									ImageSetRoundedBitmap(ProductImage, getSimple().getBITMAP());
								}
								else {
									ProductImage.setImageBitmap(getSimple().getBITMAP());
								}
							}
						};
						mHandler.post(myRunnable);
					} else {
						// Called from the worker thread. ItemImageTask only registers a pre-draw
						// listener, whose callback the UI thread runs at the next draw.
						ItemImageTask(ProductImage);
					}
				} else {
					ItemImageTask(ProductImage);
				}

			}
		};
		// submit returns at once, so the caller goes on to the stock, units and price refresh
		// while the file is read.
		DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks().submit(TASK);
	}

	/**
	 * First registers a listener on the article so a stock query that finishes later updates the
	 * alert. It then applies figures already known or requests them. A stock-controlled article
	 * below its minimum shows the alert; every other case hides it.
	 */
	private void ShowStockInfo() {
		if (cCommon.IsStocksAvailable()) {
			if (getSimple() != null && getSimple().ARTICULO != null) {

				// La consulta ESTÁ HECHA pero no está acabada.
				getSimple().ARTICULO.setOnCacheArticuloListener(new cPersistArticulos.cArticulo.OnCacheArticuloListener() {
					@Override
					public void onStockInfoUpgraded(cPersistArticulos.cArticulo articulo) {
						// Same rule as the immediate path below: only stock-controlled articles
						// with stockactual under stockminimo show the alert.
						if (getSimple().ARTICULO.controlastock) {
							// SI CONTROL DE STOCK
							if (getSimple().ARTICULO.stockactual < getSimple().ARTICULO.stockminimo) {
								ShowStockAlert(getSimple().ARTICULO.stockactual);
							} else {
								HideStockAlert();
							}
						} else {
							// SIN CONTROL DE STOCK
							HideStockAlert();
						}
					}
				});

				// Si la consulta YA está hecha (STOCKS DISPONIBLES), mostrar la alerta
				if (getSimple().ARTICULO.isstockinfoupgraded) {
					// Articulo con control de stock
					if (getSimple().ARTICULO.controlastock == true) {
						// Si hay stock menor que el minimo, mostrar la alerta
						if (getSimple().ARTICULO.stockactual < getSimple().ARTICULO.stockminimo) {
							ShowStockAlert(getSimple().ARTICULO.stockactual);
						}
						// Si hay stock mayor que el minimo, ocultar la alerta posible anterior bajo mínimo
						else {
							HideStockAlert();
						}
					}
					// Articulo sin control de stock
					else {
						HideStockAlert();
					}
				} else {
					// Stock aún no consultado: solicitarlo
					getSimple().ARTICULO.FillStocksInfo();
				}
			}
		}
	}

	/**
	 * Picks the icon by sign. Stock 3 under a minimum of 5 gets the under-minimum icon, while 0 or
	 * -2 gets the under-zero icon. isPlus8Inch chooses the larger variant.
	 */
	private void ShowStockAlert(Float stockactual) {
		if (stockactual > 0) {
			// Mostrar la image de stock bajo mínimo
			if (pBasics.isPlus8Inch()) {
				StockAlertImage.setImageResource(R.drawable.art_stock_alert_undermin_normal);
			} else {
				StockAlertImage.setImageResource(R.drawable.art_stock_alert_undermin_pda);
			}
		} else {
			if (pBasics.isPlus8Inch()) {
				StockAlertImage.setImageResource(R.drawable.art_stock_alert_underzero_normal);
			} else {
				StockAlertImage.setImageResource(R.drawable.art_stock_alert_underzero_pda);
			}
		}

		StockAlertImage.setVisibility(View.VISIBLE);
	}

	private void HideStockAlert() {
		StockAlertImage.setVisibility(View.GONE);
	}


	/**
	 * Builds a rounded rectangle in COLOR, or in the darker shade from pBasics.GetDarkerColor when
	 * pressed. Corners are 0 when SalesProductsSquared is on and 6 otherwise. It also sets
	 * COLORTEXTO to a contrast colour for the fill, and caches only the unpressed result in the
	 * holder along with that text colour.
	 */
	public LayerDrawable CreateProductDrawable(int COLOR, boolean Pressed) {

		// A cached drawable overrides both arguments: once set, every call returns it, whether
		// pressed or not and whatever COLOR is passed.
		if (getSimple() != null && getSimple().COLORDRAWABLE != null) {
			COLORTEXTO = getSimple().COLORTEXTO;
			return getSimple().COLORDRAWABLE;
		}

		Drawable[] LD = new Drawable[1];
		GradientDrawable gd = new GradientDrawable();
		if (Pressed == false)
			gd.setColor(COLOR);
		else {
			gd.setColor(pBasics.GetDarkerColor(COLOR));
		}

		if (getBooleanElement(currentPragma.PRAGMAKIND, "SalesProductsSquared", "")) {
			gd.setCornerRadius(pUnits.dpToPx(0));
		} else {
			gd.setCornerRadius(pUnits.dpToPx(6));
		}

		COLORTEXTO = pColors.GetTextColorForSpot(COLOR);

		LD[0] = gd;

		LayerDrawable result = new LayerDrawable(LD);

		// Because only the unpressed drawable is cached, in ConstructView_WITHOUTIMAGE the pressed
		// and focused calls build fresh darker fills and the third call fills the cache.
		if (Pressed == false && getSimple() != null) {
			getSimple().COLORTEXTO = COLORTEXTO;
			getSimple().COLORDRAWABLE = result;
		}

		return result;

	}

	/**
	 * Defers the load until the view is about to draw, when its width and height are known. The
	 * listener removes itself on first use. If the holder still has no bitmap, it either queues a
	 * pool job with the view's size or posts GenerateImageFromScratch to the view, unless an
	 * earlier attempt marked the image as missing.
	 */
	public void ItemImageTask(AppCompatImageView view) {

		if (view != null) {

			final AppCompatImageView _view = view;
			// Captured once. If this observer has died by the time the callback runs, the listener
			// is removed through the view's current observer instead.
			final ViewTreeObserver observer = _view.getViewTreeObserver();

			try {
				// addOnPreDrawListener throws IllegalStateException on a dead observer; the catch
				// below then skips the load.
				observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						try {
							if (observer.isAlive()) {
								observer.removeOnPreDrawListener(this);
							} else {
								if (_view != null) {
									_view.getViewTreeObserver().removeOnPreDrawListener(this);
								}
							}

							// Rechecked at draw time because another load may have filled the
							// holder since the listener was added.
							if (getSimple().getBITMAP() == null) {

								// cMain.UseThreadsForImages chooses the queued pool over the
								// inline load.
								if (cMain.UseThreadsForImages) {
									Log.d("ItemImageTask", "UseThreadsForImages is TRUE");

									// define task
									ItemImageTaskInfo TInfo = new ItemImageTaskInfo();

									// These are the laid-out sizes, which the loader uses to
									// resize the cached file.
									TInfo.width = _view.getWidth();
									TInfo.height = _view.getHeight();

									TInfo.image = _view;
									TInfo._bitmap = null;
									TInfo.codigo = getCodigo();
									TInfo.simple = getSimple();
									TInfo.IsKiosk = IsKiosk;
									TInfo.isRounded = isRoundedImages();
									AddItemImageTaskInfoNEW(TInfo);
								} else {
									Log.d("ItemImageTask", "UseThreadsForImages is FALSE");
									// GenerateImageFromScratch sets imageIsNull when neither
									// source had an image, so those items are not retried on this
									// path.
									if (getSimple().imageIsNull == false) {

										// Posting moves the file read and database query to a
										// later turn of the UI message queue, after the current
										// draw.
										_view.post(new Runnable() {
											public void run() {
												try {
													GenerateImageFromScratch(_view.getWidth(), _view.getHeight(), _view);
												} catch (Exception ex) {
												}
											}
										});
									}
								}
							}
						} catch (Exception e) {

						}
						// Returning true lets the current draw go ahead.
						return true;
					}
				});
			} catch (IllegalStateException ex) {
			}
		}
	}

	// Escapa las comillas simples para usar el valor dentro de un literal SQL
	private static String escapeSql(String value) {
		// Doubles each single quote so the code stays inside the quoted literal: A'1 becomes A''1.
		// A null code stays null and is concatenated as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Inline load run on the UI thread through view.post. It reads a size-specific cache file from
	 * pImageDir.getImage; failing that, it reads the article's Imagen blob and writes it back to
	 * the cache resized to the view's size. The result goes into the holder, and a null result
	 * also sets imageIsNull.
	 */
	private void GenerateImageFromScratch(int MAX_WIDTH, int MAX_HEIGHT, AppCompatImageView view) {
		Bitmap _bitmap = null;

		String IMG_DIR = pImageDir.getImage(pImageDir.ImageKind.Articulo, getCodigo(), MAX_WIDTH, MAX_HEIGHT);
		if (pBasics.isNotNullAndEmpty(IMG_DIR)) {
			if (new File(IMG_DIR).exists()) {
				_bitmap = pImage.GetImageFromFile(IMG_DIR);
			}
		}

		if (_bitmap == null) {

			gsGenericDataSource _IMAGEDATA = new gsGenericDataSource(null);
			_IMAGEDATA.setConnectionId("main");
			// Kiosk tiles read tm_ArticulosPad and others tm_Articulos; either way only the first
			// row's Imagen column is used.
			if (IsKiosk) {
				_IMAGEDATA.setQuery("SELECT Imagen from tm_ArticulosPad where Codigo = '" + escapeSql(getCodigo()) + "'");
			} else {
				_IMAGEDATA.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + escapeSql(getCodigo()) + "'");
			}

			try {
				_IMAGEDATA.ActivateDataConnection();

				// No row or a null blob leaves _bitmap null, which leads to the imageIsNull branch
				// below.
				advCursor cursor = _IMAGEDATA.GetCursor().getCursor();
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					if (cursor.getBlob(cursor.getColumnIndex("Imagen")) != null) {
						_bitmap = pImage.GetImagefromBytesNew(cursor.getBlob(cursor.getColumnIndex("Imagen")));
					}
				}

			} finally {

				// Closing and destroying in finally releases the connection even when the query or
				// decode throws.
				_IMAGEDATA.CloseDataConnection();
				_IMAGEDATA.Destroy();
			}

			// The value returned by SetFileFromBitmapAndResize replaces _bitmap, so what is shown
			// is the resized image written to the cache.
			if (pBasics.isNotNullAndEmpty(IMG_DIR)) {
				_bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, IMG_DIR, MAX_WIDTH, MAX_HEIGHT);
			}
		}


		if (_bitmap != null) {
			getSimple().setBITMAP(_bitmap);

			if (view != null) {
				// The rounded branch draws into the ProductImage field rather than view.
				// DoImageStuff hands ProductImage to ItemImageTask, so on that path both name the
				// same view.
				if (isRoundedImages()) {
					ImageSetRoundedBitmap(ProductImage, getSimple().getBITMAP());
				}
				else {
					view.setImageBitmap(getSimple().getBITMAP());
				}
			}
		} else {
			// A null bitmap is still stored in the holder and passed to the view, while
			// imageIsNull records the miss.
			getSimple().imageIsNull = true;
			getSimple().setBITMAP(_bitmap);

			if (view != null) {
				if (isRoundedImages()) {
					ImageSetRoundedBitmap(ProductImage, getSimple().getBITMAP());
				}
				else {
					view.setImageBitmap(getSimple().getBITMAP());
				}
			}
		}
	}

	/**
	 * Adds the job under the queue lock and starts a minimum-priority pool thread when tPool is
	 * null.
	 */
	public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo Tinfo) {

		// The shared queue is created on first use.
		if (itemsTaskInfo_NEW == null) {
			itemsTaskInfo_NEW = new ArrayList<ItemImageTaskInfo>();
		}

		synchronized (itemsTaskInfo_NEW) {

			itemsTaskInfo_NEW.add(Tinfo);

			// SI NO ESTA CORRIENDO
			if (tPool == null) {
				tPool = new ItemImageThreadPool();
				// Minimum priority keeps the dispatcher behind UI work.
				tPool.setPriority(Thread.MIN_PRIORITY);
				tPool.start();
			}

		}

	}

	/**
	 * Loader threads hold this lock around their database query. Up to six loaders may read cache
	 * files in parallel, but only one queries the database at a time.
	 */
	private static Object THEOBJECT = new Object();

	/**
	 * One-shot loader thread for a single job. It tries the prefixed cache file, otherwise the
	 * database blob under THEOBJECT, then writes a resized cache file. It reports a fresh result
	 * record to its listener even when loading throws.
	 */
	public static class ItemImageThreadPoolExecutor extends Thread {

		public interface OnThreadListener {
			void onFinished(ItemImageTaskInfo TInfo);
		}

		private OnThreadListener onThreadListener = null;
		private ItemImageTaskInfo result = null;

		private ItemImageTaskInfo APTI;

		public ItemImageThreadPoolExecutor(ItemImageTaskInfo aPTI) {
			super();
			APTI = aPTI;
		}

		public void setOnThreadListener(OnThreadListener ofl) {
			onThreadListener = ofl;
		}

		@Override
		public void run() {
			Bitmap _bitmap = null;
			try {

				String IMG_DIR = "";
				// Kiosk jobs use the KIOSKSUP prefix and others SALES, so kiosk and sales tiles
				// keep separate cached files for the same code.
				if (APTI.IsKiosk) {
					IMG_DIR = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, APTI.codigo, "KIOSKSUP");
				} else {
					IMG_DIR = pImageDir.getImageWithPrefix(pImageDir.ImageKind.Articulo, APTI.codigo, "SALES");
				}
				if (pBasics.isNotNullAndEmpty(IMG_DIR)) {
					if (new File(IMG_DIR).exists()) {
						_bitmap = pImage.GetImageFromFile(IMG_DIR);
					}
				}

				if (_bitmap == null) {

					synchronized (THEOBJECT) {
						gsGenericDataSource _IMAGEDATA = new gsGenericDataSource(null);
						_IMAGEDATA.setConnectionId("main");
						if (APTI.IsKiosk) {
							_IMAGEDATA.setQuery("SELECT Imagen from tm_ArticulosPad where Codigo = '" + escapeSql(APTI.codigo) + "'");
						} else {
							_IMAGEDATA.setQuery("SELECT Imagen from tm_Articulos where Codigo = '" + escapeSql(APTI.codigo) + "'");
						}

						try {
							_IMAGEDATA.ActivateDataConnection();


							advCursor cursor = _IMAGEDATA.GetCursor().getCursor();
							if (cursor.getCount() > 0) {
								cursor.moveToFirst();
								if (cursor.getBlob(cursor.getColumnIndex("Imagen")) != null) {
									_bitmap = pImage.GetImagefromBytesNew(cursor.getBlob(cursor.getColumnIndex("Imagen")));
								}
							}



						} finally {

							_IMAGEDATA.CloseDataConnection();
							_IMAGEDATA.Destroy();
						}
					}

					// The cache file is written at the size the job recorded from the view, and
					// the returned bitmap replaces the decoded one.
					if (pBasics.isNotNullAndEmpty(IMG_DIR)) {
						_bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, IMG_DIR, APTI.width, APTI.height);

					}
				}


			} finally {
				// Building the result in finally means the listener fires, and mHandler frees the
				// BSEF slot, even when the load throws. _bitmap then holds whatever was loaded
				// before the failure, possibly null.
				ItemImageTaskInfo TInfo = new ItemImageTaskInfo();
				TInfo._bitmap = _bitmap;
				TInfo.codigo = APTI.codigo;
				TInfo.height = APTI.height;
				TInfo.width = APTI.width;
				TInfo.image = APTI.image;
				TInfo.simple = APTI.simple;
				TInfo.IsKiosk = APTI.IsKiosk;
				TInfo.isRounded = APTI.isRounded;

				setProgress(TInfo);
			}

		}

		/**
		 * With no listener the result is dropped; the pool sets one before calling start.
		 */
		private void setProgress(final ItemImageTaskInfo Tinfo) {
			if (onThreadListener != null) {
				onThreadListener.onFinished(Tinfo);
			}
		}
	}

}
