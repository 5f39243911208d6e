/*
 * Maps layout resource names to integer identifiers as compile-time constants, with values that
 * rise in the same order as the names.
 */
package mitara.widget;

public final class R$layout
{
  /**
   * The three item_ layouts are consecutive, and their stems match the ItemCheck, ItemSwitch and
   * ItemText groups in R$styleable.
   */
  public static final int item_check_layout = 2130968696;
  public static final int item_switch_layout = 2130968697;
  public static final int item_text_layout = 2130968698;
  public static final int menu_dialog = 2130968703;
  public static final int menu_dialog_cancel_button = 2130968704;
  public static final int menu_dialog_list_item = 2130968705;
  public static final int menu_dialog_list_multi_item = 2130968706;
  public static final int setting_share = 2130968736;
  public static final int smartisan_progress_dialog = 2130968740;
  public static final int surname_popup = 2130968744;
  public static final int surname_popup_item = 2130968745;
  public static final int surname_second_popup = 2130968746;
  public static final int title_layout = 2130968757;
}
