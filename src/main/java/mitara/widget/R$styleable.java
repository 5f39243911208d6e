/*
 * Groups the R$attr identifiers into four arrays, each paired with index constants giving every
 * attribute's position in its array, the shape Android's obtainStyledAttributes and TypedArray
 * use: the array chooses which attributes to read and an index picks one value from the result.
 * Each array lists its values in rising order, and every index constant equals its attribute's
 * position.
 */
package mitara.widget;

public final class R$styleable
{
  /**
   * For example, ItemCheck_itemCheckSummary is 3 and ItemCheck[3] is 2130771997, the value of
   * R$attr.itemCheckSummary.
   */
  public static final int[] ItemCheck = { 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999 };
  public static final int ItemCheck_itemCheckGravity = 0;
  public static final int ItemCheck_itemCheckIcon = 1;
  public static final int ItemCheck_itemCheckSummary = 3;
  public static final int ItemCheck_itemCheckSummarySize = 5;
  public static final int ItemCheck_itemCheckTitle = 2;
  public static final int ItemCheck_itemCheckTitleSize = 4;
  /**
   * The last element, index 6, is 2130771993, which is R$attr.itemSwitchTitleColor.
   */
  public static final int[] ItemSwitch = { 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993 };
  public static final int ItemSwitch_itemSwitchIcon = 0;
  public static final int ItemSwitch_itemSwitchIsEnable = 3;
  public static final int ItemSwitch_itemSwitchSummary = 2;
  public static final int ItemSwitch_itemSwitchSummarySize = 5;
  public static final int ItemSwitch_itemSwitchTitle = 1;
  public static final int ItemSwitch_itemSwitchTitleColor = 6;
  public static final int ItemSwitch_itemSwitchTitleSize = 4;
  /**
   * With ten entries the valid indexes run from 0 to 9; ItemText_itemTextArrow at 7 picks
   * 2130771984, which is R$attr.itemTextArrow.
   */
  public static final int[] ItemText = { 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985,  2130771986 };
  public static final int ItemText_itemTextArrow = 7;
  public static final int ItemText_itemTextClickable = 9;
  public static final int ItemText_itemTextGravity = 0;
  public static final int ItemText_itemTextIcon = 1;
  public static final int ItemText_itemTextShowArrow = 4;
  public static final int ItemText_itemTextSubTitle = 5;
  public static final int ItemText_itemTextSubTitleFontSize = 6;
  public static final int ItemText_itemTextSummary = 3;
  public static final int ItemText_itemTextTitle = 2;
  public static final int ItemText_itemTextTitleMaxWidth = 8;
  /**
   * Title_screenTitle is 0 because 2130771968 is the lowest value in this array.
   */
  public static final int[] Title = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976 };
  public static final int Title_backText = 3;
  public static final int Title_backTextColor = 4;
  public static final int Title_backTextSize = 5;
  public static final int Title_okText = 6;
  public static final int Title_okTextColor = 7;
  public static final int Title_okTextSize = 8;
  public static final int Title_screenTitle = 0;
  public static final int Title_titleColor = 1;
  public static final int Title_titleSize = 2;
}
