/*
 * Builds a FrameLayout, listens for ACTION_REQUEST_REGISTER, and answers each request by
 * registering two modes of its own package, both visible in the Normal list. The receiver is
 * registered before the selector is created, and creating the selector sends the register request,
 * so the first request is not missed. A click on a mode panel starts that mode's activity by
 * component name, and the get-more panel hands off to SonySelectLauncher. onDestroy releases the
 * selector before it unregisters the receiver.
 */
package com.velnenor.camera.addon.example;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velnenor.camera.addon.common.SonySelectLauncher;
import com.velnenor.camera.addon.common.capturingmode.BaseSelectorController;
import com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes.VisibilityType;
import com.velnenor.camera.addon.common.capturingmode.view.CapturingModePanelView.MyAttributes;
import com.velnenor.camera.addon.common.capturingmode.view.GetMorePanelView;
import com.velnenor.camera.addon.common.capturingmode.view.PanelView.PanelAttributes;
import com.velnenor.camera.addon.internal.capturingmode.CapturingModeAttributesBuilder;
import com.velnenor.camera.addon.internal.registration.AddOnRegistrationHelper;
import com.velnenor.cameracommon.R;

import java.util.Arrays;

/**
 * An example camera add-on: it registers two capturing modes when the camera asks for them, and
 * shows the capturing-mode selector, opened on its first mode.
 */
public class ExampleAddOnActivity extends Activity {

    /**
     * Used both as the first registered mode's name and as the mode the selector opens on, so the
     * two stay in step.
     */
    static final String FIRST_MODE_NAME = "timeshift";

    private final BroadcastReceiver mRegisterRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registers the same two modes on every request, whatever extras the intent carries.
            AddOnRegistrationHelper.register(getContentResolver(), Arrays.asList(
                    mode(FIRST_MODE_NAME, "TimeshiftActivity",
                            R.string.cam_strings_capturing_mode_timeshift_txt,
                            R.string.cam_strings_description_timeshift_short_txt,
                            R.drawable.cam_application_common_icn),
                    mode("creative_effect", "CreativeEffectActivity",
                            R.string.cam_strings_capturing_mode_creative_effect_txt,
                            R.string.cam_strings_description_creative_effect_txt,
                            R.drawable.cam_mode_selector_dialog_bg_icn)));
        }
    };

    private Selector mSelector;

    /**
     * The activity name is resolved in this class's package, so "TimeshiftActivity" becomes
     * com.velnenor.camera.addon.example.TimeshiftActivity.
     */
    private com.velnenor.camera.addon.internal.capturingmode.CapturingModeAttributes mode(
            String modeName, String activityName, int labelId, int descriptionId, int iconId) {
        return new CapturingModeAttributesBuilder()
                .packageName(getPackageName())
                .activityName(getClass().getPackage().getName() + "." + activityName)
                .modeName(modeName)
                .selectorLabelId(labelId)
                .descriptionLabelId(descriptionId)
                .selectorIconId(iconId)
                .isVisibleNormal(true)
                .build();
    }

    /**
     * The selector: a click starts the selected mode's activity, or the store for "get more".
     */
    private static class Selector extends BaseSelectorController {
        Selector(Context context, ViewGroup parent) {
            super(context, parent, VisibilityType.Normal);
            // Without this inflater the selector builds no get-more panel for the branch below to
            // receive.
            getCapturingModeSelectorView().setGetMorePanelViewInflator(
                    GetMorePanelView.getInflator(context));
        }

        @Override
        public void onSelectModeAttributes(PanelAttributes selected) {
            // Any other kind of attributes is ignored.
            if (selected instanceof MyAttributes) {
                MyAttributes mode = (MyAttributes) selected;
                // An explicit intent built from the package and activity names that the panel
                // carries.
                getContext().startActivity(new Intent().setClassName(mode.getPackageName(),
                        mode.getActivityName()));
            } else if (selected instanceof GetMorePanelView.MyAttributes) {
                SonySelectLauncher.launch(getContext());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);
        // Must come before the selector is created, whose constructor sends the request this
        // receiver answers.
        registerReceiver(mRegisterRequestReceiver,
                new IntentFilter(AddOnRegistrationHelper.ACTION_REQUEST_REGISTER));
        mSelector = new Selector(this, layout);
        mSelector.open(FIRST_MODE_NAME);
    }

    @Override
    protected void onDestroy() {
        // Release first, while the layout still holds the selector's views.
        mSelector.release();
        unregisterReceiver(mRegisterRequestReceiver);
        super.onDestroy();
    }
}
