/*
 * Callbacks from RQuickBar for grid opening and letter picks.
 */
package mitara.widget;

public interface RQuickBar$QBListener {

    void onLetterGridShow();

    boolean onLetterChanged(String letter, int changeType);
}
