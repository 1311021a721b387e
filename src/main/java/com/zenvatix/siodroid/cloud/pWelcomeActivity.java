/*
 * Runs a four-page welcome slideshow in a ViewPager with a row of indicator dots and a Next
 * button. Swiping or pressing Next updates the dots, the button label and the status bar color for
 * each page, and selecting the second page triggers a contacts permission request. On the last
 * page the button reads LOGIN and closes the activity with RESULT_OK, the result the caller uses
 * to mark the welcome as shown. Before the layout is set, screens whose measured diagonal is 7
 * inches or less are locked to portrait.
 */
package com.zenvatix.siodroid.cloud;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.lang.reflect.Field;

public class pWelcomeActivity extends AppCompatActivity {

    private final Context mContext = this;
    private static final String TAG = "pWelcomeActivity";
    private static final Boolean isDebugging = true;
    private void log(String s){
        // Logs at debug level only while isDebugging is set, which is a constant true here.
        if (isDebugging)Log.d(TAG,s);
    }
    /**
     * A dummy authentication store containing a known user name and password.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "user@mail.example", "PASSWORD_PLACEHOLDER"
    };

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;

    private ViewPager mPager;
    private LinearLayout pager_indicator;
    /**
     * Drives the adapter's page count, the number of dots and the last-page checks. The color
     * switch covers only positions 0 to 3, so an extra page would keep the previous color.
     */
    private static final int NUM_PAGES = 4;
    private PagerAdapter mPagerAdapter;

    private ImageView[] dots;

    /**
     * The orientation is requested before the content is set, so a small screen is inflated in
     * portrait. setSelectedDot runs after createDots because the dots array is only allocated
     * there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DoForceOrientation();
        HideStatusBar();
        setStatusBarColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND,"colorWelcome0",""));
        setContentView(R.layout.cloud_activity_welcome);

        pager_indicator = (LinearLayout) findViewById(R.id.layoutPagerIndicator);
        mPager = (ViewPager) findViewById(R.id.pagerWelcome);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires for swipes as well as for Next, so the label and colors stay right however
                // the page changes.
                invalidateOptionsMenu();
                setSelectedDot(position);

                if (position == NUM_PAGES - 1){
                    ((Button)findViewById(R.id.buttonNext)).setText(R.string.LOGIN);
                }else{
                    ((Button)findViewById(R.id.buttonNext)).setText(R.string.SIGUIENTE);
                }

                switch (position) {
                    case 0:
                        setStatusBarColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND,"colorWelcome0",""));
                        break;
                    case 1:
                        // The permission check runs every time page 1 is selected, not only once.
                        CheckForPermissions(pWelcomeActivity.this);
                        setStatusBarColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND,"colorWelcome1",""));
                        break;
                    case 2:
                        setStatusBarColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND,"colorWelcome2",""));
                        break;
                    case 3:
                        setStatusBarColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND,"colorWelcome3",""));
                        break;
                }
            }
        });

        ((Button)findViewById(R.id.buttonNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page the activity returns RESULT_OK with no data; on earlier pages
                // it moves one page forward, which also fires onPageSelected.
                if (mPager.getCurrentItem() == NUM_PAGES - 1){

                    setResult(RESULT_OK,null);
                    finish();

                }else {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);

                    if (mPager.getCurrentItem() == NUM_PAGES - 1){
                        ((Button)findViewById(R.id.buttonNext)).setText(R.string.LOGIN);
                    }else{
                        ((Button)findViewById(R.id.buttonNext)).setText(R.string.SIGUIENTE);
                    }
                }
            }
        });

        // Create the page indicator dots
        createDots();
        setSelectedDot(0);

    }

    public void HideStatusBar()
    {
        View v = this.getWindow().getDecorView();
        v.setSystemUiVisibility(View.INVISIBLE);
    }

    /**
     * Takes a color resource id, whereas setStatusBarColor below takes an already resolved color
     * int, as returned by cInterface.
     */
    public void setStatusBarColor_legacy(int color_id){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            int color = ContextCompat.getColor(this, color_id);

            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public void setStatusBarColor(int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Reads a static int field by name from the given class, for example a generated resource
     * class. The argument to getInt is ignored for static fields, and any failure, such as an
     * unknown name, is rethrown as a RuntimeException that names the resource and class.
     */
    public static int getId(String resourceName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resourceName);

            return idField.getInt(idField);
        } catch (Exception e) {
            throw new RuntimeException("No resource ID found for: "
                    + resourceName + " / " + c, e);
        }
    }

    /**
     * Stores welcomeshowed=true in the private "SIOCLOUD" preferences; commit writes
     * synchronously.
     */
    private void saveState(){

        SharedPreferences pre=mContext.getSharedPreferences("SIOCLOUD", MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean("welcomeshowed",true);
        editor.commit();
    }

    /**
     * The request is made only when READ_CONTACTS is not granted and no rationale is due; when a
     * rationale is due, nothing happens. Code 10000 ties the request to
     * onRequestPermissionsResult.
     */
    protected void CheckForPermissions(AppCompatActivity context){
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_CONTACTS
        ) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    context,
                    Manifest.permission.READ_CONTACTS)) {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(
                        context,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        10000);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10000: {
                // The result of the contacts request is not used
                return;
            }
        }
    }

    /**
     * Adds one unselected dot per page, with 4-pixel side margins, since setMargins takes raw
     * pixels.
     */
    private void createDots(){

        dots = new ImageView[NUM_PAGES];

        for(int i=0;i<NUM_PAGES;i++){
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_nonselecteditem));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);

            pager_indicator.addView(dots[i], params);
        }

    }

    /**
     * Marks only the dot at position as selected; a position outside 0 to NUM_PAGES-1 leaves every
     * dot unselected.
     */
    private void setSelectedDot(int position){
        for(int i=0;i<NUM_PAGES;i++){
            if (i == position)
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_selecteditem));
            else
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_nonselecteditem));
        }
    }

    protected void DoForceOrientation(){
        if (checkDimension(this) <= 7){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Starts from getMetrics sizes and then tries getRealSize through reflection, keeping the
     * first values if that fails. The diagonal is sqrt((w/xdpi)^2 + (h/ydpi)^2): 1080 by 1920
     * pixels at 480 dpi gives 2.25 and 4 inches, so sqrt(21.0625) is about 4.59, which is under 7
     * and locks portrait. The context must be an Activity because of the cast.
     */
    private static double checkDimension(Context context) {

        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int widthPixels = outMetrics.widthPixels;
        int heightPixels = outMetrics.heightPixels;

        try {
            Point realSize = new Point();
            Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
            widthPixels = realSize.x;
            heightPixels = realSize.y;
        } catch (Exception ignored) {
        }

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(widthPixels / dm.xdpi, 2);
        double y = Math.pow(heightPixels / dm.ydpi, 2);

        // Screen diagonal in inches
        double screenInches = Math.sqrt(x + y);

        Log.d("debug", "Screen inches : " + screenInches);

        return screenInches;

    }

    /**
     * A pager adapter that represents the welcome pages, in sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keeps only fragment state for pages out of view; each position from 0 to 3 is built by
         * pWelcomePageActivity.create.
         */
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return pWelcomePageActivity.create(position);

        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
