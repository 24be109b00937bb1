/*
 * Tests the case screens against the backend: the case detail with its photos, similar cases,
 * favourite and labels, the label case and photo lists with their filter tabs, and the designer
 * and building pages. openCase, row, titles, pick and assertNoResult are shared helpers. They wait
 * through StandIn.await, bind list rows through the adapter, and tap pop-up filter options. likers
 * asks the backend directly, so a count on screen can be checked against the server. Tests that
 * favourite a case first register a user, because favouriting needs a login.
 */
package com.android.jiajuol.commonlib.pages.decorationsubject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.biz.dtos.BaseListResponseData;
import com.android.jiajuol.commonlib.biz.dtos.BaseResponse;
import com.android.jiajuol.commonlib.biz.dtos.LikeUserList;
import com.android.jiajuol.commonlib.biz.dtos.LoginResult;
import com.android.jiajuol.commonlib.biz.newBiz.DecorationCaseBiz;
import com.android.jiajuol.commonlib.pages.expandtab.ExpandTabView;
import com.android.jiajuol.commonlib.pages.mine.login.LoginActivity;
import com.android.jiajuol.commonlib.pages.views.TagFlow.FlowTagLayout;
import com.android.jiajuol.commonlib.pages.views.swipe.SwipeToLoadLayout;
import com.android.jiajuol.commonlib.util.LoginUtil;
import com.android.jiajuol.commonlib.util.SubjectLoveSPUtil;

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

