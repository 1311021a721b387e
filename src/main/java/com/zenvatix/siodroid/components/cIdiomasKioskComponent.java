/*
 * Shows the kiosk's defined languages as one horizontal row of flag-and-caption cells, and reports
 * the tapped language through OnComponentListener. The host calls setDimensions to fix the column
 * count and then CreateVisualComponent, which attaches the component and calls Run. Run loads the
 * language list from cTranslations, builds the row of empty cells once, and lets setPage fill them
 * starting at LEFT_ELEMENT. When there are more languages than columns, the first and last cells
 * become previous and next arrows, and each tap shifts the window by one language; otherwise the
 * languages are centred between empty cells. Language references are mapped to a flag and a
 * caption through parallel static tables.
 */
package com.zenvatix.siodroid.components;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistKiosk;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.Future;

public class cIdiomasKioskComponent extends LinearLayout {

    /**
     * Receives the language reference of the tapped cell, taken from mOrderIds, and not the cell's
     * position in the row.
     */
    public static interface OnComponentListener {
        public abstract void Selected(int idioma);
    }

    public Resources theResources;
    public OnComponentListener onComponentListener;
    private FileInputStream fis;
    /**
     * mImageIds, mOrderIds and mCaptionIds are parallel tables of 22 entries each: index i holds
     * the flag, the language reference and the caption of one language, so GetRealPosition turns a
     * reference into the index used for the other two tables.
     */
    public static Integer[] mImageIds = {
            R.drawable.b_esp_big,
            R.drawable.b_cat_big,
            R.drawable.b_usa_big,
            R.drawable.b_eng_big,
            R.drawable.b_fra_big,
            R.drawable.b_ale_big,
            R.drawable.b_chi_big,
            R.drawable.b_hol_big,
            R.drawable.b_rus_big,
            R.drawable.b_por_big,
            R.drawable.b_bra_big,
            R.drawable.b_nor_big,
            R.drawable.b_isr_big,
            R.drawable.b_tur_big,
            R.drawable.b_ara_big,
            R.drawable.b_jpn_big,
            R.drawable.b_lat_big,
            R.drawable.b_aus_big,
            R.drawable.b_den_big,
            R.drawable.b_ind_big,
            R.drawable.b_twn_big,
            R.drawable.b_tai_big};

    /**
     * References here are not sorted, so lookups scan the whole table, and a reference that is not
     * listed falls back to index 0.
     */
    public static Integer[] mOrderIds = {
            0,
            1,
            12,
            4,
            5,
            6,
            9,
            10,
            11,
            8,
            13,
            14,
            15,
            16,
            17,
            18,
            19,
            20,
            22,
            23,
            24,
            25};

    /**
     * Caption shown under each flag, indexed like mImageIds.
     */
    private String[] mCaptionIds = {
            "Español",
            "Català",
            "English USA",
            "English",
            "Français",
            "Deustch",
            "中文",
            "Nederlands",
            "Русский",
            "Portugues",
            "Portugues Brasil",
            "Norsk",
            "עברית",
            "Türk",
            "العربية",
            "日本語",
            "Español Latinoamericano",
            "English AU",
            "Dansk",
            "Indonesian",
            "繁體中文",
            "Thai",
    };

    /**
     * Language references in the order returned by cTranslations; positions in this array are what
     * getView, DoSelect and LEFT_ELEMENT count.
     */
    Integer[] LanguagesSortedByRegion;
    int CurPos=0;

    /**
     * Set once the cell row exists, so a later call to Run refills the same cells instead of
     * rebuilding them.
     */
    boolean isConstructed = false;
    LinearLayout TABLE_LAYOUT = this;
    /**
     * One container per column, created by contructInternalTable; constructPage clears and refills
     * them on every page change.
     */
    LinearLayout[] cells;
    /**
     * Column count from setDimensions; Run may lower it by one so that its parity matches the
     * language count.
     */
    int TABLE_COLUMNS;
    /**
     * Position in LanguagesSortedByRegion that the first item cell shows; a negative value leaves
     * leading empty cells for centring.
     */
    int LEFT_ELEMENT=0;

    public cIdiomasKioskComponent(Context context) {
        super(context);
    }

    /**
     * An unknown reference resolves to index 0 through GetRealPosition, so it gets the first flag.
     */
    public static int GetLanguageFlagResId(int idioma) {
        return mImageIds[GetRealPosition(idioma)];
    }

