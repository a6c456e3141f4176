/*
 * Exercises the cart, gifts, coupons, checkout and order history through real screens under
 * Robolectric against a reset shop server. Setup registers and logs in a user and keeps its id,
 * which the helpers use to post straight to the server. inCart adds a line and copies the reply's
 * item count and total into the session, as the add button would. saveAddress stores a delivery
 * address. The cart is opened from PerfumeMain's drawer menu, and each later screen is built from
 * the intent the previous one recorded. Dialogs are reached through the latest shown dialog, so
 * each one is used right after the click that opened it.
 */
package com.torrorex.aromatus;

import static com.torrorex.aromatus.Backend.click;
import static com.torrorex.aromatus.Backend.row;
import static com.torrorex.aromatus.Backend.text;
import static com.torrorex.aromatus.Backend.waitFor;
import static com.torrorex.aromatus.Backend.waitForReplies;
import static com.torrorex.aromatus.Backend.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.StringConstants;

import devs.mulham.horizontalcalendar.HorizontalCalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Id of the user logged in for this test; every request posted directly names it.
     */
    private String uid;

    @Before
    public void backend() throws Exception {
        Backend.fresh();
        uid = Backend.logIn("Mona", "mona@example.com");
    }

    @After
    public void replies() {
        Backend.waitForReplies();
    }

    /** Puts one of a perfume's quantities in the cart, as the app's add button does. */
    private void inCart(String vendorId, String productId, String quantityId) {
        // The price posted is "0", yet the tests expect a $40 bill for product 201 with quantity
        // 301.
        JSONObject reply = Backend.post(StringConstants.ADDTOCART_URL, "user_id", uid, "vendor_id", vendorId,
                "product_id", productId, "quantity_id", quantityId, "quantity", "1", "price", "0");
        new SessionManagement(RuntimeEnvironment.getApplication())
                .updateUserItemsAndCost(reply.optString("total_cart_items"), reply.optString("cart_total_amount"));
    }

    private void saveAddress() {
        // The address is posted as one comma-joined string; the order placed later in this class
        // posts the same string.
        Backend.post(StringConstants.ADDADDRESS_URL, "user_id", uid, "name", "Mona", "address", "12,Kuwait City,Sharq",
                "flatno", "12", "landmark", "", "address_type", "Home", "phone_number", "5550100", "extra_details", "Blue door");
    }

    private static View gridRow(PerfumeDetails page, int position) {
        GridView grid = page.findViewById(R.id.products_Gridview);
        return grid.getAdapter().getView(position, null, grid);
    }

    /** The quantities dialog that is showing: its row at the position. */
    private static View quantityRow(int position) {
        // Reads only the newest dialog, so call this right after the click that opened the
        // quantities dialog.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.quantities_listview);
        return list.getAdapter().getView(position, null, list);
    }

    private static ActivityController<PerfumeMain> openCart() {
        ActivityController<PerfumeMain> controller = Robolectric.buildActivity(PerfumeMain.class).setup();
        ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.cart, 0);
        // Idling lets the drawer action run; waitForReplies then waits for the cart's requests to
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        waitForReplies();
        return controller;
    }

    @Test
    public void addToCartFromTheGridAndFromProductDetails() {
        PerfumeDetails page = Backend.openVendor("1", "Amber House");
        click(gridRow(page, 0), R.id.cart_btn);
        // The first perfume offers two quantities; row 1 is 100 ml at $70.
        assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.quantities_listview)).getAdapter().getCount());
        View large = quantityRow(1);
        assertEquals("100 ml", text(large, R.id.prod_weight));
        assertEquals("$70", text(large, R.id.prod_price));
        click(large, R.id.cart_btn);
        waitForToast("Added to your cart");
        // The page header shows the session's count and cost after the add.
        assertEquals("1 items | $70", text(page, R.id.itemsandcost));

        gridRow(page, 2).performClick();
        ProductDetailsAct details = Backend.next(page, ProductDetailsAct.class);
        waitForReplies();
        click(details, R.id.addcart);
        // Clears the earlier "Added to your cart" toast, so the wait below only passes on a new
        // one.
        ShadowToast.reset();
        click(quantityRow(0), R.id.cart_btn);
        waitForToast("Added to your cart");
        // 105 is 70 plus 35, so the third perfume's first quantity is expected to cost $35.
        assertEquals("105", new SessionManagement(details).getUserDetails().get("customeritemscost"));
    }

    @Test
    public void anotherVendorsPerfumeOffersCheckoutOrRemovingTheCart() {
        // The cart already holds a vendor-1 line, so adding from vendor 2 opens a choice dialog
        // instead of quantities.
        inCart("1", "201", "301");
        PerfumeDetails page = Backend.openVendor("2", "Rose Atelier");
        click(gridRow(page, 0), R.id.cart_btn);
        Dialog choice = ShadowDialog.getLatestDialog();
        // The button with id btncancel reads Checkout and starts CartAct.
        assertEquals("Checkout", text(choice.findViewById(android.R.id.content), R.id.btncancel));
        click(choice.findViewById(android.R.id.content), R.id.btncancel);
        assertEquals(CartAct.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        click(gridRow(page, 0), R.id.cart_btn);
        // btnapply empties the cart. The next add then succeeds, and the header counts only the
        // new $45 item.
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.btnapply);
        waitForToast("Your cart is empty now");
        click(gridRow(page, 0), R.id.cart_btn);
        click(quantityRow(0), R.id.cart_btn);
        waitForToast("Added to your cart");
        assertEquals("1 items | $45", text(page, R.id.itemsandcost));
    }

    @Test
    public void cartChangesCountsNotBelowOneAndDeletesAfterConfirming() {
        inCart("1", "201", "301");
        PerfumeMain main = openCart().get();
        RecyclerView rows = main.findViewById(R.id.reclerView);
        View line = row(rows, 0);
        assertEquals("Royal Oud- 50 ml (for Mens)", text(line, R.id.perfume_name));
        assertEquals("1", text(line, R.id.counttxt));
        assertEquals("$40", text(main, R.id.bill_total_txt));
        assertEquals("$50", text(main, R.id.delivery_charges));
        // To pay is the $40 bill plus $50 delivery: 40 + 50 = 90.
        assertEquals("$90", text(main, R.id.topay_cost));

        click(line, R.id.decbtn);
        waitForReplies();
        // Decrementing from 1 is refused silently: no toast, and the count stays 1.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        click(line, R.id.incbtn);
        waitForToast("Quantity updated");
        waitForReplies();
        assertEquals("2", text(row(rows, 0), R.id.counttxt));
        // After the increment: 2 × 40 + 50 = 130.
        assertEquals("$130", text(main, R.id.topay_cost));

        click(row(rows, 0), R.id.deletebtn);
        // Deleting asks for confirmation; btnapply confirms, and the cart becomes empty.
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.btnapply);
        waitForToast("Removed from your cart");
        waitFor(() -> main.findViewById(R.id.empty_carttxt).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aGiftIsAddedToTheCartAndDeleted() {
        inCart("1", "201", "301");
        ActivityController<PerfumeMain> controller = openCart();
        PerfumeMain main = controller.get();
        click(main, R.id.addGift);
        GiftOrFlowersActivity gifts = Backend.next(main, GiftOrFlowersActivity.class);
        waitForReplies();
        RecyclerView bouquets = gifts.findViewById(R.id.gift_recyclerview);
        // The gift screen offers two bouquets; the first is added.
        assertEquals(2, bouquets.getAdapter().getItemCount());
        click(row(bouquets, 0), R.id.cart_btn);
        waitForToast("The gift is added to your cart");

        // Pausing and resuming reloads the cart, which then shows the gift list.
        controller.pause().resume();
        waitForReplies();
        assertEquals(View.VISIBLE, main.findViewById(R.id.gift_recyclerview_title).getVisibility());
        View gift = row(main.findViewById(R.id.gc_reclerView), 0);
        assertEquals("Red roses", text(gift, R.id.perfume_name));
        // The bill rises from $40 to $65, so the roses add $25.
        assertEquals("$65", text(main, R.id.bill_total_txt));

        click(gift, R.id.deletebtn);
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.btnapply);
        waitForToast("The gift is removed from your cart");
        // Deleting the only gift hides the gift list's title again.
        waitFor(() -> main.findViewById(R.id.gift_recyclerview_title).getVisibility() == View.GONE);
    }

    @Test
    public void couponLowersTheAmountToPay() {
        inCart("1", "201", "301");
        PerfumeMain main = openCart().get();
        click(main, R.id.txtapply);
        View coupon = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        click(coupon, R.id.btnapply);
        // An empty code is refused with a toast. "NOPE" is sent to the server and rejected, hence
        // the wait for the toast.
        assertEquals("Please enter the coupon code", ShadowToast.getTextOfLatestToast());
        ((EditText) coupon.findViewById(R.id.edtcode)).setText("NOPE");
        click(coupon, R.id.btnapply);
        waitForToast("This coupon code is not valid");

        click(main, R.id.txtapply);
        coupon = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((EditText) coupon.findViewById(R.id.edtcode)).setText("WELCOME10");
        click(coupon, R.id.btnapply);
        waitForToast("The coupon is applied");
        assertEquals("$10", text(main, R.id.txtapply));
        // WELCOME10 takes $10 off: 90 − 10 = 80, and the apply text then shows the discount.
        assertEquals("$80", text(main, R.id.topay_cost));
    }

    @Test
    public void checkoutNeedsAnAddressAndTakesTheMarkedDayThenPlacesTheOrder() {
        inCart("1", "201", "301");
        ActivityController<PerfumeMain> controller = openCart();
        PerfumeMain main = controller.get();
        click(main, R.id.btnproceed);
        // With no address saved, proceeding is refused with a toast.
        assertEquals("Please add a delivery address", ShadowToast.getTextOfLatestToast());
        saveAddress();
        // The address is posted directly; the resume reloads the cart so it sees the address.
        controller.pause().resume();
        waitForReplies();
        click(main, R.id.btnproceed);
        ScheduleDeliveryScreen schedule = Backend.next(main, ScheduleDeliveryScreen.class);

        click(schedule, R.id.btnproceed);
        // Proceeding with no day chosen passes today's date as yyyy-MM-dd. getNextStartedActivity
        // takes this intent, so the later next() finds the Payment start.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), shadowOf(schedule).getNextStartedActivity().getStringExtra("date"));

        HorizontalCalendarView calendar = schedule.findViewById(R.id.calendarView);
        ((android.view.ViewGroup) calendar.getChildAt(0)).getChildAt(1).performClick();
        click(row(schedule.findViewById(R.id.time_recycler_view), 2), R.id.time_txt);
        click(schedule, R.id.btnproceed);
        Payment payment = Backend.next(schedule, Payment.class);
        assertEquals("$40", text(payment, R.id.bill_total_txt));
        assertEquals("$0", text(payment, R.id.discount_txt));
        assertEquals("$50", text(payment, R.id.deliverycharges_txt));
        // Payment repeats the cart's figures: 40 + 50 with no discount = 90.
        assertEquals("$90", text(payment, R.id.topay_txt));
        click(payment, R.id.btnproceed);
        // Placing the order is a request; the wait ends once the screen starts the next one.
        Backend.waitForStart(payment);

        Success success = Backend.next(payment, Success.class);
        assertTrue(text(success, R.id.transactiontxt).startsWith("#AR"));
        assertEquals("Amber House", text(success, R.id.details_txt));
        assertEquals("90", text(success, R.id.ordertotal_txt));
        assertEquals("cod", text(success, R.id.paymenttype_txt));
        click(success, R.id.btncontinue);
        // Continue returns home with CLEAR_TOP set. The server's cart list is then empty and the
        // session's item count is "0".
        assertTrue((Backend.next(success, PerfumeMain.class).getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(0, Backend.post(StringConstants.CARTLIST_URL, "user_id", uid).optJSONArray("list").length());
        assertEquals("0", new SessionManagement(success).getUserDetails().get("customeritems"));
    }

    @Test
    public void orderHistoryShowsTheOrderAndTakesAReview() {
        inCart("1", "201", "301");
        // Reads the cart line's id back from the server, so the order can be placed directly
        // without the checkout screens.
        String cartId = Backend.post(StringConstants.CARTLIST_URL, "user_id", uid).optJSONArray("list").optJSONObject(0).optString("cart_id");
        // The date "2099-1-5" is expected on the history row as "Jan 05,2099".
        String transaction = Backend.post(StringConstants.SCHEDULEDELIVERY_URL, "user_id", uid, "vendor_id", "1", "cart_id", cartId,
                "gift_cart_id", "", "coupon_code", "", "total_amount", "90", "delivery_charges", "50", "payment_type", "cod",
                "date", "2099-1-5", "time", "10:00 AM - 12:00 PM", "address", "12,Kuwait City,Sharq")
                .optJSONObject("Order Details").optString("transaction_id");
        PerfumeMain main = Robolectric.setupActivity(PerfumeMain.class);
        // First opens history and leaves for the newsletter before its reply is handled, then
        // opens history again and waits for its rows.
        Backend.openAndLeave(main, R.id.hist);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.hist, 0);
        shadowOf(Looper.getMainLooper()).idle();
        waitForReplies();
        View order = row(main.findViewById(R.id.reclerView), 0);
        assertEquals("Royal Oud - 50 ml (Mens)", text(order, R.id.itemname));
        assertEquals("#" + transaction, text(order, R.id.transactionid));
        assertEquals("Jan 05,2099", text(order, R.id.expected_delivery));
        assertEquals("On the way", text(order, R.id.deliverystatus));

        click(order, R.id.reviewbtn);
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        RatingBar stars = dialog.findViewById(R.id.ratingbar);
        click(dialog, R.id.submitbtn);
        assertEquals("Please give a rating", ShadowToast.getTextOfLatestToast());
        stars.setRating(3);
        // Setting the rating back to 0 still fails the rating check, even with text entered; the
        // toast was cleared so the assertion sees a new one.
        stars.setRating(0);
        ((EditText) dialog.findViewById(R.id.et_review)).setText("Lovely");
        ShadowToast.reset();
        click(dialog, R.id.submitbtn);
        waitForReplies();
        assertEquals("Please give a rating", ShadowToast.getTextOfLatestToast());
        stars.setRating(4);
        ((EditText) dialog.findViewById(R.id.et_review)).setText("");
        // A rating with empty text is refused for the missing review.
        click(dialog, R.id.submitbtn);
        assertEquals("Please write a review", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_review)).setText("Lasts all day");
        click(dialog, R.id.submitbtn);
        waitForToast("Thank you for your review");

        Revievs reviews = Robolectric.buildActivity(Revievs.class,
                new Intent(RuntimeEnvironment.getApplication(), Revievs.class).putExtra("vendor_id", "1")).setup().get();
        waitForReplies();
        // Vendor 1 now has three reviews, with the new one first.
        assertEquals("3 ratings and reviews", text(reviews, R.id.totalratingscount));
        assertEquals("Lasts all day", text(row(reviews.findViewById(R.id.reclerView), 0), R.id.reviewtxt));
    }
}
