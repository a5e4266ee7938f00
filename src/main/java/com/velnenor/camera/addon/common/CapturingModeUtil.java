package com.velnenor.camera.addon.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;

import com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes;
import com.velnenor.camera.addon.internal.registration.AddOnRegistrationHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Utilities for capturing modes: registration requests, ordering, and image loads.
 */
public class CapturingModeUtil {

    private static final String SOCIALLIVE_PACKAGE_NAME = "com.velnenor.sociallive";
    private static final String SOCIALLIVE_ACTIVITY_NAME =
            "com.velnenor.sociallive.SocialLiveActivity";

    /**
     * A request to load the image of a URI at a size.
     */
    public static class ImageLoadRequest {
        final String mUri;
        final Point mSize;

        public ImageLoadRequest(String uri, Point size) {
            mUri = uri;
            mSize = size;
        }

        /**
         * Returns the key of this request, the same for the same URI and size.
         *
         * @return the key
         */
        public String key() {
            return mUri + " " + mSize;
        }
    }

    /**
     * Asks the camera add-ons to register their capturing modes.
     *
     * @param context the context
     */
    public static void requestRegisterMode(Context context) {
        Intent intent = new Intent(AddOnRegistrationHelper.ACTION_REQUEST_REGISTER);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    /**
     * Returns the one-shot capturing modes ordered by package name, then by mode name.
     *
     * @param list the capturing modes
     * @return a new sorted list
     */
    public static List<CapturingModeAttributes> sortOneshotCapturingMode(
            List<CapturingModeAttributes> list) {
        List<CapturingModeAttributes> sorted = new ArrayList<CapturingModeAttributes>(list);
        Collections.sort(sorted, new Comparator<CapturingModeAttributes>() {
            @Override
            public int compare(CapturingModeAttributes left, CapturingModeAttributes right) {
                int result = left.getPackageName().compareTo(right.getPackageName());
                return (result != 0) ? result : left.getModeName().compareTo(right.getModeName());
            }
        });
        return sorted;
    }

    /**
     * Returns whether an activity resolves the intent.
     *
     * @param context the context
     * @param intent the intent
     * @return true if an activity can be started with the intent
     */
    public static boolean isActivityAvailable(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Returns whether the activity is the social-live add-on's.
     *
     * @param packageName the package name of the activity
     * @param activityName the activity name
     * @return true for the social-live add-on
     */
    public static boolean isSociallive(String packageName, String activityName) {
        return SOCIALLIVE_PACKAGE_NAME.equals(packageName)
                && SOCIALLIVE_ACTIVITY_NAME.equals(activityName);
    }

    /**
     * Sends the requests to the image-load service, which broadcasts each loaded image.
     *
     * @param context the context
     * @param requests the requests
     */
    public static void requestLoadImage(Context context,
            Collection<? extends ImageLoadRequest> requests) {
        ArrayList<String> uris = new ArrayList<String>();
        ArrayList<Point> sizes = new ArrayList<Point>();
        for (ImageLoadRequest request : requests) {
            uris.add(request.mUri);
            sizes.add(request.mSize);
        }
        Intent intent = new Intent(context, ImageLoadService.class)
                .setAction(ImageLoadService.ACTION_LOAD)
                .putStringArrayListExtra(ImageLoadService.EXTRA_URIS, uris)
                .putParcelableArrayListExtra(ImageLoadService.EXTRA_SIZES, sizes);
        context.startService(intent);
    }

    /**
     * Drops the image loads that the image-load service has not started yet.
     *
     * @param context the context
     */
    public static void cancelLoadImage(Context context) {
        context.startService(new Intent(context, ImageLoadService.class)
                .setAction(ImageLoadService.ACTION_CANCEL));
    }
}