    /**
     * Returns the language after CurLang in list order and wraps around: with the order [0, 1,
     * 12], 12 yields 0. An input of -1, or a reference not in the list, yields the first entry,
     * because CurLg stays -1 and CurLg+1 is 0.
     */
    public int getNextLanguage(int CurLang){
        if (CurLang==-1)
            return LanguagesSortedByRegion[0];
        else{
            int CurLg = -1;

            // The loop keeps the last match, so with duplicate references the successor follows
            // the last occurrence.
            for(int i = 0;i < LanguagesSortedByRegion.length;i++)
                if (LanguagesSortedByRegion[i] == CurLang)
                    CurLg = i;

            if (CurLg >= LanguagesSortedByRegion.length-1)
                return LanguagesSortedByRegion[0];
            else
                return LanguagesSortedByRegion[CurLg+1];
        }
    }


    /**
     * Return the current device display orientation
     * @return Boolean with the value of portrait
     */
    public static Boolean IsDisplayPortrait() {
        Boolean Result = false;

        // The display size is consulted only when the configuration reports no orientation.
        Display display = ((WindowManager) cMain.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int orientation = cMain.context.getResources().getConfiguration().orientation;
        // Any orientation value not handled below leaves Result false.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                Result = true;
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                Result = false;
                break;

            // 3 is Configuration.ORIENTATION_SQUARE
            case 3:
                Result = true;
                break;

            // 0 is Configuration.ORIENTATION_UNDEFINED
            case 0:
                // Equal width and height count as portrait.
                if (display.getWidth() <= display.getHeight()) {
                    Result = true;
                } else {
                    Result = false;
                }
                break;
        }

        return Result;
    }

    /**
     * setDimensions must run before this; otherwise TABLE_COLUMNS is 0 and no cells are created.
     */
    public void CreateVisualComponent(LinearLayout aBody) {
        mBody = aBody;
        mBody.addView((View)this);
        Run();
    }

    /**
     * Reloads the list on every call and keeps the order of GetDefinedLanguagesSortedByOrden. A
     * row whose IdiomaRef is missing, or cannot be read as an integer, gets the fallback reference
     * 12, so the array never holds null.
     */
    protected void SortLanguagesByCurrentRegion() {
        ArrayList<ContentValues> Languages = cTranslations.GetDefinedLanguagesSortedByOrden();

        LanguagesSortedByRegion = new Integer[Languages.size()];

        int Pos = 0;

        for (ContentValues cv : Languages) {
            try{
                LanguagesSortedByRegion[Pos] = cv.getAsInteger("IdiomaRef");
            } catch (Exception e) {
                LanguagesSortedByRegion[Pos] = 12; // English
            }

            if (LanguagesSortedByRegion[Pos] == null)
                LanguagesSortedByRegion[Pos] = 12; // English

            Pos+=1;
        }
    }

    LinearLayout mBody;

    public void Run() {
        Run(0);
    }

    /**
     * The page always starts from the StartPosition computed below.
     */
    public void Run(int mStartPosition) {
        SortLanguagesByCurrentRegion();

        int StartPosition = 0;
        int LanguagesCount = LanguagesSortedByRegion.length;

        // When there are more columns than languages, StartPosition becomes negative and the
        // column count is given the same parity as the language count, so the items sit centred.
        // For example, 3 languages in 6 columns give StartPosition (3-6)/2 = -1 and 5 columns, so
        // constructPage renders empty, three flags, empty.
        if (TABLE_COLUMNS > LanguagesCount){
            //Adjust element
            StartPosition = (LanguagesCount - TABLE_COLUMNS)/2;
            if ((LanguagesCount % 2)==0){ // even
                if ((TABLE_COLUMNS % 2)!=0){ // odd
                    TABLE_COLUMNS = TABLE_COLUMNS -1;
                }
            }else{ // odd
                if ((TABLE_COLUMNS % 2)==0){ // even
                    TABLE_COLUMNS = TABLE_COLUMNS-1;
                }
            }
        }

        contructInternalTable();

        setPage(StartPosition);
    }

    /**
     * Returns 0 for a reference not in the list, the same result as for the first entry.
     */
    protected int getPosFromLanguage(int lang) {
        for (int i = 0; i < LanguagesSortedByRegion.length; i++)
            if (pBasics.isEquals(LanguagesSortedByRegion[i], lang))
                return i;
        return 0;
    }

