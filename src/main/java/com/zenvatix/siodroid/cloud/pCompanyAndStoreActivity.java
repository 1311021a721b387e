/*
 * Runs a five-page wizard in a pager that cannot be swiped, for picking or creating a company and
 * then picking or creating a store. Pages are 0 select company, 1 new company, 2 select store, 3
 * new store and 4 no connection. The wizard is shown only after the welcome screen has been
 * accepted. Each page fragment reports back through a callback that the adapter attaches. The
 * activity then moves the pager, sets flags that make a list refresh once its page is shown again,
 * or finishes. PREVIOUS_PAGE remembers which page the connection-error page should return to on
 * retry.
 */
package com.zenvatix.siodroid.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.ScrollableViewPager;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.cloud.components.cProfileInfo;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.HashMap;
import java.util.Map;

public class pCompanyAndStoreActivity extends cSiodroidActivity {

    private static final int REQUEST_READ_CONTACTS = 0;
    private static final String TAG = "pCompanyAndStoreActivity";
    private static final Boolean isDebugging = true;
    private void log(String s){if(isDebugging){Log.d(TAG,s);}}

    private final Context mContext = this;

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;

    private View mCenterPostLogin;
    private View mCenter;
    private View mBottom;

    /**
     * Stays null until continueCreationSequence runs, so every use of it from back presses or
     * callbacks checks for null first.
     */
    protected ScrollableViewPager mPager;
    private PagerAdapter mPagerAdapter;

    //Pages position
    int ERROR_PAGE = 4;
    /**
     * Pages are indexed 0 to NUM_PAGES - 1, and getItem has a case for each of 0 to 4. Raising
     * this count without adding a case makes getItem return null for the new index. ERROR_PAGE
     * must stay below this count.
     */
    int NUM_PAGES = 5;
    /**
     * Set by most page callbacks to the index of the page that raised them. RetryOperation on the
     * error page jumps back here; for example, a store-page connection error sets 2, shows page 4,
     * and retry returns to page 2.
     */
    int PREVIOUS_PAGE = 0;

    /**
     * Set when a company or store is created and cleared in onPageSelected after the matching list
     * is refreshed, so each creation triggers exactly one refresh.
     */
    boolean COMPANY_ADDED = false;
    boolean STORE_ADDED = false;

    int NUM_PAGE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HideStatusBar();
        setStatusBarColor(R.color.colorLoginMail);

        // Returns before any layout is set. The rest of the setup then runs only from
        // onActivityResult once the welcome screen returns RESULT_OK; any other result closes this
        // activity. Until then mPager stays null.
        if(!cCloudCommon.IsWelcomeShowed())
        {
            // The result comes back to onActivityResult under the same request code.
            startActivityForResult(new Intent(this, pWelcomeActivity.class), CommonVariables.ACTIVITY_WELCOME);
            return;
        }

