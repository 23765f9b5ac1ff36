/*
 * Stand-in for a colour-picker dialog library's colour listener: part of a small working replacement.
 */
package com.b.a;

/**
 * Told of each colour tapped in the picker.
 */
public interface d {

    void a(int color);
}
