/*
 * Builds a floor-plan editor inside the given parent view: a drawing canvas (FlatDesignView) next
 * to a grid of furniture icons. The constructor must run initialize, then initializeView, then
 * loadFurnishing, because the layout needs the canvas and adapter, and loading needs the canvas.
 * Tapping an icon opens a chooser that either reuses one of the canvas's invisible elements for
 * that image or asks the listener for a new one, which may come back through addNewPuesto. A
 * context menu copies, deletes, edits and pastes the canvas's active element, and the field
 * current carries data between copy, edit and paste. On small screens a menu button swaps between
 * the grid and the canvas.
 */
package com.zenvatix.siodroid.plano;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

import java.util.ArrayList;

public class FlatDesign extends LinearLayout {

    private FlatDesignView canvasLayout;
    private GridView gridElementos;
    private ImageAdapter imageAdapterLayout;
    private Context context;
    private View theViewParent;
    private AlertDialog createDialog;
    private AlertDialog menuDialog;
    /**
     * Because the inflate call attaches to the root, this holds theViewParent itself, so
     * findViewById on it searches the whole parent for ButtonLayout and HorizontalLayout.
     */
    View viewInflated;
    private OnFlatDesignListener onFlatDesignListener;
    private LinearLayout mainCanvasLayout;
    private View contextMenuView;
    private EditText height;
    private EditText width;
    private EditText x;
    private EditText y;
    /**
     * Element last copied or opened in the edit dialog; paste reads its width and height, so it
     * stays null until copy or edit runs.
     */
    private Furnishing current;
    private Button menuButton;
    /**
     * True while the icon grid is shown in place of the canvas on small screens; it also picks the
     * menu button text when the button is rebuilt.
     */
    private boolean isMenu;


    public FlatDesign(Context context,View theViewParent,ArrayList<ContentValues> furnishinglist) {
        super(context);
        this.theViewParent = theViewParent;
        this.context = context;
        initialize();
        initializeView();
        loadFurnishing(furnishinglist);
    }

    /**
     * The edit dialog's view is inflated once and its four fields are cached here, so the single
     * menuDialog reuses the same EditTexts every time it opens.
     */
    private void initialize(){
        this.current = null;
        this.isMenu = false;
        contextMenuView = LayoutInflater.from(context).inflate(R.layout.edit_dialog, null);
        this.height = (EditText) contextMenuView.findViewById(R.id.set_height);
        this.width = (EditText) contextMenuView.findViewById(R.id.set_width);
        this.x = (EditText) contextMenuView.findViewById(R.id.set_x);
        this.y = (EditText) contextMenuView.findViewById(R.id.set_y);
        this.menuDialog = getMenuAlert();
        canvasLayout = new FlatDesignView(context,this);
        imageAdapterLayout = new ImageAdapter(context);
    }

