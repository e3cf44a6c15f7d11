package com.ixvizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.ixvizo.shouxie.FocusedTextView;
import com.ixvizo.stubs.ReactNativeExample;
import com.ixvizo.writeChinese.MyTextViewManager;
import com.ixvizo.writeChinese.WriteChineseTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HandwritingPackageTest {
    @Test
    public void reactNativeCreatesBothViewsByName() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The names come out in createViewManagers order, because managers() fills a
        // LinkedHashMap.
        assertEquals(Arrays.asList("WriteChinese", "FreeWrite"),
                new ArrayList<>(ReactNativeExample.managers(new ReactApplicationContext(activity)).keySet()));

        View writeChinese = ReactNativeExample.render(activity, "WriteChinese");
        assertTrue(writeChinese instanceof FocusedTextView);
        // Ending the view destroys its pad surface, so its worker thread stops before the next
        // view is rendered.
        ReactNativeExample.end(writeChinese);

        ViewGroup freeWrite = (ViewGroup) ReactNativeExample.render(activity, "FreeWrite");
        View pad = freeWrite.getChildAt(0);
        assertTrue(pad instanceof WriteChineseTextView);
        // The pad's laid-out height is a fixed 260 dp, converted to pixels by the manager's own
        // dp2px.
        assertEquals(MyTextViewManager.dp2px(activity, 260), pad.getHeight());
        View buttons = freeWrite.getChildAt(1);
        // The button row must start at or below the pad's bottom edge, so it never covers the
        // writing area.
        assertTrue(buttons.getTop() >= pad.getBottom());
        assertNotNull(buttons.findViewById(R.id.btn1));
        assertNotNull(buttons.findViewById(R.id.btn2));
        ReactNativeExample.end(freeWrite);
    }
}
