/*
 * Turns event label ids into display text and label names back into ids, using a fixed table of
 * LocalizedLabel entries whose ids are drawable resource ids. Every lookup goes through two
 * indexes that TitlePrefixParser builds once from that table, and LocalizedLabel picks the text
 * for the current locale. Id 0 is reserved for "no label" and is never looked up.
 */
package com.android.calendar.provider;

import android.content.Context;
import android.util.SparseArray;

import com.draberen.calendar.R;

import java.util.HashMap;

/**
 * Utility class providing convenient access to calendar event labels.
 * 
 * Note we have a reserved label 0 to indicate "none" label.
 */
public class EventLabels
{
    /**
     * getLabel and getDefaultLabel return null for this id, and getLabelId returns it when a name
     * is unknown.
     */
    public static int noLabelId = 0;

    /**
     * In each entry the first text is the default and the second is the one shown for locale
     * language "zh"; a third text, where present, is never returned by getText or
     * getTextForLanguage.
     */
    static final LocalizedLabel[] labels = new LocalizedLabel[] {
            new LocalizedLabel(R.drawable.ic_event_birthday_selector, "#Birthday#", "【生日】",
                    "#生日#"),
            new LocalizedLabel(R.drawable.ic_event_card_play_selector, "#CardPlay#", "【扑克】",
                    "#扑克#"),
            new LocalizedLabel(R.drawable.ic_event_car_selector, "#Car#", "【汽车】", "#汽车#"),
            new LocalizedLabel(R.drawable.ic_event_coffee_selector, "#Coffee#", "【咖啡】", "#咖啡#"),
            new LocalizedLabel(R.drawable.ic_event_credit_card_selector, "#CreditCard#", "【信用】",
                    "#信用#"),
            new LocalizedLabel(R.drawable.ic_event_gift_selector, "#Gift#", "【礼物】", "#礼物#"),
            new LocalizedLabel(R.drawable.ic_event_hair_making_selector, "#HairMaking#", "【美发】",
                    "#美发#"),
            new LocalizedLabel(R.drawable.ic_event_injection_selector, "#Injection#", "【打针】",
                    "#打针#"),
            new LocalizedLabel(R.drawable.ic_event_market_selector, "#Market#", "【超市】",
                    "#超市#"),
            new LocalizedLabel(R.drawable.ic_event_meal_selector, "#Meal#", "【吃饭】", "#吃饭#"),
            new LocalizedLabel(R.drawable.ic_event_milk_selector, "#Milk#", "【牛奶】", "#牛奶#"),
            new LocalizedLabel(R.drawable.ic_event_money_selector, "#Money#", "【钞票】", "#钞票#"),
            new LocalizedLabel(R.drawable.ic_event_music_selector, "#Music#", "【音乐】", "#音乐#"),
            new LocalizedLabel(R.drawable.ic_event_pill_selector, "#Pill#", "【药片】", "#药片#"),
            new LocalizedLabel(R.drawable.ic_event_plane_selector, "#Plane#", "【飞机】", "#飞机#"),
            new LocalizedLabel(R.drawable.ic_event_ring_selector, "#Ring#", "【戒指】", "#戒指#"),
            new LocalizedLabel(R.drawable.ic_event_run_selector, "#Run#", "【跑步】", "#跑步#"),
            new LocalizedLabel(R.drawable.ic_event_shopping_selector, "#Shopping#", "【购物】",
                    "#购物#"),
            new LocalizedLabel(R.drawable.ic_event_teeth_selector, "#Teeth#", "【牙齿】", "#牙齿#"),
            new LocalizedLabel(R.drawable.ic_event_ticket_selector, "#Ticket#", "【票据】",
                    "#票据#"),
            new LocalizedLabel(R.drawable.ic_event_train_selector, "#Train#", "【火车】", "#火车#"),
            new LocalizedLabel(R.drawable.ic_event_trip_selector, "#Trip#", "【旅行】", "#旅行#"),
            new LocalizedLabel(R.drawable.ic_event_umbrella_selector, "#Umbrella#", "【伞】",
                    "#伞#"),
            new LocalizedLabel(R.drawable.ic_event_weight_selector, "#Weight#", "【体重】",
                    "#体重#"),

            new LocalizedLabel(R.drawable.ic_event_meeting_selector, "#Meeting#", "【会议】"),
            new LocalizedLabel(R.drawable.ic_event_workout_selector, "#WorkOut#", "【外出】"),
            new LocalizedLabel(R.drawable.ic_event_sing_selector, "#Sing#", "【唱歌】"),

            new LocalizedLabel(R.drawable.ic_event_dog_selector, "#Dog#", "【遛狗】"),
            new LocalizedLabel(R.drawable.ic_event_appointment_selector, "#Appointment#", "【会面】"),
            new LocalizedLabel(R.drawable.ic_event_book_selector, "#Book#", "【书本】"),
            new LocalizedLabel(R.drawable.ic_event_menstruation_selector, "#Period#", "【生理期】") };

    /**
     * Static fields initialize in textual order, so labels must stay declared above these indexes
     * or indexById would receive null.
     */
    private static final SparseArray labelsById = TitlePrefixParser.indexById(labels);
    /* package */static final HashMap idsByName = TitlePrefixParser.indexByLabel(labels);

    /**
     * False for noLabelId and for any id that labelsById does not hold.
     */
    public static boolean hasLabel(Context ctx, int label)
    {
        return EventLabels.getLabel(ctx, label) != null;
    }

    /**
     * Get the event label for given ID.
     * 
     * @param ctx
     * @param label the ID
     * @return the label
     */
    public static String getLabel(Context ctx, int label)
    {
        // The reserved none id skips the lookup, so 0 always yields null.
        if (label != EventLabels.noLabelId)
        {
            LocalizedLabel localizedLabel = (LocalizedLabel) EventLabels.labelsById.get(label);
            if (localizedLabel != null)
            {
                // On a "zh" locale a birthday entry returns its second text; on any other language
                // it falls back to "#Birthday#".
                return localizedLabel.getText(ctx);
            }
        }
        return null;
    }

    /**
     * Ignores ctx and takes the text for the null language code, the first one, so a birthday
     * entry gives "#Birthday#" whatever the device locale.
     */
    public static String getDefaultLabel(Context ctx, int label)
    {
        if (label != EventLabels.noLabelId)
        {
            LocalizedLabel localizedLabel = (LocalizedLabel) EventLabels.labelsById.get(label);
            if (localizedLabel != null)
            {
                return localizedLabel.getTextForLanguage(null);
            }
        }
        return null;
    }

    /**
     * Yields noLabelId for a null or empty name, for a name absent from idsByName, and for a name
     * mapped to null.
     */
    public static int getLabelId(Context ctx, String name)
    {
        int result = EventLabels.noLabelId;

        if (name != null && name.length() > 0)
        {
            if (EventLabels.idsByName.containsKey(name))
            {
                Integer id = (Integer) EventLabels.idsByName.get(name);
                if (id != null)
                {
                    result = id.intValue();
                }
            }
        }
        return result;
    }
}
