/*
 * Drives two tabs of MainActivity's main page, 游戏足迹 (game footprints) and 签到 (sign-in), against a
 * BackendStub started for each test on a temporary folder. A test writes the JSON each api should
 * answer with, using answer, then opens the tab with openTab. It clicks, scrolls or pulls, and
 * lets answers arrive with settle before checking views, toasts and the requests the backend
 * recorded. Answers are rewritten mid-test, so an api's answer changes between requests. The
 * quavizo.uid property marks a signed-in user, and tests that set it rely on stopBackend to clear
 * it.
 */
package com.quavizo.app.core.view.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavizo.app.MainActivity;
import com.quavizo.app.core.view.community.integral.CommunityIntegralMallFragment;
import com.quavizo.app.newproject.R;
import com.quavizo.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The game footprints and sign-in tabs of the main page, run against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameFootPrintAndTaskSignInTest {
    /**
     * Each test gets a fresh folder, which holds the answer files the backend serves.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendStub backend;
    private MainActivity activity;
    /**
     * The selected tab's root view, set by openTab and read by the helpers below.
     */
    private View page;

    @Before
    public void startBackend() throws Exception {
        // The backend starts on the still-empty folder. Answers written later are picked up, which
        // the tests that rewrite an answer mid-test rely on.
        backend = BackendStub.start(tmp.getRoot());
        System.setProperty("quavizo.api.base_url", backend.baseUrl());
    }

    @After
    public void stopBackend() {
        // Clears the signed-in user so the next test starts signed out. The base URL is set again
        // by the next startBackend.
        System.clearProperty("quavizo.uid");
        backend.close();
    }

    private void answer(String api, String json) throws Exception {
        // The file name comes from BackendStub.fileName for the App/index path and the api.
        // Writing again replaces the earlier answer.
        Files.write(new File(tmp.getRoot(), BackendStub.fileName("/index.php/App/index", api)).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * For example, games(2) gives {"state":"ok","data":[{"gameid":1,"gamename":"Game
     * 1"},{"gameid":2,"gamename":"Game 2"}]}.
     */
    private static String games(int count) {
        StringBuilder list = new StringBuilder("{\"state\":\"ok\",\"data\":[");
        for (int i = 1; i <= count; i++) {
            list.append(i > 1 ? "," : "").append("{\"gameid\":").append(i).append(",\"gamename\":\"Game ").append(i).append("\"}");
        }
        return list.append("]}").toString();
    }

    /** Twelve days: 01 to 10 before (even ones signed), 11 today, 12 tomorrow. */
    private static String signList(int todaySigned, String illustration) {
        StringBuilder days = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            // Trace: i = 2 gives day_time "06.02", is_today 0 and is_sign (2 + 1) % 2 = 1. i = 11
            // gives is_today 1 with todaySigned, and i = 12 gives is_today 2 and is_sign 0. Every
            // day carries integral 5.
            days.append(i > 1 ? "," : "").append("{\"day_time\":\"06.").append(i < 10 ? "0" : "").append(i)
                    .append("\",\"is_today\":").append(i == 11 ? 1 : i == 12 ? 2 : 0)
                    .append(",\"is_sign\":").append(i == 11 ? todaySigned : i < 11 ? (i + 1) % 2 : 0).append(",\"integral\":5}");
        }
        // The header figures checked below come from here: continued_days 4, signed_days 7,
        // integral 30 and sign_integral 10. illustration is pasted in raw, as either an object or
        // the JSON literal null.
        return "{\"state\":\"ok\",\"data\":{\"continued_days\":4,\"signed_days\":7,\"integral\":30,\"sign_integral\":10,"
                + "\"sign_list\":[" + days + "],\"sign_illustration\":" + illustration + "}}";
    }

    private int requests(String api) {
        // Counts the recorded requests whose api query parameter equals the name.
        return (int) backend.requests().stream().filter(r -> api.equals(r.query.get("api"))).count();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, about five seconds. It stops as soon as done holds and
        // fails only if done still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets the answers of the requests already sent arrive. */
    private static void settle() throws InterruptedException {
        // Each round moves the looper's clock 100 ms, so delayed posts fire, and sleeps 10 ms of
        // real time for the backend's thread. The 30 rounds add three seconds of looper time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Starts the app and selects the main page's tab of that title; page is its view. */
    private void openTab(String title) throws InterruptedException {
        // Every call builds a new activity, so nothing from an earlier call in the same test is
        // reused.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager tabs = activity.findViewById(R.id.view_pager);
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            if (title.equals(tabs.getAdapter().getPageTitle(i))) {
                tabs.setCurrentItem(i, false);
                // instantiateItem hands back the Fragment for that position. If no title matches,
                // page keeps its previous value.
                page = ((Fragment) tabs.getAdapter().instantiateItem(tabs, i)).getView();
            }
        }
        // Lets the tab's first load answer before the test reads anything.
        settle();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // ==================== game footprints ====================

    private RecyclerView list() {
        return page.findViewById(R.id.recycler_view);
    }

    private void scrollToEnd() throws InterruptedException {
        // Going back to the top first and settling makes the smooth scroll travel to the last row,
        // which is what makes the tab ask for its next page.
        list().scrollToPosition(0);
        settle();
        list().smoothScrollToPosition(list().getAdapter().getItemCount() - 1);
        settle();
    }

    private void pullToRefresh() throws InterruptedException {
        list().scrollToPosition(0);
        settle();
        // A down at y 10 and an up at y 400, with no moves in between, make a 390-pixel downward
        // drag from the top of the list. The list takes this as a pull to refresh.
        list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 400, 0));
        settle();
    }

    @Test
    public void footprintsPageOneReplacesAndLaterPagesAppend() throws Exception {
        answer("game_footprints", games(14));
        openTab("游戏足迹");

        assertEquals("游戏足迹", text(page, R.id.tv_title));
        // The 14-game answer shows 12 rows, and later requests carry pagecount 12.
        assertEquals(12, list().getAdapter().getItemCount());
        assertEquals("Game 1", text(list().getChildAt(0), R.id.tv_game_name));
        answer("game_footprints", "{\"state\":\"error\",\"msg\":\"footprints busy\"}");
        scrollToEnd();
        // A refused page shows the answer's msg as a toast and adds no rows.
        assertEquals("footprints busy", ShadowToast.getTextOfLatestToast());
        answer("game_footprints", games(14));
        scrollToEnd();
        assertEquals("the refused page is asked for again", 14, list().getAdapter().getItemCount());
        // The last request asks again for page 2. Its uid is 0 because this test sets no
        // quavizo.uid.
        assertEquals("{\"page\":2,\"pagecount\":12,\"uid\":0}", backend.requests().get(backend.requests().size() - 1).fields.get("data"));
        pullToRefresh();
        // Four requests in total: the first load, the refused page, its retry and the refresh. The
        // refresh brings the list back to one page of 12 rows.
        assertEquals(4, requests("game_footprints"));
        assertEquals(12, list().getAdapter().getItemCount());
    }

    @Test
    public void footprintsNullListShowsEmptyOnPageOneAndEndsPagingLater() throws Exception {
        answer("game_footprints", "{\"state\":\"ok\",\"data\":null}");
        openTab("游戏足迹");
        // A null list on page one leaves a single empty-state row.
        assertEquals(1, list().getAdapter().getItemCount());
        // The empty row is a ViewGroup whose first child is the image.
        ImageView empty = (ImageView) ((ViewGroup) list().getChildAt(0)).getChildAt(0);
        assertEquals(R.mipmap.img_empty_data_1, shadowOf(empty.getDrawable()).getCreatedFromResId());

        answer("game_footprints", games(12));
        pullToRefresh();
        assertEquals(12, list().getAdapter().getItemCount());
        answer("game_footprints", "{\"state\":\"ok\",\"data\":null}");
        scrollToEnd();
        // Three requests so far: the first load, the refresh and page 2. A null list on a later
        // page keeps the 12 rows.
        assertEquals(3, requests("game_footprints"));
        assertEquals(12, list().getAdapter().getItemCount());
        scrollToEnd();
        assertEquals("no more pages asked for", 3, requests("game_footprints"));

        answer("game_footprints", "{\"state\":\"error\",\"msg\":\"footprints closed\"}");
        pullToRefresh();
        assertEquals("footprints closed", ShadowToast.getTextOfLatestToast());
        // A refused refresh shows its msg and keeps the rows already shown.
        assertEquals(12, list().getAdapter().getItemCount());
    }

    // ==================== sign-in ====================

    /** The day cell of that date among the pages the pager holds. */
    private ViewGroup day(ViewPager days, String date) {
        // Only the pages the ViewPager currently holds as children are searched. A date not found
        // there fails the test.
        for (int p = 0; p < days.getChildCount(); p++) {
            ViewGroup cells = (ViewGroup) days.getChildAt(p);
            for (int d = 0; d < cells.getChildCount(); d++) {
                if (date.equals(text(cells.getChildAt(d), R.id.tv_sign_in_date))) {
                    return (ViewGroup) cells.getChildAt(d);
                }
            }
        }
        throw new AssertionError(date + " not shown");
    }

    private void assertDay(ViewGroup day, int dateBackground, int icon, String earnings, int plusColour) {
        assertEquals(dateBackground, shadowOf(day.findViewById(R.id.tv_sign_in_date).getBackground()).getCreatedFromResId());
        assertEquals(icon, shadowOf(((ImageView) day.findViewById(R.id.iv_signed_in)).getDrawable()).getCreatedFromResId());
        CharSequence text = ((TextView) day.findViewById(R.id.tv_sign_in_earnings)).getText();
        assertEquals(earnings, text.toString());
        // A plusColour of 0 means no span is expected. Otherwise exactly one ForegroundColorSpan
        // starts at index 2, so in "已签+5" the colour covers "+5".
        ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(plusColour == 0 ? 0 : 1, spans.length);
        if (plusColour != 0) {
            assertEquals(activity.getColor(plusColour), spans[0].getForegroundColor());
            assertEquals(2, ((Spanned) text).getSpanStart(spans[0]));
        }
    }

    @Test
    public void signInShowsTheDaysInPagesAndSignsIn() throws Exception {
        // A signed-in user, so the sign-in button sends a request.
        System.setProperty("quavizo.uid", "7");
        answer("sign_list", signList(0, "{\"title\":\"Daily gifts\",\"title2\":\"Star Farm\",\"jump_url\":\"https://farm.test/gifts\"}"));
        answer("sign_in", "{\"state\":\"ok\",\"msg\":\"signed\"}");
        openTab("签到");

        // This text carries continued_days 4 and signed_days 7.
        assertEquals("已连续签到4天，累计签到7天", text(page, R.id.tv_sign_in_info));
        assertEquals("30", text(page, R.id.tv_integral_count));
        ViewPager days = page.findViewById(R.id.mViewPager);
        // The twelve days fill three pages, and the pager opens on the last one, which holds only
        // 06.11 and 06.12.
        assertEquals(3, days.getAdapter().getCount());
        assertEquals(2, days.getCurrentItem());
        assertEquals(2, ((ViewGroup) day(days, "06.11").getParent()).getChildCount());
        // Today and tomorrow are both unsigned and read 待签, with no coloured part.
        assertDay(day(days, "06.11"), R.mipmap.ic_task_sign_in_date_today, R.mipmap.ic_task_to_sign_in, "待签", 0);
        assertDay(day(days, "06.12"), R.mipmap.ic_task_sign_in_date_tomorrow, R.mipmap.ic_task_tomorrow_sign_in, "待签", 0);
        ImageView button = page.findViewById(R.id.iv_button_sign_in);
        assertTrue(button.isEnabled());
        assertEquals(R.mipmap.ic_task_button_sign_in, shadowOf(button.getDrawable()).getCreatedFromResId());
        // sign_integral 10 shows as 今日+10 while today is unsigned.
        assertEquals("今日+10", text(page, R.id.tv_sign_in_integral));
        assertTrue(page.findViewById(R.id.ll_sign_in_ad_view).isShown());
        // title2 appears in the title view and title appears in the sub-title view.
        assertEquals("Star Farm", text(page, R.id.iv_sign_in_ad_title));
        assertEquals("Daily gifts", text(page, R.id.iv_sign_in_ad_sub_title));

        // Trace from page 2: left gives 1, then 0, then 0 again at the first page. Right gives 1,
        // then 2, then 2 again at the last page.
        int[] arrows = {R.id.iv_sign_page_left, R.id.iv_sign_page_left, R.id.iv_sign_page_left, R.id.iv_sign_page_right, R.id.iv_sign_page_right, R.id.iv_sign_page_right};
        int[] shown = {1, 0, 0, 1, 2, 2};
        for (int i = 0; i < arrows.length; i++) {
            page.findViewById(arrows[i]).performClick();
            assertEquals(shown[i], days.getCurrentItem());
            // At i = 2 the pager shows page 0, which holds 06.01 and 06.02.
            if (i == 2) {
                // 06.01 has is_sign 0 and 06.02 has is_sign 1, so they differ in icon, wording and
                // span colour.
                assertDay(day(days, "06.01"), R.mipmap.ic_task_sign_in_date_before, R.mipmap.ic_task_unsigned_in, "未签+5", R.color.color_fd9e15);
                assertDay(day(days, "06.02"), R.mipmap.ic_task_sign_in_date_before, R.mipmap.ic_task_signed_in, "已签+5", R.color.color_fd4415);
            }
        }

        // The list fetched again after signing in has today signed and no illustration.
        answer("sign_list", signList(1, "null"));
        button.performClick();
        settle();
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, requests("sign_in"));
        // After signing in, the button is disabled and shows the signed icon, and the label turns
        // to 明日+10.
        assertFalse(button.isEnabled());
        assertEquals(R.mipmap.ic_task_button_signed_in, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals("明日+10", text(page, R.id.tv_sign_in_integral));
        assertDay(day(days, "06.11"), R.mipmap.ic_task_sign_in_date_today, R.mipmap.ic_task_signed_in, "已签+5", R.color.color_fd4415);
        // With sign_illustration null, the ad block is hidden.
        assertFalse(page.findViewById(R.id.ll_sign_in_ad_view).isShown());
    }

    @Test
    public void signInAdOpensItsLinkAndTheMallOpens() throws Exception {
        answer("sign_list", signList(0, "{\"title\":\"Daily gifts\",\"title2\":\"Star Farm\",\"jump_url\":\"https://farm.test/gifts\"}"));
        openTab("签到");
        page.findViewById(R.id.ll_sign_in_ad_view).performClick();
        // The ad opens jump_url as an ACTION_VIEW intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://farm.test/gifts", opened.getDataString());

        // The mall link replaces the fragment in fl_container with the 积分商城 page.
        page.findViewById(R.id.fl_integral_mall).performClick();
        settle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(shown instanceof CommunityIntegralMallFragment);
        assertEquals("积分商城", text(shown.getView(), R.id.tv_title));
    }

    @Test
    public void signInNeedsTheUserAndShowsTheAnswersMessage() throws Exception {
        answer("sign_list", signList(0, "null"));
        answer("sign_in", "{\"state\":\"error\",\"msg\":\"already signed\"}");
        openTab("签到");
        // Counts the requests from opening the tab, so the checks below see only later ones.
        int loads = requests("sign_list");
        page.findViewById(R.id.iv_refresh_integral).performClick();
        page.findViewById(R.id.iv_button_sign_in).performClick();
        settle();
        // Without quavizo.uid, both taps end in 请先登录 and send neither a sign_list nor a sign_in
        // request.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(loads, requests("sign_list"));
        assertEquals(0, requests("sign_in"));

        System.setProperty("quavizo.uid", "7");
        page.findViewById(R.id.iv_button_sign_in).performClick();
        settle();
        // A refused sign-in shows the answer's msg.
        assertEquals("already signed", ShadowToast.getTextOfLatestToast());
        answer("sign_list", "{\"state\":\"error\",\"msg\":\"sign-in closed\"}");
        page.findViewById(R.id.iv_refresh_integral).performClick();
        settle();
        assertEquals("sign-in closed", ShadowToast.getTextOfLatestToast());
        // The refresh sends exactly one more sign_list request, and its refusal is shown as a
        // toast.
        assertEquals(loads + 1, requests("sign_list"));
    }
}
