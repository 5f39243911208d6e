/*
 * Routes taps on a link span by URI scheme: tel opens a phone menu, mailto opens a mail menu, and
 * any other scheme starts a view intent. The menus are MenuDialogs whose entries appear only when
 * some activity resolves their intent. Small listener classes hold this span, call launchIntent
 * and dismiss phoneDialog or mailDialog. For phone numbers, a background contact lookup can fill a
 * shared title and intent before the menu runnable builds the menu. Tel links that are too short
 * or too long draw as plain text and ignore taps.
 */
package com.android.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.android.calendar.smartisanwidget.MenuAdapter;
import com.android.calendar.smartisanwidget.MenuDialog;
import com.android.calendar.widget.QuickContactLauncher;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.List;

public class ContactLinkSpan extends ClickableSpan {
    /**
     * Maximum number of address characters shown in the mail dialog title before "..." is
     * appended.
     */
    private static int mailTitleMaxLength=15;
    private static int phoneTitleMaxLength=15;
    Context context;
    MenuDialog phoneDialog;
    MenuDialog mailDialog;
    private String url;
    /**
     * False only for tel links rejected by the constructor's length check. When false, the span
     * draws unstyled and onClick returns at once.
     */
    private boolean clickable=true;
    private ColorStateList linkColor;
    private QuickContactLauncher quickContact;
    
