package com.dorlemex.yingerbao;

/**
 * Conversions to RGB bytes. Hue is in degrees (any value, taken modulo 360); each RGB channel is
 * rounded to 0..255.
 */
public class CColorConverter
{
    /**
     * s and b on 0..1, e.g. (0, 1, 1) gives 255,0,0 and (120, 0.5, 1) gives 128,255,128.
     */
    public static CColorRGB HSB2RGB(float h, float s, float b) {
        float c = b * s;
        return fromChroma(h, c, b - c);
    }

    /**
     * s and l on 0..255, e.g. (0, 255, 127.5) gives 255,0,0; l 0 gives black, l 255 white.
     */
    public static CColorRGB HSL2RGB(CColorHSL hsl) {
        float s = hsl.getS() / 255f;
        float l = hsl.getL() / 255f;
        float c = (1 - Math.abs(2 * l - 1)) * s;
        return fromChroma(hsl.getH(), c, l - c / 2);
    }

    /** c is the chroma and m the amount added to every channel, both on 0..1. */
    private static CColorRGB fromChroma(float h, float c, float m) {
        float hh = (h % 360 + 360) % 360 / 60f;
        float x = c * (1 - Math.abs(hh % 2 - 1));
        float r, g, b;
        switch ((int) hh) {
            case 0:  r = c; g = x; b = 0; break;
            case 1:  r = x; g = c; b = 0; break;
            case 2:  r = 0; g = c; b = x; break;
            case 3:  r = 0; g = x; b = c; break;
            case 4:  r = x; g = 0; b = c; break;
            default: r = c; g = 0; b = x; break;
        }
        return new CColorRGB(Math.round((r + m) * 255), Math.round((g + m) * 255), Math.round((b + m) * 255));
    }
}
