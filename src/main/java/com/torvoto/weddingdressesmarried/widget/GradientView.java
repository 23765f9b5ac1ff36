package com.torvoto.weddingdressesmarried.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour strip for the colour picker. By default it shows the hue spectrum; the view
 * handed to setBrightnessGradientView shows the current hue from black through full colour to
 * white instead. A touch reports the colour of the column under the finger.
 */
public class GradientView extends View {
    private final Paint paint = new Paint();
    private GradientView brightnessView;
    private ColorChangeListener listener;
    private boolean brightness;
    private float hue;

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBrightnessGradientView(GradientView view) {
        brightnessView = view;
        view.brightness = true;
        view.invalidate();
    }

    public void setOnColorChangedListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The colour drawn in the given pixel column: the hue at that point of the spectrum, or for a
     * brightness strip black at the left, the full hue in the middle and white at the right.
     */
    private int colorAt(int column) {
        float t = getWidth() > 1 ? column / (float) (getWidth() - 1) : 0;
        if (!brightness) {
            return Color.HSVToColor(new float[]{360 * t, 1, 1});
        }
        return Color.HSVToColor(new float[]{hue, Math.min(1, 2 - 2 * t), Math.min(1, 2 * t)});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int x = 0; x < getWidth(); x++) {
            paint.setColor(colorAt(x));
            canvas.drawRect(x, 0, x + 1, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int column = Math.max(0, Math.min(getWidth() - 1, (int) event.getX()));
            int color = colorAt(column);
            if (brightnessView != null) {
                brightnessView.hue = 360f * column / Math.max(1, getWidth() - 1);
                brightnessView.invalidate();
            }
            if (listener != null) {
                listener.onColorChanged(this, color);
            }
        }
        return true;
    }

    public interface ColorChangeListener {
        void onColorChanged(GradientView gradientView, int color);
    }
}
