/*
 * Holds one country entry parsed from a comma-separated text line, with pinyin, pinyin initials
 * and a one-letter initial derived from the name through PinyinUtil. Entries sort by pinyin under
 * a collator for the China locale. sortIndex starts at -1 and showHeader at false.
 */
package com.draberen.common.accounts.choosecountry;

import android.text.TextUtils;

import com.draberen.common.sync.account.PinyinUtil;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;

public class Country
  implements Serializable, Comparable
{
  private static final Collator collator = Collator.getInstance(Locale.CHINA);
  public String code;
  public String initial;
  public String name = null;
  public String pinyin;
  public String pinyinAbbr;
  public boolean showHeader;
  public int sortIndex;

  public Country()
  {
    this.sortIndex = -1;
    this.code = null;
    this.pinyin = null;
    this.pinyinAbbr = null;
    this.initial = null;
  }

  /**
   * A null or empty line leaves name, code and the pinyin fields null. Otherwise the text before
   * the first comma becomes the name and the next part the code, so "X,86" gives name X and code
   * 86. A line with no comma throws ArrayIndexOutOfBoundsException at parts[1].
   */
  public Country(String line)
  {
    this.sortIndex = -1;
    this.code = null;
    this.pinyin = null;
    this.pinyinAbbr = null;
    this.initial = null;
    if (!TextUtils.isEmpty(line))
    {
      String[] parts = line.split(",");
      this.name = parts[0];
      this.code = parts[1];
      this.pinyin = PinyinUtil.toPinyin(this.name);
      this.pinyinAbbr = PinyinUtil.toPinyinInitials(this.name);
      this.initial = this.pinyin.substring(0, 1);
    }
  }

  /**
   * Any argument that is not a Country compares as equal and returns 0.
   */
  public int compareTo(Object other)
  {
    int result = 0;
    if ((other instanceof Country))
    {
      result = collator.compare(this.pinyin, ((Country)other).pinyin);
    }
    return result;
  }
}
