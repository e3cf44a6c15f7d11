package com.ixvizo.shouxie;

import static com.ixvizo.stubs.ReactNativeExample.idleUntil;
import static com.ixvizo.writeChinese.FreeWriteTest.assertWritingDuringAFailedRequestIsSentAloneOnce;
import static com.ixvizo.writeChinese.FreeWriteTest.inked;
import static com.ixvizo.writeChinese.FreeWriteTest.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.ixvizo.stubs.ReactNativeExample;
import com.ixvizo.stubs.ShadowReactContext;
import com.ixvizo.stubs.ShadowReactContext.JsCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WriteChineseTest {
    @Test
    public void aStrokeIsRecognizedAndThePadCleared() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = ReactNativeExample.render(activity, "WriteChinese");
        SurfaceView pad = ReactNativeExample.pad(view);
        List<JsCall> js = ShadowReactContext.calls;
        // The call list is static and shared by every test, so it is emptied here to make index 0
        // this stroke's event.
        js.clear();
        try {
            stroke(pad, 100, 40, 100, 120, 100, 200);
            // Ink is awaited first, so the test also proves the stroke was drawn and not only
            // sent.
            assertTrue(idleUntil(() -> inked(pad)));
            assertTrue(idleUntil(() -> !js.isEmpty()));
            JsCall change = js.get(0);
            assertEquals("receiveEvent", change.method());
            assertEquals(view.getId(), change.args()[0]);
            assertEquals("topChange", change.args()[1]);
            assertEquals("丨", ((ReadableMap) change.args()[2]).getString("resultText"));
            // After recognition the pad is cleared, which the shadow surface records by setting
            // shown back to null.
            assertTrue(idleUntil(() -> !inked(pad)));
        } finally {
            // In finally so the pad's worker thread ends even when an assertion fails.
            ReactNativeExample.end(view);
        }
    }

    @Test
    public void afterTheSurfaceReturnsWritingDuringAFailedRequestIsSentAloneOnce() throws Exception {
        View view = ReactNativeExample.render(Robolectric.buildActivity(Activity.class).setup().get(), "WriteChinese");
        try {
            assertWritingDuringAFailedRequestIsSentAloneOnce(ReactNativeExample.pad(view));
        } finally {
            ReactNativeExample.end(view);
        }
    }
}
