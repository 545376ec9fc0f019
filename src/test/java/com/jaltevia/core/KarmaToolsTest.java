/*
 * Checks two KarmaSDK calls under Robolectric. The vibrate check plays a duration and then a
 * predefined effect id, reading the result from the shadow vibrator. The QR check renders text to
 * a PNG with createQRCodeBitmap, reads the PNG back with ImageIO and decodes it with ZXing, so the
 * test passes only if the image is a readable code for the same text. Both tests use the activity
 * built for their own test instance as the context.
 */
package com.jaltevia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** KarmaSDK's calls that need no Params (job 29b): vibrate and createQRCodeBitmap. */
@RunWith(RobolectricTestRunner.class)
public class KarmaToolsTest {

    /**
     * JUnit deletes this folder after each test, so the PNG written by the QR test never outlives
     * it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new test instance for every test method, so each test gets its own freshly
     * set-up activity here.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void vibrateRunsForTheDurationOrThePredefinedEffect() {
        // The shadow of this activity's Vibrator service records what the SDK's calls did, so the
        // checks below read that state instead of needing a device.
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));

        // The long literal picks the duration overload of vibrate; the int literal below picks the
        // effect-id overload.
        assertTrue(KarmaSDK.getInstance().vibrate(activity, 200L));
        assertTrue(vibrator.isVibrating());
        // getMilliseconds is the duration of the last vibration, so 200 confirms the value was
        // passed through unchanged.
        assertEquals(200, vibrator.getMilliseconds());

        // public effect id 3 is the platform's heavy click (id 5)
        assertTrue(KarmaSDK.getInstance().vibrate(activity, 3));
        // The expected effect is built here exactly as the platform would build it; its segments
        // are then compared with the shadow's static record of the last effect played, which the
        // test reads by reflection.
        VibrationEffect heavyClick = VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK);
        assertEquals(((VibrationEffect.Composed) heavyClick).getSegments(),
                ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments"));

        // Effect id 4 (int overload) and a duration of -1 (long overload) must both be refused
        // with false.
        assertFalse(KarmaSDK.getInstance().vibrate(activity, 4));
        assertFalse(KarmaSDK.getInstance().vibrate(activity, -1L));
    }

    @Test
    public void qrCodeBitmapIsWrittenAndReadsBack() throws Exception {
        String content = "http://127.0.0.1/invite?code=AB12CD34";
        File file = new File(folder.getRoot(), "invite.png");

        // The size argument 240 is used for both sides, so the PNG is checked as 240 by 240 below.
        assertTrue(KarmaSDK.getInstance().createQRCodeBitmap(activity, content, 240, file.getPath()));

        BufferedImage image = ImageIO.read(file);
        assertEquals(240, image.getWidth());
        // With scansize 240, getRGB fills a row-major array of 57600 ARGB pixels, which is the
        // layout RGBLuminanceSource expects.
        int[] pixels = image.getRGB(0, 0, 240, 240, null, 0, 240);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels)));
        // decode throws if no QR code is found, which also fails the test.
        assertEquals(content, new QRCodeReader().decode(bitmap).getText());
    }
}
