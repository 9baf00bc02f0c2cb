/*
 * Calls the suspend API functions from Java against the stub server, with ApiManager's shared
 * API_URL pointed at it. Every call goes through run(), which blocks on a Clock dispatcher that
 * runs the coroutine in place and records each delay() instead of sleeping. Through fail(), the
 * tests check the back-off delays and the logged error attempts. They show that server errors and
 * unreadable JSON fail at once, that a refused connection is tried five times and that sendError
 * reports once without retrying.
 */
package com.evvavel.vlive.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.evvavel.vlive.fsm.FsmColor;
import com.evvavel.vlive.fsm.FsmData;
import com.github.kittinunf.result.Result;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.serialization.SerializationException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.server.StubServer;
import stubs.start.Host;

/** The live API calls against the stub live API. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * One shared instance, whose API_URL outlives each call; this is why fail() sets the URL again
     * before every run.
     */
    private static final ApiManager API = ApiManager.INSTANCE;
    private final Context context = RuntimeEnvironment.getApplication();
    private final Clock clock = new Clock();
    private StubServer server;
    private String base;

    /** A suspend call as Java sees it. */
    interface Call extends Function2<CoroutineScope, Continuation<Object>, Object> {
    }

    /** Runs coroutines where they are and records each delay() instead of waiting it out. */
    static class Clock extends CoroutineDispatcher implements Delay {
        /**
         * The milliseconds of each delay() in call order; fail() clears it before every run.
         */
        final List<Long> waits = new ArrayList<>();

        @Override
        public boolean isDispatchNeeded(CoroutineContext context) {
            // Returning false makes coroutines resume on the thread that calls runBlocking, so
            // each run completes on the test thread.
            return false;
        }

        @Override
        public void dispatch(CoroutineContext context, Runnable block) {
            block.run();
        }

        @Override
        public void scheduleResumeAfterDelay(long millis, CancellableContinuation<? super Unit> cont) {
            // The continuation resumes at once, so a back-off of 100+200+400+800 ms takes no real
            // time but leaves [100, 200, 400, 800] here.
            waits.add(millis);
            cont.resumeWith(Unit.INSTANCE);
        }

        @Override
        public Object delay(long millis, Continuation<? super Unit> cont) {
            return Delay.DefaultImpls.delay(this, millis, cont);
        }

        @Override
        public DisposableHandle invokeOnTimeout(long millis, Runnable block, CoroutineContext context) {
            return Delay.DefaultImpls.invokeOnTimeout(this, millis, block, context);
        }
    }

    @Before
    public void setUp() {
        server = Host.prepare();
        base = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Result<?, ?> run(Call call) throws InterruptedException {
        // Clock is passed as the context's dispatcher, and because it implements Delay, delay()
        // calls made inside reach scheduleResumeAfterDelay. The raw cast is needed because a Call
        // is not typed as the Function2 that runBlocking takes.
        return (Result<?, ?>) BuildersKt.runBlocking(clock, (Function2) call);
    }

    /** getScenes, getCurrentScene, getFsmInfo, getFsmOld (under base/api-old) for the key, and getFsm of scene 0. */
    private List<Call> calls(String key) {
        // The first four calls take a key, and the last takes a URL under base, which is why
        // serverErrorAndBadJsonAreNotRetried drops it for the unknown key.
        return Arrays.asList(
                (s, c) -> ApiGetScenesKt.getScenes(API, key, c),
                (s, c) -> ApiGetCurrentSceneKt.getCurrentScene(API, key, String.valueOf(server.startMillis), c),
                (s, c) -> ApiGetFsmInfoKt.getFsmInfo(API, context, null, null, key, 0, c),
                (s, c) -> {
                    // base + "/api" becomes base + "/api-old". fail() resets API_URL first, so the
                    // rewrite never stacks.
                    API.setAPI_URL(API.getAPI_URL().replace("/api", "/api-old"));
                    return ApiGetFsmKt.getFsmOld(API, null, null, null, key, 0, c);
                },
                (s, c) -> ApiGetFsmKt.getFsm(API, base + "/fsm/live1_scene0.json", c));
    }

    /** Runs a call that fails: checks the delays it waited and, for attempts > 0, its attempts (one error log each). */
    private Exception fail(Call call, int attempts, Long... waits) throws InterruptedException {
        ShadowLog.clear();
        clock.waits.clear();
        API.setAPI_URL(base + "/api");
        // component2() is the Result's error, or null if the call succeeded.
        Exception e = (Exception) run(call).component2();
        assertEquals(Arrays.asList(waits), clock.waits);
        if (attempts > 0) {
            // Only ERROR entries under the EvvaVel_LOGGER tag are counted, one per failed attempt.
            assertEquals(attempts, ShadowLog.getLogsForTag("EvvaVel_LOGGER").stream().filter(l -> l.type == Log.ERROR).count());
        }
        return e;
    }

    private static boolean refused(Throwable e) {
        // Walks to the root cause, because the ConnectException can be wrapped.
        while (e.getCause() != null) {
            e = e.getCause();
        }
        return e instanceof ConnectException;
    }

    @Test
    public void callsReturnTheServersData() throws Exception {
        assertEquals(Arrays.asList(new SceneInfo("SC-101", 0), new SceneInfo("SC-102", 1), new SceneInfo("SC-103", 2)),
                run((s, c) -> ApiGetScenesKt.getScenes(API, "LIVE-001", c)).get());
        // 300 000 ms after the server's start time, LIVE-001 is in scene 1, and the returned scene
        // time echoes the time sent.
        long at = server.startMillis + 300_000;
        CurrentSceneInfo scene = (CurrentSceneInfo) run((s, c) ->
                ApiGetCurrentSceneKt.getCurrentScene(API, "LIVE-001", String.valueOf(at), c)).get();
        assertEquals(1, scene.getSceneNo());
        assertEquals(at, scene.getSceneTime());
        FsmInfo info = (FsmInfo) run((s, c) -> ApiGetFsmInfoKt.getFsmInfo(API, context, "JO1 LIGHT STICK", null, "LIVE-001", 2, c)).get();
        assertEquals(new FsmInfo("SC-103", 2, base + "/fsm/live1_scene2.json"), info);
        // Each entry ends where the next starts; the last keeps to = 0.
        List<FsmData> fsm = Arrays.asList(new FsmData(0, new FsmColor(255, 0, 255, 0), 150_000),
                new FsmData(150_000, new FsmColor(0, 255, 255, 0), 300_000), new FsmData(300_000, FsmColor.Companion.getOff(), 0));
        assertEquals(fsm, run((s, c) -> ApiGetFsmKt.getFsm(API, info.getUrl(), c)).get());
        API.setAPI_URL(base + "/api-old");
        assertEquals(fsm, run((s, c) -> ApiGetFsmKt.getFsmOld(API, null, null, null, "LIVE-001", 2, c)).get());
        API.setAPI_URL(base + "/api");
        assertEquals("", run((s, c) -> ApiSendErrorKt.sendError(API, context, null, "AA:BB", "LIVE-001", null,
                ApiErrorLog.Disconnected, c)).get());
        String log = server.errorLog.get(0);
        // Fields passed as null come out differently: stickModel stays null, while sceneId is sent
        // as "".
        for (String field : new String[] {"\"stickModel\":null", "\"stickAddr\":\"AA:BB\"", "\"appVer\":\"1.1.3\"",
                "\"errCode\":\"2\"", "\"concertId\":\"LIVE-001\"", "\"sceneId\":\"\"", "\"authKey\":"}) {
            assertTrue(log, log.contains(field));
        }
        // None of these successful calls waited.
        assertTrue(clock.waits.isEmpty());
    }

    @Test
    public void serverErrorAndBadJsonAreNotRetried() throws Exception {
        for (Call call : calls("NOPE").subList(0, 4)) {
            // The unknown key gets NO_CONCERT as an ApiServerError with no waits, so a server
            // error is not retried.
            assertEquals(StubServer.NO_CONCERT, ((ApiManager.ApiServerError) fail(call, 0)).getCode());
        }
        for (String path : new String[] {"/api2/getSceneList", "/api/checkLiveSceneLocalTime", "/api/LIVE-001/0",
                "/api-old/LIVE-001/0", "/fsm/live1_scene0.json"}) {
            // With status 200 forced on each of these paths, all five calls below end in
            // SerializationException, again without waits.
            server.status.put(path, 200);
        }
        for (Call call : calls("LIVE-001")) {
            assertTrue(fail(call, 0) instanceof SerializationException);
        }
    }

    @Test
    public void refusedConnectionIsRetriedFiveTimesWithBackOff() throws Exception {
        // With the server stopped, every connection is refused.
        server.stop();
        for (Call call : calls("LIVE-001")) {
            // Five attempts with four waits between them, each wait double the one before: 100,
            // 200, 400 and 800 ms.
            assertTrue(refused(fail(call, 5, 100L, 200L, 400L, 800L)));
        }
        // sendError reports the failure and does not retry.
        assertTrue(refused(fail((s, c) -> ApiSendErrorKt.sendError(API, context, null, null, "LIVE-001", "SC-101",
                ApiErrorLog.ScanFailed, c), 1)));
    }
}
