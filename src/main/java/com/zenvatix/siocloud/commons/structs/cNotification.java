/*
 * Describes a notification with priority, type, attachment references and a nested payload of
 * sender, title and bodies.
 */
package com.zenvatix.siocloud.commons.structs;

public class cNotification {
    public String scope;
    public String app;
    public String nclass;
    public int priority;
    public String ntype;
    public String[] attachments;
    public cPayload payload;

    /**
     * Non-static inner class, so creating one needs an existing cNotification, as in n.new
     * cPayload().
     */
    public class cPayload {
        public String from;
        public String title;
        public String body;
        public String bodyHtml;
        public String attachUrl;
    }
}
