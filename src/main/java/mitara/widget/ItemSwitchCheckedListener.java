/*
 * Relays a button's checked-state change to the listener held by the owning ItemSwitch, if one is
 * set.
 */
package mitara.widget;

import android.widget.CompoundButton;

// 监听开关的开启关闭事件
class ItemSwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final ItemSwitch itemSwitch;

    ItemSwitchCheckedListener(ItemSwitch itemSwitch) {
        this.itemSwitch = itemSwitch;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (itemSwitch.mCheckedChangeListener != null) {
            // The tag carries the ItemSwitch's id, so one listener shared by several switches can
            // tell them apart.
            button.setTag(itemSwitch.getId());
            itemSwitch.mCheckedChangeListener.onCheckedChanged(button, isChecked);
        }
    }
}
