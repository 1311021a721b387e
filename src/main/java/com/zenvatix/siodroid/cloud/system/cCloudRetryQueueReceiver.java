/*
 * Registered by cCloudRealtimeSales as the queue notifier's force class. Any intent it receives
 * triggers cQueuePersistence.RetryAllNow and then a long informational toast.
 */
package com.zenvatix.siodroid.cloud.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siocloud.commons.sync.cQueuePersistence;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

/**
 * This <code>{@link android.content.BroadcastReceiver}</code> retries all queued cloud elements right away
 */

public class cCloudRetryQueueReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("cCloudRetyQueueReceiver" , "RECEIVED");
            cQueuePersistence.RetryAllNow();
            // The toast text is looked up through cCommon.getLanguageString from the string
            // resource.
            gsSioToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.RETRIYING_ALL_QUEUE_ELEMENTS));
        }
}
