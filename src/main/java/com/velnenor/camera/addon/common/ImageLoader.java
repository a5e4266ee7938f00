/*
 * Loads bitmaps for uri and size pairs by handing pending requests to an image load service
 * through CapturingModeUtil and taking the results back from a broadcast, keeping them in a
 * byte-bounded LRU cache. requestLoad records a request and posts a task that answers cache hits,
 * then schedules one delayed send of whatever is still pending. The receiver matches each result
 * to its pending request, caches the bitmap and calls the listener. The request map, cache and
 * handler are shared by these paths, and release unregisters the receiver and clears all state.
 */
package com.velnenor.camera.addon.common;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ImageLoader {
	private static final CameraLogger2 sLog = CameraLogger2.create(ImageLoader.class);

	private static class Request extends CapturingModeUtil.ImageLoadRequest {
		public OnLoadImageListener callback;

        public Request(String uri, Point size) {
            super(uri, size);
        }
    }

    /**
     * Pending requests keyed by Request.key(), so a second request for the same key only replaces
     * the stored callback.
     */
    private Map<String, Request> mRequestMap = new HashMap<String, Request>();
    private Handler mHandler;
    private Context mContext;
    private Runnable mLoadTask;
    private Runnable mRequestTask;

    @SuppressLint("NewApi")
	private LruCache<String, Bitmap> mLruCache;
    @SuppressLint("NewApi")
	private BroadcastReceiver mIconLoadResultReceiver;

    /**
     * Limit in bytes, 5 * 1024 * 1024 = 5,242,880; a 1024x1024 ARGB_8888 bitmap takes 4,194,304 of
     * it.
     */
    private static int CACHE_SIZE = 5 * 1024 * 1024;

    /**
     * @param context {@link Context}
     */
    public ImageLoader(Context context) {
        mHandler = new Handler();
        mLruCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measured in bytes so the weight matches CACHE_SIZE rather than counting entries.
                return value.getByteCount();
            }
        };
        mIconLoadResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String requestKey = intent.getStringExtra("extra-loaded_request_key");
                if (sLog.debug) {
                	sLog.d("onReceive(): load request key : " + requestKey);
                }
                if (requestKey == null) {
                    return;
                }
                // Removing the entry means each request is answered once; results whose key is no
                // longer pending are dropped uncached.
                Request request = mRequestMap.remove(requestKey);
                if (sLog.debug) {
                	sLog.d("onReceive(): request : " + request);
                }
                if (request == null) {
                    return;
                }
                Bitmap bitmap = intent.getParcelableExtra("extra-loaded_icon_bitmap");
                // A null bitmap is not cached, but the listener is still called with null.
                if (bitmap != null) {
                    mLruCache.put(requestKey, bitmap);
                }
                OnLoadImageListener callback = request.callback;
                if (callback != null) {
                    callback.onLoaded(bitmap);
                }
            }
        };
        mLoadTask = new Runnable() {
            @Override
            public void run() {
            	if (sLog.debug) {
            		sLog.d("Send request list to ImageLoadService");
            	}
                // Sends every request still in the map, including ones already sent that have no
                // result yet.
                CapturingModeUtil.requestLoadImage(mContext, mRequestMap.values());
            }
        };
        mRequestTask = new Runnable() {
            @Override
            public void run() {
                for (Iterator<Request> iterator = mRequestMap.values().iterator();
                        iterator.hasNext();) {
                    Request request = iterator.next();
                    Bitmap bitmap = mLruCache.get(request.key());
                    if (bitmap != null) {
                        // Removal goes through the iterator so the map can change mid-loop without
                        // a ConcurrentModificationException.
                        iterator.remove();
                        OnLoadImageListener callback = request.callback;
                        if (callback != null) {
                            callback.onLoaded(bitmap);
                        }
                    }
                }
                if (!mRequestMap.isEmpty()) {
                    // Removing before re-posting lets several requests made within 100 ms share a
                    // single send.
                    mHandler.removeCallbacks(mLoadTask);
                    mHandler.postDelayed(mLoadTask, 100L);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("com.velnenor.cameracommon.action.IMAGE_LOAD_COMPLETE");
        // Set before registering the receiver because mLoadTask reads mContext when it runs.
        mContext = context;
        mContext.registerReceiver(mIconLoadResultReceiver, intentFilter);
    }

    /**
     * Cancel load image.
     * @param uri The uri.
     * @param size The request size.
     */
    public void cancel(String uri, Point size) {
        if (uri == null) {
            return;
        }
        Request request = new Request(uri, size);
        Request foundRequest = mRequestMap.get(request.key());
        if (foundRequest == null) {
            return;
        }
        // The entry stays pending, so the load still completes and is cached; only the listener is
        // dropped.
        foundRequest.callback = null;
    }

    /**
     * Release {@link ImageLoader}.
     */
    @SuppressLint("NewApi")
	public void release() {
        // Makes a second release skip unregisterReceiver, which throws for a receiver that is no
        // longer registered.
        if (mContext != null) {
            CapturingModeUtil.cancelLoadImage(mContext);
            mContext.unregisterReceiver(mIconLoadResultReceiver);
            mContext = null;
        }
        mHandler.removeCallbacks(mLoadTask);
        mRequestMap.clear();
        mLruCache.evictAll();
    }

    /**
     * Request load image.
     * @param uri image uri
     * @param size The request size.
     * @param callback Load callback
     */
    public void requestLoad(String uri, Point size,
            OnLoadImageListener callback) {

        if (uri == null) {
            return;
        }

        Request request = new Request(uri, size);
        Request foundRequest = mRequestMap.get(request.key());
        if (foundRequest != null) {
            // The earlier listener is replaced and will not be called; no new task is posted.
            foundRequest.callback = callback;
        } else {
            request.callback = callback;
            mRequestMap.put(request.key(), request);
            // The cache is checked only inside the posted task, so the listener is never called
            // from within requestLoad itself.
            mHandler.post(mRequestTask);
        }
    }

    public interface OnLoadImageListener {
        void onLoaded(Bitmap b);
    }
}
