/*
 * Exercises ImageUtils.autoCompress on real encoded files, along with StorageUtil.clearCache and
 * HexByteFormatter. compress calls autoCompress with a size limit and a callback, then idles the
 * main looper until the callback delivers a file. Sources are written to the app's files
 * directory, and compressed results appear under image_cache in the external cache directory.
 * Native graphics mode makes encoding and bounds-only decoding real.
 */
package com.netease.android.cloudgame.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Looper;

import com.netease.android.cloudgame.application.CGApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    private static File compress(File source, int limit) throws InterruptedException {
        AtomicReference<File> result = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        ImageUtils.INSTANCE.autoCompress(source.getPath(), limit, file -> {
            thread.set(Thread.currentThread());
            result.set(file);
            return Unit.INSTANCE;
        }, 60);
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds in
        // all, for the result to be posted.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The callback must run on the main thread; if it never ran, the recorded thread is null
        // and this assertion fails.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        return result.get();
    }

    /**
     * Writes a solid-colour JPEG of the given size at quality 90 under the given name.
     */
    private static File writeJpeg(String name, int width, int height) throws IOException {
        File file = new File(CGApp.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void largeRotatedJpegIsDownscaledRotatedAndRecompressed() throws Exception {
        File source = writeJpeg("photo.large.jpg", 3000, 2000);
        ExifInterface exif = new ExifInterface(source.getPath());
        // Marks the 3000x2000 image as rotated 90 degrees in its EXIF header only; its pixels stay
        // landscape.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        File result = compress(source, 1000);

        File cacheDir = new File(CGApp.getApplication().getExternalCacheDir(), "image_cache");
        // The output is named photo.jpg in image_cache, not after the full source name.
        assertEquals(new File(cacheDir, "photo.jpg"), result);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.getPath(), opts);
        // The expected bounds are the source cut to a quarter, 750x500, then turned by the
        // rotation into 500x750.
        assertEquals(500, opts.outWidth);
        assertEquals(750, opts.outHeight);
        assertEquals("image/jpeg", opts.outMimeType);
    }

    @Test
    public void typeOutsideTheListComesBackAsTheOriginal() throws Exception {
        File source = new File(CGApp.getApplication().getFilesDir(), "anim.webp");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(source)) {
            bitmap.compress(Bitmap.CompressFormat.WEBP, 90, out);
        }
        // A WebP source is not compressed: assertSame demands the very same path string back, even
        // with a limit of 10.
        assertSame(source.getPath(), compress(source, 10).getPath());
    }

    @Test
    public void clearCacheEmptiesImageCache() throws Exception {
        File cached = compress(writeJpeg("small.jpg", 20, 20), 1000);
        assertTrue(cached.exists());

        StorageUtil.INSTANCE.clearCache();
        File cacheDir = cached.getParentFile();
        // Clearing may finish after clearCache returns, so this waits up to about three seconds
        // for the directory to empty.
        for (int i = 0; i < 300 && cacheDir.list().length > 0; i++) Thread.sleep(10);
        assertArrayEquals(new String[0], cacheDir.list());
        assertFalse(cached.exists());
    }

    @Test
    public void hexByteFormatterGivesTwoLowercaseDigits() {
        // Bytes are read as unsigned: 10 gains a leading zero and -1 becomes ff.
        assertEquals("0a", HexByteFormatter.INSTANCE.invoke((byte) 10));
        assertEquals("ff", HexByteFormatter.INSTANCE.invoke((byte) -1));
    }
}
