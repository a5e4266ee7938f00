/*
 * Checks which calls of the two loggers reach the log under the shared tag, and in what form, by
 * reading the entries back through Robolectric's log shadow.
 */
package com.velnenor.camera.addon.common;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CameraLoggerTest {

    /**
     * Renders each entry of the tag as its level number, a space and the message, adding " !" when
     * a throwable came with it. It then clears the log so the next call sees only newer entries.
     */
    private static List<String> logged() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Camera Add-on Framework")) {
            lines.add(item.type + " " + item.msg + (item.throwable != null ? " !" : ""));
        }
        ShadowLog.clear();
        return lines;
    }

    @Before
    public void setUp() {
        // Clears entries left by earlier tests so the first logged() call sees only this test's
        // output.
        ShadowLog.clear();
    }

    @Test
    public void cameraLoggerPrintsUntaggedInfoWarningsAndErrorsOnly() {
        Exception e = new Exception();
        CameraLogger.v("T", "v");
        CameraLogger.v("T", "v %s", 1);
        CameraLogger.v("T", "v", e);
        CameraLogger.d("T", "d");
        CameraLogger.d("T", "d %s", 1);
        CameraLogger.d("T", "d", e);
        CameraLogger.i("T", "i");
        CameraLogger.i("T", "i", e);
        CameraLogger.i("T", "i %s", 1);
        CameraLogger.i("info");
        CameraLogger.w("warn");
        CameraLogger.w("T", "warn");
        CameraLogger.w("T", "warn", e);
        CameraLogger.e("error");
        CameraLogger.e("T", "error");
        CameraLogger.e("T", "error", e);
        // Verbose, debug and tagged info calls print nothing. Untagged info prints, and tagged
        // warnings and errors get a "tag:" prefix.
        assertEquals(Arrays.asList(Log.INFO + " info", Log.WARN + " warn", Log.WARN + " T:warn",
                Log.WARN + " T:warn !", Log.ERROR + " error", Log.ERROR + " T:error",
                Log.ERROR + " T:error !"), logged());
    }

    @Test
    public void cameraLogger2PrintsFromItsLevelUpWithTheClassHeader() {
        CameraLogger2 log = CameraLogger2.createW(CameraLoggerTest.class);
        log.v("v");
        log.d("d");
        log.i("i");
        log.w("w");
        log.e("e");
        // With createW only warn and error print, each after the class's simple name and " :".
        assertEquals(Arrays.asList(Log.WARN + " CameraLoggerTest :w", Log.ERROR + " CameraLoggerTest :e"), logged());

        log = CameraLogger2.create(CameraLoggerTest.class);
        log.v("v", 1, 2);
        log.d("d", 3);
        log.i("i", 4);
        log.w("w", new Exception());
        // With create every level prints, and extra arguments are appended with no separator, so
        // "v", 1, 2 gives "v12".
        assertEquals(Arrays.asList(Log.VERBOSE + " CameraLoggerTest :v12", Log.DEBUG + " CameraLoggerTest :d3",
                Log.INFO + " CameraLoggerTest :i4", Log.WARN + " CameraLoggerTest :w !"), logged());

        log = CameraLogger2.createE(CameraLoggerTest.class);
        log.w("w");
        log.e("e");
        // With createE only the error prints, and the expected line carries no class header.
        assertEquals(Arrays.asList(Log.ERROR + " e"), logged());
    }
}
