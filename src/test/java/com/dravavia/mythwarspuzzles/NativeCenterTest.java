/*
 * Calls NativeCenter through the session using the "NativeCenter.Method" command form and checks
 * the text answers for screen margin, clipboard, storage and memory. NativeCenter keeps a static
 * Instance, and ScreenAdaptation keeps its init flag and top margin in static fields. freshProcess
 * resets all three before each test, so a margin computed under one manufacturer cannot carry into
 * the next test. Each test sets up the device state it needs, then opens its own session in
 * try-with-resources.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import com.android.android.NativeCenter;
import com.android.android.ScreenAdaptation;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** NativeCenter as C# reaches it ("NativeCenter.Method …" lines of the start). */
@RunWith(RobolectricTestRunner.class)
public class NativeCenterTest {

    @Before
    public void freshProcess() {
        UnityPlayer.clearMessages();
        ReflectionHelpers.setStaticField(NativeCenter.class, "Instance", null);
        ReflectionHelpers.setStaticField(ScreenAdaptation.class, "isInit", false);
        ReflectionHelpers.setStaticField(ScreenAdaptation.class, "screenTopMargin", 0);
    }

    @Test
    public void oppoWithNotchFeatureGetsFixedTopMargin() throws Exception {
        // The manufacturer is set before the session starts, so anything read during start-up
        // already sees "oppo".
        ShadowBuild.setManufacturer("oppo");
        try (AppStart.Session session = new AppStart.Session()) {
            // The heteromorphism system feature together with the oppo manufacturer gives the
            // fixed answer "80".
            shadowOf(session.activity().getPackageManager())
                    .setSystemFeature("com.oppo.feature.screen.heteromorphism", true);

            assertEquals("80", session.call("NativeCenter.getScreenTopMargin"));
        }
    }

    @Test
    public void pasteGivesWhatWasCopied() throws Exception {
        try (AppStart.Session session = new AppStart.Session()) {
            // Nothing copied yet: the clipboard has no clip.
            assertEquals("", session.call("NativeCenter.PasteContentFormClipBoard"));
            // The quotes keep "see you" as one argument, space included.
            session.call("NativeCenter.CopyContentToClipBoard \"see you\"");

            assertEquals("see you", session.call("NativeCenter.PasteContentFormClipBoard"));
        }
    }

    @Test
    public void storageFiguresInBytesPerVolume() throws Exception {
        // Over 2^31 bytes, so the products must be taken in long.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1_000_000, 300_000, 200_000);
        // The external volume gets its own small figures so the boolean argument can be told
        // apart: false reads the root directory, true the external storage directory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 50, 40, 30);
        // Each expected figure is a block count times BLOCK_SIZE, a long, so the product is
        // computed in long just like the answer.
        long block = ShadowStatFs.BLOCK_SIZE;
        try (AppStart.Session session = new AppStart.Session()) {
            assertEquals(String.valueOf(1_000_000 * block), session.call("NativeCenter.totalSpace false"));
            // availableSpace uses the available count 200,000, not the free count 300,000; busy is
            // 1,000,000 minus 300,000, or 700,000 blocks.
            assertEquals(String.valueOf(200_000 * block), session.call("NativeCenter.availableSpace false"));
            // Busy is total less free (reserved blocks count as free, not as busy).
            assertEquals(String.valueOf(700_000 * block), session.call("NativeCenter.busySpace false"));
            assertEquals(String.valueOf(50 * block), session.call("NativeCenter.totalSpace true"));
        }
    }

    @Test
    public void memoryFigures() throws Exception {
        try (AppStart.Session session = new AppStart.Session()) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            info.availMem = 123_456_789L;
            info.totalMem = 987_654_321L;
            // The memory info is installed on the activity's ActivityManager after the session
            // starts; GetAvailableMemory answers its availMem as decimal text.
            shadowOf((ActivityManager) session.activity().getSystemService(Context.ACTIVITY_SERVICE))
                    .setMemoryInfo(info);

            assertEquals("123456789", session.call("NativeCenter.GetAvailableMemory"));
            // Robolectric has no per-process memory figures: the query throws and -1 is given.
            assertEquals("-1", session.call("NativeCenter.GetAppUsingMemory"));
        }
    }
}
