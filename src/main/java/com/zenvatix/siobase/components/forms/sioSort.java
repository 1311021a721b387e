package com.zenvatix.siobase.components.forms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.components.gsEditDragList;
import com.zenvatix.siobase.persistence.gsEditor;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Listens for clicks, but onClick does nothing. The CreateDefaultQuestion hook is defined here but
 * is not called by the code shown.
 */
public class sioSort extends Dialog implements View.OnClickListener {
    /**
     * Assigned by every CreateViewInternal call, because both layouts give the body id a
     * LinearLayout.
     */
    private LinearLayout body;

    protected String caption;

    public gsEditDragList getDragView() {
        return dragview;
    }

    /**
     * Null until CreateView runs; it is then looked up by id in whichever layout was inflated.
     */
    private gsEditDragList dragview;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String value) {
        caption = value;
    }

    private pEnum.sioDialogKind dialogKind;

    public void setDialogKind(pEnum.sioDialogKind value) {
        dialogKind = value;
    }

    public pEnum.sioDialogKind getDialogKind() {
        return dialogKind;
    }

    private GridView footerGrid;

    /**
     * Footer views in display order. EndFooter inserts dummy views into this list, and
     * ButtonAdapter serves it by index.
     */
    private ArrayList<View> footerComponents = new ArrayList<View>();

    /**
     * Column count requested in SetFooterDimension, used by EndFooter to work out the padded
     * column count.
     */
    private int footerCols;

    protected Context context;

    /**
     * Last constructed instance. ShowModal always shows this one, so creating another dialog first
     * changes which one is displayed.
     */
    static sioSort dial;
    /**
     * Shared by all instances with a count of one. ShowModal replaces it with a fresh latch on
     * each call.
     */
    static CountDownLatch latch = new CountDownLatch(1);

    public Context getDialogContext() {
        return getContext();
    }

    public sioSort(Context context) {
        // Uses a different dialog style from sioPersistMessage.
        super(context, R.style.FACTORYPOSDialog);

        dial = this;
        this.context = this.getContext();

        // Must come before setContentView in CreateViewInternal, because features cannot be
        // requested once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The market kinds get a rounded inset background on the decor view; other kinds keep the
        // theme's background.
        switch (psCommon.currentPragma.PRAGMAKIND) {
            case factorypos_market:
            case factorypos_cashr_market:
                getWindow().getDecorView().setBackgroundResource(R.drawable.dialog_rounded_background_inset);
                break;
            default:
                break;
        }

        // Header & full screen maximize
        if (pBasics.forceFullScreen())
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Resizes the window when the soft keyboard opens, so the body can shrink instead of being
        // covered.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // immersive mode
        psCommon.ApplyForInmersive(getWindow().getDecorView());
    }

    protected void CreateDefaultQuestion() {
    }

    /**
     * Creador
     */
    protected void CreateViewInternal() {
        // The market kinds inflate the fpos layout variant. Both layouts must supply every id
        // looked up below, or the casts fail with a null view.
        switch (psCommon.currentPragma.PRAGMAKIND) {
            case factorypos_market:
            case factorypos_cashr_market:
                setContentView(R.layout.lsiosort_fpos);
                break;
            default:
                setContentView(R.layout.lsiosort);
                break;
        }

        // Normalizar tamaño caption
        int cediaNormalizedSize = pBasics.getCaptionNormalizedSize(pBasics.getActionBarHeight());
        ((ImageView) findViewById(R.id.imageView1)).setMaxHeight(cediaNormalizedSize);
        // Render icon image
        if (pBasics.isPlus8Inch() == true) {
            ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_w"));
        } else {
            ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_t"));
        }

        // A caption that is set is shown in upper case; a null caption is passed through as is.
        // The market kinds use the normal face and size 13 on screens up to 8 inches; other kinds
        // use bold and size 14.
        switch (psCommon.currentPragma.PRAGMAKIND) {
            case factorypos_market:
            case factorypos_cashr_market:
                if (getCaption() != null) {
                    ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption().toUpperCase());
                } else {
                    ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());
                }

                ((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);
                if (pBasics.isPlus8Inch() != true) {
                    ((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(13);
                }
                break;
            default:
                if (getCaption() != null) {
                    ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption().toUpperCase());
                } else {
                    ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());
                }

                ((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Bold);
                if (pBasics.isPlus8Inch() != true) {
                    ((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(14);
                }
                break;
        }

        // The body and drag list are looked up only after the layout has been chosen above.
        body = (LinearLayout) this.findViewById(R.id.lsiopopup_cuerpo);
        body.setBackgroundColor(Color.TRANSPARENT);
        dragview = (gsEditDragList) this.findViewById(R.id.lsiopopup_drag);
        setCancelable(false);
    }

    /**
     * Creador
     */
    public void CreateView() {
        // Sizes the window the same way as sioPersistMessage but never touches the window flags;
        // on releases after Froyo the window fills the screen.
        CreateViewInternal();
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0f;
        } else {
            int myWidth = psCommon.context.getResources().getDisplayMetrics().widthPixels;
            // Leaves 30 pixels of height free; for example, an 800-pixel-high display gives 770.
            int myHeight = psCommon.context.getResources().getDisplayMetrics().heightPixels - 30;

            android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(myWidth, myHeight);
            WindowManager.LayoutParams params2 = this.getWindow().getAttributes();
            params2.width = myWidth;
            params2.height = myHeight;
            params2.gravity = Gravity.CENTER;
            params2.dimAmount = 0f;
        }
    }

    /**
     * Centers a window of exactly the given pixel size.
     */
    public void CreateView(int width, int height) {
        CreateViewInternal();

        int myWidth = width;
        int myHeight = height;

        android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(myWidth, myHeight);
        WindowManager.LayoutParams params2 = this.getWindow().getAttributes();
        params2.width = myWidth;
        params2.height = myHeight;
        params2.gravity = Gravity.CENTER;
        params2.dimAmount = 0f;
    }

    /**
     * Top-left gravity makes x and y offsets from the screen's top-left corner.
     */
    public void CreateView(int x, int y, int width, int height) {
        CreateViewInternal();

        android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(width, height);
        WindowManager.LayoutParams params2 = this.getWindow().getAttributes();
        params2.x = x;
        params2.y = y;
        params2.width = width;
        params2.height = height;
        params2.gravity = Gravity.LEFT | Gravity.TOP;
        params2.dimAmount = 0f;
    }

    /**
     * Turns off clipping on the footer container and the grid, so button content drawn past its
     * cell bounds stays visible. It needs the content view from CreateView.
     */
    public void SetFooterDimension(int cols, int rows) {
        ((LinearLayout) findViewById(R.id.lsiopopup_pie)).setClipChildren(false);
        ((LinearLayout) findViewById(R.id.lsiopopup_pie)).setClipToPadding(false);
        ((GridView) findViewById(R.id.lsiopopup_piegrid)).setClipChildren(false);
        ((GridView) findViewById(R.id.lsiopopup_piegrid)).setClipToPadding(false);

        footerGrid = (GridView) findViewById(R.id.lsiopopup_piegrid);

        footerGrid.setNumColumns(cols);
        footerGrid.setHorizontalSpacing(20);
        footerCols = cols;
    }

    public void AddFooterComponent(View view) {
        // Gives each non-null view the full cell width and a height of GLOBAL_MIN_BUTTON_HEIGHT in
        // dp converted to pixels for this display.
        if (view != null)
            view.setLayoutParams(new AbsListView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, context.getResources().getDisplayMetrics()))); //sets the height of the view
        footerComponents.add(view);
    }

    /**
     * Builds an invisible-caption button with a DUMMY editor class, sized like real footer
     * buttons, which EndFooter uses as a spacer.
     */
    public gsEditButtonSimple CreateDummyFooterComponent() {
        gsEditButtonSimple img = new gsEditButtonSimple(this.context);
        img.setViewTop(0);
        img.setViewLeft(0);
        img.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        img.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        img.setCaption("Dummy");
        img.setHideCaption(true);
        img.setNoCaption(false);
        gsEditor editor = new gsEditor();

        editor.setWebClass("DUMMY");
        editor.setEditorLabel("Dummy");
        editor.setEditorHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        editor.setEditorWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        img.setEditor(editor);

        img.setLayoutParams(new AbsListView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, context.getResources().getDisplayMetrics()))); //sets the height of the button
        img.CreateVisualComponent();

        return img;
    }

    /**
     * Must run once, after the last AddFooterComponent call. Uses the 8-inch threshold instead of
     * 6 inches; otherwise it pads the same way as sioPersistMessage.
     */
    public void EndFooter() {
        // pad the footer with dummy buttons so the real ones end up centered

        if (pBasics.isPlus8Inch()) {
            if (footerCols <= 2) {
                if (footerCols == 1) {
                    footerComponents.add(0, CreateDummyFooterComponent());
                    footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
                }
                if (footerCols == 2) {
                    footerComponents.add(0, CreateDummyFooterComponent());

                    // With buttons [A,B], index 2 falls between them once the first dummy has
                    // shifted them, giving [D,A,D,B,D].
                    footerComponents.add(2, CreateDummyFooterComponent());
                    footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
                }
            } else {
                footerComponents.add(0, CreateDummyFooterComponent());
                footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
            }

            // The column count grows to fit the dummies: 1 becomes 3, 2 become 5, and n of 3 or
            // more become n+2. A count of 0 stays unpadded at 1 column.
            int colsFooter = footerCols;
            if (colsFooter >= 3)
                colsFooter += 2;
            else
                colsFooter = colsFooter * 2 + 1;
            footerGrid.setNumColumns(colsFooter);
        } else {
            // Below 8 inches only a single button is padded, as [D,A,D] in 3 columns.
            if (footerCols == 1) {
                footerComponents.add(0, CreateDummyFooterComponent());
                footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
            }

            int colsFooter = footerCols;
            if (colsFooter == 1)
                colsFooter = 3;
            footerGrid.setNumColumns(colsFooter);
        }

        // Binding comes last, so the adapter sees the complete padded list.
        footerGrid.setAdapter(new ButtonAdapter(getContext()));

    }

    /**
     * Appends a view to the LinearLayout body, which exists after any CreateView call.
     */
    public void AddBodyComponent(View component) {
        body.addView(component);
    }

    //adaptadores
    ///usamos un modelo simple de grid para los botones
    public class ButtonAdapter extends BaseAdapter {
        private Context mContext;

        public ButtonAdapter(Context c) {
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

        /**
         * Returns the stored view and ignores convertView, so no cell ever shows another
         * position's button.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View retval;

            retval = footerComponents.get(position);

            return retval;
        }
    }


    /**
     * Shows the instance last stored in dial from a new thread with its own Looper. The caller
     * blocks until dismissal counts down the latch. Dismissal also quits the loop so the thread ends.
     */
    public static void ShowModal() {
        // show the dialog from a thread with its own message loop and wait until it is dismissed

        latch = new CountDownLatch(1);
        Thread thread = new Thread() {
            public void run() {
                Looper.prepare();
                final Looper looper = Looper.myLooper();

                dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        // Reads the static latch when dismissal happens, so it releases the latch
                        // created by the most recent ShowModal call.
                        sioSort.latch.countDown();
                        looper.quit();
                    }
                });
                // Shown from this worker thread, whose Looper then delivers the dialog's events
                // until quit.
                dial.show();

                Looper.loop();
            }
        };
        thread.start();

        try {
            // Waits on the static field as read at this point. If interrupted, the stack trace is
            // printed and the method returns without waiting further.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so registering the dialog itself as a click listener has no effect.
     */
    @Override
    public void onClick(View v) {

    }
}
