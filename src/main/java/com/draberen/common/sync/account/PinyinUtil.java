/*
 * Converts text to upper-case pinyin with pinyin4j. toPinyin spells each Chinese character as a
 * full syllable, while toPinyinInitials keeps one character for each input character. Both use a
 * lower-case, toneless format that writes v for ü, then upper-case the result.
 */
package com.draberen.common.sync.account;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class PinyinUtil {
	public static String toPinyin(String string) {
		// Chars in U+4E00 to U+9FA5 become the first pinyin4j reading plus a space, and other
		// chars are copied. On an exception the text built so far is kept, then trimmed and
		// upper-cased.
		char[] chars = string.toCharArray();
		String[] str = new String[chars.length];
		String py = "";
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();  
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);  
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);  
		defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);  
		try {
			// E.g. "中国ab" builds "zhong guo ab" and returns "ZHONG GUO AB"; the space after each
			// syllable also separates it from any following non-Chinese text.
			for (char c : chars) {
				if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
					py += PinyinHelper.toHanyuPinyinStringArray(c, defaultFormat)[0];
					py += " ";
				} else {
					py += Character.toString(c);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return py.trim().toUpperCase();
	}
	
	//所有汉字取首字母
	public static String toPinyinInitials(String string) {
		char[] chars = string.toCharArray();
		String[] str = new String[chars.length];
		String py = "";
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();  
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);  
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);  
		defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);  
		StringBuilder builder = new StringBuilder();
		try {
			for (char c : chars) {
				if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
					// When a character has several readings, only the first one is used.
					py = "" + PinyinHelper.toHanyuPinyinStringArray(c, defaultFormat)[0];
				} else {
					py = "" + Character.toString(c);
				}
				// Appends one character per input character: the first letter of the syllable, or
				// the character itself otherwise; e.g. "北京a" gives "BJA".
				builder.append(py.toCharArray()[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return builder.toString().toUpperCase();
	}
}
