/*
 * Maps string resource names to integer identifiers as compile-time constants; the twelve values
 * fill one unbroken run with no repeats but are not listed in value order.
 */
package mitara.widget;

public final class R$string
{
  public static final int cancel_text = 2131296276;
  public static final int default_sim_name = 2131296272;
  public static final int emergency_call_dialog_number_for_display = 2131296273;
  public static final int facebook = 2131296277;
  public static final int missing_name = 2131296271;
  public static final int qzone = 2131296281;
  public static final int share_text = 2131296275;
  public static final int title_button_text_back = 2131296274;
  public static final int twitter = 2131296278;
  public static final int we_chat = 2131296280;
  public static final int we_chat_timeline = 2131296282;
  public static final int weibo = 2131296279;
}
