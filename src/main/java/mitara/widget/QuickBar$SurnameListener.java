/*
 * QuickBar asks getMatchedSurnames for a letter's surnames to fill its popup.
 */
package mitara.widget;

import java.util.List;

public interface QuickBar$SurnameListener {

    List getMatchedSurnames(String s);

    void onSurnameClicked(String name);
}
