package am.app.busticks.activities;

import am.app.busticks.R;
import am.app.busticks.fragments.StackFragment;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Shows one framework fragment at a time in R.id.fragment_container, which the subclass's layout
 * holds.
 */
public abstract class FragmentStackContainerActivity extends BaseActivity {

    /**
     * Shows the fragment as the root screen: the back stack is emptied first.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager manager = getFragmentManager();
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction()
                .replace(R.id.fragment_container, fragment, getTag(fragment))
                .commit();
    }

    /**
     * Shows the fragment over the current one; Back returns to that one.
     */
    public void putFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, getTag(fragment))
                .addToBackStack(getTag(fragment))
                .commit();
    }

    public Fragment getCurrentFragment() {
        return getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String getTag(Fragment fragment) {
        return fragment instanceof StackFragment ? ((StackFragment) fragment).getFragmentTag() : null;
    }
}
