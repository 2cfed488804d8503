/*
 * Builder for a color between fromColor and toColor, mixing each ARGB channel linearly by shade.
 */
package com.evtatec.lvyouquan.Consultant.Util;

import android.graphics.Color;

/**
 * 两种颜色之间的渐变色：shade 为 0 时是起始色，为 1 时是结束色
 */
public class ColorShades {
    private int fromColor;
    private int toColor;
    private float shade;

    public ColorShades setFromColor(int fromColor) {
        this.fromColor = fromColor;
        return this;
    }

    public ColorShades setToColor(int toColor) {
        this.toColor = toColor;
        return this;
    }

    public ColorShades setShade(float shade) {
        this.shade = shade;
        return this;
    }

    public int generate() {
        return Color.argb(mix(Color.alpha(fromColor), Color.alpha(toColor)),
                mix(Color.red(fromColor), Color.red(toColor)),
                mix(Color.green(fromColor), Color.green(toColor)),
                mix(Color.blue(fromColor), Color.blue(toColor)));
    }

    private int mix(int from, int to) {
        // Example with shade 0.25, from 0 to 200: 0 + 200 × 0.25 = 50. Shade is used as given,
        // with no clamping to 0..1.
        return Math.round(from + (to - from) * shade);
    }
}
