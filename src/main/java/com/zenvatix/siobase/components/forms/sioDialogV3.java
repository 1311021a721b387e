package com.zenvatix.siobase.components.forms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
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
import com.zenvatix.siobase.persistence.gsEditor;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class sioDialogV3 extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Callback that onDismiss calls after it has released the WebView.
     */
    public interface OnDialogDismissListener {
        void DialogDismiss(DialogInterface dialog);
    }

    /**
     * Public, so callers may also assign it directly instead of using setOnDialogDismissListener.
     */
    public OnDialogDismissListener onDialogDismissListener;

    /**
     * Returns null for Plano dialogs, which only fill bodyfix, and before CreateView has run.
     */
    public ViewGroup getBody()
    {
        return body;
    }

    /**
     * Returns null after onDismiss has run, because onDismiss drops the reference.
     */
    public WebView getWebView() {return  webview;}

    /**
     * Read by both CreateViewInternal variants to pick the layout, so it must be set before
     * CreateView.
     */
    private pEnum.sioDialogKind dialogKind;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Shown in the caption TextView when the layout is inflated; changing it afterwards does not
     * update the view.
     */
    protected String caption;

    public void setDialogKind(pEnum.sioDialogKind dialogKind) {
        this.dialogKind = dialogKind;
    }

    public pEnum.sioDialogKind getDialogKind() {
        return dialogKind;
    }

    protected Context context;

    /**
     * Assigned for every dialog kind except Plano.
     */
    private FlowLayout body;
    /**
     * Assigned only for Plano dialogs.
     */
    public LinearLayout bodyfix;

    private WebView webview;

    /**
     * Overwritten by each constructor call, so ShowModal acts on whichever sioDialogV3 was built
     * last.
     */
    static sioDialogV3 dial;
    /**
     * Shared by every instance and replaced on each ShowModal call.
     */
    static CountDownLatch latch = new CountDownLatch(1);

    public Context getDialogContext()
    {
        return getContext();
    }

    /**
     * Records this instance in the static dial field before setting up the window, so a later
     * ShowModal can find it.
     */
    public sioDialogV3(Context ctx) {
        super(ctx, R.style.FACTORYPOSDialog);

        dial = this;

        this.context = getContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        switch (psCommon.currentPragma.PRAGMAKIND) {
            case factorypos_market:
            case factorypos_cashr_market:

                getWindow().getDecorView().setBackgroundResource(R.drawable.dialog_rounded_background_inset);
                break;
        }


        if (pBasics.forceFullScreen()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // With ADJUST_RESIZE the window shrinks when the soft keyboard opens, so data entry fields
        // are not hidden behind it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Window window = getWindow();
        if (window != null) {
            // The 0.5 dim set here does not last, since every CreateView overload writes 0 into
            // the same attributes object afterwards.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);

        }

        psCommon.ApplyForInmersive(getWindow().getDecorView());
    }

    /**
     * Both variants must leave body or bodyfix, webview and the imageView1 logo in place, because
     * the rest of the class reads them.
     */
    protected void CreateViewInternal() {

        switch (psCommon.currentPragma.PRAGMAKIND) {
            case factorypos_market:
            case factorypos_cashr_market:
                CreateViewInternal_FPOS();
                break;
            default:
                CreateViewInternal_Normal();
                break;
        }
    }

    protected void CreateViewInternal_Normal() {

        // Each case inflates a layout, styles its caption, and binds body or bodyfix and webview;
        // the default case uses the same layout as Question but does not call
        // CreateDefaultQuestion.
        switch (getDialogKind()){
            case WhatsNew:
                setContentView(R.layout.lsiowhatsnew);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Bold);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());

                // On screens below the 8-inch class the caption drops to a fixed 14 sp.
                if (!pBasics.isPlus8Inch()) ((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(14);

                body = (FlowLayout) findViewById(R.id.lsiopopup_cuerpo);
                body.setBackgroundColor(Color.TRANSPARENT);

                webview = (WebView) findViewById(R.id.lsiopopup_web);
                if (webview != null) {
                    // KitKat and newer render the WebView on a hardware layer; older versions fall
                    // back to a software layer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    } else {
                        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }

                    webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                    // LOAD_NO_CACHE makes every load fetch the page again rather than reuse a
                    // cached copy.
                    webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                }

                // With cancelable false, the back key and touches outside do not close the dialog,
                // so only code can dismiss it.
                setCancelable(false);

                break;

            case Plano:

                setContentView(R.layout.lsioplano);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());

                if (!pBasics.isPlus8Inch()) ((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(13);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);

                // Plano binds the body id as a LinearLayout, so body stays unassigned and
                // AddBodyComponent cannot be used for this kind.
                bodyfix = (LinearLayout) findViewById(R.id.lsiopopup_cuerpo);
                bodyfix.setBackgroundColor(Color.TRANSPARENT);

                setCancelable(false);

                break;

            case MsgAlert:
            case MsgInfo:
            case MsgError:
            case Help:
            case DataEntry:
                // These five kinds share one layout that adds a master caption above the dialog's
                // own caption.
                setContentView(R.layout.lsiopopuprect);

                ((TextView) findViewById(R.id.lsiopopup_mastercaption)).setText(psCommon.getMasterLanguageString("AYUDA_SIODROID"));

                if (!pBasics.isPlus8Inch()) ((TextView) findViewById(R.id.lsiopopup_mastercaption)).setTextSize(14);

                ((TextView) findViewById(R.id.lsiopopup_mastercaption)).setTypeface(psCommon.tf_Bold);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());

                if (!pBasics.isPlus8Inch()) ((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(14);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);

                // Unlike the other kinds, the body keeps the background from the layout.
                body = (FlowLayout) findViewById(R.id.lsiopopup_cuerpo);

                webview = (WebView) findViewById(R.id.lsiopopup_web);

                break;

            case Question:
                setContentView(R.layout.lsiopopup);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());

                if (!pBasics.isPlus8Inch()) ((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(13);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);

                body = (FlowLayout) findViewById(R.id.lsiopopup_cuerpo);
                body.setBackgroundColor(Color.TRANSPARENT);

                webview = (WebView) findViewById(R.id.lsiopopup_web);

                // Called after body and webview are bound, so a subclass override can add views to
                // them.
                CreateDefaultQuestion();

                break;

            default:
                setContentView(R.layout.lsiopopup);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());

                if (!pBasics.isPlus8Inch()) ((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(13);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);

                body = (FlowLayout) findViewById(R.id.lsiopopup_cuerpo);
                body.setBackgroundColor(Color.TRANSPARENT);

                webview = (WebView) findViewById(R.id.lsiopopup_web);

        }

        // Help pages get JavaScript, script-opened windows and DOM storage; both branches of the
        // isCHDROID test apply the same settings.
        if (getDialogKind() == pEnum.sioDialogKind.Help){
            if (webview != null){
                if (pBasics.isCHDROID()) {
                    webview.setWebChromeClient(new WebChromeClient());
                    // A plain WebViewClient keeps link navigation inside this WebView instead of
                    // handing it to another app.
                    webview.setWebViewClient(new WebViewClient());
                    webview.clearHistory();
                    webview.clearCache(true);

                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webview.getSettings().setDomStorageEnabled(true);
                } else {
                    webview.setWebChromeClient(new WebChromeClient());
                    webview.setWebViewClient(new WebViewClient());
                    webview.clearHistory();
                    webview.clearCache(true);

                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webview.getSettings().setDomStorageEnabled(true);
                }
            }
        }

        // The logo height is capped at the action bar height after getCaptionNormalizedSize
        // adjusts it, so the logo lines up with the caption bar.
        int h = pBasics.getActionBarHeight();
        h = pBasics.getCaptionNormalizedSize(h);

        ((ImageView) findViewById(R.id.imageView1)).setMaxHeight(h);

        // The _w logo is used on 8-inch-class screens and the _t logo on smaller ones.
        if (pBasics.isPlus8Inch()){
            ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_w"));
        } else {
            ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_t"));
        }
    }


    // Hook for subclasses to fill the body of a Question dialog
    protected void CreateDefaultQuestion()
    {

    }

    /**
     * Fills the whole window; this is the only overload that registers onDismiss, so WebView
     * cleanup and onDialogDismissListener run only for dialogs built with it.
     */
    public void CreateView() {

        CreateViewInternal();

        // Above API 8 MATCH_PARENT is used for both sides; on API 8 and lower the size comes from
        // the display in pixels instead.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {

            WindowManager.LayoutParams wmlp = getWindow().getAttributes();

            wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            wmlp.gravity = Gravity.CENTER;

            // Clears the dim set in the constructor, so nothing behind the dialog is darkened.
            wmlp.dimAmount = 0F;
        } else {

            int w = psCommon.context.getResources().getDisplayMetrics().widthPixels;
            // For example, a 480x800 display gives a 480x770 window, since 30 pixels come off the
            // height.
            int h = psCommon.context.getResources().getDisplayMetrics().heightPixels - 30;


            ViewGroup.LayoutParams mGridViewParams = new ViewGroup.LayoutParams(w, h);

            WindowManager.LayoutParams wmlp = getWindow().getAttributes();

            wmlp.width = w;
            wmlp.height = h;
            wmlp.gravity = Gravity.CENTER;

            wmlp.dimAmount = 0F;
        }

        this.setOnDismissListener(this);
    }

    /**
     * Centres a window of the given pixel size; it does not register onDismiss.
     */
    public void CreateView(int width, int height) {

        CreateViewInternal();

        ViewGroup.LayoutParams mGridViewParams = new ViewGroup.LayoutParams(width, height);

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

        wmlp.width = width;
        wmlp.height = height;
        wmlp.gravity = Gravity.CENTER;

        wmlp.dimAmount = 0F;
    }

    /**
     * With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner of the screen.
     */
    public void CreateView(int Left, int Top, int width, int height){

        CreateViewInternal();

        ViewGroup.LayoutParams mGridViewParams = new ViewGroup.LayoutParams(width, height);

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

        wmlp.x = Left;
        wmlp.y = Top;

        wmlp.width = width;
        wmlp.height = height;
        wmlp.gravity = Gravity.LEFT | Gravity.TOP ;

        wmlp.dimAmount = 0F;
    }

    /**
     * Bound in SetFooterDimension; EndFooter needs it, so SetFooterDimension must be called first.
     */
    private GridView footerGrid;
    /**
     * Holds the footer buttons in display order; EndFooter inserts the placeholder buttons into it
     * and ButtonAdapter serves views straight from it.
     */
    private ArrayList<View> footerComponents = new ArrayList<View>();
    /**
     * Real button count per footer row, read by EndFooter to decide how many placeholders to add.
     */
    private int footerCols;

    /**
     * The first argument sets the grid's column count and is stored as footerCols; the second
     * argument is not read.
     */
    public void SetFooterDimension(int rows, int cols)
    {

        ((LinearLayout) findViewById(R.id.lsiopopup_pie)).setClipChildren(false);
        ((LinearLayout) findViewById(R.id.lsiopopup_pie)).setClipToPadding(false);

        ((GridView) findViewById(R.id.lsiopopup_piegrid)).setClipChildren(false);
        ((GridView) findViewById(R.id.lsiopopup_piegrid)).setClipToPadding(false);

        footerGrid = (GridView) findViewById(R.id.lsiopopup_piegrid);

        footerGrid.setNumColumns(rows);
        footerGrid.setHorizontalSpacing(20);

        this.footerCols = rows;
    }

    public gsEditButtonSimple CreateDummyFooterComponent()
    {
        // Builds a button whose caption is hidden, used by EndFooter as padding around and between
        // the real buttons.
        gsEditButtonSimple buttonBase = new gsEditButtonSimple(context);
        buttonBase.setViewTop(0);
        buttonBase.setViewLeft(0);

        buttonBase.setViewWidth(-2);
        buttonBase.setViewHeight(-2);

        buttonBase.setCaption("Dummy");
        buttonBase.setHideCaption(true);
        buttonBase.setNoCaption(false);

        gsEditor editorBase = new gsEditor();
        editorBase.setWebClass("DUMMY");
        editorBase.setEditorLabel("Dummy");
        editorBase.setEditorHeight(-2);
        editorBase.setEditorWidth(-2);

        buttonBase.setEditor(editorBase);
        // The height is GLOBAL_MIN_BUTTON_HEIGHT in dp (unit 1 is COMPLEX_UNIT_DIP); for example,
        // 48 dp at density 2.0 gives 96 pixels.
        buttonBase.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(1, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, context.getResources().getDisplayMetrics())));

        buttonBase.CreateVisualComponent();

        return buttonBase;
    }

    /**
     * Applies the same dp-based height as the placeholder buttons so every grid cell is equally
     * tall; a null component is still added to the list, just without layout params.
     */
    public  void AddFooterComponent(View component){

        if (component != null) {
            component.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(1, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, context.getResources().getDisplayMetrics())));
        }
        footerComponents.add(component);
    }

    public void EndFooter()
    {
        // On 8-inch-class screens, placeholder buttons centre the real ones, and the column count
        // grows to fit them.
        if (pBasics.isPlus8Inch()){
            //Añadir las separaciones
            if (this.footerCols <= 2){

                if (this.footerCols == 1){
                    // One button [A] becomes [D, A, D].
                    this.footerComponents.add(0, CreateDummyFooterComponent());
                    this.footerComponents.add(this.footerComponents.size(), CreateDummyFooterComponent());
                }

                if (this.footerCols == 2){
                    // Two buttons [A, B] become [D, A, B], then [D, A, D, B], then [D, A, D, B,
                    // D], so a placeholder sits before, between and after them.
                    this.footerComponents.add(0, CreateDummyFooterComponent());
                    this.footerComponents.add(2, CreateDummyFooterComponent());
                    this.footerComponents.add(this.footerComponents.size(), CreateDummyFooterComponent());
                }
            } else {
                // Three or more buttons get only one placeholder at each end, for example [A, B,
                // C] becomes [D, A, B, C, D].
                this.footerComponents.add(0, CreateDummyFooterComponent());
                this.footerComponents.add(this.footerComponents.size(), CreateDummyFooterComponent());
            }

            int cols = this.footerCols;
            // For three or more the count grows by two (3 gives 5); otherwise it becomes 2n+1 (1
            // gives 3, 2 gives 5, and 0 gives 1).
            if (cols >= 3) cols += 2; else cols += cols + 1;


            footerGrid.setNumColumns(cols);
        } else {

            // On smaller screens only a single button is padded, to [D, A, D] in three columns;
            // any other count is left unchanged.
            if (this.footerCols == 1){
                this.footerComponents.add(0, CreateDummyFooterComponent());
                this.footerComponents.add(this.footerComponents.size(), CreateDummyFooterComponent());
            }

            int cols = this.footerCols;
            if (cols == 1) cols = 3;

            footerGrid.setNumColumns(cols);
        }

        // Setting the adapter last means it sees the list with all placeholders already added.
        footerGrid.setAdapter(new ButtonAdapter(getContext()));
    }

    /**
     * Throws if body was never bound, as happens for Plano dialogs or before CreateView.
     */
    public void AddBodyComponent(View component){

        body.addView(component);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Blocks the calling thread until the static dial instance is dismissed.
     */
    public static void ShowModal(){
        // A latch only counts down once, so every modal wait needs a fresh one
        latch = new CountDownLatch(1);
        // The dialog is shown from a new thread that has its own Looper, so its window events run
        // there while the caller waits.
        final Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                final Looper modalLooper = Looper.myLooper();

                // This replaces the listener that CreateView registered, so during a modal show
                // the instance's own onDismiss does not run.
                dial.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        latch.countDown();
                        // Quitting the looper lets Looper.loop return, and the helper thread then
                        // ends.
                        modalLooper.quit();
                    }
                });
                dial.show();

                Looper.loop();
            }
        };
        t.start();

        try {
            // If the wait is interrupted, the stack trace is printed and ShowModal returns while
            // the dialog may still be open.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves the prebuilt footer views in list order; getView ignores convertView because each
     * position owns a fixed view.
     */
    public class ButtonAdapter extends BaseAdapter {
        private Context mContext;

        public ButtonAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            // Counts the placeholder buttons as well, once EndFooter has added them.
            return footerComponents.size();
        }

        @Override
        public Object getItem(int position) {
            return footerComponents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns the same view object on every call, so each footer view appears in the grid
            // only once.
            return footerComponents.get(position);
        }

        boolean isOdd(int pos) {
            return (pos & 1) != 0;
        }
    }

    /**
     * Registered only by the no-argument CreateView, and replaced during ShowModal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (webview != null) {

            // Clearing history and cache and then loading about:blank stops the current page and
            // empties the WebView before the reference is dropped.
            webview.clearHistory();
            webview.clearCache(true);

            webview.loadUrl("about:blank");
            webview = null;
        }

        // The caller's callback runs after the WebView has been released.
        if (onDialogDismissListener != null){
            onDialogDismissListener.DialogDismiss(this);
        }
    }

    public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
        this.onDialogDismissListener = onDialogDismissListener;
    }

    /**
     * Mirrors CreateViewInternal_Normal but inflates the _fpos layouts, and on screens below the
     * 8-inch class uses slightly smaller caption sizes.
     */
    protected void CreateViewInternal_FPOS() {
        switch (getDialogKind()){
            case WhatsNew:
                setContentView(R.layout.lsiowhatsnew_fpos);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Bold);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());

                // The WhatsNew caption drops to 13 sp here, compared with 14 sp in the normal
                // variant.
                if (!pBasics.isPlus8Inch()) ((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(13);

                body = (FlowLayout) findViewById(R.id.lsiopopup_cuerpo);
                body.setBackgroundColor(Color.TRANSPARENT);

                webview = (WebView) findViewById(R.id.lsiopopup_web);
                // Uses the same layer-type and no-cache WebView setup as the normal WhatsNew case.
                if (webview != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    } else {
                        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }

                    webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                    webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                }

                setCancelable(false);

                break;

            case Plano:

                setContentView(R.layout.lsioplano_fpos);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());

                if (!pBasics.isPlus8Inch()) ((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(13);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);

                // As in the normal variant, Plano binds only bodyfix, so body stays unassigned.
                bodyfix = (LinearLayout) findViewById(R.id.lsiopopup_cuerpo);
                bodyfix.setBackgroundColor(Color.TRANSPARENT);

                setCancelable(false);

                break;

            case MsgAlert:
            case MsgInfo:
            case MsgError:
            case Help:
            case DataEntry:
                setContentView(R.layout.lsiopopuprect_fpos);

                ((TextView) findViewById(R.id.lsiopopup_mastercaption)).setText(psCommon.getMasterLanguageString("AYUDA_SIODROID"));

                // The master caption drops to 13 sp and the caption below it to 12 sp.
                if (!pBasics.isPlus8Inch()) ((TextView) findViewById(R.id.lsiopopup_mastercaption)).setTextSize(13);

                ((TextView) findViewById(R.id.lsiopopup_mastercaption)).setTypeface(psCommon.tf_Bold);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());

                if (!pBasics.isPlus8Inch()) ((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(12);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);

                body = (FlowLayout) findViewById(R.id.lsiopopup_cuerpo);

                webview = (WebView) findViewById(R.id.lsiopopup_web);

                break;

            case Question:
                setContentView(R.layout.lsiopopup_fpos);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());

                if (!pBasics.isPlus8Inch()) ((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(13);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);

                body = (FlowLayout) findViewById(R.id.lsiopopup_cuerpo);
                body.setBackgroundColor(Color.TRANSPARENT);

                webview = (WebView) findViewById(R.id.lsiopopup_web);

                // Hook is called after body and webview are bound, the same as in the normal
                // variant.
                CreateDefaultQuestion();

                break;

            default:
                setContentView(R.layout.lsiopopup_fpos);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());

                if (!pBasics.isPlus8Inch()) ((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(13);

                ((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Normal);

                body = (FlowLayout) findViewById(R.id.lsiopopup_cuerpo);
                body.setBackgroundColor(Color.TRANSPARENT);

                webview = (WebView) findViewById(R.id.lsiopopup_web);

        }

        // The Help WebView setup is the same as in the normal variant, and again both branches
        // apply the same settings.
        if (getDialogKind() == pEnum.sioDialogKind.Help){
            if (webview != null){
                if (pBasics.isCHDROID()) {
                    webview.setWebChromeClient(new WebChromeClient());
                    webview.setWebViewClient(new WebViewClient());
                    webview.clearHistory();
                    webview.clearCache(true);

                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webview.getSettings().setDomStorageEnabled(true);
                } else {
                    webview.setWebChromeClient(new WebChromeClient());
                    webview.setWebViewClient(new WebViewClient());
                    webview.clearHistory();
                    webview.clearCache(true);

                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webview.getSettings().setDomStorageEnabled(true);
                }
            }

        }

        // The logo sizing and the choice of image by screen size match the normal variant.
        int h = pBasics.getActionBarHeight();
        h = pBasics.getCaptionNormalizedSize(h);

        ((ImageView) findViewById(R.id.imageView1)).setMaxHeight(h);

        if (pBasics.isPlus8Inch()){
            ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_w"));
        } else {
            ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_t"));
        }
    }


}
