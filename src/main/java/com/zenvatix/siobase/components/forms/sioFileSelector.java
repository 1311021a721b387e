package com.zenvatix.siobase.components.forms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.persistence.gsEditor;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class sioFileSelector extends Dialog implements View.OnClickListener {

    /**
     * Taken from getContext() in the constructor; used to build dummy footer buttons and to
     * convert dip heights to pixels.
     */
    protected Context context;

    /**
     * Found in the inflated layout, so it stays null until a CreateView call; AddBodyComponent
     * depends on that call having happened.
     */
    private RelativeLayout body;
	
	protected String caption;
	
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

    private EditText edDirectory;

    private EditText edFileName;

    private Button btDirectory;

    /**
     * Must be set before any CreateView call, because the layout builders switch on it and
     * switching on a null enum throws NullPointerException.
     */
    private pEnum.sioFileSelectorKind dialogKind;
	
	public void setDialogKind(pEnum.sioFileSelectorKind dialogKind) {
		this.dialogKind = dialogKind;
	}
	
	public pEnum.sioFileSelectorKind getDialogKind() {
		return this.dialogKind;
	}
	
	/**
	 * Stores this instance in the static dial that ShowModal shows, so constructing a second
	 * selector before ShowModal changes which dialog appears. The title feature is requested here
	 * because Android rejects window feature requests made after setContentView.
	 */
	public sioFileSelector(Context context) {
		super(context, R.style.FACTORYPOSDialog );

        dial = this;

        this.context = getContext();

        requestWindowFeature( Window.FEATURE_NO_TITLE );

        switch (psCommon.currentPragma.PRAGMAKIND) {
            case factorypos_market:
            case factorypos_cashr_market:
                //Rounded inset background for the market layouts
                getWindow().getDecorView().setBackgroundResource( R.drawable.dialog_rounded_background_inset);
                break;
        }

        if (pBasics.forceFullScreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

        // Resizes the window when the soft keyboard opens, so the directory and file-name fields
        // stay reachable while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        psCommon.ApplyForInmersive(getWindow().getDecorView());

    }
	
	public Context getDialogContext() {
		return getContext();
	}

    protected void CreateViewInternal(){

        switch (psCommon.currentPragma.PRAGMAKIND) {
            case factorypos_market:
            case factorypos_cashr_market:
                CreateViewInternal_FPOS();
                break;
            default:
                CreateViewInternal_DEFAULT();
                break;
        }

    }

    /**
     * Each case inflates its own layout and binds the body, browse button and edit fields from it.
     * The SelectDirectory layout has no file-name field, so edFileName stays null and the
     * file-name accessors do nothing for that kind.
     */
    protected void CreateViewInternal_DEFAULT(){

        switch (getDialogKind()) {

            case SelectFileToRead:

                this.setContentView( R.layout.lsioselectdirectoryandfiletoopen );

                body = (RelativeLayout) findViewById(R.id.lsiopopup_cuerpo);
                // An alpha of zero makes the body transparent, so the window's own background
                // shows through it.
                body.setBackgroundColor(0x00000000);

                btDirectory = (Button) this.findViewById(R.id.btDirectorio);
                btDirectory.setTypeface(psCommon.tf_Bold);
                this.edDirectory = (EditText) this.findViewById(R.id.edDirectorio);
                this.edFileName  = (EditText) this.findViewById(R.id.edFile);
                // The directory text is read when the button is clicked rather than when the view
                // is built, so the listener gets whatever the user has typed by then.
                btDirectory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BrowseClick(edDirectory.getText().toString());
                    }
                });

                // The back key cannot close the dialog; it must be dismissed from code, and that
                // dismissal is what releases ShowModal.
                this.setCancelable(false);

                break;

            case SelectFileToWrite:

                this.setContentView( R.layout.lsioselectdirectoryandfile );

                body = (RelativeLayout) findViewById(R.id.lsiopopup_cuerpo);
                body.setBackgroundColor(0x00000000);

                btDirectory = (Button) this.findViewById(R.id.btDirectorio);
                btDirectory.setTypeface(psCommon.tf_Bold);
                this.edDirectory = (EditText) this.findViewById(R.id.edDirectorio);
                this.edFileName  = (EditText) this.findViewById(R.id.edFile);
                btDirectory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BrowseClick(edDirectory.getText().toString());
                    }
                });

                this.setCancelable(false);

                break;

            case SelectDirectory:

                this.setContentView( R.layout.lsioselectdirectory );

                body = (RelativeLayout) findViewById(R.id.lsiopopup_cuerpo);
                body.setBackgroundColor(0x00000000);

                btDirectory = (Button) this.findViewById(R.id.btDirectorio);
                btDirectory.setTypeface(psCommon.tf_Bold);
                this.edDirectory = (EditText) this.findViewById(R.id.edDirectorio);
                btDirectory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BrowseClick(edDirectory.getText().toString());
                    }
                });

                this.setCancelable(false);

                break;
        }

        // The logo height is capped at a size derived from the action bar height, so the header
        // keeps a consistent height on every device.
        int captionHeight = pBasics.getCaptionNormalizedSize(pBasics.getActionBarHeight());
        ((ImageView)this.findViewById(R.id.imageView1)).setMaxHeight(captionHeight);

        // Screens that pass isPlus8Inch get the "_w" logo drawable; all others get "_t".
        if (pBasics.isPlus8Inch())
            ((ImageView)this.findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme( "logosiodroid_w"));
        else
            ((ImageView)this.findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme( "logosiodroid_t"));

        TextView caption = (TextView)this.findViewById(R.id.lsiopopup_caption);
        caption.setTypeface(psCommon.tf_Bold);

        // setTextSize(float) takes scaled pixels, so smaller screens show the caption at 14 sp.
        if (!pBasics.isPlus8Inch()) {
            caption.setTextSize(14);
        }

    }

    /**
     * Binds the same views as the default builder, and also sets the caption text to a string that
     * matches the kind. The caption view is fetched again further down so its typeface is set in
     * every case.
     */
    protected void CreateViewInternal_FPOS(){

        switch (getDialogKind()) {

            case SelectFileToRead:

                this.setContentView( R.layout.lsioselectdirectoryandfiletoopen_fpos );

                body = (RelativeLayout) findViewById(R.id.lsiopopup_cuerpo);
                body.setBackgroundColor(0x00000000);

                btDirectory = (Button) this.findViewById(R.id.btDirectorio);
                btDirectory.setTypeface(psCommon.tf_Bold);
                this.edDirectory = (EditText) this.findViewById(R.id.edDirectorio);
                this.edFileName  = (EditText) this.findViewById(R.id.edFile);
                btDirectory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BrowseClick(edDirectory.getText().toString());
                    }
                });

                TextView tvc = (TextView)this.findViewById(R.id.lsiopopup_caption);
                tvc.setText(R.string.FILENAME1);

                this.setCancelable(false);

                break;

            case SelectFileToWrite:

                this.setContentView( R.layout.lsioselectdirectoryandfile_fpos );

                body = (RelativeLayout) findViewById(R.id.lsiopopup_cuerpo);
                body.setBackgroundColor(0x00000000);

                btDirectory = (Button) this.findViewById(R.id.btDirectorio);
                btDirectory.setTypeface(psCommon.tf_Bold);
                this.edDirectory = (EditText) this.findViewById(R.id.edDirectorio);
                this.edFileName  = (EditText) this.findViewById(R.id.edFile);
                btDirectory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BrowseClick(edDirectory.getText().toString());
                    }
                });

                tvc = (TextView)this.findViewById(R.id.lsiopopup_caption);
                tvc.setText(R.string.SELECTDIRECTORYANDFILE);

                this.setCancelable(false);

                break;

            case SelectDirectory:

                this.setContentView( R.layout.lsioselectdirectory_fpos );

                body = (RelativeLayout) findViewById(R.id.lsiopopup_cuerpo);
                body.setBackgroundColor(0x00000000);

                btDirectory = (Button) this.findViewById(R.id.btDirectorio);
                btDirectory.setTypeface(psCommon.tf_Bold);
                this.edDirectory = (EditText) this.findViewById(R.id.edDirectorio);
                btDirectory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BrowseClick(edDirectory.getText().toString());
                    }
                });

                tvc = (TextView)this.findViewById(R.id.lsiopopup_caption);
                tvc.setText(R.string.SELECTDIRECTORY);

                this.setCancelable(false);

                break;
        }

        int captionHeight = pBasics.getCaptionNormalizedSize(pBasics.getActionBarHeight());
        ((ImageView)this.findViewById(R.id.imageView1)).setMaxHeight(captionHeight);

        if (pBasics.isPlus8Inch())
            ((ImageView)this.findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme( "logosiodroid_w"));
        else
            ((ImageView)this.findViewById(R.id.imageView1)).setImageDrawable(cComponentsCommon.getMasterDrawableTheme( "logosiodroid_t"));

        TextView caption = (TextView)this.findViewById(R.id.lsiopopup_caption);
        caption.setTypeface(psCommon.tf_Bold);

        if (!pBasics.isPlus8Inch()) {
            caption.setTextSize(14);
        }

    }

    @Override
	public void onClick(View v) {
	    //not implemented
	}
	
	protected void CreateDefaultQuestion(){
	    //not implemented
	}
	
	/**
	 * Sizes the window to its content and centres it with no dimming. On API level FROYO or lower
	 * it uses the full display width and the display height minus 30 pixels instead; on an 800 by
	 * 480 screen that gives 800 by 450.
	 */
	public void CreateAdjustView(){
		
	    CreateViewInternal();
	    	    
	    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
		    android.view.WindowManager.LayoutParams a = this.getWindow().getAttributes();
	        a.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT;  
		    a.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT; 
		    a.gravity = Gravity.CENTER;
		    float dimAmount=0; // no dimming behind dialog
		    a.dimAmount=dimAmount; 
	    }else{
	    	
	    	int DisplayWidth = psCommon.context.getResources().getDisplayMetrics().widthPixels;  
	    	int DisplayHeight = psCommon.context.getResources().getDisplayMetrics().heightPixels - 30;  		    	
	    	ViewGroup.LayoutParams parametros = new ViewGroup.LayoutParams(DisplayWidth, DisplayHeight);  
 		    
	        android.view.WindowManager.LayoutParams a = this.getWindow().getAttributes();
		    a.width = DisplayWidth;  
		    a.height = DisplayHeight; 
	        a.gravity = Gravity.CENTER;
		    float dimAmount=0; // no dimming behind dialog
		    a.dimAmount=dimAmount; 
	        
	    }
	}

    /**
     * Same steps as CreateAdjustView, except that on newer APIs the window fills its parent
     * instead of wrapping its content.
     */
    public void CreateView(){

        CreateViewInternal();

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
            android.view.WindowManager.LayoutParams a = this.getWindow().getAttributes();
            a.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            a.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            a.gravity = Gravity.CENTER;
            float dimAmount=0; // no dimming behind dialog
            a.dimAmount=dimAmount;
        }else{

            int DisplayWidth = psCommon.context.getResources().getDisplayMetrics().widthPixels;
            int DisplayHeight = psCommon.context.getResources().getDisplayMetrics().heightPixels - 30;
            ViewGroup.LayoutParams parametros = new ViewGroup.LayoutParams(DisplayWidth, DisplayHeight);

            android.view.WindowManager.LayoutParams a = this.getWindow().getAttributes();
            a.width = DisplayWidth;
            a.height = DisplayHeight;
            a.gravity = Gravity.CENTER;
            float dimAmount=0; // no dimming behind dialog
            a.dimAmount=dimAmount;

        }
    }

    /**
     * Width and height go straight into the window attributes in pixels; the negative MATCH_PARENT
     * and WRAP_CONTENT constants are also valid values here.
     */
    public void CreateView(int dialogWidth, int dialogHeight){

        CreateViewInternal();

        ViewGroup.LayoutParams parametros = new ViewGroup.LayoutParams(dialogWidth, dialogHeight);

        android.view.WindowManager.LayoutParams a = this.getWindow().getAttributes();
        a.width = dialogWidth;
        a.height = dialogHeight;
        a.gravity = Gravity.CENTER;
        float dimAmount=0; // no dimming behind dialog
        a.dimAmount=dimAmount;

    }

    /**
     * With TOP and LEFT gravity, x and y are offsets from the top-left corner of the screen
     * instead of from the centre.
     */
    public void CreateView(int dialogX, int dialogY, int dialogWidth, int dialogHeight){

        CreateViewInternal();

        ViewGroup.LayoutParams parametros = new ViewGroup.LayoutParams(dialogWidth, dialogHeight);

        android.view.WindowManager.LayoutParams a = this.getWindow().getAttributes();

        a.x = dialogX;
        a.y = dialogY;

        a.width = dialogWidth;
        a.height = dialogHeight;
        a.gravity = Gravity.TOP | Gravity.LEFT;

        float dimAmount=0; // no dimming behind dialog
        a.dimAmount=dimAmount;

    }

    /**
     * Stays null until SetFooterDimension runs; EndFooter dereferences it, so that order is
     * required.
     */
    private GridView footerGrid;
    
    /**
     * The column count the caller asked for, before EndFooter widens the grid for padding.
     */
    private int footerCols;

    /**
     * Footer views in display order; EndFooter inserts spacer buttons into this same list.
     */
    private ArrayList<View> footerComponents = new ArrayList<View>();
	
	/**
	 * Turns off clipping on the footer container and its grid so that child buttons can draw
	 * outside their cells. The horizontal spacing of 20 is in pixels.
	 */
	public void SetFooterDimension(int cols, int rows){

        ((LinearLayout)findViewById(R.id.lsiopopup_pie)).setClipChildren(false);
        ((LinearLayout)findViewById(R.id.lsiopopup_pie)).setClipToPadding(false);
        ((GridView)findViewById(R.id.lsiopopup_piegrid)).setClipChildren(false);
        ((GridView)findViewById(R.id.lsiopopup_piegrid)).setClipToPadding(false);
	    this.footerGrid = (GridView) findViewById(R.id.lsiopopup_piegrid);
	    this.footerGrid.setNumColumns(cols);
        this.footerGrid.setHorizontalSpacing(20);
        
        this.footerCols = cols;
	    
	}
	
	/**
	 * Returns the stored views themselves and ignores convertView, so each position always shows
	 * the same view instance. As an inner class it reads the enclosing footerComponents list
	 * directly.
	 */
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
	
			public View getView(int position, View convertView, ViewGroup parent) {
			
			 	 View v =  footerComponents.get(position);
		         return  v;
												    
			}			
			
	}

    /**
     * Every cell takes the full column width and a height of GLOBAL_MIN_BUTTON_HEIGHT dip
     * converted to pixels; for example, 48 dip at density 2.0 gives 96 px. GridView children need
     * AbsListView.LayoutParams.
     */
    public void AddFooterComponent(View vv){

        if (vv != null) {

            vv.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, context.getResources().getDisplayMetrics())));
        }

        this.footerComponents.add(vv);

    }

    /**
     * Builds a spacer button with a hidden caption and the same cell height as real footer
     * buttons, so padded rows line up.
     */
    public gsEditButtonSimple CreateDummyFooterComponent(){

        gsEditButtonSimple vv = new gsEditButtonSimple(context);
        vv.setViewTop(0);
        vv.setViewLeft(0);
        vv.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        vv.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        vv.setCaption("Dummy");
        vv.setHideCaption(true);
        vv.setNoCaption(false);
        gsEditor editor = new gsEditor();
        editor.setWebClass("DUMMY");
        editor.setEditorLabel("Dummy");
        editor.setEditorHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        editor.setEditorWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        vv.setEditor(editor);
        vv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.GLOBAL_MIN_BUTTON_HEIGHT, context.getResources().getDisplayMetrics())));
        vv.CreateVisualComponent();

        return vv;

    }

    /**
     * Call this after all footer components have been added. On large screens: one column with [B]
     * becomes [D,B,D] in 3 columns; two columns with [A,B] becomes [D,A,D,B,D] in 5 columns; three
     * columns with [A,B,C] becomes [D,A,B,C,D] in 5 columns. On smaller screens only the
     * one-column case is padded, to [D,B,D] in 3 columns.
     */
    public void EndFooter(){

        if (pBasics.isPlus8Inch()){

            //Pad the footer with dummy buttons so the real ones stay centered
            if (footerCols <= 2){
                // The inserts at index 0 and at the end assume the footer holds a single row of
                // footerCols buttons; with more buttons, only the first and last positions get
                // padding.
                if (footerCols == 1){
                    footerComponents.add(0, CreateDummyFooterComponent());
                    this.footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
                }
                if (footerCols == 2){
                    this.footerComponents.add(0, CreateDummyFooterComponent());
                    // After the insert at 0 the list is [D,A,B], so inserting at index 2 places
                    // the spacer between the two real buttons.
                    this.footerComponents.add(2, CreateDummyFooterComponent());
                    this.footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
                }
            }
            else {
                this.footerComponents.add(0, CreateDummyFooterComponent());
                this.footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
            }

            // A footerCols of 0 matches neither padding branch, adds no spacers and gives a single
            // column here.
            int setColsTo = footerCols >= 3 ? footerCols + 2 : footerCols * 2 + 1;

            footerGrid.setNumColumns(setColsTo);

        }else{

            if (footerCols == 1){
                footerComponents.add(0, CreateDummyFooterComponent());
                this.footerComponents.add(footerComponents.size(), CreateDummyFooterComponent());
            }

            int setColsTo = footerCols;

            if (setColsTo == 1)
                setColsTo = 3;

            footerGrid.setNumColumns(setColsTo);

        }

        // The adapter is attached last, so the grid shows the padded list.
        footerGrid.setAdapter(new ButtonAdapter(this.getContext()));
    }
    
	/**
	 * The view is added with RelativeLayout default parameters (wrap content at the top-left)
	 * unless the caller has set its own.
	 */
	public void AddBodyComponent(View vv){
	    	    	    
	     body.addView(vv); 
	     
	}

	/**
	 * The dialog that ShowModal shows; each constructor call overwrites it.
	 */
	static sioFileSelector dial;
    
    /**
     * The latch is static and replaced with a new one of count 1 on every ShowModal call, so each
     * call waits for its own dialog's dismissal.
     */
    static CountDownLatch latch = new CountDownLatch(1);

	/**
	 * Creates a fresh latch and publishes it, then starts a thread that prepares a Looper, sets
	 * the dismiss listener, shows the dialog and runs the loop. The listener is set before show so
	 * that no dismissal is missed; it releases the latch and quits the looper, which ends the
	 * thread.
	 */
	public static void ShowModal(){
	    
	    final CountDownLatch done = new CountDownLatch(1);
	    latch = done;

	    Thread t1 = new Thread(){  
	        public void run(){  
	    		
	            // Looper.prepare must run before Looper.myLooper, which returns null on a thread
	            // without a looper.
	            Looper.prepare();
	            final Looper looper = Looper.myLooper();
	                    		
	        		dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
	
	        			@Override
	        			public void onDismiss(DialogInterface dialog) {
	        				done.countDown();
	        				looper.quit();
	        			}
	
	        		});
	        		
	    			dial.show();
	    			
	                // Blocks the worker thread, handling its messages until the dismiss listener
	                // calls quit.
	                Looper.loop();
	                
	        }  
	      };
	    
	      t1.start();
	      
		  try {
		    // Waits on the local latch rather than the static one, so a later ShowModal that
		    // replaces the static latch does not release this wait.
		    done.await();
		  } catch (InterruptedException e) {
		     // If the caller is interrupted, the stack trace is printed and the method returns
		     // while the dialog may still be showing.
		     e.printStackTrace();
		  }
		  
	}

    /**
     * While this is null, pressing the browse button has no effect.
     */
    public OnBrowseClickListener onBrowseClickListener = null;

    public interface OnBrowseClickListener
    {
        public void onClick(Object sender, String path);
    }

    public void setOnBrowseClickListener(OnBrowseClickListener p) {
        onBrowseClickListener = p;
    }

    /**
     * Passes this dialog as the sender along with the current directory text, which may be an
     * empty string.
     */
    protected void BrowseClick(String path) {
        if (onBrowseClickListener != null) {
            onBrowseClickListener.onClick(this, path);
        }
    }

    /**
     * The field exists only after a CreateView call; calls made before that are silently ignored.
     */
    public void setDirectoryPath(String directoryPath) {
        //show it on editor
        if (this.edDirectory != null) {
            this.edDirectory.setText(directoryPath);
        }
    }

    /**
     * Returns null before a CreateView call, because the directory field has not been bound yet.
     */
    public String getDirectoryPath() {
        if (this.edDirectory != null) {
            return this.edDirectory.getText().toString();
        } else return null;
    }

    /**
     * Ignored both before CreateView and for the SelectDirectory kind, whose layout has no
     * file-name field.
     */
    public void setFileName(String fileName) {
        //show it on editor
        if (this.edFileName != null) {
            this.edFileName.setText(fileName);
        }
    }

    /**
     * Returns null for the SelectDirectory kind, or when called before CreateView.
     */
    public String getFileName() {
        if (this.edFileName != null) {
            return this.edFileName.getText().toString();
        } else return null;
    }

}
