/*
 * Exercises browsing through the real activities under Robolectric against the shop server, reset
 * before each test with a newly registered user logged in. Tests either set a device location and
 * start PerfumeMain, or open a vendor page directly by intent. They then click views and poll the
 * main looper with waitFor until the expected rows or toasts appear before asserting. Robolectric
 * only records the activities a screen starts, so each test reads the recorded intent from a
 * shadow and builds the next screen itself. After a filter screen's proceed or reset, the opening
 * screen is paused and resumed, and only then is its list expected to change.
 */
package com.torrorex.aromatus;

import static com.torrorex.aromatus.Backend.click;
import static com.torrorex.aromatus.Backend.row;
import static com.torrorex.aromatus.Backend.text;
import static com.torrorex.aromatus.Backend.waitFor;
import static com.torrorex.aromatus.Backend.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Backend keeps one static server, so this starts it on first use and otherwise resets it to
     * seed data. It then saves a session for a new user so screens that need a user id find one.
     */
    @Before
    public void backend() throws Exception {
        Backend.fresh();
        Backend.logIn("Mona", "mona@example.com");
    }

    /**
     * Waits until no ProgressDialog is showing, so no request is still pending when the next test
     * resets the server; after ten seconds waitFor fails the test instead.
     */
    @After
    public void replies() {
        Backend.waitForReplies();
    }

    private static RecyclerView vendorList(Activity main) {
        return main.findViewById(R.id.prdList);
    }

    private static int vendorCount(Activity main) {
        RecyclerView.Adapter adapter = vendorList(main).getAdapter();
        // -1 marks "no adapter yet", so a wait for 0 rows cannot pass before the screen has set
        // its list at all.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static String vendorName(Activity main, int position) {
        // row() first lays the list out at 480 by 8000 pixels so that the view holder for this
        // position exists.
        return text(row(vendorList(main), position), R.id.prdname);
    }

    @Test
    public void homeListsNearbyVendorsOnceLocationIsAllowed() {
        PerfumeMain main = Robolectric.setupActivity(PerfumeMain.class);
        // On setup the home screen asks for location permission, which Robolectric records as a
        // for-result start; that intent is answered by allowLocation below.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The last known place is set before the permission answer, so the load the answer
        // triggers sees these coordinates.
        Backend.locateAt(29.30, 48.05);
        Backend.allowLocation(main, request);
        // Three vendors are expected near this point, with Rose Atelier in row 0 and Musk Corner
        // last.
        waitFor(() -> vendorCount(main) == 3);
        View nearest = row(vendorList(main), 0);
        assertEquals("Rose Atelier", text(nearest, R.id.prdname));
        assertEquals("Womens", text(nearest, R.id.categories));
        assertEquals("0", text(nearest, R.id.rating));
        assertEquals("Starts from $45", text(nearest, R.id.startsFrom));
        assertEquals("Amber House", vendorName(main, 1));
        assertEquals("4.5", text(row(vendorList(main), 1), R.id.rating));
        assertEquals("Musk Corner", vendorName(main, 2));
        assertEquals(View.GONE, main.findViewById(R.id.emptydata_txt).getVisibility());
        nearest.performClick();
        Backend.waitForStart(main);
        // The tapped row starts the vendor page with the vendor id as a string extra; "2" is the
        // id this test expects for Rose Atelier.
        assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("vendorid"));

        // Switches to the newsletter before the home reply is handled; the test then passes only
        // if no spinner is left afterwards.
        Backend.openAndLeave(main, R.id.home);
    }

    @Test
    public void homeShowsTheEmptyTextWithNoVendorNear() {
        // locateAt also grants the permission, so setting it before setup lets the screen load
        // without an answered request.
        Backend.locateAt(24.7, 46.7);
        PerfumeMain main = Robolectric.setupActivity(PerfumeMain.class);
        waitFor(() -> main.findViewById(R.id.emptydata_txt).getVisibility() == View.VISIBLE);
        // 0 rather than -1 means an adapter was set that has no rows.
        assertEquals(0, vendorCount(main));
    }

    @Test
    public void searchSuggestsAVendorAndOpensItsPage() {
        Backend.locateAt(29.30, 48.05);
        PerfumeMain main = Robolectric.setupActivity(PerfumeMain.class);
        waitFor(() -> vendorCount(main) == 3);
        AutoCompleteTextView search = main.findViewById(R.id.search_bar_home);
        search.setText("Ros");
        // Suggestions arrive after a request, so the adapter count is polled; only Rose Atelier is
        // expected to match "Ros".
        waitFor(() -> search.getAdapter().getCount() == 1);
        // getView inflates the suggestion as the dropdown would, so its click handler can be
        // tested without showing the popup.
        View suggestion = search.getAdapter().getView(0, null, (android.view.ViewGroup) search.getParent());
        assertEquals("Rose Atelier", text(suggestion, R.id.item_name));
        click(suggestion, R.id.grid_of_item);
        // The start is read from the application's shadow rather than main's.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PerfumeDetails.class.getName(), page.getComponent().getClassName());
        assertEquals("2", page.getStringExtra("vendorid"));
    }

    @Test
    public void typeFilterShowsOneTypeAndResetShowsAll() {
        Backend.locateAt(29.30, 48.05);
        // A controller is kept so the test can pause and resume main once the filter screen is
        // done.
        ActivityController<PerfumeMain> controller = Robolectric.buildActivity(PerfumeMain.class).setup();
        PerfumeMain main = controller.get();
        waitFor(() -> vendorCount(main) == 3);

        FilterActivity filter = openFilter(main, R.id.image);
        click(filter, R.id.btnproceed);
        // With nothing checked, proceeding is refused with a toast and no filter is applied.
        assertEquals("Please choose an option", ShadowToast.getTextOfLatestToast());
        // Checking the type in row 2 is expected to leave only Amber House.
        click(row(filter.findViewById(R.id.recycler_view), 2), R.id.checkbox);
        click(filter, R.id.btnproceed);
        controller.pause().resume();
        waitFor(() -> vendorCount(main) == 1);
        assertEquals("Amber House", vendorName(main, 0));

        // Reset is clicked on a newly opened filter screen; after main resumes, all three vendors
        // are listed again.
        click(openFilter(main, R.id.image), R.id.resetbtn);
        controller.pause().resume();
        waitFor(() -> vendorCount(main) == 3);
    }

    /**
     * Clicks the button and builds FilterActivity from the intent that click recorded, since
     * Robolectric does not start it.
     */
    private static FilterActivity openFilter(Activity from, int button) {
        click(from, button);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
    }

    @Test
    public void vendorPageShowsStoreCategoriesPerfumesAndDescription() {
        PerfumeDetails page = Backend.openVendor("1", "Amber House");
        // Vendor 1's page is expected to show two page dots, two category rows and four perfumes
        // in its grid; see-all later lists five.
        assertEquals(2, ((LinearLayout) page.findViewById(R.id.viewPagerCountDots)).getChildCount());
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        GridView grid = page.findViewById(R.id.products_Gridview);
        assertEquals(4, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        // A grid name combines name, quantity and category on two lines.
        assertEquals("Royal Oud-50 ml\n(for Mens)", text(first, R.id.name_txt));
        assertEquals("$40", text(first, R.id.pricetxt));
        assertEquals(true, text(page, R.id.infotxt).startsWith("Amber House blends oud"));

        click(page, R.id.moredescriptn_btn);
        DescriptionActivity description = Backend.next(page, DescriptionActivity.class);
        // The description screen shows the same text as the page's info field.
        assertEquals(text(page, R.id.infotxt), text(description, R.id.infotxt));
    }

    @Test
    public void callAsksForThePermissionAndDialsOrSaysThereIsNoNumber() {
        PerfumeDetails page = Backend.openVendor("1", "Amber House");
        click(page, R.id.callbtn);
        // Calling first asks for CALL_PHONE; the test grants it and passes the result to the page
        // directly, with request code 1.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial intent carries the vendor's number as a tel: URI.
        assertEquals("tel:96550001111", call.getDataString());

        // Vendor 3 has no phone number, so calling shows a toast instead of asking.
        PerfumeDetails noPhone = Backend.openVendor("3", "Musk Corner");
        click(noPhone, R.id.callbtn);
        assertEquals("The vendor has no phone number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seeAllListsEveryPerfumeAndFiltersByCategory() {
        PerfumeDetails page = Backend.openVendor("1", "Amber House");
        click(page, R.id.see);
        ActivityController<SeeAllProductsActivity> controller =
                Robolectric.buildActivity(SeeAllProductsActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        SeeAllProductsActivity all = controller.get();
        GridView grid = all.findViewById(R.id.products_Gridview);
        // See-all lists five perfumes, one more than the vendor page's grid.
        assertEquals(5, grid.getAdapter().getCount());

        FilterActivity filter = openFilter(all, R.id.filterimage);
        // Checking category row 1 is expected to leave three perfumes, with Amber Night first.
        click(row(filter.findViewById(R.id.recycler_view), 1), R.id.checkbox);
        click(filter, R.id.btnproceed);
        controller.pause().resume();
        waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals("Amber Night-50 ml\n(for Mens)", text(grid.getAdapter().getView(0, null, grid), R.id.name_txt));

        click(openFilter(all, R.id.filterimage), R.id.resetbtn);
        controller.pause().resume();
        // After reset the count is asserted right after resume, without polling.
        assertEquals(5, grid.getAdapter().getCount());
    }

    @Test
    public void productDetailsShowsTheTappedPerfume() {
        PerfumeDetails page = Backend.openVendor("1", "Amber House");
        GridView grid = page.findViewById(R.id.products_Gridview);
        grid.getAdapter().getView(0, null, grid).performClick();
        ProductDetailsAct details = Backend.next(page, ProductDetailsAct.class);
        // Details load after a request; a non-empty price marks that the reply has arrived.
        waitFor(() -> text(details, R.id.pricetxt).length() > 0);
        // The details screen formats the name differently from the grid: the quantity and category
        // stay on one line.
        assertEquals("Royal Oud- 50 ml(for Mens)", text(details, R.id.pfname_weighttxt));
        assertEquals("Quantity: 50 ml", text(details, R.id.weight_txt));
        assertEquals(true, text(details, R.id.pricetxt).contains("40"));
        assertEquals("Dark oud with a touch of saffron.", text(details, R.id.infotxt));
        assertEquals(1, ((LinearLayout) details.findViewById(R.id.viewPagerCountDots)).getChildCount());

        // An unknown product id ends in the "Unknown perfume" toast.
        Robolectric.buildActivity(ProductDetailsAct.class, new Intent(RuntimeEnvironment.getApplication(), ProductDetailsAct.class)
                .putExtra("product_id", "999").putExtra("vendor_id", "1")).setup();
        waitForToast("Unknown perfume");
    }

    @Test
    public void reviewsShowTheSummaryAndTheNewestReviewFirst() {
        PerfumeDetails page = Backend.openVendor("1", "Amber House");
        click(page, R.id.ll1);
        Revievs reviews = Backend.next(page, Revievs.class);
        waitFor(() -> text(reviews, R.id.vendor_avgrating).length() > 0);
        assertEquals("4.5", text(reviews, R.id.vendor_avgrating));
        // Vendor 1 starts with two reviews averaging 4.5: one five-star review and no one-star
        // reviews.
        assertEquals("2 ratings and reviews", text(reviews, R.id.totalratingscount));
        assertEquals("(1)", text(reviews, R.id.fivestars_count));
        assertEquals("(0)", text(reviews, R.id.onestars_count));
        View newest = row(reviews.findViewById(R.id.reclerView), 0);
        assertEquals("Amber Night", text(newest, R.id.perfumename));
        assertEquals("Lovely amber.", text(newest, R.id.reviewtxt));

        Revievs none = Robolectric.buildActivity(Revievs.class,
                new Intent(RuntimeEnvironment.getApplication(), Revievs.class).putExtra("vendor_id", "2")).setup().get();
        waitFor(() -> none.findViewById(R.id.emptyreviews_txt).getVisibility() == View.VISIBLE);
    }

    @Test
    public void bookmarkListsTheVendorAndBookmarkingAgainTakesItOff() {
        PerfumeDetails page = Backend.openVendor("1", "Amber House");
        // The same button toggles the bookmark; the first tap adds it.
        click(page, R.id.bookmarkbtn);
        waitForToast("Added to your bookmarks");

        PerfumeMain main = Robolectric.setupActivity(PerfumeMain.class);
        shadowOf(main).clickMenuItem(R.id.action_bookmark);
        // The bookmark list may not exist until its screen is attached, hence the null check
        // inside the poll.
        waitFor(() -> main.findViewById(R.id.reclerView) != null && ((RecyclerView) main.findViewById(R.id.reclerView)).getAdapter().getItemCount() == 1);
        View bookmark = row(main.findViewById(R.id.reclerView), 0);
        assertEquals("Amber House", text(bookmark, R.id.vendor_name));
        click(bookmark, R.id.bookmark_row);
        // Tapping the bookmark row starts the vendor page for vendor 1.
        assertEquals("1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("vendorid"));

        // A second tap on the still-open page removes the bookmark, and reopening bookmarks shows
        // the empty view.
        click(page, R.id.bookmarkbtn);
        waitForToast("Removed from your bookmarks");
        shadowOf(main).clickMenuItem(R.id.action_bookmark);
        waitFor(() -> main.findViewById(R.id.empty_bookmarks) != null && main.findViewById(R.id.empty_bookmarks).getVisibility() == View.VISIBLE);
    }
}
