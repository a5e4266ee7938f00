package com.velnenor.camera.addon.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import com.velnenor.cameracommon.R;

/**
 * Utilities class for launching Sony Select's apps.
 */
public class SonySelectLauncher {

    static final String TAG = SonySelectLauncher.class.getSimpleName();
    /**
     * Stored in the activity-name slot of SonySelectApplication, where they select how launch
     * sends the intent.
     */
    private static final String NO_SPECIFIED_ACTIVITY = "NO-SPECIFIED-ACTIVITY";
    private static final String NO_START_ACTIVITY = "NO-START-ACTIVITY";

    /**
     * The checker whether the device can launch Sony anyone's Select application or not.
     *
     * @param context the context.
     * @return true if it is possible to launch one of the Sony Select application, or if the
     * download site address is set. Otherwise, this will return false.
     */
    public static boolean canLaunch(Context context) {
        // An installed app is enough; otherwise a non-empty download URL is required.
        if (getLaunchableApplication(context) != null) {
            return true;
        }
        String downloadSiteAddress = getDownloadSiteUrl(context);
        if (downloadSiteAddress == null || downloadSiteAddress.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * The checker whether the device can launchPlayNowChina or not.
     *
     * @param context the context.
     * @return true if it is possible to launchPlayNowChina.
     * Otherwise, this will return false.
     */
    public static boolean canLaunchPlayNowChina(Context context) {
        // True only when the first enabled candidate is a China variant; if GLOBAL or JAPAN is
        // enabled, it wins and this returns false.
        SonySelectApplication launchableApplication = getLaunchableApplication(context);
        if (launchableApplication == null) {
            return false;
        }
        switch (launchableApplication) {
            case CHINA:
            case CHINA_TABLET:
                return true;
            default:
                return false;
        }
    }

    /**
     * Retrieves the URL of the download site address.
     *
     * @param context the context.
     * @return the URL of the download site address.
     */
    private static String getDownloadSiteUrl(Context context) {
        // Read through another package's resources, so a missing package throws an unchecked
        // exception.
        return ResourceUtil.getString(context, "com.velnenor.cameracommon",
                R.string.camera_addon_download_url);
    }

    /**
     * Retrieves the first found Sony Select application from SonySelectApplication candidates,
     * which is installed and enabled.
     *
     * @param context the context.
     * @return SonySelectApplication which is installed and enabled. Returns null, if all
     * candidate applications are not installed or disabled.
     */
    private static SonySelectApplication getLaunchableApplication(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Enum declaration order is the priority order: GLOBAL, JAPAN, CHINA, CHINA_TABLET.
        for (SonySelectApplication app : SonySelectApplication.values()) {
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(app.getPackageName(), 0);
                if (applicationInfo == null) {
                    continue;
                }
                // Installed but disabled apps are skipped and the next candidate is tried.
                if (applicationInfo.enabled) {
                    return app;
                }
            } catch (NameNotFoundException e) {
                //no app found
                //caller will treat it
                continue;
            }
        }
        return null;
    }

    /**
     * Retrieves the ApplicationInfo of the first found Sony Select application from
     * SonySelectApplication candidates, which is installed and enabled.
     *
     * @param context the context.
     * @return ApplicationInfo of SonySelect application which is installed and enabled.
     * Returns null, if all candidate applications are not installed or disabled.
     */
    public static ApplicationInfo getLaunchableApplicationInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Same order and rules as getLaunchableApplication, so both pick the same app.
        for (SonySelectApplication app : SonySelectApplication.values()) {
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(app.getPackageName(), 0);
                if (applicationInfo == null) {
                    continue;
                }
                if (applicationInfo.enabled) {
                    return applicationInfo;
                }
            } catch (NameNotFoundException e) {
                //no app found
                //caller will treat it
                continue;
            }
        }
        return null;
    }

    /**
     * Launches one of the Sony Select applications, which is installed and enabled.
     * If there is no valid application, {@link #launchBrowser(Context)} will be called.
     *
     * @param context the Context
     * @see #launchBrowser(Context)
     */
    public static void launch(Context context) {
        SonySelectApplication application = getLaunchableApplication(context);
        if (application != null) {
            application.launch(context);
        } else {
            launchBrowser(context);
        }
    }

    /**
     * Launches browser and displays the download site address.
     *
     * @param context the Context.
     */
    private static void launchBrowser(Context context) {
        String downloadSiteUrl = getDownloadSiteUrl(context);
        // Does nothing when no URL is set or no activity can show it.
        if (downloadSiteUrl != null && !downloadSiteUrl.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadSiteUrl));
            // The context may not be an Activity, and starting an activity from one that isn't
            // needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (CapturingModeUtil.isActivityAvailable(context, intent)) {
                context.startActivity(intent);
            }
        }
    }

    private interface Launchable {
        public void launch(Context context);

        public String getPackageName();
    }

    private enum SonySelectApplication implements Launchable {
        GLOBAL("com.velnenor.entrance", NO_SPECIFIED_ACTIVITY, "entrance://app/camera"),
        JAPAN("com.sonyericsson.androidapp.appnavi",
                "com.sonyericsson.androidapp.appnavi.AppNaviApp",
                "http://appstore.example/ad/ag/appli_linkage/pp1/"),
        CHINA("com.sonyericsson.playnowchina.android", NO_START_ACTIVITY,
                "sonyselectchina://com.velnenor.sonyselect/zone/camera/first"),
        CHINA_TABLET("com.sonyericsson.playnowchina.android.tablet", NO_START_ACTIVITY,
                "sonyselectchina://com.velnenor.sonyselect/zone/camera/first");

        private final Uri mUri;
        private final String mPackageName;
        private final String mActivityName;

        SonySelectApplication(String packageName, String activityName, String uriString) {
            mPackageName = packageName;
            mActivityName = activityName;
            mUri = Uri.parse(uriString);
        }

        @Override
        public String getPackageName() {
            return mPackageName;
        }

        @Override
        public void launch(Context context) {
            Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
            // Null is treated like NO_START_ACTIVITY: the URI is broadcast to this package only
            // instead of starting an activity.
            if (mActivityName == null || NO_START_ACTIVITY.equals(mActivityName)) {
                // Lets the broadcast reach the app even while it is in the stopped state, such as
                // before its first launch.
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.setPackage(mPackageName);
                context.sendBroadcast(intent);
            } else {
                try {
                    // With NO_SPECIFIED_ACTIVITY the intent stays implicit and the system resolves
                    // it by URI alone.
                    if (!NO_SPECIFIED_ACTIVITY.equals(mActivityName)) {
                        intent.setClassName(mPackageName, mActivityName);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (CapturingModeUtil.isActivityAvailable(context, intent)) {
                        context.startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    CameraLogger.e("Could not launch Sony Select. Message : "
                            + e.getMessage());
                }
            }
        }
    }
}
