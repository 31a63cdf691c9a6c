package com.dorlemex.yingerbao;

/**
 * A colour as hue in degrees, and saturation and brightness each on 0..1.
 */
public class CColorHSB
{
    private float h;
    private float s;
    private float b;

    public CColorHSB(float h, float s, float b) {
        this.h = h;
        this.s = s;
        this.b = b;
    }

    public float getH() {
        return h;
    }

    public float getS() {
        return s;
    }

    public float getB() {
        return b;
    }
}