    private void initializeView(){
        // With attachToRoot true, the layout is added to theViewParent immediately, and inflate
        // returns the root rather than the inflated layout.
        viewInflated = LayoutInflater.from(context).inflate(R.layout.activity_flat_design, (ViewGroup) theViewParent, true);

        LinearLayout flatDesignLayout = new LinearLayout(this.context);
        LayoutParams ViewParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        flatDesignLayout.setLayoutParams(ViewParams);
        // Weight sum 6: on large screens the canvas takes 5 and the grid 1, a 5:1 split of the
        // width. On small screens each takes 6, the full width, because hideMenu and showMenu keep
        // only one of them visible.
        flatDesignLayout.setWeightSum(6f);

        mainCanvasLayout = new LinearLayout(this.context);
        LayoutParams CanvasParams = new LayoutParams(0,LayoutParams.MATCH_PARENT);

        if(isSmallScreen())
            CanvasParams.weight=6;
        else
            CanvasParams.weight=5;

        mainCanvasLayout.setLayoutParams(CanvasParams);

        RelativeLayout.LayoutParams mLiveFeedParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        canvasLayout.setLayoutParams(mLiveFeedParam);
        canvasLayout.setBackgroundColor(Color.RED);
        mainCanvasLayout.addView(canvasLayout);
        flatDesignLayout.addView(mainCanvasLayout);

        canvasLayout.updateScreen();

        gridElementos = new GridView(this.context);

        LayoutParams mGridParam = new LayoutParams(0,LayoutParams.MATCH_PARENT);
        if(isSmallScreen())
            mGridParam.weight=6;
        else
            mGridParam.weight=1;
        gridElementos.setLayoutParams(mGridParam);

        flatDesignLayout.addView(gridElementos);
        gridElementos.setAdapter(imageAdapterLayout);

        // On large screens, orientation value 2 (Configuration.ORIENTATION_LANDSCAPE) gives 2
        // columns and portrait gives 1. Small screens use 4 columns, since there the grid fills
        // the whole width.
        if(!isSmallScreen()){
            if(getResources().getConfiguration().orientation==2 || isSmallScreen())
                gridElementos.setNumColumns(2);
            else
                gridElementos.setNumColumns(1);
        }else{
            gridElementos.setNumColumns(4);
        }

        gridElementos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The grid position is mapped to an image id and a scale in addElement.
                addElement(position);
            }
        });
        LinearLayout ll = (LinearLayout)viewInflated.findViewById(R.id.HorizontalLayout);
        ll.addView(flatDesignLayout);

        // Runs on every layout rebuild, including after rotation. The new button reads isMenu for
        // its text, so it matches the state kept in the field.
        if(isSmallScreen()) setSmallScreen();
    }

    private boolean isSmallScreen(){
        // Any device that pBasics does not report as larger than 8 inches counts as small.
        return  !pBasics.isPlus8Inch();
    }

    private void setSmallScreen(){
        // The button goes into ButtonLayout from the inflated layout, not into this LinearLayout.
        LinearLayout ll = (LinearLayout)viewInflated.findViewById(R.id.ButtonLayout);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

        menuButton = new Button(this.context);
        if(isMenu)
            menuButton.setText(cCommon.getLanguageString(R.string.hide_menu).toUpperCase());
        else
            menuButton.setText(cCommon.getLanguageString(R.string.show_menu).toUpperCase());

        menuButton.setBackgroundResource(R.drawable.btn_siodroid_blue);
        menuButton.setTextColor(Color.DKGRAY);
        LayoutParams mScrollParam = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        menuButton.setLayoutParams(mScrollParam);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isMenu)
                    hideMenu();
                else
                    showMenu();
            }
        });
        menuButton.setTypeface(psCommon.tf_Bold);
        menuButton.setTextColor(Color.WHITE);

        ll.addView(menuButton,param);

    }

    /**
     * Shows the canvas and hides the grid; showMenu does the reverse, so the two panes never show
     * together once the button is used.
     */
    private void hideMenu(){
        menuButton.setText(cCommon.getLanguageString(R.string.show_menu).toUpperCase());
        gridElementos.setVisibility(View.GONE);
        mainCanvasLayout.setVisibility(View.VISIBLE);
        isMenu = false;
    }

    private void showMenu(){
        menuButton.setText(cCommon.getLanguageString(R.string.hide_menu).toUpperCase());
        gridElementos.setVisibility(View.VISIBLE);
        mainCanvasLayout.setVisibility(View.GONE);
        isMenu = true;
    }

    /**
     * Rows whose Tipo is "FLO" go to the canvas as floors, and every other row goes in as a
     * furnishing element.
     */
    private void loadFurnishing(ArrayList<ContentValues> furnishinglist){
        for (ContentValues tempFurnishing : furnishinglist) {
            if(!pBasics.isEquals("FLO", tempFurnishing.getAsString("Tipo"))) {
                canvasLayout.addElement(tempFurnishing);
            } else {
                canvasLayout.addFloor(tempFurnishing);
            }
        }
    }

    /**
     * Collects the canvas's invisible elements for the tapped image and its aspect ratio, then
     * offers them in a chooser dialog. The dialog is rebuilt on each tap, so the list stays
     * current.
     */
    private void addElement(int position) {
        final int imageId= (int) imageAdapterLayout.getItemId(position);
        final ArrayList<Furnishing> invisibleFurnishing = canvasLayout.getInvisible(imageId);
        final float scale = getScale(position);

        createDialog = getElementsAlert(invisibleFurnishing,imageId,scale);
        createDialog.show();
    }

    /**
     * Returns icon height divided by width, so a 48-high, 96-wide drawable gives 0.5. Float
     * division means a zero-width drawable gives Infinity, or NaN when the height is zero too.
     */
    private float getScale(int position){

        Drawable bd = imageAdapterLayout.getDrawable(position);
        float iconHeight = bd.getMinimumHeight();
        float iconWidth = bd.getMinimumWidth();

        float scale=iconHeight/iconWidth;
        return scale;
    }

    private AlertDialog getElementsAlert(final ArrayList<Furnishing> invisibleFurnishing,  final int imageId, final float scale){

        // One slot more than the list: index 0 is the "new element" entry and index i holds the
        // i-th invisible element. With two invisible elements, the array has 3 entries, and
        // choosing index 2 picks the second element.
        String[] selectElements = new String[invisibleFurnishing.size()+1];
        selectElements[0] = cCommon.getLanguageString(R.string.new_element);
        int i=0;
        for (Furnishing tempFurnishing : invisibleFurnishing) {
            i++;
            selectElements[i] = tempFurnishing.getName();
        }

        AlertDialog.Builder builder  = new AlertDialog.Builder(context, R.style.DialogForPopup);
        builder.setTitle(R.string.select_dialog_tittle);
        builder.setItems(selectElements, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        processSelection(invisibleFurnishing, imageId,scale,which);
                    }
                });
        return builder.create();
    }

    // Adds a new puesto (unless it is a floor) to canvasLayout and makes it the active element
    public void addNewPuesto(ContentValues puesto, int resourceId, float scale) {
        if (!pBasics.isEquals(puesto.getAsString("Tipo"), "FLO")) {
            canvasLayout.addElement(puesto, resourceId, scale);
            String codigo = puesto.getAsString("Codigo");
            canvasLayout.setActiveElement(codigo);
            canvasLayout.updateScreen();
        }
    }

    /**
     * Index 0 asks the listener to create an element, and nothing is created if no listener is
     * set. Any other index reuses the matching invisible element with this image and scale and
     * makes it active. On small screens the grid is then hidden so the user sees the result on the
     * canvas.
     */
    private void processSelection(ArrayList<Furnishing> invisibleFurnishing,  int imageId, float scale,int position){

        if(position==0){
            if(onFlatDesignListener!=null) {
                onFlatDesignListener.onCreateNewElement(imageId, scale);
            }
        }else{
            Furnishing tempFurnishing =  getSelected(invisibleFurnishing,position);
            if(tempFurnishing!=null){
                canvasLayout.setSeletedFurnishing(tempFurnishing,imageId, scale);
                canvasLayout.setActiveElement(tempFurnishing.getId());
            }
        }
        if(isSmallScreen())
            hideMenu();

        canvasLayout.updateScreen();
    }

    /**
     * Walks the list from 1, so it returns the element at position minus 1, or null when position
     * is past the end.
     */
    private Furnishing getSelected(ArrayList<Furnishing> invisibleFurnishing,int position){
        int i=1;
        for (Furnishing tempFurnishing : invisibleFurnishing) {
            if(i==position){
                return tempFurnishing;
            }
            i++;
        }
        return null;
    }

    public ArrayList<ContentValues> getContentValues(){
        return canvasLayout.getContentValues();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The canvas is detached from its old parent before initializeView adds it again, since a
        // view with a parent cannot be added to another ViewGroup. The old inflated layout, with its
        // grid and menu button, leaves the parent so that initializeView inflates the only one.
        LinearLayout viewR = (LinearLayout)canvasLayout.getParent();
        viewR.removeView(canvasLayout);
        ((ViewGroup) theViewParent).removeView((View) viewInflated.findViewById(R.id.HorizontalLayout).getParent());
        initializeView();
    }

    public void setOnFlatDesignListener(OnFlatDesignListener listener) {
        this.onFlatDesignListener = listener;
    }

    public interface OnFlatDesignListener {
        public boolean onCreateNewElement(int imageId, float scale);
    }

    public class Holder<T>{
        public T value;
        public Holder(T value){
            this.value=value;
        }
    }

    /**
     * The switch cases depend on this item order; reorder both together.
     */
    public void openContextMenu(View view) {
        String[] selectElements = new String[4];
        selectElements[0] = cCommon.getLanguageString(R.string.context_copy);
        selectElements[1] = cCommon.getLanguageString(R.string.context_delete);
        selectElements[2] = cCommon.getLanguageString(R.string.context_edit);
        selectElements[3] = cCommon.getLanguageString(R.string.context_paste);

        AlertDialog.Builder builder  = new AlertDialog.Builder(context, R.style.DialogForPopup);
        builder.setTitle(R.string.select_dialog_tittle);
        builder.setItems(selectElements,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                copy();
                                break;
                            case 1:
                                delete();
                                break;
                            case 2:
                                edit();
                                break;
                            case 3:
                                paste();
                                break;
                        }
                    }
                });
        AlertDialog contextDialog = builder.create();
        contextDialog.show();
    }

    /**
     * Stores the active element so a later paste can apply its size to another element.
     */
    private void copy(){
        String activeFurnishingId = canvasLayout.getActiveElement();
        current = canvasLayout.getElements().get(activeFurnishingId);
    }

    /**
     * Clears the active element before hiding the old one. The element is hidden through
     * setVisibility rather than removed.
     */
    private void delete(){
        String activeFurnishingId = canvasLayout.getActiveElement();
        canvasLayout.setActiveElement(null);
        canvasLayout.setVisibility(activeFurnishingId,false);
        canvasLayout.updateScreen();
    }

    /**
     * Does nothing when no element is active. Filling the fields also sets current, so a paste
     * after an edit uses the edited element's size.
     */
    private void edit(){
        String activeFurnishingId = canvasLayout.getActiveElement();
        if(activeFurnishingId!=null){
            menuDialog.show();
            setDialogValues(activeFurnishingId);
        }
    }

    /**
     * Built once in initialize and shown again on each edit. It cannot be cancelled from outside,
     * so only OK, which writes the fields back, or Cancel closes it.
     */
    private AlertDialog getMenuAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogForPopup);

        builder.setTitle(R.string.context_tittle)
                // Set custom layout
                .setView(contextMenuView)
                // Add action buttons
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                setFurnishingValues();
                            }
                        })
                .setNegativeButton(R.string.dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        return builder.create();
    }

    /**
     * The four fields go to the canvas as raw text; any parsing or validation is left to
     * setValuesToElement.
     */
    private void setFurnishingValues(){
        canvasLayout.setValuesToElement(canvasLayout.getActiveElement(),x.getText().toString(),y.getText().toString(),width.getText().toString(),height.getText().toString());
        canvasLayout.updateScreen();
    }

    private void setDialogValues(String activeFurnishingId) {
        current = canvasLayout.getElements().get(activeFurnishingId);
        x.setText(current.getX()+"");
        y.setText(current.getY()+"");
        width.setText(current.getWidth()+"");
        height.setText(current.getHeight()+"");
    }

    /**
     * Copies only width and height onto the active element and leaves its position as it was.
     */
    private void paste(){
        if(current!=null){
            canvasLayout.setValuesToElement(canvasLayout.getActiveElement(),current.getWidth(),current.getHeight());
            canvasLayout.updateScreen();
        }
    }
}
