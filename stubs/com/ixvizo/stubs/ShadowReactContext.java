/*
 * Stand-in for React Native's JS side: a Robolectric shadow of ReactContext.getJSModule that hands
 * out, for the asked JavaScriptModule interface, a proxy recording each call in order.
 */
package com.ixvizo.stubs;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(ReactContext.class)
public class ShadowReactContext {
    /** One call that JS received: the module's interface, the method and its arguments. */
    public record JsCall(String module, String method, Object[] args) {
    }

    public static final List<JsCall> calls = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    calls.add(new JsCall(jsInterface.getSimpleName(), method.getName(), args));
                    return null;
                }));
    }
}
