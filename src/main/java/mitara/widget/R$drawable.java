/*
 * Maps drawable resource names to integer identifiers, each a compile-time constant that javac
 * copies into callers. The values rise strictly in the same order as the field names but skip many
 * numbers, so an identifier lying between two fields is not named by this class. Most names come
 * in families: a base name plus suffixes such as _down, _pressed, _highlight, _disabled, _normal
 * or _invail, and the members of a family have adjacent values.
 */
package mitara.widget;

public final class R$drawable
{
  public static final int badge_bg = 2130837551;
  public static final int contact_picture = 2130837775;
  /**
   * Each of fb, pyq, qzone, twitter, weibo and wx has a twin ending in _invail whose value is
   * exactly one higher, for example fb is 2130837875 and fb_invail is 2130837876.
   */
  public static final int fb = 2130837875;
  public static final int fb_invail = 2130837876;
  /**
   * R$color has a constant called selector_item_text_arrow as well, but its value differs from the
   * drawable of that name further down, so the two belong to different kinds of resource and must
   * not be swapped.
   */
  public static final int item_text_arrow = 2130838045;
  public static final int item_text_arrow_highlight = 2130838046;
  /**
   * The menu_ family runs from 2130838085 to 2130838112 with a single gap at 2130838107, between
   * menu_dialog_head_background and menu_dialog_multi_item_bg_down.
   */
  public static final int menu_background = 2130838085;
  public static final int menu_bg = 2130838086;
  public static final int menu_btn_back = 2130838087;
  public static final int menu_btn_cancel = 2130838088;
  public static final int menu_btn_red_back = 2130838089;
  /**
   * menu_button, menu_button_red and menu_cancel_button each have a _down twin one higher in
   * value.
   */
  public static final int menu_button = 2130838090;
  public static final int menu_button_down = 2130838091;
  public static final int menu_button_red = 2130838092;
  public static final int menu_button_red_down = 2130838093;
  public static final int menu_cancel_button = 2130838094;
  public static final int menu_cancel_button_down = 2130838095;
  public static final int menu_dialog_background = 2130838096;
  /**
   * Each menu_dialog button colour comes as a plain name followed by _normal and _pressed versions
   * at the next two values, for example gray at 2130838097 to 2130838099.
   */
  public static final int menu_dialog_button_gray = 2130838097;
  public static final int menu_dialog_button_gray_normal = 2130838098;
  public static final int menu_dialog_button_gray_pressed = 2130838099;
  public static final int menu_dialog_button_red = 2130838100;
  public static final int menu_dialog_button_red_normal = 2130838101;
  public static final int menu_dialog_button_red_pressed = 2130838102;
  public static final int menu_dialog_cancel_button = 2130838103;
  public static final int menu_dialog_cancel_button_normal = 2130838104;
  public static final int menu_dialog_cancel_button_pressed = 2130838105;
  public static final int menu_dialog_head_background = 2130838106;
  public static final int menu_dialog_multi_item_bg_down = 2130838108;
  public static final int menu_dialog_multi_item_bg_normal = 2130838109;
  public static final int menu_dialog_multi_item_selector = 2130838110;
  public static final int menu_dialog_multi_list_bg = 2130838111;
  public static final int menu_head = 2130838112;
  /**
   * The two multi_sim_sub selectors are consecutive, and the sim_1 and sim_2 images further down
   * each have a _pressed twin one higher.
   */
  public static final int multi_sim_sub_1_selector = 2130838121;
  public static final int multi_sim_sub_2_selector = 2130838122;
  public static final int progress_medium_mitara_dark = 2130838146;
  public static final int pyq = 2130838148;
  public static final int pyq_invail = 2130838149;
  /**
   * The four quickbar_ constants take four consecutive values.
   */
  public static final int quickbar_bg = 2130838150;
  public static final int quickbar_bg_down = 2130838151;
  public static final int quickbar_dot = 2130838152;
  public static final int quickbar_highlight = 2130838153;
  public static final int qzone = 2130838154;
  public static final int qzone_invail = 2130838155;
  public static final int roundphotobg = 2130838172;
  /**
   * selected, selected_highlight and selected_light are three consecutive values directly before
   * the selector_ block.
   */
  public static final int selected = 2130838183;
  public static final int selected_highlight = 2130838184;
  public static final int selected_light = 2130838185;
  /**
   * The four selector_item_check_bg positions use the words bottom, middle, single and top, which
   * R$id also declares as ids; here they are consecutive drawable values in that alphabetical
   * order.
   */
  public static final int selector_item_check_bg_bottom = 2130838186;
  public static final int selector_item_check_bg_middle = 2130838187;
  public static final int selector_item_check_bg_single = 2130838188;
  public static final int selector_item_check_bg_top = 2130838189;
  public static final int selector_item_check_icon = 2130838190;
  public static final int selector_item_check_icon_light = 2130838191;
  public static final int selector_item_text_arrow = 2130838192;
  public static final int selector_title_button_back = 2130838193;
  public static final int selector_title_button_ok = 2130838194;
  /**
   * setting_share_cancel and the four share_ names occupy the five consecutive values from
   * 2130838197 to 2130838201.
   */
  public static final int setting_share_cancel = 2130838197;
  public static final int share_bg = 2130838198;
  public static final int share_cancel = 2130838199;
  public static final int share_cancel_down = 2130838200;
  public static final int share_title_bar = 2130838201;
  public static final int sim_1 = 2130838202;
  public static final int sim_1_pressed = 2130838203;
  public static final int sim_2 = 2130838204;
  public static final int sim_2_pressed = 2130838205;
  public static final int smartisan_progress_dialog_bg = 2130838226;
  public static final int spinner_48_outer_mitara_dark = 2130838228;
  /**
   * The sub_item_back_ground block fills twelve consecutive values: for each of bottom, middle,
   * single and top there is a plain, a _disabled and a _highlight version, in that order, for
   * example middle is 2130838235, middle_disabled 2130838236 and middle_highlight 2130838237.
   */
  public static final int sub_item_back_ground_bottom = 2130838232;
  public static final int sub_item_back_ground_bottom_disabled = 2130838233;
  public static final int sub_item_back_ground_bottom_highlight = 2130838234;
  public static final int sub_item_back_ground_middle = 2130838235;
  public static final int sub_item_back_ground_middle_disabled = 2130838236;
  public static final int sub_item_back_ground_middle_highlight = 2130838237;
  public static final int sub_item_back_ground_single = 2130838238;
  public static final int sub_item_back_ground_single_disabled = 2130838239;
  public static final int sub_item_back_ground_single_highlight = 2130838240;
  public static final int sub_item_back_ground_top = 2130838241;
  public static final int sub_item_back_ground_top_disabled = 2130838242;
  public static final int sub_item_back_ground_top_highlight = 2130838243;
  /**
   * The surname_ family fills the fourteen consecutive values from 2130838247 to 2130838260.
   */
  public static final int surname_mask_bottom = 2130838247;
  public static final int surname_mask_top = 2130838248;
  public static final int surname_popup_arrow_bottom = 2130838249;
  public static final int surname_popup_arrow_up = 2130838250;
  public static final int surname_popup_background = 2130838251;
  /**
   * Of the surname_popup_item names, left, middle and right each have a _normal twin one higher,
   * while press and special have none.
   */
  public static final int surname_popup_item_left = 2130838252;
  public static final int surname_popup_item_left_normal = 2130838253;
  public static final int surname_popup_item_middle = 2130838254;
  public static final int surname_popup_item_middle_normal = 2130838255;
  public static final int surname_popup_item_press = 2130838256;
  public static final int surname_popup_item_right = 2130838257;
  public static final int surname_popup_item_right_normal = 2130838258;
  public static final int surname_popup_item_special = 2130838259;
  public static final int surname_second_popup_bg = 2130838260;
  /**
   * The four switch_ex_ constants are consecutive and come straight after the surname_ block.
   */
  public static final int switch_ex_bottom = 2130838261;
  public static final int switch_ex_frame = 2130838262;
  public static final int switch_ex_mask = 2130838263;
  public static final int switch_ex_unpressed = 2130838264;
  public static final int title_bar_bg = 2130838286;
  /**
   * title_btn_back has only a _highlight variant, while title_btn_ok has _disabled and _highlight;
   * the five values are consecutive, and 2130838287, between title_bar_bg and title_btn_back, is
   * not named here.
   */
  public static final int title_btn_back = 2130838288;
  public static final int title_btn_back_highlight = 2130838289;
  public static final int title_btn_ok = 2130838290;
  public static final int title_btn_ok_disabled = 2130838291;
  public static final int title_btn_ok_highlight = 2130838292;
  public static final int twitter = 2130838308;
  public static final int twitter_invail = 2130838309;
  /**
   * weibo and wx, with their _invail twins, hold the highest values in the table, far above
   * twitter.
   */
  public static final int weibo = 2130838427;
  public static final int weibo_invail = 2130838428;
  public static final int wx = 2130838436;
  public static final int wx_invail = 2130838437;
}
