package mitara.widget;

/**
 * Called at down, each move, and up or cancel, unless touch is ignored.
 */
public interface RQuickBar$QBTouchListener {
     void onQBTouchDown();

     void onQBTouchMove();

     void onQBTouchUp();
}