    /**
     * The tel length check counts the whole URL, so length minus 4 is the part after "tel:". For
     * example, "tel:12345" has length 9, and 9 - 4 = 5 is below 7, so it is not clickable.
     * "tel:1234567" gives exactly 7 and stays clickable. Any URL of 20 or more characters is also
     * not clickable.
     */
    public ContactLinkSpan(final String url, final Context context,ColorStateList linkColor) {
        this.url = url;
        this.context = context;
        this.linkColor = linkColor;
        if (url != null && "tel".equals(Uri.parse(url).getScheme())) {
            String num = url;
            if (num.length() >= 20 || num.length()-4 < 7) {
                clickable = false;
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // A non-clickable link takes the default colour of linkColor with no underline. Otherwise
        // the ClickableSpan defaults apply.
        if (!clickable) {
            tp.setUnderlineText(false);
            tp.setColor(linkColor.getDefaultColor());
        } else
        {
            super.updateDrawState(tp);
        }
    }

    @Override
    public void onClick(View widget) {
        if (url == null || !clickable) return;

        final String scheme;
        final Uri uri = Uri.parse(url);
        // A second tap arriving too soon after the first on the same widget is ignored.
        if (uri == null || CalendarUtils.isFastDoubleClick(widget)) return;

        scheme = uri.getScheme();
        if ("tel".equals(scheme)) {
            showPhoneDialog(url);
            return;
        } else if ("http".equals(scheme)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. An
            // Activity context keeps the new screen in its own task.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            context.startActivity(intent);
            return;
        } else if ("mailto".equals(scheme)) {
            // The mail dialog is built lazily on the first tap. showMailDialog sets the field back
            // to null when fewer than two entries resolve, so such a tap shows nothing and the
            // next tap rebuilds the dialog.
            if (mailDialog == null) {
                showMailDialog(url);
            }
            if (mailDialog != null) {
                // showMailDialog already shows a new dialog, so the check stops a second show(). A
                // reused dialog is shown again here.
                if (! mailDialog.isShowing()) {
                    mailDialog.show();
                }
            }
            return;
        }

        // Any scheme other than tel, http and mailto, including https, falls through to a plain
        // view intent built the same way as the http branch.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Builds the two-entry mail menu. The title is the text between the first and second colon,
     * cut to 15 characters plus "...". For example, a 17-character address shows its first 15
     * characters followed by "...". The URL needs text after its first colon; otherwise split
     * gives one element and index 1 throws.
     */
    private void showMailDialog(String url) {
        mailDialog = new MenuDialog(context);
        String mailAddress = url.split(":")[1];
        if (mailAddress.length() > mailTitleMaxLength) {
            mailAddress = mailAddress.substring(0, mailTitleMaxLength);
            mailDialog.setTitle(mailAddress + "...");
        } else {
            mailDialog.setTitle(mailAddress);
        }

        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
        
        final Intent send_intent = new Intent(Intent.ACTION_SENDTO);
        send_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        send_intent.setData(Uri.parse(url));
        send_intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        // Each entry is added only if an activity can handle its intent, so titles and listeners
        // stay parallel lists of equal length.
        if (isIntentResolvable(send_intent)) {
            titles.add(context.getResources().getString(R.string.dialog_send_mail));
            listeners.add(new MailSendClickListener(this, send_intent));
        }
        
        mailAddress = url.split(":")[1];
        final Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.dir/contact");
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mailAddress);
        if (isIntentResolvable(intent)) {
            titles.add(context.getResources().getString(R.string.dialog_add_mail_contact));
            listeners.add(new AddMailContactClickListener(this, intent));
        }
        
        // The dialog is kept and shown only when both the send and add-contact entries resolved. A
        // single option leaves the field null.
        if (titles.size() > 1) {
            MenuAdapter adapter = new MenuAdapter(context, titles, listeners);
            mailDialog.showList(adapter);
            mailDialog.show();
        } else {
            mailDialog = null;
        }
    }

    /**
     * Returns true when the package manager reports at least one activity for the intent. Flags 0
     * apply no extra match filter.
     */
    public boolean isIntentResolvable(Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

        return list.size() > 0;
    }

    /**
     * The phone number is the text after the first colon, and the title is cut to 15 characters
     * plus "...". The same empty intent and title builder go to the lookup and display runnables.
     * The lookup fills them, and the display step reads them afterwards.
     */
    private void showPhoneDialog(final String url) {
        final String phoneNumber = url.split(":")[1];
        StringBuilder title = new StringBuilder();
        if (phoneNumber.length() > phoneTitleMaxLength) {
            title.append(phoneNumber.substring(0, phoneTitleMaxLength)).append("...");
        } else {
            title.append(phoneNumber);
        }
        phoneDialog = new MenuDialog(context);
        final Intent intent = new Intent();
        Runnable displayDialog = new PhoneDialogRunnable(this, title, intent,url,phoneNumber);
        
        // A launcher exists only for Activity contexts. Without one the menu is built at once with
        // the intent still empty, which gives the add-contact label.
        if (getQuickContact() != null)
        {
            // Look up the contact first, then show the dialog
            getQuickContact().runInBackground(new ContactLookupRunnable(this, phoneNumber, title, intent), displayDialog, R.string.querying_contacts);
        } else
        {
            displayDialog.run();
        }
    }

    /**
     * Removes spaces and hyphens, queries the phone filter URI, and returns the first row whose
     * stored number PhoneNumberUtils.compare matches. The match carries the stripped number. It
     * returns null for an empty number, a null cursor or no match. The finally block closes the
     * cursor even on the early return.
     */
    public ContactMatch lookupContact(Context context, String phoneNumber)
    {
        ContactMatch match = null;
        if (!TextUtils.isEmpty(phoneNumber))
        {
            phoneNumber = phoneNumber.replace(" ","").replace("-","");
            Uri filterUri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] projection = new String[]{Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME};
            Cursor cursor = CalendarUtils.query(context, filterUri, projection, null, null, null);
            if (cursor != null)
            {
                try
                {
                    while (cursor.moveToNext())
                    {
                        if (PhoneNumberUtils.compare(phoneNumber, cursor.getString(1)))
                        {
                            return new ContactMatch(cursor.getString(2), phoneNumber, cursor.getLong(0));
                        }
                    }
                }
                finally
                {
                    cursor.close();
                }
            }
        }
        return match;
    }
    
    /**
     * The launcher is created once, on first use, and only when the context is an Activity;
     * otherwise this returns null every time.
     */
    private QuickContactLauncher getQuickContact()
    {
        if (quickContact == null && this.context instanceof Activity)
        {
            quickContact = new QuickContactLauncher((Activity)this.context);
        }
        return quickContact;
    }
    
    /**
     * Adds a custom extra holding an animation pair, starts the intent, and for Activity contexts
     * replaces the transition with the pop-up animations.
     */
    void launchIntent(Intent intent)
    {
        intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID", new int[]{0, R.anim.slide_down_out});
        context.startActivity(intent);
        if (context instanceof Activity)
            ((Activity)context).overridePendingTransition(R.anim.pop_up_in, R.anim.fake_anim);
    }
}
