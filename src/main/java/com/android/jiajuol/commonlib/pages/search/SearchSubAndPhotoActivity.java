/*
 * Hosts a two-page search screen: a ViewPager with the photo search page at index 0 and the
 * case/subject search page at index 1, switched by two tab labels whose text color and underline
 * view mark the selected page. The launching intent's "home_or_photo" extra picks the tab that
 * starts highlighted. Typing shows a clear button, and tapping the search label or switching pages
 * sends the trimmed keyword to the listener registered for the current page through the two
 * setters. Switching pages and clearing the box also ask both fragments to reload their keyword
 * lists, so both fragment references must point at the live instances before any of these
 * listeners fire.
 */
package com.android.jiajuol.commonlib.pages.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.BaseActivity;
import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.callbacks.OnSearchPhotoByKeyword;
import com.android.jiajuol.commonlib.callbacks.OnSearchSubjectByKeyword;
import com.android.jiajuol.commonlib.util.JLog;
import com.android.jiajuol.commonlib.util.RunTimeConstant;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * 搜索case,subject,photo并列页面的activity
 */
public class SearchSubAndPhotoActivity extends BaseActivity {

    private ImageView searchBack;
    private EditText searchEdit;
    private ImageButton searchDelete;
    private TextView startSearch;

    private SearchPhotoFragment searchPhotoFragment;
    private SearchCaseFragment searchCaseFragment;
    /**
     * These two fields track the instances the pager actually shows; instantiateItem overwrites
     * them when the FragmentManager hands back existing fragments, so later calls go through them
     * rather than through searchCaseFragment and searchPhotoFragment.
     */
    private SearchCaseFragment caseFragment;
    private SearchPhotoFragment photoFragment;
    private FragmentPagerAdapter mAdapter;
    /**
     * Index order is relied on throughout: 0 is photo and 1 is case, matching the tab clicks, the
     * page-selected switch, the search button and the casts below.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    private TextView tvSearchGalery, tvSearchCase;
    private View viewPhoto, viewCaseSubject;
    private ViewPager vpSearchAbout;
    private OnSearchSubjectByKeyword onSearchSubjectByKeyword;
    private OnSearchPhotoByKeyword onSearchPhotoByKeyword;
    private String searchKey;

    /**
     * The value is stored under "home_or_photo" and read in initViews with equals on it directly,
     * so callers must pass a non-null string. "home_subject_page" highlights tab 1,
     * "gallery_library_page" highlights tab 0, and any other value leaves page 0 showing with no
     * tab highlighted.
     */
    public static void startActivity(Context context, String fromHomeOrPhotoPage) {
        Intent intent = new Intent(context, SearchSubAndPhotoActivity.class);
        intent.putExtra("home_or_photo", fromHomeOrPhotoPage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_and_photo_search);
        setStatusBar(RunTimeConstant.HEADBGCOLOR);
        initViews();
    }


