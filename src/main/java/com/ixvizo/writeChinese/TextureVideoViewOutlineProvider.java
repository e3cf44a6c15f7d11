package com.ixvizo.writeChinese;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Gives a view a rounded-rect outline of its own size, so that clipping to the outline rounds its
 * corners.
 */
public class TextureVideoViewOutlineProvider extends ViewOutlineProvider {
    private final float radius;

    public TextureVideoViewOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
