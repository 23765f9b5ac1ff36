/*
 * Stand-in for a colour-picker dialog library's positive-button listener: part of a small working
 * replacement.
 */
package com.b.a.a;

import android.content.DialogInterface;

/**
 * Receives the chosen colour when the positive button is pressed.
 */
public interface a_2 {

    void a(DialogInterface dialog, int color, Integer[] allColors);
}
