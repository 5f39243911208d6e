/*
 * An EditText whose constructors use reflection on TextView and Editor internals to install a
 * custom cursor drawable. It also reports its own class name to accessibility services. The two
 * shorter constructors chain to the three-argument one with the default edit-text style, so the
 * cursor swap runs exactly once per instance. An accessibility set-text action replaces the text
 * and moves the cursor to the end.
 */
package com.draberen.feedbackhelper.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CustomEditText extends EditText {
    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.editTextStyle);
    }

    public CustomEditText(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // This runs after super, so the TextView is fully set up before its internals are touched.
        replaceCursorDrawables();
    }

    // Swaps the editor's cursor drawables via reflection; failures are ignored.
    private void replaceCursorDrawables() {
        try {
            Method createEditorMethod = Util.getMethod("android.widget.TextView",
                    "createEditorIfNeeded", null);
            if (createEditorMethod != null) {
                createEditorMethod.setAccessible(true);
                // This makes the Editor exist so that mEditor is non-null when it is read below.
                createEditorMethod.invoke(this);

                Field editorField = Util.getField("android.widget.TextView", "mEditor");
                if (editorField != null) {
                    editorField.setAccessible(true);

                    Field cursorField = Util.getField("android.widget.Editor", "mCursorDrawable");
                    if (cursorField != null) {
                        cursorField.setAccessible(true);

                        // mCursorDrawable is treated as an array, and slots 0 and 1 each get a
                        // separate drawable. Any reflection failure, such as a missing member or a
                        // shorter array, lands in the empty catch and leaves the default cursor.
                        Array.set(cursorField.get(editorField.get(this)), 0,
                                new LineSpaceCursorDrawable(getResources()));
                        Array.set(cursorField.get(editorField.get(this)), 1,
                                new LineSpaceCursorDrawable(getResources()));
                    }
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility services see this subclass's name rather than EditText's.
        event.setClassName(CustomEditText.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(CustomEditText.class.getName());
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        switch (action) {
            case AccessibilityNodeInfo.ACTION_SET_TEXT:
                // Null arguments or a missing key give null text, which is passed to setText as it
                // is.
                CharSequence text = (arguments != null) ? arguments
                        .getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE) : null;
                setText(text);
                // Only non-empty text moves the cursor to its end; for example, "abc" puts it at
                // 3. The action always reports that it was handled.
                if (text != null && text.length() > 0) {
                    setSelection(text.length());
                }
                return true;

            default:
                return super.performAccessibilityAction(action, arguments);
        }
    }
}
