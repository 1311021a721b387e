// Stand-in for AEVI's BasePaymentFlowServiceInfoProvider (com.aevi.sdk.pos.flow.provider), AEVI terminal SDK (not
// served by any registry). Written from siodroid.aevi.PaymentFlowServiceInfoProvider: a content provider that
// answers no queries and asks the subclass for its service info.
package com.aevi.sdk.pos.flow.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.aevi.sdk.pos.flow.model.PaymentFlowServiceInfo;

public abstract class BasePaymentFlowServiceInfoProvider extends ContentProvider {

    protected abstract PaymentFlowServiceInfo getPaymentFlowServiceInfo();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
