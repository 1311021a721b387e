/*
 * Drives a three-flag carousel for picking an app language, using views from a layout the caller
 * supplies. Three parallel tables map each position to a flag drawable, a caption and a language
 * id. A region-dependent list sets the order in which language ids cycle through the carousel.
 * CreateVisualComponent must bind the views before Run sorts the list and fills them, since
 * SetFlags writes to those views. Arrow buttons rotate the carousel, and tapping a flag reports
 * that flag's language id to the registered listener.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;

import java.io.FileInputStream;
import java.util.Locale;

public class cIdiomasNewComponent extends LinearLayout
{

	/**
	 * Selected receives a language id (a value from mOrderIds), not a carousel or table position.
	 */
	public interface OnComponentListener {
		void Selected(int selItem);
	}

	/**
	 * Indexed by table position, the same index used for mCaptionIds and mOrderIds, so all three
	 * arrays must keep the same length and order.
	 */
	public static Integer [] mImageIds = {
			R.drawable.b_esp_big,// es
			R.drawable.b_cat_big,// ca
			R.drawable.b_usa_big,// en-usa
			R.drawable.b_eng_big,// en
			R.drawable.b_fra_big, // fr
			R.drawable.b_ale_big, // de
			R.drawable.b_chi_big,// zh
			R.drawable.b_hol_big, // nl
			R.drawable.b_rus_big, // ru
			R.drawable.b_por_big, // pt
			R.drawable.b_bra_big,// pt-br
			R.drawable.b_nor_big, // no
			R.drawable.b_isr_big, // he
			R.drawable.b_tur_big, // tr
			R.drawable.b_ara_big,// ar
			R.drawable.b_jpn_big, // ja
			R.drawable.b_lat_big, // Latinoamérica
			R.drawable.b_aus_big, // English australian
			R.drawable.b_den_big, // Denmark (Dansk)
			R.drawable.b_ind_big,// Indonesia
			R.drawable.b_twn_big,// Taiwán
			R.drawable.b_tai_big // Tailandia
	};

	// Language id for each entry of mImageIds and mCaptionIds
	public static Integer[] mOrderIds = new Integer[]{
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
			25
	};

	/**
	 * The caption at each index belongs to the flag at the same index in mImageIds.
	 */
	private String[] mCaptionIds = new String[]{
			"Español",
			"Català",
			"English USA",
			"English",
			"Français",
			"Deutsch",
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
			"Thai"
	};

	/**
	 * Language ids in carousel order, chosen by the device country; it stays null until Run calls
	 * SortLanguagesByCurrentRegion, and CurPos indexes into it.
	 */
	Integer[] LanguagesSortedByRegion;

	public OnComponentListener onComponentListener;
	public Resources theResources;
	private ImageView RotateLeft;
	private ImageView RotateRight;
	private ImageView FlagCenter;
	private ImageView FlagLeft;
	private ImageView FlagRight;
	private TextView FlagTextCenter;
	private TextView FlagTextLeft;
	private TextView FlagTextRight;

	public cIdiomasNewComponent(Context context) {
		super(context);
	}

	private FileInputStream fis;

	/**
	 * Takes a language id, not a position: id 12 maps through GetRealPosition to index 2, giving
	 * the English USA flag. An unknown id falls back to index 0.
	 */
	public static int GetLanguageFlagResId(int realPos) {
		realPos = GetRealPosition(realPos);
		return mImageIds[realPos];
	}

	/**
	 * Uses the configuration orientation when it is set; portrait and square count as portrait.
	 */
	public static Boolean IsDisplayPortrait(){

		Display display = ((WindowManager)cMain.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = cMain.context.getResources().getConfiguration().orientation;

		// The else pairs with the inner if, so an undefined orientation is decided by the display
		// size alone: width no larger than height gives true, otherwise false.
		if (rotation == Configuration.ORIENTATION_UNDEFINED)
			if (display.getWidth()<=display.getHeight())
				return true;
		else
			return false;

		if ( rotation == Configuration.ORIENTATION_PORTRAIT)
			return true;
		if ( rotation == Configuration.ORIENTATION_SQUARE)
			return true;

		return false;
	}

	/**
	 * Binds the arrow buttons, the three flag images and their captions from TheLayout and wires
	 * their clicks; it does not fill them, which Run does.
	 */
	public  void CreateVisualComponent(RelativeLayout TheLayout) {

		IsDisplayPortrait();

		this.setOrientation(LinearLayout.VERTICAL);

		this.setWeightSum(2);

		RotateLeft = TheLayout.findViewById(R.id.buttonLeft);
		RotateLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				moveLeft();
			}
		});

		RotateRight = TheLayout.findViewById(R.id.buttonRight);
		RotateRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				moveRight();
			}
		});


		FlagCenter = TheLayout.findViewById(R.id.flagImageCenter);

		FlagLeft = TheLayout.findViewById(R.id.flagImageLeft);

		FlagRight = TheLayout.findViewById(R.id.flagImageRight);

		FlagTextCenter = TheLayout.findViewById(R.id.flagTextCenter);

		FlagTextLeft = TheLayout.findViewById(R.id.flagTextLeft);

		FlagTextRight = TheLayout.findViewById(R.id.flagTextRight);

		FlagCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DoSelect(CurPos);
			}
		});

		// The left flag shows the entry before CurPos, so a tap selects that same wrapped index;
		// at CurPos 0 this is the last entry.
		FlagLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int curpos = CurPos - 1;
				if (curpos < 0)
					curpos = LanguagesSortedByRegion.length - 1;
				DoSelect(curpos);
			}
		});

		FlagRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int curpos = CurPos + 1;
				if (curpos > LanguagesSortedByRegion.length - 1)
					curpos = 0;
				DoSelect(curpos);
			}
		});

	}

	/**
	 * Picks the carousel order from the default locale's country. US starts at 12 (English USA),
	 * ES and other countries start at 0, and MA places 12 later in the list.
	 */
	protected void SortLanguagesByCurrentRegion()
	{
		String country = Locale.getDefault().getCountry();

		if (pBasics.isEquals("US", country)){
			LanguagesSortedByRegion = new Integer[]
						// en
					{ 12, 19, 1, 4, 6, 8, 9, 0, 10, 11, 13, 14, 15, 16, 17, 18, 23, 20, 22, 24, 25, 5 };
		} else {
			if (pBasics.isEquals("ES", country)){
				// es
				LanguagesSortedByRegion = new Integer[]
							{ 0, 1, 5, 6, 8, 9, 19, 10, 11, 12, 13, 14, 15, 16, 17, 18, 4, 20, 22, 23, 24, 25 };
			} else {
				if (pBasics.isEquals("MA", country)){
					// Marruecos
					LanguagesSortedByRegion = new Integer[]
								{ 0, 1, 4, 5, 6, 8, 9, 19, 10, 11, 13, 14, 15, 16, 17, 12, 18, 20, 22, 23, 24, 25 };
				} else {
					LanguagesSortedByRegion = new Integer[]
							{ 0, 1, 4, 5, 6, 8, 9, 19, 10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 22, 23, 24, 25 };
				}
			}
		}

	}

	public void Run() {
		Run(0);
	}

	/**
	 * Sorting must come before getPosFromLanguage, which searches the sorted list. For example,
	 * Run() with language 0 on a US device puts CurPos at 7, where id 0 sits.
	 */
	public void Run(int language) {

		SortLanguagesByCurrentRegion();

		CurPos = getPosFromLanguage(language);

		SetFlags();

	}

	/**
	 * Index into LanguagesSortedByRegion of the centered flag; the move methods keep it in range
	 * by wrapping.
	 */
	int CurPos =0;

	/**
	 * Returns the index of language in the sorted list, or 0 when the id is absent, which centers
	 * the first entry.
	 */
	protected int getPosFromLanguage(int language) {
		int toret = 0;

		for(int i=0;i<LanguagesSortedByRegion.length;i++){
			if (pBasics.isEquals(LanguagesSortedByRegion[i],language)){
				toret = i;
				break;
			}
		}

		return toret;

	}

	private ImageView [] mImages = new ImageView[mImageIds.length];

	/**
	 * The left button advances to the next entry, wrapping from the last index back to 0;
	 * moveRight steps back the same way.
	 */
	protected void moveLeft(){
		CurPos ++;
		if (CurPos> LanguagesSortedByRegion.length-1)
			CurPos = 0;
		SetFlags();
	}

	protected void moveRight(){
		CurPos --;
		if (CurPos<0)
			CurPos = LanguagesSortedByRegion.length-1;
		SetFlags();
	}

	/**
	 * Fills the center, left and right slots from CurPos, CurPos-1 and CurPos+1 with wrap-around;
	 * each language id is turned into a table index before reading the drawable and caption.
	 */
	protected void SetFlags() {

		ImageView fl = FlagCenter;

		int Ftag = CurPos;

		int pos = LanguagesSortedByRegion[Ftag];

		int pos_idx = GetRealPosition(pos);

		fl.setImageResource(mImageIds[pos_idx]);

		FlagTextCenter.setText(mCaptionIds[pos_idx]);

		Ftag = CurPos-1;

		if (Ftag<0) {
			Ftag = LanguagesSortedByRegion.length-1;
		}

		fl = FlagLeft;

		pos = LanguagesSortedByRegion[Ftag];

		pos_idx = GetRealPosition(pos);

		fl.setImageResource(mImageIds[pos_idx]);

		FlagTextLeft.setText(mCaptionIds[pos_idx]);

		Ftag = CurPos+1;

		if (Ftag> LanguagesSortedByRegion.length-1) {
			Ftag = 0;
		}

		fl = FlagRight;

		pos = LanguagesSortedByRegion[Ftag];

		pos_idx = GetRealPosition(pos);

		fl.setImageResource(mImageIds[pos_idx]);

		FlagTextRight.setText(mCaptionIds[pos_idx]);


	}

	/**
	 * Linear search of mOrderIds for a language id; an id not in the table yields 0, the Español
	 * entry.
	 */
	public static  int GetRealPosition(int realPos) {

		int toret = 0;

		for(int i=0;i<mOrderIds.length;i++) {
			if (pBasics.isEquals(mOrderIds[i],realPos)) {
				toret= i;
				 break;
			}
		}

		return toret;

	}

	/**
	 * List-adapter style accessors over the flag tables, indexed by table position rather than
	 * carousel order.
	 */
	public int getCount() {
		return mImageIds.length;
	}

	public Object getItem(int position) {
		return position;
	}

	/**
	 * Returns the language id stored at the given table position.
	 */
	public long getItemId(int position) {
		return mOrderIds[position];
	}
	
	/**
	 * Same lookup as GetRealPosition, returning 0 when the id is not found.
	 */
	public  int getItemPositionFromId(int id) {

		int toret = 0;

		for(int i=0;i<mOrderIds.length;i++) {
			if (mOrderIds[i]==id) {
				toret= i;
				 break;
			}
		}

		return toret;

	}

	/**
	 * Builds a horizontal row of the flag at the given table position followed by its caption.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(getContext());

		imageView.setImageResource(mImageIds[position]);
		// Reads the flag size from integer resources, so theResources must be assigned before this
		// is called.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(theResources.getInteger(R.integer.idiomaancho), theResources.getInteger(R.integer.idiomaalto)));
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);  
		BitmapDrawable bd = (BitmapDrawable)imageView.getDrawable();
		bd.setAntiAlias(true);
		imageView.setPadding(10, 0, 0, 0);


		TextView text = new TextView(this.getContext());
		text.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		text.setText(mCaptionIds[position]);
		text.setTextColor(android.R.color.black);
		text.setPadding(10, 0, 0, 0);
		text.setTextSize(20);
		text.setTypeface(cMain.tf_b);
		text.setTextColor(Color.WHITE);

		LinearLayout comp = new LinearLayout(this.getContext());
		comp.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
		comp.setGravity(Gravity.CENTER_VERTICAL);
		comp.setOrientation(LinearLayout.HORIZONTAL);
		comp.setBackgroundColor(Color.TRANSPARENT);
		comp.addView(imageView);
		comp.addView(text);
		
	   return comp;
	}

	public void setOnComponentListener(OnComponentListener onComponentListener){
		this.onComponentListener = onComponentListener;
	}

	/**
	 * Translates a carousel index into a language id and passes it to the listener, if one is set.
	 */
	private void DoSelect(int position) {

		int Ftag = position;

		int pos = LanguagesSortedByRegion[Ftag];
		int pos_idx = GetRealPosition(pos);
		// Round-trips the id through the table, so any id missing from mOrderIds is reported as
		// mOrderIds[0], that is 0.
		pos = mOrderIds[pos_idx];

		if (onComponentListener!= null)
			onComponentListener.Selected(pos);

	}


	
}
