/*
 * Runs the image overlay shown when a dragged item is dropped successfully. prepareDrop must come
 * first: it styles and builds three image layouts for the DragSupportLayout, sizes them around the
 * drop rectangle and works out the offset rectangles they sit at. createDropAnimator then drives
 * the layout's animatorValue from 1.0 to 1.1 and back. On every change the layout calls dismiss on
 * currentStep, which is ExpandStep in the first phase and ShrinkStep in the second, and that step
 * scales, places and fades the images. The phase listeners show the images, switch steps and
 * finally remove them.
 */
package com.android.calendar.month.drag;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;

import com.android.calendar.month.DragViewFactory;
import com.draberen.calendar.R;

class DragAnimationController {
    /**
     * Step that DragSupportLayout.setAnimatorValue runs on every animatorValue change; it is null
     * until createDropAnimator sets it.
     */
    Dismissible currentStep;
    final DragSupportLayout dragLayout;
    private DragStyle dimensions;
    Dismissible expandStep;
    DragSupportLinearLayout highlightLayout;
    Rect largeRect;
    DragSupportLinearLayout normalLayout;
    /**
     * Read by DragSupportLayout.dispatchDraw; while true, the view switcher's current view is
     * drawn again, clipped to originRect.
     */
    boolean overlayVisible;
    /**
     * The drop rectangle given to prepareDrop; smallRect and largeRect are copies of it shifted up
     * and left by the shadow and select paddings.
     */
    Rect originRect;
    DragSupportLinearLayout dropLayout;
    Dismissible shrinkStep;
    Rect smallRect;

    DragAnimationController(DragSupportLayout dragLayout) {
        this.dragLayout = dragLayout;
        this.dimensions = new DragStyle();
        this.expandStep = new ExpandStep(this);
        this.shrinkStep = new ShrinkStep(this);
    }

    void moveLayoutsTo(Rect to, DragSupportLinearLayout... layouts) {
        for (DragSupportLinearLayout layout : layouts) {
            moveLayoutTo(layout, to);
        }
    }

    /**
     * Placement is by translation, so to.left and to.top are offsets from the layout's laid-out
     * position, and the rect's size is ignored.
     */
    private void moveLayoutTo(DragSupportLinearLayout layout, Rect to) {
        layout.setTranslationX(to.left);
        layout.setTranslationY(to.top);
    }

    /**
     * Scales uniformly by the current animatorValue, 1.0 to 1.1 during the drop animation, about
     * each view's own pivot.
     */
    void scaleLayouts(DragSupportLinearLayout... layouts) {
        for (DragSupportLinearLayout layout : layouts) {
            layout.setScaleX(this.dragLayout.animatorValue);
            layout.setScaleY(this.dragLayout.animatorValue);
        }
    }

    public Dismissible getCurrentStep() {
        return this.currentStep;
    }

    /**
     * The drop image is the drop rectangle grown by selectPadding on every side, and the other two
     * images by shadowPadding. For example, a 100x40 rect with shadowPadding 4 and selectPadding 8
     * gives 108x48 normal and highlight images and a 116x56 drop image.
     */
    private void resizeDragImages(Context context, boolean isMonthView) {
        int smallWidth = (this.originRect.right - this.originRect.left) + (this.dimensions.shadowPadding * 2);
        int smallHeight = (this.originRect.bottom - this.originRect.top) + (this.dimensions.shadowPadding * 2);
        int bigWidth = (this.originRect.right - this.originRect.left) + (this.dimensions.selectPadding * 2);
        int bigHeight = (this.originRect.bottom - this.originRect.top) + (this.dimensions.selectPadding * 2);
        View dropImg = this.dropLayout.findViewById(R.id.drag_img);
        LayoutParams bigParams = (LayoutParams) dropImg.getLayoutParams();
        bigParams.width = bigWidth;
        bigParams.height = bigHeight;
        dropImg.setLayoutParams(bigParams);
        View normalImg = this.normalLayout.findViewById(R.id.drag_img);
        LayoutParams smallParams = (LayoutParams) normalImg.getLayoutParams();
        smallParams.width = smallWidth;
        smallParams.height = smallHeight;
        normalImg.setLayoutParams(smallParams);
        View highlightImg = this.highlightLayout.findViewById(R.id.drag_img);
        smallParams = (LayoutParams) highlightImg.getLayoutParams();
        smallParams.width = smallWidth;
        smallParams.height = smallHeight;
        highlightImg.setLayoutParams(smallParams);
    }

    /**
     * Must run before createDropAnimator and before any animatorValue change, because the steps
     * read the layouts and rects set here.
     */
    public void prepareDrop(Rect dropRect, Context context, boolean isMonthView, int itemType) {
        this.dimensions.applyStyle(context, isMonthView, itemType);
        // Each call builds fresh image layouts from the style's shadow, select and focused
        // resources; DragOverlayEndListener removes them from the drag layout when the shrink
        // phase ends.
        this.normalLayout = DragViewFactory.createDragImageView(this.dimensions.shadowRes, this.dragLayout, context);
        this.highlightLayout = DragViewFactory.createDragImageView(this.dimensions.selectRes, this.dragLayout, context);
        this.dropLayout = DragViewFactory.createDragImageView(this.dimensions.focusedRes, this.dragLayout, context);
        // Moves the dragged view to the end of the drag layout's child order, so it draws above
        // children added earlier.
        this.dragLayout.bringChildToFront(this.dragLayout.draggingView);
        this.originRect = dropRect;
        resizeDragImages(context, isMonthView);
        // offset moves the copy without resizing it. With origin (50,100,150,140) and
        // shadowPadding 4, smallRect becomes (46,96,146,136), the top-left where the padded image
        // starts.
        this.smallRect = new Rect(this.originRect);
        this.smallRect.offset(-this.dimensions.shadowPadding, -this.dimensions.shadowPadding);
        this.largeRect = new Rect(this.originRect);
        this.largeRect.offset(-this.dimensions.selectPadding, -this.dimensions.selectPadding);
    }

    /**
     * The two 200 ms animators run back to back for 400 ms. ObjectAnimator finds setAnimatorValue
     * on DragSupportLayout through the name animatorValue, so every frame runs
     * currentStep.dismiss.
     */
    public AnimatorSet createDropAnimator() {
        // currentStep must be set before any animatorValue change, because setAnimatorValue calls
        // dismiss on it without a null check.
        this.currentStep = this.expandStep;
        Animator enlargeAnimator = ObjectAnimator.ofFloat(this.dragLayout, "animatorValue", new float[]{1.0f, 1.1f});
        enlargeAnimator.setDuration(200);
        enlargeAnimator.addListener(new DragOverlayStartListener(this));
        Animator shrinkAnimator = ObjectAnimator.ofFloat(this.dragLayout, "animatorValue", new float[]{1.1f, 1.0f});
        shrinkAnimator.setDuration(200);
        shrinkAnimator.addListener(new DragOverlayEndListener(this));
        AnimatorSet dropAnimator = new AnimatorSet();
        dropAnimator.playSequentially(enlargeAnimator, shrinkAnimator);
        return dropAnimator;
    }
}
