package com.zenvatix.siodroid.components;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

public class cAdSales {
    /**
     * Optional host layout; when it is null the button is still built but is never added to any
     * view.
     */
    RelativeLayout mExternalContainer;
    Button mButton;
    /**
     * Used for dp sizing and the dialogs, and passed to GotoWebpage, which needs it to be an
     * Activity.
     */
    Context mContext;

    public cAdSales(Context ctx, RelativeLayout container) {
        mExternalContainer = container;
        mContext = ctx;
        createInternalLayout();
    }

    /**
     * Builds the button pinned to the parent's right edge, 30dp down, and keeps it invisible until
     * perform shows it.
     */
    private void createInternalLayout() {
        mButton = new Button(mContext);
        RelativeLayout.LayoutParams RLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin_top = pBasics.dpToPx(mContext, 30);
        RLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RLP.setMargins(0, margin_top, 0, 0);
        mButton.setLayoutParams(RLP);
        mButton.setVisibility(View.INVISIBLE);
        mButton.setBackgroundResource(R.drawable.btn_sales_red);
        mButton.setTextColor(Color.WHITE);
        mButton.setClickable(true);

        if (mExternalContainer!=null)
        mExternalContainer.addView(mButton);

    }

    public void perform(final String URL)
    {
        mButton.setVisibility(View.VISIBLE);
        mButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.whitestar, 0, 0, 0);
        if (pBasics.IsDisplayPortrait())
            mButton.setText(psCommon.getLanguageString(R.string.BUY_APP_PDA));
        else
            mButton.setText(psCommon.getLanguageString(R.string.BUY_APP));

        // Waits until the button is about to be drawn, because its width is not known before
        // layout and the slide distance depends on it.
        final ViewTreeObserver vtokeyb = mButton.getViewTreeObserver();
        vtokeyb.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The observer captured earlier can be dead by now, so removal falls back to the
                // button's current observer; removing the listener stops the animation from
                // restarting on every frame.
                if (vtokeyb.isAlive()) {
                    vtokeyb.removeOnPreDrawListener(this);
                }
                else if (mButton != null) {
                    ViewTreeObserver vto = mButton.getViewTreeObserver();
                    vto.removeOnPreDrawListener(this);
                }
                int margin = pBasics.dpToPx(mContext, 25);
                // Slides from an offset equal to the button's own width to 25dp. For example, a
                // 200px-wide button starts 200px right of its laid-out position and decelerates to
                // 25dp over 1.5 seconds.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mButton, "translationX", mButton.getWidth(), margin);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(1500);
                animator.start();
                // Returning true lets this frame draw normally.
                return true;
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Que tipo de ventas tenemos?
                cLicenseManager.AdquireLiceseFromSerial(new cLicenseManager.OnLicenseAdquired() {
                    @Override
                    public void AdquiredEvent(cLicenseManager.LicenseAdquiredResult result) {
                        // Both outcomes are posted to the main looper, so dialogs and the browser
                        // activity are started there whatever thread delivers the license result.
                        if (result != cLicenseManager.LicenseAdquiredResult.Error)
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    String webadress = URL;
                                    // Demo builds go to the generic sales site and ignore URL.
                                    switch (cMain.currentPragma.PRAGMAKIND) {
                                        case common_demo: {
                                            webadress = cCommon.GetSalesWebsite();
                                            break;
                                        }
                                        case royal_market: {
                                            cLicenseManager.getLicenseKindExtended().ordinal();
                                            // depende del país
                                            if (cCommon.IsRegionUsaAllCountry()) {
                                                // USA region: when isNotNullAndEmpty rejects the
                                                // configured USA address, the generic site is used.
                                                // The literal "disabled" yields an empty address, so
                                                // GotoWebpage shows the upgrade message. Any other
                                                // value goes through GetSalesWebsiteForced.
                                                if (!pBasics.isNotNullAndEmpty(gsConfigData.GetRoyalSalesWebUsa()))
                                                    webadress = cCommon.GetSalesWebsite();
                                                else
                                                if (pBasics.isEquals("disabled", gsConfigData.GetRoyalSalesWebUsa()))
                                                    webadress = "";
                                                else
                                                    webadress = cCommon.GetSalesWebsiteForced(gsConfigData.GetRoyalSalesWebUsa());
                                                break;
                                            }
                                            // Outside the USA the user is asked whether they hold
                                            // an international card, and the page opens from the
                                            // dialog callback rather than from this method.
                                            pQuestion.RunNoModal(
                                                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                                    cCommon.getLanguageString(R.string.DO_YOU_HAVE_INTERNATIONAL_CARD), mContext,
                                                    cCommon.getLanguageString(R.string.I_HAVE_INTERNATIONAL_CARD),
                                                    cCommon.getLanguageString(R.string.I_DONT_HAVE_INTERNATIONAL_CARD),
                                                    new pQuestion.OnDialogResult() {
                                                        @Override
                                                        public void onResult(Object sender, pQuestion.DialogResult result) {
                                                        // A fresh local that starts empty, so a "disabled"
                                                        // setting leaves it empty and GotoWebpage shows the
                                                        // upgrade message.
                                                        String webadress = "";
                                                        // OK means the card is held and the USA address
                                                        // setting applies; any other answer uses the non-USA
                                                        // setting with the same empty/"disabled" rules.
                                                        if (result == pQuestion.DialogResult.OK)
                                                            // OK, tiene "barjeta internacional"
                                                        {
                                                            if (!pBasics.isNotNullAndEmpty(gsConfigData.GetRoyalSalesWebUsa()))
                                                                webadress = cCommon.GetSalesWebsite();
                                                            else
                                                            if (!pBasics.isEquals("disabled", gsConfigData.GetRoyalSalesWebUsa()))
                                                                webadress = cCommon.GetSalesWebsiteForced(gsConfigData.GetRoyalSalesWebUsa());
                                                        } else
                                                        {
                                                            if (!pBasics.isNotNullAndEmpty(gsConfigData.GetRoyalSalesWebNoUsa()))
                                                                webadress = cCommon.GetSalesWebsite();
                                                            else
                                                            if (!pBasics.isEquals("disabled", gsConfigData.GetRoyalSalesWebNoUsa()))
                                                                webadress = cCommon.GetSalesWebsiteForced(gsConfigData.GetRoyalSalesWebNoUsa());
                                                        }

                                                        GotoWebpage(mContext, webadress);
                                                        }
                                                    });
                                            // Returns so the shared GotoWebpage call below does
                                            // not open a page before the user answers the dialog.
                                            return;
                                        }
                                        default:
                                            break;
                                    }
                                    GotoWebpage(mContext, webadress);
                                }
                            });
                        else
                            // No se ha podido resolver la licencia en la central, error
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // License resolution failed, so no page opens and the user
                                    // gets an explanation instead.
                                    pMessage.ShowMessage(mContext,
                                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                            cCommon.getLanguageString(R.string.CANT_CONNECT_SALES_WEB_LICENSE_NOT_RESOLVED));
                                }
                            });
                    }
                });
            }
        });
    }


    // Utility
    public static void GotoWebpage(Context Context, String URL) {
        // Context must be an Activity, because it is cast to start the ACTION_VIEW intent with
        // request code 33334. When isNotNullAndEmpty rejects the URL, the upgrade-version message
        // is shown instead.
        if (pBasics.isNotNullAndEmpty(URL)) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
            ((Activity) Context).startActivityForResult(myIntent, 33334);
        } else {
            pMessage.ShowMessage(Context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.NEED_TO_UPGRADE_VERSION));
        }
    }
}
