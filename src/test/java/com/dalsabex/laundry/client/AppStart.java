/*
 * Boots the app the way a launcher would: it resolves the package's launch intent, builds that
 * activity, runs two seconds of delayed main-looper work, then builds whichever activity was
 * started next and prints both names. The guide-seen flag and a fixed mock location are set before
 * anything starts, so those are the run's only inputs.
 */
package com.dalsabex.laundry.client;

import android.app.Activity;
import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.dalsabex.laundry.client.util.GuidePrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: LauncherActivity, found through the manifest's launcher entry, runs in Robolectric
 * against the backend replacement; the splash is left to run and the screen it reaches is printed.
 * -Dguide.seen=true starts as a user who has seen the guide.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a system property, so without -Dguide.seen=true the stored flag
        // is false.
        GuidePrefs.setGuideSeen(app, Boolean.getBoolean("guide.seen"));
        AMapLocationClient.setMockLocation(new AMapLocation("浙江省", "杭州市", "0571", "330100", 30.27, 120.15));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("started " + launcher.getSimpleName());
        Robolectric.buildActivity(launcher, launch).setup();
        // Runs delayed tasks posted up to two seconds ahead; if nothing was started by then,
        // nextStarted returns null and the next line throws.
        advance(2000);
        Intent next = nextStarted();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle();
        System.out.println("reached " + screen.getClass().getSimpleName());
    }
}
