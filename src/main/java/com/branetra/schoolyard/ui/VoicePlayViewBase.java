/*
 * Voice-message bubble that starts or stops a clip through the shared VoicePlayUtils player and
 * keeps its icon and width in step with that player. Subclasses supply the root layout, which is
 * built during construction, and the icon drawables. onFinishInflate then finds the bg and icon
 * views. setVoiceFile arms the view and registers it for player callbacks, and clearVoiceFile or
 * setVoiceCantPlay disarm it. onPlayStart and onPlayStop redraw the icon, and the view treats
 * itself as playing only when the player reports its mVoiceId.
 */
package com.branetra.schoolyard.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.utils.VoicePlayUtils;

public abstract class VoicePlayViewBase extends FrameLayout implements VoicePlayUtils.VoicePlayCallback {

    private Context mContext;
    private View mRoot;
    private View mBgView;
    private int mOriginalBgViewWidth;       // 语音消息背景的原始宽度
    private View mPlayIconView;

    private String mVoiceFilePath;
    private boolean mVoiceCanPlay;
    private int mVoiceId;
    private int mVoiceDuration;

    public VoicePlayViewBase(Context context) {
        super(context);
        init(context);
    }

    public VoicePlayViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Runs inside the superclass constructor chain before any subclass field initializers, so
        // makeRootView implementations must rely only on the context passed in.
        mRoot = makeRootView(context);
        addView(mRoot);
    }

    protected abstract View makeRootView(Context context);

    protected abstract int getPlayIconViewPlayResId();

    protected abstract int getPlayIconViewStopResId();

    protected abstract int getPlayIconViewCantPlayResId();

    @Override
    public void onFinishInflate() {
        if (mRoot != null) {
            initView(mRoot);
        }
    }

    private void initView(View v) {
        mBgView = v.findViewById(R.id.bg);
        // Taken from the layout before any resize. Every later width is scaled from this value,
        // not from the current width, so repeated updates never compound.
        mOriginalBgViewWidth = mBgView.getLayoutParams().width;
        mPlayIconView = v.findViewById(R.id.icon);
    }

    /**
     * Does nothing while the clip cannot play. Otherwise it toggles, and the resulting icon change
     * arrives through onPlayStart or onPlayStop.
     */
    public void playOrStop() {
        if (mVoiceCanPlay) {
            if (isOnPlaying()) {
                VoicePlayUtils.stop();
            } else {
                VoicePlayUtils.play(mContext, mVoiceFilePath, mVoiceId);
            }
        }
    }

    public void setVoiceCantPlay() {
        mVoiceCanPlay = false;
        // Besides clearing the flag, this unregisters the view, shows the cannot-play icon and
        // resets the bubble to its original width.
        clearVoiceFile();
    }

    public void setVoiceFile(String voiceFilePath, int duration, int voiceId) {
        mVoiceCanPlay = true;
        mVoiceFilePath = voiceFilePath;
        mVoiceId = voiceId;
        mVoiceDuration = duration;

        // Registering here as well as on attach lets a view that is already attached receive
        // player callbacks for the newly set clip.
        VoicePlayUtils.registerCallback(this);              // 注册语音播放的回调
        updatePlayIconStatus();
        updateMsgViewWidth();
    }

    public void clearVoiceFile() {
        VoicePlayUtils.unregisterCallback(this);

        mVoiceCanPlay = false;
        mVoiceFilePath = null;
        mVoiceId = 0;
        mVoiceDuration = 0;

        updatePlayIconStatus();
        updateMsgViewWidth();
    }

    private void updatePlayIconStatus() {
        if (mPlayIconView != null) {
            if (mVoiceCanPlay) {
                // 先检查是否动画是否在播放中，是的话需要先停止它
                Drawable oldBg = mPlayIconView.getBackground();
                // The old animation is stopped before the background is replaced, so a frame
                // animation left over from an earlier play state does not keep running.
                if (oldBg != null && oldBg instanceof AnimationDrawable) {
                    ((AnimationDrawable)oldBg).stop();
                }

                // The decision depends on mVoiceId, so only the bubble whose id matches the clip
                // being played shows the animated icon.
                if (isOnPlaying()) {
                    mPlayIconView.setBackgroundResource(getPlayIconViewPlayResId());
                    Drawable bg = mPlayIconView.getBackground();
                    if (bg != null && bg instanceof AnimationDrawable) {
                        ((AnimationDrawable)bg).start();
                    }
                } else {
                    mPlayIconView.setBackgroundResource(getPlayIconViewStopResId());
                }
            } else {
                mPlayIconView.setBackgroundResource(getPlayIconViewCantPlayResId());
            }
        }
    }

    @Override
    public void onPlayStart() {
        updatePlayIconStatus();
    }

    @Override
    public void onPlayStop() {
        updatePlayIconStatus();
    }

    private boolean isOnPlaying() {
        return VoicePlayUtils.isOnPlaying(mVoiceId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        VoicePlayUtils.registerCallback(this);

        updateMsgViewWidth();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // 重新获得焦点时刷新播放图标状态
        if (hasWindowFocus) {
            updatePlayIconStatus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops callbacks to a detached view. onAttachedToWindow registers it again if the view is
        // re-attached.
        VoicePlayUtils.unregisterCallback(this);
    }

    /**
     * 根据语音发送时长不同，来改变view的长度
     */
    private void updateMsgViewWidth() {
        int duration = mVoiceDuration;

        if (mBgView != null) {
            ViewGroup.LayoutParams lp = mBgView.getLayoutParams();

            // Durations of 0 or 1 keep the original width. Each extra second adds 7% of the
            // original width, capped at 30 seconds. For example, 10 s on a 100 px bubble gives 100
            // × 1.7 = 170 px, and 45 s gives 310 px.
            if (duration > 1) {
                int moreSec = Math.min(30, duration);

                // The scaling is meaningful only when the layout gives bg a fixed pixel width,
                // because MATCH_PARENT and WRAP_CONTENT are negative constants.
                lp.width = (int) (mOriginalBgViewWidth * (1.0 + moreSec * 7.0 / 100.0));
            } else {
                lp.width = mOriginalBgViewWidth;
            }

            mBgView.setLayoutParams(lp);
        }
    }
}
