package am.app.busticks;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Lets the main looper run while the app's requests to the stub server are answered.
 */
public class TestSupport {

    /**
     * Starts the stub API server at the address that the app's base-URL setting names.
     */
    public static ApiServer startServer() throws Exception {
        return new ApiServer(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).start();
    }

    /**
     * Runs the main looper until the condition holds, for at most about 5 s (its clock moves
     * 1 ms a turn).
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            try {
                if (condition.getAsBoolean()) {
                    return true;
                }
            } catch (RuntimeException viewNotBuiltYet) {
                // asked again on the next turn
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Runs the main looper for the given time, so that answers that come back in it are handled.
     */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
