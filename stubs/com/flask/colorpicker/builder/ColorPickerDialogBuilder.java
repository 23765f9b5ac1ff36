/*
 * Stand-in for a colour-picker dialog library's dialog builder: a small working replacement that
 * shows a grid of evenly spaced hues in a framework AlertDialog.
 */
package com.flask.colorpicker.builder;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

/**
 * Builds a dialog of density colour swatches. Each swatch's tag is its colour (Integer); a tap
 * selects it, and the positive button reports the selected colour, the first one at start.
 */
public class ColorPickerDialogBuilder {

    private static final int COLUMNS = 4;

    private final Context context;
    private String title;
    private int density;
    private OnColorSelectedListener colorListener;
    private String positiveText;
    private ColorPickerClickListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private int selectedColor;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    // Every wheel type is shown the same way.
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.colorListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        final GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        float scale = context.getResources().getDisplayMetrics().density;
        int size = (int) (48 * scale);
        int margin = (int) (6 * scale);
        grid.setPadding(margin, margin, margin, margin);
        View.OnClickListener cellClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedColor = (Integer) v.getTag();
                for (int i = 0; i < grid.getChildCount(); i++) {
                    mark(grid.getChildAt(i), grid.getChildAt(i) == v);
                }
                if (colorListener != null) {
                    colorListener.onColorSelected(selectedColor);
                }
            }
        };
        // Unlike the library, where density sets how many colour points the wheel draws, here it
        // is the number of swatches, whose hues are spread evenly around the full 360 degrees.
        for (int i = 0; i < density; i++) {
            int color = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
            View cell = new View(context);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            cell.setLayoutParams(params);
            cell.setTag(color);
            cell.setContentDescription("color " + i);
            cell.setOnClickListener(cellClick);
            mark(cell, i == 0);
            if (i == 0) {
                selectedColor = color;
            }
            grid.addView(cell);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(grid)
                .setNegativeButton(negativeText, negativeListener);
        if (positiveListener != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This stub reports only the selected colour in allColors.
                    positiveListener.onClick(dialog, selectedColor, new Integer[]{selectedColor});
                }
            });
        }
        return builder.create();
    }

    // The selected swatch is View.isSelected() and drawn with a thick dark border.
    private void mark(View cell, boolean selected) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setColor((Integer) cell.getTag());
        swatch.setStroke(selected ? (int) (4 * context.getResources().getDisplayMetrics().density) : 1,
                selected ? Color.DKGRAY : Color.LTGRAY);
        cell.setBackground(swatch);
        cell.setSelected(selected);
    }
}