    /**
     * Call this before the first Run. The weight sum of 1 lets the single row, which has weight 1,
     * take the whole height.
     */
    public void setDimensions(int width) {
        TABLE_COLUMNS = width;
        setWeightSum((float)1.0);
    }

    /**
     * Builds one horizontal row holding TABLE_COLUMNS cells, and only on the first call.
     */
    private void contructInternalTable() {
        if (!isConstructed) {
            cells = new LinearLayout[TABLE_COLUMNS];

            TABLE_LAYOUT.removeAllViews();

            LinearLayout.LayoutParams rowLayout;
            TABLE_LAYOUT.setOrientation(VERTICAL);

            LinearLayout llTableRow1 = new LinearLayout(this.getContext());
            // With splitting disabled, a second finger goes to the same child as the first, so two
            // cells cannot be pressed at once.
            llTableRow1.setMotionEventSplittingEnabled(false);

            rowLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
            llTableRow1.setLayoutParams(rowLayout);

            // With paging, the two arrow cells weigh 0.3 each and the inner cells weigh 1, so the
            // weights add up to (TABLE_COLUMNS-2)+0.6 = TABLE_COLUMNS-1.4; for example, 5 columns
            // give 3.6.
            if (LanguagesSortedByRegion.length <= TABLE_COLUMNS)
                llTableRow1.setWeightSum(TABLE_COLUMNS);
            else
                llTableRow1.setWeightSum(TABLE_COLUMNS-(float)1.4);

            llTableRow1.setOrientation(HORIZONTAL);

            for (int i = 0; i < TABLE_COLUMNS; i++) {
                cells[i] = new LinearLayout(this.getContext());
                cells[i].setMotionEventSplittingEnabled(false);

                if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND, "SalesProductsWithElevation", "")) {
                    int separation = (int)cInterface.getDimensionElement(cMain.currentPragma.PRAGMAKIND,"KioskLanguagesSeparation","");
                    cells[i].setPadding(separation, 0, separation, 0);
                } else {
                    int separation = (int)cInterface.getDimensionElement(cMain.currentPragma.PRAGMAKIND,"KioskLanguagesSeparation","");
                    cells[i].setPadding(separation, 0, separation, 0);
                }

                LinearLayout.LayoutParams params;
                // Inner cells always weigh 1; the end cells shrink to 0.3 only when they will hold
                // arrows.
                if (i != 0 && i != TABLE_COLUMNS-1){
                    params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                } else
                if (LanguagesSortedByRegion.length<=TABLE_COLUMNS){
                    params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                } else {
                    params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (float)0.3);
                }

