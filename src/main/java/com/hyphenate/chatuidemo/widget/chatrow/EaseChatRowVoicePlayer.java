/*
 * Plays one voice clip at a time through a single MediaPlayer held by an app-wide instance. play
 * stops whatever is playing first, and a finished clip releases its player before the caller's
 * listener runs.
 */
package com.hyphenate.chatuidemo.widget.chatrow;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.eldero.luolong.utils.CsUtil;

/**
 * 语音播放，全应用一个：放新的先停旧的。
 */
public class EaseChatRowVoicePlayer {
    private static EaseChatRowVoicePlayer instance;

    private final Context context;
    private MediaPlayer player;

    private EaseChatRowVoicePlayer(Context context) {
        this.context = context;
    }

    public static synchronized EaseChatRowVoicePlayer getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the shared instance does not hold on to the first
            // caller's activity.
            instance = new EaseChatRowVoicePlayer(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * 放 path（本地文件或网址）；放完或放不了都调 listener
     */
    public void play(String path, final MediaPlayer.OnCompletionListener listener) {
        stop();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, Uri.parse(path));
            mediaPlayer.prepare();
        } catch (Exception e) {
            CsUtil.e("voice play: " + e);
            mediaPlayer.release();
            if (listener != null) {
                // On failure the listener still gets onCompletion, with the already released
                // player, so callers can reset their state.
                listener.onCompletion(mediaPlayer);
            }
            return;
        }
        player = mediaPlayer;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // stop releases the player and clears the field, so isPlaying is false by the time
                // the listener runs.
                stop();
                if (listener != null) {
                    listener.onCompletion(mp);
                }
            }
        });
        player.start();
    }
}
