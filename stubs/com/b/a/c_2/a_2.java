/*
 * Stand-in for a colour-picker dialog library's wheel type: part of a small working replacement.
 */
package com.b.a.c_2;

/**
 * Look of the colour choices; the replacement shows every type as the same grid of swatches.
 */
public enum a_2 {
    FLOWER
}
