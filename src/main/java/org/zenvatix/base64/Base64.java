package org.zenvatix.base64;

import com.zenvatix.siocloud.commons.cCloudBase64;

/**
 * Base64 codec (static encode(byte[]) / decode(String)), the same as cCloudBase64.
 */
public class Base64 extends cCloudBase64 {
}
