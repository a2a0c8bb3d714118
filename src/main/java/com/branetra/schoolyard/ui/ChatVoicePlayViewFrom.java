/*
 * Gives VoicePlayViewBase the bubble for a voice message received from someone else. The base
 * class calls makeRootView while it is being constructed, then asks for one of three icon
 * drawables each time the playback state changes: animated while playing, still when stopped, and
 * a separate drawable when the clip cannot play.
 */
package com.branetra.schoolyard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.branetra.schoolyard.R;

/**
 * 接收别人发过来的语音
 */
public class ChatVoicePlayViewFrom extends VoicePlayViewBase {
    public ChatVoicePlayViewFrom(Context context) {
        super(context);
    }

    public ChatVoicePlayViewFrom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View makeRootView(Context context) {
        // Inflated with no parent, so the layout root's own layout_ attributes are dropped and the
        // base class adds it with FrameLayout's default layout params.
        return ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.chat_voice_play_icon_from, null);
    }

    @Override
    protected int getPlayIconViewPlayResId() {
        return R.drawable.chat_voice_play_icon_from_anim;
    }

    @Override
    protected int getPlayIconViewStopResId() {
        return R.drawable.chat_voice_play_icon_from;
    }

    @Override
    protected int getPlayIconViewCantPlayResId() {
        return R.drawable.chat_voice_cant_play_icon_from;
    }
}
