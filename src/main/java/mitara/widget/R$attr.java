/*
 * Holds the integer identifiers for 32 custom attributes, one constant per attribute name, which
 * the four arrays in R$styleable list. Each field is a compile-time constant, so javac copies its
 * value into every class that reads it, and a changed value only reaches those classes once they
 * are recompiled. The values form one unbroken run with no repeats, but the fields are sorted by
 * name rather than by value.
 */
package mitara.widget;

/**
 * Every value here appears in exactly one R$styleable array: the nine lowest make up Title, the
 * next ten ItemText, then seven go to ItemSwitch and six to ItemCheck.
 */
public final class R$attr
{
  public static final int backText = 2130771971;
  public static final int backTextColor = 2130771972;
  public static final int backTextSize = 2130771973;
  public static final int itemCheckGravity = 2130771994;
  public static final int itemCheckIcon = 2130771995;
  public static final int itemCheckSummary = 2130771997;
  public static final int itemCheckSummarySize = 2130771999;
  public static final int itemCheckTitle = 2130771996;
  public static final int itemCheckTitleSize = 2130771998;
  public static final int itemSwitchIcon = 2130771987;
  public static final int itemSwitchIsEnable = 2130771990;
  public static final int itemSwitchSummary = 2130771989;
  public static final int itemSwitchSummarySize = 2130771992;
  public static final int itemSwitchTitle = 2130771988;
  public static final int itemSwitchTitleColor = 2130771993;
  public static final int itemSwitchTitleSize = 2130771991;
  public static final int itemTextArrow = 2130771984;
  public static final int itemTextClickable = 2130771986;
  public static final int itemTextGravity = 2130771977;
  public static final int itemTextIcon = 2130771978;
  public static final int itemTextShowArrow = 2130771981;
  public static final int itemTextSubTitle = 2130771982;
  public static final int itemTextSubTitleFontSize = 2130771983;
  public static final int itemTextSummary = 2130771980;
  public static final int itemTextTitle = 2130771979;
  public static final int itemTextTitleMaxWidth = 2130771985;
  public static final int okText = 2130771974;
  public static final int okTextColor = 2130771975;
  public static final int okTextSize = 2130771976;
  public static final int screenTitle = 2130771968;
  public static final int titleColor = 2130771969;
  public static final int titleSize = 2130771970;
}
