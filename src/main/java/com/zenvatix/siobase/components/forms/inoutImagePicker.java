/*
 * Every screen shares one grid, whose CellAdapter draws the shared cells list. Each loader
 * replaces that list and calls Refresh(), and the type of each cell decides how it is drawn:
 * byte[] for catalog images, Integer for colours, Uri for device photos. A tap runs Select(),
 * which turns the cell into the selectedKind, selectedImage and selectedColor triple that Aceptar
 * hands to the listener. SetPantalla() rebuilds the body each time it is called. Dispose() drops
 * the references.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zenvatix.siobase.common.pColors;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.components.gsEditBaseControl.OnControlClickListener;
import com.zenvatix.siobase.persistence.gsEditor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Image picker of gsEditImage, a sioDialogV3 whose body shows one screen (SetPantalla): 0 the
 * premade catalog (a category list above the images of the chosen category, from cursorCategorias
 * and cursorImagenes), 1 the colour palette (pColors regions), 2 and 3 the photos on the device.
 * A tap selects; Aceptar reports the selection through OnDialogResultListener.onAccept, Cancelar
 * reports onCancel. The listener closes the dialog.
 */
public class inoutImagePicker extends sioDialogV3 {

    /**
     * onAccept receives the picker itself as theParent and the image bytes as an Object;
     * theColorResult is non-null only for the Color kind.
     */
    public interface OnDialogResultListener {
        void onCancel(Object theParent);

        void onAccept(Object theParent, pEnum.ImagePickerKind imageKind, Object theImageResult, Integer theColorResult);
    }

    /**
     * The caller must set both cursors before SetPantalla(0). They are read through the
     * "categoria" and "imagen" columns, and each cursor is put back where it stood after reading.
     */
    public pCursor cursorCategorias;
    public pCursor cursorImagenes;
    /**
     * Sets the square side that ReadPhoto() reduces a device photo to.
     */
    public pEnum.imageSize ImageSize = pEnum.imageSize.Normal;

    private boolean onlyColor = false;
    private String initialCategory = null;
    private OnDialogResultListener onDialogResultListener;

    /**
     * All three stay null until the first successful tap, and each Select() overwrites all three
     * together.
     */
    private pEnum.ImagePickerKind selectedKind = null;
    private byte[] selectedImage = null;
    private Integer selectedColor = null;

    private GridView grid;
    /**
     * Holds one object per grid cell; positions match the adapter because getCount() is
     * cells.size().
     */
    private final ArrayList<Object> cells = new ArrayList<Object>();

    public inoutImagePicker(Context ctx) {
        super(ctx);
    }

    public void setOnlyColor(boolean onlyColor) {
        this.onlyColor = onlyColor;
    }

    public void setOnDialogResultListener(OnDialogResultListener listener) {
        this.onDialogResultListener = listener;
    }

    /**
     * The catalog opens on this category instead of the one the category cursor stands on.
     */
    public void SetInitialValueForCategory(String categoria) {
        this.initialCategory = categoria;
    }

