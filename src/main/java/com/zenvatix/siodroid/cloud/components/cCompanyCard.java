/*
 * Builds one list row for a company, or a placeholder row when the empty flag is set. The
 * constructor inflates one of two layouts and adds it as the card's only child. setData later
 * refills the views of that same child without inflating again. Filling sets the name, an address
 * joined with middle dots, a localized creation-date line and an avatar. The avatar is a circular
 * bitmap from the stored image data, or else a round badge showing the company code, colored from
 * the company's hex color or derived from the code.
 */
package com.zenvatix.siodroid.cloud.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.structs.cCompanyWithFavorite;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;

import java.text.DateFormat;
import java.util.Date;

public class cCompanyCard extends LinearLayout {
	/**
	 * True selects the placeholder layout, and each CreateInsideLayout call reads it again to
	 * decide whether to look up and bind the child views.
	 */
	public boolean mIsEmpty;
	cCompanyWithFavorite mCompanyData;
	TextView textCompanyName;
	TextView textCompanyAddress;
	ImageView imageInitials;
	/**
	 * Holds the creation-date line, found by the id companyCreationDate.
	 */
	TextView textDummy;
	private iActionsCallback mActionsCallback;

	public void setActionsCallback(iActionsCallback actionCallback) {
		mActionsCallback = actionCallback;
	}

	public cCompanyCard(Context context, cCompanyWithFavorite companyData, boolean isEmpty) {
		super(context);
		mCompanyData = companyData;
		mIsEmpty = isEmpty;
		// AbsListView params let the card sit directly inside a list-type view, at full width and
		// only as tall as its content.
		this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.setPadding(10, 10, 10, 10);
		// Only the constructor passes true, so inflation and addView happen once per card.
		CreateInsideLayout(true);
	}

	public void setData(cCompanyWithFavorite companyData, boolean isEmpty) {
		mCompanyData = companyData;
		mIsEmpty = isEmpty;
		// Passing false reuses the child views that the constructor already added and only writes
		// new values into them.
		CreateInsideLayout(false);
	}

	protected void CreateInsideLayout(boolean doAddView) {
		if (doAddView) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			if (!mIsEmpty) {
				// The layout is inflated without a root, which drops its root layout params, so
				// they are set explicitly on the next line.
				View view = inflater.inflate(R.layout.cloud_companyitem, null, false);
				view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				this.addView(view);
			} else {
				View view = inflater.inflate(R.layout.cloud_companyitem_empty, null, false);
				view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				this.addView(view);
			}
		}
		// The placeholder layout gets no lookups or values after it is inflated.
		if (!mIsEmpty) {
			textCompanyName = (TextView) this.findViewById(R.id.companyName);
			textCompanyAddress = (TextView) this.findViewById(R.id.companyAddress);
			textDummy = (TextView) this.findViewById(R.id.companyCreationDate);
			imageInitials = (ImageView) this.findViewById(R.id.companyImage);
			if (mCompanyData != null) {
				textCompanyName.setText(mCompanyData.companyinfo.cName);
				if (mCompanyData.companyinfo.address != null) {
					// For example, address "Main St 1", zip "1000", city "Town" and country "X"
					// give "Main St 1 · 1000 · Town (X)". When address is null, the text view is
					// left unchanged.
					String address = mCompanyData.companyinfo.address.address + " · ";
					address += mCompanyData.companyinfo.address.zip + " · ";
					address += mCompanyData.companyinfo.address.city + " (" + mCompanyData.companyinfo.address.country + ")";
					textCompanyAddress.setText(address);
				}
				if (pBasics.isNotNullAndEmpty(mCompanyData.companyinfo.created)) {
					// created is parsed as an RFC 3339 timestamp and shown after a localized
					// label, formatted in the device locale as a long date and a short time.
					Date creationDate = pBasics.getDateFromRFC3339(mCompanyData.companyinfo.created);
					textDummy.setText(psCommon.getMasterLanguageString("FECHA_CREACION") + " " + DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(creationDate));
				} else {
					textDummy.setText(psCommon.getMasterLanguageString("FECHA_CREACION") + " " + psCommon.getMasterLanguageString("UNDEFINED"));
				}
				if (pBasics.isNotNullAndEmpty(mCompanyData.avatar.image64)) {
					Bitmap avatarBitmap = cCloudCommon.GetBitmapFromAvatar(mCompanyData.avatar.image64);
					RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), avatarBitmap);
					roundedDrawable.setCircular(true);
					imageInitials.setImageDrawable(roundedDrawable);
				} else {
					ColorGenerator generator = ColorGenerator.MATERIAL;
					// -1 is only a starting value, and every branch below assigns the real color.
					int color = -1;
					if (pBasics.isNotNullAndEmpty(mCompanyData.companyinfo.color)) {
						String sansHash = mCompanyData.companyinfo.color.replace("#", "");
						try {
							// The hex text "1A2B3C" parses to 0x1A2B3C, which has no alpha byte.
							color = Integer.parseInt(sansHash, 16);
							// OR-ing in 0xFF000000 makes the color opaque, so 0x1A2B3C becomes
							// 0xFF1A2B3C.
							color |= 0xFF000000;
						} catch (Exception ex) {
							// Text that fails to parse falls back to a material palette color
							// keyed by the company code, the same result as when no color is
							// stored.
							color = generator.getColor(mCompanyData.companyinfo.code);
						}
					} else {
						color = generator.getColor(mCompanyData.companyinfo.code);
					}
					// The round badge draws the company code in the app's bold font at 22 dp,
					// filled with the color chosen above.
					TextDrawable drawable = TextDrawable.builder()
							.beginConfig()
							.useFont(cMain.tf_Bold)
							.fontSize(pBasics.dpToPx(psCommon.context, 22))
							.bold()
							.endConfig()
							.buildRound(mCompanyData.companyinfo.code, color);
					imageInitials.setImageDrawable(drawable);

				}
			} else {
				// With no company data, the non-empty layout shows localized prompt texts, clears
				// the date line and shows a plus icon.
				textCompanyName.setText(psCommon.getLanguageString(R.string.COMPANY_ITEM_NAME));
				textCompanyAddress.setText(psCommon.getLanguageString(R.string.COMPANY_ITEM_ADDRESS));
				textDummy.setText("");
				imageInitials.setImageResource(R.drawable.ic_plus_circle);
			}
		}
	}

	/**
	 * These are the exit and create actions a host receives once it registers through
	 * setActionsCallback.
	 */
	public interface iActionsCallback {
		void onExitAction();

		void onCreateAction();
	}
}
