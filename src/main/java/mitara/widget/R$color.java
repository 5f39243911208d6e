/*
 * Maps color resource names to integer identifiers, each a compile-time constant that is copied
 * into the classes using it.
 */
package mitara.widget;

public final class R$color
{
  /**
   * The values fall into two separate runs, and every colorlist and selector name is in the higher
   * run, which has gaps, so no identifier can be worked out by counting on from a neighbour.
   */
  public static final int item_check_summary_text_color = 2131361793;
  public static final int item_check_summary_text_colorlist = 2131362026;
  public static final int item_check_text_color_highlight = 2131361794;
  public static final int item_check_text_colorlist = 2131362027;
  public static final int item_switch_text_colorlist = 2131362028;
  public static final int item_text_summary_text_colorlist = 2131362029;
  public static final int item_text_text_color = 2131361795;
  public static final int item_text_text_colorlist = 2131362030;
  public static final int selector_item_text_arrow = 2131362034;
  public static final int setting_item_text_color = 2131361796;
  public static final int setting_item_text_color_disabled = 2131361792;
  public static final int title_bar_button_text_colorlist = 2131362038;
}
