/*
 * Callback with no arguments, run when an animation finishes.
 */
package com.eldero.cs.smart.listener;

public interface AnimationEndListener {
    void onAnimationEnd();
}
