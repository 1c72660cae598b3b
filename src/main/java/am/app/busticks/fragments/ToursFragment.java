/*
 * Shows destinations from the API in a swipe-to-refresh grid and lets the user search them, open a
 * tour's details and mark favorites. Loading starts in onViewCreated, which sets up the views
 * through init and then calls loadData. When an access token is stored, loadData hands off to
 * loadFavorites, which flags the loaded items through applyFavorites before they reach the
 * adapter. mDestinations holds the list last loaded, and mFavorites holds favorite ids as strings;
 * favorite toggles here and in the details screen keep mFavorites current so that later searches
 * are flagged correctly.
 */
package am.app.busticks.fragments;

import am.app.busticks.Preferences;
import am.app.busticks.R;
import am.app.busticks.activities.NavigationControllerActivity;
import am.app.busticks.activities.WelcomeActivity;
import am.app.busticks.adapters.DestinationAdapter;
import am.app.busticks.client.ApiManager;
import am.app.busticks.client.Results;
import am.app.busticks.interfaces.AddFavoriteListener;
import am.app.busticks.utils.Utils;
import am.app.busticks.widgets.SpacesItemDecoration;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ToursFragment extends StackFragment {

    private static final String TAG = ToursFragment.class.getSimpleName();
    private NavigationControllerActivity mControllerActivity;
    private DestinationAdapter mDestinationAdapter;
    /**
     * Replaced as a whole by each non-empty full load and by each search response; applyFavorites
     * changes the flags of the items inside it.
     */
    private ArrayList<Results.Destination> mDestinations;
    private RecyclerView mRecyclerView;
    private TextView mEmptyText;
    private static final int LIMIT = 10;
    GridLayoutManager mLayoutManager;
    private String mSearchWord;
    /**
     * Favorite destination ids kept as strings. Stays null until a favorites response with items
     * arrives or a favorite is first toggled, so every writer creates the list before adding to
     * it.
     */
    private List<String> mFavorites;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Request code used when the login screen is started through the controller activity.
     */
    public static final int REQUEST_FOR_LOGIN = 101;

    private int mOffset = 0;
    /**
     * Passed to each TourDetailsFragment so that a favorite change made there updates this grid.
     * The id is removed first and added back only when the item is now a favorite, so repeated
     * changes to the same destination do not add extra copies.
     */
    private AddFavoriteListener mAddFavoriteListener = new AddFavoriteListener() {
        @Override
        public void change(Results.Destination destination) {
            mDestinationAdapter.changeFavoriteStatus(destination);
            // Searches mark their results from mFavorites, so it follows the change too.
            if (mFavorites == null) {
                mFavorites = new ArrayList<String>();
            }
            mFavorites.remove(String.valueOf(destination.id));
            if (destination.is_favorite) {
                mFavorites.add(String.valueOf(destination.id));
            }
        }
    };


    /**
     * Opening details needs a network connection, and toggling a favorite needs a stored access
     * token; in either case the grid itself is left unchanged.
     */
    private DestinationAdapter.OnItemClickListener mOnItemClickListener = new DestinationAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(Results.Destination destination) {
            if (!Utils.isOnline(getActivity())){
                Utils.showNetworkToast(getActivity());
            }else {
                // The details screen receives the destination's id, its current favorite flag and
                // the favorite listener above.
                TourDetailsFragment tourDetailsFragment = TourDetailsFragment.newInstance(destination.id, destination.is_favorite);
                tourDetailsFragment.setAddFavoriteListener(mAddFavoriteListener);
                getContainerActivity().putFragment(tourDetailsFragment);
            }
        }
        @Override
        public void onFavoriteClicked(final Results.Destination destination, final View view) {
            // An empty or null token means the user is not logged in. The login screen is started
            // instead and the favorite is not toggled.
            if (TextUtils.isEmpty(Preferences.getAccessToken(getActivity()))) {
                Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                mControllerActivity.startActivityForResult(intent, REQUEST_FOR_LOGIN);
            } else {
                Call<ResponseBody> call = null;
                // The current flag picks the request: an existing favorite is deleted, otherwise
                // it is added.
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
                        // Only a 200 response flips the flag, the button's selected state and
                        // mFavorites. Other codes and failures only close the progress dialog.
                        if (response.code() == 200) {
                            destination.is_favorite = !destination.is_favorite;
                            view.setSelected(destination.is_favorite);
                            if (mFavorites == null) {
                                mFavorites = new ArrayList<String>();
                            }
                            if (destination.is_favorite) {
                                mFavorites.add(String.valueOf(destination.id));
                            } else {
                                mFavorites.remove(String.valueOf(destination.id));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        dismissProgressDialog();
                    }
                });
            }
        }
    };

    public ToursFragment() {
        // The TAG string is the name handed to StackFragment.
        super(TAG);
    }

    public static ToursFragment newInstance() {
        // The arguments bundle stays empty; nothing in this class reads it back.
        Bundle args = new Bundle();
        ToursFragment fragment = new ToursFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the search item is added.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tours, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Assumes the container is a NavigationControllerActivity. The field must be set before
        // favorite clicks, menu handling or loadFavorites use it.
        mControllerActivity = (NavigationControllerActivity) getContainerActivity();
        setTitle(getString(R.string.app_name));
        // init must run before loadData, because loadData uses the empty label, the refresh layout
        // and the adapter that init creates.
        init(view);
        if (!Utils.isOnline(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_LONG).show();
        } else {
            showLoading();
            loadData();
        }
    }

    /**
     * Builds the adapter, the refresh layout and the grid. If offline, it also shows the empty
     * label and closes any progress dialog.
     */
    private void init(View view) {
        mEmptyText = view.findViewById(R.id.label_empty_text);
        if (!Utils.isOnline(getActivity())) {
            Utils.showNetworkToast(getActivity());
            dismissProgressDialog();
            mEmptyText.setVisibility(View.VISIBLE);
        }else {
            mEmptyText.setVisibility(View.GONE);
        }
        // Starts empty until the first response replaces it.
        mDestinations = new ArrayList<>();
        mDestinationAdapter = new DestinationAdapter(getActivity());
        mDestinationAdapter.setOnItemClickListener(mOnItemClickListener);
        int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.padding_small_2);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_tours_fragment);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.main_red);

        // The column count comes from resources, and the header spans all of it. For example, with
        // 2 columns the header at position 0 gets span 2 and each destination gets 1, so
        // destinations sit in pairs.
        int column = getActivity().getResources().getInteger(R.integer.tours_grid_span);
        RecyclerView.ItemDecoration itemDecoration = new SpacesItemDecoration(padding);
        mLayoutManager = new GridLayoutManager(getActivity(), column);
        // The grid has 2 columns. Every view type except the header takes one column, so those
        // items sit two per row.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                // the header takes the full row
                switch (mDestinationAdapter.getItemViewType(position)) {
                    case DestinationAdapter.TYPE_HEADER:
                        spanSize = column;
                        break;
                }
                return spanSize;
            }
        });

        mRecyclerView = view.findViewById(R.id.recycler_view_tours);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setAdapter(mDestinationAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        // Only the search item is handled here. Returning false for other items lets the normal
        // menu handling continue.
        switch (item.getItemId()) {
            case R.id.item_menu_fragment_tours_search:
                mControllerActivity.showSearchField();
                mControllerActivity.setFocusableToSearch();
                break;
            default:
                isHandled = false;
        }
        return isHandled;
    }

    /**
     * Fetches the full destination list. When offline, it shows the empty label and stops both the
     * progress dialog and the refresh spinner.
     */
    public void loadData() {
        if (!Utils.isOnline(getActivity())) {
            Utils.showNetworkToast(getActivity());
            dismissProgressDialog();
            mEmptyText.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
        }else {
            mEmptyText.setVisibility(View.GONE);
            Call<ArrayList<Results.Destination>> call = ApiManager.getApiClient(getActivity()).getAllDestinations();
            call.enqueue(new Callback<ArrayList<Results.Destination>>() {
                @Override
                public void onResponse(Call<ArrayList<Results.Destination>> call, @NonNull Response<ArrayList<Results.Destination>> response) {
                    // A null or empty body only shows the empty label. mDestinations and the
                    // adapter keep their previous contents.
                    if (response.body() != null && response.body().size() > 0) {
                        mDestinations = response.body();
                        // A null activity means the fragment is detached. The method returns here,
                        // before the progress dialog and the spinner are stopped.
                        if(getActivity() == null){
                            return;
                        }
                        // When logged out, the list goes straight to the adapter. When logged in,
                        // filling the adapter is left to loadFavorites so that items are flagged
                        // first.
                        if (TextUtils.isEmpty(Preferences.getAccessToken(getActivity()))) {
                            mDestinationAdapter.clear();
                            mDestinationAdapter.addDestinations(mDestinations);
                        } else {
                            loadFavorites();
                        }
                        mEmptyText.setVisibility(View.GONE);
                    } else {
                        mEmptyText.setVisibility(View.VISIBLE);
                    }
                    // Runs while any loadFavorites request is still pending.
                    dismissProgressDialog();
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<ArrayList<Results.Destination>> call, Throwable t) {
                    dismissProgressDialog();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Fetches the user's favorite ids, flags matching destinations, then refills the adapter with
     * mDestinations whatever the result.
     */
    public void loadFavorites() {
        Call<List<String>> call = ApiManager.getApiClient(mControllerActivity).getFavorite();
        call.enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                dismissProgressDialog();
                // A non-200 or empty response leaves mFavorites and the item flags as they were,
                // but the adapter is still refilled.
                if (response.code() == 200) {
                    if (response.body() != null && response.body().size() > 0) {
                        mFavorites = response.body();
                        applyFavorites();
                    }
                }
                mDestinationAdapter.clear();
                mDestinationAdapter.addDestinations(mDestinations);
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                dismissProgressDialog();
                // Without favorites the destinations are still shown.
                mDestinationAdapter.clear();
                mDestinationAdapter.addDestinations(mDestinations);
            }
        });

    }


    /**
     * For each favorite id, scans mDestinations and sets the first match to favorite. Flags are
     * only ever set to true here. For example, with favorites "3" and "8" and destination ids 1 to
     * 5, only id 3 is marked. A non-numeric id string makes Integer.valueOf throw.
     */
    private void applyFavorites() {
        if (mFavorites != null) {
            for (String fid : mFavorites) {
                for (Results.Destination destination : mDestinations) {
                    if (destination.id == Integer.valueOf(fid)) {
                        destination.is_favorite = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Search results replace mDestinations and are flagged from mFavorites. Unlike loadData, an
     * empty result still clears the grid. On failure the grid is left unchanged.
     */
    public void searchDestinations(String word) {
        Call<ArrayList<Results.Destination>> call = ApiManager.getApiClient(getActivity()).getSearchedDestinations(word);
        call.enqueue(new Callback<ArrayList<Results.Destination>>() {
            @Override
            public void onResponse(Call<ArrayList<Results.Destination>> call, Response<ArrayList<Results.Destination>> response) {
                if (response.body() != null) {
                    mDestinations = response.body();
                    applyFavorites();
                    mDestinationAdapter.clear();
                    mDestinationAdapter.addDestinations(mDestinations);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Results.Destination>> call, Throwable t) {

            }
        });
    }

    public void clearSearch() {
        // Reloading the full list also fetches favorites again when a token is stored.
        loadData();
    }

    /**
     * Reads from the adapter's data, not from mDestinations, so it reflects what the grid
     * currently shows. It returns an empty list when the adapter has no data.
     */
    public ArrayList<Results.Destination> getFavoriteDestinations() {
        ArrayList<Results.Destination> destinations = new ArrayList<Results.Destination>();
        if (mDestinationAdapter.getData() != null) {
            for (Results.Destination destination : mDestinationAdapter.getData()) {
                if (destination.is_favorite) {
                    destinations.add(destination);
                }
            }
        }
        return destinations;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Resets mOffset and reloads. The item count check runs right after the request is queued,
     * before any response, so it sees the adapter's current contents.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mOffset = 0;
            loadData();
            if (mDestinationAdapter.getItemCount() != 0){
                mEmptyText.setVisibility(View.GONE);
            }
        }
    };
}
