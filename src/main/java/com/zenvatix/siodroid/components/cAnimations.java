/*
 * Plays the view animations defined in the app's anim resources on a given view, and the fade-in
 * and fade-out variants also switch the view's visibility. Each helper loads a fresh Animation,
 * clears whatever is running on the view and starts the new one. Fade-in makes the view visible as
 * the animation starts and fade-out sets it to GONE once it ends, so callers need not change
 * visibility themselves.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.zenvatix.siodroid.R;

public class cAnimations {

    public static void RunAnimation_xplode(Context context, View convertview)
    {
        Animation A;
        A = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.xplode);
        A.reset();
        // Clearing first cancels any animation still running on the view, so a quick second call
        // restarts cleanly.
        convertview.clearAnimation();
        convertview.startAnimation(A);
    }

    public static void RunAnimation_fadein(Context context, final View convertview)
    {
        Animation A;
        A = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.scalebarin);
        A.reset();
        A.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                convertview.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
            }
        });
        convertview.clearAnimation();
        convertview.startAnimation(A);
    }
    public static void RunAnimation_fadeout(Context context, final ViewGroup convertview)
    {
        Animation A;
        A = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.scalebarout);
        A.reset();
        A.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                convertview.setVisibility(View.GONE);
            }
        });
        convertview.clearAnimation();
        convertview.startAnimation(A);
    }
}
