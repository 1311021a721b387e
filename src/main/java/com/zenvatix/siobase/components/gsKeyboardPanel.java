/*
 * Abstract on-screen keypad view: subclasses register named key regions (pages) of key
 * definitions, and the panel turns the current region into inflated key views laid out in a
 * TableLayout grid, under a one-line display bar that can carry one special key.
 * CreateVisualComponent must run first: it stores the host views, builds the display bar and the
 * grid, attaches the panel to the keypad container and selects the first page. setPage then
 * changes REGION_ACTUAL, and constructPage rebuilds the key views from the definitions, resizes
 * the host views through setDimensions and fills the grid cells. Every key shares one click
 * listener that appends the key's text to the display, switches all grid keys between normal and
 * fill state and notifies up to two listeners. The button display mode (icon, text or both) is
 * stored per panel ID in shared preferences and cycles on long press unless the panel was built
 * with a fixed mode.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public abstract class gsKeyboardPanel extends LinearLayout {

    /**
     * When true, the saved preference is ignored and both recovery and long press reapply
     * FIXED_KEYBOARD_MODE.
     */
    protected boolean IS_FIXED_KEYBOARDMODE = false;
    protected gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode FIXED_KEYBOARD_MODE;
    /**
     * When true, setDimensions sets viewSuperior's height so that the remaining space fits the
     * keypad rows.
     */
    public boolean RESIZE_VISTA_SUPERIOR = true;

    /**
     * Selects the "KeyboardHeightNormalMaxi" row height in setDimensions instead of
     * "KeyboardHeightNormal".
     */
    public boolean isMaxi = false;

    /**
     * ID must be set before RecoverSavedButtonMode because it is the preference key that the mode
     * is read from and saved under.
     */
    public gsKeyboardPanel(Context context, String stringWithIDToCheckSavedMode) {
        super(context);
        IS_FIXED_KEYBOARDMODE = false;
        this.context = context;
        ID = stringWithIDToCheckSavedMode;
        RecoverSavedButtonMode();

        this.setOrientation(LinearLayout.VERTICAL);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }

    /**
     * FIXED_KEYBOARD_MODE is assigned before RecoverSavedButtonMode so that recovery applies it
     * instead of the saved value.
     */
    public gsKeyboardPanel(Context context, String stringWithIDToCheckSavedMode, gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode FIXED_MODE) {
        super(context);
        this.context = context;
        this.ID = stringWithIDToCheckSavedMode;
        IS_FIXED_KEYBOARDMODE = true;
        this.FIXED_KEYBOARD_MODE = FIXED_MODE;
        // Forces left-to-right layout on API 17 and later, so key order is not mirrored in
        // right-to-left locales.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        RecoverSavedButtonMode();

        this.setOrientation(LinearLayout.VERTICAL);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private Context context;
    private LayoutInflater inflater;
    private String ID;
    /**
     * Optional weights for each grid row; when set, constructInternalTable reads one entry per
     * row, so the array needs at least TABLE_ROWS entries.
     */
    protected float[] ROWS_HEIGHTS;

    /**
     * Kinds change grid and click handling: Dummy keys get no cell, Empty keys are replaced by an
     * inert transparent view, Custom keys do not append text on click, and Delete keys also clear
     * the display.
     */
    public enum gsKeyboardPanelKeyButtonKindEnum {
        Key,
        Delete,
        Enter,
        Custom, Dummy, Empty
    }

    ;

    public enum gsKeyboardPanelKeyButtonColorEnum {
        Common,
        Blue,
        Red,
        Orange,
        Green
    }

    ;

    /**
     * Chooses whether the available height in setDimensions is measured on viewSuperior's parent
     * (true) or on viewSuperior itself.
     */
    protected boolean UPPER_HAS_PARENT = true;

    /**
     * Starts as Icon; because setKeyboardButtonMode acts only on a change, recovering Icon neither
     * writes preferences nor touches any keys.
     */
    private gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode keyboardButtonMode = gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Icon;

    /**
     * When true the grid fills the panel's height and empty keys stretch to their row; when false
     * both wrap content and empty keys get a fixed 60 px height.
     */
    boolean fullFill = true;
    Boolean FirstTime = false;

    /**
     * Lookups scan this list in insertion order and return the first match, so a duplicate id or
     * name hides every later region that has it.
     */
    ArrayList<KeyRegion> keyRegions = new ArrayList<KeyRegion>();

    /**
     * Only one special key exists; each AddSpecialKey call replaces the previous definition, and
     * CreateVisualComponent reads it once to build SpecialKeyComponent.
     */
    protected KeyDefinition SpecialKey = null;
    protected gsKeyboardPanelKey SpecialKeyComponent = null;

    /**
     * No duplicate check. An id of 0 is never matched by id, because GetRegionById resolves 0
     * through the name that getDefaultKeyboard returns.
     */
    public KeyRegion AddKeyRegion(int kroot, String description) {
        KeyRegion r = new KeyRegion();
        r.id = kroot;
        r.name = description;
        keyRegions.add(r);
        return r;
    }

    /**
     * Keys are listed row-major, so key i lands in row i / columns and column i % columns; with 4
     * columns and 3 rows the grid reads 12 keys and key 5 sits at row 1, column 1. getView reads
     * one key for each cell, so the list must hold at least columns × rows keys.
     */
    public class KeyRegion {
        public int id;

        public String name;

        /**
         * When true, constructPage shows the display bar and setDimensions counts it as one extra
         * row.
         */
        public boolean mVisorVisible = true;
        public boolean mTextoAdaptivo = false;

        private int numColumns = 5;
        private int numRows = 5;

        public KeyRegion() {
            keys = new ArrayList<KeyDefinition>();
        }

        public ArrayList<KeyDefinition> keys;

        public KeyDefinition AddKey(String code, String text, Drawable image,
                                    gsKeyboardPanelKeyButtonKindEnum buttonKind) {
            KeyDefinition k = new KeyDefinition();
            k.code = code;
            k.text = text;
            k.image = image;
            k.buttonKind = buttonKind;
            keys.add(k);
            return k;
        }

        public KeyDefinition AddKey(String code, String text, Drawable image,
                                    gsKeyboardPanelKeyButtonKindEnum buttonKind, gsKeyboardPanelKeyButtonColorEnum buttonColor) {
            KeyDefinition k = new KeyDefinition();
            k.code = code;
            k.text = text;
            k.image = image;
            k.buttonKind = buttonKind;
            k.buttonColor = buttonColor;
            keys.add(k);
            return k;
        }

        /**
         * colspan becomes the TableRow span of the key's cell, but the key still takes just one
         * position in the key list.
         */
        public KeyDefinition AddKey(String code, String text, Drawable image,
                                    gsKeyboardPanelKeyButtonKindEnum buttonKind, gsKeyboardPanelKeyButtonColorEnum buttonColor, int colspan) {
            KeyDefinition k = new KeyDefinition();
            k.code = code;
            k.text = text;
            k.image = image;
            k.buttonKind = buttonKind;
            k.buttonColor = buttonColor;
            k.colspan = colspan;
            keys.add(k);
            return k;
        }

        public int getNumColumns() {
            return numColumns;
        }

        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
        }

        public int getNumRows() {
            return numRows;
        }

        public void setNumRows(int numRows) {
            this.numRows = numRows;
        }
    }

    /**
     * Holds a key's normal fields and, when hasStates is set, a second alternate set that the key
     * view uses in fill state, which is on while the display holds text. enabled is changed by
     * setKeyState and copied to the views by the refresh methods and on every page rebuild.
     */
    public class KeyDefinition {
        public String code;
        public String text;
        public Drawable image;
        public gsKeyboardPanelKeyButtonKindEnum buttonKind;
        public boolean enabled = true;
        public gsKeyboardPanelKeyButtonColorEnum buttonColor = gsKeyboardPanelKeyButtonColorEnum.Common;
        public int colspan = 1;
        public boolean fillState = false;

        public boolean hasStates = false;

        public String altCode;
        public String altText;
        public Drawable altImage;
        public gsKeyboardPanelKeyButtonKindEnum altButtonKind;
        public boolean doubleSize = false;

        public boolean altEnabled = true;
        public int altColspan = 1;
        public String readableText = null;
        public String readableAltText = null;
        public gsKeyboardPanelKeyButtonColorEnum altButtonColor = gsKeyboardPanelKeyButtonColorEnum.Common;

        /**
         * Returns this so calls can be chained; setting hasStates makes transferInternalTable and
         * CreateVisualComponent attach the alternate state to the key view.
         */
        public KeyDefinition AddKeyOnFill(String code, String text, Drawable drwbl, gsKeyboardPanelKeyButtonKindEnum buttonKind) {
            hasStates = true;
            this.altCode = code;
            this.altText = text;
            this.altImage = drwbl;
            this.altButtonKind = buttonKind;
            return this;
        }

        public KeyDefinition SetButtonColor(gsKeyboardPanelKeyButtonColorEnum color) {
            buttonColor = color;
            return this;
        }

        public KeyDefinition SetReadableText(String readableText) {
            this.readableText = readableText;
            return this;
        }

        public KeyDefinition SetReadableAltText(String readableAltText) {
            this.readableAltText = readableAltText;
            return this;
        }

    }

    ;

    /**
     * Id 0 stands for the default page and is resolved by name; an id with no region returns null.
     */
    public KeyRegion GetRegionById(int keyId) {
        if (keyId == 0)
            return GetRegionByName(getDefaultKeyboard());
        for (KeyRegion kr : keyRegions) {
            if (kr.id == keyId)
                return kr;
        }
        return null;

    }

    public KeyRegion GetRegionByName(String description) {
        for (KeyRegion kr : keyRegions) {
            if (pBasics.isEquals(kr.name, description))
                return kr;
        }
        return null;
    }

    /**
     * Must be called before CreateVisualComponent, which builds the special key component only
     * once from this definition.
     */
    public KeyDefinition AddSpecialKey(String code, String text, Drawable image, gsKeyboardPanelKeyButtonKindEnum buttonKind) {
        KeyDefinition kd = new KeyDefinition();
        kd.code = code;
        kd.text = text;
        kd.image = image;
        kd.buttonKind = buttonKind;
        SpecialKey = kd;
        return kd;
    }

    public KeyDefinition AddSpecialKey(String code, String text, Drawable image, gsKeyboardPanelKeyButtonKindEnum buttonKind, gsKeyboardPanelKeyButtonColorEnum buttonColor) {
        KeyDefinition kd = new KeyDefinition();
        kd.code = code;
        kd.text = text;
        kd.image = image;
        kd.buttonKind = buttonKind;
        kd.buttonColor = buttonColor;
        SpecialKey = kd;
        return kd;
    }

    /**
     * Same as AddSpecialKey but also sets colspan, which is copied to the component when the
     * display bar is built.
     */
    public KeyDefinition AddspecialKey(String code, String text, Drawable image, gsKeyboardPanelKeyButtonKindEnum buttonKind, gsKeyboardPanelKeyButtonColorEnum buttonColor, int colspan) {
        KeyDefinition kd = new KeyDefinition();
        kd.code = code;
        kd.text = text;
        kd.image = image;
        kd.buttonKind = buttonKind;
        kd.buttonColor = buttonColor;
        kd.colspan = colspan;
        SpecialKey = kd;
        return kd;
    }

    /**
     * Attached to every key by AddKey; returning true consumes the long press so no click follows
     * it.
     */
    View.OnLongClickListener OLCL = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            SelectNextButtonMode();
            return true;
        }
    };

    /**
     * CAB is the display bar row; CABINSIDEBUTTON holds the special key at the bar's right edge
     * and exists only while SpecialKey is set.
     */
    RelativeLayout CAB;
    LinearLayout CABINSIDEBUTTON;

    /**
     * Width is one fifth of viewSuperior's parent width less 30 px, height is rheight; with a 1030
     * px parent the key is (1030 - 30) / 5 = 200 px wide. Needs viewSuperior and CABINSIDEBUTTON
     * to be set, so it is only called while a special key exists.
     */
    protected void ForceNewButtonResize(int rheight) {
        int scabw = ((View) viewSuperior.getParent()).getWidth() - 30;
        int scabh = pBasics.DPtoPixels(60);

        if (!pBasics.isPlus8Inch()) {
            scabh = pBasics.DPtoPixels(45);
        } else {
            if (isMaxi)
                scabh = pBasics.DPtoPixels(60);
            else
                scabh = pBasics.DPtoPixels(50);
        }

        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
                scabw / 5, rheight);
        l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        l.setMargins(20, 0, 2, 0);
        CABINSIDEBUTTON.setLayoutParams(l);
    }

    /**
     * The host views are stored first because ForceNewButtonResize and setDimensions read them.
     * The bar starts hidden and is shown by constructPage when the region wants it; the panel adds
     * itself to viewKeypad and then setPage builds the first page, where "*" means the default
     * page.
     */
    public void CreateVisualComponent(ViewGroup viewKeypad,
                                      AppCompatActivity activity, String pageDefault,
                                      ViewGroup mainViewReference) {

        viewSuperior = mainViewReference;
        this.viewKeyboard = viewKeypad;

        // Creamos el layout para la tecla clear y el visor de texto
        CAB = new RelativeLayout(context);
        CAB.setPadding(0, 2, 0, 2);
        CAB.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams paramsCAB;
        if (!fullFill)
            paramsCAB = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        else
            paramsCAB = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (SpecialKey == null)
            paramsCAB.setMargins(0, 0, 0, 0);
        else
            paramsCAB.setMargins(0, 0, 0, 0);
        CAB.setLayoutParams(paramsCAB);

        // **************************************
        // Layout de sólo la tecla especial
        // **************************************
        CABINSIDEBUTTON = null;
        if (SpecialKey != null) {
            CABINSIDEBUTTON = new LinearLayout(context);
            // A fixed id lets the display's LEFT_OF rule below refer to this container.
            CABINSIDEBUTTON.setId(9997);
            ForceNewButtonResize(0);

            // addToSet is false, so the special key stays out of buttons: it takes no grid
            // position and the fill-state loops skip it, while setKeyMode updates it separately.
            SpecialKeyComponent = AddKey(SpecialKey.code, SpecialKey.text,
                    SpecialKey.image, SpecialKey.buttonKind,
                    SpecialKey.readableText, SpecialKey.readableAltText, false);
            SpecialKeyComponent.setButtonColor(SpecialKey.buttonColor);
            SpecialKeyComponent.setColspan(SpecialKey.colspan);
            SpecialKeyComponent.setEnabled(SpecialKey.enabled);
            SpecialKeyComponent.setClickable(SpecialKey.enabled);
            SpecialKeyComponent.setKeyboardButtonMode(getKeyboardButtonMode());

            // Disabled keys are drawn at 20% opacity and made non-clickable; the same rule is used
            // for grid keys.
            if (SpecialKey.enabled) {
                SpecialKeyComponent.setAlpha(1);
            } else {
                SpecialKeyComponent.setAlpha(0.2f);
            }
            // When the definition has alternate fields, they are attached to the component for
            // fill state.
            if (SpecialKey.hasStates) {

                gsKeyboardPanelKey k = SpecialKeyComponent.AddKeyOnFill(SpecialKey.altCode, SpecialKey.altText, SpecialKey.altImage, SpecialKey.altButtonKind);
                k.setButtonColor(SpecialKey.altButtonColor);
                k.setColspan(SpecialKey.altColspan);
            }

            CABINSIDEBUTTON.addView(SpecialKeyComponent);
        } else {
            SpecialKeyComponent = null;
        }

        LinearLayout caba = new LinearLayout(context);
        // The display background comes from the theme drawable resource named
        // "my_closedborderbuttonbotonera_editor".
        caba.setBackgroundResource(cComponentsCommon.getMasterDrawableThemeResource("my_closedborderbuttonbotonera_editor"));

        RelativeLayout.LayoutParams lpcab = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Only with a special key does the display stop at the key's left edge; without one it
        // spans the whole bar.
        if (SpecialKey != null) {
            lpcab.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lpcab.addRule(RelativeLayout.CENTER_VERTICAL);
            lpcab.addRule(RelativeLayout.LEFT_OF, CABINSIDEBUTTON
                    .getId());
        }

        caba.setLayoutParams(lpcab);


        textoVisor = new TextView(context);
        LinearLayout.LayoutParams visorparams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // setTextSize without a unit is in scaled pixels, so the display uses 25 sp bold black
        // text, right-aligned on one line.
        textoVisor.setTextSize(25);
        textoVisor.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textoVisor.setTextColor(Color.BLACK);

        textoVisor.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        textoVisor.setLines(1);
        textoVisor.setSingleLine();
        textoVisor.setText("");

        // A 35 px minimum height is applied only on API 11 to 13.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2)
            textoVisor.setMinHeight(35);

        visorparams.setMargins(0, 0, 0, 0);

        textoVisor.setLayoutParams(visorparams);

        caba.addView(textoVisor);

        if (SpecialKey != null)
            CAB.addView(CABINSIDEBUTTON);

        // Añadimos lo anterior a CAB
        CAB.addView(caba);

        this.addView(CAB);

        // Hidden until constructPage reads the current region's mVisorVisible.
        CAB.setVisibility(View.GONE);

        // **************************************
        // ZONA AREA DE BOTONES
        // **************************************
        LinearLayout.LayoutParams param;
        if (!fullFill)
            param = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        else
            param = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param.setMargins(0, 0, 0, 0);

        gridBotonera = new TableLayout(context);
        gridBotonera.setLayoutParams(param);

        // Left-to-right direction keeps the column order equal to key order in every locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            gridBotonera.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        this.addView(gridBotonera);
        // The panel is attached before setPage, which resizes the host views around it.
        this.viewKeyboard.addView(this);

        this.setPage(pageDefault);
    }

    /**
     * Row height is a theme dimension divided by 1.5 when pBasics.isVX200() is true. With the
     * display visible, Y = 4 becomes 5 rows; with a 1200 px available height, 100 px rows and 20
     * px of padding and margins, viewSuperior gets 1200 - 500 - 20 = 680 px. The grid size and
     * target table are stored even when the host views are not set yet.
     */
    public void setDimensions(int X, int Y, TableLayout Zadirras) {

        if (this.viewKeyboard != null && this.viewSuperior != null) {
            // The display row is counted from the current region's flag, not from the X and Y
            // passed in.
            KeyRegion actual = GetRegionById(REGION_ACTUAL);
            int rows = Y;
            if (actual != null && actual.mVisorVisible)
                rows = rows + 1;

            int maxHei;
            if (UPPER_HAS_PARENT)
                maxHei = ((View) viewSuperior.getParent()).getHeight();
            else
                maxHei = viewSuperior.getHeight();

            int rowHei;
            if (!isMaxi) {
                rowHei = (int) cInterface
                        .getDimensionElement(
                                psCommon.currentPragma.PRAGMAKIND,
                                "KeyboardHeightNormal", "");
            } else {
                rowHei = (int) cInterface.getDimensionElement(
                        psCommon.currentPragma.PRAGMAKIND,
                        "KeyboardHeightNormalMaxi", "");
            }

            if (pBasics.isVX200()) {
                rowHei = (int) (rowHei / 1.5);
            }

            // Vertical padding of viewSuperior's parent and of this panel, plus the container's
            // top and bottom margins when its layout params are Linear or Relative, are subtracted
            // from the height left for viewSuperior.
            int extra = ((View) viewSuperior.getParent()).getPaddingBottom() + ((View) viewSuperior.getParent()).getPaddingTop() + getPaddingBottom() + getPaddingTop();

            if(viewKeyboard.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                extra += ((LinearLayout.LayoutParams) viewKeyboard.getLayoutParams()).topMargin + ((LinearLayout.LayoutParams) viewKeyboard.getLayoutParams()).bottomMargin;
            }
            if(viewKeyboard.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                extra += ((RelativeLayout.LayoutParams) viewKeyboard.getLayoutParams()).topMargin + ((RelativeLayout.LayoutParams) viewKeyboard.getLayoutParams()).bottomMargin;
            }

            if (this.RESIZE_VISTA_SUPERIOR) {
                if (viewSuperior.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewSuperior.getLayoutParams();

                    params.height = maxHei - (rowHei * rows) - extra;

                    viewSuperior.setLayoutParams(params);
                }
                if (viewSuperior.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewSuperior.getLayoutParams();

                    params.height = maxHei - (rowHei * rows) - extra;

                    viewSuperior.setLayoutParams(params);
                }

            }

            // The keypad container is set to MATCH_PARENT so it fills whatever space viewSuperior
            // leaves.
            if(viewKeyboard.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewKeyboard.getLayoutParams();

                params.height = LayoutParams.MATCH_PARENT;

                viewKeyboard.setLayoutParams(params);
            }
            if(viewKeyboard.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewKeyboard.getLayoutParams();

                params.height = LayoutParams.MATCH_PARENT;

                viewKeyboard.setLayoutParams(params);
            }

            // The display bar gets exactly one row height, matching the extra row counted above.
            if (CAB != null) {
                LinearLayout.LayoutParams paramsCAB;
                if (!fullFill)
                    paramsCAB = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHei);
                else
                    paramsCAB = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHei);
                if (SpecialKey == null)
                    paramsCAB.setMargins(0, 0, 0, 0);
                else
                    paramsCAB.setMargins(0, 0, 0, 0);

                CAB.setLayoutParams(paramsCAB);
            }

            Log.d("KEYBOARD", "Teclado: " + ID + " - MAXHEIGHT: " + maxHei + " - ROWS: " + rows + " - ROWHEIGHT: " + rowHei + " - CORRECT: " + extra);

            // The special key is 4 px shorter than the row, which matches the bar's 2 px top and
            // bottom padding.
            if (SpecialKey != null) {
                rowHei = rowHei - 4;
                ForceNewButtonResize(rowHei);
            }
        }

        // These values drive constructInternalTable, getElementPosition and getNumPages.
        TABLE_COLUMNS = X;
        TABLE_ROWS = Y;
        TABLE_LAYOUT = Zadirras;
    }

    /**
     * Runs only while isConstructed is false; constructPage clears the flag before calling it so
     * each page change rebuilds the grid. Each key view is wrapped in a cell with 2 px padding,
     * every cell has weight 1 and the row's weight sum equals the column count.
     */
    private void constructInternalTable() {

        if (!isConstructed) {

            cells = new LinearLayout[TABLE_ROWS * TABLE_COLUMNS];

            TABLE_LAYOUT.removeAllViews();

            float sum = 0;
            if (ROWS_HEIGHTS != null) {
                for (int j = 0; j < TABLE_ROWS; j++) {
                    sum += ROWS_HEIGHTS[j];
                }
            }

            for (int i = 0; i < TABLE_ROWS; i++) {
                TableRow tablerow = new TableRow(context);

                TableLayout.LayoutParams tableparam = null;
                if (ROWS_HEIGHTS == null) {
                    tableparam = new TableLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    tableparam.weight = 1;
                } else {
                    tableparam = new TableLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    // With ROWS_HEIGHTS set, each row's weight is its entry, so rows share the
                    // height in those proportions; otherwise all rows weigh 1.
                    tableparam.weight = ROWS_HEIGHTS[i];
                }
                tablerow.setWeightSum(TABLE_COLUMNS);
                tablerow.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < TABLE_COLUMNS; j++) {
                    cells[i * TABLE_COLUMNS + j] = new LinearLayout(context);
                    cells[i * TABLE_COLUMNS + j].setPadding(2, 2, 2, 2);
                    View v = getView(i * TABLE_COLUMNS + j, null, null);
                    TableRow.LayoutParams tablerowparam = new TableRow.LayoutParams(
                            0, LayoutParams.MATCH_PARENT, 1.0F);

                    tablerowparam.weight = 1;

                    if (v != null) {
                        gsKeyboardPanelKey k = (gsKeyboardPanelKey) v;
                        // A wider key spans several columns; to keep the row at TABLE_COLUMNS
                        // columns, the positions after it can hold Dummy keys, which get no cell.
                        // With 5 columns, a key with colspan 2 followed by one Dummy fills the row
                        // with 4 cells.
                        if (k.getColspan() > 1) {
                            tablerowparam.span = k.getColspan();
                        }
                    }

                    if (v != null) {
                        if (((gsKeyboardPanelKey) v).getButtonKind() != gsKeyboardPanelKeyButtonKindEnum.Dummy) {
                            cells[i * TABLE_COLUMNS + j].addView(v);
                            tablerow.addView(cells[i * TABLE_COLUMNS + j],
                                    tablerowparam);
                        }
                    } else {
                        cells[i * TABLE_COLUMNS + j].addView(v);
                        tablerow.addView(cells[i * TABLE_COLUMNS + j],
                                tablerowparam);
                    }
                }

                if (ROWS_HEIGHTS == null) {
                    TABLE_LAYOUT.addView(tablerow, tableparam);
                } else {
                    TABLE_LAYOUT.addView(tablerow, tableparam);
                }

            }

            // Marks the grid as built so repeated calls do nothing until constructPage resets the
            // flag.
            isConstructed = true;
        }

    }

    /**
     * Clears buttons and creates one fresh key view per definition of the current region, in list
     * order, so positions in buttons match the grid cells. Each view takes the current button
     * mode, the enabled state with its opacity, and the alternate state when the definition has
     * one.
     */
    public void transferInternalTable() {
        buttons.clear();
        if (this.GetRegionById(this.REGION_ACTUAL) != null) {
            for (KeyDefinition kd : this.GetRegionById(this.REGION_ACTUAL).keys) {
                gsKeyboardPanelKey k = this.AddKey(kd.code, kd.text,
                        kd.image, kd.buttonKind, kd.readableText,
                        kd.readableAltText);
                k.setButtonColor(kd.buttonColor);
                k.setColspan(kd.colspan);
                k.setEnabled(kd.enabled);
                k.setClickable(kd.enabled);
                k.setKeyboardButtonMode(getKeyboardButtonMode());

                if (kd.enabled) {
                    k.setAlpha(1);
                } else {
                    k.setAlpha(0.2f);
                }

                if (kd.hasStates) {
                    gsKeyboardPanelKey ki = k.AddKeyOnFill(kd.altCode, kd.altText, kd.altImage, kd.altButtonKind);
                    ki.setButtonColor(kd.altButtonColor);
                    ki.setColspan(kd.altColspan);
                }
            }
        }
    }

    /**
     * Id of the current region; 0 at start, which GetRegionById resolves to the default page.
     */
    int REGION_ACTUAL = 0;

    /**
     * Needs CreateVisualComponent to have built CAB and the grid. Key views are rebuilt before
     * setDimensions so the region's size is stored before the table is laid out; if no region
     * matches, the previous dimensions stay in use.
     */
    public void constructPage() {
        KeyRegion r = GetRegionById(this.REGION_ACTUAL);
        if (r != null) {
            if (r.mVisorVisible)
                CAB.setVisibility(View.VISIBLE);
            else
                CAB.setVisibility(View.GONE);
        }

        // The old cells are emptied so the previous page's key views are detached before the table
        // is rebuilt.
        if (cells != null) {
            for (int i = 0; i < (TABLE_COLUMNS * TABLE_ROWS); i++)
                if (cells[i] != null) {
                    cells[i].removeAllViews();
                }
        }

        transferInternalTable();
        if (r != null)
            setDimensions(r.getNumColumns(), r.getNumRows(), gridBotonera);
        isConstructed = false;
        constructInternalTable();
        if (buttons != null) {
            if (buttons.size() <= 0)
                return;
        }
    }

    /**
     * Type 1 gives the row-major index pos * columns + i. Any other type counts pages after the
     * first: with a 5x5 grid, type 2, pos 0, i 1 gives 24 + 0 + 0 = 24, and type 3 gives 24 + 23 +
     * 0 = 47, so each further page starts cells - 2 positions later.
     */
    public int getElementPosition(int type, int pos, int i) {
        int pospos = 0;
        if (type == 1) {
            pospos = pos * TABLE_COLUMNS + i;
        } else {
            pospos = (TABLE_COLUMNS * TABLE_ROWS)
                    - 1
                    + ((type - 2) * ((TABLE_COLUMNS * TABLE_ROWS) - 2))
                    + ((pos * TABLE_COLUMNS + i) - 1);
        }

        return pospos;
    }

    /**
     * Empty keys are swapped for a new inert view; any other key is returned itself. convertView
     * and parent are not used, and pos must be below buttons.size().
     */
    public View getView(int pos, View convertView, ViewGroup parent) {

        if (buttons.get(pos) != null
                && buttons.get(pos).getButtonKind() == gsKeyboardPanelKeyButtonKindEnum.Empty)
            return getEmptyView();

        return (View) buttons.get(pos);
    }

    /**
     * Inflates the key layout as a transparent, non-clickable, non-focusable Custom key without
     * code, text or image. It is not added to buttons, so the fill-state and mode loops skip it.
     * Its height is 42 px when pBasics.isYarvik() is true, 60 px when fullFill is false, and
     * otherwise the row height.
     */
    public View getEmptyView() {
        View newKey = inflater.inflate(
                R.layout.button_botonera, null, false);
        newKey.findViewById(R.id.RelativeLayout1).setBackgroundColor(
                Color.TRANSPARENT);
        if (pBasics.isYarvik()) {
            newKey.setLayoutParams(new android.widget.TableRow.LayoutParams(0,
                    42, 1));
        } else {
            if (!fullFill)
                newKey.setLayoutParams(new android.widget.TableRow.LayoutParams(0,
                        60, 1));
            else
                newKey.setLayoutParams(new android.widget.TableRow.LayoutParams(0,
                        LayoutParams.MATCH_PARENT, 1));
        }

        ((gsKeyboardPanelKey) newKey).setCode(null);
        ((gsKeyboardPanelKey) newKey).setText("");
        ((gsKeyboardPanelKey) newKey).setImage(null);
        ((gsKeyboardPanelKey) newKey)
                .setButtonKind(gsKeyboardPanelKeyButtonKindEnum.Custom);
        ((gsKeyboardPanelKey) newKey).setOnClickListener(null);
        ((gsKeyboardPanelKey) newKey).setClickable(false);
        ((gsKeyboardPanelKey) newKey).setFocusable(false);

        return newKey;
    }

    /**
     * Unlike the string overload, this sets the id even when no region has it. The old and new
     * page names, or null for a missing region, go to both listeners after the display has been
     * cleared.
     */
    public void setPage(int kroot) {
        int ori = this.REGION_ACTUAL;
        this.REGION_ACTUAL = kroot;
        constructPage();
        String oldPage = null;
        if (GetRegionById(ori) != null) {
            oldPage = GetRegionById(ori).name;
        }
        String newPage = null;
        if (GetRegionById(this.REGION_ACTUAL) != null) {
            newPage = GetRegionById(this.REGION_ACTUAL).name;
        }
        // Clear visor text
        clearValue();
        if (onKeyboardPanelListener != null) {
            onKeyboardPanelListener.onPageSelected(oldPage, newPage);
        }
        if (onKeyboardPanelListener2 != null) {
            onKeyboardPanelListener2.onPageSelected(oldPage, newPage);
        }
    }

    /**
     * Returns an empty string when no region matches; any exception during lookup also yields the
     * empty string.
     */
    public String getRegionActual() {
        String actual = "";
        try {
            if (GetRegionById(this.REGION_ACTUAL) != null) {
                actual = GetRegionById(this.REGION_ACTUAL).name;
            }
        } catch (Exception e) {
        }

        return actual;
    }

    /**
     * "*" means the default page; a name with no region changes nothing and notifies no listener.
     */
    public void setPage(String kroot) {
        if (pBasics.isEquals("*", kroot))
            kroot = getDefaultKeyboard();
        int ori = this.REGION_ACTUAL;
        if (GetRegionByName(kroot) != null) {
            this.REGION_ACTUAL = GetRegionByName(kroot).id;
            constructPage();
            String oldPage = null;
            if (GetRegionById(ori) != null) {
                oldPage = GetRegionById(ori).name;
            }
            String newPage = null;
            if (GetRegionById(this.REGION_ACTUAL) != null) {
                newPage = GetRegionById(this.REGION_ACTUAL).name;
            }

            // Clear visor text
            clearValue();
            if (onKeyboardPanelListener != null) {
                onKeyboardPanelListener.onPageSelected(oldPage, newPage);
            }
            if (onKeyboardPanelListener2 != null) {
                onKeyboardPanelListener2.onPageSelected(oldPage, newPage);
            }
        }
    }

    /**
     * Returns 1 while all buttons fit in one grid and 0 when buttons is null. With a 5x5 grid and
     * 30 buttons, maxElem is 24 and processNumPages gives 2.
     */
    public int getNumPages() {
        int val = 0;
        int mTotal = 0;
        int maxElem = TABLE_COLUMNS * TABLE_ROWS - 1;
        if (buttons != null) {
            if (buttons.size() <= (maxElem + 1))
                return 1;
            mTotal = buttons.size();
            val = processNumPages(maxElem, mTotal);
        }
        return val;
    }

    /**
     * The first page counts max positions and each later page max - 1, the same spacing that
     * getElementPosition uses. For max 24 and total 30: cont goes 0 to 24 (1 page), and since 24 <
     * 29 it goes to 47 (2 pages), then stops.
     */
    private int processNumPages(int max, int total) {
        int cont = 0;
        int num = 0;

        while (cont < total - 1) {
            if (cont == 0) {
                cont = cont + max;
            } else {
                cont = cont + max - 1;
            }
            num++;
        }
        return num;
    }

    /**
     * Null until CreateVisualComponent runs, which is why the value methods check it.
     */
    private TextView textoVisor;
    boolean isConstructed = false;

    private TableLayout gridBotonera;
    TableLayout TABLE_LAYOUT;
    int TABLE_ROWS = 5;
    int TABLE_COLUMNS = 5;
    private LinearLayout layoutBotonera;
    /**
     * Grid key views of the current page in key order, rebuilt on every page change. getButtons
     * returns this live list, and setButtons replaces it.
     */
    private ArrayList<gsKeyboardPanelKey> buttons = new ArrayList<gsKeyboardPanelKey>();
    LinearLayout[] cells;

    /**
     * SELECTED takes the key's text, not its code. Every kind except Custom passes the text to Do,
     * so with "12" shown, a key with text "7" makes the display "127" and puts all keys in fill
     * state. Delete keys also clear the display; both listeners then get the text and the key
     * view.
     */
    OnClickListener OCL = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SELECTED = ((gsKeyboardPanelKey) v).getText();
            if (((gsKeyboardPanelKey) v).getButtonKind() != gsKeyboardPanelKeyButtonKindEnum.Custom) {
                Do(SELECTED);
            }
            if (((gsKeyboardPanelKey) v).getButtonKind() == gsKeyboardPanelKeyButtonKindEnum.Delete) {
                clearValue();
            }
            if (onKeyboardPanelListener != null) {
                onKeyboardPanelListener.onKeyPress(SELECTED,
                        (gsKeyboardPanelKey) v);
            }
            if (onKeyboardPanelListener2 != null) {
                onKeyboardPanelListener2.onKeyPress(SELECTED,
                        (gsKeyboardPanelKey) v);
            }
        }
    };

    /**
     * Last clicked key text; SimulateKeyPress's synthetic Enter reports this earlier value.
     */
    private String SELECTED;

    public interface OnKeyboardPanelListener {
        void onKeyPress(String key, gsKeyboardPanelKey keyInformation);

        void onPageSelected(String oldPage, String newPage);
    }

    /**
     * Two independent listener slots, always notified in the same order: first this one, then the
     * second.
     */
    OnKeyboardPanelListener onKeyboardPanelListener = null;
    OnKeyboardPanelListener onKeyboardPanelListener2 = null;

    public void setOnKeyboardPanelListener(
            OnKeyboardPanelListener onKeyboardPanelListener) {
        this.onKeyboardPanelListener = onKeyboardPanelListener;
    }

    public void setOnKeyboardPanelListener2(
            OnKeyboardPanelListener onKeyboardPanelListener) {
        this.onKeyboardPanelListener2 = onKeyboardPanelListener;
    }

    /**
     * Text equal to "del" in any case clears the display and "enter" in any case changes nothing.
     * Any other text is appended, and fill state follows whether the display is now non-empty, so
     * appending "" to an empty display keeps normal state.
     */
    private void Do(String S) {
        if (S.equalsIgnoreCase("del")) {
            clearValue();
            return;
        } else if (S.equalsIgnoreCase("enter")) {
            return;
        }

        textoVisor.setText(textoVisor.getText() + S);
        if (pBasics.isNotNullAndEmpty(getValueAsString())) {
            setModeAlt();
        } else {
            setModeNormal();
        }

    }

    /**
     * Parses the display text; any failure, including empty or non-numeric text, gives 0. "12.5"
     * gives 12.5f.
     */
    public float getValueAsFloat() {
        float val = 0.0f;
        try {
            val = Float.valueOf((String) textoVisor.getText());
        } catch (Exception e) {
            val = 0.0f;
        }
        return val;
    }

    /**
     * Display text containing either of the two marker words, in any case, reads as empty, as does
     * a panel without a display.
     */
    public String getValueAsString() {
        if (textoVisor != null) {

            if (textoVisor.getText().toString().toUpperCase()
                    .contains("ARBEIDIN")) {
                return "";
            }

            if (textoVisor.getText().toString().toUpperCase()
                    .contains("ARBEIDUIT")) {
                return "";
            }
            return textoVisor.getText().toString();

        }
        return "";
    }

    /**
     * String.valueOf turns 3f into "3.0" and null into "null", so the value shown is never empty
     * and fill state is always switched on.
     */
    public void setValue(Float val) {
        if (textoVisor != null) {
            textoVisor.setText(String.valueOf(val));
        }
        if (pBasics.isNotNullAndEmpty(String.valueOf(val))) {
            setModeAlt();
        } else {
            setModeNormal();
        }
    }

    /**
     * An empty or null value switches every grid key back to normal state.
     */
    public void setValue(String val) {
        if (textoVisor != null) {
            textoVisor.setText(val);
        }
        if (pBasics.isNotNullAndEmpty(val)) {
            setModeAlt();
        } else {
            setModeNormal();
        }
    }

    /**
     * The text is cleared in a message posted to the calling thread's looper, while normal state
     * is set at once, so a read straight after this call can still see the old text. The
     * visibility is set to GONE and then VISIBLE in that same message, so the display ends
     * visible.
     */
    public void clearValue() {
        if (textoVisor != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    textoVisor.setText("");
                    textoVisor.setVisibility(View.GONE);
                    textoVisor.setVisibility(View.VISIBLE);
                }
            });

        }
        setModeNormal();
    }

    /**
     * True only while the display exists and holds text.
     */
    public boolean isTextEntered() {
        if (textoVisor != null) {
            return pBasics.isNotNullAndEmpty((String) textoVisor.getText());
        } else {
            return false;
        }
    }

    /**
     * Grid keys always go into buttons; only the special key is created with addToSet false.
     */
    protected gsKeyboardPanelKey AddKey(String code, String text,
                                        Drawable image,
                                        gsKeyboardPanelKeyButtonKindEnum buttonKind, String readableText,
                                        String readableAltText) {
        return AddKey(code, text, image, buttonKind, readableText,
                readableAltText, true);
    }

    /**
     * Every key, including the special key, gets the shared click and long-press listeners, so
     * tapping and mode cycling act the same on all of them. addToSet decides whether the key takes
     * a grid position.
     */
    protected gsKeyboardPanelKey AddKey(String code, String text,
                                        Drawable image,
                                        gsKeyboardPanelKeyButtonKindEnum buttonKind, String readableText,
                                        String readableAltText, boolean addToSet) {

        gsKeyboardPanelKey newKey = (gsKeyboardPanelKey) inflater
                .inflate(R.layout.button_botonera, null, false);
        newKey.findViewById(R.id.RelativeLayout1).setBackgroundResource(
                cComponentsCommon.getMasterDrawableThemeResource("button_botonera_drawable"));
        newKey.setCode(code);
        newKey.setText(text);
        newKey.setImage(image);
        newKey.setButtonKind(buttonKind);
        newKey.setReadableText(readableText);
        newKey.setReadableAltText(readableAltText);
        newKey.setOnClickListener(OCL);
        newKey.setOnLongClickListener(OLCL);

        if (addToSet)
            buttons.add(newKey);

        return newKey;

    }

    public ArrayList<gsKeyboardPanelKey> getButtons() {
        return buttons;
    }

    public void setButtons(ArrayList<gsKeyboardPanelKey> buttons) {
        this.buttons = buttons;
    }

    public gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode getKeyboardButtonMode() {
        return this.keyboardButtonMode;
    }

    /**
     * Pushes the current mode to every grid key and, when present, to the special key.
     */
    protected void setKeyMode() {
        if (buttons != null) {
            for (gsKeyboardPanelKey key : buttons) {
                key.setKeyboardButtonMode(getKeyboardButtonMode());
            }
        }
        if (SpecialKeyComponent != null)
            SpecialKeyComponent.setKeyboardButtonMode(getKeyboardButtonMode());
    }

    /**
     * Acts only on a change: the new mode is saved first and then applied to the existing keys.
     */
    public void setKeyboardButtonMode(
            gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode keyboardButtonMode) {
        if (this.keyboardButtonMode != keyboardButtonMode) {
            this.keyboardButtonMode = keyboardButtonMode;
            SaveCurrentButtonMode();
            setKeyMode();
        }
    }

    /**
     * Icon is stored as 1, Text as 2 and IconText as 3, under the panel ID in the "keyboardmode"
     * preferences; commit writes synchronously.
     */
    protected void SaveCurrentButtonMode() {
        SharedPreferences.Editor editor = context.getSharedPreferences("keyboardmode", Context.MODE_PRIVATE).edit();
        switch (getKeyboardButtonMode()) {
            case Icon:
                editor.putInt(ID, 1);
                break;
            case Text:
                editor.putInt(ID, 2);
                break;
            case IconText:
                editor.putInt(ID, 3);
                break;
        }
        editor.commit();
    }

    /**
     * Called from the constructors, so context and ID must already be set. A missing entry (-1) or
     * an unknown number falls back to Icon; in fixed mode the saved number is ignored.
     */
    protected void RecoverSavedButtonMode() {
        SharedPreferences prefs = context.getSharedPreferences("keyboardmode", Context.MODE_PRIVATE);
        int mode = prefs.getInt(ID, -1);

        if (!IS_FIXED_KEYBOARDMODE) {
            switch (mode) {
                case 1:
                    setKeyboardButtonMode(gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Icon);
                    break;
                case 2:
                    setKeyboardButtonMode(gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Text);
                    break;
                case 3:
                    setKeyboardButtonMode(gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.IconText);
                    break;
                default:
                    setKeyboardButtonMode(gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Icon);
                    break;
            }
        } else {
            setKeyboardButtonMode(FIXED_KEYBOARD_MODE);
        }

    }

    ;

    /**
     * Cycles Icon, Text, IconText and back to Icon; in fixed mode it reapplies the same mode,
     * which setKeyboardButtonMode treats as no change.
     */
    protected void SelectNextButtonMode() {
        if (!IS_FIXED_KEYBOARDMODE) {
            switch (getKeyboardButtonMode()) {
                case Icon:
                    setKeyboardButtonMode(gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Text);
                    break;
                case Text:
                    setKeyboardButtonMode(gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.IconText);
                    break;
                case IconText:
                    setKeyboardButtonMode(gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Icon);
                    break;
            }
        } else {
            setKeyboardButtonMode(FIXED_KEYBOARD_MODE);
        }
    }

    /**
     * Only keys in buttons change state; the special key and empty placeholder views keep theirs.
     */
    protected void setModeNormal() {
        for (gsKeyboardPanelKey b : this.buttons) {
            b.setFillState(false);
        }
    }

    protected void setModeAlt() {
        for (gsKeyboardPanelKey b : this.buttons) {
            b.setFillState(true);
        }
    }

    /**
     * Matches on key code, not text, among the current page's keys and runs the shared click
     * handler on the first match, without checking whether the key is enabled. If nothing matches
     * and txt is "Enter", a detached Enter key is built and passed to the listeners with the
     * previous SELECTED value; the display is left as it was.
     */
    public void SimulateKeyPress(String txt) {
        boolean found = false;
        for (gsKeyboardPanelKey k : buttons) {
            if (pBasics.isEquals(k.getCode(), txt)) {
                OCL.onClick(k);
                found = true;
                break;
            }
        }
        if (!found && pBasics.isEquals(txt, "Enter")) {
            gsKeyboardPanelKey key = (gsKeyboardPanelKey) inflater
                    .inflate(R.layout.button_botonera, null, false);
            key.setCode("Enter");
            key.setAltCode("Enter");
            key.setButtonKind(gsKeyboardPanelKeyButtonKindEnum.Enter);
            key.setAltButtonKind(gsKeyboardPanelKeyButtonKindEnum.Enter);

            if (onKeyboardPanelListener != null) {
                onKeyboardPanelListener.onKeyPress(SELECTED,
                        key);
            }
            if (onKeyboardPanelListener2 != null) {
                onKeyboardPanelListener2.onKeyPress(SELECTED,
                        key);
            }
        }
    }

    /**
     * viewKeyboard is the container the panel sits in; viewSuperior is the view above it that
     * setDimensions resizes.
     */
    ViewGroup viewKeyboard;
    ViewGroup viewSuperior;

    /**
     * Copies each definition's enabled state to the key views with the same code, which is how
     * setKeyState changes reach a page already on screen. Every matching definition is applied in
     * turn, so with duplicate codes the last one wins.
     */
    public void refreshCurrentKeyboard() {
        KeyRegion region = GetRegionById(this.REGION_ACTUAL);

        if (region != null) {
            for (gsKeyboardPanelKey k : buttons) {
                for (KeyDefinition kdd : region.keys) {
                    if (pBasics.isEquals(k.getCode(), kdd.code)) {
                        k.setEnabled(kdd.enabled);
                        k.setClickable(kdd.enabled);
                        if (kdd.enabled) {
                            k.setAlpha(1);
                        } else {
                            k.setAlpha(0.2f);
                        }
                    }

                }
            }
        }
    }

    /**
     * Changes only the first definition with that code in the named region; the views change only
     * after a refresh or a page rebuild.
     */
    public void setKeyState(String region, String code, boolean enabled) {
        KeyRegion r = this.GetRegionByName(region);
        if (r != null) {
            for (KeyDefinition k : r.keys) {
                if (pBasics.isEquals(k.code, code)) {
                    k.enabled = enabled;
                    return;
                }
            }
        }

    }

    /**
     * Like refreshCurrentKeyboard, but it also copies readableText, not readableAltText, and
     * redraws each matching key.
     */
    public void refreshCurrentKeyboardWithReadableText() {
        KeyRegion region = GetRegionById(this.REGION_ACTUAL);

        if (region != null) {
            for (gsKeyboardPanelKey k : buttons) {
                for (KeyDefinition kdd : region.keys) {
                    if (pBasics.isEquals(k.getCode(), kdd.code)) {
                        k.setEnabled(kdd.enabled);
                        k.setClickable(kdd.enabled);
                        k.setReadableText(kdd.readableText);
                        if (kdd.enabled) {
                            k.setAlpha(1);
                        } else {
                            k.setAlpha(0.2f);
                        }
                        k.RedrawButton();
                    }

                }
            }
        }
    }

    /**
     * Name of the region used for id 0 and for the page name "*".
     */
    public abstract String getDefaultKeyboard();

}
