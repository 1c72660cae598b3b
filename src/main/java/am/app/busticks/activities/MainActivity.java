/*
 * Shows the tours list as the first fragment and exposes that same fragment instance through
 * getTourFragment.
 */
package am.app.busticks.activities;

import am.app.busticks.fragments.ToursFragment;

import android.os.Bundle;

public class MainActivity extends NavigationControllerActivity{
    private ToursFragment toursFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toursFragment = ToursFragment.newInstance();
        replaceFragment(toursFragment);
    }

    /**
     * Returns null until onCreate has run.
     */
    @Override
    public ToursFragment getTourFragment() {
        return toursFragment;
    }
}
