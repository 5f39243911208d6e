/*
 * Maps dimension resource names to integer identifiers as compile-time constants. The 27 values
 * form one unbroken run with no repeats, though the fields are listed by name rather than by
 * value.
 */
package mitara.widget;

public final class R$dimen
{
  public static final int item_check_icon_left_margin = 2131427346;
  public static final int item_icon_right_margin = 2131427350;
  public static final int item_sub_title_size = 2131427349;
  public static final int item_text_right_arrow_margin = 2131427347;
  public static final int menu_dialog_multi_list_height = 2131427328;
  /**
   * The three name_avatar_font constants have adjacent values, in the order top offset, left
   * offset, size.
   */
  public static final int name_avatar_font_offset_left = 2131427353;
  public static final int name_avatar_font_offset_top = 2131427352;
  public static final int name_avatar_font_size = 2131427354;
  /**
   * The ten quickbar_ constants and quickbartable_width together take the eleven consecutive
   * values from 2131427331 to 2131427341, but in an order unrelated to their names, so adjacent
   * names need not have adjacent values.
   */
  public static final int quickbar_font_size = 2131427332;
  public static final int quickbar_font_x = 2131427333;
  public static final int quickbar_font_y = 2131427336;
  public static final int quickbar_highlight_x = 2131427334;
  public static final int quickbar_highlight_y = 2131427335;
  public static final int quickbar_iconme_x = 2131427337;
  public static final int quickbar_iconme_y = 2131427338;
  public static final int quickbar_starting_x = 2131427341;
  public static final int quickbar_width = 2131427331;
  public static final int  quickbar_x = 2131427339;
  public static final int quickbartable_width = 2131427340;
  public static final int screen_width = 2131427330;
  public static final int switch_title_max_width = 2131427351;
  public static final int switch_title_size = 2131427348;
  public static final int tips_max_width = 2131427329;
  public static final int title_back_btn_max_width = 2131427342;
  public static final int title_bar_btn_text_size = 2131427344;
  public static final int title_bar_title_text_size = 2131427345;
  public static final int title_place_holder_min_width = 2131427343;
}
