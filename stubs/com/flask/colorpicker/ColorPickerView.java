/*
 * Stand-in for a colour-picker dialog library's picker view: part of a small working replacement,
 * holding only its wheel type.
 */
package com.flask.colorpicker;

public class ColorPickerView {

    /**
     * Look of the colour choices; the replacement shows every type as the same grid of swatches.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }
}
