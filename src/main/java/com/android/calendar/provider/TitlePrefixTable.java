/*
 * Lists the localized meeting-status prefixes by code: 1 for the Canceled texts, 2 for the Updated
 * texts, and 0 holding a null text. Both indexes, by code and by text, are built when the class
 * loads.
 */
package com.android.calendar.provider;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * 内存中的原始的状态数据
 */
public class TitlePrefixTable {

    //前缀表 {id, 本地化前缀}
    final static LocalizedLabel[] entries = {
            new LocalizedLabel(0, TitlePrefixParser.emptyTitle),
            new LocalizedLabel(1, "Canceled: ", "已取消：", "已取消: ", "취소: ", "辞退しました: "),
            new LocalizedLabel(2, "Updated: ", "已更新：", "已更新: ", "업데이트: ", "更新されました: ")
    };

    //通过ID获取前缀
    public final static SparseArray byCode = TitlePrefixParser.indexById(entries);

    //通过前缀获取ID
    public final static HashMap byLabel = TitlePrefixParser.indexByLabel(entries);

    /**
     * 根据Label获取其id
     * @param label
     * @return
     */
    static int codeForLabel(String label){
        Integer code;
        // An unknown label gives -1, while "Updated: " gives 2.
        if(byLabel.containsKey(label) && (code = (Integer)byLabel.get(label)) != null){
            return code;
        }
        else{
            return -1;
        }
    }
}
