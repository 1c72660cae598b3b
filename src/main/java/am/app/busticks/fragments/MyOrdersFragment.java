/*
 * Lists the user's orders from the API and lets each be opened or cancelled. loadOrders fetches
 * the list on view creation and on pull-to-refresh and swaps it into MyOrdersAdapter. Item taps
 * hand an OrderDetailsFragment to the container activity, and cancel taps call cancelOrder, which
 * marks the given order object cancelled in place instead of reloading. The SwipeRefreshLayout
 * spinner serves as the loading indicator for both requests, and both callbacks of each request
 * turn it off again.
 */
package am.app.busticks.fragments;

import am.app.busticks.R;
import am.app.busticks.adapters.MyOrdersAdapter;
import am.app.busticks.client.ApiManager;
import am.app.busticks.client.Results;
import am.app.busticks.utils.Utils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyOrdersFragment extends StackFragment {
    private static final String TAG = MyOrdersFragment.class.getSimpleName();

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Starts as an empty list and is replaced by the response body on each successful load.
     */
    private List<Results.Order> mOrders;
    LinearLayoutManager mLayoutManager;
    private MyOrdersAdapter mMyOrdersAdapter;
    private RecyclerView mRecyclerView;

    public MyOrdersFragment() {
        super(TAG);
    }

    public static MyOrdersFragment newInstance() {
        Bundle args = new Bundle();
        MyOrdersFragment fragment = new MyOrdersFragment();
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
        return inflater.inflate(R.layout.fragment_my_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initRecyclerView must come first, since loadOrders uses the mSwipeRefreshLayout it looks
        // up.
        initRecyclerView(view);
        loadOrders();
        setTitle(R.string.label_nav_my_order);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Gives the adapter its click listener before attaching it, so taps and cancel taps on any row
     * reach mOnItemClickListener.
     */
    private void initRecyclerView(View view) {
        mOrders = new ArrayList<>();
        mMyOrdersAdapter = new MyOrdersAdapter(getActivity());
        mMyOrdersAdapter.setOnItemClickListener(mOnItemClickListener);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_ordes_fragment);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.main_red);
        mRecyclerView = view.findViewById(R.id.recycler_view_my_orders);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mMyOrdersAdapter);
        mRecyclerView.scrollToPosition(mMyOrdersAdapter.getItemCount() - 1);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The layout already shows its spinner on a swipe; loadOrders sets it again and clears
            // it when the request finishes.
            loadOrders();
        }
    };

    /**
     * Offline it shows the toast and stops the spinner. Online, a response with a body clears the
     * adapter and adds all orders; a null body, as Retrofit returns for non-2xx status, keeps the
     * current rows. In both cases the spinner and any progress dialog are cleared.
     */
    public void loadOrders() {
        if (!Utils.isOnline(getActivity())) {
            Utils.showNetworkToast(getActivity());
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
            Call<ArrayList<Results.Order>> call = ApiManager.getApiClient(getActivity()).getOrders();
            call.enqueue(new Callback<ArrayList<Results.Order>>() {
                @Override
                public void onResponse(Call<ArrayList<Results.Order>> call, Response<ArrayList<Results.Order>> response) {
                    if (response.body() != null) {
                        mOrders = response.body();
                        mMyOrdersAdapter.clear();
                        mMyOrdersAdapter.addOrders(mOrders);
                    }
                    dismissProgressDialog();
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<ArrayList<Results.Order>> call, Throwable t) {
                    // A failed request keeps the current rows and only stops the spinner.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private MyOrdersAdapter.OnItemClickListener mOnItemClickListener = new MyOrdersAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(Results.Order order) {
            // Offline it shows a plain long toast instead of the shared network toast and opens
            // nothing.
            if (!Utils.isOnline(getActivity())) {
                Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_LONG).show();
            } else {

                // The tapped order goes to the details screen, which is handed to the container
                // activity's putFragment.
                OrderDetailsFragment orderDetailsFragment = OrderDetailsFragment.newInstance(order);
                getContainerActivity().putFragment(orderDetailsFragment);
            }

        }

        @Override
        public void onCancelClicked(final Results.Order order, View view) {
            cancelOrder(order);
        }
    };

    /**
     * Sends a cancel request by order id. On a response with a body, the order object passed in is
     * changed in place to order_state "cancelled" and the whole list is redrawn, so no reload is
     * needed; a null body or a failure leaves the state unchanged. Offline it shows the toast and
     * leaves the spinner as it is.
     */
    public void cancelOrder(final Results.Order order) {
        if (!Utils.isOnline(getActivity())) {
            Utils.showNetworkToast(getActivity());
            dismissProgressDialog();
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
            Call<ResponseBody> call = ApiManager.getApiClient(getActivity()).cancelOrder(order.id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.body() != null) {
                        order.order_state = "cancelled";
                        mMyOrdersAdapter.notifyDataSetChanged();
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }
}
