/*
 * Robolectric tests of the account flows against AppTestCase's stub server: favourites, sign-in
 * from each protected entry point, logout, country choice and language switch. Each step clicks
 * real views, then uses TestSupport.waitFor for asynchronous API answers or UI changes. The result
 * is checked on screen and, where state lives on the server, through request. The tests rely on
 * the stub's fixed data, such as which destination sits in which grid row and the ids they carry.
 */
package am.app.busticks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.app.busticks.activities.MainActivity;
import am.app.busticks.activities.NavigationControllerActivity;
import am.app.busticks.activities.SplashActivity;
import am.app.busticks.activities.WelcomeActivity;
import am.app.busticks.fragments.ChooseLanguageFragment;
import am.app.busticks.fragments.FavoriteToursFragment;
import am.app.busticks.fragments.TourDetailsFragment;
import am.app.busticks.fragments.ToursFragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestCase {

    @Test
    public void favouritesOnCardsDetailsAndTheirScreen() throws Exception {
        // Signing in before launch means the first tour load already carries the user's token.
        signInAs("david@example.com");
        MainActivity main = launch();
        // Row 1 is the destination the server records as id "2", which the favourites list later
        // titles Lake Sevan.
        View sevan = row(grid(main), 1);
        sevan.findViewById(R.id.layout_fragment_tours_header_favorite).performClick();
        // The heart's selected state changes asynchronously after the click, so it is polled
        // rather than read at once.
        assertTrue(TestSupport.waitFor(() -> sevan.findViewById(R.id.image_fragment_tours_header_favorite).isSelected()));
        // The server's list is checked as the record of truth, with ids as strings in the order
        // they were added.
        assertEquals("[\"2\"]", request("GET", "user/favorites", null));

        row(grid(main), 0).performClick();
        // Waiting for the companies list as well as the fragment means the details content is
        // built before the heart is read.
        assertTrue(TestSupport.waitFor(() -> main.getCurrentFragment() instanceof TourDetailsFragment
                && main.findViewById(R.id.recycler_view_tour_companies) != null));
        // A short idle lets pending main-thread work settle before the heart's state is read.
        TestSupport.idle(200);
        View heart = main.findViewById(R.id.image_fragment_tours_header_favorite);
        // Row 0, id "1", is not yet a favourite.
        assertFalse(heart.isSelected());
        main.findViewById(R.id.layout_fragment_tours_header_favorite).performClick();
        assertTrue(TestSupport.waitFor(heart::isSelected));
        // A new favourite is appended, so ["2"] plus this destination gives ["2","1"].
        assertEquals("[\"2\",\"1\"]", request("GET", "user/favorites", null));
        // The details screen's change reached the card's list.
        assertEquals(2, main.getTourFragment().getFavoriteDestinations().size());

        main.findViewById(R.id.layout_nav_bar_favorites).performClick();
        assertTrue(TestSupport.waitFor(() -> main.getCurrentFragment() instanceof FavoriteToursFragment));
        RecyclerView favourites = main.findViewById(R.id.recycler_favorite_tours);
        // Both favourites appear, matched by title at rows 0 and 1.
        assertEquals("Garni", BrowseJobsTest.title(row(favourites, 0)));
        assertEquals("Lake Sevan", BrowseJobsTest.title(row(favourites, 1)));
        // Removing the first row's favourite drops it from both the list and the server, leaving
        // only id "2".
        row(favourites, 0).findViewById(R.id.layout_fragment_tours_header_favorite).performClick();
        assertTrue(TestSupport.waitFor(() -> favourites.getAdapter().getItemCount() == 1));
        assertEquals("[\"2\"]", request("GET", "user/favorites", null));
        // Opening a favourite shows its details, whose title becomes the activity title.
        row(favourites, 0).performClick();
        assertTrue(TestSupport.waitFor(() -> "Lake Sevan".equals(main.getTitle().toString())));

        // A screen whose subclass gives no tours list opens favourites empty.
        NoToursActivity noTours = Robolectric.buildActivity(NoToursActivity.class).setup().get();
        // getTourFragment returns null here, so this checks that the favourites screen opens with
        // no tours list to take favourites from.
        noTours.findViewById(R.id.layout_nav_bar_favorites).performClick();
        assertTrue(TestSupport.waitFor(() -> noTours.getCurrentFragment() instanceof FavoriteToursFragment));
        assertEquals(0, ((RecyclerView) noTours.findViewById(R.id.recycler_favorite_tours)).getAdapter().getItemCount());
    }

    /**
     * Test-only subclass that starts on the language screen and reports no tours fragment.
     */
    public static class NoToursActivity extends NavigationControllerActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A non-tours fragment gives the container content without ever creating the tours
            // grid.
            replaceFragment(ChooseLanguageFragment.newInstance());
        }

        @Override
        public ToursFragment getTourFragment() {
            return null;
        }
    }

    @Test
    public void signInFromEachPlaceThenHeaderLogOutAndPromo() throws Exception {
        MainActivity main = launch();
        // While signed out, the drawer hides Log out.
        assertEquals(View.GONE, main.findViewById(R.id.layout_nav_bar_log_out).getVisibility());
        // Each of these needs a signed-in user, so each click must start WelcomeActivity for a
        // result instead of opening its screen.
        int[] places = {R.id.layout_nav_bar_messages, R.id.layout_nav_bar_my_order,
                R.id.layout_nav_bar_favorites, R.id.image_nav_header_user_avatar};
        for (int place : places) {
            main.findViewById(place).performClick();
            // getNextStartedActivityForResult consumes the recorded start, so each pass of the
            // loop sees only its own click.
            assertSignIn(shadowOf(main).getNextStartedActivityForResult());
        }
        // Favouriting a card while signed out also goes to sign-in, and this intent is kept to
        // deliver the result later.
        row(grid(main), 1).findViewById(R.id.layout_fragment_tours_header_favorite).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertSignIn(signIn);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, signIn.intent).setup().get();
        // With the e-mail empty, the click only sets the field error and sends nothing, so the
        // activity keeps running.
        welcome.findViewById(R.id.label_welcome_sign_in).performClick();
        EditText email = welcome.findViewById(R.id.input_welcome_email);
        assertEquals(welcome.getString(R.string.email_required), email.getError().toString());
        assertFalse(welcome.isFinishing());

        // The server is down: a toast, and the screen stays.
        mServer.stop();
        // The e-mail is set once and reused for the retry after the server restarts.
        email.setText("anna@example.com");
        welcome.findViewById(R.id.label_welcome_sign_in).performClick();
        assertTrue(TestSupport.waitFor(() ->
                welcome.getString(R.string.sign_in_failed).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(welcome.isFinishing());

        // mServer is reassigned so the @After method stops the new server, not the one already
        // stopped.
        mServer = TestSupport.startServer();
        welcome.findViewById(R.id.label_welcome_sign_in).performClick();
        assertTrue(TestSupport.waitFor(welcome::isFinishing));
        // RESULT_OK is what tells the caller that the sign-in succeeded.
        assertEquals(WelcomeActivity.RESULT_OK, shadowOf(welcome).getResultCode());

        // The result is handed to MainActivity by hand, as onActivityResult would receive it.
        shadowOf(main).receiveResult(signIn.intent, WelcomeActivity.RESULT_OK, null);
        // The drawer header shows the signed-in user's first and last name from the stub's answer.
        assertEquals("Anna Petrosyan",
                ((TextView) main.findViewById(R.id.label_nav_header_name_surname)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_nav_bar_log_out).getVisibility());
        // A promotion dialog follows this sign-in and is found as the latest AlertDialog shown.
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.lucky_you), ((TextView) promo
                .findViewById(R.id.label_fragment_offers_description_name)).getText().toString());
        // The tours reload with Anna's favourite marked.
        assertTrue(TestSupport.waitFor(() ->
                row(grid(main), 1).findViewById(R.id.image_fragment_tours_header_favorite).isSelected()));
        // Row 0 stays unmarked, so only the user's stored favourites show as selected.
        assertFalse(row(grid(main), 0).findViewById(R.id.image_fragment_tours_header_favorite).isSelected());
    }

    @Test
    public void logOutClearsUserAndRestarts() throws Exception {
        signInAs("anna@example.com");
        MainActivity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_nav_bar_log_out).getVisibility());
        main.findViewById(R.id.layout_nav_bar_log_out).performClick();
        // Logout leaves an empty token, which ApiManager's interceptor treats as no Authorization
        // header.
        assertEquals("", Preferences.getAccessToken(main));
        Intent splash = shadowOf(main).getNextStartedActivity();
        // The restart goes through SplashActivity, which opens MainActivity again.
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // A fresh MainActivity shows that the cleared user persists beyond the old screen's views.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, next.findViewById(R.id.layout_nav_bar_log_out).getVisibility());
    }

    @Test
    public void locationListsCountriesAndReloadsTours() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.layout_nav_bar_location).performClick();
        // The countries come from the server, and the stub lists five of them.
        assertTrue(TestSupport.waitFor(() -> {
            RecyclerView countries = main.findViewById(R.id.recycler_view_countries);
            return countries != null && countries.getAdapter().getItemCount() == 5;
        }));
        View georgia = row(main.findViewById(R.id.recycler_view_countries), 1);
        assertEquals("Georgia", ((TextView) georgia.findViewById(R.id.label_country_name)).getText().toString());
        georgia.performClick();
        // The country is stored by its name, which ApiManager then sends in the X-Country header.
        assertEquals("Georgia", Preferences.getCountry(main));
        assertEquals("Georgia", ((TextView) main.findViewById(R.id.label_nav_choose_location)).getText().toString());
        // The reload under the new country header returns two destinations, with Tbilisi first.
        assertTrue(TestSupport.waitFor(() -> main.getCurrentFragment() instanceof ToursFragment
                && grid(main).getAdapter().getItemCount() == 2));
        assertEquals("Tbilisi", BrowseJobsTest.title(row(grid(main), 0)));

        // Started again from the launcher, the drawer shows the stored country.
        Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Georgia", label(again, R.id.label_nav_choose_location));
    }

    @Test
    public void languageSwitchesToRussianAndBack() throws Exception {
        MainActivity main = launch();
        // chooseLanguage returns the relaunched MainActivity, because the old one keeps the
        // strings it already loaded.
        MainActivity russian = chooseLanguage(main, R.id.layout_language_ru);
        assertEquals("ru", Preferences.getLocale(russian));
        assertEquals("Русский", label(russian, R.id.label_nav_choose_language));
        // The new activity loads its title after BaseActivity applies the stored locale, so the
        // title comes out in Russian.
        assertEquals("Бастикс", russian.getTitle().toString());
        // The tours reload with Accept-Language set to ru, so the stub's names come back in
        // Russian.
        assertTrue(TestSupport.waitFor(() -> grid(russian).getAdapter().getItemCount() == 4));
        assertEquals("Гарни", BrowseJobsTest.title(row(grid(russian), 0)));

        // Switching back from the Russian screen runs the same path in the other direction.
        MainActivity english = chooseLanguage(russian, R.id.layout_language_en);
        assertEquals("English", label(english, R.id.label_nav_choose_language));
        assertEquals("Busticks", english.getTitle().toString());
    }

    /**
     * Opens the language screen and checks which row is highlighted. It then clicks the language
     * already in use, expecting no restart, and clicks row, returning the MainActivity started by
     * the relaunch intent.
     */
    private static MainActivity chooseLanguage(MainActivity main, int row) throws Exception {
        main.findViewById(R.id.layout_nav_bar_languages).performClick();
        assertTrue(TestSupport.waitFor(() -> main.getCurrentFragment() instanceof ChooseLanguageFragment));
        // The current language's row is marked, the other is not.
        boolean toRussian = row == R.id.layout_language_ru;
        assertEquals(main.getColor(R.color.main_red_language_alpha),
                strip(main, toRussian ? R.id.layout_view_language_english_part : R.id.layout_view_language_arm_part));
        assertEquals(main.getColor(R.color.language_alpha_color),
                strip(main, toRussian ? R.id.layout_view_language_arm_part : R.id.layout_view_language_english_part));
        // The language already set does nothing.
        main.findViewById(toRussian ? R.id.layout_language_en : R.id.layout_language_ru).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(row).performClick();
        Intent relaunch = shadowOf(main).getNextStartedActivity();
        assertNotNull(relaunch);
        // CLEAR_TOP makes the relaunched MainActivity replace the existing one instead of sitting
        // above it.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity next = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        // A short idle lets main-thread work posted during setup run before the caller checks the
        // screen.
        TestSupport.idle(100);
        return next;
    }

    private static int strip(MainActivity main, int id) {
        // The highlight is read as a plain ColorDrawable background, and a strip with any other
        // drawable type would throw ClassCastException.
        return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
    }

    private static String label(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void assertSignIn(ShadowActivity.IntentForResult started) {
        assertEquals(WelcomeActivity.class.getName(), started.intent.getComponent().getClassName());
        // Every protected entry point must start sign-in with this same request code, so one
        // result handler covers them all.
        assertEquals(101, started.requestCode);
    }
}
