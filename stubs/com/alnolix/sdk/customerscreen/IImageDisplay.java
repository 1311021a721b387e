// Stand-in for the Ingenico customer-screen image API (com.alnolix.sdk.customerscreen.IImageDisplay), vendor SDK not
// served by any registry. Written from compliant.ingenico.vfdDevice.
package com.alnolix.sdk.customerscreen;

import android.graphics.Bitmap;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.customerscreen.data.ImageDisplayResult;

public interface IImageDisplay {

    void openSession() throws IngenicoException;

    ImageDisplayResult postImage(Bitmap image) throws IngenicoException;

    void closeSession() throws IngenicoException;
}
