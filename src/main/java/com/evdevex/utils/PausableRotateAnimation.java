/*
 * A rotation animation that can freeze in place: while paused, each frame moves the start time
 * forward so the elapsed time stays fixed, and resuming carries on from that angle.
 */
package com.evdevex.utils;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class PausableRotateAnimation extends RotateAnimation {
    private long elapsedOffset = 0;
    private boolean paused = false;

    public PausableRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    public void pause() {
        elapsedOffset = 0;
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation transformation) {

        if (paused && elapsedOffset == 0) {
            // Captured on the first frame after pause(): started at 1000 and paused at frame 1500
            // gives 500, so every later paused frame sets the start to the current time minus 500.
            elapsedOffset = currentTime - getStartTime();
        }

        // While paused, keep shifting the start time so the rotation stays put.
        if (paused) {
            setStartTime(currentTime - elapsedOffset);
        }

        return super.getTransformation(currentTime, transformation);
    }
}
