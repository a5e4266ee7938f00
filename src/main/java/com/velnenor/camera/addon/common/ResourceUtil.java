package com.velnenor.camera.addon.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.LayoutInflater.Factory;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Utilities to handle resources such as Drawable, Layout and string.
 */
public class ResourceUtil {

    /**
     * Resource type names as returned by Resources.getResourceTypeName, compared in
     * isCorrectResourceType.
     */
    public static final String RES_TYPE_NAME_STRING = "string";
    public static final String RES_TYPE_NAME_DRAWABLE = "drawable";

    private static final String TAG = ResourceUtil.class.getSimpleName();
    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";
    private static final String RESOURCE_SCHEME = "resource";
    /**
     * Used for both the connect timeout and the socket read timeout, in milliseconds.
     */
    private static final int NETWORK_TIMEOUT = 1 * 60 * 1000; // timeout 60sec
    /**
     * A drawable may be at most this many times the requested size in each dimension before it is
     * refused.
     */
    private static final int ICON_SIZE_LIMIT_COEFFICIENT = 2;

    /**
     * Loads drawable resources and returns it as {@link Bitmap}.
     * 
     * @param context the {@link Context}
     * @param packageName the package name which has the resource
     * @param resourceId the resource id which you want to get
     * @param size the scaled {@link Bitmap} size.
     * @return the {@link Bitmap} of the drawable resource. Returns null
     *         if it could not get the bitmap from drawable resource,
     *         or if the drawable size exceeds 2 times 'size'.
     */
    public static Bitmap getBitmap(Context context, String packageName, int resourceId, Point size) {
        Bitmap bitmap = null;
        Throwable fail = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            Resources resources = packageManager.getResourcesForApplication(packageName);
            if (size != null) {
                // Check the size limit
                int targetWidth = size.x * ICON_SIZE_LIMIT_COEFFICIENT;
                int targetHeight = size.y * ICON_SIZE_LIMIT_COEFFICIENT;

                // Decode bitmap with inJustDecodeBounds == true to get original width and height
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the dimensions are read here, so an oversized drawable is refused before
                // memory for its pixels is allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(resources, resourceId, options);

                // Either dimension over its limit is enough to reject; the result is null, the
                // same as a load failure.
                if (targetWidth < options.outWidth || targetHeight < options.outHeight) {
                    CameraLogger.e("Stop loading drawable. The drawable size is too large. " +
                            "Limit size is [" + "w=" + targetWidth + ", " + "h=" + targetHeight + "]. " +
                            "Drawable size is [" + "w=" + options.outWidth + ", " + "h=" + options.outHeight + "]");
                    return null;
                }

                bitmap = BitmapFactory.decodeResource(resources, resourceId);
                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, size.x, size.y, true);
                }
            } else {
                bitmap = BitmapFactory.decodeResource(resources, resourceId);
            }
        } catch (NameNotFoundException e) {
            fail = e;
        } catch (NotFoundException e) {
            fail = e;
        } catch (OutOfMemoryError e) {
            fail = e;
        }

        if (fail != null) {
            CameraLogger.e("Could not get drawable. Message : " + fail.getMessage());
        }

        return bitmap;
    }

    /**
     * Downloads the Bitmap resource file. The resource can be given as either of
     * local resource or Web resource.
     * <p>
     * When local resource,
     * <pre class="prettyprint">resource://{packageName}/{resourceId}</pre>
     * When Web resource,
     * <pre class="prettyprint">http://{host}:{port}/{path}</pre>
     *
     * @param context the {@link Context}
     * @param uri the URI which has package name and resource id. See above.
     * @param size the scaled {@link Bitmap} size. If null is given, the image resource
     *        will be load as the original size.
     * @return the {@link Bitmap} of the drawable resource. Returns null
     *         if it could not get the bitmap from drawable resource file.
     */
    public static Bitmap getBitmap(Context context, String uri, Point size) {
        if (uri != null) {
            Uri parsedUri = Uri.parse(uri);
            // The host is the package name and the last path segment must be a decimal resource
            // id, matching what getResourceUri builds.
            if (RESOURCE_SCHEME.equals(parsedUri.getScheme())) {
                return getBitmap(context, parsedUri.getHost(),
                        Integer.parseInt(parsedUri.getLastPathSegment()), size);
            } else if (HTTPS_SCHEME.equals(parsedUri.getScheme())) {
                return getRemoteBitmap(uri, size);
            } else if (HTTP_SCHEME.equals(parsedUri.getScheme())) {
                return getRemoteBitmap(uri, size);
            }
        }
        // A null uri or any other scheme gives null.
        return null;
    }

    /**
     * Inflates the new layout from external resource(apk)
     * 
     * @param context the {@link Context}
     * @param packageName the package name which has the resource
     * @param resourceId the resource id which you want to get
     * @param parent the parent {@link ViewGroup}
     * @param factory the {@link Factory}. Pass null, if you don't have. It is
     *            connected to {@linkplain LayoutInflater#setFactory}.
     * @return the {@link View} which inflated. See also {@link LayoutInflater#inflate}
     */
    public static View getLayout(Context context, String packageName, int resourceId, ViewGroup parent,
            Factory factory) {
        View inflatedView = null;
        Throwable fail = null;
        try {
            // CONTEXT_IGNORE_SECURITY lets this process load the other package's resources.
            Context externalContext = context.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY);
            LayoutInflater inflater =
                    (LayoutInflater)externalContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (factory != null) {
                inflater.setFactory(factory);
            }
            // With a non-null parent the view is attached to it, and the parent is what inflate
            // returns.
            inflatedView = inflater.inflate(resourceId, parent);
        } catch (NameNotFoundException e) {
            fail = e;
        }

        // Unlike getBitmap, a missing package is not turned into null; it is rethrown unchecked.
        if (fail != null) {
            CameraLogger.e("Could not inflate layout. Message : " + fail.getMessage());
            throw new RuntimeException(fail);
        }

        return inflatedView;
    }

    private static Bitmap getRemoteBitmap(String url, Point size) {
        Bitmap bitmap = null;
        // A new client per call; the finally block shuts its connection manager down so no
        // connection outlives the call.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, NETWORK_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, NETWORK_TIMEOUT);

            HttpGet get = new HttpGet(url);
            bitmap = httpClient.execute(get, new IconLoadResponseHandler(size));
        } catch (ClientProtocolException e) {
            CameraLogger.e("Could not download icon. " + e.getMessage());
        } catch (IOException e) {
            CameraLogger.e("Could not download icon. " + e.getMessage());
        } catch (IllegalStateException e) {
            CameraLogger.e("Could not download icon. " + e.getMessage());
        } catch (RuntimeException e) {
            CameraLogger.e("Could not download icon. " + e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return bitmap;
    }

    private static class IconLoadResponseHandler implements ResponseHandler<Bitmap> {
        private Point size;

        public IconLoadResponseHandler(Point size) {
            this.size = size;
        }

        @Override
        public Bitmap handleResponse(HttpResponse response) throws ClientProtocolException,
                IOException {
            Bitmap bitmap = null;
            // Only 200 yields a bitmap; every other status throws.
            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
                    if (size != null) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, size.x, size.y, true);
                    }
                    break;
                case HttpStatus.SC_NOT_FOUND:
                    throw new RuntimeException("HttpStatus.SC_NOT_FOUND");
                default:
                    throw new RuntimeException("Unkown error");
            }
            return bitmap;
        }
    }

    /**
     * Returns the URI of the given resource.
     * 
     * @param context the context
     * @param packageName the package name of the resource which is retrieved from
     * @param resourceId the resource id
     * @return the URI of the given resource.
     */
    public static String getResourceUri(Context context, String packageName, int resourceId) {
        StringBuilder uri = new StringBuilder().append(RESOURCE_SCHEME).append("://")
                .append(packageName).append("/").append(resourceId);
        return uri.toString();
    }

    /**
     * Loads the string resource and returns the string.
     * 
     * @param context the {@link Context}
     * @param packageName the package name which has the resource
     * @param resourceId the resource id which you want to get
     * @return the string resource.
     */
    public static String getString(Context context, String packageName, int resourceId) {
        PackageManager packageManager = context.getPackageManager();
        String string = null;
        try {
            Resources resources = packageManager.getResourcesForApplication(packageName);
            string = resources.getString(resourceId);
        } catch (NameNotFoundException e) {
            CameraLogger.e("Could not get string. Message : " + e.getMessage());
            // A missing package becomes an unchecked exception; a missing id surfaces as
            // NotFoundException from getString.
            throw new RuntimeException(e);
        }
        return string;
    }

    /**
     * Loads the string resource and returns the string.
     * 
     * @param context the {@link Context}
     * @param packageName the package name which has the resource
     * @param resourceId the resource id which you want to get
     * @param defaultString the string which is returned if the exception is thrown
     *            while loading the string.
     * @param lengthLimit the length of the maximum length of the loaded string.
     * @return the loaded string, truncated to {@code lengthLimit}, when it succeeded
     *         else {@code defaultString}.
     */
    public static String getString(Context context, String packageName, int resourceId,
            String defaultString, int lengthLimit) {
        // Stays the result unless loading succeeds, so every caught failure returns defaultString.
        String string = defaultString;
        Throwable fail = null;
        try {
            string = getString(context, packageName, resourceId);
            // For example, a limit of 10 and a 14-character string keep the first 10 characters.
            if (lengthLimit < string.length()) {
                CameraLogger.w("Loaded string is over limit length.");
                string = string.substring(0, lengthLimit);
            }
        } catch (NotFoundException e) {
            fail = e;
        } catch (OutOfMemoryError e) {
            fail = e;
        } catch (RuntimeException e) {
            fail = e;
        }

        if (fail != null) {
            CameraLogger.e("Could not get string. Message : " + fail.getMessage());
        }

        return string;
    }

    private static boolean isCorrectResourceType(Resources resources, int resId, String resType) {
        String type = null;
        try {
            type = resources.getResourceTypeName(resId);
        } catch (NotFoundException e) {
            CameraLogger.w("Resource type is not appropriate. Message : " + e.getMessage());
        }

        // An unknown id leaves type null, which yields false.
        return resType.equals(type);
    }

    public static boolean isDrawableResource(Resources resources, int resId) {
        return isCorrectResourceType(resources, resId, RES_TYPE_NAME_DRAWABLE);
    }

    public static boolean isStringResource(Resources resources, int resId) {
        return isCorrectResourceType(resources, resId, RES_TYPE_NAME_STRING);
    }
}
