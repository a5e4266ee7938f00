/*
 * Checks which target SonySelectLauncher picks on a Robolectric device whose packages and URL
 * handlers each test sets up through the AddOnTests helpers. An installed store app is opened with
 * a VIEW intent on its own scheme. An enabled package named as the China store gets a broadcast
 * instead of an activity. With neither, the launcher falls back to a web page in a browser, and
 * starts nothing when no browser handles https. Outcomes are read from the shadow application's
 * queues of started activities and sent broadcasts.
 */
package com.velnenor.camera.addon.common;

import static com.velnenor.camera.addon.AddOnTests.installPackage;
import static com.velnenor.camera.addon.AddOnTests.installViewer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SonySelectLauncherTest {

    private final Application mContext = RuntimeEnvironment.getApplication();

    @Test
    public void launchesTheInstalledStoreApp() {
        installViewer("com.velnenor.entrance", "entrance");
        installViewer("com.example.browser", "https");
        assertTrue(SonySelectLauncher.canLaunch(mContext));
        // The China store package is not installed here, so this stays false even though another
        // store app is present.
        assertFalse(SonySelectLauncher.canLaunchPlayNowChina(mContext));
        assertEquals("com.velnenor.entrance",
                SonySelectLauncher.getLaunchableApplicationInfo(mContext).packageName);
        SonySelectLauncher.launch(mContext);
        Intent started = shadowOf(mContext).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("entrance://app/camera", started.getDataString());
    }

    @Test
    public void broadcastsToTheChinaStore() {
        installPackage("com.sonyericsson.playnowchina.android.tablet", true);
        // The second argument is the enabled state: the entrance app is installed but disabled, so
        // it must not be chosen over the China store.
        installPackage("com.velnenor.entrance", false);
        assertTrue(SonySelectLauncher.canLaunchPlayNowChina(mContext));
        SonySelectLauncher.launch(mContext);
        // The China path only broadcasts, so no activity may appear in the started queue.
        assertNull(shadowOf(mContext).getNextStartedActivity());
        Intent sent = shadowOf(mContext).getBroadcastIntents().get(0);
        assertEquals("com.sonyericsson.playnowchina.android.tablet", sent.getPackage());
        assertEquals("sonyselectchina://com.velnenor.sonyselect/zone/camera/first", sent.getDataString());
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the store package even while it
        // is in the stopped state.
        assertTrue((sent.getFlags() & Intent.FLAG_INCLUDE_STOPPED_PACKAGES) != 0);
    }

    @Test
    public void opensTheDownloadSiteInABrowserWithoutAStoreAndNothingWithoutABrowser() {
        assertNull(SonySelectLauncher.getLaunchableApplicationInfo(mContext));
        assertFalse(SonySelectLauncher.canLaunchPlayNowChina(mContext));
        // canLaunch reports true with no store and no browser at all, yet launch then starts
        // nothing, as the next assertion shows.
        assertTrue(SonySelectLauncher.canLaunch(mContext));
        SonySelectLauncher.launch(mContext);
        assertNull(shadowOf(mContext).getNextStartedActivity());

        // Once a browser handles https, the same launch call opens the download page.
        installViewer("com.example.browser", "https");
        SonySelectLauncher.launch(mContext);
        Intent started = shadowOf(mContext).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.example.com/camera-addons/", started.getDataString());
    }
}
