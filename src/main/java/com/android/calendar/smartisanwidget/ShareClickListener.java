/*
 * Handles a tap on a supported share cell: builds an ACTION_SEND intent with the share message as
 * text and title, adds the image from prepareShareImage with read permission for every target
 * except index 1, then sends it to that target and closes the dialog.
 */
package com.android.calendar.smartisanwidget;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.draberen.calendar.R;

class ShareClickListener implements View.OnClickListener {
    final ShareAdapter adapter;

    ShareClickListener(ShareAdapter shareAdapter) {
        this.adapter = shareAdapter;
    }

    @Override
    public void onClick(View v) {
        // The image is prepared on every tap, including for index 1, whose intent does not carry
        // it.
        Uri imageUri = this.adapter.prepareShareImage();
        Intent it = new Intent(Intent.ACTION_SEND);
        if (((ShareViewHolder) v.getTag()).position != 1) {
            it.setType("image/*");
            it.putExtra("android.intent.extra.STREAM", imageUri);
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        it.putExtra("android.intent.extra.TEXT", this.adapter.context.getString(R.string.share_msg));
        it.putExtra("android.intent.extra.TITLE", this.adapter.context.getString(R.string.share_msg));
        ComponentName target = this.adapter.shareTargets[((ShareViewHolder) v.getTag()).position];
        // A target with an empty class is reached by package, so any matching activity there can
        // take it; the others go to the exact component.
        if (target.getClassName().equals("")) {
            it.setPackage(target.getPackageName());
        } else {
            it.setComponent(target);
        }
        try {
            this.adapter.context.startActivity(it);
            // The dialog closes only after the start succeeds; on an exception it is logged and
            // the dialog stays open.
            this.adapter.dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
