// Stand-in for the support library's android.support.v7.media.MediaRouter (mediarouter-v7 is not served by any
// registry here). Written from its two Kotlin callers, pSecondDisplayDiscovery and devices/CommonVariables:
// getInstance, getRoutes and RouteInfo.getPresentationDisplay only. The routes are read from the framework
// DisplayManager: the first route is the default (built-in) route, and its presentation display is the first
// display the system offers for presentations (a second screen), or null when there is none.
package android.support.v7.media;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {

	private final DisplayManager mDisplayManager;

	private MediaRouter(Context context) {
		mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
	}

	public static MediaRouter getInstance(Context context) {
		return new MediaRouter(context);
	}

	/** The default route first, then one route for each presentation display. */
	public List<RouteInfo> getRoutes() {
		Display[] displays = mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
		List<RouteInfo> routes = new ArrayList<>();
		routes.add(new RouteInfo(displays.length > 0 ? displays[0] : null));
		for (Display display : displays) {
			routes.add(new RouteInfo(display));
		}
		return routes;
	}

	public static final class RouteInfo {

		private final Display mPresentationDisplay;

		RouteInfo(Display presentationDisplay) {
			mPresentationDisplay = presentationDisplay;
		}

		/** The display to show a Presentation on for this route, or null. */
		public Display getPresentationDisplay() {
			return mPresentationDisplay;
		}
	}
}
