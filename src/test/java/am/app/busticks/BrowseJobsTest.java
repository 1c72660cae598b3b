/*
 * Robolectric tests drive MainActivity against a local test server through tour browsing: the
 * destinations grid, search, the tour details screen with its offer filters and sorting, the
 * fallback when a tour can't load, and the drawer links. Each test starts from launch() and the
 * inherited server field mServer, then finds views by id and asserts on them. Server replies
 * arrive asynchronously, so assertions that depend on them poll with TestSupport.waitFor. Steps
 * that stop mServer assign a fresh TestSupport.startServer() to it before the test ends. The
 * static helpers at the bottom read offer rows, card titles and trigger refreshes; OrderJobsTest
 * and BrowseRulesTest reuse title and pullToRefresh.
 */
package am.app.busticks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.app.busticks.activities.MainActivity;
import am.app.busticks.fragments.ChooseLanguageFragment;
import am.app.busticks.fragments.TourDetailsFragment;
import am.app.busticks.fragments.ToursFragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.demono.AutoScrollViewPager;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs under Robolectric's simulated Android. launch, grid, row, signInAs and the mServer field
 * come from AppTestCase, whose code is not in these files.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest extends AppTestCase {

    /**
     * Covers four cases: the first load for the default country, a refresh after the stored
     * country changes, a signed-in refresh whose favourites request fails, and a start with no
     * network.
     */
    @Test
    public void toursListLoadsRefreshesAndShowsOffline() throws Exception {
        MainActivity main = launch();
        // Armenia, the default country: four destinations, the header card first.
        assertEquals(4, grid(main).getAdapter().getItemCount());
        // The adapter reports view type 0 for the first position, and that same row's title is the
        // first destination.
        assertEquals(0, grid(main).getAdapter().getItemViewType(0));
        assertEquals("Garni", title(row(grid(main), 0)));

        // The changed country is picked up by the refresh that follows. waitFor then polls until
        // the grid holds exactly two rows, so the title check below reads the new list.
        Preferences.setCountry(main, "Georgia");
        pullToRefresh(main.findViewById(R.id.swipe_refresh_layout_tours_fragment));
        assertTrue(TestSupport.waitFor(() -> grid(main).getAdapter().getItemCount() == 2));
        assertEquals("Tbilisi", title(row(grid(main), 0)));

        // Signed in, with the favourites request failing: Armenia's destinations still show.
        signInAs("anna@example.com");
        Preferences.setCountry(main, "Armenia");
        pullToRefresh(main.findViewById(R.id.swipe_refresh_layout_tours_fragment));
        // The looper waits while the list's answer comes; the favourites request then fails.
        Thread.sleep(1000);
        // Stopping the server only after the sleep lets the list reply land first, so only the
        // later favourites request fails. The grid still has to end with all four destinations.
        mServer.stop();
        assertTrue(TestSupport.waitFor(() -> grid(main).getAdapter().getItemCount() == 4));
        // A new server replaces the stopped one so the steps and tests that follow have a server
        // to call.
        mServer = TestSupport.startServer();

        // With no active network info, the connectivity service reports no connection. The
        // activity built afterwards must show the no-network toast and the empty-state label, and
        // its grid must have no rows.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.label_empty_text).getVisibility());
        assertEquals(0, grid(offline).getAdapter().getItemCount());
    }

    /**
     * Exercises the three ways a search starts (typing, the keyboard action and voice) and the
     * clear button that brings the full list back.
     */
    @Test
    public void searchByTypingKeyboardVoiceAndClear() throws Exception {
        MainActivity main = launch();
        // Opening search from the menu shows the toolbar field and gives it focus, so the next key
        // presses go to the input.
        shadowOf(main).clickMenuItem(R.id.item_menu_fragment_tours_search);
        EditText input = main.findViewById(R.id.input_toolbar_view_search);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_toolbar_search_field).getVisibility());
        assertTrue(input.hasFocus());

        // Typing searches 650 ms after the last edit.
        input.setText("g");
        // All three edits happen at the same virtual moment. Only the last one counts toward the
        // 650 ms wait, so a single search for "gar" runs.
        input.setText("ga");
        input.setText("gar");
        // After 600 ms plus the real-time idle, the 650 ms wait has not yet passed and the grid
        // must still show four rows. The next 60 ms takes the clock to 660 ms, past 650, and the
        // filtered list of one row appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestSupport.idle(300);
        assertEquals(4, grid(main).getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertTrue(TestSupport.waitFor(() -> grid(main).getAdapter().getItemCount() == 1));
        assertEquals("Garni", title(row(grid(main), 0)));

        // The keyboard's Search action searches at once from two characters, not with one.
        input.setText("t");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idle(300);
        assertEquals("Garni", title(row(grid(main), 0)));
        // Three characters with the Search action start the search at once, with no looper advance
        // needed before the wait.
        input.setText("tat");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(TestSupport.waitFor(() -> "Tatev".equals(title(row(grid(main), 0)))));

        // Voice: the recognizer's first result fills the field and is searched.
        main.findViewById(R.id.image_toolbar_view_search_by_voice).performClick();
        // Tapping the microphone must start the speech recognizer for a result. The test answers
        // it with two candidates, and only the first ends up in the field.
        Intent voice = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("sevan", "seven")));
        shadowOf(main).receiveResult(voice, MainActivity.RESULT_OK, result);
        assertEquals("sevan", input.getText().toString());
        // The looper is moved 700 ms ahead, past the 650 ms typing wait, before polling for the
        // voice search's result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(TestSupport.waitFor(() -> "Lake Sevan".equals(title(row(grid(main), 0)))));

        // Clear hides the field and the full list comes back.
        main.findViewById(R.id.image_toolbar_view_search_clear).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.layout_toolbar_search_field).getVisibility());
        assertTrue(TestSupport.waitFor(() -> grid(main).getAdapter().getItemCount() == 4));
    }

    /**
     * Walks the tour details screen: a reply arriving after the user left is dropped, the image
     * slider, sorting that survives type reloads, the people-count and date filters, and the
     * description dialog.
     */
    @Test
    public void tourDetailsFiltersSortsAndDescribes() throws Exception {
        MainActivity main = launch();
        // Left (Back) before its offers come, the screen drops their reply.
        row(grid(main), 0).performClick();
        // The pending transaction is run first so that a back-stack entry for the details screen
        // exists before it is popped.
        main.getFragmentManager().executePendingTransactions();
        main.getFragmentManager().popBackStackImmediate();
        // The 300 ms idle lets the late offers reply arrive. The tours list must still be the
        // current fragment afterwards.
        TestSupport.idle(300);
        assertTrue(main.getCurrentFragment() instanceof ToursFragment);

        row(grid(main), 0).performClick();
        // The second visit waits for all three offers. The activity title then shows the tour
        // name, and the slider holds one page per image.
        RecyclerView offers = waitForOffers(main, 3);
        assertEquals("Garni", main.getTitle().toString());
        AutoScrollViewPager slider = main.findViewById(R.id.pager_image_viewer);
        assertEquals(3, slider.getAdapter().getCount());

        // By price: 20 EUR, 25 USD, 9000 AMD. By date: the one-off in ten days comes last.
        Spinner sort = main.findViewById(R.id.spinner_sort_offer);
        // Spinner position 1 is price order, and the 100 ms idle lets the list redraw before the
        // names are read.
        sort.setSelection(1);
        TestSupport.idle(100);
        List<String> byPrice = Arrays.asList("Arshavner Akumb", "Ararat Travel", "Example Tours");
        assertEquals(byPrice, companies(offers));

        // Reloads for another type keep that order.
        main.findViewById(R.id.radio_fragment_tour_details_transfer).performClick();
        waitForOffers(main, 1);
        assertEquals("Caucasus Road", companies(offers).get(0));
        main.findViewById(R.id.radio_fragment_tour_details_tours).performClick();
        waitForOffers(main, 3);
        assertEquals(byPrice, companies(offers));
        // Position 0 is date order. In it the one-off offer, ten days out, takes the last of three
        // places (index 2).
        sort.setSelection(0);
        TestSupport.idle(100);
        assertEquals("Ararat Travel", companies(offers).get(2));

        // 16 people: the weekly offer has 15 places.
        main.findViewById(R.id.image_fragment_tour_details_people_count).performClick();
        // The people-count picker is the latest dialog. Its Set button copies the picker value to
        // the label and reloads the offers, and the list drops from three to two.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(16);
        picker.findViewById(R.id.set).performClick();
        assertEquals("16", ((TextView) main.findViewById(R.id.label_fragment_tour_details_people_count)).getText().toString());
        waitForOffers(main, 2);
        assertFalse(companies(offers).contains("Arshavner Akumb"));

        // A date on which, of those two, only the daily offer runs (the one-off is in ten days).
        LocalDate day = LocalDate.now().plusDays(3);
        main.findViewById(R.id.image_fragment_tour_details_calendar).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dateFragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog datePicker = (DatePickerDialog) dateFragment.getDialog();
        // DatePickerDialog months count from zero, hence the minus one. For a day that is the
        // fifth of March, the call passes month 2.
        datePicker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(50);
        // The label shows day.month.year without zero padding. For example, the fifth of March of
        // some year reads "5.3." followed by the year.
        assertEquals(day.getDayOfMonth() + "." + day.getMonthValue() + "." + day.getYear(),
                ((TextView) main.findViewById(R.id.label_fragment_tour_details_date)).getText().toString());
        waitForOffers(main, 1);
        assertEquals("Example Tours", companies(offers).get(0));

        // Tapping the description opens an alert dialog, and the tour's text appears in the
        // dialog's description field.
        main.findViewById(R.id.label_fragment_tour_details_description).performClick();
        AlertDialog description = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A pagan temple above the Azat river gorge.", ((TextView) description
                .findViewById(R.id.label_fragment_offers_description)).getText().toString());
    }

    /**
     * Checks that a tour id the server doesn't know, and later a request that fails outright, both
     * show the not-available toast and return to the tours list.
     */
    @Test
    public void unknownTourGivesToastAndToursList() throws Exception {
        MainActivity main = launch();
        // Id 999 has no tour on the server, so the details request fails and the screen falls back
        // to the list.
        main.putFragment(TourDetailsFragment.newInstance(999, false));
        assertTrue(TestSupport.waitFor(() ->
                main.getString(R.string.tour_not_available).equals(ShadowToast.getTextOfLatestToast())));
        TestSupport.idle(100);
        // The check compares identities: the screen shown must be the very instance that
        // getTourFragment returns, not a new list fragment.
        assertTrue(main.getCurrentFragment() == main.getTourFragment());

        // Search and the drawer go on working on the list shown.
        shadowOf(main).clickMenuItem(R.id.item_menu_fragment_tours_search);
        EditText input = main.findViewById(R.id.input_toolbar_view_search);
        input.setText("tat");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(TestSupport.waitFor(() -> grid(main).getAdapter().getItemCount() == 1
                && "Tatev".equals(title(row(grid(main), 0)))));
        main.findViewById(R.id.layout_nav_bar_languages).performClick();
        assertTrue(TestSupport.waitFor(() -> main.getCurrentFragment() instanceof ChooseLanguageFragment));

        // A failed request takes the same way back.
        mServer.stop();
        main.putFragment(TourDetailsFragment.newInstance(1, false));
        assertTrue(TestSupport.waitFor(() -> "This tour isn't available".equals(ShadowToast.getTextOfLatestToast())));
        TestSupport.idle(100);
        assertTrue(main.getCurrentFragment() == main.getTourFragment());
        mServer = TestSupport.startServer();
    }

    /**
     * Follows the drawer's home and languages entries, the store link with and without a store
     * app, and the terms and privacy links.
     */
    @Test
    public void drawerLinks() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.layout_nav_bar_languages).performClick();
        assertTrue(TestSupport.waitFor(() -> main.getCurrentFragment() instanceof ChooseLanguageFragment));
        // Home from the languages screen brings the tours list back with all four destinations.
        main.findViewById(R.id.layout_nav_bar_home).performClick();
        assertTrue(TestSupport.waitFor(() -> main.getCurrentFragment() instanceof ToursFragment
                && grid(main).getAdapter().getItemCount() == 4));

        row(grid(main), 0).performClick();
        assertTrue(TestSupport.waitFor(() -> main.getCurrentFragment() instanceof TourDetailsFragment));
        // Tapping home while a tour's details are open leaves the details screen current, even
        // after 100 ms.
        main.findViewById(R.id.layout_nav_bar_home).performClick();
        TestSupport.idle(100);
        assertTrue(main.getCurrentFragment() instanceof TourDetailsFragment);

        // No store app: the web store opens instead.
        String web = "http://play.google.com/store/apps/details?id=am.app.busticks";
        // With activity checking on, Robolectric fails any start whose intent no registered
        // activity resolves. Only the web link is registered at this point, so the store-app
        // intent fails and the web page must be the one started.
        shadowOf(main.getApplication()).checkActivities(true);
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser());
        main.findViewById(R.id.layout_nav_bar_rate_us).performClick();
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=am.app.busticks"));
        // Once the market intent resolves too, the same tap must open it instead of the web page.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(market, browser());
        main.findViewById(R.id.layout_nav_bar_rate_us).performClick();
        assertEquals(market.getData(), shadowOf(main).getNextStartedActivity().getData());

        // With checking off, the terms and privacy intents start without any resolver. Each must
        // carry ACTION_VIEW and the link stored in its string resource.
        shadowOf(main.getApplication()).checkActivities(false);
        main.findViewById(R.id.layout_nav_bar_terms_and_condition).performClick();
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(main.getString(R.string.term_of_use), terms.getDataString());
        main.findViewById(R.id.layout_nav_bar_privacy_policy).performClick();
        assertEquals(main.getString(R.string.privacy_policy), shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Builds a resolver entry with only a package and a class name set. This is all the shadow
     * package manager needs to report a match for an intent registered with it.
     */
    private static ResolveInfo browser() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "store.stand.in";
        info.activityInfo.name = "store.stand.in.Viewer";
        return info;
    }

    /**
     * Polls until the offers RecyclerView exists and holds exactly count rows. The null check
     * covers the time before the details view is inflated. Because the count must match exactly, a
     * list that passes through other sizes during a reload is waited out.
     */
    private static RecyclerView waitForOffers(MainActivity main, int count) throws Exception {
        assertTrue(TestSupport.waitFor(() -> {
            RecyclerView offers = main.findViewById(R.id.recycler_view_tour_companies);
            return offers != null && offers.getAdapter().getItemCount() == count;
        }));
        return main.findViewById(R.id.recycler_view_tour_companies);
    }

    /**
     * Reads each offer row's company name in adapter order. row comes from AppTestCase.
     */
    private static List<String> companies(RecyclerView offers) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < offers.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(offers, i).findViewById(R.id.label_tour_details_company_name)).getText().toString());
        }
        return names;
    }

    /**
     * Reads the header-name label of a card. Destination cards in both the tours grid and the
     * favourites list have this label.
     */
    static String title(View card) {
        return ((TextView) card.findViewById(R.id.label_fragment_tours_header_name)).getText().toString();
    }

    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Reads the layout's private mListener field by reflection and calls onRefresh directly,
        // so no swipe gesture has to be simulated. This depends on the support library keeping
        // that field name, and getDeclaredField throws NoSuchFieldException if it is gone.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
