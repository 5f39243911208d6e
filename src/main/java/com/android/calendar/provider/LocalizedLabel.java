/*
 * Holds one label id and its texts, ordered as in languageCodes, and returns the text for the
 * device language, falling back to the first text.
 */
package com.android.calendar.provider;

import android.content.Context;

public class LocalizedLabel
{
    final public int id;

    final public String[] texts;

    /**
     * texts[i] serves the language at index i here, and null marks the default at index 0.
     */
    static final String[] languageCodes = new String[] { null, "zh" };

    public LocalizedLabel(int id, String... texts)
    {
        this.id = id;
        if (texts == null)
        {
            this.texts = new String[] {};
        }
        else
        {
            this.texts = texts;
        }
    }

    public String getText(Context ctx)
    {
        // A label with one text returns it for every locale without reading ctx.
        if (this.texts.length == 1)
        {
            return this.texts[0];
        }
        else
        {
            String lang = ctx.getResources().getConfiguration().locale.getLanguage();
            String result = getTextForLanguage(lang);
            if (result != null)
            {
                return result;
            }
            else
            {
                // Languages other than "zh" end up here and get texts[0].
                return getTextForLanguage(null);
            }
        }
    }

    public String getTextForLanguage(String lang)
    {
        for (int i = 0; i < LocalizedLabel.languageCodes.length; i++)
        {
            // The identity test lets a null lang match the null code at index 0 before equals is
            // reached; a non-null lang fails equals(null) there and moves on.
            if (lang == LocalizedLabel.languageCodes[i] || lang.equals(LocalizedLabel.languageCodes[i]))
            {
                String text = this.texts[i];
                return text;
            }
        }
        return null;
    }
}
