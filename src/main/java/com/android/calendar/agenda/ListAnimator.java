/*
 * Runs a two-stage removal animation for list rows. animateRemoval stores the positions as pending
 * headers and slides each visible row right by its own width. RemovalAnimationListener then starts
 * animateCollapse, a 200 ms ValueAnimator from 1 to 0 that drives HeightAnimationListener.
 * CollapseAnimatorListener finishes with resetAfterAnimation and then clears the pending
 * positions. resetAfterAnimation restores the row views, either directly or through a
 * DataReadyObserver when there is an adapter, and then calls the AgendaCallback.
 */
package com.android.calendar.agenda;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/*
 create and animate slide out animations
 attach listener and perform collapse animation
 */
public class ListAnimator {
    View[] animatingViews;
    private Context context;
    private AgendaCallback callback;
    private ListView listView;
    /**
     * The largest child index among rows slid out. It only ever rises, across calls.
     */
    private int maxVisibleIndex=-1;
    private ArrayList pendingPositions;

    public ListAnimator(ListView listView, Context context) {
        this.listView = listView;
        this.context = context;
    }

    public void animateRemoval(List positions)
    {
        setPendingPositions(positions);
        Animation animation = createSlideAnimation(positions);
        // Only the last started animation gets the listener. All of them share one duration and
        // start in the same loop.
        if(animation!=null)
            animation.setAnimationListener(new RemovalAnimationListener(this, positions));
        else
            callback.onComplete();
    }

    /**
     * Each position is stored one higher, e.g. 4 becomes 5. BaseAgendaListView draws inline headers
     * above the rows at these positions. An empty or null list clears them.
     */
    final void setPendingPositions(List positions) {
        if (positions != null && !positions.isEmpty()) {
            pendingPositions = new ArrayList();
            for(Integer position: (List<Integer>)positions)
                pendingPositions.add(position+1);
        } else
            pendingPositions = null;
    }

    private Animation createSlideAnimation(List positions) {
        int l = positions.size();
        Animation animation=null;
        for(int i = 0;i<l;i++) {
            View view = getViewAtPosition((Integer)positions.get(i));
            if(view!=null) {
                // Moves from x 0 to the row's width with y fixed, so the row slides fully off to
                // the right in 200 ms.
                animation = new TranslateAnimation(0, view.getWidth(), 0, 0);//Y-axis fixed
                animation.setDuration(200);
                view.startAnimation(animation);
                // Turns the adapter position back into an index among the attached children.
                int index = listView.getPositionForView(view)-listView.getFirstVisiblePosition();//to local index
                if(index>maxVisibleIndex)
                    maxVisibleIndex = index;
            }
        }

        return animation;
    }

    View getViewAtPosition(int position) {
        int index = position - listView.getFirstVisiblePosition();
        // Gives null for positions outside the attached children.
        return listView.getChildAt(index);
    }

    final void animateCollapse(List positions) {
        CollapseAnimatorListener collapseAnimatorListener = new CollapseAnimatorListener(this);
        ValueAnimator valueAnimator  = ValueAnimator.ofFloat(1.0f, 0.0f);
        int limit = positions.size();
        // One slot per position, filled while HeightAnimationListener runs.
        final Integer[] heights = new Integer[limit];
        animatingViews = new View[limit];
        for(View view: animatingViews)
            if(view!=null)
                view.setVisibility(View.INVISIBLE);

        valueAnimator.addUpdateListener(
                new HeightAnimationListener(this, limit, positions, heights));

        if (collapseAnimatorListener != null) {
            valueAnimator.addListener(collapseAnimatorListener);
        }
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    public List getPendingPositions() {
        return pendingPositions;
    }

    final void resetAfterAnimation() {
        ListAdapter adapter = listView.getAdapter();
        // With an adapter, restoring the views waits for a new DataReadyObserver, which each call
        // registers. The callback still fires at once.
        if(adapter!=null)
            adapter.registerDataSetObserver(new DataReadyObserver(this, adapter));
        else
            restoreViews();
        if(callback!=null)
            callback.onComplete();
    }

    final void restoreViews() {

        // animatingViews must already exist, so this only works after animateCollapse.
        for(int i=0; i<animatingViews.length; i++) {
            View view = animatingViews[i];
            if(view!=null) {
                view.clearAnimation();
                view.setVisibility(View.VISIBLE);
                // Resets each row to full width and content height, replacing any height set
                // during the collapse.
                view.setLayoutParams(new AbsListView.LayoutParams(-1,-2));
            }
        }
    }

    public void setCallback(AgendaCallback callback) {
        this.callback=callback;
    }
}
