/*
 * Holds app-wide state in a companion object: a context slot, a typeface loaded from an asset font
 * file, and a routine that opens a presentation on a second display. initializeSecondDisplay posts
 * its work to the main looper, so the presentation is built and shown on the main thread, and the
 * callback receives it only after show() has run.
 */
package com.zenvatix.siodroid.devices

import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.support.v7.media.MediaRouter
import com.zenvatix.siobase.common.psCommon

class CommonVariables {

    companion object{

        var context: android.content.Context? = null

        var tf_b : Typeface? = null

        /**
         * The context must be non-null, because the !! throws before tf_b is assigned.
         */
        fun initializeFonts(context: android.content.Context?){
            tf_b = Typeface.createFromAsset(context!!.assets,
                "fonts/emb.ttf"
            )
        }

        fun initializeSecondDisplay(callback: iInitializationCallback){

            // The method returns at once, and the route lookup and presentation run later on the
            // main thread.
            Handler(Looper.getMainLooper()).post {

                // Get the MediaRouter instance
                val mediaRouter = MediaRouter.getInstance(psCommon.context)
                if (mediaRouter != null) {
                    // Get the available routes
                    val routes = mediaRouter.routes

                    if (routes != null) {

                        // Only the first route is used, and only if it has a presentation display
                        if (routes[0].presentationDisplay != null) {

                            // Select the first route and create the presentation
                            val preso = SecondDisplayPresentation(
                                psCommon.contextSecondDisplay,
                                routes[0].presentationDisplay
                            )

                            preso.show()
                            if (callback != null) {
                                // The callback fires only when a presentation was created;
                                // otherwise the caller gets no signal.
                                callback.initialized(preso)
                            }
                        }
                    }
                }
            }
        }

        interface iInitializationCallback{
            fun initialized(preso: SecondDisplayPresentation)
        }
    }
}
