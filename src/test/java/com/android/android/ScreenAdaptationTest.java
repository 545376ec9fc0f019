package com.android.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenAdaptationTest {

    @Test
    public void oppoWithNotchFeatureGetsFixedTopMargin() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "oppo");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager())
                .setSystemFeature("com.oppo.feature.screen.heteromorphism", true);

        ScreenAdaptation.OnInit(activity);

        assertEquals(80, ScreenAdaptation.getScreenTopMargin());
    }
}
