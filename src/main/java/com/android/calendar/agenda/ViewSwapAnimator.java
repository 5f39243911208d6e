package com.android.calendar.agenda;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

/**
 * Swaps a row of an agenda list for its new state: a picture of the row as it is lies over the
 * list (in the container) while the list changes under it (the end callback), then fades away.
 * The row's position counts as hidden meanwhile, so the list draws a header over it.
 */
class ViewSwapAnimator {
    final BaseAgendaListView listView;
    final ViewGroup container;
    private ImageView overlay;
    private ObjectAnimator animator;
    private List hiddenPositions;

    ViewSwapAnimator(BaseAgendaListView listView, ViewGroup container) {
        this.listView = listView;
        this.container = container;
    }

    boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    List getHiddenPositions() {
        return hiddenPositions;
    }

    /** The header, the list's own drawable, just above the picture while it shows. */
    void drawShadow(Canvas canvas, Drawable drawable) {
        if (overlay != null) {
            int top = (int) overlay.getTranslationY() - listView.getTop();
            drawable.setBounds(0, top - drawable.getIntrinsicHeight(), listView.getWidth(), top);
            drawable.draw(canvas);
        }
    }

    /**
     * tracksContent: the picture keeps following the row's place in the list while it fades;
     * tracksSize: it takes the row's new height.
     */
    void startSwap(final View view, Runnable endCallback, final boolean tracksContent, final boolean tracksSize) {
        if (container == null || view.getWidth() == 0 || view.getHeight() == 0) {
            if (endCallback != null) {
                endCallback.run();
            }
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        final int position = listView.getPositionForView(view);
        hiddenPositions = Collections.singletonList(Integer.valueOf(position));
        overlay = new ImageView(listView.getContext());
        overlay.setImageBitmap(picture);
        overlay.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(overlay, new FrameLayout.LayoutParams(view.getWidth(), view.getHeight()));
        overlay.setTranslationY(listView.getTop() + view.getTop());
        if (endCallback != null) {
            endCallback.run();
        }
        animator = ObjectAnimator.ofFloat(overlay, "alpha", 1.0f, 0.0f);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
                if (tracksContent && row != null) {
                    overlay.setTranslationY(listView.getTop() + row.getTop());
                }
                if (tracksSize && row != null && row.getHeight() != overlay.getHeight()) {
                    overlay.getLayoutParams().height = row.getHeight();
                    overlay.requestLayout();
                }
                listView.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.removeView(overlay);
                overlay = null;
                hiddenPositions = null;
                listView.invalidate();
            }
        });
        animator.start();
    }
}
