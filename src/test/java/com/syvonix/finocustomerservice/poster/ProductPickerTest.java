/*
 * Opens the product picker signed in as alice, waits for the backend's three products, and reads
 * each row's fields. The view ids differ by row kind: deposit, loan and a generic product row. A
 * product added through the adapter checks that a large loan amount is written in full. Tapping
 * the loan row finishes the picker with that product as its result.
 */
package com.syvonix.finocustomerservice.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alverio.um.Host;
import com.google.gson.Gson;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finocustomerservice.R;
import com.syvonix.finocustomerservice.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The product picker: one row kind per product type, figures written exactly, a tap picks. */
@RunWith(RobolectricTestRunner.class)
public class ProductPickerTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Scrolls and drains the main looper so the row is laid out; findViewHolderForAdapterPosition
     * gives null for a position that is not laid out.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void productsShowTheirRateTermAndAmountAndATapHandsOneBack() throws Exception {
        Host.start();
        FinoChatClient.getInstance().accountManager().logout();
        Host.signIn("alice", "alice123");
        ProductPickerActivity picker = Robolectric.buildActivity(ProductPickerActivity.class).setup().visible().get();
        RecyclerView list = picker.findViewById(R.id.rv_products);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 3));

        View deposit = row(list, 0);
        assertEquals("3.50%", text(deposit, R.id.tv_deposit_rate));
        assertEquals("90-365天", text(deposit, R.id.tv_deposit_term));
        // Deposits hide the self-create mark that the loan row below shows.
        assertEquals("19.99元", text(deposit, R.id.tv_deposit_amount));
        assertEquals(View.GONE, deposit.findViewById(R.id.tv_deposit_self_create).getVisibility());

        View loan = row(list, 1);
        assertEquals("4.35%", text(loan, R.id.tv_loan_rate));
        assertEquals("30天以上", text(loan, R.id.tv_loan_term));
        // A loan with no amount reads "--" rather than a figure.
        assertEquals("--", text(loan, R.id.tv_loan_amount));
        assertEquals(View.VISIBLE, loan.findViewById(R.id.tv_loan_self_create).getVisibility());

        View fund = row(list, 2);
        // The fund row uses the generic ids, with the rate titled 七日年化.
        assertEquals("七日年化", text(fund, R.id.tv_product_rate_title));
        assertEquals("2.15%", text(fund, R.id.tv_product_rate));
        assertEquals("7天", text(fund, R.id.tv_product_term));
        assertEquals("1000元", text(fund, R.id.tv_product_amount));

        // ten million and more reads in full
        ((ProductAdapter) list.getAdapter()).addProducts(java.util.Collections.singletonList(new Gson().fromJson(
                "{id: p4, type: loan, name: 经营贷, from: bank, code: L002, loanAmount: 12000000.0}", Product.class)));
        // 12000000.0 would print as 1.2E7 through Double.toString; the row must read 12000000元.
        assertEquals("12000000元", text(row(list, 3), R.id.tv_loan_amount));

        // A tap finishes the picker at once, so no wait is needed before the checks.
        row(list, 1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Product picked = shadowOf(picker).getResultIntent().getParcelableExtra("EXTRA_PRODUCT");
        // Row 1 is the loan with code L001.
        assertEquals("L001", picked.getCode());
    }
}
