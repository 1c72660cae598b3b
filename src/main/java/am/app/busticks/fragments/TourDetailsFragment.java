/*
 * Shows one destination, fetched by the id passed to newInstance, with its title, description,
 * image slider, favourite flag and a list of offers. The list is filtered by offer type, start
 * date and seat count. onViewCreated binds the views, reads the arguments and sends the first
 * request. Each filter control then stores its value in mOfferType, mStartDate or mPlaceCount and
 * calls loadDataWithParams, so every request carries all three current filters. A response
 * replaces mDestination and redraws the screen. The sort spinner reorders mDestination.offers in
 * place and hands the list back to the adapter, and the favourite toggle flips the local flag only
 * after the server answers 200.
 */
package am.app.busticks.fragments;

import am.app.busticks.Preferences;
import am.app.busticks.R;
import am.app.busticks.activities.NavigationControllerActivity;
import am.app.busticks.activities.WelcomeActivity;
import am.app.busticks.adapters.OffersAdapter;
import am.app.busticks.client.ApiManager;
import am.app.busticks.client.Results;
import am.app.busticks.interfaces.AddFavoriteListener;
import am.app.busticks.utils.DateUtils;
import am.app.busticks.utils.KeyboardUtils;
import am.app.busticks.utils.Utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TourDetailsFragment extends StackFragment {
    private static final String TAG = TourDetailsFragment.class.getSimpleName();

    /**
     * Optional; it is only told about a favourite change when set, and a null value skips the
     * call.
     */
    private AddFavoriteListener mAddFavoriteListener;
    private NavigationControllerActivity mControllerActivity;

    private RelativeLayout mLayoutFavorite;
    private FrameLayout mImageViewerlayoutContainer;

    private ImageView mImageFavorite;
    private AppCompatRadioButton mRadioButtonTransfer;
    private AppCompatRadioButton mRadioButtonTour;
    private TextView mDate;
    private TextView mPeopleCount;
    private RecyclerView mRecyclerView;
    private TextView mEmptyTxt;


    Spinner mSpinner;
    private TextView mTourDescription;

    LinearLayoutManager mLayoutManager;
    private OffersAdapter mOffersAdapter;
    ArrayAdapter<String> mSpinnerAdapter;

    /**
     * Stays 0 until a date is picked; it is handed to DatePickerFragment as its "date" argument
     * each time the picker opens.
     */
    private long selectedDateInMilliseconds = 0;

    private Results.Destination mDestination;

    private ArrayList<String> mSliderImages;

    /**
     * Read from the "id" argument in onViewCreated and used for every offers request, so it must
     * be set before the first load.
     */
    int mDestinationId;
    /**
     * Starts from the "favorite" argument; on each reload it is refreshed from the previous
     * mDestination before the new body replaces it.
     */
    private boolean isFavorite;

    String mTitle = "";
    String mDescription = "";
    /**
     * The default matches the radio button the first request assumes; the radio listener rewrites
     * it to "transfer" or "tour".
     */
    String mOfferType = "tour";
    /**
     * Empty until a date is chosen, so the first requests send an empty start_date even though the
     * label shows today.
     */
    String mStartDate = "";
    String mNextSessionDate = "";
    /**
     * Kept as a String because it goes straight into the request parameters; the number picker and
     * the order screen parse it with Integer.valueOf.
     */
    String mPlaceCount = "1";

    public TourDetailsFragment() {
        super(TAG);
    }

    /**
     * The "id" and "favorite" keys must match the ones read back in onViewCreated.
     */
    public static TourDetailsFragment newInstance(int id, boolean isFavorite) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putBoolean("favorite", isFavorite);

        TourDetailsFragment fragment = new TourDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called, which empties the menu while this screen is
        // shown.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tour_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The container activity must be a NavigationControllerActivity; any other host throws
        // ClassCastException here.
        mControllerActivity = (NavigationControllerActivity) getContainerActivity();

        // Views and the adapter are bound before the request is sent, because the response
        // callback writes into them.
        init(view);
        initRecyclerView(view);
        initSpinner(view);

        mDestinationId = getArguments().getInt("id");
        isFavorite = getArguments().getBoolean("favorite", false);


        // First request: offer type "tour", empty start date, one available place.
        loadDataWithParams(mOfferType, "", mPlaceCount);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes the items other fragments or the activity added, so this screen shows no menu of
        // its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void init(View root) {
        mImageViewerlayoutContainer = root.findViewById(R.id.fragment_image_viewer_details_container);

        mLayoutFavorite = root.findViewById(R.id.layout_fragment_tours_header_favorite);
        mImageFavorite = root.findViewById(R.id.image_fragment_tours_header_favorite);
        mRadioButtonTransfer = root.findViewById(R.id.radio_fragment_tour_details_transfer);
        mRadioButtonTour = root.findViewById(R.id.radio_fragment_tour_details_tours);
        ImageView imageCalendar = root.findViewById(R.id.image_fragment_tour_details_calendar);
        ImageView imageSpinnerCalendar = root.findViewById(R.id.image_fragment_tour_details_spinner_calendar);
        ImageView imagePeople = root.findViewById(R.id.image_fragment_tour_details_people_count);
        ImageView imageSpinnerPeople = root.findViewById(R.id.image_fragment_tour_details_spinner_people_count);
        mDate = root.findViewById(R.id.label_fragment_tour_details_date);
        mPeopleCount = root.findViewById(R.id.label_fragment_tour_details_people_count);
        mTourDescription = root.findViewById(R.id.label_fragment_tour_details_description);

        mLayoutFavorite.setOnClickListener(mOnClickListener);
        imageCalendar.setOnClickListener(mOnClickListener);
        imageSpinnerCalendar.setOnClickListener(mOnClickListener);
        imagePeople.setOnClickListener(mOnClickListener);
        imageSpinnerPeople.setOnClickListener(mOnClickListener);
        mTourDescription.setOnClickListener(mOnClickListener);

        mRadioButtonTransfer.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mRadioButtonTour.setOnCheckedChangeListener(mOnCheckedChangeListener);


        // The label shows today's date without zero padding. Calendar months are zero-based, so
        // month index 2 is printed as 3, and day 5 reads "5.3." followed by the year.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        mDate.setText(day + "." + (month + 1) + "." + year);
    }


    private void initRecyclerView(View view) {
        mOffersAdapter = new OffersAdapter(getActivity());
        // mOnItemClickListener is a field initializer, so it already exists when this runs after
        // construction.
        mOffersAdapter.setOnItemClickListener(mOnItemClickListener);

        mRecyclerView = view.findViewById(R.id.recycler_view_tour_companies);
        mEmptyTxt = view.findViewById(R.id.label_fragment_tour_details_empty_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mOffersAdapter);
    }

    /**
     * Each response with images puts a new DetailsImageViewerFragment into the container in place
     * of the previous one; commit applies the change later, not at once.
     */
    private void initImageViewer(ArrayList<String> images) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DetailsImageViewerFragment imageViewerFragment = DetailsImageViewerFragment.newInstance(images);
        ft.replace(R.id.fragment_image_viewer_details_container, imageViewerFragment, "ImageViewerFragmentTourDetails");
        ft.commit();
    }

    /**
     * Spinner positions follow the order of sortTypes: position 0 sorts by date and position 1 by
     * price.
     */
    public void initSpinner(View view) {
        mSpinner = view.findViewById(R.id.spinner_sort_offer);

        String sortByDate = getActivity().getResources().getString(R.string.filter_by_date);
        String sortByPrice = getActivity().getResources().getString(R.string.filter_by_price);

        String[] sortTypes = {sortByDate, sortByPrice};

        mSpinnerAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item,
                sortTypes);
        mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mSpinnerAdapter);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the spinner's own position rather than the argument; loadData passes that
                // same position when it replays the selection.
                switch (mSpinner.getSelectedItemPosition()) {
                    case 0:
                        // onItemSelected can fire for the initial selection before any response
                        // has arrived. The null and size checks turn that call into a no-op. The
                        // first load stays in the order the server sent it; reloads are sorted
                        // again by the entry shown.
                        if (mDestination != null && mDestination.offers != null &&
                                mDestination.offers.size() > 0) {
                            // Earliest first: each offer's filter date is turned into milliseconds
                            // and the two Long values are compared.
                            Collections.sort(mDestination.offers, new Comparator<Results.Offer>() {
                                @Override
                                public int compare(Results.Offer o1, Results.Offer o2) {
                                    Long date1 = DateUtils.dateToMilliseconds(o1.getFilterDate());
                                    Long date2 = DateUtils.dateToMilliseconds(o2.getFilterDate());
                                    return date1.compareTo(date2);
                                }
                            });
                            // The sort changes mDestination.offers itself, so the order also holds
                            // for any later use of that list.
                            mOffersAdapter.restoreData(mDestination.offers);
                        }
                        break;
                    case 1:
                        if (mDestination != null && mDestination.offers != null &&
                                mDestination.offers.size() > 0) {
                            // Cheapest first, comparing the prices as Double values.
                            Collections.sort(mDestination.offers, new Comparator<Results.Offer>() {
                                @Override
                                public int compare(Results.Offer o1, Results.Offer o2) {
                                    Double price1 = Double.valueOf(o1.price);
                                    Double price2 = Double.valueOf(o2.price);
                                    return price1.compareTo(price2);
                                }
                            });
                            mOffersAdapter.restoreData(mDestination.offers);
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void loadData(int id, HashMap<String, String> params) {
        // Every callback path calls dismissProgressDialog before anything else, even when the
        // fragment is no longer attached.
        showLoading();

        Call<Results.Destination> call = ApiManager.getApiClient(getActivity()).getOffers(id, params);
        call.enqueue(new Callback<Results.Destination>() {
            @Override
            public void onResponse(Call<Results.Destination> call, Response<Results.Destination> response) {
                dismissProgressDialog();
                // A reply that comes after the user left this screen is dropped.
                if (!isAdded()) {
                    return;
                }

                if (response.code() == 200 && response.body() != null) {
                    if (response.body() != null) {
                        // Taken before mDestination is overwritten; on the first response it is
                        // false, so the spinner is not replayed.
                        boolean isReload = mDestination != null;
                        if(mDestination != null) {
                            // The favourite flag from this screen wins over the value in the new
                            // body, so a toggle made here survives a filter reload.
                            isFavorite = mDestination.is_favorite;
                        }
                        mDestination = response.body();
                        mDestination.is_favorite = isFavorite;
                        initViewsFromResponse(mDestination);
                        // A reload keeps the order that the sort spinner shows.
                        if (isReload) {
                            mSpinner.getOnItemSelectedListener().onItemSelected(mSpinner,
                                    mSpinner.getSelectedView(), mSpinner.getSelectedItemPosition(), mSpinner.getSelectedItemId());
                        }
                    }
                } else {
                    // A non-200 code or an empty body counts as an unavailable tour: the user is
                    // told and sent back to the tours screen.
                    Toast.makeText(getActivity(), R.string.tour_not_available, Toast.LENGTH_LONG).show();
                    getContainerActivity().replaceFragment(mControllerActivity.getTourFragment());
                }
            }

            @Override
            public void onFailure(Call<Results.Destination> call, Throwable t) {
                dismissProgressDialog();
                if (!isAdded()) {
                    return;
                }
                // A network failure is handled like an unavailable tour.
                Toast.makeText(getActivity(), "This tour isn't available", Toast.LENGTH_LONG).show();
                getContainerActivity().replaceFragment(mControllerActivity.getTourFragment());
            }
        });
    }

    /**
     * All three keys are always sent, so an unset date goes out as an empty start_date.
     */
    public void loadDataWithParams(String offer_type, String date, String count) {
        HashMap<String, String> params = new HashMap<>();
        params.put("offer_type", offer_type);
        params.put("start_date", date);
        params.put("available_places", count);
        loadData(mDestinationId, params);
    }

    public void initViewsFromResponse(Results.Destination destination) {
        // The list is cleared and then refilled, so offers from the previous filter never mix with
        // the new ones.
        mOffersAdapter.clear();

        // Expects at least one translation; an empty list throws IndexOutOfBoundsException. Only
        // the first entry is used.
        mDescription = destination.translations.get(0).description;
        mTourDescription.setText(mDescription);
        mTitle = destination.translations.get(0).title;
        mOffersAdapter.addOffers(destination.offers);

        // Runs after addOffers so the empty-state label matches the new item count.
        checkOffersCountForResult();

        setTitle(mTitle);
        // Reads mDestination, not the parameter; loadData passes mDestination, so both are the
        // same object.
        mImageFavorite.setSelected(mDestination.is_favorite);


        // With no slider images the container is hidden and no viewer fragment is added.
        if (mDestination.slider_images.size() > 0) {
            initImageViewer(mDestination.slider_images);
        } else {
            mImageViewerlayoutContainer.setVisibility(View.GONE);
        }
    }

    public void setAddFavoriteListener(AddFavoriteListener addFavoriteListener) {
        this.mAddFavoriteListener = addFavoriteListener;
    }

    public void changeFavoriteState() {
        // Does nothing until the first response has set mDestination.
        if (mDestination != null) {
            // Without an access token the user is sent to WelcomeActivity and no favourite request
            // is made. The activity starts it, so REQUEST_FOR_LOGIN comes back to the activity's
            // onActivityResult.
            if (TextUtils.isEmpty(Preferences.getAccessToken(getActivity()))) {
                Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                getActivity().startActivityForResult(intent, ToursFragment.REQUEST_FOR_LOGIN);
            } else {
                // A destination already marked favourite gets a delete request; otherwise an add
                // request is sent.
                Call<ResponseBody> call = mDestination.is_favorite ? ApiManager.getApiClient(getActivity()).deleteFavorite(mDestination.id) : ApiManager.getApiClient(getActivity()).addFavorite(mDestination.id);
                showLoading();
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        dismissProgressDialog();

                        // Only a 200 flips the local flag and the icon. Any other code or a
                        // failure leaves both unchanged, and the listener then gets the updated
                        // destination.
                        if (response.code() == 200) {
                            mDestination.is_favorite = !mDestination.is_favorite;
                            mImageFavorite.setSelected(mDestination.is_favorite);

                            if (mAddFavoriteListener != null) {
                                mAddFavoriteListener.change(mDestination);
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
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each calendar icon and its spinner twin open the same date dialog; the two people
            // icons work the same way with the number picker.
            switch (v.getId()) {
                case R.id.layout_fragment_tours_header_favorite:
                    changeFavoriteState();
                    break;
                case R.id.image_fragment_tour_details_spinner_calendar:
                case R.id.image_fragment_tour_details_calendar:
                    showDatePickerDialog();
                    break;
                case R.id.image_fragment_tour_details_spinner_people_count:
                case R.id.image_fragment_tour_details_people_count:
                    showNumberPicker();
                    break;
                case R.id.label_fragment_tour_details_description:
                    // mDescription is empty until the first response arrives, so a tap before that
                    // opens nothing.
                    if (!TextUtils.isEmpty(mDescription)) {
                        showDescriptionDialog();
                    }
                    break;
            }
        }
    };


    private OffersAdapter.OnItemClickListener mOnItemClickListener = new OffersAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(Results.Offer offer, boolean isBest) {

            // When offline, a toast is shown and no order screen is pushed.
            if (!Utils.isOnline(getActivity())) {
                Utils.showNetworkToast(getActivity());
            } else {
                KeyboardUtils.hideKeyboard(getActivity());
                // The order screen gets the offer id, the seat count parsed from mPlaceCount, the
                // best-offer flag and the offer's formatted date and time.
                getContainerActivity().putFragment(
                        TourOrderFragment.newInstance(offer.id, Integer.valueOf(mPlaceCount), isBest, offer.getFormattedDateTime()));
            }
        }
    };

    public void checkOffersCountForResult() {
        // Shows the empty-state text when the adapter holds no offers, and hides it otherwise.
        if (mOffersAdapter.getItemCount() == 0) {
            mEmptyTxt.setVisibility(View.VISIBLE);
        } else {
            mEmptyTxt.setVisibility(View.GONE);
        }
    }

    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Switching radio buttons fires this for the button being unchecked and for the one
            // being checked. Filtering on isChecked gives one reload per switch, and that reload
            // keeps the current date and seat count.
            if (isChecked) {
                if (buttonView.equals(mRadioButtonTransfer)) {
                    mOfferType = "transfer";
                } else if (buttonView.equals(mRadioButtonTour)) {
                    mOfferType = "tour";
                }
                loadDataWithParams(mOfferType, mStartDate, mPlaceCount);
            }
        }
    };

    public void showDatePickerDialog() {
        Bundle bundle = new Bundle();
        bundle.putLong("date", selectedDateInMilliseconds);
        DatePickerFragment pickerFragment = new DatePickerFragment();
        pickerFragment.setArguments(bundle);
        pickerFragment.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                // Only the date fields are set; the time of day stays at the current time. The
                // result is remembered for the next time the picker opens.
                calendar.set(year, monthOfYear, dayOfMonth);

                selectedDateInMilliseconds = calendar.getTimeInMillis();
                // The label uses the same unpadded day.month.year form as the start-up label, with
                // the zero-based month plus one.
                mDate.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);

                // The request date comes from Utils.formatShortDate, not from the label text.
                mStartDate = Utils.formatShortDate(calendar.getTimeInMillis());
                loadDataWithParams(mOfferType, mStartDate, mPlaceCount);
            }
        });
        pickerFragment.show(getContainerActivity().getSupportFragmentManager(), "datePicker");
    }

    public void showNumberPicker() {
        final Dialog d = new Dialog(getActivity());
        d.setContentView(R.layout.dialog_number_picker);
        TextView set = d.findViewById(R.id.set);
        TextView cancel = d.findViewById(R.id.cancel);
        final NumberPicker np = d.findViewById(R.id.numberPicker1);

        // The picker opens at the current seat count; wrapping is off, so it stops at its ends
        // instead of cycling.
        np.setValue(Integer.valueOf(mPlaceCount));
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });
        set.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Only Set stores the new count, updates the label and reloads; Cancel
                        // leaves mPlaceCount as it was.
                        mPlaceCount = String.valueOf(np.getValue());
                        mPeopleCount.setText(mPlaceCount);
                        loadDataWithParams(mOfferType, mStartDate, mPlaceCount);
                        d.dismiss();
                    }
                });
        cancel.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        d.dismiss();
                        d.cancel();
                    }
                });
        d.show();
    }

    public void showDescriptionDialog() {
        View dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_offers_description, null);
        final AlertDialog descriptionDialog = new AlertDialog.Builder(getActivity())
                .create();
        // Setting our view to alertDialog
        descriptionDialog.setView(dialogView);

        // A transparent window background keeps the dialog's default frame from drawing around the
        // inflated layout.
        descriptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        TextView offerName = dialogView.findViewById(R.id.label_fragment_offers_description_name);
        TextView offerDescription = dialogView.findViewById(R.id.label_fragment_offers_description);

        // Shows the title and description stored by the last response.
        offerName.setText(mTitle);
        offerDescription.setText(mDescription);


        dialogView.findViewById(R.id.label_dialog_description_ok).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        descriptionDialog.dismiss();
                    }
                });
        descriptionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        descriptionDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search field is hidden both when this screen resumes and when it pauses.
        mControllerActivity.hideSearchField();
    }

    @Override
    public void onPause() {
        super.onPause();
        mControllerActivity.hideSearchField();
    }
}