                cells[i].setLayoutParams(params);
                // From Lollipop on, children may draw beyond the cell and into its padding; on
                // older versions they are clipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cells[i].setClipToPadding(false);
                    cells[i].setClipChildren(false);
                } else {
                    cells[i].setClipToPadding(true);
                    cells[i].setClipChildren(true);
                }

                llTableRow1.addView(cells[i]);
            }
            // A height of 0 with weight 1 makes the row fill this vertical layout.
            TABLE_LAYOUT.addView(llTableRow1, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

            isConstructed = true;
        }
    }

    /**
     * Number of cells available for flags: all columns, or two fewer when the end cells hold
     * arrows. For example, 10 languages in 5 columns give 3.
     */
    public int getMaxRealColumns(){
        if (LanguagesSortedByRegion.length<=TABLE_COLUMNS){
            //No navigation
            return TABLE_COLUMNS;
        } else {
            //Navigation
            return TABLE_COLUMNS-2;
        }
    }

    /**
     * Advances by one language while languages remain past the last item cell. With 10 languages
     * and 3 item cells, LEFT_ELEMENT stops at 7, which shows positions 7 to 9; at that point the
     * page is rebuilt unchanged.
     */
    public void nextPage() {
        if (LEFT_ELEMENT+getMaxRealColumns()<LanguagesSortedByRegion.length){
            setPage(LEFT_ELEMENT+1);
        } else {
            setPage(LEFT_ELEMENT);
        }
    }

    /**
     * Stops at 0, which matches the previous arrow appearing only while LEFT_ELEMENT is above 0.
     */
    public void previousPage() {
        if (LEFT_ELEMENT>0){
            setPage(LEFT_ELEMENT-1);
        } else {
            setPage(LEFT_ELEMENT);
        }
    }

    /**
     * Accepts the negative start from Run for centring; every call rebuilds all cells.
     */
    public void setPage(int Element) {
        LEFT_ELEMENT = Element;
        constructPage();
    }

    /**
     * Fills the cells left to right while k walks LanguagesSortedByRegion from LEFT_ELEMENT. Arrow
     * cells and the blank first cell of the first page do not advance k, but empty cells for an
     * out-of-range k do. Cells are emptied even when no languages exist, so a reload that finds
     * none leaves a blank row.
     */
    public void constructPage() {

        //Clean all
        for (int i = 0; i < TABLE_COLUMNS; i++) {
            // Any Future stored as a cell's tag is cancelled before the cell's views are dropped.
            if (cells[i] != null) {
                if (cells[i].getTag()!=null) {
                    ((Future) cells[i].getTag()).cancel(true);
                }
                cells[i].removeAllViews();
            }
        }

        if (LanguagesSortedByRegion==null)
            return;

        if (LanguagesSortedByRegion.length<=0)
            return;

        int k = LEFT_ELEMENT;
        int i = 0;
        while (i<TABLE_COLUMNS) {
            // Out-of-range positions are checked before the arrow columns, so a negative start or
            // an exhausted list gives empty cells even at either end.
            if (k<0){
                //empty
                cells[i].addView(getEmptyView());
                k++;
            } else

            if (k>=LanguagesSortedByRegion.length){
                //last element
                cells[i].addView(getEmptyView());
                k++;
            } else

            if (i==0) {
                //Prev element
                if (k>0){
                    // The first cell shows a previous arrow only when items come before k. On the
                    // first page it stays blank when paging, or holds an item when every language
                    // fits.
                    cells[i].addView(getPreviousView());
                } else if (LanguagesSortedByRegion.length<=TABLE_COLUMNS){
                    // Se puede calcular antes
                    if (k<LanguagesSortedByRegion.length){
                        cells[i].addView(getView(k));
                        k++;
                    } else {
                        cells[i].addView(getEmptyView());
                    }
                } else {
                    cells[i].addView(getEmptyView());
                }
            } else
            if (i==TABLE_COLUMNS-1){
                // Se puede calcular antes
                if (LanguagesSortedByRegion.length<=TABLE_COLUMNS){
                    // The last cell holds an item when every language fits. With paging it becomes
                    // the next arrow while languages remain after the window, and is otherwise
                    // blank.
                    if (k<LanguagesSortedByRegion.length){
                        cells[i].addView(getView(k));
                        k++;
                    } else {
                        cells[i].addView(getEmptyView());
                    }
                } else {
                    if (k<LanguagesSortedByRegion.length){
                        //Next element
                        cells[i].addView(getNextView());
                    } else
                    if (k<LanguagesSortedByRegion.length){
                        cells[i].addView(getView(k));
                        k++;
                    } else {
                        cells[i].addView(getEmptyView());
                    }
                }
            } else {
                //Real element
                if (k<LanguagesSortedByRegion.length){
                    cells[i].addView(getView(k));
                    k++;
                } else {
                    cells[i].addView(getEmptyView());
                }
            }

            i+=1;
        }
    }

    /**
     * A blank filler that keeps the cell's weighted width.
     */
    public View getEmptyView() {
        return new LinearLayout(this.getContext());
    }

    /**
     * An arrow cell that steps one language back; getNextView builds the same cell stepping
     * forward.
     */
    public View getPreviousView() {
        LinearLayout llLoading = new LinearLayout(this.getContext());
        llLoading.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        llLoading.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        ImageView txtLoading = new ImageView(this.getContext());

        txtLoading.setImageResource(R.drawable.page_prev_1);
        llLoading.addView(txtLoading);

        llLoading.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                previousPage();
            }
        });

        // The empty state set is added last because a StateListDrawable uses the first entry that
        // matches, and an empty set matches every state.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, getContext().getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
        background.addState(new int[]{android.R.attr.state_focused}, getContext().getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
        background.addState(new int[]{}, getContext().getResources().getDrawable(R.drawable.gridview_closedborder_3_dummy));
        llLoading.setBackgroundDrawable(background);

        return llLoading;
    }

    public View getNextView() {
        LinearLayout llLoading = new LinearLayout(this.getContext());
        llLoading.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        llLoading.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        ImageView txtLoading = new ImageView(this.getContext());

        txtLoading.setImageResource(R.drawable.page_next_1);
        llLoading.addView(txtLoading);

        llLoading.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                nextPage();
            }
        });

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, getContext().getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
        background.addState(new int[]{android.R.attr.state_focused}, getContext().getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
        background.addState(new int[]{}, getContext().getResources().getDrawable(R.drawable.gridview_closedborder_3_dummy));
        llLoading.setBackgroundDrawable(background);

        return llLoading;
    }

    /**
     * id is a position in LanguagesSortedByRegion, not a language reference. The reference stored
     * there selects the flag and caption index, so a reference missing from mOrderIds shows the
     * first entry's flag and caption.
     */
    public View getView(final int id) {
        int pos = getItemPositionFromId(id);

        ImageView imageView = new ImageView(getContext());

        imageView.setImageResource(mImageIds[pos]);
        // The flag gets a fixed box of 130 by 120 pixels.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(130, 120));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ((BitmapDrawable)imageView.getDrawable()).setAntiAlias(true);
        imageView.setPadding(0, 0, 0, 0);

        TextView textview = new TextView(getContext());
        textview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textview.setText(mCaptionIds[pos]);
        if (cPersistKiosk.IsDarkTheme()) {
            textview.setTextColor(Color.WHITE);
        } else {
            textview.setTextColor(Color.BLACK);
        }

        textview.setPadding(0, 0, 0, 0);
        textview.setTextSize(20);
        // Two fixed lines keep one-line and two-line captions the same height, so the flags line
        // up.
        textview.setLines(2);
        textview.setMaxLines(2);
        textview.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textview.setTypeface(cMain.tf_b);

        LinearLayout ll = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(10, 0, 10, 0);
        ll.setLayoutParams(layoutparams);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(0x00000000);

        ll.addView(imageView);
        ll.addView(textview);

        // The click passes the position on, and DoSelect converts it to a language reference.
        ll.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                DoSelect(id);
            }
        });

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, getContext().getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
        background.addState(new int[]{android.R.attr.state_focused}, getContext().getResources().getDrawable(R.drawable.gridview_closedborder_selected_3));
        background.addState(new int[]{}, getContext().getResources().getDrawable(R.drawable.gridview_closedborder_3_dummy));
        ll.setBackgroundDrawable(background);

        return ll;
    }

    /**
     * Linear scan of mOrderIds; any reference not listed maps to index 0.
     */
    public static int GetRealPosition(int LangRef) {
        for (int i = 0; i < mOrderIds.length; i++)
            if (pBasics.isEquals(mOrderIds[i], LangRef))
                return i;
        return 0;
    }

    /**
     * Counts the entries in the static tables, not the defined languages.
     */
    public int getCount() {
        return mImageIds.length;
    }

    public Object getItem(int position) {
        return position;
    }

    /**
     * Language reference at a table index.
     */
    public long getItemId(int position) {
        return mOrderIds[position];
    }

    public int getIdFromLanguagesSortedByRegion(int pos) {
        return LanguagesSortedByRegion[pos];
    }

    /**
     * Takes a position in LanguagesSortedByRegion, reads the reference stored there, and returns
     * that reference's index in mOrderIds, or 0 if it is not found.
     */
    public int getItemPositionFromId(int pos) {
        int id = getIdFromLanguagesSortedByRegion(pos);

        for (int i=0; i<mOrderIds.length; i++) {
            if (mOrderIds[i] == id) {
                return i;
            }
        }

        return 0;
    }

    public void setOnComponentListener(OnComponentListener aOnComponentListener) {
        onComponentListener = aOnComponentListener;
    }

    /**
     * Converts a row position into the reported reference. If position 2 holds 12,
     * GetRealPosition(12) is 2 and mOrderIds[2] is 12, so Selected(12) is called. A reference
     * missing from mOrderIds is reported as mOrderIds[0], which is 0. Nothing is reported when no
     * listener is set.
     */
    private void DoSelect(int pos) {
        int id;
        int posreal;

        posreal = GetRealPosition(LanguagesSortedByRegion[pos]);
        id = mOrderIds[posreal];

        if (onComponentListener != null) {
            onComponentListener.Selected(id);
        }
    }
}
