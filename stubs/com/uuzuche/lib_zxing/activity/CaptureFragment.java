// Stand-in for the zxing scanning library lib_zxing (not served by any registry; camera scanning
// can't run here): the scanner fragment shows the layout given by CodeUtils.setFragmentArgs as a
// plain view, and whoever plays the camera (a test or the device driver) hands the scanned text in
// through scan(String).
package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CaptureFragment extends Fragment {

    // the scanner now on screen, the one scan() delivers to
    private static CaptureFragment current;

    private CodeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getInt(CodeUtils.LAYOUT_ID) != 0) {
            return inflater.inflate(bundle.getInt(CodeUtils.LAYOUT_ID), container, false);
        }
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        current = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (current == this) {
            current = null;
        }
    }

    /**
     * Plays the camera: the scanner on screen reads {@code text}, and its AnalyzeCallback gets
     * onAnalyzeSuccess(null, text) on the main thread (there is no camera frame, so the bitmap
     * is null). Returns false when no scanner is on screen.
     */
    public static boolean scan(final String text) {
        final CaptureFragment fragment = current;
        if (fragment == null || fragment.analyzeCallback == null) {
            return false;
        }
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                fragment.analyzeCallback.onAnalyzeSuccess(null, text);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
        return true;
    }
}
