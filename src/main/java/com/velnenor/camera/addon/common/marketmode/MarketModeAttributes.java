/*
 * Converts market mode entries between Android Bundles and immutable value objects, so that a
 * whole list can travel as one Bundle. Each entry keeps its five strings under fixed keys in its
 * own Bundle, and the list Bundle nests those entries under decimal index keys "0", "1" and so on.
 * toAttributesList reads back what the static toBundle writes. Instances are passed to panels as
 * PanelView.PanelAttributes.
 */
package com.velnenor.camera.addon.common.marketmode;

import android.os.Bundle;
import android.os.Parcelable;

import com.velnenor.camera.addon.common.CameraLogger2;
import com.velnenor.camera.addon.common.capturingmode.view.PanelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Resource attributes for market mode.
 */
public class MarketModeAttributes implements PanelView.PanelAttributes {

    private static final CameraLogger2 sLog = CameraLogger2.create(MarketModeAttributes.class);

    private final String mPackageName;
    private final String mDownloadUri;
    private final String mIconUri;
    private final String mTitle;
    private final String mDeveloper;

    public MarketModeAttributes(String packageName, String downloadUri, String iconUri,
            String title, String developer) {
        mPackageName = packageName;
        mDownloadUri = downloadUri;
        mIconUri = iconUri;
        mTitle = title;
        mDeveloper = developer;
    }

    /**
     * Any key that is absent gives a null field, since Bundle.getString returns null for a missing
     * key.
     */
    private static MarketModeAttributes toAttributes(Bundle bundle) {
        return new MarketModeAttributes(
                bundle.getString("PackageName"),
                bundle.getString("DownloadUri"),
                bundle.getString("IconUri"),
                bundle.getString("Title"),
                bundle.getString("Developer"));
    }

    /**
     * Returns null rather than an empty list when bundle is null. Keys are read as "0" through
     * size-1, the scheme written by toBundle(List); for example, a Bundle holding two entries is
     * read from "0" and "1". An item that is missing or is not a Bundle is logged and skipped, so
     * the result can be shorter than bundle.size().
     */
    public static List<MarketModeAttributes> toAttributesList(Bundle bundle) {
        List<MarketModeAttributes> attributesList = null;

        if (bundle != null) {
            attributesList = new ArrayList<MarketModeAttributes>(bundle.size());

            for (int i = 0, max = bundle.size(); i < max; i++) {
                Parcelable item = bundle.getParcelable(Integer.toString(i));
                if (item instanceof Bundle) {
                    attributesList.add(toAttributes((Bundle) item));
                } else {
                    sLog.e("Could not get a market mode attributes.");
                }
            }
        }
        return attributesList;
    }

    /**
     * A null list gives an empty Bundle, which toAttributesList turns into an empty list rather
     * than null.
     */
    public static Bundle toBundle(List<MarketModeAttributes> attributesList) {
        Bundle bundle = new Bundle();
        if (attributesList != null) {
            int i = 0;
            for (MarketModeAttributes attributes : attributesList) {
                bundle.putParcelable(Integer.toString(i++), attributes.toBundle());
            }
        }
        return bundle;
    }

    public String getDeveloper() {
        return mDeveloper;
    }

    public String getDownloadUri() {
        return mDownloadUri;
    }

    public String getIconUri() {
        return mIconUri;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * These keys must match the ones read in toAttributes, or the fields come back null after a
     * round trip.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("PackageName", mPackageName);
        bundle.putString("DownloadUri", mDownloadUri);
        bundle.putString("IconUri", mIconUri);
        bundle.putString("Title", mTitle);
        bundle.putString("Developer", mDeveloper);
        return bundle;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PackageName")
                .append("=").append(mPackageName).append(", ");
        builder.append("DownloadUri")
                .append("=").append(mDownloadUri).append(", ");
        builder.append("IconUri")
                .append("=").append(mIconUri).append(", ");
        builder.append("Title")
                .append("=").append(mTitle).append(", ");
        builder.append("Developer")
                .append("=").append(mDeveloper);
        return builder.toString();
    }
}
