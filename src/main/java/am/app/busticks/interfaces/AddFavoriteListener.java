package am.app.busticks.interfaces;

import am.app.busticks.client.Results;

/**
 * Told when a destination's favourite flag changes on another screen.
 */
public interface AddFavoriteListener {
    void change(Results.Destination destination);
}
