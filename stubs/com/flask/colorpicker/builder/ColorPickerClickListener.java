/*
 * Stand-in for a colour-picker dialog library's positive-button listener: part of a small working
 * replacement.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Receives the chosen colour when the positive button is pressed.
 */
public interface ColorPickerClickListener {

    void onClick(DialogInterface dialog, int color, Integer[] allColors);
}
