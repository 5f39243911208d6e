/*
 * Callbacks QuickBar fires for down, move, and up or cancel touches on the bar.
 */
package mitara.widget;

public interface QuickBar$QBTouchListener {
    void onQBTouchDown();
    void onQBTouchMove();
    void onQBTouchUp();
}
