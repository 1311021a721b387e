/*
 * Runs the cloud sign-in flow: on first launch it starts pWelcomeActivity for a result and builds
 * its own screen only after that returns RESULT_OK, storing a flag in the "SIOCLOUD" preferences
 * so the welcome is shown once. The screen is a three-page ViewPager of fragments (login, new
 * user, password lost) whose swipe gestures are blocked, so the pages change only through the
 * fragments' action callbacks, which also close the activity on a successful login.
 * ScreenSlidePagerAdapter attaches these callbacks both to newly created fragments and to
 * fragments the pager restores from saved state.
 */
package com.zenvatix.siodroid.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.customize.api.cInterface;

/**
 * Activity de enrolamiento
 */


public class pSignInActivity extends cSiodroidActivity
        {


    private static final String TAG = "pSignInActivity";
    /**
     * Because this is true, log always writes to logcat.
     */
    private static final Boolean isDebugging = true ;

    /**
     * Id to identity READ_CONTACTS permission request.
     */
    private static final int REQUEST_READ_CONTACTS = 0;

    /**
     * A dummy authentication store containing known user names and passwords.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "demo.user@mail.example", "PASSWORD_PLACEHOLDER"
    };
    /**
     * The activity itself, used as the context for the preference reads and writes.
     */
    private final Context mContext = this;

    //region UI referennces basicas
    private View mCenter;
    private View mBottom;
    private View mCenterPostLogin;
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    //endregion



    private void log(String message){
        if (isDebugging)
            Log.d(TAG,message);
    }

    /**
     * Must match the cases handled in ScreenSlidePagerAdapter.attach (0, 1 and 2); any other
     * position yields a null fragment.
     */
    int NUM_PAGES = 3;
    protected ViewPager mPager;
    private PagerAdapter mPagerAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HideStatusBar();

        setStatusBarColor(R.color.colorLoginMail);

        // On first launch the layout is not set until the welcome activity returns RESULT_OK. Any
        // other result closes this activity.
        if (isWelcomed()==false){
            Intent intent= new Intent(pSignInActivity.this,pWelcomeActivity.class);
            startActivityForResult(intent,CommonVariables.ACTIVITY_WELCOME);
        }
        else{
            continueCreationSequence();
        }

    }

    protected void continueCreationSequence(){

        // Must come before the findViewById calls below, which would find nothing without a
        // layout.
        setContentView(R.layout.cloud_activity_enroll);

        findViewById(R.id.layoutLogin).setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND,"colorLoginMail",""));

        switch (psCommon.currentPragma.PRAGMAKIND){

            case factorypos_market:
            case factorypos_cashr_market:
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.imageLogotipo).getLayoutParams();
                layoutParams.width = (int) psCommon.context.getResources().getDimension(R.dimen.LOGO_FACTORYPOSCLOUD_HEADER_WIDTH);
                findViewById(R.id.imageLogotipo).setLayoutParams(layoutParams);
                break;
            default:
                break;

        }

        ((ImageView)findViewById(R.id.imageLogotipo)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND,"logo_siocloud_test",""));



        mPager=(ViewPager) findViewById(R.id.pagerMultipage);
        mPagerAdapter=new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Rebuilds the options menu so it can match the newly selected page.
                invalidateOptionsMenu();
            }
        });

        // Bloquea el desplazamiento manual entre páginas
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch event stops the user from swiping between pages;
                // setCurrentItem from the callbacks still moves the pager.
                return true;
            }
        });



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The flag is saved only on RESULT_OK, so a cancelled welcome finishes this activity and
        // the welcome screen appears again on the next launch.
        if ((requestCode==CommonVariables.ACTIVITY_WELCOME) && (resultCode== Activity.RESULT_OK)){

            SharedPreferences pref = mContext.getSharedPreferences("SIOCLOUD", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("welcomeshowed", true);
            // commit writes synchronously, so the flag is stored before the layout is built.
            editor.commit();

            continueCreationSequence();
        }
        else if (requestCode==CommonVariables.ACTIVITY_WELCOME){
            finish();
        }

    }

    public  void HideStatusBar(){
        View decorView = getWindow().getDecorView();
        // Hide the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    public void setStatusBarColor(int color) {
        // Setting the status bar color needs API 21 or higher; older devices keep the default
        // color. The argument is a color resource id, resolved through ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusbarcolor = ContextCompat.getColor(this, color);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusbarcolor);
        }
    }

    /**
     * Defaults to false, so a fresh install always sees the welcome screen first.
     */
    protected boolean isWelcomed(){
        SharedPreferences pref = mContext.getSharedPreferences("SIOCLOUD", 0);
        return pref.getBoolean("welcomeshowed",false);
    }

    /**
     * Defaults to false when the "islogged" key has never been written.
     */
    protected boolean isLogged(){
        SharedPreferences pref = mContext.getSharedPreferences("SIOCLOUD", 0);
        return pref.getBoolean("islogged",false);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    // Adapter para el flujo de pantallas...

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter{
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem only builds the fragment; instantiateItem then attaches the callbacks to it
            // as well, which simply replaces the same listener.
            return attach(null, position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The state adapter can hand back a fragment rebuilt from saved state without calling
            // getItem, and such a fragment has lost its callback field, so callbacks are attached
            // to it here.
            Object item = super.instantiateItem(container, position);
            if (item instanceof Fragment)
                attach((Fragment) item, position);
            return item;
        }

        // Attaches the action callbacks; existing is a fragment to reuse, or null to create one.
        private Fragment attach(Fragment existing, int position) {

            switch (position){

                case 0:{
                    // Callbacks are attached here both to new and to restored fragments.
                    pSingInPageLoginActivity fragment = existing != null ? (pSingInPageLoginActivity) existing : pSingInPageLoginActivity.create(position);
                    fragment.setOnActionCallback(new pSingInPageLoginActivity.OnActionCallback() {
                        @Override
                        public void GotoCreateUserCallback() {
                            // The pager may be null if the layout was never built, so navigation
                            // is skipped then.
                            if (mPager!=null)
                                mPager.setCurrentItem(1);
                        }

                        @Override
                        public void UserLoggedSuccessCallback() {
                            finish();
                        }
                        @Override
                        public void PasswordLostCallback() {
                            if (mPager!=null)
                                mPager.setCurrentItem(2);
                        }
                    });
                    return fragment;
                }
                case 1:{
                    pSingInPageNewUserActivity fragment = existing != null ? (pSingInPageNewUserActivity) existing : pSingInPageNewUserActivity.create(position);
                    fragment.setOnActionCallback(new pSingInPageNewUserActivity.OnActionCallback() {
                        @Override
                        public void GotoLoginUserCallback() {
                            if (mPager!=null)
                                mPager.setCurrentItem(0);
                        }

                        @Override
                        public void UserCreatetSucessfully() {

                            // After a new account is created, the activity closes if the stored
                            // login flag is already set; otherwise it returns to the login page,
                            // or closes when there is no pager.
                            if (isLogged()){
                                finish();
                            }
                            else {
                                if (mPager != null)
                                    mPager.setCurrentItem(0);
                                else
                                    finish();
                            }

                        }
                    });
                    return fragment;
                }
                case 2: {
                    pSingInPagePasswordLostActivity fragment = existing != null ? (pSingInPagePasswordLostActivity) existing : pSingInPagePasswordLostActivity.create(position);
                    fragment.setOnActionCallback(new pSingInPagePasswordLostActivity.OnActionCallback() {
                        @Override
                        public void GotoLoginUserCallback() {
                            // The password-lost page has only one action, returning to the login
                            // page.
                            if (mPager!=null)
                                mPager.setCurrentItem(0);
                        }
                    });
                    return fragment;
                }

            }
            // Reached only for a position outside 0 to 2, which getCount never produces while
            // NUM_PAGES is 3.
            return null;

        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

}
