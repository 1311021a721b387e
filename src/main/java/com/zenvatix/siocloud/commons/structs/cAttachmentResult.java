/*
 * Describes an attachment by id, scope, app, name and created time, without the data field of
 * cAttachment.
 */
package com.zenvatix.siocloud.commons.structs;

public class cAttachmentResult {
    public String id;
    public String scope;
    public String app;
    public String name;
    public String created;
}
