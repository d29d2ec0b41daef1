package com.syvonix.finochat.repository.stock;

/** A listed stock: its code and its market (SH or SZ). */
public class Stock {
    private final String code;
    private final String market;

    public Stock(String code, String market) {
        this.code = code;
        this.market = market;
    }

    public String getCode() { return code; }
    public String getMarket() { return market; }
}
