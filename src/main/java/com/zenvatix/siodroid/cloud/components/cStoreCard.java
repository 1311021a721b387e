/*
 * Shows one store in a list as a card with its name, formatted address, creation date and a round
 * image. The image is either the decoded store avatar or the store code drawn on a coloured
 * circle. The constructor inflates one of two layouts, a full item or an empty item, then binds
 * data; setData rebinds new data into the views already inflated, which suits adapter view
 * recycling. An empty card binds nothing, while a full card with null data shows placeholder texts
 * and a plus icon.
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
import com.zenvatix.siocloud.commons.structs.cStoreWithFavorite;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;

import java.text.DateFormat;
import java.util.Date;

public class cStoreCard extends LinearLayout {
    //BINDED COMPONENTS

    TextView textStoreName;
    TextView textStoreAddress;
    TextView textDummy;
    ImageView imageInitials;

    //EVENTS

    public interface iActionsCallback {
        void onCreateAction();

        void onExitAction();
    }

    private iActionsCallback mActionsCallback;

    public void setActionsCallback(iActionsCallback callback) {
        this.mActionsCallback = callback;
    }

    //DATA

    cStoreWithFavorite mStoreData;

    /**
     * Chooses which layout the constructor inflates and, on each bind, whether any data is shown.
     */
    public boolean mIsEmpty;

    /**
     * The card fills the list width and wraps its height; setPadding takes raw pixels, so the
     * padding is 10 px on each side, not dp.
     */
    public cStoreCard(Context context, cStoreWithFavorite storeData, boolean isempty) {
        super(context);

        this.mStoreData = storeData;
        this.mIsEmpty = isempty;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        this.setPadding(10, 10, 10, 10);

        CreateInsideLayout(true);
    }

    /**
     * Rebinds without inflating, so the child layout stays the one the constructor chose; a
     * different isempty value here only changes whether data is bound.
     */
    public void setData(cStoreWithFavorite storeData, boolean isempty) {
        this.mStoreData = storeData;
        this.mIsEmpty = isempty;
        CreateInsideLayout(false);
    }

    protected void CreateInsideLayout(boolean doinflate) {
        if (doinflate) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (!mIsEmpty) {
                View mainportrait = inflater.inflate(R.layout.cloud_storeitem, null, false);
                RelativeLayout.LayoutParams paramsportrait = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mainportrait.setLayoutParams(paramsportrait);
                this.addView(mainportrait);
            } else {
                View mainportrait = inflater.inflate(R.layout.cloud_storeitem_empty, null, false);
                RelativeLayout.LayoutParams paramsportrait = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mainportrait.setLayoutParams(paramsportrait);
                this.addView(mainportrait);
            }
        }

        //BIND MAIN COMPONENTS

        this.textStoreName = (TextView) findViewById(R.id.storeName);
        this.textStoreAddress = (TextView) findViewById(R.id.storeAddress);
        this.textDummy = (TextView) findViewById(R.id.storeCreationDate);

        this.imageInitials = (ImageView) findViewById(R.id.storeImage);

        // Views are looked up by id on each bind; an empty card stops after the lookup and keeps
        // the empty layout exactly as inflated.
        if (!mIsEmpty) {
            if (mStoreData != null) {
                this.textStoreName.setText(mStoreData.storeinfo.sName);

                // Address reads street · zip · city (country), for example "1 High St · 12345 ·
                // Springfield (US)".
                String address = mStoreData.storeinfo.address.address + " \u00B7 " + mStoreData.storeinfo.address.zip + " \u00B7 " +
                        mStoreData.storeinfo.address.city + " (" + mStoreData.storeinfo.address.country + ")";

                this.textStoreAddress.setText(address);

                // A missing or empty creation date shows the localized undefined text; otherwise
                // the RFC 3339 value is parsed and shown as a long date with a short time in the
                // device's default locale.
                if (pBasics.isNotNullAndEmpty(mStoreData.storeinfo.created)) {
                    Date date = pBasics.getDateFromRFC3339(mStoreData.storeinfo.created);
                    this.textDummy.setText(psCommon.getMasterLanguageString("FECHA_CREACION") + " " +
                            DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(date));
                } else {
                    this.textDummy.setText(psCommon.getMasterLanguageString("FECHA_CREACION") + " " +
                            psCommon.getMasterLanguageString("UNDEFINED"));
                }

                // A non-empty base64 avatar takes precedence over the initials badge and is drawn
                // cropped to a circle.
                if (pBasics.isNotNullAndEmpty(mStoreData.avatar.image64)) {
                    Bitmap bitmap = cCloudCommon.GetBitmapFromAvatar(mStoreData.avatar.image64);
                    RoundedBitmapDrawable image = RoundedBitmapDrawableFactory.create(this.getResources(), bitmap);
                    image.setCircular(true);

                    this.imageInitials.setImageDrawable(image);
                } else {
                    ColorGenerator generator = ColorGenerator.MATERIAL;
                    int color1;
                    if (pBasics.isNotNullAndEmpty(mStoreData.storeinfo.color)) {
                        try {
                            // Strips "#" and forces the alpha byte: "#1E88E5" parses to 0x1E88E5
                            // and becomes 0xFF1E88E5. An eight-digit value such as "#801E88E5"
                            // exceeds int range and throws, falling back to the generated colour,
                            // as any non-hex text does.
                            color1 = Integer.parseInt(mStoreData.storeinfo.color.replace("#", ""), 16) | 0xFF000000;
                        } catch (Exception ee) {
                            color1 = generator.getColor(mStoreData.storeinfo.code);
                        }
                    } else {
                        color1 = generator.getColor(mStoreData.storeinfo.code); // The color is specific to the given key
                    }

                    // The round badge draws the whole store code in bold at 22 dp converted to
                    // pixels.
                    TextDrawable drawable = TextDrawable.builder()
                            .beginConfig()
                            .useFont(cMain.tf_Bold)
                            .fontSize(pBasics.dpToPx(psCommon.context, 22))
                            .bold()
                            .endConfig()
                            .buildRound(mStoreData.storeinfo.code, color1);

                    this.imageInitials.setImageDrawable(drawable);
                }
            } else {
                // Null data on a non-empty card shows placeholder name and address, clears the
                // date line and uses a plus icon.
                this.textStoreName.setText(psCommon.getLanguageString(R.string.STORE_ITEM_NAME));
                this.textStoreAddress.setText(psCommon.getLanguageString(R.string.STORE_ITEM_ADDRESS));
                this.textDummy.setText("");

                this.imageInitials.setImageResource(R.drawable.act_plus);
            }
        }
    }
}
