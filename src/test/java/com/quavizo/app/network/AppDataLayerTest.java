/*
 * Checks the app's network layer against a BackendStub that records every request. The first test
 * invokes each IApiService method reflectively through ApiClient.create() and compares path,
 * query, form fields, parts and files with what the method's annotations imply. The second test
 * runs view-model calls against a folder of prepared answers, expecting before, success and after
 * on the main thread, the expected data field and parsed content. It then expects refreshUserData
 * to reload the user centre and post a single event. The third test expects failure steps both
 * when an answer does not fit its VO and when the server is closed. System properties carry the
 * base URL and uid, and tearDown clears both.
 */
package com.quavizo.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.quavizo.app.core.data.model.BaseResponseVo;
import com.quavizo.app.core.data.model.BaseVo;
import com.quavizo.app.core.inner.OnBaseCallback;
import com.quavizo.app.core.ui.eventbus.EventCenter;
import com.quavizo.app.core.vm.community.CommunityViewModel;
import com.quavizo.app.core.vm.community.task.TaskViewModel;
import com.quavizo.app.core.vm.game.SearchViewModel;
import com.quavizo.app.model.UserInfoModel;
import com.quavizo.backend.BackendStub;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Field;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Robolectric supplies the main Looper that the callbacks are checked against.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataLayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendStub backend;
    /**
     * Event codes received while this test is registered with the default EventBus.
     */
    private final List<Integer> events = new ArrayList<>();

    /** Records the steps a call goes through, and whether each ran on the main thread. */
    static class Steps<T extends BaseVo> extends OnBaseCallback<T> {
        /**
         * Each entry is suffixed when recorded off the main thread, so asserting the plain names
         * proves main-thread delivery.
         */
        final List<String> steps = new ArrayList<>();
        /**
         * Set by onSuccess only, so it stays null after a failure.
         */
        T vo;

        void step(String name) {
            steps.add(Looper.myLooper() == Looper.getMainLooper() ? name : name + " off the main thread");
        }

        @Override
        public void onBefore() {
            step("before");
        }

        @Override
        public void onSuccess(T data) {
            vo = data;
            step("success");
        }

        @Override
        public void onFailure(String msg) {
            step("failure");
        }

        @Override
        public void onAfter() {
            step("after");
        }
    }

    /**
     * Called by EventBus for EventCenter posts while this test is registered.
     */
    @Subscribe
    public void onEvent(EventCenter<?> event) {
        events.add(event.getEventCode());
    }

    private void startBackend(File dataDir) throws Exception {
        backend = BackendStub.start(dataDir);
        // Set before ApiClient or a view model is used, so their requests reach this backend.
        System.setProperty("quavizo.api.base_url", backend.baseUrl());
    }

    @After
    public void tearDown() {
        // Null when start never ran or when the failure test already closed it.
        if (backend != null) {
            backend.close();
        }
        System.clearProperty("quavizo.api.base_url");
        System.clearProperty("quavizo.uid");
    }

    /**
     * Up to 1000 rounds 10 ms apart, about ten seconds; a condition that already holds returns at
     * once without idling.
     */
    private static void idleMainUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyEndpointPostsItsFieldsAndPartsToItsPathAndParses() throws Exception {
        File dataDir = tmp.newFolder();
        startBackend(dataDir);
        IApiService service = ApiClient.create();
        // Each method must carry a POST annotation, and each parameter at least one annotation, as
        // the first is read below.
        Method[] methods = IApiService.class.getDeclaredMethods();
        for (Method method : methods) {
            // Normalises the leading slash, so "forum.topic/like" and "/forum.topic/like" both
            // become "/forum.topic/like".
            String path = "/" + method.getAnnotation(POST.class).value().replaceFirst("^/", "");
            Object[] args = new Object[method.getParameterCount()];
            Map<String, String> query = new HashMap<>();
            Map<String, String> fields = new HashMap<>();
            List<String> files = new ArrayList<>();
            String api = null;
            for (int i = 0; i < args.length; i++) {
                Annotation annotation = method.getParameterAnnotations()[i][0];
                Class<?> type = method.getParameterTypes()[i];
                // Joining the method name and parameter index makes every argument value distinct.
                String value = method.getName() + i + " 值";
                if (type == List.class) {
                    // An empty list is expected to add no field, part or file.
                    args[i] = Collections.emptyList();
                } else if (type == MultipartBody.Part.class) {
                    // Each file part is sent as a.png and expected back as "file=a.png".
                    args[i] = MultipartBody.Part.createFormData("file", "a.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2}));
                    files.add("file=a.png");
                } else if (type == RequestBody.class) {
                    // A RequestBody part carries raw text, so the expected field equals the value
                    // unchanged.
                    args[i] = RequestBody.create(MediaType.parse("text/plain"), value);
                    fields.put(((Part) annotation).value(), value);
                } else if (annotation instanceof Query) {
                    // The query value is also the api name that picks the answer file; api stays
                    // null when a method has no Query parameter.
                    args[i] = api = value;
                    query.put(((Query) annotation).value(), value);
                } else if (annotation instanceof Field) {
                    args[i] = value;
                    fields.put(((Field) annotation).value(), value);
                } else {
                    // a String part goes through the Gson converter, as JSON
                    args[i] = value;
                    // Gson turns the string into a quoted JSON string.
                    fields.put(((Part) annotation).value(), new Gson().toJson(value));
                }
            }
            // The answer's msg carries the method name, so the parsed response can be matched to
            // the call.
            Files.write(new File(dataDir, BackendStub.fileName(path, api)).toPath(),
                    ("{\"state\":\"ok\",\"msg\":\"" + method.getName() + "\"}").getBytes(StandardCharsets.UTF_8));

            Object call = method.invoke(service, args);
            // Each method returns a Flowable or an Observable; blockingFirst waits for the parsed
            // answer.
            BaseResponseVo response = call instanceof Flowable
                    ? ((Flowable<BaseResponseVo>) call).blockingFirst()
                    : ((Observable<BaseResponseVo>) call).blockingFirst();
            assertTrue(response.isStateOK());
            assertEquals(method.getName(), response.getMsg());
            // The last recorded request is taken as this call's.
            BackendStub.Request request = backend.requests().get(backend.requests().size() - 1);
            assertEquals(method.getName(), path, request.path);
            assertEquals(method.getName(), query, request.query);
            assertEquals(method.getName(), fields, request.fields);
            assertEquals(method.getName(), files, request.files);
        }
        // One request per method and no extras.
        assertEquals(methods.length, backend.requests().size());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void viewModelCallsReachTheirEndpointsAndHandTheVoToTheMainThread() throws Exception {
        // Uses the prepared stubs/backend-data folder, whose answers hold the fragments listed in
        // each case.
        startBackend(new File("stubs/backend-data"));
        // The uid matches the 7 expected in the user data fields below.
        System.setProperty("quavizo.uid", "7");
        Map<String, String> gameQuery = new TreeMap<>();
        gameQuery.put("category", "3");
        gameQuery.put("list_type", "game_list");
        gameQuery.put("page", "1");
        gameQuery.put("pagecount", "12");
        Map<String, String> like = new TreeMap<>();
        like.put("tid", "11");
        // Numbers are unquoted here, unlike the string values in gameQuery.
        String userPage = "{\"page\":1,\"pagecount\":12,\"uid\":7}";
        String user = "{\"uid\":7}";
        // call, path, api, data field, a part of the VO read back
        Object[][] cases = {
                {(Consumer<Steps>) s -> new SearchViewModel().getGameList(gameQuery, s), "/index.php/App/index", "game_list",
                        "{\"category\":\"3\",\"list_type\":\"game_list\",\"page\":\"1\",\"pagecount\":\"12\"}", "Pixel Racer"},
                {(Consumer<Steps>) s -> new SearchViewModel().getGameHallHome(new TreeMap<>(), s), "/index.php/App/index", "game_hall_home", "{}",
                        "\"collection_list\":[{\"title\":\"Board games\""},
                {(Consumer<Steps>) s -> new CommunityViewModel().getGameFootPrints(7, 1, 12, s), "/index.php/App/index", "game_footprints", userPage, "Ocean Chess"},
                {(Consumer<Steps>) s -> new CommunityViewModel().getUserFavouriteGameList(7, 2, 1, s), "/index.php/App/index", "favourite_games",
                        "{\"page\":2,\"pagecount\":1,\"uid\":7}", "\"data\":[{\"gamename\":\"Pixel Racer\"}]"},
                {(Consumer<Steps>) s -> new CommunityViewModel().getUserLikeList(7, 1, 12, s), "/index.php/App/index", "like_topics", userPage, "{\"tid\":13,"},
                {(Consumer<Steps>) s -> new CommunityViewModel().toggleTopicLike(like, s), "/forum.topic/like", null, "{\"tid\":\"11\"}", "\"operation\":\"cancel\""},
                {(Consumer<Steps>) s -> new CommunityViewModel().getCommunityUserInfo(7, s), "/index.php/App/index", "community_user", user, "\"city\":\"Hangzhou\""},
                {(Consumer<Steps>) s -> new CommunityViewModel().getUserCenterInfo(7, s), "/forum.asset/user_center", null, user, "\"level_color\":\"#4E87D6\""},
                {(Consumer<Steps>) s -> new TaskViewModel().getSignData(s), "/index.php/App/index", "sign_list", user, "\"day_time\":\"06.04\",\"is_today\":1"},
                {(Consumer<Steps>) s -> new TaskViewModel().userSign(s), "/index.php/App/index", "sign_in", user, "signed in"},
        };
        // Each case is a call on a Steps callback, the expected path, api query and data field,
        // and a fragment that must appear in the parsed VO.
        for (Object[] c : cases) {
            Steps steps = new Steps();
            ((Consumer<Steps>) c[0]).accept(steps);
            // Waits for three steps, then checks they are before, success and after, all on the
            // main thread.
            idleMainUntil(() -> steps.steps.size() == 3);
            // The api and data in the message name the failing case.
            assertEquals(c[2] + " " + c[3], Arrays.asList("before", "success", "after"), steps.steps);
            assertTrue(steps.vo.isStateOK());
            // Serialising the VO with Gson and finding the fragment shows the answer was parsed
            // into fields.
            String vo = new Gson().toJson(steps.vo);
            assertTrue(vo, vo.contains((String) c[4]));
            BackendStub.Request request = backend.requests().get(backend.requests().size() - 1);
            assertEquals(c[1], request.path);
            assertEquals(c[2], request.query.get("api"));
            assertEquals(c[3], request.fields.get("data"));
        }

        // after signing in, the user's centre is loaded again and the community page is told
        UserInfoModel.getInstance().setUserCenterData(null);
        // Registered only around the refresh, so events from earlier calls are not counted.
        EventBus.getDefault().register(this);
        try {
            new TaskViewModel().refreshUserData();
            // The user-centre data was cleared just before, so a non-null value proves it was
            // loaded again.
            idleMainUntil(() -> UserInfoModel.getInstance().getUserCenterData() != null);
        } finally {
            // Unregistering in finally keeps a timeout from leaving this test on the default bus.
            EventBus.getDefault().unregister(this);
        }
        assertEquals("Player One", UserInfoModel.getInstance().getUserCenterData().getNickname());
        // Exactly one event was posted, with code 50003.
        assertEquals(Collections.singletonList(50003), events);
        // The refresh's last request goes to user_center with the user data field.
        BackendStub.Request request = backend.requests().get(backend.requests().size() - 1);
        assertEquals("/forum.asset/user_center", request.path);
        assertEquals(user, request.fields.get("data"));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aCallFailsWhenTheAnswerDoesNotParseOrTheServerIsDown() throws Exception {
        File dataDir = tmp.newFolder();
        // An answer whose data is an array holding 1.
        Files.write(new File(dataDir, BackendStub.fileName("/index.php/App/index", "sign_list")).toPath(),
                "{\"state\":\"ok\",\"data\":[1]}".getBytes(StandardCharsets.UTF_8));
        startBackend(dataDir);
        // first the answer does not fit TaskSignInfoVo, then the server is gone
        for (int i = 0; i < 2; i++) {
            // A fresh Steps for each round, so the second round's steps are counted from zero.
            Steps steps = new Steps();
            new TaskViewModel().getSignData(steps);
            idleMainUntil(() -> steps.steps.size() == 3);
            // Both rounds report failure and still report after.
            assertEquals(Arrays.asList("before", "failure", "after"), steps.steps);
            // Closing after the first round leaves the second call with no server; clearing the
            // field stops tearDown closing it again.
            if (backend != null) {
                backend.close();
                backend = null;
            }
        }
    }
}
