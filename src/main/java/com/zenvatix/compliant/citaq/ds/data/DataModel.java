package com.zenvatix.compliant.citaq.ds.data;

/**
 * What a packet sent to the second screen shows: text, an image or images, a video or a QR code,
 * the welcome image, or a list of images or videos.
 */
public enum DataModel {
    TEXT,
    IMAGES,
    VIDEO,
    QRCODE,
    SHOW_IMG_WELCOME,
    SHOW_IMG_LIST,
    SHOW_IMGS_LIST,
    SHOW_VIDEO_LIST
}
