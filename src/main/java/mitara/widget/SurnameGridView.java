package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * The grid of QuickBar's surname popup. While a finger is on it, the listener hears each change
 * of the position under the finger (INVALID_POSITION off the items), and INVALID_POSITION when
 * the finger lifts.
 */
public class SurnameGridView extends GridView {

    public interface OnPressChangeListener {
        void onTouched(int position);
    }

    private OnPressChangeListener pressChangeListener;
    private int pressedPosition = INVALID_POSITION;

    public SurnameGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPressChangeListener(OnPressChangeListener listener) {
        pressChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pressedPosition = INVALID_POSITION;
            notifyPress(INVALID_POSITION);
        } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != pressedPosition) {
                pressedPosition = position;
                notifyPress(position);
            }
        }
        return super.onTouchEvent(event);
    }

    private void notifyPress(int position) {
        if (pressChangeListener != null) {
            pressChangeListener.onTouched(position);
        }
    }
}
