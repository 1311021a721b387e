package com.zenvatix.siobase.common;

import android.view.animation.Interpolator;

public class pBounceInterpolator implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;

    /**
     * Creates a new BounceInterpolator-object.
     *
     * @param amplitude damping coefficient
     * @param frequency number of oscillations
     */
    public pBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // Computes f(t) = 1 - e^(-t/amplitude)·cos(frequency·t). It is 0 at t=0, then oscillates
        // around 1 and settles as t grows. An amplitude of 0 divides by zero.
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
