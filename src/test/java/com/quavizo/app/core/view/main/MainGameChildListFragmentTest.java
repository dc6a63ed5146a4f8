/*
 * Drives the main page's game tab through MainActivity under Robolectric. Each test first writes
 * JSON answers for the game_hall_home and game_list APIs into a temporary folder and starts a
 * BackendStub over that folder. Its base URL goes into a system property before the activity is
 * built. The tests then act through the fragment's loadHallGames and loadCategoryGames calls, or
 * through touch swipes on its RecyclerView. They check row text, the content view's visibility,
 * the LoadingListener's steps and the data field of every request the backend recorded. All
 * helpers share the backend, list, recycler and heard fields that start fills in, so every test
 * must call start first.
 */
package com.quavizo.app.core.view.main;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavizo.app.MainActivity;
import com.quavizo.app.newproject.R;
import com.quavizo.backend.BackendStub;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** The main page's game tab, driven as a user does, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainGameChildListFragmentTest {
    /**
     * Text of the row expected after the last game row once a list has no further pages; it is
     * compared after trimming.
     */
    private static final String NEXT_TAB = "Swipe up for the next category";
    /**
     * A recommend list with games 1 and 2, then two collections: Arcade with game 3 and Puzzle
     * with games 4 and 5.
     */
    private static final String HALL = "{\"state\":\"ok\",\"data\":{\"game_recommend_list\":" + games(1, 2)
            + ",\"collection_list\":[{\"title\":\"Arcade\",\"game_list\":" + games(3, 3) + "},"
            + "{\"title\":\"Puzzle\",\"game_list\":" + games(4, 5) + "}]}}";

    /**
     * A fresh folder for each test holds the answer files the backend serves.
     */
    @Rule
    public final TemporaryFolder data = new TemporaryFolder();
    private BackendStub backend;
    private MainGameChildListFragment list;
    private RecyclerView recycler;
    /**
     * Listener steps in the order they arrive; each finished load adds "start" then "end", so
     * sizes 2, 4 and 6 mark the first, second and third finished loads.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * The listener passed to every explicit load call and every load that swipes trigger.
     */
    private final MainGameChildListFragment.LoadingListener listener = new MainGameChildListFragment.LoadingListener() {
        @Override
        public void onLoadStart() {
            heard.add("start");
        }

        @Override
        public void onLoadEnd() {
            heard.add("end");
        }
    };

    /**
     * Assumes start ran and set backend.
     */
    @After
    public void stopBackend() {
        backend.close();
    }

    @Test
    public void hallModeShowsItsRowsAndTheListEndTurnsToCategoryMode() throws Exception {
        // The game_list answer holds three games, well under the pagecount of 12 that page()
        // expects, so the category list ends with the next-tab row.
        start(HALL, "{\"state\":\"ok\",\"data\":" + games(1, 3) + "}");
        assertEquals(Arrays.asList("Recommended Game 1 Game 2", "Arcade Game 3", "Puzzle Game 4 Game 5", NEXT_TAB), allRows());
        // Returns to the top and lets layout settle, so the swipes below must carry the list to
        // its end before the category load begins.
        recycler.scrollToPosition(0);
        rows();
        // The hall request sends an empty JSON object as its data field.
        assertEquals("{}", requests("game_hall_home").get(0));

        View content = list.getView().findViewById(R.id.content_layout);
        // Swiping past the next-tab row at the end switches to category mode, whose loading state
        // hides the content.
        swipeUntil(() -> content.getVisibility() == View.INVISIBLE);
        idleUntil(() -> content.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Game 1", "Game 2", "Game 3", NEXT_TAB), allRows());
        // The switch asks for page 1 with no category field.
        assertEquals(Arrays.asList(page(null, 1)), gameListRequests());
    }

    @Test
    public void hallModeWithoutDataShowsThePlaceholderAndAFailedAnswerKeepsTheList() throws Exception {
        // A hall answer without data leaves only the placeholder row; the empty game_list answer
        // is never asked for here.
        start("{\"state\":\"ok\"}", "{\"state\":\"ok\",\"data\":[]}");
        assertEquals(Arrays.asList("Nothing here yet", NEXT_TAB), allRows());

        // Overwrites the hall answer file after start; the next hall request is expected to
        // receive this error answer.
        write("game_hall_home", "{\"state\":\"error\",\"msg\":\"Hall closed\"}");
        list.loadHallGames(new TreeMap<>(), listener);
        idleUntil(() -> heard.size() == 2);
        // The error's msg is shown as a toast, and the rows already shown stay unchanged.
        assertEquals("Hall closed", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Nothing here yet", NEXT_TAB), allRows());
    }

    @Test
    public void categoryModePagesTheGameList() throws Exception {
        // Fifteen games are on offer; the counts asserted below are 12 rows after page 1 and 15
        // game rows after page 2.
        start(HALL, "{\"state\":\"ok\",\"data\":" + games(1, 15) + "}");
        Map<String, String> query = new TreeMap<>();
        query.put("category", "3");
        // The requests show page 1 and then 2 being sent, not the 9 given here; the category value
        // is sent as given.
        query.put("page", "9");
        View content = list.getView().findViewById(R.id.content_layout);

        // page 1 shows the loading state until its answer, then replaces the hall's rows
        list.loadCategoryGames(query, listener);
        // Checked before any idling, so the loading state is set synchronously by the call.
        assertEquals(View.INVISIBLE, content.getVisibility());
        assertEquals(Arrays.asList("start"), heard);
        idleUntil(() -> heard.size() == 2);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("Game 1", rows().get(0));
        // Exactly 12 rows and no next-tab row, so paging can go on.
        assertEquals(12, recycler.getAdapter().getItemCount());

        // at the end the next page is appended; a short one ends with the next-tab row
        swipeUntilLoading(3);
        assertEquals(View.VISIBLE, content.getVisibility());
        // Three more games make 15, plus the next-tab row.
        assertEquals(15 + 1, recycler.getAdapter().getItemCount());
        assertEquals(NEXT_TAB, last(allRows()));
        assertEquals(Arrays.asList(page("3", 1), page("3", 2)), gameListRequests());

        // a new query starts again at page 1, replacing the list and showing its top
        list.loadCategoryGames(query, listener);
        // Six steps means start and end for page 1, page 2 and this reload.
        idleUntil(() -> heard.size() == 6);
        assertEquals(12, recycler.getAdapter().getItemCount());
        // The reload scrolls back so that position 0 is the first visible row.
        assertEquals(0, ((LinearLayoutManager) recycler.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals("Game 1", rows().get(0));
    }

    @Test
    public void anEmptyPageKeepsTheListAndStopsPaging() throws Exception {
        // Twelve games exactly fill page 1, so the page-2 load below adds nothing.
        start(HALL, "{\"state\":\"ok\",\"data\":" + games(1, 12) + "}");
        list.loadCategoryGames(new TreeMap<>(), listener);
        idleUntil(() -> heard.size() == 2);
        swipeUntilLoading(3);
        assertEquals(12, recycler.getAdapter().getItemCount());

        // a further swipe at the end asks the tab for more, which starts the game list again
        swipeUp();
        idleUntil(() -> gameListRequests().size() == 3);
        assertEquals(Arrays.asList(page(null, 1), page(null, 2), page(null, 1)), gameListRequests());
    }

    /**
     * Builds a JSON array of games with ids from..to, for example games(1, 2) gives two objects,
     * "Game 1" and "Game 2"; from greater than to gives "[]".
     */
    private static String games(int from, int to) {
        StringBuilder json = new StringBuilder("[");
        for (int id = from; id <= to; id++) {
            json.append(id > from ? "," : "").append("{\"gameid\":").append(id).append(",\"gamename\":\"Game ").append(id).append("\"}");
        }
        return json.append("]").toString();
    }

    /**
     * The data field expected for a game_list request, for example page("3", 2) gives category
     * "3", list_type game_list, page "2" and pagecount "12", with category left out when null.
     */
    private static String page(String category, int page) {
        return "{" + (category == null ? "" : "\"category\":\"" + category + "\",")
                + "\"list_type\":\"game_list\",\"page\":\"" + page + "\",\"pagecount\":\"12\"}";
    }

    private void write(String api, String json) throws Exception {
        // BackendStub.fileName derives the answer file from path and api, so each api at this path
        // has its own file.
        Files.write(new File(data.getRoot(), BackendStub.fileName("/index.php/App/index", api)).toPath(), json.getBytes(UTF_8));
    }

    /** Starts the backend with these answers, then the app, and waits for its game tab's hall. */
    private void start(String hall, String gameList) throws Exception {
        write("game_hall_home", hall);
        write("game_list", gameList);
        backend = BackendStub.start(data.getRoot());
        // Set before the activity is built so the app's requests go to this backend.
        System.setProperty("quavizo.api.base_url", backend.baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main fragment in fl_container holds the tab pages as children; if several game-list
        // pages exist the last one wins, and if none does, list stays null and the next line
        // fails.
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        for (Fragment page : main.getChildFragmentManager().getFragments()) {
            if (page instanceof MainGameChildListFragment) {
                list = (MainGameChildListFragment) page;
            }
        }
        recycler = list.getView().findViewById(R.id.recycler_view);
        // Returns once the hall answer has produced at least one row.
        idleUntil(() -> !rows().isEmpty());
    }

    /** What each shown row says. */
    private List<String> rows() {
        // Idles first so pending adapter and layout work is reflected in the child views.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Trimming drops the trailing space text() adds after each TextView.
            rows.add(text(recycler.getChildAt(i)).trim());
        }
        return rows;
    }

    /** What every row of the list says, scrolling each into view. */
    private List<String> allRows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            // Scrolling and then idling lays out row i, so findViewByPosition can return it.
            recycler.scrollToPosition(i);
            rows();
            rows.add(text(recycler.getLayoutManager().findViewByPosition(i)).trim());
        }
        return rows;
    }

    /**
     * Concatenates the text of every TextView under a view depth first, each followed by a space;
     * for example a title "Arcade" over one game "Game 3" gives "Arcade Game 3 ", and views that
     * are neither TextView nor ViewGroup add nothing.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static String last(List<String> rows) {
        // Gives "" for an empty list instead of throwing.
        return rows.isEmpty() ? "" : rows.get(rows.size() - 1);
    }

    private List<String> gameListRequests() {
        return requests("game_list");
    }

    /**
     * Data fields of the recorded requests whose api query matches, in the order the backend
     * received them.
     */
    private List<String> requests(String api) {
        List<String> data = new ArrayList<>();
        for (BackendStub.Request request : backend.requests()) {
            if (api.equals(request.query.get("api"))) {
                data.add(request.fields.get("data"));
            }
        }
        return data;
    }

    /** A finger drag from low on the list to high on it, held still before lifting (no fling); the answers it asks for wait for the next idle. */
    private void swipeUp() {
        // Every event shares down time t; ten moves 10 ms apart carry the finger from 80% to 20%
        // of the list's height.
        long t = SystemClock.uptimeMillis();
        float x = recycler.getWidth() / 2f;
        float from = recycler.getHeight() * 0.8f;
        float to = recycler.getHeight() * 0.2f;
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        // Repeating the top point 400 ms after the last step leaves no velocity at the lift.
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, to, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Swipes up until the list starts loading (the listener has heard this many steps), then waits for the answer. */
    private void swipeUntilLoading(int heardSize) throws InterruptedException {
        // For example heardSize 3 swipes until page 2 starts, then waits until 4 steps mark its
        // end.
        swipeUntil(() -> heard.size() == heardSize);
        idleUntil(() -> heard.size() == heardSize + 1);
    }

    private void swipeUntil(BooleanSupplier started) {
        // At most ten swipes, with rows() idling between them so each scroll's effects land before
        // the check.
        for (int i = 0; i < 10 && !started.getAsBoolean(); i++) {
            rows();
            swipeUp();
        }
        assertTrue("started", started.getAsBoolean());
    }

    /**
     * Up to 500 rounds 10 ms apart, about five seconds; the i > 0 check makes it idle at least
     * twice with a sleep between, even when the condition holds on the first pass.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() && i > 0) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
