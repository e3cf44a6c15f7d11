/*
 * Stand-in for the device's display surface: Robolectric's SurfaceView holder returns null from
 * lockCanvas. This one hands out a Canvas on a Bitmap of the view's size, one lock at a time as a
 * real surface does, so that what a pad draws can be read afterwards.
 */
package com.ixvizo.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.Semaphore;

@Implements(SurfaceView.class)
public class ShadowPadSurface extends ShadowSurfaceView {
    public class BitmapHolder extends FakeSurfaceHolder {
        private final Semaphore lock = new Semaphore(1);
        public Bitmap bitmap;

        @Override
        public Canvas lockCanvas() {
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
            }
            lock.acquireUninterruptibly();
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            lock.release();
        }
    }

    private final BitmapHolder holder = new BitmapHolder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
