/*
 * Keyboard and focus helpers for screens with text inputs. isTouchInsideViews tells whether a
 * touch-down lands on any of the given text views. clearFocusAndHide takes focus away from them
 * and hides the soft keyboard.
 */
package com.android.calendar.dateparse;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class InputUtil {
    /**
     * One Rect is shared by every call to avoid allocation, so calls must stay on a single thread.
     */
    static Rect tmpRect = new Rect();

    /**
     * Returns true only for ACTION_DOWN in touch mode with a ViewGroup root, and only if the
     * event's x,y fall inside a text view's bounds mapped into the root's coordinates. An empty
     * list gives false. Each text view's parent must be the root or inside it, or
     * offsetDescendantRectToMyCoords throws IllegalArgumentException.
     */
    public static boolean isTouchInsideViews(Activity activity, View view, MotionEvent event, TextView... textView) {
        boolean isInEditor = false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (view.isInTouchMode()) {
                if (view instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) view;
                    int length = textView.length;
                    int i = 0;
                    while (i < length) {
                        TextView editor = textView[i];
                        // getHitRect gives bounds in the parent's coordinates, which is why the
                        // offset starts from the parent and not from the editor.
                        editor.getHitRect(tmpRect);
                        vg.offsetDescendantRectToMyCoords((View) editor.getParent(), tmpRect);
                        if (tmpRect.contains((int) event.getX(), (int) event.getY())) {
                            isInEditor = true;
                            break;
                        }
                        i++;
                    }
                }
            }
        }
        return isInEditor;
    }

    public static void clearFocusAndHide(Activity activity, TextView... textView) {
        for (TextView editorView : textView) {
            if (editorView.isFocused()) {
                editorView.clearFocus();
            }
        }
        // hideKeyboard takes the window token from the activity's current focus; if no view holds
        // focus after the loop, nothing is hidden.
        hideKeyboard(activity);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
        View focusedView = activity.getCurrentFocus();
        if (imm != null && focusedView != null && focusedView.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 2);
        }
    }
}
