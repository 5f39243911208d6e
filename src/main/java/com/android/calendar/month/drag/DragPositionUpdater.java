/*
 * Creates the floating drag view for a DragSupportLayout from its clip description. It then places
 * the view so that its bottom centre sits at the touch point, mapped into the layout's
 * coordinates. Y is clamped to the layout height before offsetting and to 0 after. Callers can
 * poll isFinished to learn whether run has completed.
 */
package com.android.calendar.month.drag;

import android.graphics.Rect;
import android.view.ViewGroup;

import com.android.calendar.month.DragViewFactory;

class DragPositionUpdater implements Runnable {
    final DragSupportLayout view;
    private float touchX = 0;
    private float touchY = 0;
    private boolean finished = false;

    /**
     * @param view
     *            所属drag layout。
     */
    public DragPositionUpdater(DragSupportLayout view, float touchX, float touchY) {
        this.view = view;
        finished = false;
        this.touchX = touchX;
        this.touchY = touchY;
    }

    @Override
    public void run() {

        view.draggingView = DragViewFactory.createDragAgendaView(
                view.clipData.getDescription(), view.context, view);

        view.translateX = touchX;
        view.translateY = touchY;

        {
            int viewWindowCoords[] = new int[4];
            Rect rect = new Rect((int) view.translateX, (int) view.translateY, 0, 0);

            // The touch is treated as root coordinates and mapped into this layout; only left and
            // top of the rect are used.
            ViewGroup rootView = (ViewGroup) view.getRootView();
            rootView.offsetRectIntoDescendantCoords(view, rect);

            viewWindowCoords[0] = rect.left;
            viewWindowCoords[1] = rect.top;
            view.translateX = viewWindowCoords[0];
            view.translateY = viewWindowCoords[1];
            if (view.translateY > view.getHeight()) {
                view.translateY = view.getHeight();
            }
            // Example: a touch mapped to (200, 500) with a 100x80 view gives a translation of
            // (150, 420). A mapped y of 30 gives -50, which is clamped to 0.
            view.translateX -= view.draggingView.getWidth() / 2;
            view.translateY -= view.draggingView.getHeight();
            if (view.translateY < 0) {
                view.translateY = 0;
            }
        }

        view.draggingView.setTranslationX(view.translateX);
        view.draggingView.setTranslationY(view.translateY);
        view.invalidate();
        view.scaleX = 1;
        view.scaleXAndY = 1;
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }
}
