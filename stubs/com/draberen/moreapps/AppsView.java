package com.draberen.moreapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the maker's "more apps" view, an outside service that lists the maker's other apps
 * from its server. It shows nothing.
 */
public class AppsView extends View {

    public AppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void release() {
    }
}
