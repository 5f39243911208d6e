package com.draberen.common.accounts.choosecountry;

import android.text.TextUtils;

import com.draberen.common.sync.account.PinyinUtil;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;

/**
 * Country parsed from a "name,code" line. Countries sort by pinyin under a Chinese-locale
 * collator.
 */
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

  public Country(String paramString)
  {
    this.sortIndex = -1;
    this.code = null;
    this.pinyin = null;
    this.pinyinAbbr = null;
    this.initial = null;
    // Empty input leaves every field null. Other input must contain a comma, or indexing [1]
    // throws. The name must also give non-empty pinyin, because initial is its first character.
    if (!TextUtils.isEmpty(paramString))
    {
      String[] arrayOfString = paramString.split(",");
      this.name = arrayOfString[0];
      this.code = arrayOfString[1];
      this.pinyin = PinyinUtil.toPinyin(this.name);
      this.pinyinAbbr = PinyinUtil.toPinyinInitials(this.name);
      this.initial = this.pinyin.substring(0, 1);
    }
  }

  /**
   * Any non-Country argument compares as equal (0).
   */
  public int compareTo(Object paramObject)
  {
    int i = 0;
    if ((paramObject instanceof Country))
    {
      i = collator.compare(this.pinyin, ((Country)paramObject).pinyin);
    }
    return i;
  }
}
