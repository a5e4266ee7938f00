package com.velnenor.camera.addon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.camera.addon.common.ImageLoadService;
import com.velnenor.camera.addon.common.capturingmode.view.CapturingModePanelContainerView;
import com.velnenor.camera.addon.common.capturingmode.view.PanelView;

import com.velnenor.camera.addon.internal.capturingmode.CapturingModeAttributesBuilder;
import com.velnenor.cameracommon.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Helpers of the tests and the example's runner: capturing modes as an add-on builds them,
 * installed packages, waiting for work that ends on the main thread, the selector's panels, and
 * the image-load service run as Android starts it.
 */
public final class AddOnTests {

    /**
     * Holds only static helpers, so no instance is ever made.
     */
    private AddOnTests() {
    }

    /** Returns a builder of a normal capturing mode of the package, ready to build. */
    public static CapturingModeAttributesBuilder mode(String packageName, String modeName) {
        // Every mode built here shares the common module's label, description and icon, so tests
        // tell panels apart by mode name and position, not by what they show.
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
        // The enabled flag sits on the application info; a disabled package is still installed and
        // can be looked up by name.
        info.applicationInfo.enabled = enabled;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Installs an enabled package with an activity that views URIs of the scheme. */
    public static void installViewer(String packageName, String scheme) {
        installPackage(packageName, true);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Android adds CATEGORY_DEFAULT to implicit intents given to startActivity, so without it
        // this filter would never match a VIEW intent.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ShadowPackageManager packageManager =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity must be known before a filter can be attached to it; the IfNotPresent form
        // lets a package get a viewer more than once without failing.
        packageManager.addActivityIfNotPresent(component);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** Lets background work end, running the main looper and its clock meanwhile. */
    public static void settle() throws Exception {
        // Runs 20 rounds of 10 ms, about 200 ms of real time and 200 ms of looper clock; it waits
        // on no condition, so longer work is not awaited.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The sleep gives background threads real time; idleFor only moves the looper's own
            // clock.
            Thread.sleep(10);
        }
    }

    /** Runs the main looper, its clock too, until the condition holds, for five seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses the wall clock, since background threads run in real time; a condition
        // already true returns at once, without idling.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** Collects the views of the type below the view, in tree order. */
    public static <T> List<T> find(View view, Class<T> type) {
        // Depth-first with the parent before its children; the root itself is included when it
        // matches.
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Returns the shown panels of the selector, in their order on screen. */
    public static List<PanelView> panels(View root) {
        List<PanelView> panels = new ArrayList<>();
        // Throws IndexOutOfBoundsException when no selector has been added below root.
        ViewGroup container = find(root, CapturingModePanelContainerView.class).get(0);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                // Every child of the container is taken to be a PanelView; any other child would
                // throw ClassCastException.
                panels.add((PanelView) container.getChildAt(i));
            }
        }
        // Sorting by Y, then X makes index 0 the top-left panel whatever the child order;
        // positions only count after layout.
        panels.sort(Comparator.comparing((PanelView p) -> p.getY()).thenComparing(p -> p.getX()));
        return panels;
    }

    /** Returns the texts that a panel shows. */
    public static List<String> texts(View panel) {
        List<String> texts = new ArrayList<>();
        for (TextView text : find(panel, TextView.class)) {
            // isShown also drops texts hidden by an ancestor, and empty texts are skipped so blank
            // labels are not counted.
            if (text.isShown() && text.getText().length() > 0) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Runs the image-load service, as Android starts it, with each intent that was sent to it. */
    public static void runImageLoadService() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Blocks until the code under test has started the service; that first intent is the one
        // the service is created with.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<ImageLoadService> service =
                Robolectric.buildService(ImageLoadService.class, intent).create();
        // Start ids count from 1, as Android hands them out; intents sent while earlier commands
        // run are picked up too, and the loop ends once none is left.
        for (int startId = 1; intent != null; startId++) {
            service.withIntent(intent).startCommand(0, startId);
            intent = shadowOf(app).getNextStartedService();
        }
    }
}
