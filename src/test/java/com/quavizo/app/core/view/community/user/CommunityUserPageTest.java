/*
 * Exercises NewCommunityUserFragment in two roles: as the main page's 我的 tab for the signed-in uid
 * 7, and as other users' pages pushed over the main page. The BackendStub serves answer files that
 * data writes into a temporary folder. setUp seeds answers for five apis before the backend
 * starts, and tests overwrite some of them before opening a page or mid-test. Helpers pump the
 * main looper while drawing frames, find the top BaseFragment, read a tab's rows from its adapter,
 * and drive scrolls, pulls and taps. The tests cover the header, EventBus re-rendering, paging in
 * the like, forum and games tabs, the badge dialog, navigation and fragment results.
 */
package com.quavizo.app.core.view.community.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.donkingliang.imageselector.PreviewActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.quavizo.app.MainActivity;
import com.quavizo.app.MainFragment;
import com.quavizo.app.base.BaseFragment;
import com.quavizo.app.base.BaseRecyclerAdapter;
import com.quavizo.app.core.data.model.community.NewUserCenterVo;
import com.quavizo.app.core.data.model.nodata.EmptyDataVo;
import com.quavizo.app.core.data.model.nodata.NoMoreDataVo;
import com.quavizo.app.core.ui.dialog.CustomDialog;
import com.quavizo.app.core.ui.eventbus.EventCenter;
import com.quavizo.app.core.view.user.newvip.NewUserVipFragment;
import com.quavizo.app.core.view.user.provincecard.NewProvinceCardFragment;
import com.quavizo.app.model.UserInfoModel;
import com.quavizo.app.newproject.R;
import com.quavizo.backend.BackendStub;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The community user page and its tabs, reached from the main page against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityUserPageTest {
    /**
     * Opens a success answer up to its data value. Callers add the value and the closing brace, as
     * list does.
     */
    private static final String OK = "{\"state\":\"ok\",\"data\":";
    /** A name about as long as the header's name row holds on the default (320dp) screen. */
    private static final String NAME = "Wenrui Tallow";
    /**
     * zan -1 and level_color "bad" are not shown as given: the header test expects a like count of
     * "0" and the colour #4E87D6 for them. The two show_info entries leave the first of the three
     * badge slots invisible.
     */
    private static final String CENTER = OK + "{\"nickname\":\"" + NAME + "\",\"zan\":-1,\"icon\":\"http://127.0.0.1:1/a.png\","
            + "\"wear_info\":{\"name\":\"Farmer\",\"level\":2,\"level_color\":\"bad\",\"dec\":\"Play\",\"details\":\"Tips\"},"
            + "\"show_info\":[{},{}]}}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendStub backend;
    /**
     * Kept so tearDown can destroy the activity. Every test reaches me, either directly or through
     * open, and me sets it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // UserInfoModel is a singleton shared across tests, and center writes into it, so each
        // test starts with no user centre.
        UserInfoModel.getInstance().setUserCenterData(null);
        System.setProperty("quavizo.uid", "7");
        // With these values the header shows IP: Hangzhou, a visible VIP mark, an invisible
        // province card, 12 active days, and a game count of "0" for track_count -3.
        data("community_user", OK + "{\"city\":\"Hangzhou\",\"is_super_user\":1,\"user_card\":0,\"active_days\":12,\"track_count\":-3}}");
        data("user_center", CENTER);
        // The 14 favourite games fill a first page of 12 and a second of 2. The forum and like
        // tabs get 2 and 3 rows.
        data("favourite_games", list(14));
        data("user_topics", list(2));
        data("like_topics", list(3));
        // The backend starts only after the answers are written, and then the app is pointed at
        // it.
        backend = BackendStub.start(tmp.getRoot());
        System.setProperty("quavizo.api.base_url", backend.baseUrl());
    }

    @After
    public void tearDown() {
        // Destroys the activity before the backend goes away, then clears both properties so later
        // tests start without them.
        controller.destroy();
        backend.close();
        System.clearProperty("quavizo.uid");
        System.clearProperty("quavizo.api.base_url");
    }

    /** Writes the backend's answer to an App/index api, the user centre or liking. */
    private void data(String api, String json) throws Exception {
        // The user centre and liking are read from fixed file names. Other apis use the name
        // BackendStub.fileName builds for the App/index path.
        String file = api.equals("user_center") ? "forum.asset_user_center.json" : api.equals("like")
                ? "forum.topic_like.json" : BackendStub.fileName("/index.php/App/index", api);
        Files.write(new File(tmp.getRoot(), file).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** An answer listing count rows. */
    private static String list(int count) {
        // For example, list(2) gives {"state":"ok","data":[{},{}]}, and list(0) gives an empty
        // data array.
        return OK + "[" + String.join(",", Collections.nCopies(count, "{}")) + "]}";
    }

    /** Lets the app run, drawing frames (pagers scroll as they draw), until done. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // The 1×1 bitmap only gives draw a target; its pixels are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Runs at most 500 rounds, each advancing the looper 20 ms and sleeping 10 ms, about ten
        // seconds of looper time in all.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The page on top (Glide adds a fragment of its own to the activity). */
    private Fragment top() {
        // reduce keeps the last BaseFragment in the manager's list, and get throws if there is
        // none.
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BaseFragment).reduce((a, b) -> b).get();
    }

    private NewCommunityUserFragment loaded(NewCommunityUserFragment page) throws InterruptedException {
        // Both values come from setUp's answers. Any test that overrides community_user or
        // user_center must keep active_days 12 and the nickname NAME, or this wait times out.
        waitFor(() -> text(page, R.id.tv_username).equals(NAME) && text(page, R.id.tv_day).equals("12"));
        return page;
    }

    /** Starts the app and opens the main page's tab of the signed-in user. */
    private NewCommunityUserFragment me() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The tab is found by title. Its page is created as a child fragment of the main page, so
        // the wait below polls that child manager.
        ViewPager pager = activity.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if ("我的".equals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i);
            }
        }
        // Here top returns the main page itself.
        Fragment main = top();
        waitFor(() -> tab(main, NewCommunityUserFragment.class) != null);
        return loaded(tab(main, NewCommunityUserFragment.class));
    }

    /** Opens another user's page over the main page, as the app opens pages. */
    private NewCommunityUserFragment open(int uid) throws InterruptedException {
        // If no earlier call has started the app, open starts it here. That also waits for the
        // signed-in user's own page to load.
        if (controller == null) {
            me();
        }
        ((MainFragment) top()).startFragment(NewCommunityUserFragment.newInstance(uid));
        // Idling commits the transaction, so top returns the new page.
        shadowOf(Looper.getMainLooper()).idle();
        return loaded((NewCommunityUserFragment) top());
    }

    private static View view(Fragment page, int id) {
        return page.requireView().findViewById(id);
    }

    private static String text(Fragment page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    private static <T extends Fragment> T tab(Fragment parent, Class<T> type) {
        // Returns the first child fragment of that type, or null while the parent holds none.
        return parent.getChildFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    private static List<?> rows(Fragment list) {
        RecyclerView recycler = (RecyclerView) view(list, R.id.recycler_view);
        // The list's ConcatAdapter holds the BaseRecyclerAdapter with the rows second, at index 1.
        // Its items include the NoMoreDataVo and EmptyDataVo marker rows.
        return ((BaseRecyclerAdapter<?>) ((ConcatAdapter) recycler.getAdapter()).getAdapters().get(1)).getItems();
    }

    /** The list settles at its end; returns the requests the backend got meanwhile. */
    private int scrollToEnd(Fragment list) throws InterruptedException {
        int before = backend.requests().size();
        RecyclerView recycler = (RecyclerView) view(list, R.id.recycler_view);
        // A 100000-pixel scroll reaches the end of every list these tests build. The IDLE state is
        // then reported to the RecyclerView as if the scroll had come to rest.
        recycler.scrollBy(0, 100000);
        recycler.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The result is the number of requests the backend got before and during this 300 ms wait.
        Thread.sleep(300);
        return backend.requests().size() - before;
    }

    /** Pulls the list down from its top, to refresh it. */
    private static void pull(Fragment list) {
        RecyclerView recycler = (RecyclerView) view(list, R.id.recycler_view);
        // Scrolls back to the top, then a down at y 10 and an up at y 400 make a downward drag
        // there.
        recycler.scrollBy(0, -100000);
        recycler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** A finger's tap on the window at the view's centre. */
    private void tap(View target) {
        // Goes through the decor view's touch dispatch, so the view found at that point receives
        // the tap. For example, a view at (100, 40) of 60 by 20 is tapped at (130, 50).
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int badgeColor(Fragment page) {
        return ((GradientDrawable) view(page, R.id.tv_badge).getBackground()).getColor().getDefaultColor();
    }

    /** Puts a user centre in UserInfoModel and posts the event that re-renders the header. */
    private static void center(String json, int event) {
        // Gson maps the JSON to NewUserCenterVo and its data is stored. Posting EventCenter with
        // the event code makes the page render from the model again.
        UserInfoModel.getInstance().setUserCenterData(new Gson().fromJson(json, NewUserCenterVo.class).getData());
        EventBus.getDefault().post(new EventCenter<>(event));
    }

    @Test
    public void headerShowsFiguresBadgesAndReRendersOnEvents() throws Exception {
        NewCommunityUserFragment page = open(8);
        // open(8) shows another user, but the header figures come from the same setUp answers.
        assertEquals("IP: Hangzhou", text(page, R.id.tv_address));
        assertEquals(View.VISIBLE, view(page, R.id.iv_vip).getVisibility());
        assertEquals(View.INVISIBLE, view(page, R.id.iv_province_card).getVisibility());
        // track_count -3 and zan -1 both show as "0".
        assertEquals("0", text(page, R.id.tv_game_count));
        assertEquals("0", text(page, R.id.tv_like_count));
        assertEquals("Farmer", text(page, R.id.tv_badge));
        // level_color "bad" falls back to #4E87D6.
        assertEquals(Color.parseColor("#4E87D6"), badgeColor(page));
        int[] badges = {R.id.iv_badge_1, R.id.iv_badge_2, R.id.iv_badge_3};
        // Two show_info entries fill the last two badge slots, and the first stays invisible.
        assertEquals(View.INVISIBLE, view(page, badges[0]).getVisibility());
        assertEquals(View.VISIBLE, view(page, badges[1]).getVisibility());
        assertEquals(View.VISIBLE, view(page, badges[2]).getVisibility());

        // Four show_info entries make all three slots visible, and a valid level_color is used as
        // given.
        center("{\"data\":{\"nickname\":\"Bob\",\"zan\":4,\"wear_info\":{\"level_color\":\"#112233\"},\"show_info\":[{},{},{},{}]}}", 50003);
        assertEquals("Bob", text(page, R.id.tv_username));
        assertEquals("4", text(page, R.id.tv_like_count));
        assertEquals(Color.parseColor("#112233"), badgeColor(page));
        for (int id : badges) {
            assertEquals(View.VISIBLE, view(page, id).getVisibility());
        }
        // With no wear_info the badge row is gone, and one show_info entry leaves only the last
        // slot visible.
        center("{\"data\":{\"show_info\":[{}]}}", 50004);
        assertEquals(View.GONE, view(page, R.id.cl_badge).getVisibility());
        assertEquals(View.INVISIBLE, view(page, badges[1]).getVisibility());
        assertEquals(View.VISIBLE, view(page, badges[2]).getVisibility());
    }

    @Test
    public void ownPageIsTheMainTabWithAddIconLikeTabAndCancelLike() throws Exception {
        // These overrides keep active_days 12 and the nickname, so loaded still sees the page as
        // loaded.
        data("community_user", OK + "{\"is_super_user\":0,\"user_card\":1,\"active_days\":12,\"track_count\":3}}");
        data("user_center", OK + "{\"nickname\":\"" + NAME + "\"}}");
        NewCommunityUserFragment page = me();
        assertEquals(7, page.requireArguments().getInt("uid"));
        // No city shows as IP: -.
        assertEquals("IP: -", text(page, R.id.tv_address));
        // is_super_user 0 hides the VIP mark with GONE, whereas user_card 0 on another user's page
        // leaves the province card INVISIBLE.
        assertEquals(View.GONE, view(page, R.id.iv_vip).getVisibility());
        assertEquals(View.VISIBLE, view(page, R.id.iv_province_card).getVisibility());
        assertEquals("3", text(page, R.id.tv_game_count));
        // On the own page, the third slot shows the add icon.
        assertEquals(R.mipmap.ic_community_user_badge_show_add,
                shadowOf(((ImageView) view(page, R.id.iv_badge_3)).getDrawable()).getCreatedFromResId());
        // The own page has three tabs, and another user's page has two, without likes.
        assertEquals(3, ((ViewPager) view(page, R.id.viewpager)).getAdapter().getCount());

        view(page, R.id.ll_like).performClick();
        CommunityUserLikeListFragment likes = tab(page, CommunityUserLikeListFragment.class);
        // Waits for all three liked rows and for the like tab's indicator.
        waitFor(() -> rows(likes).size() == 3 && view(page, R.id.view_like).getVisibility() == View.VISIBLE);

        // The like api now answers cancel, so tapping a row's like removes that row and three rows
        // become two.
        data("like", OK + "{\"operation\":\"cancel\"}}");
        Object first = rows(likes).get(0);
        ((RecyclerView) view(likes, R.id.recycler_view)).getChildAt(0).findViewById(R.id.tv_like).performClick();
        waitFor(() -> rows(likes).size() == 2);
        assertFalse(rows(likes).contains(first));
    }

    @Test
    public void likesTabAsksForAFailedPageAgainAndEndsOnAnEmptyOne() throws Exception {
        // 24 liked topics are enough for two full pages of 12.
        data("like_topics", list(24));
        NewCommunityUserFragment page = me();
        view(page, R.id.ll_like).performClick();
        CommunityUserLikeListFragment likes = tab(page, CommunityUserLikeListFragment.class);
        waitFor(() -> rows(likes).size() == 12);

        // With the answer file deleted, the request for page 2 gets no answer and adds no rows.
        assertTrue(new File(tmp.getRoot(), BackendStub.fileName("/index.php/App/index", "like_topics")).delete());
        assertEquals("page 2 is asked for and not found", 1, scrollToEnd(likes));
        // Lets the failure be handled before the answer is written back.
        shadowOf(Looper.getMainLooper()).idle();
        data("like_topics", list(24));
        scrollToEnd(likes);
        // The retry brings page 2, for 24 rows.
        waitFor(() -> rows(likes).size() == 24);
        scrollToEnd(likes);
        // The third page adds no items, only a NoMoreDataVo row, and after it scrolling sends
        // nothing.
        waitFor(() -> rows(likes).size() == 25);
        assertTrue(rows(likes).get(24) instanceof NoMoreDataVo);
        assertEquals("an empty later page ends paging", 0, scrollToEnd(likes));
    }

    @Test
    public void otherUsersPageHasNoLikeTabAndCollapses() throws Exception {
        data("user_center", OK + "{\"nickname\":\"" + NAME + "\"}}");
        NewCommunityUserFragment page = open(8);
        // On another user's page the like tab is gone and the badge strip is invisible.
        assertEquals(View.GONE, view(page, R.id.ll_like).getVisibility());
        assertEquals(View.INVISIBLE, view(page, R.id.ll_badge).getVisibility());
        assertEquals(2, ((ViewPager) view(page, R.id.viewpager)).getAdapter().getCount());
        view(page, R.id.ll_forum).performClick();
        CommunityUserForumListFragment posts = tab(page, CommunityUserForumListFragment.class);
        waitFor(() -> rows(posts).size() == 2 && view(page, R.id.view_forum).getVisibility() == View.VISIBLE);

        // The toolbar stays gone while the app bar is expanded. It turns visible, with a white
        // background, once the app bar collapses.
        assertEquals(View.GONE, view(page, R.id.toolbar).getVisibility());
        ((AppBarLayout) view(page, R.id.appBarLayout)).setExpanded(false, false);
        waitFor(() -> view(page, R.id.toolbar).getVisibility() == View.VISIBLE);
        assertEquals(Color.WHITE, ((ColorDrawable) view(page, R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void gamesTabPagesAppendsAndStops() throws Exception {
        NewCommunityUserFragment page = open(8);
        CommunityUserGameListFragment games = tab(page, CommunityUserGameListFragment.class);
        // The first page holds 12 of the 14 favourite games, and scrolling adds the remaining 2.
        waitFor(() -> rows(games).size() == 12);
        scrollToEnd(games);
        waitFor(() -> rows(games).size() == 14);
        // A page shorter than 12 ends paging, so scrolling sends no request. A pull then replaces
        // the rows with page one again.
        assertEquals("a short page ends paging", 0, scrollToEnd(games));
        pull(games);
        waitFor(() -> rows(games).size() == 12);

        // With exactly 12 games, page 2 comes back empty and adds only a NoMoreDataVo row.
        data("favourite_games", list(12));
        scrollToEnd(games);
        waitFor(() -> rows(games).size() == 13);
        assertTrue(rows(games).get(12) instanceof NoMoreDataVo);
        int requests = backend.requests().size();
        // Calling onLoadMore directly also sends nothing once paging has ended.
        games.onLoadMore();
        Thread.sleep(300);
        assertEquals("an empty later page ends paging", requests, backend.requests().size());

        // An empty list on refresh leaves one EmptyDataVo row whose image is img_empty_data_2.
        data("favourite_games", list(0));
        pull(games);
        waitFor(() -> rows(games).size() == 1 && rows(games).get(0) instanceof EmptyDataVo);
        assertEquals(R.mipmap.img_empty_data_2, ((EmptyDataVo) rows(games).get(0)).getImageRes());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device, so the header lays out for real
    public void dialogPreviewNavigationBackAndResultPop() throws Exception {
        // user_card 1 shows the province card so it can be tapped below.
        data("community_user", OK + "{\"is_super_user\":1,\"user_card\":1,\"active_days\":12}}");
        NewCommunityUserFragment page = open(8);
        // The dialog's fields come from wear_info: name, LV plus level, dec and details.
        view(page, R.id.cl_badge).performClick();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        int[] fields = {R.id.tv_name, R.id.tv_level, R.id.tv_condition, R.id.tv_tips};
        String[] shown = {"Farmer", "LV2", "Play", "Tips"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(shown[i], ((TextView) dialog.findViewById(fields[i])).getText().toString());
        }
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());

        // Tapping the avatar starts PreviewActivity.
        view(page, R.id.iv_icon).performClick();
        assertEquals(PreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        int[] links = {R.id.iv_vip, R.id.iv_province_card, R.id.ll_badge};
        Class<?>[] pages = {NewUserVipFragment.class, NewProvinceCardFragment.class, UserBadgeFragment.class};
        for (int i = 0; i < links.length; i++) {
            // These are real taps through the window, not performClick. Each link pushes its page,
            // and that page's back button returns to this user's page.
            tap(view(page, links[i]));
            shadowOf(Looper.getMainLooper()).idle();
            Fragment top = top();
            assertSame(pages[i], top.getClass());
            if (top instanceof UserBadgeFragment) {
                // The badge page receives the uid of the page that opened it.
                assertEquals("uid: 8", text(top, R.id.tv_page_info));
            }
            top.requireView().findViewById(R.id.tv_title_back).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(page, top());
        }

        // After result 1 the page stays added; after 34952 it is no longer added.
        for (int resultCode : new int[] {1, 34952}) {
            NewUserVipFragment child = new NewUserVipFragment();
            page.startForResult(child, NewCommunityUserFragment.REQUEST_CODE);
            shadowOf(Looper.getMainLooper()).idle();
            child.setFragmentResult(resultCode, null);
            child.pop();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(resultCode == 1, page.isAdded());
        }

        // The second result already removed page 8, so going back from page 9 leaves the main page
        // on top.
        view(open(9), R.id.iv_back_white).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof MainFragment);
    }
}
