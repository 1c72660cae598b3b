/*
 * Lets the user switch the app language between Russian and English from two tappable rows, and
 * highlights the row that matches the stored locale. onViewCreated sets the title, wires both rows
 * to one shared click listener in initView, and then colours the two highlight panels from
 * Preferences.getLocale. Tapping the language that is already stored does nothing; otherwise the
 * code is passed to LocaleUtils.setCurrentLanguage and updateActivity relaunches MainActivity.
 * initView must run before languageRu or languageEn, because those methods use the panels it looks
 * up.
 */
package am.app.busticks.fragments;

import am.app.busticks.Preferences;
import am.app.busticks.R;
import am.app.busticks.activities.MainActivity;
import am.app.busticks.utils.LocaleUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChooseLanguageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChooseLanguageFragment extends StackFragment {
    private static final String TAG = ChooseLanguageFragment.class.getSimpleName();

    private LinearLayout mRusLayoutLanguage;
    private LinearLayout mEnglishLayoutLanguage;
    private int mPadding;
    private int mWidth;
    private int mMeasure;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ChooseLanguageFragment.
     */
    public static ChooseLanguageFragment newInstance() {
        Bundle args = new Bundle();
        ChooseLanguageFragment fragment = new ChooseLanguageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ChooseLanguageFragment() {
        super(TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_language, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.label_nav_languages);
        initView(view);

        // Any stored locale other than "ru", including "en" or any other code, highlights the
        // English panel.
        if (Preferences.getLocale(getActivity()).equals("ru")) {
            languageRu();
        } else {
            languageEn();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already inflated by the activity or other fragments, so this screen shows
        // an empty menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void initView(View view) {
        LinearLayout layoutRus = view.findViewById(R.id.layout_language_ru);
        LinearLayout layoutEng = view.findViewById(R.id.layout_language_en);
        // These are the highlight panels that get recoloured, separate from the rows that receive
        // clicks.
        mRusLayoutLanguage = view.findViewById(R.id.layout_view_language_arm_part);
        mEnglishLayoutLanguage = view.findViewById(R.id.layout_view_language_english_part);
        layoutRus.setOnClickListener(mOnClickListener);
        layoutEng.setOnClickListener(mOnClickListener);
    }

    /**
     * One listener serves both rows and dispatches on the view id; clicks from any other id are
     * ignored.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_language_ru:
                    chooseRussian();
                    break;
                case R.id.layout_language_en:
                    chooseEnglish();
                    break;
            }
        }
    };

    public void chooseRussian() {
        // Tapping the active language returns early, so no restart happens; the check compares
        // against the stored locale, not the highlighted panel.
        if (!(Preferences.getLocale(getActivity()).equals("ru"))) {
            LocaleUtils.setCurrentLanguage(getContainerActivity(), "ru");
            updateActivity();
        }
    }

    public void chooseEnglish() {
        if (!(Preferences.getLocale(getActivity()).equals("en"))) {
            LocaleUtils.setCurrentLanguage(getContainerActivity(), "en");
            updateActivity();
        }
    }

    /**
     * languageRu and languageEn mirror each other, so exactly one panel carries the red tint and
     * the other the neutral tint.
     */
    public void languageRu() {
        mRusLayoutLanguage.setBackgroundResource(R.color.main_red_language_alpha);
        mEnglishLayoutLanguage.setBackgroundResource(R.color.language_alpha_color);
    }

    public void languageEn() {
        mEnglishLayoutLanguage.setBackgroundResource(R.color.main_red_language_alpha);
        mRusLayoutLanguage.setBackgroundResource(R.color.language_alpha_color);
    }

    public void updateActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing MainActivity are finished;
        // under the default launch mode that instance is itself recreated instead of a second copy
        // being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
