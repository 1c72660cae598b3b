/*
 * Shows a list of countries fetched from the API and reports the one the user taps. onViewCreated
 * casts the container activity to NavigationControllerActivity, builds the RecyclerView and
 * adapter in initView, starts loadCountries and, when the stored country is Armenia, pushes it to
 * the activity immediately. Each tapped row goes two ways: chooseCountry hands its nicename to the
 * activity's setLocation, and changeCountry forwards it to the ChangeCountryListener given to
 * newInstance, if there is one. initView must run before loadCountries, because the empty text and
 * the adapter both come from it.
 */
package am.app.busticks.fragments;

import am.app.busticks.Preferences;
import am.app.busticks.R;
import am.app.busticks.activities.NavigationControllerActivity;
import am.app.busticks.adapters.CountryAdapter;
import am.app.busticks.client.ApiManager;
import am.app.busticks.client.Results;
import am.app.busticks.utils.Utils;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CountryTestFragment extends StackFragment {
    private static final String TAG = CountryTestFragment.class.getSimpleName();
    /**
     * Assigned in onViewCreated; chooseCountry dereferences it, so it must not be called before
     * the view exists.
     */
    private NavigationControllerActivity mControllerActivity;

    private TextView mEmptyText;
    /**
     * Both calls receive the same nicename, so the activity and the listener always get the same
     * country for a tap.
     */
    CountryAdapter.OnItemClickListener mOnItemClickListener = new CountryAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(Results.Country country) {
            chooseCountry(country.nicename);
            changeCountry(country.nicename);
        }
    };

    private CountryAdapter mCountryAdapter;
    private RecyclerView mRecyclerView;
    private ArrayList<Results.Country> mCountries;
    private ChangeCountryListener mChangeCountryListener;

    /**
     * Compared with Preferences.getCountry in onViewCreated; a match is pushed to the activity
     * without any tap.
     */
    public final static String ARMENIA = "Armenia";

    /**
     * The listener is kept only in a field, not in the Bundle, so an instance built any other way,
     * such as through the no-argument constructor, has a null listener.
     */
    public static CountryTestFragment newInstance(ChangeCountryListener changeCountryListener) {
        Bundle args = new Bundle();
        CountryTestFragment fragment = new CountryTestFragment();
        fragment.setChangeCountryListener(changeCountryListener);
        fragment.setArguments(args);
        return fragment;
    }

    public CountryTestFragment() {
        super(TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_countries, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.label_nav_location);
        mControllerActivity = (NavigationControllerActivity) getContainerActivity();
        initView(view);
        loadCountries();
        // Runs right after the request is enqueued, without waiting for the list; a stored country
        // other than Armenia is not pushed to the activity here.
        if (Preferences.getCountry(getActivity()).equals(ARMENIA)) {
            chooseCountry(ARMENIA);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void initView(View view) {
        mEmptyText = view.findViewById(R.id.label_empty_text);
        // Offline, any progress dialog is dismissed and the empty text is shown; online it is
        // hidden, and the adapter is still built in either case.
        if (!Utils.isOnline(getActivity())) {
            Utils.showNetworkToast(getActivity());
            dismissProgressDialog();
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mEmptyText.setVisibility(View.GONE);
        }
        mCountryAdapter = new CountryAdapter(getActivity());
        mCountryAdapter.setOnItemClickListener(mOnItemClickListener);
        mRecyclerView = view.findViewById(R.id.recycler_view_countries);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mCountryAdapter);
    }

    public void chooseCountry(String countryName) {
        mControllerActivity.setLocation(countryName);
    }

    public void changeCountry(String countryName) {
        // With no listener, a tap only updates the activity's location.
        if (mChangeCountryListener != null) {
            mChangeCountryListener.loadCountryData(countryName);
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

    public void setChangeCountryListener(ChangeCountryListener changeCountryListener) {
        mChangeCountryListener = changeCountryListener;
    }

    public void loadCountries() {
        if (!Utils.isOnline(getActivity())) {
            Utils.showNetworkToast(getActivity());
            dismissProgressDialog();
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mEmptyText.setVisibility(View.GONE);
            Call<ArrayList<Results.Country>> call = ApiManager.getApiClient(getActivity()).getCountries();
            // The progress dialog shown here is dismissed by each of the two callbacks, whichever
            // one runs.
            showLoading();
            call.enqueue(new Callback<ArrayList<Results.Country>>() {
                @Override
                public void onResponse(@NonNull Call<ArrayList<Results.Country>> call, @NonNull Response<ArrayList<Results.Country>> response) {
                    dismissProgressDialog();
                    // A missing body leaves the current list as it is; a failed call hides the
                    // dialog and shows the empty text.
                    if (response.body() != null) {
                        // Only a non-null body reaches the adapter, which receives the whole list
                        // in one call.
                        mCountries = response.body();
                        mCountryAdapter.addCountries(mCountries);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ArrayList<Results.Country>> call, @NonNull Throwable t) {
                    dismissProgressDialog();
                    mEmptyText.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Implemented by the caller of newInstance; it receives the nicename of each tapped country.
     */
    public interface ChangeCountryListener {
        void loadCountryData(String name);
    }
}
