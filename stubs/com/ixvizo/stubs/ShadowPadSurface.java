/*
 * Stand-in for the device's display surface: Robolectric's SurfaceView holder returns null from
 * lockCanvas. This one hands out a Canvas on a Bitmap of the view's size, one lock at a time as a
 * real surface does, and keeps what shows on the surface: the points of the last path drawn on it
 * since it was last cleared. (Robolectric's default graphics keep no pixels.)
 */
package com.ixvizo.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

@Implements(SurfaceView.class)
public class ShadowPadSurface extends ShadowSurfaceView {
    public class BitmapHolder extends FakeSurfaceHolder {
        private final Semaphore lock = new Semaphore(1);
        private Bitmap bitmap;
        /** What the surface shows: null when nothing does. */
        public volatile List<ShadowPath.Point> shown;

        @Override
        public Canvas lockCanvas() {
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
            }
            lock.acquireUninterruptibly();
            return new Canvas(bitmap) {
                @Override
                public void drawPath(Path path, Paint paint) {
                    super.drawPath(path, paint);
                    List<ShadowPath.Point> points = ((ShadowPath) Shadow.extract(path)).getPoints();
                    if (!points.isEmpty()) {
                        shown = new ArrayList<>(points);
                    }
                }

                @Override
                public void drawColor(int color, PorterDuff.Mode mode) {
                    super.drawColor(color, mode);
                    if (mode == PorterDuff.Mode.CLEAR) {
                        shown = null;
                    }
                }
            };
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
