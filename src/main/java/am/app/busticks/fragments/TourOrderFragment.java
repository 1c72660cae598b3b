/*
 * Shows one tour offer and lets the user order tickets for it. The offer id from the arguments
 * drives loadOfferData, and once a response body arrives setData fills every label and builds the
 * day picker for weekly or daily tours. Picking a day reloads the free-ticket count for that day,
 * and that count caps the plus button. For border-crossing tours, photos from the picker are
 * written to internal storage on a worker thread, their paths collected and thumbnails added to a
 * grid. A tap on order runs the login, email and input checks in turn, then opens the submit
 * screen with offer id, count, start date and file paths.
 */
package am.app.busticks.fragments;

import am.app.busticks.Preferences;
import am.app.busticks.R;
import am.app.busticks.activities.BaseActivity;
import am.app.busticks.activities.OrderTicketSubmitActivity;
import am.app.busticks.activities.WelcomeActivity;
import am.app.busticks.client.ApiManager;
import am.app.busticks.client.Results;
import am.app.busticks.utils.RealPathUtil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the picker callback so PickImageDialog hands its result straight to onPickResult;
 * showLoading, dismissProgressDialog, setTitle and getContainerActivity come from the superclass
 * chain.
 */
public class TourOrderFragment extends StackFragment implements IPickResult {

    private static final String TAG = TourOrderFragment.class.getSimpleName();

    private static final int PICK_IMAGE_REQUEST_CODE = 234;
    String mTitle = "";
    String mDescription = "";
    private int mTicketsCount = 0;
    private TextView mTourName;
    private TextView mTourDescription;
    private TextView mTourDate;
    private ImageView mCompanyLogo;
    private TextView mTourPrice;
    private TextView mTourType;
    private TextView mTourAvailableTickets;
    private TextView mTourDestination;
    private TextView mTourDuration;
    private TextView mInputTicketsCount;
    private ImageView mImageMinus;
    private ImageView mImagePlus;
    private ImageView mImageOpenDayList;
    private Dialog mDialogSingleChoice;
    private LinearLayout mLayoutAttachContainer;
    private GridLayout mGridAttachImages;
    private FrameLayout mImageViewerlayoutContainer;
    private TextView mTourAgencySale;

    /**
     * Null until the first offer request returns a body; setData, the day picker, the ticket
     * bounds and the order checks all read it.
     */
    private Results.Offer mOffer;

    private int mOfferId;

    private String mNextSessionDate;

    private Uri mAttachUri;

    private Bitmap mPassPortBitmap;

    public File mPassportFileToUpload;

    /**
     * Index of the chosen entry in the day picker's list; its value at the time the dialog is
     * built becomes the pre-checked item.
     */
    public int mChosenDatePosition = 0;
    /**
     * Bare day text of the current choice, set by setData and updated by the day picker.
     */
    private String day;
    /**
     * Day plus formatted time, in the form sent to the availability endpoint by
     * loadAvailableTickets.
     */
    private String mDateForAvailableTickets;
    private String startDate;
    private String weeklyday;
    private String dailyDay;
    /**
     * Absolute paths of the passport images written so far, in pick order. checkValidation needs
     * at least one for border-crossing tours, and the notice dialog passes the list to the submit
     * screen.
     */
    ArrayList<String> filePaths;

    public TourOrderFragment() {
        super(TAG);
    }

