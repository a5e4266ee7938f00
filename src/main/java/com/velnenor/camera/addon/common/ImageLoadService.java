/*
 * Loads bitmaps one at a time off the main thread for the URI and size pairs that
 * CapturingModeUtil.requestLoadImage sends, and broadcasts each result inside this app's package
 * under the request's key. ACTION_LOAD queues one task per pair, and any other action drops the
 * tasks still waiting. Every start command then queues a stopSelf(startId) task behind its own
 * work.
 */
package com.velnenor.camera.addon.common;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.IBinder;

import com.velnenor.camera.addon.common.CapturingModeUtil.ImageLoadRequest;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The image-load service: loads the images that {@link ImageLoader} asks for, one after another
 * off the main thread, and broadcasts each result.
 */
public class ImageLoadService extends Service {

    static final String ACTION_LOAD = "com.velnenor.cameracommon.action.IMAGE_LOAD";
    static final String ACTION_CANCEL = "com.velnenor.cameracommon.action.IMAGE_LOAD_CANCEL";
    static final String EXTRA_URIS = "extra-request_uris";
    static final String EXTRA_SIZES = "extra-request_sizes";

    /**
     * A single thread over an unbounded queue runs loads in the order they were queued, so
     * clearing the queue drops only loads that have not begun.
     */
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (ACTION_LOAD.equals(intent.getAction())) {
            List<String> uris = intent.getStringArrayListExtra(EXTRA_URIS);
            List<Point> sizes = intent.getParcelableArrayListExtra(EXTRA_SIZES);
            // Pairs are matched by index, so sizes needs at least as many entries as uris.
            for (int i = 0; i < uris.size(); i++) {
                final ImageLoadRequest request = new ImageLoadRequest(uris.get(i), sizes.get(i));
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        load(request);
                    }
                });
            }
        } else {
            // This also removes stopSelf tasks queued by earlier commands, and the one queued
            // below still stops the service.
            mExecutor.getQueue().clear();
        }
        // It runs after this command's loads, and stopSelf(startId) stops only if no later start
        // came in, so with starts 1 and 2 the task for 1 does nothing.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void load(ImageLoadRequest request) {
        Intent result = new Intent("com.velnenor.cameracommon.action.IMAGE_LOAD_COMPLETE");
        result.setPackage(getPackageName());
        // A broadcast goes out even when loading fails and only the bitmap extra is left off, so
        // receivers always get the key back.
        result.putExtra("extra-loaded_request_key", request.key());
        Bitmap bitmap = ResourceUtil.getBitmap(this, request.mUri, request.mSize);
        if (bitmap != null) {
            result.putExtra("extra-loaded_icon_bitmap", bitmap);
        }
        sendBroadcast(result);
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdownNow();
    }
}
