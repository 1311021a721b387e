/*
 * Reports whether a presentation display, such as a second screen, can be reached through the
 * support MediaRouter.
 */
package com.zenvatix.siobase.common

import android.support.v7.media.MediaRouter

class pSecondDisplayDiscovery {

    companion object {

        val isSecondDisplayAttached: Boolean
            get() {
                val mediaRouter = MediaRouter.getInstance(psCommon.contextMain)
                if (mediaRouter != null && mediaRouter.routes != null) {
                    // Only the first route in the router's list is checked.
                    val route = mediaRouter.routes[0]
                    return route.presentationDisplay != null
                }
                return false
            }
    }

}
