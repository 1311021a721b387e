package com.zenvatix.siodroid.exporters.sioseconddisplay.structs;

/**
 * Public fields are serialized by Gson, so field names are the JSON keys and renaming one changes
 * the request.
 */
public class cDisplaySetup {
    public String vfdKind; //"lcd" | "vfd" (optional)
    public String vfdKindCols; //"vfd_dz" | "vfd_tex" | number (optional)
    /**
     * Empty defaults keep these keys in the JSON, since Gson skips null fields by default.
     */
    public String vfdKindAlign = "";
    public String vfdKindSize = "";

    public String backgroundKind; // "logo" | "imageurl" | "images" (optional)
    public String backgroundLogo; // (optional) text to draw a logo
    public String backgroundWebUrl; // (optional) url to view in web-view mode
    public String[] backgroundImages; // (optional) image list for "images" kind
    public int backgroundTimeLapse; // (optional) time in seconds to change the image, cycling the list

    public String textMain; // (optional) text to be displayed in the screen, sent Base64-encoded

}
