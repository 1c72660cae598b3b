/*
 * Hosts the navigation drawer, the toolbar search field and the sign-in flow around a fragment
 * stack, switching between tours, messages, orders, favorites, language and country screens.
 * Drawer clicks go through one shared listener that either closes the drawer when the chosen
 * screen is already on top, sends signed-out users to the welcome screen for a result, or pushes a
 * new fragment and resets the toolbar search. Typed search text is debounced through a Handler and
 * handed to the tours fragment, which subclasses supply and which is re-read on every resume.
 * Sign-in and voice results come back through onActivityResult, and sign-in state is simply
 * whether a stored access token is non-empty.
 */
package am.app.busticks.activities;

import am.app.busticks.Preferences;
import am.app.busticks.R;
import am.app.busticks.client.Results;
import am.app.busticks.fragments.ChooseLanguageFragment;
import am.app.busticks.fragments.CountryTestFragment;
import am.app.busticks.fragments.FavoriteToursFragment;
import am.app.busticks.fragments.MessagesFragment;
import am.app.busticks.fragments.MyOrdersFragment;
import am.app.busticks.fragments.TourDetailsFragment;
import am.app.busticks.fragments.ToursFragment;
import am.app.busticks.models.User;
import am.app.busticks.utils.KeyboardUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for screens with the drawer and toolbar; subclasses provide the tours fragment,
 * and back stack changes swap the drawer icon for an Up arrow.
 */
