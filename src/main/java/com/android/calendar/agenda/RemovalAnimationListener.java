/*
 * Links the two removal stages. When the slide-out ends, it starts the owner's height collapse for
 * the same positions. Start and repeat events are ignored.
 */
package com.android.calendar.agenda;

import android.view.animation.Animation;

import java.util.List;

class RemovalAnimationListener implements Animation.AnimationListener {
final ListAnimator owner;
    final List positions;

    RemovalAnimationListener(ListAnimator owner, List positions) {
        this.owner = owner;
        this.positions = positions;
    }

  @Override
  public void onAnimationStart(Animation animation) {

  }

  @Override
  public void onAnimationEnd(Animation animation) {
      owner.animateCollapse(positions);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }
}
