/*
 * Screen for picking one of five countries: each country row highlights its own strip, resets the
 * other four and reports the choice to the hosting NavigationControllerActivity. On view creation
 * the country stored in Preferences is matched against the five string constants to restore the
 * highlight without notifying the listener. A tap does the same highlight and then calls the
 * ChangeCountryListener so the owner can reload data. The choose methods and the click listener
 * use the strips found in initView, so initView has to run first.
 */
package am.app.busticks.fragments;

import am.app.busticks.Preferences;
import am.app.busticks.R;
import am.app.busticks.activities.NavigationControllerActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LocationFragment extends StackFragment {


    /**
     * Country names compared with the value read from Preferences; the match is exact, case
     * included, so a stored value outside these five leaves no row highlighted.
     */
    public static final String ARMENIA = "Armenia";
    public static final String GEORGIA = "Georgia";
    public static final String IRAN = "Iran";
    public static final String RUSSIA = "Russian Federation";
    public static final String TURKEY = "Turkey";
    private static final String TAG = LocationFragment.class.getSimpleName();


    /**
     * Strips recolored to mark the current selection; null until initView runs.
     */
    private LinearLayout mArmLayoutLocation;
    private LinearLayout mGeorgiaLayoutLocation;
    private LinearLayout mIranLayoutLocation;
    private LinearLayout mRussiaLayoutLocation;
    private LinearLayout mTurkeyLayoutLocation;
    /**
     * Set through newInstance or setChangeCountryListener and not put into the arguments Bundle,
     * so only an instance given a listener this way notifies anyone.
     */
    private ChangeCountryListener mChangeCountryListener;
    /**
     * Host activity, cast in onViewCreated; the cast throws ClassCastException if the container is
     * any other activity type.
     */
    private NavigationControllerActivity mControllerActivity;
    /**
     * Passes the class's simple name to the StackFragment constructor as its tag.
     */
    public LocationFragment() {
        super(TAG);
    }

    /**
     * Builds the fragment with an empty arguments Bundle and attaches the listener that
     * changeCountry will notify.
     */
    public static LocationFragment newInstance(ChangeCountryListener listener) {
        Bundle args = new Bundle();
        LocationFragment fragment = new LocationFragment();
        fragment.setChangeCountryListener(listener);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_locations, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.label_nav_location);
        // Must be set before any choose method runs, since each one ends by calling into this
        // activity.
        mControllerActivity = (NavigationControllerActivity)getContainerActivity();
        // initView comes before the country check because the choose methods recolor the strips it
        // looks up.
        initView(view);
        // Restores the saved choice: a stored "Georgia" fails the first test and matches the
        // second, so chooseGeorgia highlights that strip and tells the activity. changeCountry is
        // not called here, so the listener only hears about taps. Preferences.getCountry is read
        // again in each branch tested.
        if (Preferences.getCountry(getActivity()).equals(ARMENIA)) {
            chooseArmenia();
        } else if (Preferences.getCountry(getActivity()).equals(GEORGIA)) {
            chooseGeorgia();
        } else if (Preferences.getCountry(getActivity()).equals(IRAN)) {
            chooseIran();
        } else if (Preferences.getCountry(getActivity()).equals(RUSSIA)) {
            chooseRussia();
        } else if (Preferences.getCountry(getActivity()).equals(TURKEY)) {
            chooseTurkey();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items other components put in the shared menu, leaving this screen with only
        // what the superclass adds.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Wires the five tappable rows to one shared listener and caches the five highlight strips;
     * rows and strips are different views with separate ids.
     */
    public void initView(View view) {
        RelativeLayout layoutArmenia = view.findViewById(R.id.layout_location_fragment_armenia);
        RelativeLayout layoutGeorgia = view.findViewById(R.id.layout_location_fragment_georgia);
        RelativeLayout layoutIran = view.findViewById(R.id.layout_location_fragment_iran);
        RelativeLayout layoutRussia = view.findViewById(R.id.layout_location_fragment_russia);
        RelativeLayout layoutTurkey = view.findViewById(R.id.layout_location_fragment_turkey);

        layoutArmenia.setOnClickListener(mOnClickListener);
        layoutGeorgia.setOnClickListener(mOnClickListener);
        layoutIran.setOnClickListener(mOnClickListener);
        layoutRussia.setOnClickListener(mOnClickListener);
        layoutTurkey.setOnClickListener(mOnClickListener);

        mArmLayoutLocation = view.findViewById(R.id.layout_view_location_arm_part);
        mGeorgiaLayoutLocation = view.findViewById(R.id.layout_view_location_georgian_part);
        mIranLayoutLocation = view.findViewById(R.id.layout_view_location_iran_part);
        mRussiaLayoutLocation = view.findViewById(R.id.layout_view_location_russia_part);
        mTurkeyLayoutLocation = view.findViewById(R.id.layout_view_location_turkey_part);
    }
    /**
     * Routes a tap by view id to the matching choose method, then notifies the listener; any other
     * id falls to default and changes nothing. The activity's location is already updated when the
     * listener runs, and a tap on the already selected row still notifies it.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_location_fragment_armenia:
                    chooseArmenia();
                    changeCountry();
                    break;
                case R.id.layout_location_fragment_georgia:
                    chooseGeorgia();
                    changeCountry();
                    break;
                case R.id.layout_location_fragment_iran:
                    chooseIran();
                    changeCountry();
                    break;
                case R.id.layout_location_fragment_russia:
                    chooseRussia();
                    changeCountry();
                    break;
                case R.id.layout_location_fragment_turkey:
                    chooseTurkey();
                    changeCountry();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Marks Armenia with the red alpha color and sets the other four to the neutral alpha color,
     * so exactly one strip is highlighted after any choose call; the four methods below follow the
     * same pattern for their own country.
     */
    public void chooseArmenia() {
        mArmLayoutLocation.setBackgroundResource(R.color.main_red_language_alpha);
        mGeorgiaLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mIranLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mRussiaLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mTurkeyLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        // Throws NullPointerException if called before onViewCreated has set mControllerActivity.
        mControllerActivity.setLocationArmenia();

    }
    public void chooseGeorgia() {
        mGeorgiaLayoutLocation.setBackgroundResource(R.color.main_red_language_alpha);
        mArmLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mIranLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mRussiaLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mTurkeyLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mControllerActivity.setLocationGeorgia();
    }
    public void chooseIran() {
        mIranLayoutLocation.setBackgroundResource(R.color.main_red_language_alpha);
        mArmLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mGeorgiaLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mRussiaLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mTurkeyLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mControllerActivity.setLocationIran();
    }
    public void chooseRussia() {
        mRussiaLayoutLocation.setBackgroundResource(R.color.main_red_language_alpha);
        mArmLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mGeorgiaLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mIranLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mTurkeyLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mControllerActivity.setLocationRussia();
    }
    public void chooseTurkey() {
        mTurkeyLayoutLocation.setBackgroundResource(R.color.main_red_language_alpha);
        mArmLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mGeorgiaLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mIranLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mRussiaLayoutLocation.setBackgroundResource(R.color.language_alpha_color);
        mControllerActivity.setLocationTurkey();
    }
    /**
     * Tells the owner to reload data for the new country; with no listener set this does nothing.
     */
    public void changeCountry() {
        if (mChangeCountryListener!=null) {
            mChangeCountryListener.loadCountryData();
        }
    }
    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    public void setChangeCountryListener(ChangeCountryListener listener) {
        mChangeCountryListener = listener;
    }
    /**
     * Implemented by whoever creates the fragment; loadCountryData is called once per tap on a
     * country row.
     */
    public interface ChangeCountryListener {
        void loadCountryData();
    }
}
