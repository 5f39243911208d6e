/*
 * Drives the list side of dragging an agenda event. A long click checks whether the event may be
 * moved, packs its cursor row into ClipData and hands that to the DragSupportLayout callback. On
 * drag start the pressed row shrinks to nothing, and unless it is the last item its height can be
 * collapsed and restored through pauseDrag and resumeDrag, with a header painted above the next
 * row while animating is set. A failed drag scales the row back, and waitForAdapterUpdate restores
 * it after the data changes.
 */
package com.android.calendar.month.drag;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.calendar.account.AccountUtils;
import com.android.calendar.agenda.ExtraValueCursor;
import com.android.calendar.agenda.MarkAchievedView;
import com.android.calendar.month.DragViewFactory;
import com.android.calendar.month.EmptyDragShadowBuilder;
import com.draberen.calendar.R;

/**
 *
 * 接到开拖事件后对确定的view进行缩小动画。移动拖动的列表的大小。
 *
 */
public class DragController implements DragEventListener {
    protected boolean dragStarted;

    public static final int DRAG_STATE_NORMAL = 0;

    public static final int DRAG_STATE_CHANGE_HEIGHT = 1;

    public static final int DRAG_STATE_CHANGE_HEIGHT_STOP = 2;

    /**
     * Set to CHANGE_HEIGHT at press start only for rows before the last one. pauseDrag then
     * switches it to CHANGE_HEIGHT_STOP and resumeDrag switches it back, each animating the
     * height.
     */
    int dragState = DRAG_STATE_NORMAL;

    /** 起始高度。 */
    int dragHeight;

    DragableBaseAgendaListView listView;

    View dragView;

    /**
     * While true, draw paints the header above the row after dragView. It is set at press start
     * and by resumeDrag, and cleared when the scale-back ends or in waitForAdapterUpdate.
     */
    boolean animating;

    private Context context;

    public DragSupportLayout dragCallback;

    private Drawable headerDrawable;

    public DragController(DragableBaseAgendaListView listView, Context context) {
        super();
        this.listView = listView;
        this.context = context;
        topOffset = (int) context.getResources()
                .getDimension(R.dimen.dragview_top_point);

    }

    private int topOffset;

    public void setDragCallback(DragSupportLayout dragCallback) {
        this.dragCallback = dragCallback;
    }

    public void draw(Canvas canvas) {
        if (animating) {
            drawHeader(canvas);
        }
    }

    private void drawHeader(Canvas canvas) {
        if (headerDrawable == null) {
            headerDrawable = context.getResources().getDrawable(
                    R.drawable.calendar_event_list_item_header);
        }
        View viewAfterDrag = getViewAfterDrag();
        if (viewAfterDrag != null) {
            int top = viewAfterDrag.getTop();
            // The header occupies the full list width and ends at the exposed row's top; for
            // example, a top of 300 with an intrinsic height of 12 gives bounds from 288 to 300.
            headerDrawable.setBounds(0, top - headerDrawable.getIntrinsicHeight(),
                    listView.getWidth(), top);
            headerDrawable.draw(canvas);
        }
    }

    /**
     * 获取拖动消失后，暴露出来的view。
     */
    private View getViewAfterDrag() {
        // Indices count from the first visible row. If dragView is the last child, getChildAt
        // returns null and drawHeader draws nothing.
        int dragIndex = this.listView.indexOfChild(dragView);
        return listView.getChildAt(dragIndex + 1);
    }

