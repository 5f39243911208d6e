/*
 * Keeps the fragment's animating flag true while a transition animator from onCreateAnimator runs.
 * The platform calls onAnimationEnd after a cancel as well, so the flag is cleared then too.
 */
package com.draberen.common.accounts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class FragmentAnimatorListener extends AnimatorListenerAdapter
{

	final AccountBaseFragment fragment;

    FragmentAnimatorListener(AccountBaseFragment accountbasefragment)
    {
        fragment = accountbasefragment;
    }

    @Override
    public void onAnimationStart(Animator animator)
    {
        fragment.animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        fragment.animating = false;
    }
}
