/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.message;

/** A portfolio card. */
public class InvestmentCollectionMessage extends Message {
    public InvestmentCollectionInfo info;
}
