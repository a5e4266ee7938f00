/*
 * Boots ExampleAddOnActivity on a landscape 640x400 dp device that has a browser and no store app.
 * It waits for the three panels and both mode icons, prints each panel's texts, its selection and
 * its icon state, and saves a screenshot of the decor view. It then clicks the second mode and the
 * get-more panel and prints each started intent. Nothing is asserted; the printed lines and the
 * PNG are the output.
 */
package com.velnenor.camera.addon.example;

import static com.velnenor.camera.addon.AddOnTests.find;
import static com.velnenor.camera.addon.AddOnTests.installViewer;
import static com.velnenor.camera.addon.AddOnTests.panels;
import static com.velnenor.camera.addon.AddOnTests.runImageLoadService;
import static com.velnenor.camera.addon.AddOnTests.texts;
import static com.velnenor.camera.addon.AddOnTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.velnenor.camera.addon.common.capturingmode.view.GetMorePanelView;
import com.velnenor.camera.addon.common.capturingmode.view.PanelView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the example add-on under Robolectric, which plays only Android's part, and prints what a
 * person would see. Kept out of the default test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class SampleRun {

    @Test
    public void run() throws Exception {
        // The device has a browser.
        installViewer("com.example.browser", "https");

        ExampleAddOnActivity activity = Robolectric.buildActivity(ExampleAddOnActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Three panels are the two registered modes plus get-more; they appear only after the
        // register request is answered.
        waitFor(() -> panels(root).size() == 3);
        // Runs the image load service so the icon loads complete, then waits until both mode
        // panels have a drawable.
        runImageLoadService();
        List<PanelView> panels = panels(root);
        waitFor(() -> find(panels.get(0), ImageView.class).get(0).getDrawable() != null
                && find(panels.get(1), ImageView.class).get(0).getDrawable() != null);
        // Lets the opening animations finish so the screenshot shows the settled layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        for (PanelView panel : panels) {
            // The get-more panel gets no icon note, so its suffix stays empty.
            String icon = "";
            if (!(panel instanceof GetMorePanelView)) {
                icon = find(panel, ImageView.class).get(0).getDrawable() != null ? ", icon loaded" : ", no icon";
            }
            System.out.println("Panel: " + String.join(" / ", texts(panel))
                    + (panel.isSelected() ? " [selected]" : "") + icon);
        }

        // The bitmap takes root's laid-out size, which native graphics mode makes real, and
        // root.draw paints the whole window into it.
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        try (OutputStream out = new FileOutputStream("target/sample.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/sample.png (" + root.getWidth() + "x" + root.getHeight() + ")");

        // subList(1, 3) is creative_effect and get-more: the first starts an explicit component
        // with no action, the second a VIEW intent on the download page, since no store app is
        // installed.
        for (PanelView panel : panels.subList(1, 3)) {
            panel.performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            System.out.println("Click on '" + texts(panel).get(0) + "' started: action="
                    + started.getAction() + " data=" + started.getDataString() + " component="
                    + started.getComponent());
        }
    }
}
