/*
 * Maps three style resource names to consecutive integer identifiers.
 */
package mitara.widget;

public final class R$style
{
  public static final int MenuDialogTheme = 2131492864;
  public static final int ShareDialogTheme = 2131492865;
  public static final int ShareItemStyle = 2131492866;
}
