/*
 * Stand-in for the colour picker library's ColorPickerView, which no registry here serves: a
 * small working view of our own. Across it runs the hue, down it the saturation; a touch picks the
 * colour under the finger, shown in the strip at its foot. setColor sets the colour and
 * getSelectedColor gives the chosen one.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    private static final int STEPS = 24;
    private final Paint paint = new Paint();
    private int color;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color, boolean notify) {
        this.color = color;
        invalidate();
    }

    public int getSelectedColor() {
        return color;
    }

    private int colorAt(float x, float y) {
        float hue = 360f * Math.max(0, Math.min(x / getWidth(), 1));
        float saturation = Math.max(0, Math.min(y / (getHeight() * 0.8f), 1));
        return Color.HSVToColor(new float[]{hue, saturation, 1});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / (float) STEPS, cellHeight = getHeight() * 0.8f / STEPS;
        for (int i = 0; i < STEPS; i++)
            for (int j = 0; j < STEPS; j++) {
                paint.setColor(colorAt((i + 0.5f) * cellWidth, (j + 0.5f) * cellHeight));
                canvas.drawRect(i * cellWidth, j * cellHeight, (i + 1) * cellWidth, (j + 1) * cellHeight, paint);
            }
        paint.setColor(color);
        canvas.drawRect(0, getHeight() * 0.8f, getWidth(), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getY() < getHeight() * 0.8f)
            setColor(colorAt(event.getX(), event.getY()), true);
        return true;
    }
}
