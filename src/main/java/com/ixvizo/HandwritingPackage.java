/*
 * Plugs the app's handwriting views into React Native: it supplies no native modules, only two
 * view managers, which the host looks up by the names JS renders.
 */
package com.ixvizo;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the two handwriting views, "WriteChinese" and "FreeWrite".
 */
public class HandwritingPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The order here becomes the registry's order, which the package test expects as
        // WriteChinese first, then FreeWrite.
        return Arrays.asList(new com.ixvizo.shouxie.MyTextViewManager(),
                new com.ixvizo.writeChinese.MyTextViewManager());
    }
}
