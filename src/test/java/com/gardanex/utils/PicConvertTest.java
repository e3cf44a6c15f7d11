package com.gardanex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicConvertTest {
    private static Bitmap image(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void convertSizeScalesTowardTheTarget() throws Exception {
        // Between the 854x480 floor and 960x640: scaled up to cover 960x640.
        Bitmap small = PicConvert.convertSize(image(800, 500));
        assertEquals(1024, small.getWidth());
        assertEquals(640, small.getHeight());
        // Larger than the target: scaled down until one side meets it.
        Bitmap large = PicConvert.convertSize(image(1920, 1080));
        assertEquals(1138, large.getWidth(), 1);
        assertEquals(640, large.getHeight());
        // Below the floor on both sides.
        assertNull(PicConvert.convertSize(image(400, 300)));
        // Portrait images are measured against 640x960.
        Bitmap portrait = PicConvert.convertSize(image(500, 800));
        assertEquals(640, portrait.getWidth());
        assertEquals(1024, portrait.getHeight());
        // An immutable image already at the target size comes back as it is, still usable.
        assertFalse(PicConvert.convertSize(image(960, 640).copy(Bitmap.Config.ARGB_8888, false)).isRecycled());
        assertFalse(PicConvert.convertSize(image(640, 960).copy(Bitmap.Config.ARGB_8888, false)).isRecycled());
    }

    @Test
    public void convertTotalSizeShrinksOnlyLargeImages() throws Exception {
        Bitmap shrunk = PicConvert.convertTotalSize(image(1920, 1280));
        assertEquals(960, shrunk.getWidth());
        assertEquals(640, shrunk.getHeight());
        Bitmap wide = PicConvert.convertTotalSize(image(2000, 500));
        assertTrue(Math.abs(wide.getWidth() * wide.getHeight() - 614400) < 614400 / 100);
        Bitmap small = image(800, 600);
        assertSame(small, PicConvert.convertTotalSize(small));
    }
}
