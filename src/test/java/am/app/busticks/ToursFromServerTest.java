package am.app.busticks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import am.app.busticks.activities.MainActivity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ToursFromServerTest {
    private ApiServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void toursGridShowsDestinationsOfStoredCountry() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView grid = main.findViewById(R.id.recycler_view_tours);
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getItemCount() > 0));
        // Armenia, the default country, has four seeded destinations.
        assertEquals(4, grid.getAdapter().getItemCount());
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        TextView first = grid.getChildAt(0).findViewById(R.id.label_fragment_tours_header_name);
        assertEquals("Garni", first.getText().toString());
    }
}
