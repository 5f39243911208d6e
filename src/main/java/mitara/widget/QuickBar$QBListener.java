/*
 * Callbacks QuickBar uses to report a chosen letter and a grid reveal.
 */
package mitara.widget;

public interface QuickBar$QBListener {
    boolean onLetterChanged(String letter, int trigger);

    void onLetterGridShow();
}
