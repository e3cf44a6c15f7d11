/*
 * Stand-in for React Native's host: its runtime (JS engine, native bridge) cannot run on the JVM,
 * so MainActivity cannot really start here. This example plays React Native's part under
 * Robolectric: it takes the view managers from the app's own ReactPackage, creates a view by the
 * name that JS renders, lays it out in an activity, creates the pad's surface as a device would,
 * and records (through ShadowReactContext) what JS receives. It starts the stand-in handwriting
 * service (HandwritingService) and points the views at it.
 * Run it: mvn -B test -Dtest=ReactNativeExample
 */
package com.ixvizo.stubs;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.ixvizo.HandwritingPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ReactNativeExample {
    private static int nextTag = 1;
    /** Like React Native, one manager makes all the views of its name. */
    private static Map<String, ViewManager> registry;

    /** The app's view managers, by the names that JS renders them with. */
    public static Map<String, ViewManager> managers(ReactApplicationContext context) {
        Map<String, ViewManager> managers = new LinkedHashMap<>();
        for (ViewManager manager : new HandwritingPackage().createViewManagers(context)) {
            managers.put(manager.getName(), manager);
        }
        return managers;
    }

    /** Creates the view that JS renders as name, as the activity's content, with its pad's surface. */
    public static View render(Activity activity, String name) throws IOException {
        HandwritingService.start();
        ReactApplicationContext app = new ReactApplicationContext(activity.getApplicationContext());
        if (registry == null) {
            registry = managers(app);
        }
        View view = registry.get(name).createView(nextTag++, new ThemedReactContext(app, activity), null, null, null);
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();
        SurfaceView pad = pad(view);
        ((SurfaceHolder.Callback) pad).surfaceCreated(pad.getHolder());
        return view;
    }

    public static SurfaceView pad(View view) {
        return view instanceof SurfaceView ? (SurfaceView) view : (SurfaceView) ((ViewGroup) view).getChildAt(0);
    }

    /** Destroys the pad's surface, which ends its worker thread. */
    public static void end(View view) {
        SurfaceView pad = pad(view);
        ((SurfaceHolder.Callback) pad).surfaceDestroyed(pad.getHolder());
    }

    /** Idles the main looper, where the views' handlers run, until done or five seconds pass. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return true;
    }

    @Test
    public void start() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, ViewManager> managers = managers(new ReactApplicationContext(activity));
        System.out.println("registered view managers: " + managers.keySet());
        for (String name : managers.keySet()) {
            View view = render(activity, name);
            System.out.println(name + ": " + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                    + ", pad " + pad(view).getWidth() + "x" + pad(view).getHeight());
            end(view);
        }
    }
}
