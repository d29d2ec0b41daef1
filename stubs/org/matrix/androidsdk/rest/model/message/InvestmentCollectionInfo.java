/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.message;

import java.util.List;

public class InvestmentCollectionInfo {
    public List<String> characteristic;
    public String totalIncome;
    public String portfolioName;
    public String winRate;
    public String maxRetracement;
    public String income;
    public String monthIncome;
}
