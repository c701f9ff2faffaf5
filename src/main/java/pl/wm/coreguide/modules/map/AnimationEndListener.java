package pl.wm.coreguide.modules.map;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener that only needs the end of the animation: subclasses override
 * onAnimationEnd, the other callbacks do nothing.
 */
public abstract class AnimationEndListener extends AnimatorListenerAdapter {
}