        continueCreationSequence();
    }

    protected void continueCreationSequence()
    {
        setContentView(R.layout.cloud_activity_company);

        View mainLayout = findViewById(R.id.layoutLogin);
        mainLayout.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND,"colorLoginMail",""));

        switch (psCommon.currentPragma.PRAGMAKIND) {
            case factorypos_market:
            case factorypos_cashr_market:
                // Ajustamos posición del imageLogotipo y su tamaño
                // Ponemos tamaño al logo
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.imageLogotipo).getLayoutParams();
                layoutParams.width = (int)psCommon.context.getResources().getDimension(R.dimen.LOGO_FACTORYPOSCLOUD_HEADER_WIDTH);
                findViewById(R.id.imageLogotipo).setLayoutParams(layoutParams);
                break;
        }

        ImageView iv = (ImageView) findViewById(R.id.imageLogotipo);
        iv.setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND,"logo_siocloud_test",""));

        mPager = (ScrollableViewPager) findViewById(R.id.pagerMultipage);
        // With swiping off, the page changes only through the fragment callbacks and
        // onBackPressed.
        mPager.setCanScroll(false);
        // Only pages next to the current one stay alive. Farther pages are destroyed, which
        // removes them from the adapter's map, so getFragment can return null for them.
        mPager.setOffscreenPageLimit(1);

        mPagerAdapter = new pCompanyAndStoreActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        // Both this listener and the one added below run on each page change. This one only
        // rebuilds the options menu.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();
            }

        });

        // Evento aplicado al ViewPager para cuando cambiemos de pagina
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Only pages 0 and 2 do anything here, and only when their flag is set, for
                // example after a creation callback has moved the pager back to the list.
                if (position != 0){
                    // Refresh the store list after a store was created
                    if(position == 2 && STORE_ADDED){

                        // The fragment may not be in the map when the page is selected, so the
                        // refresh is skipped in that case, but the flag is still cleared below.
                        if(((ScreenSlidePagerAdapter) mPagerAdapter).getFragment(2) != null) {
                            ((pCompanyAndStorePageSelectStoreActivity)((ScreenSlidePagerAdapter) mPagerAdapter).getFragment(2)).doClearItemsAndRefresh();
                        }
                        // Cleared even if no fragment was refreshed, so a later visit to page 2
                        // does not refresh again.
                        STORE_ADDED =false;
                    }


                } else {
                    if(COMPANY_ADDED){
                        // Limpiamos el actual y refrescamos contenido
                        if(((ScreenSlidePagerAdapter) mPagerAdapter).getFragment(0) != null) {
                            ((pCompanyAndStorePageSelectCompanyActivity) ((ScreenSlidePagerAdapter) mPagerAdapter).getFragment(0)).doClearItemsAndRefresh();
                        }
                        COMPANY_ADDED = false;


                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Called once, at the end of setup, so the header reflects the selection state at the time
        // the wizard opened.
        adjustHeaderInfo();
    }

    protected void adjustHeaderInfo()
    {
        TextView tv_UserName = (TextView) findViewById(R.id.textview_UserName);
        TextView tv_Email = (TextView) findViewById(R.id.textview_UserEmail);
        TextView tv_CompanyStoreSelected = (TextView) findViewById(R.id.textview_CompanyStoreSelected);
        RoundedImageView iv_user = (RoundedImageView) findViewById(R.id.image_user);

        if(pBasics.IsFullSize()){
            tv_CompanyStoreSelected.setMaxLines(1);
            tv_CompanyStoreSelected.setMinLines(1);
            tv_CompanyStoreSelected.setLines(1);
            tv_CompanyStoreSelected.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        } else {
            tv_CompanyStoreSelected.setMaxLines(1);
            tv_CompanyStoreSelected.setMinLines(1);
            tv_CompanyStoreSelected.setLines(1);
            tv_CompanyStoreSelected.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        }

        if(cCloudCommon.IsLogged())
        {
            if(cCloudCommon.IsCompanyAndStoreSelected()){

                if(pBasics.IsFullSize()){
                    // Only the company name is bold: with company "Acme" and store "Main", the
                    // text is "Acme · Main" and the span covers characters 0 to 4.
                    SpannableString s = new SpannableString(cCloudCommon.GetSelectedCompanyName() + " · " + cCloudCommon.GetSelectedStoreName());
                    s.setSpan(new StyleSpan(Typeface.BOLD), 0, cCloudCommon.GetSelectedCompanyName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    tv_CompanyStoreSelected.setText(s);

                }else{

                    SpannableString s = new SpannableString(cCloudCommon.GetSelectedCompanyName() + " · " + cCloudCommon.GetSelectedStoreName());
                    s.setSpan(new StyleSpan(Typeface.BOLD), 0, cCloudCommon.GetSelectedCompanyName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    tv_CompanyStoreSelected.setText(s);
                }

            }else{
                tv_CompanyStoreSelected.setText("");

            }
            findViewById(R.id.rl_UserInfo).setVisibility(View.VISIBLE);
            // Receives the same TextView that was just filled, along with the user name, email and
            // avatar views.
            cProfileInfo.GenerateUserHeader(tv_UserName, tv_Email, iv_user, tv_CompanyStoreSelected);
        }else{
            tv_CompanyStoreSelected.setText("");
            // INVISIBLE rather than GONE, so the header keeps its space in the layout when no user
            // is logged in.
            findViewById(R.id.rl_UserInfo).setVisibility(View.INVISIBLE);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CommonVariables.ACTIVITY_WELCOME) {
            if (resultCode == RESULT_OK) {

                // commit writes synchronously, so the flag is stored before the pager is built
                // below.
                SharedPreferences.Editor save_email = mContext.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE).edit();
                save_email.putBoolean("welcomeshowed", true);
                save_email.commit();

                // Runs the layout and pager setup that onCreate skipped.
                continueCreationSequence();
            } else {
                // Any result other than RESULT_OK closes the wizard without setting a result here.
                finish();
            }
        }
    }

    // Function to hide the statusBar
    public void HideStatusBar(){
        View decorView = getWindow().getDecorView();
        // Hide the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Setting the flags replaces whatever visibility flags the decor view had, leaving only
        // fullscreen.
        decorView.setSystemUiVisibility(uiOptions);
    }

    public void setStatusBarColor(int resid) {
        // The status bar color can only be set on Lollipop and later; on older versions this
        // method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            int ColorTop = ContextCompat.getColor(this,resid);

            Window window = getWindow();
            // The window must draw the system bar backgrounds for setStatusBarColor to have any
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ColorTop);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {

        // No pager yet when the welcome screen was not accepted
        if (mPager == null) {
            FinishActivity(false);
            return;
        }

        // Back mirrors the forward flow. Page 1 returns to 0 with animation, page 2 jumps straight
        // to 0 without passing page 1, and page 3 returns to 2.
        switch (mPager.getCurrentItem()) {
            case 0:
                FinishActivity(false);
                break;
            case 1: //Devolvemos a la primera página
                mPager.setCurrentItem(0, true);
                break;
            case 2:

                mPager.setCurrentItem(0, false);
                break;
            case 3:

                mPager.setCurrentItem(2, true);
                break;
            // On the error page (4), back is ignored, so the user leaves only through retry or
            // abort.
            default:
                break;
        }
    }

    private void FinishActivity(boolean finishOk){
        // The caller gets RESULT_OK only from StoreSelectedSuccessCallback; every other exit sends
        // RESULT_CANCELED.
        if(finishOk) setResult(Activity.RESULT_OK);
        else setResult(Activity.RESULT_CANCELED);
        finish();

    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps page index to the live fragment. Entries are added in getItem and removed in
         * destroyItem, so the map holds only fragments the pager currently keeps.
         */
        Map<Integer, Fragment> mPageReferenceMap = new HashMap<>();

        // Fragment restored by the fragment manager, wired through getItem instead of a new one.
        private Fragment mRestoring;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0://Select company page
                    // When instantiateItem passes a fragment restored by the fragment manager, it
                    // is reused so that only the callback and the map entry are rebuilt; otherwise
                    // a new page is created.
                    pCompanyAndStorePageSelectCompanyActivity pp1 = mRestoring != null ? (pCompanyAndStorePageSelectCompanyActivity) mRestoring : pCompanyAndStorePageSelectCompanyActivity.create(position);
                    pp1.setOnActionCallback(new pCompanyAndStorePageSelectCompanyActivity.OnActionCallback() {
                        @Override
                        public void GotoCreateCompanyCallback() {
                            PREVIOUS_PAGE = 0;
                            if(mPager != null) mPager.setCurrentItem(1);
                        }

                        @Override
                        public void CompanySelectedSuccessCallback() {
                            PREVIOUS_PAGE = 0;
                            if(mPager != null) mPager.setCurrentItem(2,false);
                        }

                        @Override
                        public void ConnectionErrorCallback() {
                            PREVIOUS_PAGE = 0;
                            if(mPager != null) mPager.setCurrentItem(ERROR_PAGE,false);
                        }

                        @Override
                        public void AbortSelectionCallback() {
                            // Abortamos todo
                            PREVIOUS_PAGE = 0;
                            FinishActivity(false);
                        }

                    });

                    // Recording the fragment here is what lets instantiateItem tell fresh pages
                    // from restored ones.
                    mPageReferenceMap.put(position, pp1);
                    return pp1;
                case 1://New company page
                    pCompanyAndStorePageNewCompanyActivity pp2 = mRestoring != null ? (pCompanyAndStorePageNewCompanyActivity) mRestoring : pCompanyAndStorePageNewCompanyActivity.create(position);
                    pp2.setOnActionCallback(new pCompanyAndStorePageNewCompanyActivity.OnActionCallback() {
                        @Override
                        public void CompanyCreatedSuccessCallback() {
                            PREVIOUS_PAGE = 1;
                            COMPANY_ADDED = true;
                            if(mPager != null) mPager.setCurrentItem(0);
                        }

                        @Override
                        public void CompanyNotCreatedCallback() {
                            PREVIOUS_PAGE = 1;
                            if(mPager != null) mPager.setCurrentItem(0);
                        }
                    });

                    mPageReferenceMap.put(position, pp2);
                    return pp2;
                case 2://Select store page
                    pCompanyAndStorePageSelectStoreActivity pp3 = mRestoring != null ? (pCompanyAndStorePageSelectStoreActivity) mRestoring : pCompanyAndStorePageSelectStoreActivity.create(position);
                    pp3.setOnActionCallback(new pCompanyAndStorePageSelectStoreActivity.OnActionCallback() {
                        @Override
                        public void GotoCreateStoreCallback() {
                            PREVIOUS_PAGE = 2;
                            if(mPager != null) mPager.setCurrentItem(3);
                        }

                        @Override
                        public void StoreSelectedSuccessCallback() {
                            PREVIOUS_PAGE = 2;
                            // A successful store selection is the one path that finishes with
                            // RESULT_OK.
                            FinishActivity(true);
                        }

                        @Override
                        public void StoreSelectedSuccessNoNewCallback() {
                            PREVIOUS_PAGE = 2;
                            // Finishes with RESULT_CANCELED even though the callback reports
                            // success.
                            FinishActivity(false);
                        }

                        @Override
                        public void ConnectionErrorCallback() {
                            PREVIOUS_PAGE = 2;
                            if(mPager != null) mPager.setCurrentItem(ERROR_PAGE, false);
                        }

                        @Override
                        public void AbortSelectionCallback() {
                            if(mPager != null) mPager.setCurrentItem(0, false);
                        }

                    });

                    mPageReferenceMap.put(position, pp3);
                    return pp3;
                case 3://New store page
                    pCompanyAndStorePageNewStoreActivity pp4 = mRestoring != null ? (pCompanyAndStorePageNewStoreActivity) mRestoring : pCompanyAndStorePageNewStoreActivity.create(position);
                    pp4.setOnActionCallback(new pCompanyAndStorePageNewStoreActivity.OnActionCallback() {
                        @Override
                        public void StoreCreatedSuccessCallback() {
                            PREVIOUS_PAGE = 3;
                            STORE_ADDED = true;
                            if(mPager != null) mPager.setCurrentItem(2);
                        }

                        @Override
                        public void StoreNotCreatedCallback() {
                            PREVIOUS_PAGE = 3;
                            if(mPager != null) mPager.setCurrentItem(2);
                        }
                    });

                    mPageReferenceMap.put(position, pp4);
                    return pp4;

                case 4://No connection page
                    pCompanyAndStorePageNoConnectionActivity pp5 = mRestoring != null ? (pCompanyAndStorePageNoConnectionActivity) mRestoring : pCompanyAndStorePageNoConnectionActivity.create(position);
                    pp5.setOnActionCallback(new pCompanyAndStorePageNoConnectionActivity.OnActionCallback() {
                        @Override
                        public void RetryOperation() {
                            // Returns to the page that last set PREVIOUS_PAGE, or to page 0 if
                            // none has.
                            if(mPager != null) mPager.setCurrentItem(PREVIOUS_PAGE, false);
                        }

                        @Override
                        public void AbortOperation() {
                            FinishActivity(false);
                        }
                    });


                    mPageReferenceMap.put(position, pp5);
                    return pp5;

                // Unreachable while getCount returns 5, since pages 0 to 4 all have cases.
                default:
                    return null;

            }
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass calls getItem only for pages it does not already hold. For a fragment
            // restored from saved state it returns that fragment directly, leaving no callback
            // attached and no map entry.
            Object item = super.instantiateItem(container, position);
            // A fresh page was already put in the map by getItem, so nothing more happens. A
            // restored one is missing or different, so getItem is run on it through mRestoring to
            // attach the callback and record it.
            if (mPageReferenceMap.get(position) != item) {
                mRestoring = (Fragment) item;
                getItem(position);
                // Reset right away so that a later normal getItem call builds a new fragment
                // instead of reusing this one.
                mRestoring = null;
            }
            return item;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            super.destroyItem(container, position, object);

            // Without this removal, getFragment would hand out fragments the pager has already
            // destroyed.
            mPageReferenceMap.remove(position);
        }

        public Fragment getFragment(int key) {
            // Returns null when the page is outside the pager's kept range or has not been created
            // yet.
            return mPageReferenceMap.get(key);
        }
    }

}
