package com.velnenor.camera.addon.common.font;

import android.graphics.Typeface;
import android.widget.TextView;

import java.io.File;

/**
 * Sets the device's SST typefaces to text views.
 */
public class SstFontUtil {

    /**
     * The SST typefaces, each with its font file on the device.
     */
    public enum SstFontType {
        ROMAN("/system/fonts/SST-Roman.ttf");

        private final String mPath;

        SstFontType(String path) {
            mPath = path;
        }
    }

    /**
     * Sets the SST typeface of the type to the text view when the device has its font file, and
     * leaves the view as it is when not.
     *
     * @param textView the text view
     * @param type the typeface type
     */
    public static void setSstFontToTextView(TextView textView, SstFontType type) {
        File file = new File(type.mPath);
        if (file.exists()) {
            textView.setTypeface(Typeface.createFromFile(file));
        }
    }
}
