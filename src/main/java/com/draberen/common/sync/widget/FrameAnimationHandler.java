/*
 * Plays an AnimationDrawable frame by frame for a PasswordEditText, driven by Handler messages.
 * The field's transformPassword flag picks the starting frame (first when true, last when false),
 * and updateDirection uses the same flag to set the step to +1 or -1. Each advance moves one
 * frame, queues the next step after the current frame's duration, stops at either end, and
 * invalidates the field so it redraws with getCurrentFrame.
 */
package com.draberen.common.sync.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.draberen.common.sync.R;

final class FrameAnimationHandler extends Handler {
    final PasswordEditText editText;
    private final AnimationDrawable animation;
    private final int frameCount;
    private int frameIndex;
    private int direction;

    public FrameAnimationHandler(PasswordEditText editText, Context context) {
        this.editText = editText;
        animation = (AnimationDrawable) context.getResources()
            .getDrawable(R.drawable.password_toggle_animation);
        frameCount = animation.getNumberOfFrames();
        resetFrameIndex();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                advanceFrame();
                break;
            case 1:
                advanceFrame();
                break;
            default:
                break;
        }
    }

    Drawable getCurrentFrame() {
        return animation.getFrame(frameIndex);
    }

    void resetFrameIndex() {
        frameIndex = editText.transformPassword ? 0 : frameCount - 1;
    }

    void updateDirection() {
        direction= editText.transformPassword ? 1 : -1;
    }

    /**
     * Returns the time left to the end in the current direction. Example: with 8 frames of 50 ms
     * at index 2, this gives 300 ms moving forward and 100 ms moving back.
     */
    int getFrameDuration() {
        int duration = animation.getDuration(frameIndex);
        if (direction > 0) {
            return duration * (frameCount - frameIndex);
        } else if (direction < 0) {
            return duration * frameIndex;
        } else {
            return 0;
        }
    }

    void advanceFrame() {
        // Clears any queued step first, so restarts do not stack chains of steps.
        removeMessages(1);
        int next = frameIndex + direction;
        if (next >= 0 && next < frameCount) {
            int duration = animation.getDuration(frameIndex);
            frameIndex = next;
            sendEmptyMessageDelayed(1, duration);
        }
        editText.invalidate();
    }

    void scheduleStart() {
        sendEmptyMessage(0);
    }
}
