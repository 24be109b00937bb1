/*
 * Covers search: the case and photo tabs, which are fragments inside SearchSubAndPhotoActivity,
 * and the separate SearchSubjectBaseActivity. Tests type or tap a word and wait for results from
 * the StandIn server. They then check result rows, which views are visible and the keyword history
 * kept by the two history utilities. Expected hot words come from a direct GalleryBiz call, so the
 * screen is held to what the backend returns. The helpers find a tab's view once its hot words are
 * in, and turn tag layouts and adapter rows into lists of strings for comparison.
 */
package com.android.jiajuol.commonlib.pages.search;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.newBiz.GalleryBiz;
import com.android.jiajuol.commonlib.pages.views.TagFlow.FlowTagLayout;
import com.android.jiajuol.commonlib.pages.views.pull2refresh.PullToRefreshGridView;
import com.android.jiajuol.commonlib.pages.views.pull2refresh.PullToRefreshListView;
import com.android.jiajuol.commonlib.util.PhotoKeyWordHistorySPUtil;
import com.android.jiajuol.commonlib.util.SubjectKeyWordHistorySPUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Search: the photo and case tabs of SearchSubAndPhotoActivity and the standalone case search.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    /**
     * Robolectric application, taken again before each test; used for building intents, string
     * lookups and reading stored history.
     */
    private Context app;

    @BeforeClass
    public static void startBackend() {
        StandIn.server();
    }

    @Before
    public void setUp() {
        StandIn.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The extra is passed under home_or_photo; the tests pass home_subject_page before using the
     * case tab and gallery_library_page before the photo tab.
     */
    private SearchSubAndPhotoActivity openSearch(String from) {
        Intent intent = new Intent(app, SearchSubAndPhotoActivity.class).putExtra("home_or_photo", from);
        return Robolectric.buildActivity(SearchSubAndPhotoActivity.class, intent).setup().get();
    }

    /** The view of the tab's fragment, once its hot words are shown. */
    private static View tab(SearchSubAndPhotoActivity activity, Class<? extends Fragment> type) {
        // The first attached fragment of the given type wins; if none matches, the AssertionError
        // names the type.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                FlowTagLayout hot = fragment.getView().findViewById(R.id.tag_hot_search);
                // Waiting here lets callers read the hot-word tags at once. The fragment's view
                // must already exist, which building with setup() gives.
                StandIn.await(() -> hot.getChildCount() > 0);
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Each child of the group must hold a TextView with id tv_tag; an empty group gives an empty
     * list.
     */
    private static List<String> tags(View root, int id) {
        List<String> words = new ArrayList<>();
        ViewGroup tags = root.findViewById(id);
        for (int i = 0; i < tags.getChildCount(); i++) {
            words.add(((TextView) tags.getChildAt(i).findViewById(R.id.tv_tag)).getText().toString());
        }
        return words;
    }

    /** The text of one view in each row of the list, each row made as the list makes it. */
    private static List<String> rows(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Building each row with a null recycled view means no layout pass is needed and each
            // row reflects the adapter's current data.
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void caseSearchListsResultsAndKeepsTheWordUntilHistoryIsCleared() {
        SearchSubAndPhotoActivity activity = openSearch("home_subject_page");
        View cases = tab(activity, SearchCaseFragment.class);
        // The expected hot words are fetched straight from GalleryBiz and awaited, so the test
        // compares against whatever the server holds rather than fixed text.
        StandIn.Result<BaseResponse<List<String>>> hot = new StandIn.Result<>();
        new GalleryBiz(app).getSearchSubjectHotKeyWords(hot);
        assertEquals(hot.await().value.getData(), tags(cases, R.id.tag_hot_search));
        // No word has been searched yet in this test, so the history block starts hidden.
        assertEquals(View.GONE, cases.findViewById(R.id.ll_history_search).getVisibility());

        ((EditText) activity.findViewById(R.id.search_edit)).setText("北欧");
        // The search box and button belong to the activity, while the results appear in the case
        // tab's view.
        activity.findViewById(R.id.start_search).performClick();
        ListView list = ((PullToRefreshListView) cases.findViewById(R.id.listview_search_result)).getRefreshableView();
        StandIn.await(() -> list.getAdapter().getCount() > 0);
        // Only two cases match this word, and the list shows them in the server's order.
        assertEquals(Arrays.asList("89㎡北欧两居，清爽原木风", "68㎡北欧公寓，阳台有花园"), rows(list, R.id.case_subject));
        assertEquals(View.VISIBLE, cases.findViewById(R.id.listview_search_result).getVisibility());

        // the delete button of the box goes back to the words, the search now in the history
        activity.findViewById(R.id.search_delete).performClick();
        // Clearing the box swaps the results for the word view, which now shows the history block.
        assertEquals(View.VISIBLE, cases.findViewById(R.id.ll_history_search).getVisibility());
        assertEquals(Collections.singletonList("北欧"), tags(cases, R.id.tag_history_search));

        // Deleting the history hides the block and also empties the stored words, checked through
        // SubjectKeyWordHistorySPUtil.
        cases.findViewById(R.id.iv_delete_history_search_subject).performClick();
        assertEquals(View.GONE, cases.findViewById(R.id.ll_history_search).getVisibility());
        assertTrue(SubjectKeyWordHistorySPUtil.getAllWords(app).isEmpty());
    }

    @Test
    public void photoSearchFromAHotWordListsItsPhotos() {
        SearchSubAndPhotoActivity activity = openSearch("gallery_library_page");
        View photos = tab(activity, SearchPhotoFragment.class);
        // The word is read before the click, from the same child 0 that is then tapped, so the
        // later checks compare against the tapped word.
        String word = tags(photos, R.id.tag_hot_search).get(0);
        ((ViewGroup) photos.findViewById(R.id.tag_hot_search)).getChildAt(0).performClick();

        // search_edit belongs to the activity, not the fragment, so it is found from the window's
        // decor view.
        assertEquals(word, text(activity.getWindow().getDecorView(), R.id.search_edit));
        GridView grid = ((PullToRefreshGridView) photos.findViewById(R.id.gridview_search_result)).getRefreshableView();
        StandIn.await(() -> grid.getAdapter().getCount() > 0);
        assertTrue(grid.getAdapter().getCount() > 0);
        // The tapped word is the only entry in photo history, so tapping a hot word records it
        // just as a typed search would.
        assertEquals(Collections.singletonList(word), PhotoKeyWordHistorySPUtil.getAllWords(app));
    }

    @Test
    public void caseSearchWithoutMatchShowsTheNoResultPage() {
        SearchSubAndPhotoActivity activity = openSearch("home_subject_page");
        View cases = tab(activity, SearchCaseFragment.class);
        ((EditText) activity.findViewById(R.id.search_edit)).setText("火星基地");
        activity.findViewById(R.id.start_search).performClick();

        // With no match, the tab shows its error page, and that page uses the network-failure text
        // view to show no_result.
        View errorPage = cases.findViewById(R.id.error_page);
        StandIn.await(() -> errorPage.isShown());
        assertTrue(errorPage.isShown());
        assertEquals(app.getString(R.string.no_result), text(cases, R.id.tv_network_connect_failed));
        // The results list is hidden while the error page is shown.
        assertEquals(View.GONE, cases.findViewById(R.id.listview_search_result).getVisibility());
    }

    @Test
    public void standaloneCaseSearchFromAHotWordThenClearsItsHistory() {
        // Built without extras; its hot words come from the server into a grid rather than a tag
        // layout.
        SearchSubjectBaseActivity activity = Robolectric.buildActivity(SearchSubjectBaseActivity.class).setup().get();
        GridView words = activity.findViewById(R.id.gridview_keyword);
        StandIn.await(() -> words.getAdapter().getCount() > 0);
        // The grid's items are plain strings, so item 0 is the word itself.
        String word = (String) words.getAdapter().getItem(0);
        // A null view is passed with position 0 and id 0, so the click handler gets by with the
        // position alone.
        words.performItemClick(null, 0, 0);

        assertEquals(word, text(activity.getWindow().getDecorView(), R.id.search_edit));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listview_search_result)).getRefreshableView();
        StandIn.await(() -> list.getAdapter().getCount() > 0);
        assertTrue(list.getAdapter().getCount() > 0);

        // The delete button clears the box and shows the history list.
        activity.findViewById(R.id.search_delete).performClick();
        ListView history = activity.findViewById(R.id.listview_search_history);
        assertEquals(View.VISIBLE, history.getVisibility());
        // after the header 搜索历史
        assertEquals(word, history.getAdapter().getItem(1));
        // the footer: 清除历史记录
        history.getAdapter().getView(history.getAdapter().getCount() - 1, null, history).performClick();
        // Clicking the footer row hides the history list and empties the stored case words.
        assertEquals(View.GONE, history.getVisibility());
        assertTrue(SubjectKeyWordHistorySPUtil.getAllWords(app).isEmpty());
    }

    @Test
    public void standaloneCaseSearchWithoutMatchSaysSo() {
        SearchSubjectBaseActivity activity = Robolectric.buildActivity(SearchSubjectBaseActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_edit)).setText("火星基地");
        activity.findViewById(R.id.start_search).performClick();
        // The no-result message arrives as a toast once the request completes, so the test polls
        // for it. The keyword area then stays in view and the results list stays hidden.
        String none = app.getString(R.string.searchNoneResult);
        StandIn.await(() -> none.equals(StandIn.toast()));
        assertEquals(none, StandIn.toast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_searchkey).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listview_search_result).getVisibility());
    }
}
