/*
 * Robolectric tests of the rules the app applies to offers and orders: which offer in a list is
 * flagged best, in what order a user's orders are listed and when each can be cancelled, how an
 * order's start date is formatted, and how the tour order screen bounds its ticket count and
 * checks an order before sending it. The two adapter tests build Results objects by hand, put the
 * adapter into a RecyclerView through bind, and click or inspect each row. The last test drives
 * TourOrderFragment inside a launched MainActivity. It waits with TestSupport.waitFor, which turns
 * the main looper until the fragment's labels are filled.
 */
package am.app.busticks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.app.busticks.activities.MainActivity;
import am.app.busticks.activities.WelcomeActivity;
import am.app.busticks.adapters.MyOrdersAdapter;
import am.app.busticks.adapters.OffersAdapter;
import am.app.busticks.client.Results;
import am.app.busticks.fragments.TourOrderFragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest extends AppTestCase {

    @Test
    public void bestOfferIsTheStrictlyCheapestOfThreeOrMore() {
        // For prices 25, 20 and 9000, only 20 is below both others, so only the second row is
        // flagged.
        assertEquals(Arrays.asList(false, true, false), bestFlags("25", "20", "9000"));
        // The lowest price, 20, appears twice, so no row is strictly cheapest and none is flagged.
        assertEquals(Arrays.asList(false, false, false), bestFlags("20", "20", "30"));
        // With two offers nothing is flagged even though 10 is cheaper, so the rule needs at least
        // three offers.
        assertEquals(Arrays.asList(false, false), bestFlags("10", "20"));
    }

    /**
     * Builds one offer per price, with ids 1, 2, ... in argument order, then clicks every row. It
     * returns the isBest value the adapter hands its click listener for each click, so the
     * assertions compare flags position by position with the prices.
     */
    private static List<Boolean> bestFlags(String... prices) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Results.Offer> offers = new ArrayList<>();
        for (int i = 0; i < prices.length; i++) {
            // Offer and Agency are inner classes, so each needs an enclosing Results instance to
            // be created.
            Results results = new Results();
            Results.Offer offer = results.new Offer();
            offer.id = i + 1;
            offer.price = prices[i];
            offer.currency = "USD";
            offer.type = "tour";
            offer.repeat_period = "one-off";
            offer.next_session_date = "2027-01-05";
            offer.start_time = "10:00:00";
            offer.travel_agency = results.new Agency();
            offer.travel_agency.name = "Agency " + i;
            offers.add(offer);
        }
        final List<Boolean> flags = new ArrayList<>();
        OffersAdapter adapter = new OffersAdapter(main);
        // The click listener is the only place the test sees isBest, and flags fills in click
        // order.
        adapter.setOnItemClickListener((offer, isBest) -> flags.add(isBest));
        adapter.addOffers(offers);
        RecyclerView list = bind(main, adapter);
        for (int i = 0; i < prices.length; i++) {
            row(list, i).performClick();
        }
        return flags;
    }

    @Test
    public void ordersNewestFirstAndCancelOnlyFortyEightHoursAhead() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Results results = new Results();
        List<Results.Order> orders = new ArrayList<>();
        // Each row holds an order id, the days from today to its start, and its state. Order 7
        // starts tomorrow, order 3 in three days, and order 5 in five days but is cancelled.
        Object[][] rows = {{3, 3, "paid"}, {7, 1, "paid"}, {5, 5, "cancelled"}};
        for (Object[] row : rows) {
            Results.Order order = results.new Order();
            order.id = (int) row[0];
            // The start is built from today's date, so the 48-hour boundary holds on any run: one
            // day ahead falls inside it and three days ahead falls outside.
            order.offer_start_date = LocalDate.now().plusDays((int) row[1]) + " 10:00:00";
            order.order_state = (String) row[2];
            order.tickets = "1";
            order.offer = results.new Offer();
            // The title is padded with spaces and the expected labels are not, so the test also
            // checks that the shown title is trimmed.
            order.offer.title = " Trip " + order.id + " ";
            order.offer.price = "10";
            order.offer.currency = "EUR";
            orders.add(order);
        }
        MyOrdersAdapter adapter = new MyOrdersAdapter(main);
        adapter.addOrders(orders);
        RecyclerView list = bind(main, adapter);
        // The expected order is by id, highest first (7, 5, 3), not by start date, which would
        // give 7, 3, 5.
        String[] titles = {"Trip 7", "Trip 5", "Trip 3"};
        // Only order 3 keeps its cancel icon: order 7 starts in one day, inside 48 hours, and
        // order 5 is already cancelled.
        int[] cancel = {View.GONE, View.GONE, View.VISIBLE};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], OrderJobsTest.text(row(list, i), R.id.label_my_order_company_name));
            assertEquals(cancel[i], row(list, i).findViewById(R.id.image_my_order_delete_order).getVisibility());
        }
    }

    @Test
    public void orderDateFormatting() {
        Results.Order order = new Results().new Order();
        order.offer_start_date = "2026-12-20 10:15:00";
        // The date-time drops the seconds, and the date drops the time as well.
        assertEquals("2026-12-20 10:15", order.getFormattedDateTime());
        assertEquals("2026-12-20", order.getFormattedDate());
        // A null start date formats to an empty string in both methods rather than throwing.
        order.offer_start_date = null;
        assertEquals("", order.getFormattedDateTime());
        assertEquals("", order.getFormattedDate());
    }

    @Test
    public void ticketBoundsAndOrderChecks() throws Exception {
        MainActivity main = launch();
        // The daily transfer has six places; it opens as the best offer.
        main.putFragment(TourOrderFragment.newInstance(104, 1, true, LocalDate.now().plusDays(1) + " 12:00"));
        // The start is built from today's date so it stays one day ahead on any run. The test
        // waits for the price label to be non-empty before it reads other labels or clicks
        // anything.
        assertTrue(TestSupport.waitFor(() -> !OrderJobsTest.text(main, R.id.label_view_order_tour_price).isEmpty()));
        assertEquals("Best offer: Yerevan to Garni", OrderJobsTest.text(main, R.id.label_fragment_oder_ticket_tour_name));
        // Ten presses each way exceed the six places: plus stops at 6 and minus stops at 1. The
        // buttons therefore never bring the count to 0, although the last case shows that a
        // fragment can open at 0.
        for (int i = 0; i < 10; i++) main.findViewById(R.id.image_view_order_tour_tickets_plus).performClick();
        assertEquals("6", OrderJobsTest.text(main, R.id.label_view_order_tour_tickets_count));
        for (int i = 0; i < 10; i++) main.findViewById(R.id.image_view_order_tour_tickets_minus).performClick();
        assertEquals("1", OrderJobsTest.text(main, R.id.label_view_order_tour_tickets_count));

        // Signed out, the order button asks to sign in.
        main.findViewById(R.id.layout_fragment_oder_ticket_tour_order_ticket).performClick();
        // When signed out, pressing order starts WelcomeActivity for a result. Robolectric records
        // that start, so no second activity actually runs.
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // No tickets chosen: a message, no order.
        signInAs("anna@example.com");
        // A new fragment for offer 101 opens with its count at 0 and an empty date string. The
        // wait makes sure it shows 0 before the order button is pressed.
        main.putFragment(TourOrderFragment.newInstance(101, 0, false, ""));
        assertTrue(TestSupport.waitFor(() -> "0".equals(OrderJobsTest.text(main, R.id.label_view_order_tour_tickets_count))));
        main.findViewById(R.id.layout_fragment_oder_ticket_tour_order_ticket).performClick();
        // The toast is compared with the app's own string resource, so the check does not depend
        // on the wording or the language.
        assertEquals(main.getString(R.string.tickets_count_validation), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only sets a vertical LinearLayoutManager and the adapter; the list is never attached to a
     * window.
     */
    private static RecyclerView bind(MainActivity main, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        list.setAdapter(adapter);
        return list;
    }
}
