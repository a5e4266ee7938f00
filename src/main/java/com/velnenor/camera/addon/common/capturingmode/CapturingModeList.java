/*
 * Keeps a filtered list of capturing modes current for one caller. The constructor registers a
 * content observer with a CapturingModeCollection and queues a first query, and each observed
 * change queues another on one worker thread. A query fetches modes of the given capture types and
 * visibility, keeps those whose package is installed and enabled, sorts one-shot lists, stores the
 * result in a volatile field and then calls the listener on the main thread. getCapturingMode
 * reads the latest stored list, and release stops the collection and the worker.
 */
package com.velnenor.camera.addon.common.capturingmode;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.ContentObserver;
import android.os.Handler;

import com.velnenor.camera.addon.common.CameraLogger;
import com.velnenor.camera.addon.common.CapturingModeUtil;
import com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes.InternalCaptureType;
import com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes.VisibilityType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A capturing mode list utility class.
 *
 */
public class CapturingModeList {

    private static final String TAG = CapturingModeList.class.getSimpleName();

    private Context mContext;
    private final InternalCaptureType[] mCaptureTypeList;
    private final VisibilityType mVisibilityType;
    private final CapturingModeCollection mCapturingModeCollection;
    private final Handler mHandler;
    private final ExecutorService mExecutor;
    /**
     * Written by the worker thread and read on the main thread, hence volatile; it starts empty,
     * so lookups made before the first query finishes return null.
     */
    private volatile List<CapturingModeAttributes> mModeAttrsList;
    private OnChangeModeListListener mOnChangeModeListListener;

    /** The mode list change listener. */
    public interface OnChangeModeListListener {
        /**
         * Called from mode list.
         *
         * @param modeList
         *            the mode list
         */
        void onChangeModeList(final List<CapturingModeAttributes> modeList);
    }

    /**
     * Constructs the capturing mode list utility.
     *
     * This is the constructor of this utility.
     *
     * @param context
     *            the activity's context
     * @param captureType
     *            the capturing mode list's {@link InternalCaptureType}
     * @param type
     *            the capturing mode list's {@link VisibilityType}
     * @param listener
     *            the listener instance
     */
    public CapturingModeList(Context context, InternalCaptureType[] captureType, VisibilityType type,
            OnChangeModeListListener listener) {
        mContext = context;
        // The array is copied, so later changes the caller makes to its own array do not alter the
        // types queried.
        mCaptureTypeList = captureType.clone();
        mVisibilityType = type;
        mOnChangeModeListListener = listener;
        // Bound to the main looper, so observer callbacks and listener calls both run on the main
        // thread.
        mHandler = new Handler(mContext.getMainLooper());
        mModeAttrsList = new ArrayList<CapturingModeAttributes>();
        // A single thread runs queries one at a time in the order queued, so the last queued query
        // is the last to overwrite mModeAttrsList.
        mExecutor = Executors.newSingleThreadExecutor();
        ContentObserver contentObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                startGetTask();
            }
        };
        mCapturingModeCollection
                = new CapturingModeCollection(context.getContentResolver(), contentObserver);
        // Queued only after mCapturingModeCollection is assigned, because the task reads that
        // field.
        startGetTask();
    }

    private List<CapturingModeAttributes> filter(List<CapturingModeAttributes> list) {
        List<CapturingModeAttributes> modeEnableList = new ArrayList<CapturingModeAttributes>();

        PackageManager packageManager = mContext.getPackageManager();
        for (CapturingModeAttributes ma : list) {
            boolean isEnable = false;
            try {
                // A package that is not installed throws NameNotFoundException, which leaves
                // isEnable false; for three modes with one uninstalled package, two remain.
                isEnable = packageManager.getApplicationInfo(ma.getPackageName(),
                        PackageManager.GET_META_DATA).enabled;
            } catch (NameNotFoundException e) {
                CameraLogger.e("Failed to check whether mode is enabled."
                        + " Message : " + e.getMessage());
            }
            if (isEnable) {
                modeEnableList.add(ma);
            }
        }
        // Only one-shot lists are reordered; other visibility types keep the order the collection
        // returned.
        if (mVisibilityType == VisibilityType.Oneshot) {
            // Sort the oneshot capturing modes.
            modeEnableList = CapturingModeUtil.sortOneshotCapturingMode(modeEnableList);
        }
        return modeEnableList;
    }

    private void startGetTask() {
        // A change posted before release() may still arrive after it.
        if (!mExecutor.isShutdown()) {
            mExecutor.execute(new GetCapturingModeListTask());
        }
    }

    private class GetCapturingModeListTask implements Runnable {
        @Override
        public void run() {
            final long start = System.currentTimeMillis();
            List<CapturingModeAttributes> modeList
                    = mCapturingModeCollection.getCapturingModeList(mCaptureTypeList,
                    new VisibilityType[]{mVisibilityType});
            final long end = System.currentTimeMillis();
            CameraLogger.i("Mode query takes " + (end - start) + " [ms]");
            // Filtering, including the package manager lookups, runs on the worker thread rather
            // than the main thread.
            mModeAttrsList = filter(modeList);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The field is read when this runs, not when it was posted, so if a newer
                    // query has finished by then, the listener receives the newer list.
                    mOnChangeModeListListener.onChangeModeList(mModeAttrsList);
                }
            });
        }
    }

    /**
     * Gets the specified CapturingModeAttributes instance.
     *
     * @param packageName
     *            application's package name
     * @param modeName
     *            Mode name
     * @return CapturingModeAttributes
     */
    public CapturingModeAttributes getCapturingMode(String packageName, String modeName) {
        // A null packageName or modeName throws NullPointerException once a non-null entry is
        // reached; null entries are skipped.
        for (CapturingModeAttributes modeAttrs : mModeAttrsList) {
            if ((modeAttrs != null)
                    && packageName.equals(modeAttrs.getPackageName())
                    && modeName.equals(modeAttrs.getModeName())) {
                return modeAttrs;
            }
        }
        return null;
    }

    /**
     * Releases CapturingModeCollection and the worker thread.
     */
    public void release() {
        mCapturingModeCollection.release();
        // Already queued queries still run and may still call the listener, while startGetTask
        // ignores any later changes.
        mExecutor.shutdown();
    }
}