    private void initViews() {
        searchPhotoFragment = new SearchPhotoFragment();
        searchCaseFragment = new SearchCaseFragment();
        String fromPagename = getIntent().getStringExtra("home_or_photo");
        // The search bar listeners built here refer to caseFragment and photoFragment only when
        // clicked, and by then both are assigned further down in this method.
        initSearchView();
        tvSearchCase = (TextView) findViewById(R.id.tv_search_case);
        tvSearchGalery = (TextView) findViewById(R.id.tv_search_gallery);
        vpSearchAbout = (ViewPager) findViewById(R.id.vp_search_about);
        viewPhoto = findViewById(R.id.view_photo);
        viewCaseSubject = findViewById(R.id.view_case_subject);
        tvSearchGalery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpSearchAbout.setCurrentItem(0);
            }
        });

        tvSearchCase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpSearchAbout.setCurrentItem(1);
            }
        });
        mFragments.add(searchPhotoFragment);
        mFragments.add(searchCaseFragment);
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super.instantiateItem can return a fragment the FragmentManager already holds
                // instead of calling getItem; writing it back into mFragments and the typed fields
                // keeps resetLayout and fetchSearchKeywords aimed at the attached fragment.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                mFragments.set(position, fragment);
                if (fragment instanceof SearchCaseFragment) {
                    caseFragment = (SearchCaseFragment) fragment;
                } else if (fragment instanceof SearchPhotoFragment) {
                    photoFragment = (SearchPhotoFragment) fragment;
                }
                return fragment;
            }
        };
        // Seeds both references before the pager creates any page, so a click arriving early still
        // has a non-null target.
        caseFragment = (SearchCaseFragment) mAdapter.getItem(1);
        photoFragment = (SearchPhotoFragment) mAdapter.getItem(0);

        vpSearchAbout.setAdapter(mAdapter);
        if (fromPagename.equals("home_subject_page")) {
            // This selection happens before the page change listener is added, so it triggers
            // neither resetTabBtn nor a keyword fetch; the highlight is therefore set by hand
            // here.
            vpSearchAbout.setCurrentItem(1);
            tvSearchCase.setTextColor(getResources().getColor(R.color.color_ed5d36));
            viewCaseSubject.setVisibility(View.VISIBLE);
        } else if (fromPagename.equals("gallery_library_page")) {
            vpSearchAbout.setCurrentItem(0);
            tvSearchGalery.setTextColor(getResources().getColor(R.color.color_ed5d36));
            viewPhoto.setVisibility(View.VISIBLE);
        }

        vpSearchAbout.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
                // Both highlights are cleared first so that only the newly selected tab's color
                // and underline remain.
                resetTabBtn();
                // Both pages reload their keyword lists on every selection, not just the page
                // being shown.
                fetchSearchKeywords();
                switch (index) {
                    case 0:
                        tvSearchGalery.setTextColor(getResources().getColor(R.color.color_ed5d36));
                        viewPhoto.setVisibility(View.VISIBLE);
                        String searchKeyword = searchEdit.getText().toString().trim();
                        // A search runs only when a listener is registered and the trimmed text is
                        // non-empty; for example "  " trims to "" and nothing is sent.
                        if (onSearchPhotoByKeyword != null && !TextUtils.isEmpty(searchKeyword)) {
                            onSearchPhotoByKeyword.searchPhotoByKeyword(searchKeyword);
                        }
                        break;
                    case 1:
                        tvSearchCase.setTextColor(getResources().getColor(R.color.color_ed5d36));
                        viewCaseSubject.setVisibility(View.VISIBLE);
                        String searchCaseKeyword = searchEdit.getText().toString().trim();
                        if (onSearchSubjectByKeyword != null && !TextUtils.isEmpty(searchCaseKeyword)) {
                            onSearchSubjectByKeyword.searchSubjectByKeyword(searchCaseKeyword);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 重置tab按钮
     */
    private void resetTabBtn() {
        tvSearchGalery.setTextColor(getResources().getColor(R.color.color_text_767676));
        tvSearchCase.setTextColor(getResources().getColor(R.color.color_text_767676));
        viewPhoto.setVisibility(View.GONE);
        viewCaseSubject.setVisibility(View.GONE);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The clear button follows the raw length rather than the trimmed text, so a single
            // space shows it even though a search would treat the box as empty.
            String string = s.toString();
            if (string.length() != 0) {
                JLog.v(TAG, "onTextChanged, textLength != 0");
                searchDelete.setVisibility(View.VISIBLE);
            } else {
                searchDelete.setVisibility(View.GONE);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 加载案例和照片搜索关键字
     */
    private void fetchSearchKeywords() {
        // Both references are non-null here because initViews assigns them before any listener
        // that calls this can fire.
        caseFragment.fetchSearchKeywords();
        photoFragment.fetchSearchKeywords();
    }

    private void initSearchView() {

        searchBack = (ImageView) findViewById(R.id.search_back);
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(mTextWatcher);

        searchDelete = (ImageButton) findViewById(R.id.search_delete);
        searchDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the TextWatcher, which hides the clear button; both
                // pages are then reset and their keyword lists reloaded.
                searchEdit.setText("");
                caseFragment.resetLayout();
                photoFragment.resetLayout();
                fetchSearchKeywords();
            }
        });

        startSearch = (TextView) findViewById(R.id.start_search);
        startSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchKey = searchEdit.getText().toString().trim();
                // isNotBlank rejects empty and whitespace-only input; only the listener for the
                // current page is called, and if that page has none registered the tap does
                // nothing.
                if (StringUtils.isNotBlank(searchKey)) {
                    if (vpSearchAbout.getCurrentItem() == 0 && onSearchPhotoByKeyword != null) {
                        onSearchPhotoByKeyword.searchPhotoByKeyword(searchKey);
                    } else if (vpSearchAbout.getCurrentItem() == 1 && onSearchSubjectByKeyword != null) {
                        onSearchSubjectByKeyword.searchSubjectByKeyword(searchKey);

                    }
                }
            }
        });

    }

    /**
     * Until this is set, case/subject searches from the search button and from switching to page 1
     * are skipped.
     */
    public void setOnSearchSubjectByKeyword(OnSearchSubjectByKeyword onSearchSubjectByKeyword) {
        this.onSearchSubjectByKeyword = onSearchSubjectByKeyword;
    }

    /**
     * Until this is set, photo searches from the search button and from switching to page 0 are
     * skipped.
     */
    public void setOnSearchPhotoByKeyword(OnSearchPhotoByKeyword onSearchPhotoByKeyword) {
        this.onSearchPhotoByKeyword = onSearchPhotoByKeyword;
    }

    /**
     * Setting text here also runs the TextWatcher, so the clear button's visibility follows the
     * new keyword.
     */
    protected void setSearchEdit(String keyword) {
        this.searchEdit.setText(keyword);
    }

    /**
     * Returns the same trimmed form the search button and the page switch pass to the listeners.
     */
    protected String getSearchEdit() {
        return this.searchEdit.getText().toString().trim();
    }
    @Override
    protected String getPageId() {
        // No page id is supplied for this screen.
        return null;
    }
}
