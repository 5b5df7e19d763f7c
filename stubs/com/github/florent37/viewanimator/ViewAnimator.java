// Stand-in for ViewAnimator (not on Maven Central): plays the chained effects together as one AnimatorSet.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
    private final View view;
    private final List<Animator> animators = new ArrayList<>();
    private final AnimatorSet animatorSet = new AnimatorSet();

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    /**
     * This stub's slit only turns Y from 90 to 0 and fades in; the library's slit also scales the
     * view up from zero.
     */
    public ViewAnimator slit() {
        return add("rotationY", 90, 0).add("alpha", 0, 1);
    }

    public ViewAnimator slideBottom() {
        return add("translationY", view.getResources().getDisplayMetrics().heightPixels / 4f, 0);
    }

    public ViewAnimator decelerate() {
        animatorSet.setInterpolator(new DecelerateInterpolator());
        return this;
    }

    public ViewAnimator duration(long millis) {
        animatorSet.setDuration(millis);
        return this;
    }

    public void start() {
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    private ViewAnimator add(String property, float from, float to) {
        animators.add(ObjectAnimator.ofFloat(view, property, from, to));
        return this;
    }
}
