/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.message;

/** A product card. */
public class ProductMessage extends Message {
}
