/*
 * Stand-in for React Native's native maps: the real Arguments.createMap() loads libreactnativejni,
 * which the JVM cannot load. This Robolectric shadow hands out React Native's own JavaOnlyMap.
 */
package com.ixvizo.stubs;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    protected static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
