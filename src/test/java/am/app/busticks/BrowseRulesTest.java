/*
 * Checks the offer rules in Results.Offer (duration, time, date, destination and currency
 * formatting, and the weekly and daily lists of run dates) and DateUtils.getNextFirstWeekDate, all
 * on objects built in memory without a server. Only the favourites test starts MainActivity, and
 * it feeds in destinations directly to check that the list is sorted by title. The class doesn't
 * extend AppTestCase, so it calls the row and title helpers statically.
 */
package am.app.busticks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import am.app.busticks.activities.MainActivity;
import am.app.busticks.client.Results;
import am.app.busticks.fragments.FavoriteToursFragment;
import am.app.busticks.utils.DateUtils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Without the AppTestCase base class there is no test server, and only the favourites test needs
 * an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

    /**
     * The offer, date and translation types are inner classes, so each instance is created through
     * an enclosing Results with results.new. Dates get a 10:30:00 time after the yyyy-MM-dd part,
     * and start_time is set to the same clock time.
     */
    private static Results.Offer offer(String repeatPeriod, String start, String end) {
        Results results = new Results();
        Results.Offer offer = results.new Offer();
        offer.repeat_period = repeatPeriod;
        offer.start_date = results.new Date();
        offer.start_date.date = start + " 10:30:00";
        offer.end_date = results.new Date();
        offer.end_date.date = end + " 10:30:00";
        offer.start_time = "10:30:00";
        return offer;
    }

    @Test
    public void offerFormatting() {
        Context context = RuntimeEnvironment.getApplication();
        Results.Offer offer = offer("one-off", "2027-01-05", "2027-01-05");
        // Duration is read as hours. 200 hours is 168 + 24 + 8, which makes one week, one day and
        // eight hours.
        offer.duration = "200";
        assertEquals("1 week 1 day 8 hours", offer.getFormattedDuration(context));
        // 337 hours is 2 × 168 + 1. Both the day part and the zero count are left out, giving two
        // weeks and one hour.
        offer.duration = "337";
        assertEquals("2 weeks 1 hour", offer.getFormattedDuration(context));
        // A duration that isn't a number makes the formatter return start_time unchanged.
        offer.duration = "soon";
        assertEquals("10:30:00", offer.getFormattedDuration(context));

        // The time drops its seconds. For a one-off offer, the formatted date and the filter date
        // are both the start date without its time.
        assertEquals("10:30", offer.getFormattedTime());
        assertEquals("2027-01-05", offer.getFormattedDate());
        assertEquals("2027-01-05", offer.getFilterDate());
        offer.destinations = new ArrayList<>(Arrays.asList("Yerevan", "Garni"));
        assertEquals("Yerevan, Garni", offer.getFormattedDestinations());
        // An empty destination list gives an empty string with no stray separator.
        offer.destinations.clear();
        assertEquals("", offer.getFormattedDestinations());

        // Each currency code maps to the sign in its pair. GEL comes back unchanged as its own
        // code.
        String[][] signs = {{"USD", "$"}, {"EUR", "€"}, {"GBP", "£"}, {"AMD", "֏"}, {"GEL", "GEL"}};
        for (String[] sign : signs) {
            offer.currency = sign[0];
            assertEquals(sign[1], offer.getCurrencySymbol());
        }
    }

    @Test
    public void periodDates() {
        // The weekly offer runs from today for 30 days. Its dates are Mondays strictly after
        // today, and the 30 days after today hold either four or five Mondays, which is the range
        // the size check allows.
        LocalDate today = LocalDate.now();
        Results.Offer weekly = offer("regular-weekly", today.toString(), today.plusDays(30).toString());
        weekly.day_of_week = "Mon";
        List<String> mondays = weekly.getPeriodDates();
        assertTrue(mondays.size() >= 4 && mondays.size() <= 5);
        for (String day : mondays) {
            LocalDate date = LocalDate.parse(day);
            assertEquals(DayOfWeek.MONDAY, date.getDayOfWeek());
            assertTrue(date.isAfter(today));
        }
        // A weekly offer's filter date is its first listed run date. Asking a weekly offer for
        // daily dates gives an empty list.
        assertEquals(mondays.get(0), weekly.getFilterDate());
        assertEquals(0, weekly.getDailyPeriodDates().size());

        // A daily offer's dates begin tomorrow, not today, and the list is capped at 30 entries
        // even though the offer runs for 90 days. Asking a daily offer for weekly dates gives an
        // empty list.
        Results.Offer daily = offer("regular-daily", today.toString(), today.plusDays(90).toString());
        List<String> days = daily.getDailyPeriodDates();
        assertEquals(today.plusDays(1).toString(), days.get(0));
        assertEquals(today.plusDays(1).toString(), daily.getDailyFilterDate());
        assertTrue(days.size() <= 30);
        assertEquals(0, daily.getPeriodDates().size());
    }

    @Test
    public void nextFirstWeekDate() {
        // 2026-12-16 is a Wednesday.
        assertEquals("2026-12-21", DateUtils.getFormattedDate(DateUtils.getNextFirstWeekDate("2026-12-16", "Mon")));
        // Starting from a Wednesday, Mon gives the Monday five days later and Wed gives the start
        // day itself. The unrecognised name any gives the Saturday three days later.
        assertEquals("2026-12-16", DateUtils.getFormattedDate(DateUtils.getNextFirstWeekDate("2026-12-16", "Wed")));
        assertEquals("2026-12-19", DateUtils.getFormattedDate(DateUtils.getNextFirstWeekDate("2026-12-16", "any")));
    }

    /**
     * Destinations are passed in out of alphabetical order, each with a single translation and
     * marked favourite, and the list must show them sorted by title.
     */
    @Test
    public void favouritesAreListedByTitle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<Results.Destination> favourites = new ArrayList<>();
        for (String title : new String[]{"Lake Sevan", "Dilijan", "Tatev"}) {
            Results results = new Results();
            Results.Destination destination = results.new Destination();
            Results.Translations translation = results.new Translations();
            translation.title = title;
            destination.translations = new ArrayList<>(Arrays.asList(translation));
            destination.is_favorite = true;
            favourites.add(destination);
        }
        main.putFragment(FavoriteToursFragment.newInstance(favourites));
        // The fragment's list view is not present until the transaction runs, so the test polls
        // for it before reading rows.
        assertTrue(TestSupport.waitFor(() -> main.findViewById(R.id.recycler_favorite_tours) != null));
        RecyclerView list = main.findViewById(R.id.recycler_favorite_tours);
        assertEquals("Dilijan", BrowseJobsTest.title(AppTestCase.row(list, 0)));
        assertEquals("Lake Sevan", BrowseJobsTest.title(AppTestCase.row(list, 1)));
        assertEquals("Tatev", BrowseJobsTest.title(AppTestCase.row(list, 2)));
    }
}
