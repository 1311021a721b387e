/*
 * Builds and shows a full-screen popup dialog with a transparent window, whose layout is picked by
 * its dialog kind and which has a flowing body area and a grid footer of buttons. Callers set the
 * caption and kind, then call one CreateView overload to inflate the layout and size the window.
 * After that they fill the footer with SetFooterDimension, then AddFooterComponent as often as
 * needed, then EndFooter, because EndFooter pads the list and binds it to the grid that
 * SetFooterDimension looked up. The most recently constructed instance is kept in the static dial
 * field, which ShowModal shows.
 */
package com.zenvatix.siobase.components.forms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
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

/**
 * Listens for clicks, but onClick does nothing. CreateDefaultQuestion is an empty hook called only
 * for the Question kind, so a subclass can override it to add content.
 */
public class sioPersistMessage extends Dialog implements View.OnClickListener {
    /**
     * Assigned for every kind except Plano, so AddBodyComponent needs CreateView to have run with
     * a non-Plano kind.
     */
    private FlowLayout body;

    /**
     * Set only for the Plano kind, where the body view is a LinearLayout; callers add views to it
     * directly, since AddBodyComponent targets body.
     */
    public LinearLayout bodyfix;

    protected String caption;

    public WebView getWebView() {
        return webview;
    }

    /**
     * Assigned for every kind except Plano; getWebView returns null until CreateView has run.
     */
    private WebView webview;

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
     * Footer views in display order. EndFooter inserts dummy padding views into this list, and
     * ButtonAdapter serves it by index. A null view is stored as given and still takes a position.
     */
    private ArrayList<View> footerComponents = new ArrayList<View>();

    /**
     * Column count the caller asked for, kept so EndFooter can work out the padded column count.
     */
    private int footerCols;

    protected Context context;

    /**
     * Last constructed instance, set in the constructor. ShowModal acts on it, so building a
     * second dialog before showing the first one changes which dialog ShowModal displays.
     */
    static sioPersistMessage dial;
    /**
     * Holds the latch of the most recent ShowModal call. Each call creates a fresh one with a
     * count of one.
     */
    static CountDownLatch latch = new CountDownLatch(1);

    public Context getDialogContext() {
        return getContext();
    }

    public sioPersistMessage(Context context) {
        super(context, R.style.SIODROIDDialog);

        // Registers this instance as the one ShowModal will display.
        dial = this;

        // Keeps the themed context the Dialog uses, which is then used to build footer views and
        // convert dp sizes.
        this.context = this.getContext();

        // Must come before setContentView in CreateViewInternal, because the platform rejects
        // window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        psCommon.ApplyForInmersive(getWindow().getDecorView());
        // A transparent window background lets the layout's own shapes show without the theme's
        // frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    protected void CreateDefaultQuestion() {
    }

