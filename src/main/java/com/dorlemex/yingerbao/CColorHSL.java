package com.dorlemex.yingerbao;

/**
 * A colour as hue in degrees, and saturation and lightness each on 0..255 (not 0..1).
 */
public class CColorHSL
{
    private float h;
    private float s;
    private float l;

    public CColorHSL(float h, float s, float l) {
        this.h = h;
        this.s = s;
        this.l = l;
    }

    public float getH() {
        return h;
    }

    public float getS() {
        return s;
    }

    public float getL() {
        return l;
    }
}
