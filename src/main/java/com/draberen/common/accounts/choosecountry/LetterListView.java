/*
 * Vertical index bar of "#" and A to Z that reports the letter under the finger. A touch's y
 * offset maps to a letter slot; each slot change during a press calls the listener with that
 * letter and redraws with that slot in white. Lifting the finger clears the highlight. Drawing
 * splits the height into equal rows and centers each letter horizontally.
 */
package com.draberen.common.accounts.choosecountry;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.draberen.common.sync.StringRes;

public class LetterListView extends View {

    private CountryQueryCallback listener;
    private Paint paint = new Paint();
    private boolean touching = false;
    private static final String[] letters = {
            "#", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W",
            "X", "Y", "Z"
    };
    private static final int defaultTextColor = Color.parseColor("#b7b8bf");
    /**
     * -1 means no letter is highlighted.
     */
    private int selectedIndex = -1;

    public LetterListView(Context context) {
        super(context);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching) {
        }
        int height = getHeight();
        int width = getWidth();
        // Integer division leaves any spare pixels below the last row, and each baseline sits at
        // the bottom of its row. Example: height 540 gives 20 px rows, with the baseline of "A" at
        // index 1 falling at 40.
        int singleHeight = height / letters.length;

        for (int i = 0; i < letters.length; i++) {
            paint.setColor(defaultTextColor);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(getResources().getInteger(StringRes.stringId));
            paint.setAntiAlias(true);
            if (i == selectedIndex) {
                paint.setColor(Color.WHITE);
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // Resetting drops the white color and fake bold, so only the selected letter keeps
            // them.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int currIndex = selectedIndex;
        final float eventOffset = event.getY();
        // With height 540, y 50 gives 50 / 540 * 27 = 2.5, truncated to slot 2, which is "B".
        final int nextIndex = (int) ((eventOffset / getHeight()) * letters.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (currIndex != nextIndex) {
                    selectIndex(nextIndex);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currIndex != nextIndex) {
                    selectIndex(nextIndex);
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                selectIndex(-1);
                break;
            default:
                break;
        }
        // Every event is consumed, so the bar keeps receiving the whole gesture.
        return true;
    }

    private void selectIndex(int i) {
        // Slots outside 0..26, from touches far enough outside the bar, still update selectedIndex
        // but never reach the listener.
        if (i >= 0 && i < letters.length) {
            if (listener != null) {
                listener.onCountryQuery(letters[i]);
            }
        }
        selectedIndex = i;
        invalidate();
    }

    public void setOnLetterSelectedListener(CountryQueryCallback l) {
        listener = l;
    }
}