public abstract class NavigationControllerActivity
        extends FragmentStackContainerActivity
        implements FragmentManager.OnBackStackChangedListener {

    private static final String TAG = NavigationControllerActivity.class.getSimpleName();
    /**
     * Request codes that let onActivityResult tell the sign-in screen's result from the speech
     * recognizer's.
     */
    private static final int REQUEST_CODE_SIGN_IN = 101;
    private static final int REQUEST_CODE_VOICE = 3012;

    public Toolbar mToolbar;
    private View mHeaderView;
    private NavigationView mNavigationView;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ImageView mImageAvatar;
    private TextView mUserName;
    private TextView mMessageCount;
    private LinearLayout mLayoutLogOut, mLayoutSearch;
    private TextView mLabelLocation, mLabelLanguage;
    /**
     * Set and cleared by the drawer toggle callbacks; onBackPressed uses it to close an open
     * drawer instead of popping a fragment.
     */
    private boolean mWasDrawerOpened;
    private ImageView mImageClose, mImageSearchByVoice, mImageNotification;
    private EditText mInputSearch;
    private String mURI;

    /**
     * Re-read from getTourFragment in onResume; several click handlers call it directly, so they
     * rely on that having returned a non-null fragment.
     */
    private ToursFragment mToursFragment;

    /**
     * Shared handler for every drawer row and the header avatar; each case is chosen by view id,
     * and the start drawer is closed after any case.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.layout_nav_bar_home:
                    // Screens are matched by comparing the top fragment's class name; the home row
                    // only closes the drawer when tour details is on top, otherwise it swaps back
                    // to the tours fragment and restores the app title.
                    if (getCurrentFragment().getClass().getName().equals(TourDetailsFragment.class.getName())) {
                        mDrawerLayout.closeDrawers();
                    } else {
                        replaceFragment(mToursFragment);
                        setTitle(getString(R.string.app_name));
                    }
                    break;
                case R.id.layout_nav_bar_messages:
                    // Messages, orders and favorites require sign-in; a signed-out user is sent to
                    // the welcome screen with REQUEST_CODE_SIGN_IN, and the result is handled in
                    // onActivityResult.
                    if (!isUserSignedIn()) {
                        openWelcomeActivity();
                    } else if (getCurrentFragment().getClass().getName().equals(MessagesFragment.class.getName())) {
                        mDrawerLayout.closeDrawers();
                    } else {
                        // Hiding the field also empties the input, which fires afterTextChanged
                        // with an empty word and cancels any pending debounced search; clearSearch
                        // then resets the tours list.
                        hideSearchField();
                        putFragment(MessagesFragment.newInstance());
                        mToursFragment.clearSearch();
                    }

                    break;
                case R.id.layout_nav_bar_my_order:
                    if (!isUserSignedIn()) {
                        openWelcomeActivity();
                    } else if (getCurrentFragment().getClass().getName().equals(MyOrdersFragment.class.getName())) {
                        mDrawerLayout.closeDrawers();
                    } else {
                        putFragment(MyOrdersFragment.newInstance());
                        hideSearchField();
                        mToursFragment.clearSearch();
                    }
                    break;
                case R.id.layout_nav_bar_favorites:
                    if (!isUserSignedIn()) {
                        openWelcomeActivity();
                    } else if (getCurrentFragment().getClass().getName().equals(FavoriteToursFragment.class.getName())) {
                        mDrawerLayout.closeDrawers();
                    } else {
                        ArrayList<Results.Destination> destinations;
                        // Favorites come from the tours fragment; when there is none an empty list
                        // is passed, so the favorites screen always gets a non-null list.
                        if (getTourFragment() != null) {
                            destinations = getTourFragment().getFavoriteDestinations();
                        } else {
                            destinations = new ArrayList<>();
                        }
                        putFragment(FavoriteToursFragment.newInstance(destinations));
                        hideSearchField();
                        if (mToursFragment != null) {
                            mToursFragment.clearSearch();
                        }

                    }
                    break;
                case R.id.layout_nav_bar_log_out:
                    // Log-out wipes all stored preferences, restarts at the splash screen and
                    // finishes this activity so Back cannot return to the signed-in state.
                    Preferences.clear(NavigationControllerActivity.this);
                    Intent splashIntent = new Intent(NavigationControllerActivity.this, SplashActivity.class);
                    startActivity(splashIntent);
                    finish();
                    break;
                case R.id.layout_nav_bar_languages:
                    if (getCurrentFragment().getClass().getName().equals(ChooseLanguageFragment.class.getName())) {
                        mDrawerLayout.closeDrawers();
                    } else {
                        putFragment(ChooseLanguageFragment.newInstance());
                        hideSearchField();
                        mToursFragment.clearSearch();
                    }
                    break;
                case R.id.layout_nav_bar_location:
                    if (getCurrentFragment().getClass().getName().equals(CountryTestFragment.class.getName())) {
                        mDrawerLayout.closeDrawers();
                    } else {
                        // The country screen gets mChangeCountryListener so it can call
                        // loadCountryData once a country is picked.
                        putFragment(CountryTestFragment.newInstance(mChangeCountryListener));
                        hideSearchField();
                        mToursFragment.clearSearch();
                    }
                    break;
                case R.id.image_nav_header_user_avatar:
                    // The avatar only reacts for signed-out users, opening the welcome screen.
                    if (!isUserSignedIn()) {
                        openWelcomeActivity();
                    }

                    break;
                case R.id.layout_nav_bar_rate_us:
                    openAppForRateInMarket();
                    break;
                case R.id.layout_nav_bar_terms_and_condition:
                    mDrawerLayout.closeDrawers();
                    // The terms link is a string resource opened in whatever app handles
                    // ACTION_VIEW for that URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.term_of_use))));
                    break;
                case R.id.layout_nav_bar_privacy_policy:
                    mDrawerLayout.closeDrawers();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy))));
                default:
                    break;
            }
            // Runs after every case, including those that already called closeDrawers.
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    };

    /**
     * Handles the toolbar's clear button, which hides and resets the search, and the microphone
     * button, which starts speech input.
     */
    View.OnClickListener mOnToolbarViewsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_toolbar_view_search_clear:
                    hideSearchField();
                    mToursFragment.clearSearch();
                    break;
                case R.id.image_toolbar_view_search_by_voice:
                    startVoiceRecognition();
                    break;
            }
        }
    };

    /**
     * Order matters: initToolbar sets mToolbar, which the drawer toggle needs, and initView finds
     * the labels that checkLanguage and checkLocation then write.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_controller);

        initToolbar();
        mHandler = new Handler();
        // The runnable reads mSearchWord when it runs, not when it is posted, so it always
        // searches the latest stored word.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mToursFragment != null) {
                    mToursFragment.searchDestinations(mSearchWord);
                }
            }
        };
        initDrawerLayout();
        initHeader();
        initView();
        checkLanguage();
        checkLocation(Preferences.getCountry(this));
    }

    /**
     * Called back by the country screen: it stores the picked name, returns to the tours fragment,
     * reloads its data and resets the title.
     */
    private CountryTestFragment.ChangeCountryListener mChangeCountryListener = new CountryTestFragment.ChangeCountryListener() {

        @Override
        public void loadCountryData(String countryName) {
            mCountryName = countryName;
            replaceFragment(mToursFragment);
            mToursFragment.loadData();
            setTitle(getString(R.string.app_name));

        }
    };

    /**
     * Cleared on pause; removeCallbacksAndMessages(null) drops every pending callback and message
     * on this handler.
     */
    private final Handler mDrawerActionHandler = new Handler();

    @Override
    protected void onPause() {
        super.onPause();
        mDrawerActionHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The subclass is asked again on each resume, so the handlers use whatever tours fragment
        // it currently returns.
        mToursFragment = getTourFragment();
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, Back only closes it; otherwise normal back stack handling applies.
        if (mWasDrawerOpened) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {
        updateHomeAction();
    }

    /**
     * An empty back stack shows the drawer indicator; any entry, for example a count of 1 after
     * pushing messages, shows the Up arrow, whose click the toolbar listener routes to
     * onBackPressed.
     */
    protected void updateHomeAction() {
        if (getFragmentManager().getBackStackEntryCount() <= 0) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public abstract ToursFragment getTourFragment();

    public void initToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        // Registering here makes updateHomeAction run on every back stack change.
        getFragmentManager().addOnBackStackChangedListener(this);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mLayoutSearch = mToolbar.findViewById(R.id.layout_toolbar_search_field);
        mImageClose = mToolbar.findViewById(R.id.image_toolbar_view_search_clear);
        mImageSearchByVoice = mToolbar.findViewById(R.id.image_toolbar_view_search_by_voice);
        mInputSearch = mToolbar.findViewById(R.id.input_toolbar_view_search);
        mInputSearch.setOnEditorActionListener(mOnEditorActionListener);
        mInputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "ye" then "yer" within 650 ms leaves one post, which runs 650 ms
                // after the last key and searches "yer"; clearing the text cancels the pending
                // post and posts nothing.
                String search = s.toString().trim();
                // Debounce: search only after typing pauses
                mHandler.removeCallbacks(mRunnable);
                if (search.length() > 0) {
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 650);
                }
                // The word is stored after posting; that is enough because the runnable reads it
                // only when the delay expires.
                mSearchWord = search;
            }
        });

        mImageClose.setOnClickListener(mOnToolbarViewsClickListener);
        mImageSearchByVoice.setOnClickListener(mOnToolbarViewsClickListener);
    }

    private String mSearchWord;
    /**
     * The keyboard search key runs a search immediately when the trimmed text has at least two
     * characters; for "a" it returns false so the default handling goes on. Any pending debounced
     * search is left posted.
     */
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mSearchWord = mInputSearch.getText().toString().trim();
                if (mSearchWord.length() >= 2) {
                    mToursFragment.searchDestinations(mSearchWord);
                    handled = true;
                }
            }
            return handled;
        }
    };
    private Handler mHandler;
    private Runnable mRunnable;

    private void initDrawerLayout() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer and tracks its open state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mWasDrawerOpened = true;
                // Opening the drawer hides the soft keyboard so it does not cover the menu.
                KeyboardUtils.hideKeyboard(NavigationControllerActivity.this);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                mWasDrawerOpened = false;
            }
        };
        // When the drawer indicator is off and the Up arrow shows, a navigation click acts as
        // Back.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState makes the icon match the drawer's current open or closed state.
        mDrawerToggle.syncState();

        mNavigationView = findViewById(R.id.nav_view);
        // A null tint list keeps each menu icon's own colors.
        mNavigationView.setItemIconTintList(null);

        mDrawerLayout.closeDrawer(Gravity.START);

    }

    private void initHeader() {
        mImageAvatar = findViewById(R.id.image_nav_header_user_avatar);
        mUserName = findViewById(R.id.label_nav_header_name_surname);

        // Loads the stored avatar URL with a placeholder, crops it and wraps it in a circular
        // drawable; the drawer is closed once the image is set.
        Glide.with(this).load(Preferences.getAvatarUrl(this)).asBitmap()
                .placeholder(R.drawable.image_avatar_placeholder).centerCrop().into(new BitmapImageViewTarget(mImageAvatar) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                mImageAvatar.setImageDrawable(circularBitmapDrawable);
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        });

        // The name is blank when both parts are empty or both null; otherwise they are joined with
        // a space.
        if ((TextUtils.isEmpty(Preferences.getFirstName(this)) && TextUtils.isEmpty(Preferences.getLastName(this)))
                || (Preferences.getFirstName(this) == null && Preferences.getLastName(this) == null)) {
            mUserName.setText("");
        } else {
            mUserName.setText(Preferences.getFirstName(this) + " " + Preferences.getLastName(this));
        }

        // Example: first name "Ann" with a null last name gives "Ann null", which this check
        // clears to empty.
        if (mUserName.getText().toString().contains("null")) {
            mUserName.setText("");
        }

        mImageAvatar.setOnClickListener(mOnClickListener);
    }

    public void initView() {

        findViewById(R.id.layout_nav_bar_home).setOnClickListener(mOnClickListener);
        findViewById(R.id.layout_nav_bar_messages).setOnClickListener(mOnClickListener);
        findViewById(R.id.layout_nav_bar_my_order).setOnClickListener(mOnClickListener);
        findViewById(R.id.layout_nav_bar_favorites).setOnClickListener(mOnClickListener);
        mLayoutLogOut = findViewById(R.id.layout_nav_bar_log_out);

        // The log-out row is shown only when a non-empty access token is stored.
        if (TextUtils.isEmpty(Preferences.getAccessToken(this))) {
            mLayoutLogOut.setVisibility(View.GONE);
        } else {
            mLayoutLogOut.setVisibility(View.VISIBLE);
        }

        mMessageCount = findViewById(R.id.label_nav_view_messages_count);
        findViewById(R.id.layout_nav_bar_rate_us).setOnClickListener(mOnClickListener);
        findViewById(R.id.layout_nav_bar_location).setOnClickListener(mOnClickListener);
        findViewById(R.id.layout_nav_bar_languages).setOnClickListener(mOnClickListener);
        findViewById(R.id.layout_nav_bar_terms_and_condition).setOnClickListener(mOnClickListener);
        findViewById(R.id.layout_nav_bar_privacy_policy).setOnClickListener(mOnClickListener);
        mLabelLocation = findViewById(R.id.label_nav_choose_location);
        mLabelLanguage = findViewById(R.id.label_nav_choose_language);
        mLayoutLogOut.setOnClickListener(mOnClickListener);

    }

    /**
     * Fills the header from the stored User after sign-in; once the avatar loads, the drawer opens
     * so the updated header is seen.
     */
    public void initUserFields() {
        User user = Preferences.getUser(this);
        mUserName.setText(user.firstname + " " + user.lastname);
        Glide.with(this).load(user.avatar).asBitmap().centerCrop().into(new BitmapImageViewTarget(mImageAvatar) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                mImageAvatar.setImageDrawable(circularBitmapDrawable);
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled sign-in or voice prompt changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SIGN_IN:
                    initUserFields();
                    // After sign-in the log-out row is shown and tour data is reloaded so it
                    // reflects the signed-in user.
                    showLogOut();
                    if (mToursFragment != null) mToursFragment.loadData();
                    // A user in a promotion is greeted with the "lucky you" dialog.
                    if (Preferences.hasPromo(this) == 1) showDescriptionDialog();
                    break;

                case REQUEST_CODE_VOICE:
                    List<String> voiceList = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // The first recognizer result is taken as the best match; setting it as text
                    // fires the TextWatcher, so the debounced search runs as if it had been typed.
                    String bestMatchVoice = voiceList.get(0);
                    mInputSearch.setText(bestMatchVoice);
                    break;
            }
        }

    }

    public void showSearchField() {
        mLayoutSearch.setVisibility(View.VISIBLE);
    }

    /**
     * Empties the input before hiding it, which also cancels a pending debounced search, then
     * hides the keyboard.
     */
    public void hideSearchField() {
        mInputSearch.setText("");
        mLayoutSearch.setVisibility(View.GONE);
        KeyboardUtils.hideKeyboard(this, mInputSearch);
    }

    public void showLogOut() {
        mLayoutLogOut.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the search input focus and raises the keyboard for it.
     */
    public void setFocusableToSearch() {
        mInputSearch.setFocusable(true);
        mInputSearch.requestFocus();
        KeyboardUtils.showKeyboard(NavigationControllerActivity.this, mInputSearch);
    }

    public void openAppForRateInMarket() {
        // Tries the store app through a market: URI first; if no activity handles it,
        // ActivityNotFoundException falls back to the store's web page in a browser.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags open the store in its own task entry and leave no history entry behind.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void checkLanguage() {
        // The label reads Russian only for locale "ru" and English for any other value.
        if (Preferences.getLocale(this).equals("ru")) {
            mLabelLanguage.setText(getResources().getString(R.string.russian));
        } else {
            mLabelLanguage.setText(getResources().getString(R.string.english));
        }
    }

    /**
     * Maps the five known stored country names to their labels; any other value leaves the label
     * unchanged.
     */
    public void checkLocation() {
        if (Preferences.getCountry(this).equals("Armenia")) {
            mLabelLocation.setText(getResources().getString(R.string.label_nav_location_current_is_armenia));
        } else if (Preferences.getCountry(this).equals("Georgia")) {
            mLabelLocation.setText(getResources().getString(R.string.label_nav_location_current_is_georgia));
        } else if (Preferences.getCountry(this).equals("Iran")) {
            mLabelLocation.setText(getResources().getString(R.string.label_nav_location_current_is_iran));
        } else if (Preferences.getCountry(this).equals("Russian Federation")) {
            mLabelLocation.setText(getResources().getString(R.string.label_nav_location_current_is_russia));
        } else if (Preferences.getCountry(this).equals("Turkey")) {
            mLabelLocation.setText(getResources().getString(R.string.label_nav_location_current_is_turkey));
        }
    }

    private String mCountryName;

    /**
     * Shows the name as given, with no mapping; onCreate calls this with the stored country.
     */
    public void checkLocation(String countryName) {
        mLabelLocation.setText(countryName);
    }

    /**
     * Persists the raw name and shows it as is.
     */
    public void setLocation(String countryName) {
        Preferences.setCountry(this, countryName);
        mLabelLocation.setText(countryName);
    }

    /**
     * These fixed setters store the same names that checkLocation() maps, so a later call shows
     * the matching label.
     */
    public void setLocationArmenia() {
        Preferences.setCountry(this, "Armenia");
        mLabelLocation.setText(getResources().getString(R.string.label_nav_location_current_is_armenia));
    }

    public void setLocationGeorgia() {
        Preferences.setCountry(this, "Georgia");
        mLabelLocation.setText(getResources().getString(R.string.label_nav_location_current_is_georgia));
    }

    public void setLocationIran() {
        Preferences.setCountry(this, "Iran");
        mLabelLocation.setText(getResources().getString(R.string.label_nav_location_current_is_iran));
    }

    public void setLocationRussia() {
        Preferences.setCountry(this, "Russian Federation");
        mLabelLocation.setText(getResources().getString(R.string.label_nav_location_current_is_russia));
    }

    public void setLocationTurkey() {
        Preferences.setCountry(this, "Turkey");
        mLabelLocation.setText(getResources().getString(R.string.label_nav_location_current_is_turkey));
    }

    /**
     * Starts free-form speech input; the text comes back through onActivityResult with
     * REQUEST_CODE_VOICE.
     */
    public void startVoiceRecognition() {
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        i.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");

        startActivityForResult(i, REQUEST_CODE_VOICE);
    }

    /**
     * Opened for a result so a successful sign-in triggers the header and data refresh in
     * onActivityResult.
     */
    public void openWelcomeActivity() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
    }

    /**
     * Signed in means a non-empty access token is stored.
     */
    public boolean isUserSignedIn() {
        return !TextUtils.isEmpty(Preferences.getAccessToken(this));
    }

    /**
     * Shows the promotion dialog from a custom layout with fixed title and message strings; the OK
     * button dismisses it.
     */
    public void showDescriptionDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final View dialogView = layoutInflater
                .inflate(R.layout.dialog_offers_description, null);
        final AlertDialog descriptionDialog = new AlertDialog.Builder(this).create();
        descriptionDialog.setView(dialogView);
        // The window exists once create() has returned; a transparent background lets the layout's
        // own shape show instead of the default frame.
        descriptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView offerName = dialogView.findViewById(R.id.label_fragment_offers_description_name);
        TextView offerDescription = dialogView.findViewById(R.id.label_fragment_offers_description);
        offerName.setText(R.string.lucky_you);
        offerDescription.setText(R.string.congrate_text);
        View okButton = dialogView
                .findViewById(R.id.label_dialog_description_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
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

}
