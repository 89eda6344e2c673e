/*
 * Holds section header appearance: colors, font size and weight, and four margins that default to
 * 8 top and bottom and 16 left and right. setSection_font_margin parses a space-separated string
 * of integers. One value sets all four margins, and four values set top, right, bottom and left in
 * that order. Any other count leaves the margins unchanged.
 */
package com.welmerex.sprite.sdk.component.ui.list;

public class FHListSectionStyle {
    /**
     * Colors and font size start at 0 and the weight at null until set.
     */
    private int section_background_color;
    private int section_color;
    private float section_font_size;
    private String section_font_weight;

    private int marginTop = 8;
    private int marginRight = 16;
    private int marginBottom = 8;
    private int marginLeft = 16;

    public FHListSectionStyle() {

    }

    public int getSection_background_color() {
        return section_background_color;
    }

    public void setSection_background_color(int section_background_color) {
        this.section_background_color = section_background_color;
    }

    public int getSection_color() {
        return section_color;
    }

    public void setSection_color(int section_color) {
        this.section_color = section_color;
    }

    public float getSection_font_size() {
        return section_font_size;
    }

    public void setSection_font_size(float section_font_size) {
        this.section_font_size = section_font_size;
    }

    public String getSection_font_weight() {
        return section_font_weight;
    }

    public void setSection_font_weight(String section_font_weight) {
        this.section_font_weight = section_font_weight;
    }

    public void setSection_font_margin(String section_font_margin) {
        setMargins(section_font_margin);
    }

    private void setMargins(String strMargins) {
        if (strMargins != null && strMargins.length() > 0) {
            // Splits on single spaces, so "4  8" yields three parts and changes nothing, while "4
            // 8 4 8" sets top 4, right 8, bottom 4 and left 8. A part that is not an integer, such
            // as 8px, makes parseInt throw.
            String[] tagValues = strMargins.trim().split(" ");
            if (tagValues.length == 1) {
                String value = tagValues[0];
                marginTop = Integer.parseInt(value);
                marginRight = Integer.parseInt(value);
                marginBottom = Integer.parseInt(value);
                marginLeft = Integer.parseInt(value);
            } else if (tagValues.length == 4) {
                marginTop = Integer.parseInt(tagValues[0]);
                marginRight = Integer.parseInt(tagValues[1]);
                marginBottom = Integer.parseInt(tagValues[2]);
                marginLeft = Integer.parseInt(tagValues[3]);
            }
        }
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }
}