    /**
     * Always returns false, so the long click is not consumed. Only ExtraValueCursor items can
     * start a drag.
     */
    public boolean onItemLongClick(AdapterView parent, View view,
            int position, long id) {
        Object object = listView.getAdapter().getItem(position);
        if (object instanceof ExtraValueCursor) {
            Cursor eventCursor = (Cursor) object;
            String accountType = eventCursor.getString(eventCursor
                    .getColumnIndex("account_type"));
            boolean isInvitee = eventCursor.getInt(eventCursor
                    .getColumnIndex("isInvitee")) != 0;

            if (isInvitee
                    && !AccountUtils.isLocalCalendarType(accountType)
                    && !AccountUtils.isCloudAccountType(accountType)) {
                Toast.makeText(context, R.string.move_readonly_event_toast_tips,
                        Toast.LENGTH_SHORT).show();
            } else {
                ClipData dragData = buildClipData(object);
                if (null != dragData) {
                    // buildClipData stores the access level in the first item's intent. A missing
                    // extra reads as -1, which is under the limit, so such an event is refused
                    // too.
                    ClipData.Item firstItem = dragData.getItemAt(0);
                    // Access level 500 (contributor) or below cannot move events.
                    if (null != firstItem && null != firstItem.getIntent()
                            && firstItem.getIntent().getIntExtra("calendar_access_level", -1) <= 500) {
                        Toast.makeText(context, R.string.move_readonly_event_toast_tips,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        this.dragView = view;
                        new EmptyDragShadowBuilder();
                        if (dragCallback != null) {
                            dragCallback.startDrag(dragData);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the cursor's current row and splits it into two parts. Timing, recurrence, star and
     * permission fields go into an Intent that becomes the single clip item. Title, color and icon
     * become query parameters in the description label, tagged with the agenda drag MIME type.
     */
    private ClipData buildClipData(Object listItem) {

        Cursor eventCursor = (Cursor) listItem;

        String title;
        int color;
        long startTimestamp;
        long endTimestamp;
        String rrule;
        boolean allDay;
        String timezone;
        int weatherIcon;
        int accessLevel;
        boolean isOrganizer;
        int starStatus;

        final Cursor cursor = eventCursor;
        long eventId = cursor.getLong(cursor.getColumnIndex("event_id"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        color = cursor.getInt(cursor.getColumnIndex("calendar_color"));
        startTimestamp = cursor.getLong(cursor.getColumnIndex("begin"));

        endTimestamp = cursor.getLong(cursor.getColumnIndex("end"));

        rrule = cursor.getString(cursor.getColumnIndex("rrule"));

        // Only exactly 1 counts as all-day, unlike the non-zero tests used for the flags.
        allDay = cursor.getInt(cursor.getColumnIndex("allDay")) == 1;

        timezone = cursor.getString(cursor.getColumnIndex("eventTimezone"));

        weatherIcon = cursor.getInt(cursor.getColumnIndex("icon_res"));

        accessLevel = cursor.getInt(cursor.getColumnIndex("calendar_access_level"));

        isOrganizer = cursor.getInt(cursor.getColumnIndex("isOrganizer")) != 0;

        String accountType = eventCursor.getString(eventCursor
                .getColumnIndex("account_type"));
        isOrganizer = isOrganizer && !AccountUtils.isLocalCalendarType(accountType)
                && !AccountUtils.isCloudAccountType(accountType);

        // Unlike the other columns, a missing star_status column throws IllegalArgumentException.
        starStatus = cursor.getInt(cursor.getColumnIndexOrThrow("star_status"));

        Intent dragIntent = new Intent();
        dragIntent.putExtra("rrule", rrule);
        dragIntent.putExtra("_id", eventId);
        dragIntent.putExtra("allDay", allDay);
        dragIntent.putExtra("eventTimezone", timezone);
        dragIntent.putExtra("begin", startTimestamp);
        dragIntent.putExtra("end", endTimestamp);
        dragIntent.putExtra("star_status", starStatus);
        dragIntent.putExtra("calendar_access_level", accessLevel);
        dragIntent.putExtra("isOrganizer", isOrganizer);

        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("title", title);
        builder.appendQueryParameter("color", String.valueOf(color));
        builder.appendQueryParameter("img", String.valueOf(weatherIcon));

        ClipDescription clipDes = new ClipDescription(builder.toString(), new String[] {
                DragViewFactory.DRAG_AGENDA_MIME_TYPE
        });
        ClipData.Item ClipItem = new ClipData.Item(dragIntent);
        return new ClipData(clipDes, ClipItem);
    }

    /** 被点击的框的下沉动画。 */
    private void startPressAnimation(float x, float y) {

        if (dragView != null) {
            // Adding the first visible position turns the child index into an adapter position.
            // For example, first visible 10 plus index 3 gives 13; with a count of 14 that is the
            // last item, so no height change is armed.
            int index = listView.indexOfChild(dragView);

            if (listView.getFirstVisiblePosition() + index < listView.getCount() - 1) {
                animating = true;
                dragState = DRAG_STATE_CHANGE_HEIGHT;
            }
            dragHeight = dragView.getHeight();
            listView.invalidate();
            ((MarkAchievedView) dragView).getCoverView().setPressed(true);
            // Scales X and Y from 1 to 0 over the 130 ms that getPrepareStartTime reports. The X
            // pivot is the touch point as a fraction of the width: a touch at 90 on a row 360 wide
            // pivots at 0.25.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF,
                    x / dragView.getWidth(), Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(130);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setAnimationListener(new ShrinkAnimationListener(this));
            dragView.startAnimation(scaleAnimation);

        }

    }

    /**
     * Grows the row from 0 back to full height only when pauseDrag left the state at
     * CHANGE_HEIGHT_STOP.
     */
    public void resumeDrag() {
        if (dragState == 2) {
            dragState = 1;
            animating = true;
            animateHeight(0, 1);
        }
    }

    @Override
    public void onDragEvent(MotionEvent event) {

    }

    void setViewHeight(int heightLeft) {

        ViewGroup.LayoutParams params = dragView.getLayoutParams();
        params.height = heightLeft;
        dragView.setLayoutParams(params);

    }

    private void animateHeight(int startValue, int endValue) {

        ValueAnimator animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(200);
        animator.addUpdateListener(new HeightUpdateListener(this));
        animator.addListener(new HeightAnimatorListener(this));
        animator.start();
    }

    /**
     * Collapses the row from full height to 0 once; a repeated call does nothing until resumeDrag
     * runs.
     */
    public void pauseDrag() {
        if (dragState == DRAG_STATE_CHANGE_HEIGHT) {
            dragState = DRAG_STATE_CHANGE_HEIGHT_STOP;
            animateHeight(1, 0);
        }
    }

    /**
     * If the press animation is still attached, it is cancelled and the scale-back start is
     * delayed by 50 ms. Only X scales from 0 to 1.
     */
    public void animateShowView() {
        long startPoint = 0;
        if (null != dragView.getAnimation()) {
            dragView.getAnimation().cancel();
            startPoint += 50;
        }
        final ObjectAnimator animator = ObjectAnimator.ofFloat(dragView, View.SCALE_X, 0f, 1f);

        animator.setDuration(130);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new DragAnimatorListener(this));
        dragView.getHandler().postDelayed(new StartAnimatorRunnable(this, animator), startPoint);

    }

    @Override
    public void onDragEventStart(float x, float y) {
    	dragStarted = false;
        dragState = DRAG_STATE_NORMAL;
        animating = false;
        startPressAnimation(x, y);

    }

    /**
     * The point is topOffset pixels above the row at the list's horizontal centre; a top of 400
     * with an offset of 60 gives (width/2, 340).
     */
    public Point getDragPoint() {

        int top = dragView.getTop();
        top -= topOffset;
        return new Point(listView.getWidth() / 2, top);
    }

    @Override
    public int getPrepareStartTime() {
        return 130;
    }

    /**
     * Returns 130, the scale-back duration, which does not include any 50 ms start delay.
     */
    @Override
    public int doDragFailed() {
        ((MarkAchievedView) dragView).getCoverView().setPressed(false);
        animateShowView();
        return 130;
    }

    /**
     * Registers a one-shot observer that restores the row after the next data change; when lock is
     * true, touch stays locked until then. If the adapter is null, nothing here restores the row
     * or unlocks touch.
     */
    public void waitForAdapterUpdate(boolean lock) {
        animating = false;
        Adapter adapter = listView.getAdapter();
        if (lock) {
            listView.lockTouch();
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(new AdapterChangeObserver(this, adapter, lock));
        }
    }

}
