/*
 * Runs CustomCropActivity with a source image as the intent data and a file Uri under
 * MediaStore.EXTRA_OUTPUT, then checks the result code, the result Uri and the written file.
 * Native graphics mode makes Bitmap encode and decode real pixels, so the cropped size can be read
 * back from disk.
 */
package com.netease.android.cloudgame.plugin.image.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.netease.android.cloudgame.plugin.image.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomCropActivityTest {
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    private final File output = new File(dir, "cropped.jpg");

    private CustomCropActivity start(File source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomCropActivity.class)
                .setData(Uri.fromFile(source))
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        // setup() takes the activity through create, start and resume, so a source it cannot read
        // is handled before the test gets the activity.
        return Robolectric.buildActivity(CustomCropActivity.class, intent).setup().get();
    }

    private File source() throws Exception {
        File file = new File(dir, "source.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 200x120 PNG, wider than it is high.
            Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void confirmWritesTheCroppedImageAndReturnsOk() throws Exception {
        CustomCropActivity activity = start(source());
        activity.findViewById(R.id.btn_confirm).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Uri.fromFile(output), shadow.getResultIntent().getData());
        Bitmap cropped = BitmapFactory.decodeFile(output.getPath());
        // The confirmed crop is a 120x120 square, the length of the source's shorter side.
        assertEquals(120, cropped.getWidth());
        assertEquals(120, cropped.getHeight());
    }

    @Test
    public void cancelReturnsCanceledAndWritesNothing() throws Exception {
        CustomCropActivity activity = start(source());
        activity.findViewById(R.id.btn_cancel).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancelling leaves no file at the output path.
        assertFalse(output.exists());
    }

    @Test
    public void unreadableSourceFinishesCanceled() {
        // A missing source makes the activity finish cancelled during setup, with no click needed,
        // and nothing is written.
        CustomCropActivity activity = start(new File(dir, "missing.png"));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(output.exists());
    }
}
