/*
 * Immutable position of a stock code within a text, with the stock it names.
 */
package com.syvonix.finochat.repository.stock;

/** A stock named in a text, at start..end. */
public class StockMark {
    private final int start;
    /**
     * Exclusive: StockManager passes range.last + 1, so a code at 4..9 gives end 10.
     */
    private final int end;
    private final Stock stock;

    public StockMark(int start, int end, Stock stock) {
        this.start = start;
        this.end = end;
        this.stock = stock;
    }

    public int getStart() { return start; }
    public int getEnd() { return end; }
    public Stock getStock() { return stock; }
}
