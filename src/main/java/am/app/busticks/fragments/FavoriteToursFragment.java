/*
 * Shows the favourite destinations passed in through newInstance, sorted by title, and lets the
 * user open one or toggle its favourite state. onViewCreated builds the list in init and calls
 * loadData only when online; loadData reads the destinations from the arguments, sorts them and
 * hands them to FavoritesAdapter. Tapping a row pushes TourDetailsFragment onto the container, and
 * tapping the favourite control calls the API to delete or add the favourite. On an HTTP 200 the
 * code flips the flag and removes the row.
 */
package am.app.busticks.fragments;

import am.app.busticks.Preferences;
import am.app.busticks.R;
import am.app.busticks.activities.NavigationControllerActivity;
import am.app.busticks.activities.WelcomeActivity;
import am.app.busticks.adapters.FavoritesAdapter;
import am.app.busticks.client.ApiManager;
import am.app.busticks.client.Results;
import am.app.busticks.models.Tour;
import am.app.busticks.utils.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass with list content {@link Results.Destination} items.
 * Use the {@link FavoriteToursFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FavoriteToursFragment extends StackFragment {
    private static final String TAG = FavoriteToursFragment.class.getSimpleName();

    private FavoritesAdapter mFavoritesAdapter;
    private RecyclerView mRecyclerView;

    private NavigationControllerActivity mControllerActivity;
    private ArrayList<Results.Destination> mDestinations;

    private Tour mTour;
    private String mSearchWord;

    private static final int LIMIT = 10;

    private int mOffset = 0;

    private FavoritesAdapter.OnItemClickListener mOnItemClickListener = new FavoritesAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(final Results.Destination destination) {
            // When offline, the tap only shows a toast and the screen stays where it is.
            if (!Utils.isOnline(getActivity())) {
                Utils.showNetworkToast(getActivity());
            } else {
                // Passes the destination's current favourite flag along with its id, so the
                // details screen starts from that state.
                getContainerActivity().putFragment(TourDetailsFragment.newInstance(destination.id, destination.is_favorite));
            }
        }

        @Override
        public void onFavoriteClicked(final Results.Destination destination, final View view, final int position) {
            // Without an access token the user is sent to WelcomeActivity. The result goes to the
            // activity's onActivityResult (REQUEST_FOR_LOGIN), not to this fragment.
            if (TextUtils.isEmpty(Preferences.getAccessToken(mControllerActivity))) {
                final Intent intent = new Intent(mControllerActivity, WelcomeActivity.class);
                mControllerActivity.startActivityForResult(intent, ToursFragment.REQUEST_FOR_LOGIN);
            } else {
                Call<ResponseBody> call;
                // The current flag picks the endpoint: an existing favourite is deleted, and
                // anything else is added.
                if (destination.is_favorite) {
                    call = ApiManager.getApiClient(getActivity()).deleteFavorite(destination.id);
                } else {
                    call = ApiManager.getApiClient(getActivity()).addFavorite(destination.id);
                }
                showLoading();
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        dismissProgressDialog();
                        // Only exactly 200 counts as success; another code, such as 204, leaves
                        // the flag, the view and the row untouched. For example, is_favorite true
                        // becomes false, the view is deselected, and the row at the captured
                        // position is removed.
                        if (response.code() == 200) {
                            destination.is_favorite = !destination.is_favorite;
                            view.setSelected(destination.is_favorite);
                            // The row is removed after either an add or a delete, using the
                            // position captured when the click happened.
                            mFavoritesAdapter.removeAt(position);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A failed call only hides the dialog, so the list stays as it was.
                        dismissProgressDialog();
                    }
                });
            }
        }
    };

    public FavoriteToursFragment() {
        super(TAG);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FavoriteToursFragment.
     */
    public static FavoriteToursFragment newInstance(ArrayList<Results.Destination> destinations) {
        Bundle args = new Bundle();
        // Stored as a Serializable under "destinations"; loadData reads it back by the same key.
        args.putSerializable("destinations", destinations);
        FavoriteToursFragment fragment = new FavoriteToursFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_tours, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mControllerActivity = (NavigationControllerActivity) getContainerActivity();
        setTitle(R.string.label_nav_favorites);
        init(view);
        // loadData runs only when online, even though it reads from the arguments; offline, the
        // list stays empty.
        if (Utils.isOnline(mControllerActivity)) {
            loadData();
        } else {
            Utils.showNetworkToast(getActivity());
        }
    }

    private void init(View view) {
        mDestinations = new ArrayList<>();
        mFavoritesAdapter = new FavoritesAdapter(getActivity());
        mFavoritesAdapter.setOnItemClickListener(mOnItemClickListener);
        mRecyclerView = view.findViewById(R.id.recycler_favorite_tours);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mFavoritesAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void loadData() {
        // Needs arguments built by newInstance; getArguments() returning null would fail here. The
        // cast is unchecked.
        ArrayList<Results.Destination> destinations = (ArrayList<Results.Destination>) getArguments().get("destinations");
        // Clearing first means a repeated call replaces the rows instead of appending duplicates.
        mFavoritesAdapter.clear();
        // Collections.sort reorders this same list object in place.
        Collections.sort(destinations, new Comparator<Results.Destination>() {
            @Override
            public int compare(Results.Destination o1, Results.Destination o2) {
                // Each destination needs at least one translation with a non-null title.
                // String.compareTo is case-sensitive, so "Zurich" sorts before "abc" because
                // uppercase letters have lower codes.
                return o1.translations.get(0).title.compareTo(o2.translations.get(0).title);
            }
        });
        mFavoritesAdapter.addDestinations(destinations);

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
