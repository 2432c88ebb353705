// Stand-in for the zxing scanning library lib_zxing (not served by any registry; camera scanning
// can't run here): the members SaoActivity calls. The scanned text is handed in through
// CaptureFragment.scan(String).
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

public class CodeUtils {

    static final String LAYOUT_ID = "layout_id";

    /**
     * Receives what the scanner read.
     */
    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }

    /**
     * Gives the fragment the layout it shows in place of the camera preview.
     */
    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(bundle);
    }

    /**
     * Switches the flash light; there is no camera here, so nothing happens.
     */
    public static void isLightEnable(boolean isEnable) {
    }
}
