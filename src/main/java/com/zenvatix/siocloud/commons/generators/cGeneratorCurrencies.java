/*
 * Reads every row of the currency table through the "main" connection and turns each into a
 * cCurrency tagged with the selected store. It then queues the whole list as one JSON array for
 * upload to the cloud. The default flag comes from comparing each code with the configured client
 * currency, and images are sent Base64-encoded. The queue element is built only after the cursor
 * is closed and destroyed, so the database work is over before anything is queued.
 */
package com.zenvatix.siocloud.commons.generators;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siocloud.commons.cCloudCommon;
import com.zenvatix.siocloud.commons.structs.cCurrency;
import com.zenvatix.siocloud.commons.sync.cQueueManager;

import java.util.ArrayList;

public class cGeneratorCurrencies {

	static public void SendCurrenciesToCloud(){

		java.util.ArrayList<cCurrency> mCollection = new ArrayList<cCurrency>();

        String currencyfordefault = gsConfigData.GetConfig("CLNT","DIVISA");

        gsGenericDataSource mGS = new gsGenericDataSource(null);
        mGS.setConnectionId("main");
        // Ordering by code keeps the array in the same order from one upload to the next.
        mGS.setQuery("SELECT * from tm_Divisas order by Codigo");
        mGS.ActivateDataConnection(true);
        mGS.GetCursor().moveToFirst();
        // If the cursor already starts after the last row, as with an empty table, the loop body
        // never runs and an empty array is still queued.
        while (!mGS.GetCursor().getCursor().isAfterLast()){

            cCurrency mItem = new cCurrency();
            mItem.storeid = cCloudCommon.GetSelectedStore();
            mItem.code = mGS.GetCursor().getString("Codigo");
            mItem.name = mGS.GetCursor().getString("Nombre");
            mItem.status = mGS.GetCursor().getString("Estado");
            // The image stays unset when the column is null; otherwise the raw bytes are
            // Base64-encoded with flag 0, the default encoding.
            if (!mGS.GetCursor().isNull("Imagen"))
                if (mGS.GetCursor().getBlob("Imagen")!=null)
                    mItem.image = Base64.encode(mGS.GetCursor().getBlob("Imagen"), 0);
            mItem.symbol = mGS.GetCursor().getString("Simbolo");
            mItem.decimals = mGS.GetCursor().getInt("Decimales");

            // Only a row whose code equals the CLNT/DIVISA setting is flagged as the default
            // currency.
            if (pBasics.isEquals(currencyfordefault,mGS.GetCursor().getString("Codigo")))
                mItem.defaultcurrency = true;
            else
                mItem.defaultcurrency = false;
            // Only the value "S" in Derecha sets rightposition; any other value sets it false.
            if (pBasics.isEquals("S",mGS.GetCursor().getString("Derecha")))
                mItem.rightposition = true;
            else
                mItem.rightposition = false;

            mCollection.add(mItem);

            mGS.GetCursor().moveToNext();

        }
        mGS.CloseDataConnection();
        mGS.Destroy();

        // Gson serializes this array copy with the explicit cCurrency[] type.
        cCurrency[] mArrayCopy = mCollection.toArray(new cCurrency[mCollection.size()]);

        cQueueManager.cQueueElement mElement;
        mElement = new cQueueManager.cQueueElement();
        mElement.mItemKind = cQueueManager.ItemKind.Currencies;
        mElement.mOriginID  = cCloudCommon.GetSelectedStore();
        mElement.mPriority = 50;
        mElement.mDescription = String.format(psCommon.getMasterLanguageString("CURRENCIES_ANNOTATION"));
        mElement.mOnlyOne = true;

        Gson gson = new GsonBuilder().create();
        mElement.mItemData = gson.toJson(mArrayCopy, cCurrency[].class);

        cQueueManager.addElement(mElement,true);
    }
}
