/*
 * Sets the field's input type class and variation to either its variation value or inputTypeValue,
 * chosen by transformPassword, keeping the other flags and the cursor position.
 */
package com.draberen.common.sync.widget;

import android.text.InputType;

class TogglePasswordTask implements Runnable {
    final PasswordEditText editText;

    TogglePasswordTask(PasswordEditText editText) {
        this.editText = editText;
    }

    @Override
    public void run() {
        // Keep only the input type flags, dropping class and variation
        int typeFlags = editText.getInputType()
                & ~(InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        // Restored after the input type is set, so the cursor stays where it was.
        int selection = editText.getSelectionEnd();
        if (editText.transformPassword) {
            editText.applyInputType(typeFlags | editText.variation, false);
        } else {
            editText.applyInputType(typeFlags | editText.inputTypeValue, false);
        }
        editText.setSelection(selection);
    }
}
