/*
 * Gives the Android application a single React Native host, built once per application object. The
 * host has developer support off, loads the core package plus HandwritingPackage, and starts JS
 * from the index module.
 */
package com.ixvizo;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Hands React Native its packages: the core one and the app's own with both handwriting views.
 */
public class MainApplication extends Application implements ReactApplication {
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Without HandwritingPackage here, JS could not create WriteChinese or FreeWrite
            // views.
            return Arrays.asList(new MainReactPackage(), new HandwritingPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }
}