    /**
     * Fills the body with the screen and the footer with Aceptar and Cancelar. Needs CreateView and
     * SetFooterDimension first. With setOnlyColor(true) it is always the colour screen.
     */
    public void SetPantalla(int screen) {
        // onlyColor overrides whatever screen was asked for, including in the click listener,
        // which gets the adjusted value.
        if (onlyColor) screen = 1;
        ViewGroup body = getBody();
        // Clearing first lets a later call replace the previous screen instead of stacking a
        // second one.
        body.removeAllViews();

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // The column has a fixed height so the grid scrolls inside it instead of growing the
        // dialog. For example, a 1280 px tall display gives 768 px.
        column.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (context.getResources().getDisplayMetrics().heightPixels * 0.6f)));

        grid = new GridView(context);
        grid.setNumColumns(GridView.AUTO_FIT);
        // With AUTO_FIT and STRETCH_COLUMN_WIDTH, as many thumbSize() columns as fit in the row
        // are made, then widened to fill it.
        grid.setColumnWidth(thumbSize());
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setVerticalSpacing(4);
        grid.setHorizontalSpacing(4);
        grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        // The adapter is attached before the loaders run, so their Refresh() calls have something
        // to notify.
        grid.setAdapter(new CellAdapter());

        switch (screen) {
            case 0:
                // Building the spinner also loads the images of the starting category.
                column.addView(CreateCategorySpinner());
                break;
            case 1:
                LoadColors();
                break;
            default:
                LoadDevicePhotos();
                break;
        }
        // A zero height with weight 1 gives the grid all the height left below the spinner, if
        // there is one.
        column.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        final int theScreen = screen;
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Select(theScreen, position);
            }
        });
        body.addView(column);

        AddFooterComponent(CreateFooterButton("Aceptar", "INSERT", new OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                // Aceptar does nothing until something is selected, and it does not close the
                // dialog itself.
                if (selectedKind != null && onDialogResultListener != null)
                    onDialogResultListener.onAccept(inoutImagePicker.this, selectedKind, selectedImage, selectedColor);
            }
        }));
        AddFooterComponent(CreateFooterButton("Cancelar", "CANCEL", new OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                // Without a listener, Cancelar closes the dialog itself.
                if (onDialogResultListener != null) onDialogResultListener.onCancel(inoutImagePicker.this);
                else dismiss();
            }
        }));
        EndFooter();
    }

    private gsEditButtonSimple CreateFooterButton(String caption, String webClass, OnControlClickListener listener) {
        gsEditButtonSimple button = new gsEditButtonSimple(context);
        button.setCaption(cComponentsCommon.getMasterLanguageString(caption));
        gsEditor editor = new gsEditor();
        editor.setWebClass(webClass);
        button.setEditor(editor);
        button.CreateVisualComponent();
        button.setOnControlClickListener(listener);
        return button;
    }

    private int thumbSize() {
        // 96 dp in pixels; for example, density 2.0 gives 192 px. It is used both as the column
        // width and the cell height.
        return (int) (96 * context.getResources().getDisplayMetrics().density);
    }

    // Selecting a category moves the category cursor; the catalog makes the image cursor follow it.
    private Spinner CreateCategorySpinner() {
        ArrayList<String> categorias = new ArrayList<String>();
        int initial = -1;
        if (cursorCategorias != null && cursorCategorias.getCursor() != null) {
            Cursor c = cursorCategorias.getCursor();
            int current = c.getPosition();
            int col = c.getColumnIndex("categoria");
            // The loop stops when moveToPosition() fails past the last row, so an empty cursor
            // gives an empty list.
            for (int i = 0; c.moveToPosition(i); i++) {
                categorias.add(c.getString(col));
                // When the name appears more than once, the last matching row wins.
                if (initialCategory != null && initialCategory.equals(c.getString(col))) initial = i;
            }
            c.moveToPosition(current);
            // If the category is missing or not found, the spinner starts at the cursor's own row.
            // A cursor standing before its first row gives -1, and then no selection is set.
            if (initial < 0) initial = current;
        }
        Spinner spinner = new Spinner(context);
        spinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, categorias));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cursorCategorias.moveToPosition(position);
                // The category cursor is moved first, so the reload reads the images of the newly
                // chosen category.
                LoadCatalogImages();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (initial >= 0) spinner.setSelection(initial);
        // This fills the grid at once, without waiting for the spinner to report its selection.
        LoadCatalogImages();
        return spinner;
    }

    private void LoadCatalogImages() {
        cells.clear();
        if (cursorImagenes != null && cursorImagenes.getCursor() != null) {
            Cursor c = cursorImagenes.getCursor();
            int current = c.getPosition();
            int col = c.getColumnIndex("imagen");
            for (int i = 0; c.moveToPosition(i); i++) {
                byte[] imagen = c.getBlob(col);
                // Rows with a null image are skipped, so grid positions need not equal cursor row
                // numbers.
                if (imagen != null) cells.add(imagen);
            }
            c.moveToPosition(current);
        }
        Refresh();
    }

    private void LoadColors() {
        cells.clear();
        // Colours are prepared only when the first region is still null, then read in region order
        // and spot order.
        if (pColors.Regions[0] == null) pColors.Initialize();
        for (pColors.ColorRegion region : pColors.Regions)
            for (pColors.ColorSpot spot : region.Spots) cells.add(spot.SpotColor);
        Refresh();
    }

    // The newest photos first, as content URIs; the picture is read only when chosen.
    private void LoadDevicePhotos() {
        cells.clear();
        try {
            Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (c != null) {
                while (c.moveToNext())
                    cells.add(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0)));
                c.close();
            }
        } catch (Exception e) {
            // Without permission to read the photos the screen stays empty.
            e.printStackTrace();
        }
        Refresh();
    }

    private void Refresh() {
        // This does nothing after Dispose() has set grid to null.
        if (grid != null) ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
    }

    private void Select(int screen, int position) {
        Object cell = cells.get(position);
        if (screen == 0) {
            selectedKind = pEnum.ImagePickerKind.Premade;
            selectedImage = (byte[]) cell;
            selectedColor = null;
        } else if (screen == 1) {
            // A colour is also stored as an 80x80 picture of it, as gsEditImage shows colours.
            Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
            bitmap.eraseColor((Integer) cell);
            selectedKind = pEnum.ImagePickerKind.Color;
            selectedImage = ToPng(bitmap);
            selectedColor = (Integer) cell;
        } else {
            byte[] photo = ReadPhoto((Uri) cell);
            // A photo that cannot be read keeps the previous selection and check mark as they
            // were.
            if (photo == null) return;
            selectedKind = pEnum.ImagePickerKind.Camera;
            selectedImage = photo;
            selectedColor = null;
        }
        // The check is set before Refresh() so that getView() redraws the dimming for the new
        // choice.
        grid.setItemChecked(position, true);
        Refresh();
    }

    // Photos are reduced to fit the control's image size: Big for banners and backgrounds, BW for
    // the ticket logo (printer width), Normal for tiles.
    private byte[] ReadPhoto(Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                // The whole picture is read into memory before resizing; read() returning -1 at
                // the end stops the loop.
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            } finally {
                in.close();
            }
            // The photo is fitted into a bounding square: 1024 for Big, 384 for BW, and 256 for
            // Normal or any other size.
            int side = ImageSize == pEnum.imageSize.Big ? 1024 : ImageSize == pEnum.imageSize.BW ? 384 : 256;
            return pImage.ResizeImageBytes(bytes.toByteArray(), side, side);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] ToPng(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the result.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Drops the cells, the listener and the cursors' references; the cursors themselves belong to
     * the caller and stay open.
     */
    public void Dispose() {
        cells.clear();
        // Detaching the adapter stops the grid from reading the now empty cells list.
        if (grid != null) grid.setAdapter(null);
        grid = null;
        onDialogResultListener = null;
        cursorCategorias = null;
        cursorImagenes = null;
    }

    private class CellAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            return cells.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused; the image and background are reset because they may still
            // show an earlier cell.
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
            view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, thumbSize()));
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setImageDrawable(null);
            view.setBackgroundColor(Color.TRANSPARENT);
            // Once a cell is chosen the others are dimmed.
            int checked = grid == null ? GridView.INVALID_POSITION : grid.getCheckedItemPosition();
            // With nothing checked, the position is INVALID_POSITION (-1) and every cell is fully
            // opaque. Otherwise, unchosen cells drop to 0.4 alpha.
            view.setAlpha(checked == GridView.INVALID_POSITION || checked == position ? 1f : 0.4f);
            Object cell = cells.get(position);
            if (cell instanceof byte[]) {
                byte[] b = (byte[]) cell;
                // Catalog bytes are decoded again every time the cell is drawn, with no cache.
                view.setImageBitmap(BitmapFactory.decodeByteArray(b, 0, b.length));
            } else if (cell instanceof Integer) {
                view.setBackgroundColor((Integer) cell);
            } else if (cell instanceof Uri) {
                // Device photos show the MediaStore mini thumbnail, looked up by the id taken from
                // the URI's last segment.
                view.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                        Long.parseLong(((Uri) cell).getLastPathSegment()), MediaStore.Images.Thumbnails.MINI_KIND, null));
            }
            return view;
        }
    }
}
