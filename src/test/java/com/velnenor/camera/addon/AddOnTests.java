package com.velnenor.camera.addon;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.velnenor.camera.addon.internal.capturingmode.CapturingModeAttributesBuilder;
import com.velnenor.cameracommon.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Helpers of the tests: capturing modes as an add-on builds them, installed packages, and waiting
 * for work that ends on the main thread.
 */
public final class AddOnTests {

    private AddOnTests() {
    }

    /** Returns a builder of a normal capturing mode of the package, ready to build. */
    public static CapturingModeAttributesBuilder mode(String packageName, String modeName) {
        return new CapturingModeAttributesBuilder()
                .packageName(packageName)
                .activityName(packageName + ".CaptureActivity")
                .modeName(modeName)
                .selectorLabelId(R.string.cam_strings_capturing_mode_timeshift_txt)
                .descriptionLabelId(R.string.cam_strings_description_timeshift_short_txt)
                .selectorIconId(R.drawable.cam_application_common_icn)
                .isVisibleNormal(true);
    }

    /** Installs a package that is enabled or not. */
    public static void installPackage(String packageName, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = enabled;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper, its clock too, until the condition holds, for five seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }
}
