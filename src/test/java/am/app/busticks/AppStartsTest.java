/*
 * Checks the launch path with no API server running. SplashActivity forwards to MainActivity and
 * finishes. MainActivity then opens on the tours screen with the app title and the search menu,
 * even though its tour request gets no answer.
 */
package am.app.busticks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.app.busticks.activities.MainActivity;
import am.app.busticks.activities.SplashActivity;
import am.app.busticks.fragments.ToursFragment;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartsTest {

    @Test
    public void launcherOpensToursScreen() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Splash calls finish right after starting MainActivity, so it is already finishing here.
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Fragment commits run asynchronously, so a short idle lets the transaction land before
        // getCurrentFragment is read.
        TestSupport.idle(100);
        assertTrue(main.getCurrentFragment() instanceof ToursFragment);
        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
        // mToolbar is read directly, so this field must stay visible to this package.
        assertNotNull(main.mToolbar.getMenu().findItem(R.id.item_menu_fragment_tours_search));
        // No server answers here: the grid stays empty.
        assertEquals(0, ((android.support.v7.widget.RecyclerView) main.findViewById(R.id.recycler_view_tours)).getAdapter().getItemCount());
    }
}
