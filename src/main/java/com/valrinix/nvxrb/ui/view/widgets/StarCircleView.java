/*
 * onDraw paints an outer ring of 12 dots and an inner ring of 8 with one white paint. rotate only
 * stores the two angles and asks for a redraw.
 */
package com.valrinix.nvxrb.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two rings of dots around the centre: rotate(a, b) turns the inner ring to a degrees and the
 * outer ring to b degrees.
 */
public class StarCircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float innerAngle;
    private float outerAngle;

    public StarCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void rotate(float inner, float outer) {
        innerAngle = inner;
        outerAngle = outer;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float dot = Math.min(cx, cy) / 16f;
        // The ring is pulled in by one dot radius so the outer dots stay inside the view. For
        // example, 320 × 320 gives a dot of 10, a radius of 150, and an inner ring at 112.5 with
        // dots of 7.5.
        float radius = Math.min(cx, cy) - dot;
        drawRing(canvas, cx, cy, radius, 12, outerAngle, dot);
        drawRing(canvas, cx, cy, radius * 0.75f, 8, innerAngle, dot * 0.75f);
    }

    private void drawRing(Canvas canvas, float cx, float cy, float radius, int count, float angle, float dot) {
        for (int i = 0; i < count; i++) {
            // Dot i sits at angle + 360·i/count degrees. 0 points right, and because y grows
            // downward, positive angles turn clockwise.
            double a = Math.toRadians(angle + 360f * i / count);
            canvas.drawCircle(cx + (float) (radius * Math.cos(a)), cy + (float) (radius * Math.sin(a)), dot, paint);
        }
    }
}
