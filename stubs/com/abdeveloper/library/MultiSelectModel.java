// Stand-in for Android-Multi-Select-Dialog's com.abdeveloper.library.MultiSelectModel (not served by
// any registry here). Written from its caller, aParametrosFiscalizationPERU: one choice, id and name.
package com.abdeveloper.library;

public class MultiSelectModel {

	private final Integer mId;
	private final String mName;

	public MultiSelectModel(Integer id, String name) {
		mId = id;
		mName = name;
	}

	public Integer getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}
}
