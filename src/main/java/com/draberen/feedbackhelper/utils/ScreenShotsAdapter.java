/*
 * Keeps the list of screenshot file paths, at most MAX_SHOTS, and renders each one as a square,
 * center-cropped ImageView for a grid. Every change to the list calls notifyDataSetChanged(), so
 * the grid redraws. The trailing add cell asks ReportProblemDescriptionFragment to pick a picture.
 */
package com.draberen.feedbackhelper.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.draberen.feedbackhelper.FeedbackActivity;
import com.draberen.feedbackhelper.R;
import com.draberen.feedbackhelper.ReportProblemDescriptionFragment;

import java.util.ArrayList;

/**
 * The screenshots of a report, as a grid of thumbnails with an add cell after them while there is
 * room for another. A tap on a thumbnail removes it.
 */
public class ScreenShotsAdapter extends BaseAdapter {

    public static final int MAX_SHOTS = 5;

    private final Context context;
    private ArrayList<String> files = new ArrayList<String>();

    public ScreenShotsAdapter(Context context) {
        this.context = context;
    }

    public void setFileList(ArrayList list) {
        // Copies the given list, so later changes to the caller's list don't reach the adapter;
        // null gives an empty list.
        files = list != null ? new ArrayList<String>(list) : new ArrayList<String>();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<String> getFileList() {
        return files;
    }

    public void addShotsFile(String path) {
        // Silently ignores a null path, a path that is already listed, and any add once the list
        // is full.
        if (path != null && files.size() < MAX_SHOTS && !files.contains(path)) {
            files.add(path);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        files.clear();
        notifyDataSetChanged();
    }

    public boolean isShotsEmpty() {
        return files.isEmpty();
    }

    @Override
    public int getCount() {
        // With 3 files the grid has 4 cells, the last one being the add cell. With 5 files it has
        // 5 cells and no add cell.
        return files.size() < MAX_SHOTS ? files.size() + 1 : files.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item, so this gives null for it.
        return position < files.size() ? files.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused, so both branches below must reset its image, description
        // and click listener.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int size = context.getResources().getDimensionPixelSize(R.dimen.feedback_shot_size);
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (position < files.size()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height, a sixteenth of the pixels, which is
            // enough for a thumbnail.
            options.inSampleSize = 4;
            view.setImageBitmap(BitmapFactory.decodeFile(files.get(position), options));
            view.setContentDescription(files.get(position));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the file at the position this cell was bound with. The grid then
                    // rebinds every cell, so positions stay in step.
                    files.remove(position);
                    notifyDataSetChanged();
                }
            });
        } else {
            view.setImageResource(R.drawable.feedback_add_shot);
            view.setContentDescription(context.getString(R.string.feedback_add_shot));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picked image comes back to FeedbackActivity under REQUEST_PICTURE.
                    ReportProblemDescriptionFragment.selectPicture(context,
                            FeedbackActivity.REQUEST_PICTURE, "image/*", true);
                }
            });
        }
        return view;
    }
}