    /**
     * Creador
     */
    protected void CreateViewInternal() {
        // Every branch sets the content view and caption text, and shrinks the caption to 13 on
        // screens that are not over 8 inches. Plano uses a LinearLayout body and no WebView.
        // WhatsNew and Plano turn off cancel, so the back key does not close them.
        switch (getDialogKind()) {
            case MsgAlert:
            case Help:
            case MsgInfo:
            case DataEntry:
            case MsgError:
                setContentView(R.layout.lsiopopuprect);
                ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());
                if (!pBasics.isPlus8Inch())
                    ((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(13);
                body = (FlowLayout) this.findViewById(R.id.lsiopopup_cuerpo);
                body.setBackgroundColor(Color.TRANSPARENT);
                webview = (WebView) this.findViewById(R.id.lsiopopup_web);
                break;
            case WhatsNew:
                setContentView(R.layout.lsiowhatsnew);
                ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());
                if (!pBasics.isPlus8Inch())
                    ((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(13);
                body = (FlowLayout) this.findViewById(R.id.lsiopopup_cuerpo);
                body.setBackgroundColor(Color.TRANSPARENT);
                webview = (WebView) this.findViewById(R.id.lsiopopup_web);
                setCancelable(false);
                break;
            case Question:
                setContentView(R.layout.lsiopopup);
                ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());
                if (!pBasics.isPlus8Inch())
                    ((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(13);
                body = (FlowLayout) this.findViewById(R.id.lsiopopup_cuerpo);
                body.setBackgroundColor(Color.TRANSPARENT);
                webview = (WebView) this.findViewById(R.id.lsiopopup_web);
                // Runs after body and webview are assigned, so an overriding hook can fill them.
                CreateDefaultQuestion();
                break;
            case Plano:
                setContentView(R.layout.lsioplano);
                ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());
                if (!pBasics.isPlus8Inch())
                    ((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(13);
                bodyfix = (LinearLayout) this.findViewById(R.id.lsiopopup_cuerpo);
                bodyfix.setBackgroundColor(Color.TRANSPARENT);
                setCancelable(false);
                break;
            default:
                setContentView(R.layout.lsiopopup);
                ((TextView) findViewById(R.id.lsiopopup_caption)).setText(getCaption());
                if (!pBasics.isPlus8Inch())
                    ((TextView) findViewById(R.id.lsiopopup_caption)).setTextSize(13);
                body = (FlowLayout) this.findViewById(R.id.lsiopopup_cuerpo);
                body.setBackgroundColor(Color.TRANSPARENT);
                webview = (WebView) this.findViewById(R.id.lsiopopup_web);
                break;
        }

        ((ImageView)findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme("logosiodroid_header"));
        ((TextView) findViewById(R.id.lsiopopup_caption)).setTypeface(psCommon.tf_Bold);
    }

    /**
     * Creador
     */
    public void CreateView() {
        // Inflates the layout first, then sizes the window. On releases after Froyo the window
        // fills the screen; on older ones it gets an explicit pixel size. A dimAmount of 0 leaves
        // what is behind the dialog unshaded.
        CreateViewInternal();
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0f;
            // When full screen is forced, the window flags are replaced rather than added to: no
            // layout limits, touches outside pass through, and FLAG_FULLSCREEN is added only while
            // the app is currently full screen.
            if (pBasics.forceFullScreen()) {
                // full screen
                if (psCommon.isFullScreen)
                    params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN;
                else
                    params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    ;
            }
        } else {
            int myWidth = psCommon.context.getResources().getDisplayMetrics().widthPixels;
            // Leaves 30 pixels of height free; for example, a 1280x800 display gives a window of
            // 1280 by 770.
            int myHeight = psCommon.context.getResources().getDisplayMetrics().heightPixels - 30;

            android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(myWidth, myHeight);
            WindowManager.LayoutParams params2 = this.getWindow().getAttributes();
            params2.width = myWidth;
            params2.height = myHeight;
            params2.gravity = Gravity.CENTER;
            params2.dimAmount = 0f;
            if (pBasics.forceFullScreen()) {
                // full screen

                if (psCommon.isFullScreen)
                    params2.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN;
                else
                    params2.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    ;
            }
        }
    }

    /**
     * Centers a window of the given pixel size, using the same flag rule as CreateView().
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
        if (pBasics.forceFullScreen()) {
            // full screen
            if (psCommon.isFullScreen)
                params2.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN;
            else
                params2.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                ;
        }
    }

    /**
     * Top-left gravity makes x and y offsets from the screen's top-left corner; for example, x=100
     * and y=50 put the window's corner 100 px right and 50 px down.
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
        if (pBasics.forceFullScreen()) {
            // full screen
            if (psCommon.isFullScreen)
                params2.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN;
            else
                params2.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                ;
        }
    }

    /**
     * Looks up the footer grid, so the content view from CreateView must already exist. EndFooter
     * later overrides this column count.
     */
    public void SetFooterDimension(int cols, int rows) {
        footerGrid = (GridView) findViewById(R.id.lsiopopup_piegrid);
        footerGrid.setNumColumns(cols);
        footerGrid.setHorizontalSpacing(20);
        footerCols = cols;
    }

    public void AddFooterComponent(View view) {
        // Each non-null view spans its grid cell and gets a height of GLOBAL_MIN_BUTTON_HEIGHT
        // converted from dp to pixels; for example, 48 dp at density 2.0 gives 96 px.
        if (view != null)
            view.setLayoutParams(new AbsListView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, context.getResources().getDisplayMetrics()))); //sets the height of the view
        footerComponents.add(view);
    }

    /**
     * Builds a button with a hidden caption and a DUMMY editor class, sized like real footer
     * buttons, which EndFooter inserts to take up grid cells.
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
     * Must run once, after all AddFooterComponent calls, because each call inserts more dummies
     * and binds the adapter. Screens over 6 inches pad on both sides; smaller ones pad only the
     * single-column case.
     */
    public void EndFooter() {
        // pad the footer with dummy buttons so the real ones end up centered

        if (pBasics.isPlus6Inch()) {
            if (footerCols <= 2) {
                if (footerCols == 1) {
                    footerComponents.add(0, CreateDummyFooterComponent());
                    footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
                }
                if (footerCols == 2) {
                    // With buttons [A,B] this gives [D,A,D,B,D]: index 2 falls between the two
                    // real buttons once the first dummy has shifted them.
                    footerComponents.add(0, CreateDummyFooterComponent());

                    footerComponents.add(2, CreateDummyFooterComponent());
                    footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
                }
            } else {
                // Three or more columns get one dummy at each end of the list; for example,
                // [A,B,C] becomes [D,A,B,C,D].
                footerComponents.add(0, CreateDummyFooterComponent());
                footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
            }

            // Matches the dummies just added: 1 column becomes 3, 2 become 5, and n of 3 or more
            // become n+2. A count of 0 adds no dummies and yields 1 column.
            int colsFooter = footerCols;
            if (colsFooter >= 3)
                colsFooter += 2;
            else
                colsFooter = colsFooter * 2 + 1;
            footerGrid.setNumColumns(colsFooter);
        } else {
            // On smaller screens only a single button is centered, as [D,A,D] in 3 columns; other
            // counts keep their layout.
            if (footerCols == 1) {
                footerComponents.add(0, CreateDummyFooterComponent());
                footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
            }

            int colsFooter = footerCols;
            if (colsFooter == 1)
                colsFooter = 3;
            footerGrid.setNumColumns(colsFooter);
        }

        // The adapter reads footerComponents by index, so the padded list has to be complete
        // before it is bound here.
        footerGrid.setAdapter(new ButtonAdapter(getContext()));

    }

    public void AddBodyComponent(View component) {
        // Appends to the FlowLayout, which exists only after CreateView with a kind other than
        // Plano.
        body.addView(component);
    }

    //adaptadores
    ///usamos un modelo simple de grid para los botones
    public class ButtonAdapter extends BaseAdapter {
        private Context mContext;

        public ButtonAdapter(Context c) {
            mContext = c;
        }

        /**
         * Counts the padded list, dummies included.
         */
        public int getCount() {
            return footerComponents.size();
        }

        public Object getItem(int position) {
            return footerComponents.get(position);
        }

        public long getItemId(int position) {
            // The position serves as the id, so ids change if the list is reordered.
            return position;
        }

        /**
         * Ignores convertView and returns the stored view, so each position always shows its own
         * view instead of a recycled one.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View retval;

            retval = footerComponents.get(position);

            return retval;
        }

        boolean isOdd(int val) {
            return (val & 0x01) != 0;
        }


    }


    /**
     * Shows the dialog last stored in dial from a new thread that prepares its own Looper. The
     * calling thread blocks until the dismiss listener counts down the latch. The dismiss listener
     * also quits that thread's Looper, so the thread ends. On the main thread, which built the
     * dialog and has to deliver its dismissal, the dialog is shown there and the call returns at
     * once, as waiting would deadlock.
     */
    public static void ShowModal() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dial.show();
            return;
        }
        // show the dialog from a thread with its own message loop and wait until it is dismissed
        final CountDownLatch done = new CountDownLatch(1);
        // Also stored in the static field. The wait below uses the local, so a later call that
        // replaces latch does not release this caller.
        latch = done;

        Thread thread = new Thread() {
            public void run() {
                Looper.prepare();
                final Looper looper = Looper.myLooper();

                // Replaces any dismiss listener already set on the dialog, because a Dialog holds
                // only one.
                dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        done.countDown();
                        looper.quit();
                    }
                });
                dial.show();

                // Keeps this worker processing messages until the dismiss listener quits its
                // Looper.
                Looper.loop();
            }
        };
        thread.start();

        try {
            // If interrupted, the stack trace is printed and the method returns while the dialog
            // may still be open.
            done.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so clicks routed to the dialog itself have no effect.
     */
    @Override
    public void onClick(View v) {

    }
}
