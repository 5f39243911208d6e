/*
 * Handles messages for a SwitchEx: what 1 passes its Boolean to moveToggleImpl with false, and any
 * other code is ignored.
 */
package mitara.widget;

import android.os.Handler;
import android.os.Message;

class SwitchExHandler extends Handler {

    final SwitchEx switchEx;

    SwitchExHandler(SwitchEx switchEx) {
        this.switchEx = switchEx;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // obj must be a non-null Boolean, or the cast and unboxing throw.
                boolean checked = (Boolean) msg.obj;
                switchEx.moveToggleImpl(checked, false);
                break;
        }
    }
}
