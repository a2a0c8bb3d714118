/*
 * Plays one voice recording at a time through a single shared MultiPlayer wrapping MediaPlayer.
 * play stops any current playback, decodes the source file to a WAV file with MusicUtil, prepares
 * it and starts it, recording the voice id; completion, errors and failures all funnel back into
 * stop. Registered VoicePlayCallback listeners hear every start and stop, and sIsOnPlaying with
 * sCurVoiceId let callers ask whether a given voice is playing.
 */
package com.branetra.schoolyard.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.branetra.schoolyard.R;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

/**
 * 语音播放工具类
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class VoicePlayUtils {

    /* 系统播放器 */
    private static MultiPlayer mPlayer;
    /*当前播放的语音id，未播放时为 -1*/
    private static int sCurVoiceId = -1;

    public static boolean isPlayerOnPlaying() {
        // Asks MediaPlayer directly, unlike isOnPlaying(Integer), which reads the flag set by
        // startPlay and stop.
        return mPlayer != null ? mPlayer.isOnPlaying() : false;
    }

    public static int getCurVoiceId() {
        return sCurVoiceId;
    }

    public interface VoicePlayCallback {
        void onPlayStart();

        void onPlayStop();
    }

    // A set, so registering the same callback twice still notifies it once; notification order is
    // unspecified.
    private static final HashSet<VoicePlayCallback> callbacks = new HashSet<VoicePlayCallback>();

    public static void registerCallback(VoicePlayCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public static void unregisterCallback(VoicePlayCallback controller) {
        if (controller != null && callbacks.contains(controller)) {
            callbacks.remove(controller);
        }
    }

    private static boolean sIsOnPlaying;

    /**
     * 获取当前播放器播放状态
     */
    public static boolean isOnPlaying(Integer voiceId) {
        // With a null id this reports whether anything is playing; with an id it also requires
        // that id to be the current one.
        return voiceId != null ? (sIsOnPlaying && voiceId == sCurVoiceId) : sIsOnPlaying;
    }

    /**
     * 开始播放语音
     *
     * @param voiceId  当前播放的语音ID
     */
    public static void play(Context context, String filePath, int voiceId) {
        // The player keeps the context from its first creation; later calls reuse it.
        if (mPlayer == null) {
            mPlayer = new MultiPlayer(context);
        }
        stop();
        // 先解码为 wav 文件再播放
        String wavName = MusicUtil.FPATH + File.separator + "decoder.wav";
        // Every play decodes into the same decoder.wav, overwriting the previous one, after stop()
        // above has reset the player that may have held it.
        if (!MusicUtil.decode(new File(filePath), new File(wavName))) {
            onPlayFailed(context);

        } else if (!open(wavName)) {
            onPlayFailed(context);

        } else {
            startPlay(voiceId);
        }
    }

    /*获取指定地址的语音文件*/
    private static boolean open(String path) {
        if (path != null) {
            // setDataSource prepares synchronously and reports failure only through isInitialized.
            mPlayer.setDataSource(path);
            if (!mPlayer.isInitialized()) {
                stop();
                return false;
            }
            return true;
        }
        return false;
    }

    /*播放指定地址的语音文件*/
    private static void startPlay(int voiceId) {
        if (mPlayer.isInitialized()) {
            sIsOnPlaying = true;
            mPlayer.start();
            // sCurVoiceId is set before notifyChange so onPlayStart callbacks can read the new id.
            sCurVoiceId = voiceId;
            notifyChange(true);
        }
    }

    /*停止播放*/
    public static void stop() {
        // Does nothing until play has created the player once.
        if (mPlayer != null) {
            if (mPlayer.isInitialized())
                mPlayer.stop();
            sIsOnPlaying = false;
            // Callbacks run before sCurVoiceId is reset, so onPlayStop listeners still see the id
            // that just stopped through getCurVoiceId.
            notifyChange(false);
            sCurVoiceId = -1;
        }
    }

    private static void notifyChange(boolean isStart) {
        for (VoicePlayCallback callback : callbacks) {
            if (isStart)
                callback.onPlayStart();
            else
                callback.onPlayStop();
        }

    }

    // Used for decode, prepare and playback errors; it stops first so flags and listeners are
    // reset before the error toast.
    static void onPlayFailed(Context context) {
        stop();
        ToastUtils.showPromptErrorShort(context, context.getString(R.string.error_voice_play_failed));
    }


    // Wraps one MediaPlayer and tracks through mIsInitialized whether it holds a prepared source.
    static class MultiPlayer {
        MediaPlayer mMediaPlayer = new MediaPlayer();
        Context mContext;

        public MultiPlayer(Context context) {
            mContext = context;
        }

        public void setDataSource(String path) {
            try {
                // reset returns the player to the idle state so a new source can be set even after
                // an earlier playback.
                mMediaPlayer.reset();
                mMediaPlayer.setOnPreparedListener(null);
                mMediaPlayer.setDataSource(path);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.prepare();
            } catch (IOException | IllegalArgumentException e) {
                mIsInitialized = false;
                return;
            }
            // Listeners are attached only after a successful prepare.
            mMediaPlayer.setOnCompletionListener(listener);
            mMediaPlayer.setOnErrorListener(errorListener);
            mIsInitialized = true;
        }

        boolean mIsInitialized = false;

        public boolean isInitialized() {
            return mIsInitialized;
        }

        public void start() {
            mMediaPlayer.start();
        }

        public void stop() {
            // reset rather than stop leaves the player idle, ready for the next setDataSource
            // without a release.
            mMediaPlayer.reset();
            mIsInitialized = false;
        }

        public boolean isOnPlaying() {
            boolean isOn = false;
            // isPlaying throws IllegalStateException in some player states; any exception is read
            // as not playing.
            try {
                isOn = mMediaPlayer.isPlaying();
            } catch (Exception e) {
            }
            return isOn;
        }

        MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion goes through the outer stop so the flags, the id and the callbacks
                // are reset.
                VoicePlayUtils.stop();
            }
        };

        MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                boolean isError = false;
                // When the media server dies the MediaPlayer is unusable, so it is released and
                // replaced, and returning true marks the error handled. Other errors show the
                // failure toast and return false, which makes MediaPlayer call the completion
                // listener as well.
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        mIsInitialized = false;
                        mMediaPlayer.release();
                        mMediaPlayer = new MediaPlayer();
                        VoicePlayUtils.stop();
                        isError = true;
                        break;
                    default:
                        onPlayFailed(mContext);
                        break;
                }
                return isError;
            }
        };
    }

}
