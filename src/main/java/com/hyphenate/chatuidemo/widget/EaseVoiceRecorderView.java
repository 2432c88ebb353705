/*
 * Records an AMR voice clip while the talk button is held, driven by the button's touch events
 * passed into onPressToSpeakBtnTouch. DOWN starts the MediaRecorder and shows this hint box. UP
 * either stops the recording and reports the file and its whole seconds to the callback, or
 * deletes the clip if the finger ended above the button. The recorder, file and start time are
 * shared across these calls, and a null recorder marks that nothing is being recorded.
 */
package com.hyphenate.chatuidemo.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.ToastUtil;

import java.io.File;

/**
 * 按住说话的录音提示框：按下开始录音（MediaRecorder，AMR），上滑松开取消，松开结束，
 * 不足 1 秒算太短。只在录音时显示。
 */
public class EaseVoiceRecorderView extends LinearLayout {

    public interface EaseVoiceRecorderCallback {
        /** 录好了：文件路径和秒数 */
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    private TextView recorder_hint;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.chatui_recorder_bg);
        LayoutInflater.from(context).inflate(R.layout.chatui_voice_recorder, this);
        recorder_hint = (TextView) findViewById(R.id.recorder_hint);
        setVisibility(INVISIBLE);
    }

    /**
     * 交给“按住 说话”按钮的触摸事件
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback recorderCallback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                // 手指移到按钮上面就是要取消
                recorder_hint.setText(event.getY() < 0 ? R.string.chatui_release_to_cancel : R.string.chatui_move_up_to_cancel);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                // Negative y means the finger was released above the button's top edge, the same
                // test the MOVE hint uses.
                if (event.getY() < 0) {
                    discardRecording();
                } else {
                    int length = stopRecording();
                    // length is -1 when startRecording failed, so neither the callback nor the
                    // toast fires then.
                    if (length > 0) {
                        recorderCallback.onVoiceRecordComplete(file.getAbsolutePath(), length);
                    } else if (length == 0) {
                        ToastUtil.showToastN(CsUtil.getString(R.string.chatui_record_short));
                    }
                }
                return true;
            // Any other action, such as CANCEL, throws the clip away and returns false.
            default:
                v.setPressed(false);
                discardRecording();
                return false;
        }
    }

    private void startRecording() {
        // A timestamped name in the app cache gives each clip its own file, and this path is what
        // the callback receives.
        file = new File(getContext().getCacheDir(), "voice" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // 没有话筒或没有录音权限
            CsUtil.e("record: " + e);
            // Clearing the recorder here makes the later UP find no recording (stopRecording
            // returns -1) and leaves the box hidden.
            recorder.release();
            recorder = null;
            ToastUtil.showToastN(CsUtil.getString(R.string.chatui_record_failed));
            return;
        }
        startTime = System.currentTimeMillis();
        recorder_hint.setText(R.string.chatui_move_up_to_cancel);
        setVisibility(VISIBLE);
    }

    /**
     * 停止录音，返回秒数；太短（0）的文件删掉；没在录音返回 -1
     */
    private int stopRecording() {
        if (recorder == null) {
            return -1;
        }
        setVisibility(INVISIBLE);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 还没录到数据就停
            CsUtil.e("record stop: " + e);
        }
        recorder.release();
        recorder = null;
        // Counts whole seconds, truncated: 1999 ms gives 1 and the file is kept, while 999 ms
        // gives 0 and the file is deleted.
        int length = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (length < 1) {
            file.delete();
        }
        return length;
    }

    private void discardRecording() {
        // A result of 0 or more means a recording existed. Its file is deleted whether or not
        // stopRecording already removed it as too short.
        if (stopRecording() >= 0) {
            file.delete();
        }
    }
}