import static com.android.jiajuol.commonlib.StandIn.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The case screens: a case's detail with its favourite, similar cases and labels, the label case
 * list with its filters, and the designer and building pages.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseScreensTest {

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

    private DecorationDetailActivity openCase(String subjectId) {
        // Opens a case as a case list would open it, by id and with the source extra.
        Intent intent = new Intent(app, DecorationDetailActivity.class)
                .putExtra("SUBJECT_ID", subjectId).putExtra("SUBJECT_FROM", "case_list");
        DecorationDetailActivity activity = Robolectric.buildActivity(DecorationDetailActivity.class, intent).setup().get();
        RecyclerView similar = activity.findViewById(R.id.recycler_view);
        // Returns once the similar-case list has rows, which also means the detail request has
        // answered.
        StandIn.await(() -> similar.getAdapter().getItemCount() > 0);
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private List<LikeUserList> likers(String subjectId) {
        StandIn.Result<BaseResponse<BaseListResponseData<LikeUserList>>> result = new StandIn.Result<>();
        // Reads the liking users straight from the backend, first page of 24, independently of any
        // screen.
        new DecorationCaseBiz(app).getSubjectUserList(params("action", "get_subject_user_list", "subject_id", subjectId,
                "page", "1", "page_size", "24"), result);
        return result.await().value.getData().getList();
    }

    /** The case titles of every row of the list, each row bound as the list binds it. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView subject = row.findViewById(R.id.case_subject);
            // A row with no case_subject view is counted as "ad", so ad rows keep their place in
            // the list.
            titles.add(subject == null ? "ad" : subject.getText().toString());
        }
        return titles;
    }

    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creates and binds a fresh holder for the position. Clicks on the returned view therefore
        // run the listeners that the adapter binds, not those of an on-screen row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void caseDetailShowsNamePhotosHouseMapsAndSimilarCases() {
        DecorationDetailActivity activity = openCase("2");
        View root = activity.getWindow().getDecorView();
        assertEquals("126㎡现代三居，黑白灰的克制", text(root, R.id.tv_title));
        assertEquals("陈默", text(root, R.id.tv_designer_name));
        ListView photos = activity.findViewById(R.id.list_view);
        // two house maps, then the three photos
        assertEquals(5, photos.getAdapter().getCount());
        assertEquals("户型图", text(photos.getAdapter().getView(1, null, photos), R.id.photo_description));
        assertEquals("黑白灰的电视背景墙，皮质沙发", text(photos.getAdapter().getView(2, null, photos), R.id.photo_description));
        // most shared attributes first: house type, budget and building; then area and building
        assertEquals(Arrays.asList("118㎡日式三居，原木与留白", "145㎡美式复式，温暖的家", "45㎡简约一居，一个人的小窝",
                "68㎡北欧公寓，阳台有花园", "75㎡现代LOFT，挑高六米"), titles(activity.findViewById(R.id.recycler_view)));
    }

    @Test
    public void favouriteAddThenRemoveFollowsServerAndStore() {
        LoginResult login = StandIn.register(app, "13600000001", "案例迷");
        DecorationDetailActivity activity = openCase("4");
        TextView count = activity.findViewById(R.id.tv_likes_numb);
        int before = Integer.parseInt(count.getText().toString());
        CheckBox like = activity.findViewById(R.id.cbx_like);

        // The first tap adds the favourite. The test waits for the stored flag and for the box to
        // be enabled before it checks the state and count.
        like.performClick();
        StandIn.await(() -> SubjectLoveSPUtil.isSubjectLoved(app, "4"));
        assertTrue(SubjectLoveSPUtil.isSubjectLoved(app, "4"));
        StandIn.await(() -> like.isEnabled());
        assertTrue(like.isChecked());
        assertEquals(String.valueOf(before + 1), count.getText().toString());
        // The newly registered user must be first among the case's likers on the server.
        assertEquals(login.getUser_base_id(), likers("4").get(0).getUser_base_id());

        like.performClick();
        StandIn.await(() -> !SubjectLoveSPUtil.isSubjectLoved(app, "4"));
        StandIn.await(() -> like.isEnabled());
        assertFalse(like.isChecked());
        assertEquals(String.valueOf(before), count.getText().toString());
        // After removal, the server's liker count equals the count shown before the tap.
        assertEquals(before, likers("4").size());
    }

    @Test
    public void favouriteWhenLoggedOutOpensLogin() {
        DecorationDetailActivity activity = openCase("3");
        // Logged out, the tap opens login and nothing is marked as loved.
        activity.findViewById(R.id.cbx_like).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SubjectLoveSPUtil.isSubjectLoved(app, "3"));
    }

    @Test
    public void labelOpensTheCaseListWithItsFilter() {
        DecorationDetailActivity activity = openCase("1");
        FlowTagLayout labels = activity.findViewById(R.id.tag_lables);
        // the first label is the style: 北欧
        labels.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LabelCaseListPageActivity.class.getName(), started.getComponent().getClassName());
        // The label carries its filter to the list as key style_id and id 33.
        assertEquals("style_id", started.getStringExtra("key"));
        assertEquals("33", started.getStringExtra("id"));
    }

    @Test
    public void labelCaseListShowsTheLabelsCasesAndFollowsAFilterChange() {
        Intent intent = new Intent(app, LabelCaseListPageActivity.class).putExtra("key", "style_id").putExtra("id", "33");
        LabelCaseListPageActivity activity = Robolectric.buildActivity(LabelCaseListPageActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.listview_cases);
        // Waits for the first page under the style filter alone, before any tab is changed.
        StandIn.await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("89㎡北欧两居，清爽原木风", "68㎡北欧公寓，阳台有花园"), titles(list));

        ExpandTabView tabs = activity.findViewById(R.id.expand_tab);
        TextView styleTab = ((ViewGroup) tabs.getChildAt(0)).findViewById(R.id.tv_choose_text);
        assertEquals("北欧", styleTab.getText().toString());
        // the house type tab, then 二居室 (after 全部, 小户型, 一居室)
        pick(tabs, 1, 3);
        StandIn.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList("89㎡北欧两居，清爽原木风"), titles(list));
        TextView typeTab = ((ViewGroup) tabs.getChildAt(1)).findViewById(R.id.tv_choose_text);
        assertEquals("二居室", typeTab.getText().toString());

        // the area tab, then 60㎡以下: no case matches, and the old row goes
        pick(tabs, 2, 1);
        // Changing the area filter must clear the previous row as well as show the no-result page.
        assertNoResult(activity, list);
    }

    /** Opens a filter tab and taps one of its options, counted as the pop-up shows them. */
    private static void pick(ExpandTabView tabs, int tab, int option) {
        // Opens the tab, then reads the option grid from the latest pop-up window. The option
        // index counts every entry the grid shows, including the first one.
        tabs.getChildAt(tab).performClick();
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.expand_tab_popview1_gridView);
        // The option's view comes from getView, so the click runs the listener that the adapter
        // set.
        grid.getAdapter().getView(option, null, grid).performClick();
    }

    private static void assertNoResult(Activity activity, RecyclerView list) {
        View errorPage = activity.findViewById(R.id.error_page);
        // Waits until the error page is visible, then checks that the list is empty and that the
        // page shows the no_result text.
        StandIn.await(() -> errorPage.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.no_result), text(errorPage, R.id.tv_network_connect_failed));
    }

    @Test
    public void labelPhotoListFollowsAFilterAndShowsNoResultForOneThatMatchesNothing() {
        Intent intent = new Intent(app, LabelPhotoListPageActivity.class).putExtra("key", "space_id").putExtra("id", "1");
        LabelPhotoListPageActivity activity = Robolectric.buildActivity(LabelPhotoListPageActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.gridview_library_photo);
        StandIn.await(() -> grid.getAdapter().getItemCount() > 0);
        ExpandTabView tabs = activity.findViewById(R.id.expand_tab);
        // 客厅, then the colour tab's 灰色 (after 全部, 白色): photos 1 and 31
        pick(tabs, 2, 2);
        // The space and colour filters together leave exactly two photos.
        StandIn.await(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(2, grid.getAdapter().getItemCount());

        // the space tab's 餐厅 (after 全部, 客厅, 卧室): no grey dining room
        pick(tabs, 0, 3);
        assertNoResult(activity, grid);
    }

    @Test
    public void designerPageShowsTheDesignerAndCases() {
        Intent intent = new Intent(app, DesignerDetailActivity.class).putExtra("DesignerId", "1");
        DesignerDetailActivity activity = Robolectric.buildActivity(DesignerDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.designer_subject_listview);
        StandIn.await(() -> list.getAdapter().getItemCount() > 0);
        View root = activity.getWindow().getDecorView();
        assertEquals("林晓", text(root, R.id.designer_name));
        assertEquals("木子设计工作室", text(root, R.id.tv_company_name));
        // The header is the subject_count string formatted with 4, matching the four titles
        // listed.
        assertEquals(app.getString(R.string.subject_count, 4), text(root, R.id.header));
        assertEquals(Arrays.asList("89㎡北欧两居，清爽原木风", "168㎡新中式四居，东方雅致", "260㎡欧式别墅，典雅大气",
                "118㎡日式三居，原木与留白"), titles(list));
    }

    @Test
    public void buildingPageShowsTheBuildingAndItsCases() {
        Intent intent = new Intent(app, BuildingCaseDetailActivity.class).putExtra("building_id", "1");
        BuildingCaseDetailActivity activity = Robolectric.buildActivity(BuildingCaseDetailActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        RecyclerView list = activity.findViewById(R.id.listview_cases);
        // Waits until the list has rows and the building name is filled in.
        StandIn.await(() -> list.getAdapter().getItemCount() > 0 && text(root, R.id.tv_building_name).length() > 0);
        assertEquals("锦绣花园", text(root, R.id.tv_building_name));
        assertEquals("所在城市: 北京 | 装修案例: 3套", text(root, R.id.tv_city));
        assertEquals(Arrays.asList("89㎡北欧两居，清爽原木风", "45㎡简约一居，一个人的小窝", "75㎡现代LOFT，挑高六米"), titles(list));
    }

    @Test
    public void loadMorePastTheCountSaysNoMoreAndKeepsTheList() {
        Intent intent = new Intent(app, BuildingCaseDetailActivity.class).putExtra("building_id", "1");
        BuildingCaseDetailActivity activity = Robolectric.buildActivity(BuildingCaseDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.listview_cases);
        StandIn.await(() -> list.getAdapter().getItemCount() > 0);

        ((SwipeToLoadLayout) activity.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        String noMore = app.getString(R.string.no_more_data);
        StandIn.await(() -> noMore.equals(StandIn.toast()));
        assertEquals(noMore, StandIn.toast());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void listRowCountFollowsTheFavouriteMadeOnTheRowAndOnTheCasePage() {
        StandIn.register(app, "13600000002", "列表收藏");
        Intent intent = new Intent(app, LabelCaseListPageActivity.class).putExtra("key", "style_id").putExtra("id", "33");
        LabelCaseListPageActivity activity = Robolectric.buildActivity(LabelCaseListPageActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.listview_cases);
        // Exactly two rows are expected under the style filter before the second row is read.
        StandIn.await(() -> list.getAdapter().getItemCount() == 2);
        // the second row is case 8
        int before = Integer.parseInt(text(row(list, 1), R.id.tv_collection_count));

        // Row clicks go through a freshly bound row, and the count is read again from another
        // fresh bind, so it reflects the adapter's data.
        row(list, 1).findViewById(R.id.img_love).performClick();
        StandIn.await(() -> SubjectLoveSPUtil.isSubjectLoved(app, "8"));
        assertEquals(String.valueOf(before + 1), text(row(list, 1), R.id.tv_collection_count));
        assertEquals(before + 1, likers("8").size());

        // the row opens the case; taking the favourite back there lowers the count on the list
        row(list, 1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("8", opened.getStringExtra("SUBJECT_ID"));
        DecorationDetailActivity detail = Robolectric.buildActivity(DecorationDetailActivity.class, opened).setup().get();
        TextView title = detail.findViewById(R.id.tv_title);
        StandIn.await(() -> title.length() > 0);
        CheckBox like = detail.findViewById(R.id.cbx_like);
        assertTrue(like.isChecked());
        like.performClick();
        StandIn.await(() -> !SubjectLoveSPUtil.isSubjectLoved(app, "8"));
        // Removing the favourite on the detail page must lower the count that the list binds.
        assertEquals(String.valueOf(before), text(row(list, 1), R.id.tv_collection_count));
        assertEquals(before, likers("8").size());
    }

    @Test
    public void favouriteWithAnExpiredLoginOpensLoginAndLogsOut() {
        LoginResult login = StandIn.register(app, "13600000003", "过期用户");
        // Stores a login with a changed auth token. The favourite request must then log the user
        // out, open LoginActivity and leave the case not loved.
        login.setAuth_token("expired");
        LoginUtil.saveLoginResult(app, login);
        DecorationDetailActivity activity = openCase("5");

        activity.findViewById(R.id.cbx_like).performClick();
        StandIn.await(() -> !LoginUtil.isUserLogin(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LoginUtil.isUserLogin(app));
        assertFalse(SubjectLoveSPUtil.isSubjectLoved(app, "5"));
    }
}
