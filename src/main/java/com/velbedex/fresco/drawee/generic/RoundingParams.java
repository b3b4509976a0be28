/*
 * Mutable holder for rounding settings: circular rounding or a corner radius, plus border colour
 * and width, set through chained setters. The two factories start from a fresh instance whose
 * fields are all zero or false and set just one of them.
 */
package com.velbedex.fresco.drawee.generic;

public class RoundingParams {
    private boolean mRoundAsCircle;
    private float mCornersRadius;
    private int mBorderColor;
    private float mBorderWidth;

    /**
     * The corner radius stays 0 and the border stays unset.
     */
    public static RoundingParams asCircle() {
        return new RoundingParams().setRoundAsCircle(true);
    }

    public static RoundingParams fromCornersRadius(float radius) {
        return new RoundingParams().setCornersRadius(radius);
    }

    public RoundingParams setRoundAsCircle(boolean roundAsCircle) {
        mRoundAsCircle = roundAsCircle;
        return this;
    }

    public boolean getRoundAsCircle() {
        return mRoundAsCircle;
    }

    public RoundingParams setCornersRadius(float radius) {
        mCornersRadius = radius;
        return this;
    }

    public float getCornersRadius() {
        return mCornersRadius;
    }

    public RoundingParams setBorder(int color, float width) {
        mBorderColor = color;
        mBorderWidth = width;
        return this;
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public float getBorderWidth() {
        return mBorderWidth;
    }
}
