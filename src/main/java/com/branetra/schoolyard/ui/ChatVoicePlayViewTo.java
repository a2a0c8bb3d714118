/*
 * Gives VoicePlayViewBase the bubble for a voice message sent by the user, with its own layout and
 * its own animated and stopped icons. The base class calls makeRootView during construction and
 * asks for an icon drawable whenever the playback state changes.
 */
package com.branetra.schoolyard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.branetra.schoolyard.R;

public class ChatVoicePlayViewTo extends VoicePlayViewBase {
    public ChatVoicePlayViewTo(Context context) {
        super(context);
    }

    public ChatVoicePlayViewTo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View makeRootView(Context context) {
        return ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.chat_voice_play_icon_to, null);
    }

    @Override
    protected int getPlayIconViewPlayResId() {
        return R.drawable.chat_voice_play_icon_to_anim;
    }

    @Override
    protected int getPlayIconViewStopResId() {
        return R.drawable.chat_voice_play_icon_to;
    }

    @Override
    protected int getPlayIconViewCantPlayResId() {
        // Zero makes setBackgroundResource clear the icon background, so a clip that cannot play
        // shows no icon in this variant.
        return 0;
    }
}
