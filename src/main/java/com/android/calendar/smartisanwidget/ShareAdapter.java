/*
 * Backs a grid of six fixed share targets, each drawn with a label and an icon that shows whether
 * an installed activity can take it. The per-target arrays are parallel: index i in shareTargets,
 * targetSupported and the three resource arrays describes the same target, and getCount takes its
 * size from labelIds, so all five must keep the same length and order. Supported cells get the one
 * shared ShareClickListener, which reads the cell's position from its ShareViewHolder, asks
 * prepareShareImage for the image Uri and starts the chosen target. Installed targets are checked
 * once, in the constructor.
 */
package com.android.calendar.smartisanwidget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.draberen.calendar.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class ShareAdapter extends BaseAdapter {
    /**
     * Built from the external storage root when the class is first loaded.
     */
    public static final String SHARE_DIR = (Environment.getExternalStorageDirectory().getPath() + "/acmevendor/calendar/");
    public static final String SHARE_IMAGE_PATH = (SHARE_DIR + "calendar_weibo_share.jpg");
    public static final String WEIBO_ICON_PATH = (SHARE_DIR + "weibo_android.jpg");
    Context context;

    /**
     * An empty class name stands for any activity in that package: it matches any of them in
     * resolveInstalledTargets and makes ShareClickListener address the package instead of one
     * component.
     */
    ComponentName[] shareTargets = new ComponentName[]{new ComponentName("com.sina.weibo", ""), new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"), new ComponentName("com.twitter.android", "com.twitter.android.composer.ComposerActivity"), new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity"), new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"), new ComponentName("com.facebook.katana", "")};
    ResolverDialog dialog;
    private final LayoutInflater inflater;
    /**
     * Filled by resolveInstalledTargets; true marks a target with a matching send activity
     * installed.
     */
    private boolean[] targetSupported = new boolean[]{false, false, false, false, false, false};
    private int[] enabledIconIds = new int[]{R.drawable.weibo, R.drawable.wx, R.drawable.twitter, R.drawable.qzone, R.drawable.pyq, R.drawable.fb};
    private int[] labelIds = new int[]{R.string.weibo, R.string.we_chat, R.string.twitter, R.string.qzone, R.string.we_chat_timeline, R.string.facebook};
    private int[] disabledIconIds = new int[]{R.drawable.weibo_invail, R.drawable.wx_invail, R.drawable.twitter_invail, R.drawable.qzone_invail, R.drawable.pyq_invail, R.drawable.fb_invail};
    View.OnClickListener shareClickListener = new ShareClickListener(this);

    public ShareAdapter(Context ctx, ResolverDialog dialog) {
        this.context = ctx;
        this.dialog = dialog;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resolveInstalledTargets();
    }

    @Override
    public int getCount() {
        // Always six cells, whether or not their targets are installed; unsupported ones are drawn
        // with the disabled icon.
        return labelIds.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.resolver_grid_item, parent, false);
            // The holder caches the icon and title views and carries the position that
            // ShareClickListener reads back.
            convertView.setTag(new ShareViewHolder(convertView));
        }
        bindItem(convertView, position);
        return convertView;
    }

    private final void bindItem(View itemView, int position) {
        ShareViewHolder holder = (ShareViewHolder) itemView.getTag();
        holder.titleView.setText(labelIds[position]);
        // Refreshed on every bind because a recycled cell may have shown another position before.
        holder.position = position;
        if (this.targetSupported[position]) {
            holder.iconView.setImageResource(enabledIconIds[position]);
            itemView.setOnClickListener(this.shareClickListener);
            return;
        }
        holder.iconView.setImageResource(disabledIconIds[position]);
        // A recycled cell may still carry the click listener of a supported target, so it is
        // cleared to leave unsupported cells without a click action.
        itemView.setOnClickListener(null);
    }

    private void resolveInstalledTargets() {
        // Reset before querying so only the current query decides which targets are marked.
        Arrays.fill(this.targetSupported, false);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // Asks the package manager for every activity that accepts ACTION_SEND with an image type;
        // a null or empty result leaves all six targets unsupported.
        List<ResolveInfo> resolveInfos = this.context.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            int count = resolveInfos.size();
            for (int i = 0; i < count; i++) {
                ActivityInfo info = ((ResolveInfo) resolveInfos.get(i)).activityInfo;
                for (int j = 0; j < this.shareTargets.length; j++) {
                    // A target already matched is skipped, so one matching activity is enough and
                    // later ones change nothing.
                    if (!this.targetSupported[j]) {
                        String pkgName = this.shareTargets[j].getPackageName();
                        String clsName = this.shareTargets[j].getClassName();
                        // For a target with package P and an empty class, any activity in P
                        // matches; with a class C set, only the activity named C in P does.
                        if (info.packageName.equals(pkgName) && (info.name.equals(clsName) || clsName.equals(""))) {
                            this.targetSupported[j] = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the bundled share image to the app's files if it is not there yet and returns the Uri
     * ShareImageProvider lends it by.
     */
    public Uri prepareShareImage() {
        InputStream in = null;
        // A file at WEIBO_ICON_PATH is deleted on every call, before the share image is checked.
        File oldIconFile = new File(WEIBO_ICON_PATH);
        if (oldIconFile != null && oldIconFile.exists()) {
            oldIconFile.delete();
        }
        File shareImageFile = ShareImageProvider.getFile(this.context);
        // An existing file is reused without checking its contents; the copy below deletes its
        // file when it fails, so a later call tries again.
        if (shareImageFile.exists()) {
            return ShareImageProvider.CONTENT_URI;
        }
        BufferedOutputStream out = null;
        boolean copied = false;
        try {
            // The file sits where ShareImageProvider.getFile points; its Uri is the provider's
            // CONTENT_URI, not a file path.
            shareImageFile.createNewFile();
            out = new BufferedOutputStream(new FileOutputStream(shareImageFile));
            in = this.context.getAssets().open("calendar_weibo_share.jpg");
            // Copies in 1 KB chunks until read() returns -1 at the end of the asset stream.
            byte[] buffer = new byte[1024];
            while (true) {
                int read = in.read(buffer);
                if (read <= 0) {
                    break;
                }
                out.write(buffer, 0, read);
            }
            // Reached only if the whole asset was read and written without an exception.
            copied = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // Closing flushes the buffered stream, so a failed close may leave bytes
                    // unwritten and the copy counts as failed.
                    copied = false;
                    e.printStackTrace();
                }
            }
        }
        if (!copied) {
            shareImageFile.delete();
        }
        // The same CONTENT_URI is returned whether or not the copy succeeded, so the result alone
        // does not tell the caller which happened.
        return ShareImageProvider.CONTENT_URI;
    }
}
