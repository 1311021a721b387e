// Stand-in for ViewPagerIndicator's com.viewpagerindicator.TitleProvider (the library is not
// served here in a form with the members the app calls). Written from its caller, gsEditTabComponent.
package com.viewpagerindicator;

/** A pager adapter that names its pages; TabPageIndicator writes these names on its tabs. */
public interface TitleProvider {

	String getTitle(int position);
}
