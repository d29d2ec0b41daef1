/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.message;

/** A message carrying a person's business card. */
public class BusinessCardMessage {
    public static final String MSGTYPE_BUSINESS_CARD = "m.businesscard";

    public String msgtype = MSGTYPE_BUSINESS_CARD;
    public String body = "[名片]";
    public BusinessCardInfo info;
}
