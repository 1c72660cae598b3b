/*
 * Shows one order and the offer it was placed for. The order comes in as a serialized argument
 * under the key "order", and is read once the view exists. The fragment then sets the screen
 * title, finds the labels and images, and asks the API for the offer by the order's offer id. When
 * the reply arrives, setData fills the screen from the offer and from the order's ticket count and
 * state. It also loads the agency logo and the cover image with Glide. setData needs both mOffer
 * and the views found in init.
 */
package am.app.busticks.fragments;

import am.app.busticks.R;
import am.app.busticks.client.ApiManager;
import am.app.busticks.client.Results;
import am.app.busticks.utils.Utils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailsFragment extends StackFragment {
    private static final String TAG = OrderDetailsFragment.class.getSimpleName();

    private TextView mTourName, mTourDate, mTourPrice, mTourType, mTourAgencyName, mTourTicketsCount, mTourDestination, mTourDescription,
            mTourDuration, mTourStartDate, mTourState;
    private ImageView mCompanyLogo;
    private ImageView mCover;

    private Results.Order mOrder;
    private Results.Offer mOffer;

    /**
     * After setData these hold the title and description of the offer's first translation. Until
     * then they are empty strings.
     */
    String mTitle = "", mDescription = "";

    public OrderDetailsFragment() {
        super(TAG);
    }

    /**
     * Build the fragment through this method. onViewCreated reads the order back from the "order"
     * argument key and casts it to Results.Order.
     */
    public static OrderDetailsFragment newInstance(Results.Order order) {
        Bundle args = new Bundle();
        args.putSerializable("order", order);

        OrderDetailsFragment fragment = new OrderDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also records the flag in StackFragment, so onCreateOptionsMenu is called for this
        // fragment and can clear the menu.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // mOrder must be set before loadOfferData runs, because the request is keyed by
        // mOrder.offer.id.
        mOrder = (Results.Order) getArguments().getSerializable("order");
        setTitle(getString(R.string.order));

        // The views must be bound first, because the reply's setData writes into the fields found
        // here.
        init(view);
        loadOfferData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu, so this screen shows no options of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void init(View root) {
        mTourName = root.findViewById(R.id.label_order_details_offer_name);
        mTourAgencyName = root.findViewById(R.id.label_order_details_agency_name);
        mTourState = root.findViewById(R.id.label_order_details_offer_state);
        mTourStartDate = root.findViewById(R.id.label_order_details_offer_start_date);
        mCompanyLogo = root.findViewById(R.id.image_view_order_details_offer_logo);
        mCover = root.findViewById(R.id.image_order_details_cover);
        mTourDate = root.findViewById(R.id.label_view_order_details_date);
        mTourPrice = root.findViewById(R.id.label_view_order_details_price);
        mTourType = root.findViewById(R.id.label_view_order_details_type);
        mTourTicketsCount = root.findViewById(R.id.label_view_order_details_ticket_count);
        mTourDestination = root.findViewById(R.id.label_view_order_details_destination);
        mTourDuration = root.findViewById(R.id.label_view_order_details_duration);
        mTourDescription = root.findViewById(R.id.label_fragment_order_details_ticket_tour_description);
    }

    public void setData() {
        // Only the first translation is used, so the list must hold at least one entry.
        mTitle = mOffer.translations.get(0).title;
        mTourName.setText(mTitle);

        Glide.with(getActivity())
                .load(mOffer.travel_agency.thumbnail)
                .into(mCompanyLogo);

        Glide.with(getActivity())
                .load(mOffer.thumbnail)
                .into(mCover);

        mTourDestination.setText(mOffer.getFormattedDestinations());
        mTourAgencyName.setText(mOffer.travel_agency.name);
        mTourDate.setText(mOffer.getFormattedDateTime());
        // The price and currency symbol are joined with one space. For example, a price of 25 with
        // symbol "$" shows "25 $".
        mTourPrice.setText(mOffer.price + " " + mOffer.getCurrencySymbol());
        mTourType.setText(mOffer.type);
        mTourTicketsCount.setText(mOrder.tickets);
        mTourState.setText(mOrder.order_state);
        mTourDuration.setText(mOffer.getFormattedDuration(getActivity()));

        mDescription = mOffer.translations.get(0).description;
        // A null or empty description hides the label entirely, so no blank gap is left. Otherwise
        // the label is made visible again in case it was hidden earlier.
        if (TextUtils.isEmpty(mDescription)) {
            mTourDescription.setVisibility(View.GONE);
        } else {
            mTourDescription.setVisibility(View.VISIBLE);
            mTourDescription.setText(mDescription);
        }

        // The start date shows the same formatted value as mTourDate.
        mTourStartDate.setText(mOffer.getFormattedDateTime());
    }

    /**
     * The spinner is dismissed on both success and failure; a response with no body leaves the
     * fields as laid out, and a failure shows the no-network toast.
     */
    public void loadOfferData() {
        showLoading();
        // The spinner is shown before the request is queued and stays up until one of the
        // callbacks below runs.
        Call<Results.Offer> call = ApiManager.getApiClient(getActivity()).getOffer(mOrder.offer.id);
        call.enqueue(new Callback<Results.Offer>() {
            @Override
            public void onResponse(Call<Results.Offer> call, Response<Results.Offer> response) {
                dismissProgressDialog();
                // A reply that comes after the user left this screen is dropped.
                if (response.body() != null && isAdded()) {
                    mOffer = response.body();
                    setData();
                }
            }

            @Override
            public void onFailure(Call<Results.Offer> call, Throwable t) {
                dismissProgressDialog();
                if (isAdded()) {
                    Utils.showNetworkToast(getActivity());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