    /**
     * The keys written here ("id", "count", "best", "nextSessionDate") are the ones onViewCreated
     * and setData read back, so they must stay in step.
     */
    public static TourOrderFragment newInstance(int id, int placeCount, boolean best, String startDate) {
        Bundle args = new Bundle();

        args.putInt("id", id);
        args.putInt("count", placeCount);
        args.putBoolean("best", best);
        args.putString("nextSessionDate", startDate);
        TourOrderFragment fragment = new TourOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_ticket, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A fresh list on each view creation matches the newly inflated, empty thumbnail grid, so
        // recorded paths and shown thumbnails start out in step.
        filePaths = new ArrayList<>();
        mOfferId = getArguments().getInt("id");
        mNextSessionDate = getArguments().getString("nextSessionDate");
        setTitle(R.string.title_offer);
        init(view);
        // The request is sent after init so that setData, run from its callback, finds every view
        // already looked up.
        loadOfferData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that other fragments or the activity added, so this screen
        // shows no menu entries of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void init(View root) {
        mTourName = root.findViewById(R.id.label_fragment_oder_ticket_tour_name);
        mTourDescription = root.findViewById(R.id.label_fragment_oder_ticket_tour_description);
        mTourAgencySale = root.findViewById(R.id.label_fragment_oder_ticket_tour_sale);
        mCompanyLogo = root.findViewById(R.id.image_view_order_tour_logo);
        mTourDate = root.findViewById(R.id.label_view_order_tour_date);
        mTourPrice = root.findViewById(R.id.label_view_order_tour_price);
        mTourType = root.findViewById(R.id.label_view_order_tour_type);
        mTourDestination = root.findViewById(R.id.label_view_order_tour_destination);
        mTourDuration = root.findViewById(R.id.label_view_order_tour_duration);
        mInputTicketsCount = root.findViewById(R.id.label_view_order_tour_tickets_count);
        mTourAvailableTickets = root.findViewById(R.id.label_view_order_tour_available_tickets);
        mImageMinus = root.findViewById(R.id.image_view_order_tour_tickets_minus);
        mImagePlus = root.findViewById(R.id.image_view_order_tour_tickets_plus);
        mImageOpenDayList = root.findViewById(R.id.image_fragment_tour_details_show_weekly_days);
        mLayoutAttachContainer = root.findViewById(R.id.layout_order_ticket_container_attached_image);
        mGridAttachImages = root.findViewById(R.id.grid_layout_fragemnt_order_ticket);
        mImageViewerlayoutContainer = root.findViewById(R.id.frame_image_viewer_tour_container);

        // All taps go through the single mOnClickListener, which switches on the view id; a new
        // clickable view needs both a line here and a case there.
        root.findViewById(R.id.layout_fragment_oder_ticket_tour_order_ticket).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.image_atta_passport_picture).setOnClickListener(mOnClickListener);
        mImageMinus.setOnClickListener(mOnClickListener);
        mImagePlus.setOnClickListener(mOnClickListener);
        mTourDescription.setOnClickListener(mOnClickListener);
        mImageOpenDayList.setOnClickListener(mOnClickListener);
        mTourDate.setOnClickListener(mOnClickListener);
    }

    /**
     * Runs only from the offer callback, with mOffer set. The first translation is used for the
     * title and description, so the offer must carry at least one.
     */
    public void setData() {
        mTitle = mOffer.translations.get(0).title;
        mDescription = mOffer.translations.get(0).description;
        if (TextUtils.isEmpty(mDescription)) {
            mTourDescription.setVisibility(View.GONE);
        } else {
            mTourDescription.setVisibility(View.VISIBLE);
        }
        mTourDestination.setText(mOffer.getFormattedDestinations());
        // With "best" set, the title is formatted into the best_offer_to string, for example "Best
        // offer to" plus the tour title.
        if (getArguments().getBoolean("best", false)) {
            mTourName.setText(String.format(getString(R.string.best_offer_to), mTitle));
        } else {
            mTourName.setText(mTitle);
        }
        mTourDescription.setText(mDescription);
        mTourPrice.setText(mOffer.price + " " + mOffer.getCurrencySymbol());
        mTourType.setText(mOffer.type);
        mTourDuration.setText(mOffer.getFormattedDuration(getActivity()));
        // Only the two repeat kinds get a day picker; the list items come from getPeriodDates for
        // weekly tours and getDailyPeriodDates for daily ones.
        if (mOffer.repeat_period.equals("regular-weekly")) {
            mDialogSingleChoice = showSingleChoiceDialog(mOffer.getPeriodDates());
        } else if (mOffer.repeat_period.equals("regular-daily")) {
            mDialogSingleChoice = showSingleChoiceDialog(mOffer.getDailyPeriodDates());
        }
        // The sale label is shown only when the agency name equals this one fixed string exactly;
        // any other name hides it.
        if (mOffer.travel_agency.name.equals("Example Tours")) {
            mTourAgencySale.setVisibility(View.VISIBLE);
        } else {
            mTourAgencySale.setVisibility(View.GONE);
        }

        Glide.with(getActivity()).load(mOffer.travel_agency.thumbnail).into(mCompanyLogo);
        // The starting count comes from the arguments and is not compared with the offer's tickets
        // here; the bound applies only to later taps on plus.
        mTicketsCount = getArguments().getInt("count", 0);
        mInputTicketsCount.setText(String.valueOf(mTicketsCount));
        mTourAvailableTickets.setText(String.valueOf(mOffer.tickets));
        // For weekly tours the label, the availability date and weeklyday all start at the first
        // listed day plus the formatted time. An empty list falls back to the offer's own date and
        // date-time.
        if (mOffer.repeat_period.equals("regular-weekly")) {
            mImageOpenDayList.setVisibility(View.VISIBLE);
            List<String> dates = mOffer.getPeriodDates();
            if (dates.size() > 0) {
                day = dates.get(0);
                mTourDate.setText(day + " " + mOffer.getFormattedTime());
                mDateForAvailableTickets = dates.get(0) + " " + mOffer.getFormattedTime();
                weeklyday = dates.get(0);
            } else {
                day = mOffer.getFormattedDate();
                mTourDate.setText(mOffer.getFormattedDateTime());
                mDateForAvailableTickets = mOffer.getFormattedDateTime();
                weeklyday = mOffer.getFormattedDate();
            }
        } else if (mOffer.repeat_period.equals("regular-daily")) {
            mImageOpenDayList.setVisibility(View.VISIBLE);
            List<String> dailyDates = mOffer.getDailyPeriodDates();
            if (dailyDates.size() > 0) {
                day = dailyDates.get(0);
                // Daily tours show the next-session date passed in through arguments, but
                // mDateForAvailableTickets uses the first listed day. The label and the availability
                // date can differ until the user picks a day from the dialog.
                mTourDate.setText(mNextSessionDate);
                mDateForAvailableTickets = dailyDates.get(0) + " " + mOffer.getFormattedTime();
                dailyDay = dailyDates.get(0);
            } else {
                day = mOffer.getFormattedDate();
                mTourDate.setText(mNextSessionDate);
                mDateForAvailableTickets = mOffer.getFormattedDateTime();
                dailyDay = mOffer.getFormattedDate();

            }
        } else {
            // Any other repeat value is treated as a one-off tour: the label shows the start
            // date-time and the day icon is hidden, so taps on the date do nothing.
            day = mOffer.getFormattedDate();
            mTourDate.setText(mOffer.getFormattedStartDateTime());
            startDate = mOffer.getFormattedDate();
            mImageOpenDayList.setVisibility(View.GONE);
        }
        // The slider is placed in a child fragment only when there are images; otherwise its
        // container is collapsed.
        if (mOffer.slider_images.size() > 0) {
            initImageViewer(mOffer.slider_images);
        } else {
            mImageViewerlayoutContainer.setVisibility(View.GONE);
        }

        // Only border-crossing tours show the passport attachment area, matching the file check in
        // checkValidation.
        if (mOffer.crossing_border) {
            mLayoutAttachContainer.setVisibility(View.VISIBLE);
        } else {
            mLayoutAttachContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Replacing the container's fragment under a fixed tag means a second call swaps the slider
     * instead of stacking another one.
     */
    private void initImageViewer(ArrayList<String> images) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DetailsImageViewerFragment imageViewerFragment = DetailsImageViewerFragment.newInstance(images);
        ft.replace(R.id.frame_image_viewer_tour_container, imageViewerFragment, "ImageViewerFragmentOrderTicket");
        ft.commit();
    }

    /**
     * Asks the user to confirm before ordering; the agree button builds the intent for
     * OrderTicketSubmitActivity.
     */
    public void showPleaseNoticeDialog() {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        // The label is split on whitespace when the dialog is built, so the first token is the
        // day. For example a label "12.06 09:30" yields "12.06". For daily tours not yet changed
        // through the picker, the label holds the next-session date from the arguments.
        final String[] dateParts = mTourDate.getText().toString().split("\\s+");
        View dialogView = factory.inflate(R.layout.dialog_please_notice, null);
        final AlertDialog noticeDialog = new AlertDialog.Builder(getActivity()).create();
        noticeDialog.setView(dialogView);
        noticeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialogView.findViewById(R.id.label_dialog_please_notice_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.label_dialog_please_notice_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrderTicketSubmitActivity.class);
                intent.putExtra("offerId", mOffer.id);
                // The count is parsed from the displayed text, which always mirrors mTicketsCount.
                // The extra key names must match what OrderTicketSubmitActivity reads.
                intent.putExtra("tiketsCount", Integer.valueOf(mInputTicketsCount.getText().toString()));
                // Repeating tours take the chosen day from the date label
                if (mOffer.repeat_period.equals("regular-weekly") || mOffer.repeat_period.equals("regular-daily")) {
                    intent.putExtra("startDate", dateParts[0]);
                } else {
                    intent.putExtra("startDate", mOffer.getFormattedDate());
                }
                // The list itself is put into the intent, so the submit screen receives every path
                // gathered so far.
                intent.putStringArrayListExtra("files", filePaths);
                startActivity(intent);
                noticeDialog.dismiss();
            }
        });
        noticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        noticeDialog.show();
    }

    /**
     * Generic title-and-text dialog, reused for the tour description, the email-verification
     * notice and the passport reminder.
     */
    public void showDescriptionDialog(String title, String text) {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        View dialogView = factory.inflate(R.layout.dialog_offers_description, null);
        final AlertDialog descriptionDialog = new AlertDialog.Builder(getActivity()).create();
        descriptionDialog.setView(dialogView);
        descriptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView offerName = dialogView.findViewById(R.id.label_fragment_offers_description_name);
        TextView offerDescription = dialogView.findViewById(R.id.label_fragment_offers_description);

        offerName.setText(title);
        offerDescription.setText(text);

        dialogView.findViewById(R.id.label_dialog_description_ok).setOnClickListener(new View.OnClickListener() {
            @Override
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

    /**
     * Built once in setData and reused for each tap on the date. Choosing an item moves the label,
     * the availability date and day to that entry and asks the server for that day's free tickets.
     */
    public Dialog showSingleChoiceDialog(final List<String> days) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_day)
                .setSingleChoiceItems(days.toArray(new String[days.size()]), mChosenDatePosition, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen index is stored so later reads of mChosenDatePosition match
                        // the user's choice.
                        mChosenDatePosition = which;
                        mTourDate.setText(days.get(mChosenDatePosition) + " " + mOffer.getFormattedTime());
                        mDateForAvailableTickets = days.get(mChosenDatePosition) + " " + mOffer.getFormattedTime();
                        day = days.get(mChosenDatePosition);
                        loadAvailableTickets(mOfferId, mDateForAvailableTickets);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Shows the spinner and fetches the offer. A null body or a failure only hides the spinner,
     * leaving mOffer null and the screen unfilled.
     */
    public void loadOfferData() {
        showLoading();
        Call<Results.Offer> call = ApiManager.getApiClient(getActivity()).getOffer(mOfferId);
        call.enqueue(new Callback<Results.Offer>() {
            @Override
            public void onResponse(Call<Results.Offer> call, Response<Results.Offer> response) {
                dismissProgressDialog();
                if (response.body() != null) {
                    mOffer = response.body();
                    setData();
                }
            }

            @Override
            public void onFailure(Call<Results.Offer> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Only a response with a body changes anything; mOffer.tickets is replaced, and that is the
     * bound increaseTicketsCount checks. A count already above the new figure stays; only further
     * increases are blocked.
     */
    public void loadAvailableTickets(int id, String date) {
        Call<Results.AvailableTickets> call = ApiManager.getApiClient(getActivity()).getAvailableTickets(id, date);
        call.enqueue(new Callback<Results.AvailableTickets>() {
            @Override
            public void onResponse(Call<Results.AvailableTickets> call, Response<Results.AvailableTickets> response) {
                if (response.body() != null) {
                    mOffer.tickets = response.body().available_tickets;
                    mTourAvailableTickets.setText(mOffer.tickets);
                }
            }

            @Override
            public void onFailure(Call<Results.AvailableTickets> call, Throwable t) {
            }
        });
    }

    public void increaseTicketsCount() {
        // The upper bound is the available-ticket count last loaded. After a day is chosen, that
        // count is the one for that day. Without a loaded offer there is no bound and nothing
        // changes.
        if (mOffer != null && mTicketsCount < Integer.valueOf(mOffer.tickets)) {
            mTicketsCount = mTicketsCount + 1;
            mInputTicketsCount.setText(String.valueOf(mTicketsCount));
        }
    }

    /**
     * The count never goes below 1 through this button. A starting count of 0 from the arguments
     * stays at 0 until plus is tapped.
     */
    public void decreaseTicketsCount() {
        if (mTicketsCount > 1) {
            mTicketsCount = mTicketsCount - 1;
            mInputTicketsCount.setText(String.valueOf(mTicketsCount));
        }
    }

    @Override
    public void onPickResult(PickResult pickResult) {
        if (pickResult.getError() == null) {
            Uri uri = pickResult.getUri();
            Bitmap bitmap = pickResult.getBitmap();
            uploadImagePassport(bitmap);
            showLoading();
            RealPathUtil.getRealPathFromURI(getContainerActivity(), uri, mGetRealPathListener);
        } else {
            Toast.makeText(getActivity(), pickResult.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Offers camera and gallery with horizontal buttons; the result comes back to onPickResult
     * because this fragment is set as the listener.
     */
    public void pickImage() {
        PickSetup setup = new PickSetup()
                .setTitle("Choose Photo")
                .setButtonOrientation(LinearLayout.HORIZONTAL)
                .setCameraIcon(R.mipmap.ic_pick_from_camera)
                .setGalleryIcon(R.mipmap.ic_pick_gallery_2);
        PickImageDialog.build(setup)
                .setOnPickResult(this)
                .show(getContainerActivity());
    }

    /**
     * Its only job is to end the loading state begun in onPickResult; the resolved path and uri
     * are not stored.
     */
    private RealPathUtil.GetPathListener mGetRealPathListener = new RealPathUtil.GetPathListener() {
        @Override
        public void onPathCreated(String path, Uri uri) {
            dismissProgressDialog();
        }
    };

    /**
     * The application context is taken on the main thread before the task starts, since the worker
     * needs it to find the files directory.
     */
    public void uploadImagePassport(final Bitmap bitmap) {
        final Context context = getActivity().getApplicationContext();

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // The fields are set on the worker thread, and onPostExecute reads mPassPortBitmap
                // on the main thread. When writing the file fails, no thumbnail is added.
                mPassPortBitmap = bitmap;
                // Each call makes a new timestamped file name under a "busticks" folder in
                // internal storage. Two saves in the same second give the same name, so the second
                // write replaces the first file.
                mPassportFileToUpload = getInternalNewFile(context, "busticks");
                if (mPassportFileToUpload != null) {
                    try (FileOutputStream fOut = new FileOutputStream(mPassportFileToUpload)) {
                        mPassPortBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                        // The path is recorded as soon as the stream opens and compress has
                        // returned, before flush and close; a failure takes it back.
                        filePaths.add(mPassportFileToUpload.getAbsolutePath());
                        fOut.flush();
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the path added above if writing failed after it was recorded,
                        // and clears the bitmap so onPostExecute adds no thumbnail.
                        filePaths.remove(mPassportFileToUpload.getAbsolutePath());
                        mPassPortBitmap = null;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Nothing is shown once the user has left the screen.
                if (mPassPortBitmap != null && isAdded()) {
                    attachImage(mPassPortBitmap);
                }
            }
        }.execute();
    }

    // Builds a timestamped file in the public pictures folder, or in internal storage when no SD card is mounted
    public static File getNewFile(Context context, String folderName) {
        // The seconds-resolution timestamp is the whole file name, so the name depends only on
        // when the call happens.
        String timeStamp;
        String path = "";

        // A fixed locale keeps the formatted timestamp the same whatever the device's language
        // setting.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        timeStamp = simpleDateFormat.format(new Date());

        // External storage counts as available only in the MEDIA_MOUNTED state; read-only or
        // absent media lead to the internal files directory.
        if (isSDAvailable()) {

            path = getFolderName(folderName) + File.separator + timeStamp + ".png";

        } else {
            path = context.getFilesDir().getPath() + File.separator + timeStamp + ".png";
        }

        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    // Builds a timestamped file inside the app's internal storage
    private static File getInternalNewFile(Context context, String folderName) {
        // The subfolder is created on demand; if it neither exists nor can be made, the file goes
        // directly into the files directory.
        File dir = new File(context.getFilesDir(), folderName);
        if (!dir.exists() && !dir.mkdirs()) {
            dir = context.getFilesDir();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        return new File(dir, timeStamp + ".png");
    }

    /**
     * Registers an existing image file with the system media store and asks the scanner to index
     * it.
     */
    public static void notifySystemGallery(@NonNull Context context, @NonNull File file) {

        // A null or missing file ends the call with IllegalArgumentException before anything is
        // registered.
        if (file == null || !file.exists()) {
            throw new IllegalArgumentException("bmp should not be null");
        }

        try {
            // insertImage copies the file into the media store; a FileNotFoundException from it is
            // rethrown as IllegalStateException.
            MediaStore.Images.Media.insertImage(context.getContentResolver()
                    , file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("File couldn't be found");
        }

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * True only when external storage is mounted with read and write access.
     */
    private static boolean isSDAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the absolute path of the named folder under the public Pictures directory, creating
     * it when needed, or an empty string if creation fails.
     */
    public static String getFolderName(String name) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), name);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return "";
            }
        }
        return mediaStorageDir.getAbsolutePath();
    }

    /**
     * Adds one square thumbnail to the grid; it reads the activity's display, so it must run on
     * the main thread while the fragment is attached.
     */
    public void attachImage(Bitmap bitmap) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // The cell size subtracts four paddings from the screen width and splits the rest four
        // ways. For example, a width of 1080 px and padding of 12 px give (1080 - 48) / 4 = 258 px
        // per side.
        int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.padding_grid_layout);

        // Four thumbnails per row
        int measure = (width - (padding * 4)) / 4;

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        View view = layoutInflater.inflate(R.layout.item_grid_layout, mGridAttachImages, false);

        ImageView attachImage = view.findViewById(R.id.image_item_grid_layout);

        attachImage.getLayoutParams().height = measure;
        attachImage.getLayoutParams().width = measure;

        attachImage.setImageBitmap(bitmap);

        mGridAttachImages.addView(view);
    }

    /**
     * One handler for all clickable views, chosen by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_fragment_tour_details_show_weekly_days:
                case R.id.label_view_order_tour_date:
                    // setData makes the icon visible only for the two repeat kinds for which it
                    // also builds the dialog, so this check guards the show call.
                    if (mImageOpenDayList.getVisibility() == View.VISIBLE) {
                        mDialogSingleChoice.show();
                    }
                    break;
                case R.id.layout_fragment_oder_ticket_tour_order_ticket:
                    // An empty access token sends the user to the login screen. With a token, a
                    // stored valid-email flag skips the server check and goes straight to the
                    // input checks.
                    if (!TextUtils.isEmpty(Preferences.getAccessToken(getActivity()))) {
                        if (Preferences.isValid(getActivity())) {
                            checkValidation();
                        } else {
                            checkMailValidation();
                        }
                    } else {
                        Intent intent = new Intent(getContainerActivity(), WelcomeActivity.class);
                        // The request is started from the container activity, so the result goes to
                        // that activity and not to this fragment.
                        getContainerActivity().startActivityForResult(intent, ToursFragment.REQUEST_FOR_LOGIN);
                    }
                    break;
                case R.id.image_view_order_tour_tickets_minus:
                    decreaseTicketsCount();
                    break;
                case R.id.image_view_order_tour_tickets_plus:
                    increaseTicketsCount();
                    break;
                case R.id.label_fragment_oder_ticket_tour_description:
                    if (!TextUtils.isEmpty(mDescription)) {
                        showDescriptionDialog(mTitle, mDescription);
                    }
                    break;
                case R.id.image_atta_passport_picture:
                    // From Android M on, reading storage needs a runtime grant. Without it the
                    // activity requests permission with request code 111 and the picker does not
                    // open on this tap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(getActivity(),
                            android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ((BaseActivity) getActivity()).grantReadExternalStoragePermission(111);
                    } else {
                        pickImage();
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks the server whether the stored email is confirmed. A confirmed answer is saved to
     * preferences, so later orders skip this call, and then the input checks run. A refusal or a
     * failed request shows the verification-link dialog.
     */
    private void checkMailValidation() {
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", Preferences.getEmail(getActivity()));
        Call<Results.MailVerification> call = ApiManager.getApiClient(getActivity()).isMailValid(params);
        call.enqueue(new Callback<Results.MailVerification>() {
            @Override
            public void onResponse(Call<Results.MailVerification> call, Response<Results.MailVerification> response) {
                dismissProgressDialog();
                if (response.body() != null && response.body().isValid()) {
                    Preferences.setIsValid(getActivity(), true);
                    checkValidation();
                } else {
                    showDescriptionDialog(getString(R.string.verification_link), getString(R.string.text_verify_email_link));
                }
            }

            @Override
            public void onFailure(Call<Results.MailVerification> call, Throwable t) {
                dismissProgressDialog();
                showDescriptionDialog(getString(R.string.verification_link), getString(R.string.text_verify_email_link));
            }
        });
    }

    /**
     * Called only after login and email checks pass. A count of 0 is refused first. For
     * border-crossing tours at least one image must be attached, not one per ticket, before the
     * notice dialog opens.
     */
    private void checkValidation() {
        if (mTicketsCount == 0) {
            Toast.makeText(getActivity(), R.string.tickets_count_validation, Toast.LENGTH_LONG).show();
        } else if (mOffer.crossing_border) {
            if (filePaths.size() < 1) {
                // The message puts the ticket count between two strings. For example, with 3
                // tickets it reads the please_attach text, then "3", then the passports text.
                showDescriptionDialog(getString(R.string.passport_scan), getString(R.string.please_attach) + " " + mTicketsCount + " " + getString(R.string.passports_scan_who_going_to_travel));
            } else {
                showPleaseNoticeDialog();
            }
        } else {
            showPleaseNoticeDialog();
        }
    }
}
