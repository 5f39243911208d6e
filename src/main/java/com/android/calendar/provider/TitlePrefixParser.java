/*
 * Splits event titles into a plain name and the prefixes encoded before it, and joins them back.
 * parseTitle first sets aside a localized Canceled/Updated-style prefix. It then strips up to
 * three bracketed or star prefixes in a fixed order (status label, star, event label), each
 * checked against its own table, and finally puts the set-aside prefix back in front of the name.
 * joinTitle builds the reverse, and the index helpers build the lookup maps TitlePrefixTable
 * holds.
 */
package com.android.calendar.provider;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 标题解析
 * 获得标题后 解析并去掉标题的前缀
 */
public class TitlePrefixParser {

    //标题为空
    final static String emptyTitle = null;

    /**
     * A leading prefix is a #...# or 【...】 token with no whitespace, bracket or # inside, or a
     * single star.
     */
    static Pattern bracketPrefixPattern = Pattern.compile("^((#[^\\s【】#]+#)|(【[^\\s【】#]+】)|(★))");

    /**
     * The leading whitespace group can match only empty text, because ^ must follow it; the
     * trailing group lets replaceFirst drop a prefix together with the spaces after it.
     */
    static Pattern prefixPattern = Pattern.compile("(\\s+|)(^((#[^\\s【】#]+#)|(【[^\\s【】#]+】)|(★)))(\\s+|)");

    /**
     * The alternatives spell out the texts of TitlePrefixTable entries 1 and 2, the Canceled and
     * Updated labels.
     */
    static Pattern statusPrefixPattern = Pattern.compile("^(Canceled: |已取消：|已取消: |취소: |辞退しました: |Updated: |已更新：|已更新: |업데이트: |更新されました: )");

    /**
     * 转化自定义的标题为自然语言标题
     * @param context
     * @param title
     * @return
     */
    public static EventInfo parseTitle(Context context, String title){
        EventInfo entry = new EventInfo();
        if(title != null){
            String status = "";
            Matcher statusMatcher = statusPrefixPattern.matcher(title);
            //是否已取消或已更新
            if(statusMatcher.find()){
                //获取取消或者已更新的自然语言字符串
                status = title.substring(statusMatcher.start(), statusMatcher.end());
                if(TitlePrefixTable.byLabel.containsKey(status)){
                    //获取状态代码
                    entry.setPriority(TitlePrefixTable.codeForLabel(status));
                    //状态需要转换为空字符串
                    title = statusMatcher.replaceFirst("");
                }
            }

            Matcher titleMatcher;
            // Each step looks only at the prefix now at the start. If that prefix is not in the
            // step's table, the title is left as is, and the next step tests the same prefix
            // against the next table.
            if((titleMatcher = prefixPattern.matcher(title)).find()){
                String prefix = titleMatcher.group(2);
                if(StatusLabels.idsByName.containsKey(prefix)){
                    entry.setType(StatusLabels.lookupId(prefix));
                    //截取掉状态后的内容作为新的标题
                    title = titleMatcher.replaceFirst("");
                }
            }

            if((titleMatcher = prefixPattern.matcher(title)).find()){
                String prefix = titleMatcher.group(2);
                if(StarLabels.idsByName.containsKey(prefix)){
                    // A star prefix is recorded as count 1.
                    entry.setCount(1);
                    title = titleMatcher.replaceFirst("");
                }
            }

            if((titleMatcher = prefixPattern.matcher(title)).find()){
                String prefix = titleMatcher.group(2);
                if(EventLabels.idsByName.containsKey(prefix)){
                    entry.setLabelId(EventLabels.getLabelId(context, prefix));
                    title = titleMatcher.replaceFirst("");
                }
            }

            //在前面加上对应的状态前缀
            title = status + title;
        }
        //保存解析后的标题
        entry.setName(title);
        return entry;
    }

    /**
     * 在标题前加上前缀 状态前缀保持在最前面
     */
    public static String joinTitle(String title, int flags, String... prefixes){
        // Without prefixes the title is returned untouched, even when it is null.
        if(prefixes == null || prefixes.length == 0){
            return title;
        }
        if(title == null){
            title = "";
        }

        String bypass = "";
        // A nonzero flag pulls a leading status prefix off the title and puts it first. For
        // example, joinTitle("Canceled: Dinner", 1, "#A#", null, "#B#") gives "Canceled: #A# #B#
        // Dinner".
        if(flags != 0){
            Matcher over = statusPrefixPattern.matcher(title);
            if(over.find()){
                bypass = title.substring(over.start(), over.end());
                if(TitlePrefixTable.byLabel.containsKey(bypass)){
                    title = over.replaceFirst("");
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        if(!TextUtils.isEmpty(bypass)){
            builder.append(bypass);
        }
        for(String prefix : prefixes){
            // Null and empty prefixes are skipped, so they add no stray spaces.
            if(!TextUtils.isEmpty(prefix)){
                builder.append(prefix).append(" ");
            }
        }
        builder.append(title);
        return builder.toString();
    }

    public static List extractPrefixes(String title){
        List prefixes = new ArrayList(1);
        if(title == null){
            return prefixes;
        }

        Matcher matcher = statusPrefixPattern.matcher(title);
        if(matcher.find()){
            String overing = title.substring(matcher.start(), matcher.end());
            if(TitlePrefixTable.byLabel.containsKey(overing)){
                title = matcher.replaceFirst("");
            }
        }

        // The pattern is anchored with ^, so find succeeds at most once and the list holds at most
        // the leading prefix.
        matcher = bracketPrefixPattern.matcher(title);
        while(matcher.find()){
            prefixes.add(matcher.group());
        }
        return prefixes;
    }

    static SparseArray indexById(LocalizedLabel[] table){
        // Maps each entry's id to the entry.
        SparseArray store = new SparseArray(table.length);
        for(int i = 0; i < table.length; ++i){
            LocalizedLabel entry = table[i];
            store.put(entry.id, entry);
        }
        return store;
    }

    static HashMap indexByLabel(LocalizedLabel[] table){
        HashMap store = new HashMap(table.length);
        for(int i = 0; i < table.length; ++i){
            LocalizedLabel entry = table[i];
            // Maps every text of every entry to its id; a text shared by two entries keeps the
            // later id.
            int textCount = entry.texts.length;
            for(int j = 0; j < textCount; ++j){
                store.put(entry.texts[j], entry.id);
            }
        }
        return store;
    }
}
