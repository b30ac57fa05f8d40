/*
 * Checks two utilities directly, without the servers: TelvanixUtils.parseIsoDate and the
 * size-bounded bitmap caches of AppPrefs and TelvanixCache.
 */
package com.telvanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixCache;
import com.telvanix.android.utils.TelvanixUtils;

import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shared rules the tabs rest on: the timestamps of Drive's listing, the thumbnail caches. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void isoTimestampsKeepTheirInstant() throws Exception {
        Instant expected = Instant.parse("2026-12-16T04:15:38.123Z");
        // Microseconds are cut to milliseconds (.123456 becomes .123), and all three inputs are
        // one instant: 05:15 at +01:00 and 23:15 of the day before at -05:00 are both 04:15 UTC.
        assertEquals(expected, TelvanixUtils.parseIsoDate("2026-12-16T04:15:38.123456Z").toInstant());
        assertEquals(expected, TelvanixUtils.parseIsoDate("2026-12-16T05:15:38.123+01:00").toInstant());
        assertEquals(expected, TelvanixUtils.parseIsoDate("2026-12-15T23:15:38.123456-05:00").toInstant());
    }

    @Test
    public void bitmapCachesHoldFourMegabytesOfPixels() {
        // each 1024x1024 ARGB bitmap is 4 MB, so a second one pushes the first out
        AppPrefs.cacheBitmap("/a.png", Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888));
        // 1024 × 1024 pixels × 4 bytes is 4,194,304 bytes, so two such bitmaps together pass the
        // limit and the older entry is evicted.
        AppPrefs.cacheBitmap("/b.png", Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888));
        assertNull(AppPrefs.getCachedBitmap("/a.png"));
        assertNotNull(AppPrefs.getCachedBitmap("/b.png"));

        TelvanixCache.saveBitmap("/a.png", Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888));
        TelvanixCache.saveBitmap("/b.png", Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888));
        // For TelvanixCache the test asks only that the older entry is gone.
        assertNull(TelvanixCache.getBitmap("/a.png"));
    }
}
