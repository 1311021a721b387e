/*
 * Renders one product tile for a document's product grid: the product name, an optional picture,
 * stock, units sold and last-document date labels, and an in-use marker. ConstructView styles the
 * tile from the state held on getSimple() and then calls ShowStockInfo, which fills the labels and
 * registers a listener on the article so later updates reach the same views. A picture is taken
 * from the cached bitmap or an image file; otherwise ItemImageTask waits for layout to learn the
 * view size. It then either loads on the view's own thread or queues the work for a static
 * dispatcher thread. That dispatcher starts one worker per image, holds at most six in flight
 * through a shared semaphore, and applies results through a Handler. The queue, dispatcher
 * reference, semaphore and database lock are static, so they are shared by every tile.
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
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pColors;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.io.File;
import java.util.ArrayList;

/**
 * Expects setSimple to be called before ConstructView, setPressed or setUnpressed, because those
 * methods dereference getSimple() without a null check.
 */
public class cDocumentoProductosAdapterItem extends LinearLayout {

	/**
	 * Per-product state read by this view: the image and color flags, the color, the cached bitmap
	 * and color drawable, COLORTEXTO and ARTICULO.
	 */
	private cDocumentoProductosAdapterItemSimple simple;

	public cDocumentoProductosAdapterItemSimple getSimple() {
		return simple;
	}

	public void setSimple(cDocumentoProductosAdapterItemSimple simple) {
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

	/**
	 * ConstructView and CreateProductDrawable read the color and the has-color flag from
	 * getSimple(), not from this field or hascolor.
	 */
	private int color=0;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	protected Context mContext;

	public cDocumentoProductosAdapterItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	/**
	 * Caches the child views looked up by id so that repeated ConstructView passes do not call
	 * findViewById for every label.
	 */
	static class ViewHolder {
		RelativeLayout innerLayout;
		TextView textMain;
		ImageView pictureProduct;
		ImageView pictureProductUsed;

		TextView text_fud, text_sto, text_uve;
	}

	/**
	 * Chooses between the two background schemes in ConstructView; the value is a static flag on
	 * cMain, so it is shared by every tile.
	 */
	private boolean getFastClick() {
		return cMain.fastClick;
	}

	/**
	 * Both branches use the same selected border, so only the background and the black name color
	 * change here.
	 */
	public void setPressed() {
		if (!this.getSimple().getHasColor()) {
			this.setBackgroundResource(R.drawable.gridview_closedborder_selected_3);
		} else {
			this.setBackgroundResource(R.drawable.gridview_closedborder_selected_3);
		}
		((TextView) this.findViewById(R.id.productos_item_textmain))
				.setTextColor(Color.BLACK);
	}

	/**
	 * For a colored tile, COLORTEXTO is left as CreateProductDrawable last computed it, so the
	 * name keeps the contrast color chosen for that product.
	 */
	public void setUnpressed() {
		if (!this.getSimple().getHasColor()) {
			this.setBackgroundResource(R.drawable.gridview_closedborder_3);

			COLORTEXTO = Color.BLACK;
		} else {
			this.setBackgroundResource(R.drawable.gridview_closedborder_3);
		}
		((TextView) this.findViewById(R.id.productos_item_textmain))
				.setTextColor(COLORTEXTO);
	}

	/**
	 * The holder is stored as this view's tag. The first call builds it and every later call
	 * returns the same instance, so the tag must not be reused for anything else.
	 */
	protected ViewHolder GetHolder() {
		ViewHolder holder = (ViewHolder) getTag();
		if (holder != null) {
			return holder;
		} else {
			holder = new ViewHolder();
			holder.innerLayout = (RelativeLayout) findViewById(R.id.productos_item_innerlayout);
			holder.textMain = (TextView) findViewById(R.id.productos_item_textmain);
			holder.pictureProduct = (ImageView) findViewById(R.id.productos_item_image);

			holder.text_fud = (TextView) findViewById(R.id.tv_fecultdoc);
			holder.text_uve = (TextView) findViewById(R.id.tv_univen);
			holder.text_sto = (TextView) findViewById(R.id.tv_stock);

			holder.pictureProductUsed = (ImageView) findViewById(R.id.productos_item_used);
			setTag(holder);
		}

		return holder;
	}

	/**
	 * Passing false returns immediately and changes nothing. Passing true restyles the background,
	 * text, image and stock labels from the current getSimple() state.
	 */
	public void ConstructView(boolean HardConstruct) {

		if (!HardConstruct)
			return;

		// With elevation enabled, children and padding are not clipped so the shadow can draw
		// outside the bounds. setElevation exists only from Lollipop on, hence the API check.
		if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND,
				"SalesProductsWithElevation", "")) {
			this.setClipChildren(false);
			this.setClipToPadding(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				this.setElevation(cInterface.getDimensionElement(
						cMain.currentPragma.PRAGMAKIND,
						"SalesProductsElevation", ""));
			}
		} else {

			this.setClipChildren(true);
			this.setClipToPadding(true);
		}

