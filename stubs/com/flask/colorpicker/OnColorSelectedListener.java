/*
 * Stand-in for a colour-picker dialog library's colour listener: part of a small working replacement.
 */
package com.flask.colorpicker;

/**
 * Told of each colour tapped in the picker.
 */
public interface OnColorSelectedListener {

    void onColorSelected(int color);
}
