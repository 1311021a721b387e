// Stand-in for the Ingenico customer-screen image service (com.alnolix.sdk.customerscreen.ImageDisplay), vendor SDK
// not served by any registry. Written from compliant.ingenico.vfdDevice. A plain display: it takes the image it is
// posted inside an open session and keeps the last one.
package com.alnolix.sdk.customerscreen;

import android.content.Context;
import android.graphics.Bitmap;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.customerscreen.data.ImageDisplayResult;
import com.alnolix.sdk.customerscreen.data.ImageDisplayStatus;

public final class ImageDisplay implements IImageDisplay {

    private static ImageDisplay instance;

    private boolean sessionOpen;
    private Bitmap shown;

    private ImageDisplay() {
    }

    public static synchronized IImageDisplay getInstance(Context context) {
        if (instance == null) {
            instance = new ImageDisplay();
        }
        return instance;
    }

    @Override
    public void openSession() throws IngenicoException {
        sessionOpen = true;
    }

    @Override
    public ImageDisplayResult postImage(Bitmap image) throws IngenicoException {
        if (!sessionOpen) {
            throw new IngenicoException("No session open");
        }
        shown = image;
        return ImageDisplayResult.builder().setStatus(ImageDisplayStatus.OK).build();
    }

    @Override
    public void closeSession() throws IngenicoException {
        sessionOpen = false;
    }
}