		// Without fast click, pressed and focused states use the selected border drawable, and
		// only the default state depends on whether the product has a color.
		if (!getFastClick()) {
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed},
					getResources().getDrawable(
							R.drawable.gridview_closedborder_selected_3));
			stateListDrawable.addState(new int[] { android.R.attr.state_focused},
					getResources().getDrawable(
							R.drawable.gridview_closedborder_selected_3));

			// State lists match the first entry whose states fit, so the empty-state default must
			// be added after the pressed and focused entries or it would hide them.
			if (!this.getSimple().getHasColor()) {

				stateListDrawable.addState(new int[] {  },
						getResources()
								.getDrawable(
										R.drawable.gridview_closedborder_3));
				COLORTEXTO = Color.BLACK;

			} else {
				// CreateProductDrawable also sets COLORTEXTO as a side effect, which is why the
				// setTextColor calls below see the contrast color for this product.
				stateListDrawable
						.addState(
								new int[] {  },
								CreateProductDrawable(this.getSimple().getColor(), false));
				// Padding is cleared so the rounded color card fills the whole tile.
				this.setPadding(0, 0, 0, 0);
			}
			this.setBackgroundDrawable(stateListDrawable);

			// Applies the same color to the name and all three info labels, so a dark product
			// color gives light text everywhere on the tile.
			GetHolder().textMain.setTextColor(COLORTEXTO);

			GetHolder().text_sto.setTextColor(COLORTEXTO);
			GetHolder().text_uve.setTextColor(COLORTEXTO);
			GetHolder().text_fud.setTextColor(COLORTEXTO);

		} else {

			// In fast-click mode an uncolored tile uses a themed drawable resource. A colored tile
			// uses the darker variant for pressed and focused, but once the normal drawable is
			// cached on getSimple(), CreateProductDrawable returns that one whatever darker is.
			if (!this.getSimple().getHasColor()) {

				this.setBackgroundResource(cInterface
						.getDrawableElementAsResource(
								cMain.currentPragma.PRAGMAKIND,
								"btndoc_producto", ""));
				COLORTEXTO = Color.BLACK;
			} else {

				StateListDrawable stateListDrawable = new StateListDrawable();
				stateListDrawable
						.addState(
								new int[] { android.R.attr.state_pressed},
								CreateProductDrawable(
										this.getSimple().getColor(), true));
				stateListDrawable
						.addState(
								new int[] { android.R.attr.state_focused},
								CreateProductDrawable(
										this.getSimple().getColor(), true));

				stateListDrawable
						.addState(
								new int[] {},
								CreateProductDrawable(
										this.getSimple().getColor(), false));

				this.setBackgroundDrawable(stateListDrawable);
			}
			GetHolder().textMain.setTextColor(COLORTEXTO);

			GetHolder().text_sto.setTextColor(COLORTEXTO);
			GetHolder().text_uve.setTextColor(COLORTEXTO);
			GetHolder().text_fud.setTextColor(COLORTEXTO);

		}

		if (!HardConstruct)
			return;

		// The initial sizes are overwritten below. Full-size screens use 17 for both cases and
		// others use 12, so text size does not change with the presence of an image.
		float image_textsize = 17;

		float no_image_textsize = 12;

		if (pBasics.IsFullSize()) {
			image_textsize = 17;
			no_image_textsize = 17;

		} else {
			image_textsize = 12;
			no_image_textsize = 12;
		}

		GetHolder().textMain.setText(this.getNombre());

		GetHolder().textMain.setTypeface(psCommon.tf_Bold);

		// Set to true once a bitmap has been put into the picture view, so the asynchronous load
		// starts only when neither the cache nor the file gave one.
		boolean set = false;

		// image item
		if (this.getSimple().hasimage && !this.getSimple().hascolor
				&& this.imagesVisibility) {
			// The picture is shown only on full-size screens, and only when the product has an
			// image, has no color, and images are enabled. Every other case hides it and lets the
			// name fill the tile height.
			if (pBasics.IsFullSize()) {

				GetHolder().pictureProduct.setVisibility(View.VISIBLE);

				// WRAP_CONTENT leaves room for the picture; the layout parameters are changed only
				// when the parent is a RelativeLayout.
				if (GetHolder().textMain.getLayoutParams() instanceof RelativeLayout.LayoutParams) {

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((TextView) this
							.findViewById(R.id.productos_item_textmain))
							.getLayoutParams();
					layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					GetHolder().textMain.setLayoutParams(layoutParams);
				}
				
				GetHolder().textMain.setTextSize(image_textsize);
				GetHolder().textMain.setLines(1);
				GetHolder().textMain.setMaxLines(1);
				try {
					// Lookup order: the bitmap already cached on getSimple(), then a
					// SALES-prefixed image file, which is cached on getSimple() once read, then
					// the deferred load. Any exception in this block leaves the picture as it was.
					if (this.getSimple().getBITMAP() != null) {
						GetHolder().pictureProduct.setImageBitmap(this
								.getSimple().getBITMAP());
						set = true;
					} else {

						String fileName = pImageDir.getImageWithPrefix(
								pImageDir.ImageKind.Articulo, this.codigo,
								"SALES");

						if (pBasics.isNotNullAndEmpty(fileName)) {
							if (new File(fileName).exists()) {
								this.getSimple().setBITMAP(
										pImage.GetImageFromFile(fileName));

								GetHolder().pictureProduct.setImageBitmap(this
										.getSimple().getBITMAP());
								set = true;
							}
						}

						// Neither the cache nor the file gave a bitmap, so loading is deferred
						// until the view has a measured size.
						if (!set) {

							ItemImageTask(GetHolder().pictureProduct); 

						}

					}

				} catch (Exception e) {
				}

			} else {
				// Not full size: the picture is hidden and the name is stretched to MATCH_PARENT
				// with the smaller text size.
				GetHolder().pictureProduct.setVisibility(View.GONE);
				if (GetHolder().textMain.getLayoutParams() instanceof RelativeLayout.LayoutParams) {

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((TextView) this
							.findViewById(R.id.productos_item_textmain))
							.getLayoutParams();
					layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
					GetHolder().textMain.setLayoutParams(layoutParams);
				}
				
				GetHolder().textMain.setTextSize(no_image_textsize);
				GetHolder().textMain.setLines(1);
				GetHolder().textMain.setMaxLines(1);
			}

		} else {
			// No picture for colored items, items without an image, or when images are turned off.
			GetHolder().pictureProduct.setVisibility(View.GONE);
			if (GetHolder().textMain.getLayoutParams() instanceof RelativeLayout.LayoutParams) {

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((TextView) this
						.findViewById(R.id.productos_item_textmain))
						.getLayoutParams();
				layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				GetHolder().textMain.setLayoutParams(layoutParams);
			}
			
			GetHolder().textMain.setTextSize(no_image_textsize);
			GetHolder().textMain.setLines(1);
			GetHolder().textMain.setMaxLines(1);
		}

		// Smaller screens shrink the three info labels to 10.
		if (!pBasics.IsFullSize()) {
			GetHolder().text_fud.setTextSize(10);
			GetHolder().text_sto.setTextSize(10);
			GetHolder().text_uve.setTextSize(10);
		}

		// Runs on every hard construct, so the article's listener is set again each time, pointing
		// at this view's labels.
		ShowStockInfo();
	}

	/**
	 * Does nothing when getSimple() or its ARTICULO is null, leaving the labels and the in-use
	 * marker as they were.
	 */
	private void ShowStockInfo() {

		if (this.getSimple() != null && this.getSimple().ARTICULO != null) {

			// The callbacks read getSimple().ARTICULO rather than the article passed in, so they
			// show whatever article the tile holds when they fire.
			this.getSimple().ARTICULO
					.setOnCacheArticuloListener(new cPersistDocArticulos.cArticulo.OnCacheArticuloListener() {

						@Override
						public void onStockInfoUpgraded(
								cPersistDocArticulos.cArticulo articulo) {
							GetHolder().text_sto
									.setText(cCommon
											.getLanguageString(R.string.Stock_actual_)
											+ " "
											+ cMain.uFormat.format(getSimple().ARTICULO.stockactual));

							GetHolder().text_uve
									.setText(cCommon
											.getLanguageString(R.string.Unid__Vendidas__)
											+ " "
											+ cMain.uFormat.format(getSimple().ARTICULO.udvendidas));

							if (getSimple().ARTICULO.fechaultimodoc != null)
								GetHolder().text_fud
										.setText(cCommon
												.getLanguageString(R.string.Fecha_Ult__Doc___)
												+ " "
												+ pBasics
														.getStringFromDate(getSimple().ARTICULO.fechaultimodoc));
							else
								GetHolder().text_fud
										.setText(cCommon
												.getLanguageString(R.string.Fecha_Ult__Doc___)
												+ " ---");

						}

						@Override
						public void onProducUseInfoUpgraded(
								cPersistDocArticulos.cArticulo articulo) {

							if (getSimple().ARTICULO.getProductIsInUse()) {
								if (GetHolder().pictureProductUsed
										.getVisibility() != View.VISIBLE)
									GetHolder().pictureProductUsed
											.setVisibility(View.VISIBLE);
							} else {
								if (GetHolder().pictureProductUsed
										.getVisibility() != View.GONE)
									GetHolder().pictureProductUsed
											.setVisibility(View.GONE);
							}
						}
					});

			// Values already computed are shown at once. Otherwise each label shows its caption
			// followed by a computing message, and FillStocksInfo is requested.
			if (this.getSimple().ARTICULO.isstockinfoupgraded) {
				GetHolder().text_sto
						.setText(cCommon
								.getLanguageString(R.string.Stock_actual_)
								+ " "
								+ cMain.uFormat
										.format(this.getSimple().ARTICULO.stockactual));

				GetHolder().text_uve
						.setText(cCommon
								.getLanguageString(R.string.Unid__Vendidas__)
								+ " "
								+ cMain.uFormat
										.format(this.getSimple().ARTICULO.udvendidas));

				if (this.getSimple().ARTICULO.fechaultimodoc != null)
					GetHolder().text_fud
							.setText(cCommon
									.getLanguageString(R.string.Fecha_Ult__Doc___)
									+ " "
									+ pBasics
											.getStringFromDate(this
													.getSimple().ARTICULO.fechaultimodoc));
				else
					GetHolder().text_fud.setText(cCommon
							.getLanguageString(R.string.Fecha_Ult__Doc___)
							+ " ---");

			} else {
				// These placeholder texts stay until the listener's stock callback writes the real
				// values.
				GetHolder().text_sto
						.setText(cCommon
								.getLanguageString(R.string.Stock_actual_)
								+ " ... "
								+ cCommon
										.getLanguageString(R.string.calculando));

				GetHolder().text_fud
						.setText(cCommon
								.getLanguageString(R.string.Fecha_Ult__Doc___)
								+ " ... "
								+ cCommon
										.getLanguageString(R.string.calculando));

				GetHolder().text_uve
						.setText(cCommon
								.getLanguageString(R.string.Unid__Vendidas__)
								+ " ... "
								+ cCommon
										.getLanguageString(R.string.calculando));

				// Called after the listener is registered so that any callback it triggers finds
				// the listener in place.
				this.getSimple().ARTICULO.FillStocksInfo();
			}

			// The visibility is compared first so that the marker is changed only when it actually
			// has to be shown or hidden.
			if (this.getSimple().ARTICULO.getProductIsInUse()) {
				if (GetHolder().pictureProductUsed.getVisibility() != View.VISIBLE)
					GetHolder().pictureProductUsed
							.setVisibility(View.VISIBLE);
			} else {
				if (GetHolder().pictureProductUsed.getVisibility() != View.GONE)
					GetHolder().pictureProductUsed.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Text color for the name and info labels. It is black by default and for uncolored tiles; for
	 * colored tiles it is set by CreateProductDrawable from the product color.
	 */
	int COLORTEXTO = Color.BLACK;

	/**
	 * Builds a one-layer rounded card filled with the product color, or with a darker shade when
	 * darker is true. The border is one shade darker than the fill, so the darker card gets a
	 * border two shades darker. Only the normal card is cached on getSimple(), together with its
	 * text color.
	 */
	@SuppressWarnings("deprecation")
	public LayerDrawable CreateProductDrawable(int productcolor, boolean darker) {
		Drawable[] layers = new Drawable[1];

		// A cached card short-circuits the whole method and restores COLORTEXTO from the cache, so
		// the color and darker arguments have no effect on later calls.
		if (this.getSimple() != null && this.getSimple().COLORDRAWABLE != null) {
			this.COLORTEXTO = this.getSimple().COLORTEXTO;
			return this.getSimple().COLORDRAWABLE;
		}

		// Background for the default card
		GradientDrawable background = new GradientDrawable();
		if (!darker)
			background.setColor(productcolor);
		else
			background.setColor(pBasics.GetDarkerColor(productcolor));
		// The radius is given in dp and converted to pixels so that corners look the same across
		// screen densities.
		background.setCornerRadius(pUnits.dpToPx(6));
		if (!darker)
			background.setStroke(1, pBasics.GetDarkerColor(productcolor));
		else {
			background.setStroke(1, pBasics.GetDarkerColor(pBasics
					.GetDarkerColor(productcolor)));
		}

		// The text color is derived from the base product color even for the darker card.
		this.COLORTEXTO = pColors.GetTextColorForSpot(productcolor);

		layers[0] = background;

		LayerDrawable result = new LayerDrawable(layers);

		// only the normal (not darker) drawable is cached
		if (!darker && this.getSimple() != null) {
			this.getSimple().COLORTEXTO = this.COLORTEXTO;
			this.getSimple().COLORDRAWABLE = result;
		}

		return result;
	}

	/**
	 * When false, ConstructView takes the no-picture layout for every product.
	 */
	private boolean imagesVisibility = true;

	@SuppressWarnings("unused")
	public void setImagesVisibility(boolean value) {
		imagesVisibility = value;
	}

	/**
	 * Defers loading until the next pre-draw pass, when the picture view has been laid out, so its
	 * width and height can be used as the target size. A null view is ignored.
	 */
	public void ItemImageTask(final ImageView imageView) {
		if (imageView == null) {
			return;
		}

		// The observer captured here can be replaced when the view is attached to another window,
		// so it is checked for being alive before use.
		final ViewTreeObserver vto = imageView.getViewTreeObserver();
	    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	        @Override
	        public boolean onPreDraw() {
	            // The listener removes itself on the first pass so that each call loads at most
	            // once; a dead observer throws if used, so the view's current observer is used
	            // instead.
	            if (vto.isAlive()) {
	                vto.removeOnPreDrawListener(this);
	            } else {
	                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
	            }
	            	
				// The bitmap is checked again because another path may have filled it between
				// scheduling and this pass.
				if (getSimple().getBITMAP() == null) {
					// With threads enabled the request joins the shared queue, and width and
					// height come from the view at pre-draw time. Otherwise the load is posted to
					// the view's own thread.
					if (cMain.UseThreadsForImages) {
						ItemImageTaskInfo taskInfo = new ItemImageTaskInfo();
						taskInfo.width = imageView.getWidth();
						taskInfo.height = imageView.getHeight();
						taskInfo.image = imageView;
						taskInfo._bitmap = null;
						taskInfo.codigo = getCodigo();
						taskInfo.simple = getSimple();
						AddItemImageTaskInfoNEW(taskInfo);
					} else {
						// SAME METHOD BUT GETTING THE IMAGE FROM THE DB
						if (getSimple().imageIsNull == false) {
							// Items already found to have no image are skipped, so the database is
							// not queried again for them on this path.
							imageView.post(new Runnable() {
								@Override
								public void run() {
									try {

										GenerateImageFromScratch(
												imageView.getWidth(),
												imageView.getHeight(),
												imageView);

									} catch (Exception e) {

									}
								}
							});
						}
					}
				}

				// Returning true lets the current frame draw; the picture appears once the load
				// sets the bitmap.
				return true;
			}
		});

	}

	/**
	 * Tries the size-specific image file first; otherwise it reads the Imagen blob from the
	 * article row. When a file name exists, the bitmap goes through SetFileFromBitmapAndResize
	 * with the given size and the returned bitmap is kept.
	 */
	private void GenerateImageFromScratch(int width, int height, ImageView image) {
		String fileName = pImageDir.getImage(pImageDir.ImageKind.Articulo,
				getCodigo(), width, height);
		Bitmap _bitmap = null;

		if (pBasics.isNotNullAndEmpty(fileName) && new File(fileName).exists()) {
			_bitmap = pImage.GetImageFromFile(fileName);
		}

		if (_bitmap == null) {

			gsGenericDataSource DS = new gsGenericDataSource(null);
			DS.setConnectionId("main");

			// Single quotes in the code are doubled for the SQL literal, so a code of AB'C becomes
			// 'AB''C'.
			String QUERY = "SELECT Imagen from tm_Articulos where Codigo = '"
					+ String.valueOf(getCodigo()).replace("'", "''") + "'";
			DS.setQuery(QUERY);

			try {
				DS.ActivateDataConnection();
				advCursor CUR = DS.GetCursor().getCursor();
				if (CUR.getCount() > 0) {
					CUR.moveToFirst();
					if (CUR.getBlob(CUR.getColumnIndex("Imagen")) != null) {
						_bitmap = pImage.GetImagefromBytesNew(CUR
								.getBlob(CUR.getColumnIndex("Imagen")));
					}
				}
			} finally {
				// Runs even when the query throws, so the data source is closed and destroyed on
				// every path.
				DS.CloseDataConnection();
				DS.Destroy();
			}

			if (pBasics.isNotNullAndEmpty(fileName)) {
				_bitmap = pImage.SetFileFromBitmapAndResize(_bitmap, fileName,
						width, height);
			}
		}

		// Both branches cache the result on getSimple() and set it on the view; a null result also
		// sets imageIsNull so later deferred loads skip this product.
		if (_bitmap != null) {
			this.getSimple().setBITMAP(_bitmap);
			if (image != null)
				image.setImageBitmap(this.getSimple().getBITMAP());
		} else {
			this.getSimple().imageIsNull = true;
			this.getSimple().setBITMAP(_bitmap);
			if (image != null)
				image.setImageBitmap(this.getSimple().getBITMAP());
		}
	}
	
	

	/**
	 * Shared by all tiles: the dispatcher takes a permit before each worker starts, and the
	 * Handler gives it back after the result is applied, so at most six loads are in flight.
	 */
	private static BoundedSemaphore BSEF = new BoundedSemaphore(6);
	
	/**
	 * Counting semaphore whose count stays between zero and bound. For example, with a bound of 6,
	 * six takes reach 6 and a seventh take waits until a release brings the count back to 5.
	 */
	public static class BoundedSemaphore {
		private int signals = 0;
		private int bound = 0;

		public BoundedSemaphore(int upperBound) {
			this.bound = upperBound;
		}

		/**
		 * Waits in a loop because wait can return without the count having changed; notify wakes
		 * one waiter, which may be blocked in take or in release.
		 */
		public synchronized void take() throws InterruptedException {
			while (this.signals == this.bound)
				this.wait();
			this.signals++;
			this.notify();
		}

		/**
		 * Blocks while no permit is taken out, so a release without a matching take waits instead
		 * of going negative.
		 */
		public synchronized void release() throws InterruptedException {
			while (this.signals == 0)
				this.wait();
			this.signals--;

			this.notify();
		}
	}
	
	/**
	 * FIFO queue of pending image loads shared by all tiles. It is created on first use and also
	 * serves as the lock for itself and for tPool.
	 */
	public static ArrayList<ItemImageTaskInfo> itemsTaskInfo_NEW = null;

	/**
	 * One image request or result: the product code, the target view, its per-product state, the
	 * target size, and the loaded bitmap, which is null in requests.
	 */
	public static class ItemImageTaskInfo {
		public Bitmap _bitmap;
		public String codigo;
		public ImageView image;
		public cDocumentoProductosAdapterItemSimple simple;
		public int width = 0;
		public int height = 0;
	}
	
	/**
	 * Non-null while the dispatcher thread is running. It is reset in the dispatcher's finally
	 * block, so the next request after the queue drains starts a new dispatcher.
	 */
	public static ItemImageThreadPool tPool = null;
	
	/**
	 * Adds the request and starts the dispatcher under the queue lock if none is running, so the
	 * dispatcher is started by the calling thread.
	 */
	public static void AddItemImageTaskInfoNEW(ItemImageTaskInfo taskInfo) {
		if (itemsTaskInfo_NEW == null) {
			itemsTaskInfo_NEW = new ArrayList<ItemImageTaskInfo>();
		}
		
		synchronized (itemsTaskInfo_NEW) {
			itemsTaskInfo_NEW.add(taskInfo);
		
			if (tPool == null) {
				tPool = new ItemImageThreadPool();
				tPool.setPriority(Thread.MIN_PRIORITY);
				tPool.start();
			}
		}	
	}
		
	/**
	 * Drains the queue in order, starting one worker per request as semaphore permits allow, and
	 * stops when it finds the queue empty.
	 */
	public static class ItemImageThreadPool extends Thread {

		/**
		 * A Handler created without a Looper binds to the thread that constructs the dispatcher,
		 * which is the thread calling AddItemImageTaskInfoNEW. Results are therefore applied on
		 * that thread, where touching the ImageView is allowed.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				ItemImageTaskInfo taskInfo = (ItemImageTaskInfo) msg.obj;
				
				try {
					if (msg.what == 0) {
						if (taskInfo != null) {
							if (taskInfo.simple != null) {
								taskInfo.simple.setBITMAP(taskInfo._bitmap);
							}
							
							if (taskInfo.image != null) {
								taskInfo.image.setImageBitmap(taskInfo._bitmap);
							}
						} 
					}
				} catch (Exception e) {
				} finally {
					try {
						BSEF.release();
					} catch(InterruptedException e) {
					
					}
				}
			}
		};
		
		/**
		 * The loop ends on the first empty check, so requests added later are handled by a new
		 * dispatcher started from AddItemImageTaskInfoNEW.
		 */
		@Override
		public void run() {
			try {
				Looper.prepare();
				boolean active = true;
				while(active) {

					// cojo la primera imagen de la lista
					ItemImageTaskInfo taskInfo = null;
					
					// The head entry is copied into a new object and then removed inside the lock,
					// so the dispatcher works on its own instance.
					synchronized (itemsTaskInfo_NEW) {
						if (itemsTaskInfo_NEW.size() > 0) {
							ItemImageTaskInfo ti = itemsTaskInfo_NEW.get(0);
							taskInfo = new ItemImageTaskInfo();
							taskInfo.height = ti.height;
							taskInfo.width = ti.width;
							taskInfo._bitmap = ti._bitmap;
							taskInfo.codigo = ti.codigo;
							taskInfo.image = ti.image;
							taskInfo.simple = ti.simple;
							itemsTaskInfo_NEW.remove(ti);
						} else {
							active = false;
						}
					}
					
					if (taskInfo != null)
						try {
							
							// Blocks while six loads are in flight, which throttles how many
							// worker threads exist at once.
							BSEF.take();
							
							ItemImageThreadPoolExecutor iitpe = new ItemImageThreadPoolExecutor(taskInfo);
							iitpe.setPriority(Thread.MIN_PRIORITY);
							// The worker calls onFinished on its own thread, and the message moves
							// the result to the Handler's thread.
							iitpe.setOnThreadListener(new cDocumentoProductosAdapterItem.ItemImageThreadPoolExecutor.OnThreadListener() {

								@Override
								public void onFinished(ItemImageTaskInfo taskInfo) {
									Message msg = new Message();
									msg.obj = taskInfo;
									msg.what = 0;

									mHandler.sendMessage(msg);
								}

							});
							
							iitpe.start();

						} catch (InterruptedException e) {
						}
					
				}
			} finally {
				tPool = null;
			}
		}
	}
	
	/**
	 * Worker thread that loads one product image and reports a result object; the bitmap in it is
	 * null when no image was found.
	 */
	public static class ItemImageThreadPoolExecutor extends Thread {

		private ItemImageTaskInfo taskInfo;
		private OnThreadListener onThreadListener = null;
		private ItemImageTaskInfo result = null;

		public void setOnThreadListener(OnThreadListener onThreadListener) {
			this.onThreadListener = onThreadListener;
		}
		

		public interface OnThreadListener {
			void onFinished(ItemImageTaskInfo itemImageTaskInfo);
		}


		public ItemImageThreadPoolExecutor(ItemImageTaskInfo taskInfo) {
			this.taskInfo = taskInfo;
		}

	    @Override
	    public void run() {
			// The lookup order is the SALES-prefixed file, then the database blob. The resized
			// bitmap is kept when a file name exists, using the request's width and height.
			Bitmap _bitmap = null;
	

			try {
				String fileName = pImageDir.getImageWithPrefix(
						pImageDir.ImageKind.Articulo, taskInfo.codigo,
						"SALES");

				if (pBasics.isNotNullAndEmpty(fileName) && new File(fileName).exists()) {
					_bitmap = pImage.GetImageFromFile(fileName);
				}

				if (_bitmap == null) {

					// Database reads are serialized across all workers by one static lock, so only
					// one blob query runs at a time even with six workers.
					synchronized (THEOBJECT) {
						
						gsGenericDataSource DS = new gsGenericDataSource(null);
						DS.setConnectionId("main");

						String QUERY = "SELECT Imagen from tm_Articulos where Codigo = '"
								+ String.valueOf(taskInfo.codigo).replace("'", "''") + "'";
						DS.setQuery(QUERY);
	
						try {
							DS.ActivateDataConnection();
							advCursor CUR = DS.GetCursor().getCursor();
							if (CUR.getCount() > 0) {
								CUR.moveToFirst();
								if (CUR.getBlob(CUR.getColumnIndex("Imagen")) != null) {
									_bitmap = pImage.GetImagefromBytesNew(CUR
											.getBlob(CUR.getColumnIndex("Imagen")));
								}
							}
	
						} finally {
							DS.CloseDataConnection();
							DS.Destroy();
					
						}
					}
					// Runs outside the lock, so resizing and writing the file can overlap with
					// other workers' queries.
					if (pBasics.isNotNullAndEmpty(fileName)) {
						_bitmap = pImage.SetFileFromBitmapAndResize(_bitmap,
								fileName, taskInfo.width, taskInfo.height);
					}
				}

			} finally {

				// Reported from finally so that the Handler still runs and returns the semaphore
				// permit even when loading throws; the bitmap is then null.
				ItemImageTaskInfo itemImageTaskInfo = new ItemImageTaskInfo();
				itemImageTaskInfo._bitmap = _bitmap;
				itemImageTaskInfo.codigo = taskInfo.codigo;
				itemImageTaskInfo.height = taskInfo.height;
				itemImageTaskInfo.width = taskInfo.width;
				itemImageTaskInfo.image = taskInfo.image;
				itemImageTaskInfo.simple = taskInfo.simple;

				setProgress(itemImageTaskInfo);
			
			}
		}
	    
	    /**
	     * With no listener set, the result is dropped.
	     */
	    private void setProgress(ItemImageTaskInfo itemImageTaskInfo) {
	    	if(onThreadListener != null) {
	    	    onThreadListener.onFinished(itemImageTaskInfo);
	    	}
	    }


	}
	
	/**
	 * Lock object shared by every worker for the database read.
	 */
	private static Object THEOBJECT = new Object();	

}
