// Stand-in for PAX POSLink's SignaturePictureConverter (com.pax.poslink), PAX terminal SDK not served by any registry.
// Written from the present ManageRequest.ConvertSigToPic, which no project code calls. No terminal signature data
// arrives here, so there is nothing to convert: it answers -1 (not converted).
package com.pax.poslink;

public final class SignaturePictureConverter {

    private SignaturePictureConverter() {
    }

    public static int convert(String sigHex, String inImagePath, String outputImagePath) {
        return -1;
    }
}
