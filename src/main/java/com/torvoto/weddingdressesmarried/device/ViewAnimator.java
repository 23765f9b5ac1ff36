package com.torvoto.weddingdressesmarried.device;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.torvoto.weddingdressesmarried.R;

/**
 * Plays the slide animations used when menus appear and disappear. Callers set the visibility
 * themselves.
 */
public class ViewAnimator {
    private final Context context;

    public ViewAnimator(Context context) {
        this.context = context;
    }

    public void show(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_up));
    }

    public void hide(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_down));
    }
}
