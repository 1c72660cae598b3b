/*
 * Exposes a static checkAssert hook that takes one boolean condition.
 */
package am.app.busticks.utils;

public class AssertUtils {

    public static void checkAssert(boolean condition) {
    }
}
