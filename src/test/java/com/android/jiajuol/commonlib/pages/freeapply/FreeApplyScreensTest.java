/*
 * Drives the free-design apply forms, their location, area and budget pickers, the finish screen
 * and the decoration calculator under Robolectric, and checks both what the screens show and what
 * the backend from StandIn.server() records. Each test builds activities with
 * Robolectric.buildActivity, types into their views, clicks, and then polls with StandIn.await
 * until asynchronous work lands. Picker results are carried back by hand: the form's
 * started-for-result intent builds the picker, and the picker's result code and intent are fed to
 * receiveResult. Record checks compare against a size taken before submitting, because the server
 * is started once per class and not per test.
 */
package com.android.jiajuol.commonlib.pages.freeapply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jiajuol.commonlib.R;
import com.android.jiajuol.commonlib.StandIn;
import com.android.jiajuol.commonlib.baiduMap.LocationBean;
import com.android.jiajuol.commonlib.biz.newBiz.IntegratedServiceBiz;
import com.android.jiajuol.commonlib.pages.views.pull2refresh.PullToRefreshListView;
import com.android.jiajuol.commonlib.util.AppInfoSPUtil;
import com.android.jiajuol.commonlib.util.ApplyDesignerSPUtil;
import com.android.jiajuol.commonlib.util.LocationSPUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The free-design forms, their pickers, the confirmation screen and the price calculator.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeApplyScreensTest {

    /**
     * The Robolectric application, fetched again in setUp for each test; intents, preference
     * helpers and IntegratedServiceBiz all use it.
     */
    private Context context;

    /**
     * Calls StandIn.server() once before any test of the class; the helpers below reach the same
     * backend through the same call.
     */
    @BeforeClass
    public static void startBackend() {
        StandIn.server();
    }

    /**
     * StandIn.newProcess() runs before the context is taken, so each test reads the application
     * state left after that call.
     */
    @Before
    public void setUp() {
        StandIn.newProcess();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Writes straight into the view with the given id, skipping any user input events; a view that
     * is not a TextView throws ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each application the backend received, as a map of field name to value, in the order it was
     * received.
     */
    private static List<Map<String, String>> applications() {
        return StandIn.server().records("applications");
    }

    /**
     * The newest application is taken to be the last entry; on an empty list get(-1) throws, so
     * callers use this only after a submit has been seen.
     */
    private static Map<String, String> lastApplication() {
        List<Map<String, String>> all = applications();
        return all.get(all.size() - 1);
    }

    /** Waits for the screen to open FinishActivity; earlier started screens are passed over. */
    private static Intent awaitFinishScreen(Activity activity) {
        // An array holds the polled intent because the lambda can only capture effectively final
        // locals.
        Intent[] started = {null};
        StandIn.await(() -> {
            // getNextStartedActivity removes each intent it returns, so any screens started before
            // FinishActivity are dropped while polling.
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null && FinishActivity.class.getName().equals(started[0].getComponent().getClassName());
        });
        assertEquals(FinishActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** The service count as the server gives it now, stored the way the app stores it. */
    private String fetchServiceNum() {
        // Asks the server for a fresh count through IntegratedServiceBiz, waits for its callback
        // to set the flag, then reads the count back from preferences, so the result reflects the
        // server now and not the value cached at startup.
        boolean[] done = {false};
        new IntegratedServiceBiz(context).getServiceNum(() -> done[0] = true);
        StandIn.await(() -> done[0]);
        return AppInfoSPUtil.getFreeServiceInfo(context).getServiceNum();
    }

    @Test
    public void applicationWithAPickedCityIsAnsweredAndCounted() {
        // The form's digit row is compared with this cached count, so the test waits until the
        // free service info has been stored.
        StandIn.await(() -> AppInfoSPUtil.getFreeServiceInfo(context) != null);
        String count = AppInfoSPUtil.getFreeServiceInfo(context).getServiceNum();
        Intent intent = new Intent(context, NewFreeDesignApplyActivity.class).putExtra("app_from", "2").putExtra("app_from_id", "7");
        NewFreeDesignApplyActivity form = Robolectric.buildActivity(NewFreeDesignApplyActivity.class, intent).setup().get();
        // The count is drawn one digit per child view, each with an R.id.text label; joining the
        // labels in order rebuilds the string, e.g. labels "1", "2", "3" give "123".
        LinearLayout digits = (LinearLayout) form.findViewById(R.id.ll_container);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < digits.getChildCount(); i++) {
            shown.append(((TextView) digits.getChildAt(i).findViewById(R.id.text)).getText());
        }
        assertEquals(count, shown.toString());

        form.findViewById(R.id.tv_location).performClick();
        // The form starts the city picker for a result; its intent is reused to build the picker
        // and then handed back with the picker's result.
        IntentForResult toPicker = shadowOf(form).getNextStartedActivityForResult();
        LocationforApplyDesignActivity picker = Robolectric.buildActivity(LocationforApplyDesignActivity.class, toPicker.intent).setup().get();
        // The two indexes select the entry that the next assertion expects to be shown as 江苏 南京.
        StandIn.pickCity(picker, 2, 0);
        shadowOf(form).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("江苏 南京", text(form, R.id.tv_location));

        type(form, R.id.et_name, "刘女士");
        type(form, R.id.et_phone1, "13500000040");
        form.findViewById(R.id.tv_submit_apply).performClick();
        Intent toFinish = awaitFinishScreen(form);
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class, toFinish).setup().get();
        assertEquals("预约成功，设计师将在24小时内与您联系", text(finish, R.id.tv_message));

        Map<String, String> sent = lastApplication();
        assertEquals("13500000040", sent.get("phone"));
        assertEquals("320100", sent.get("city"));
        assertEquals("320000", sent.get("province"));
        // The description is built from the app_from_id extra "7" given at launch.
        assertEquals("案例ID:7", sent.get("des"));
        // Submitting must raise the server count by one, e.g. "41" becomes "42"; parseInt throws
        // if the cached count is not a number.
        assertEquals(String.valueOf(Integer.parseInt(count) + 1), fetchServiceNum());
    }

    @Test
    public void villaFormRefusesABadPhoneThenAppliesForTheLocatedCity() {
        // The located city is stored before the form is built so the form picks it up on creation;
        // it is shown with the province as stored and the city without its 市 suffix.
        LocationBean located = new LocationBean();
        located.setProvince("江苏省");
        located.setCity("苏州市");
        located.setCityCode("224");
        new LocationSPUtil(context).putData(located);
        NewFreeDesignApplyVillaActivity form = Robolectric.buildActivity(NewFreeDesignApplyVillaActivity.class,
                new Intent(context, NewFreeDesignApplyVillaActivity.class)).setup().get();
        assertEquals("江苏省 苏州", text(form, R.id.tv_location));
        int before = applications().size();

        type(form, R.id.et_name, "陈先生");
        // With no phone this form gives a different toast than NewFreeDesignApplyActivity does for
        // the same case.
        form.findViewById(R.id.tv_submit_apply).performClick();
        assertEquals("请输入您的手机号", StandIn.toast());
        // Ten digits are refused; the count check below shows neither refused submit reached the
        // server.
        type(form, R.id.et_phone1, "1350000004");
        form.findViewById(R.id.tv_submit_apply).performClick();
        assertEquals("请输入正确的手机号", StandIn.toast());
        assertEquals(before, applications().size());

        type(form, R.id.et_phone1, "13500000041");
        form.findViewById(R.id.tv_submit_apply).performClick();
        awaitFinishScreen(form);
        assertEquals("320500", lastApplication().get("city"));
        assertEquals("320000", lastApplication().get("province"));
    }

    @Test
    public void houseAreaAndBudgetPickersStoreTheChoice() {
        HouseAreaforApplyDesignActivity area = Robolectric.buildActivity(HouseAreaforApplyDesignActivity.class,
                new Intent(context, HouseAreaforApplyDesignActivity.class)).setup().get();
        // Row 1 stores id "2" and budget row 2 stores id "3", so in both pickers the stored id is
        // the row plus one.
        tapRow(area, 1);
        assertEquals("2", ApplyDesignerSPUtil.getValueByKey(context, HouseAreaforApplyDesignActivity.HOUSE_AREA_ID));
        assertEquals("60-90㎡", ApplyDesignerSPUtil.getValueByKey(context, HouseAreaforApplyDesignActivity.HOUSE_AREA_NAME));

        BudgetforApplyDesignActivity budget = Robolectric.buildActivity(BudgetforApplyDesignActivity.class,
                new Intent(context, BudgetforApplyDesignActivity.class)).setup().get();
        tapRow(budget, 2);
        assertEquals("3", ApplyDesignerSPUtil.getValueByKey(context, BudgetforApplyDesignActivity.BUDGET_ID));
        assertEquals("10-20万", ApplyDesignerSPUtil.getValueByKey(context, BudgetforApplyDesignActivity.BUDGET_NAME));
    }

    private static void tapRow(Activity picker, int row) {
        // Both pickers are checked through the same list id, R.id.pull_to_refresh_budget_listview.
        ListView list = ((PullToRefreshListView) picker.findViewById(R.id.pull_to_refresh_budget_listview)).getRefreshableView();
        // Positions passed to performItemClick include header views, so with one header, row 1 is
        // clicked at position 2; the wait covers the asynchronous loading of the adapter.
        StandIn.await(() -> list.getAdapter().getCount() > row + list.getHeaderViewsCount());
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
        // A choice must store itself and close the picker; no result intent is checked.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void calculatorShowsTheBudgetForTheAreaAndAppliesOncePerPhone() {
        DecorationCalculatorActivity calculator = Robolectric.buildActivity(DecorationCalculatorActivity.class,
                new Intent(context, DecorationCalculatorActivity.class)).setup().get();
        calculator.findViewById(R.id.tv_location).performClick();
        IntentForResult toPicker = shadowOf(calculator).getNextStartedActivityForResult();
        LocationforApplyDesignActivity picker = Robolectric.buildActivity(LocationforApplyDesignActivity.class, toPicker.intent).setup().get();
        // Indexes 0 and 0 select the city that the record check below expects as 110100.
        StandIn.pickCity(picker, 0, 0);
        shadowOf(calculator).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        int before = applications().size();

        type(calculator, R.id.tv_house_area, "100");
        type(calculator, R.id.tv_phone, "13500000042");
        calculator.findViewById(R.id.tv_get_quotation).performClick();
        // The quote is computed asynchronously, so the test waits for the total to appear before
        // checking the other fields.
        StandIn.await(() -> text(calculator, R.id.tv_calculator_result).contains("120000"));
        assertEquals("预计总价：120000元", text(calculator, R.id.tv_calculator_result));
        assertEquals("33600元", text(calculator, R.id.tv_bedroom));
        // The area field is cleared once a quote is shown, which is why the second quote types its
        // area again.
        assertEquals("", text(calculator, R.id.tv_house_area));
        // The quote request also files an application; it lands later than the quote, so the test
        // waits for the count to grow.
        StandIn.await(() -> applications().size() > before);
        assertEquals("100", lastApplication().get("area"));
        assertEquals("110100", lastApplication().get("city"));

        // A second quote for 50 with the same phone shows 60000 but must file no new application;
        // the asserted totals, 120000 for 100 and 60000 for 50, are both 1200 times the area.
        type(calculator, R.id.tv_house_area, "50");
        calculator.findViewById(R.id.tv_get_quotation).performClick();
        StandIn.await(() -> text(calculator, R.id.tv_calculator_result).contains("60000"));
        assertEquals(before + 1, applications().size());
    }

    @Test
    public void wpzFormShowsThePicturesOfBothBanners() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, and idling the main looper runs any work it
        // posted before the banners are searched.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WZPFreeDesignForServiceFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(host.findViewById(R.id.convenientBanner).findViewById(R.id.iv_gallery_banner));
        assertNotNull(host.findViewById(R.id.convenientBanner_1).findViewById(R.id.iv_gallery_banner));
    }

    @Test
    public void formsRefuseAnEmptyOrInvalidPhone() {
        int before = applications().size();
        // Unlike the villa form, this form shows the same toast for an empty phone and for a
        // malformed one, here an 11-digit number starting with 2.
        NewFreeDesignApplyActivity form = Robolectric.buildActivity(NewFreeDesignApplyActivity.class,
                new Intent(context, NewFreeDesignApplyActivity.class)).setup().get();
        type(form, R.id.et_name, "赵先生");
        form.findViewById(R.id.tv_submit_apply).performClick();
        assertEquals("请输入正确的手机号", StandIn.toast());
        type(form, R.id.et_phone1, "23500000043");
        form.findViewById(R.id.tv_submit_apply).performClick();
        assertEquals("请输入正确的手机号", StandIn.toast());
        // No intent started shows that neither refused submit reached the finish screen.
        assertNull(shadowOf(form).getNextStartedActivity());

        DecorationCalculatorActivity calculator = Robolectric.buildActivity(DecorationCalculatorActivity.class,
                new Intent(context, DecorationCalculatorActivity.class)).setup().get();
        // The location is typed in directly instead of going through the picker; the nine-digit
        // phone is refused with the string-resource message.
        type(calculator, R.id.tv_location, "北京");
        type(calculator, R.id.tv_house_area, "80");
        type(calculator, R.id.tv_phone, "135000000");
        calculator.findViewById(R.id.tv_get_quotation).performClick();
        assertEquals(context.getString(R.string.text_phone_format_invalid), StandIn.toast());
        assertEquals(before, applications().size());
    }
}
