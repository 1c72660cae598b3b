package am.app.busticks;

import static org.junit.Assert.assertTrue;

import am.app.busticks.activities.MainActivity;
import am.app.busticks.models.User;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import apiserver.ApiServer;

/**
 * Runs each test against a fresh stub API server and starts the app the way its launcher does.
 */
public abstract class AppTestCase {
    protected ApiServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * MainActivity, once its tours grid holds the server's destinations.
     */
    protected MainActivity launch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> grid(main).getAdapter().getItemCount() > 0));
        return main;
    }

    protected static RecyclerView grid(MainActivity main) {
        return main.findViewById(R.id.recycler_view_tours);
    }

    /**
     * Lays the list out so that its rows exist, and returns row i.
     */
    protected static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    /**
     * Signs in on the server as WelcomeActivity does and stores the user the same way.
     */
    protected static User signInAs(String email) throws Exception {
        String answer = request("POST", "users", "{\"email\":\"" + email + "\"}");
        User user = new Gson().fromJson(answer, User.class);
        Preferences.setUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /**
     * Asks the server directly, with the stored user's token.
     */
    protected static String request(String method, String path, String body) throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization",
                "Bearer " + Preferences.getAccessToken(RuntimeEnvironment.getApplication()));
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400
                ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
