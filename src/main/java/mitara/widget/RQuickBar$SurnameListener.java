package mitara.widget;

import java.util.List;

/**
 * An empty or null list from getMatchedSurnames opens no popup.
 */
public interface RQuickBar$SurnameListener {
    List getMatchedSurnames(String letter);

    void onSurnameClicked(String surname);
}
