/*
 * Exposes FocusedTextView to React Native as the "WriteChinese" component. Each instance gets a
 * light gray background and is clipped to the outline from a TextureVideoViewOutlineProvider built
 * with 10.0f.
 */
package com.ixvizo.shouxie;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.ixvizo.R;
import com.ixvizo.writeChinese.TextureVideoViewOutlineProvider;

@ReactModule(name = MyTextViewManager.REACT_CLASS)
public class MyTextViewManager extends SimpleViewManager<FocusedTextView> {
    public static final String REACT_CLASS = "WriteChinese";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected FocusedTextView createViewInstance(ThemedReactContext reactContext) {
        // Uses the one-argument constructor, the one that sets up drawing and the surface
        // callback.
        FocusedTextView view = new FocusedTextView(reactContext);
        view.setBackgroundColor(reactContext.getResources().getColor(R.color.lightgray));
        view.setOutlineProvider(new TextureVideoViewOutlineProvider(10.0f));
        view.setClipToOutline(true);
        return view;
    }

}
