package com.dorlemex.yingerbao;

/**
 * A colour as red, green and blue, each 0..255.
 */
public class CColorRGB
{
    public int red;
    public int green;
    public int blue;

    public CColorRGB(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
