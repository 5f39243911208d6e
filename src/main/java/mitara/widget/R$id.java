/*
 * Maps view id names to integers, each a compile-time constant copied into callers. The values are
 * unique but not contiguous, and the fields only roughly follow name order, with btn_ok listed
 * before bottom.
 */
package mitara.widget;

public final class R$id
{
  public static final int btn_back = 2131755653;
  /**
   * btn_cancel_left, btn_cancel_right, content_list and btn_ok hold the four consecutive values
   * from 2131755488 to 2131755491.
   */
  public static final int btn_cancel_left = 2131755488;
  public static final int btn_cancel_right = 2131755489;
  public static final int btn_ok = 2131755491;
  /**
   * bottom, middle, single and top take four consecutive values set apart from the rest; the same
   * words name positional background drawables in R$drawable.
   */
  public static final int bottom = 2131755011;
  public static final int content_list = 2131755490;
  /**
   * The item_check_, item_switch_ and item_text_ ids form one consecutive block from 2131755471 to
   * 2131755483, check first, then switch, then text; item_switch itself, at 2131755244, lies
   * outside that block.
   */
  public static final int item_check_icon = 2131755472;
  public static final int item_check_left_icon = 2131755471;
  public static final int item_check_summary = 2131755475;
  public static final int item_check_text_layout = 2131755473;
  public static final int item_check_title = 2131755474;
  public static final int item_switch = 2131755244;
  public static final int item_switch_icon = 2131755477;
  public static final int item_switch_summary = 2131755478;
  public static final int item_switch_title = 2131755476;
  public static final int item_text_arrow = 2131755482;
  public static final int item_text_subtitle = 2131755483;
  public static final int item_text_summary = 2131755481;
  public static final int item_text_title = 2131755480;
  public static final int item_text_title_summary_layout = 2131755479;
  /**
   * The share_ ids and layout_share fill 2131755587 to 2131755595 with no gaps, so layout_share,
   * at 2131755589, falls between share_cancel and share_weibo in value.
   */
  public static final int layout_share = 2131755589;
  public static final int message = 2131755616;
  public static final int middle = 2131755012;
  public static final int place_holder = 2131755253;
  public static final int progress_dialog_title = 2131755615;
  public static final int share_cancel = 2131755588;
  public static final int share_facebook = 2131755595;
  public static final int share_qzone = 2131755593;
  public static final int share_title = 2131755587;
  public static final int share_twitter = 2131755592;
  public static final int share_weibo = 2131755590;
  public static final int share_weixin = 2131755591;
  public static final int share_weixin_timeline = 2131755594;
  public static final int single = 2131755013;
  /**
   * The six surname_ ids are consecutive, from 2131755621 to 2131755626.
   */
  public static final int surname_bottom_mask = 2131755624;
  public static final int surname_container = 2131755621;
  public static final int surname_content = 2131755622;
  public static final int surname_popup_bottom_arrow = 2131755625;
  public static final int surname_popup_top_arrow = 2131755626;
  public static final int surname_top_mask = 2131755623;
  public static final int title = 2131755057;
  public static final int top = 2131755014;
  /**
   * btn_back and tv_title are adjacent values at the top of the range, well apart from the other
   * btn_ ids.
   */
  public static final int tv_title = 2131755654;
}
