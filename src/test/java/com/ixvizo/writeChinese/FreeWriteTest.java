package com.ixvizo.writeChinese;

import static com.ixvizo.stubs.ReactNativeExample.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.gardanex.HWCloudManager;
import com.ixvizo.R;
import com.ixvizo.stubs.HandwritingService;
import com.ixvizo.stubs.ReactNativeExample;
import com.ixvizo.stubs.ShadowPadSurface;
import com.ixvizo.stubs.ShadowReactContext;
import com.ixvizo.stubs.ShadowReactContext.JsCall;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreeWriteTest {
    private Activity activity;
    private View view;
    private View other;
    private SurfaceView pad;
    /**
     * The same static list that ShadowReactContext fills; because all tests share it, setUp clears
     * it.
     */
    private final List<JsCall> js = ShadowReactContext.calls;

    /** Draws one stroke through the given x,y points, as a finger would. */
    public static void stroke(View pad, int... xy) {
        // One down time for every event makes all the points a single gesture: the first pair
        // becomes ACTION_DOWN and the rest ACTION_MOVE.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            pad.dispatchTouchEvent(MotionEvent.obtain(down, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        // The UP repeats the last point, so stroke(pad, 100, 100) yields a DOWN and an UP at
        // 100,100, which is the tap used below.
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** Whether the pad's surface shows anything. */
    public static boolean inked(SurfaceView pad) {
        // Works only because the pad's holder is the ShadowPadSurface holder; shown stays null
        // until a path with points is drawn, and again after a CLEAR fill.
        return ((ShadowPadSurface.BitmapHolder) pad.getHolder()).shown != null;
    }

    /**
     * Destroys and creates again the pad's surface, as leaving the screen and coming back does.
     * Then, with a service that fails each request after 300 ms, writes one stroke, and a second
     * one while the first is being sent: each is sent once, alone.
     */
    public static void assertWritingDuringAFailedRequestIsSentAloneOnce(SurfaceView pad) throws Exception {
        ((SurfaceHolder.Callback) pad).surfaceDestroyed(pad.getHolder());
        // Leaves a pause between destroying and creating the surface, as a real leave and return
        // would.
        Thread.sleep(200);
        ((SurfaceHolder.Callback) pad).surfaceCreated(pad.getHolder());
        // Synchronized because the server's handler thread adds bodies while the test thread reads
        // them.
        List<String> bodies = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            try {
                // Holding each request for 300 ms and then answering 500 keeps the first request
                // in flight while the second stroke is drawn, and makes that request fail.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        String service = System.getProperty("gardanex.server");
        System.setProperty("gardanex.server", "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            stroke(pad, 40, 100, 80, 100, 120, 100);
            // The second stroke is drawn only after the first request has reached the server, that
            // is, while the server is holding it.
            assertTrue(idleUntil(() -> !bodies.isEmpty()));
            stroke(pad, 160, 40, 160, 80, 160, 120);
            // Leaves time for any resend or merged request to arrive before the bodies are
            // counted.
            Thread.sleep(2500);
        } finally {
            System.setProperty("gardanex.server", service);
            failing.stop(0);
        }
        List<String> data = new ArrayList<>();
        for (String body : bodies) {
            data.add(new JSONObject(body).getString("data"));
        }
        // Each stroke's points end with the -1,0 separator. Two bodies of one stroke each mean the
        // failed first stroke was neither resent nor merged into the second.
        assertEquals(Arrays.asList("40,100,80,100,120,100,-1,0", "160,40,160,80,160,120,-1,0"), data);
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = ReactNativeExample.render(activity, "FreeWrite");
        pad = ReactNativeExample.pad(view);
        // Emptied after render so that only this test's calls and requests are counted.
        js.clear();
        HandwritingService.requests.clear();
    }

    @After
    public void tearDown() {
        ReactNativeExample.end(view);
        // A test may render a second view; it is ended too, so that no pad worker outlives the
        // test.
        if (other != null) {
            ReactNativeExample.end(other);
        }
    }

    @Test
    public void strokesAreRecognizedAndHandedToJs() throws Exception {
        // A second FreeWrite view in the app keeps no result of the first one's.
        other = ReactNativeExample.render(activity, "FreeWrite");
        // Two strokes 300 ms apart: a horizontal one (dx 80, dy 0), then a vertical one (dx 0, dy
        // 160).
        stroke(pad, 40, 100, 80, 100, 120, 100);
        Thread.sleep(300);
        stroke(pad, 160, 40, 160, 80, 160, 120);
        assertTrue(idleUntil(() -> js.size() >= 2));
        // After two calls arrive, a further 200 ms and a looper pass confirm that no third call
        // follows.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(2, js.size());
        // The reply for both strokes gives this one text, sent first as a global resultText2 app
        // event and then as the view's own topChange event.
        String text = "一,,,丨";
        assertEquals("RCTNativeAppEventEmitter", js.get(0).module());
        assertArrayEquals(new Object[]{"resultText2", text}, js.get(0).args());
        JsCall change = js.get(1);
        assertEquals("RCTEventEmitter", change.module());
        assertEquals("receiveEvent", change.method());
        assertEquals(view.getId(), change.args()[0]);
        assertEquals("topChange", change.args()[1]);
        assertEquals(text, ((ReadableMap) change.args()[2]).getString("resultText2"));
        assertEquals(text, ((CustomLinearLayout) view).result);
        // The result is kept per container: the second FreeWrite view, which got no stroke, still
        // has none.
        assertNull(((CustomLinearLayout) other).result);

        // One request for both strokes: the second came within the idle time, so their points were
        // sent together, in drawing order.
        assertEquals(1, HandwritingService.requests.size());
        HandwritingService.Request request = HandwritingService.requests.get(0);
        JSONObject body = new JSONObject(request.body());
        assertEquals(HWCloudManager.UID, body.getString("uid"));
        assertEquals(1, body.getInt("type"));
        assertEquals("40,100,80,100,120,100,-1,0,160,40,160,80,160,120,-1,0", body.getString("data"));
        assertTrue(request.query(), request.query().matches("key=[^&]+&code=[^&]+&whitelist=[^&]*;com\\.ixvizo"));
    }

    @Test
    public void aTapShowsTheServiceErrorAndSendsJsNothing() throws Exception {
        stroke(pad, 100, 100);
        assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null));
        // The toast shows the reply's JSON, whose message is read back here.
        assertEquals("no stroke recognized", new JSONObject(ShadowToast.getTextOfLatestToast()).getString("message"));
        assertEquals("100,100,-1,0", new JSONObject(HandwritingService.requests.get(0).body()).getString("data"));
        // A failed recognition must produce no JS call.
        assertTrue(js.isEmpty());
    }

    @Test
    public void btn1ClearsThePad() throws Exception {
        stroke(pad, 40, 100, 80, 100, 120, 100);
        assertTrue(idleUntil(() -> inked(pad)));
        view.findViewById(R.id.btn1).performClick();
        // Checked right after the click, without idling the looper, so the clear must happen
        // within performClick.
        assertFalse(inked(pad));
        // Past the idle second: the cleared stroke is not sent either.
        Thread.sleep(1300);
        assertFalse(inked(pad));
        // No request either: the cleared points are dropped, not sent once the idle second ends.
        assertTrue(HandwritingService.requests.isEmpty());
    }

    @Test
    public void afterTheSurfaceReturnsWritingDuringAFailedRequestIsSentAloneOnce() throws Exception {
        // The same check as for the WriteChinese view, run on this pad.
        assertWritingDuringAFailedRequestIsSentAloneOnce(pad);
    }
}
