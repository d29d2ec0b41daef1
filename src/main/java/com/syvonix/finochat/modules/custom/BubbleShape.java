/*
 * Builds a bubble outline from a rounded box and an optional triangle merged into one path, then
 * fills and strokes it in draw. The colours can change between draws, while the direction, sizes
 * and arrow visibility are fixed at construction.
 */
package com.syvonix.finochat.modules.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

/**
 * A chat bubble: a rounded box with a small arrow on the side of its sender, filled and outlined.
 */
public class BubbleShape extends Shape {
    public enum ArrowDirection { LEFT, RIGHT }

    private final ArrowDirection direction;
    private int solidColor;
    private int strokeColor;
    private final float strokeWidth;
    private final float arrowWidth;
    private final float radius;
    private final boolean showArrow;

    public BubbleShape(Context context, ArrowDirection direction, int solidColor, int strokeColor, int strokeWidth, boolean showArrow) {
        float density = context.getResources().getDisplayMetrics().density;
        this.direction = direction;
        this.solidColor = solidColor;
        this.strokeColor = strokeColor;
        // The outline is at least 1dp wide: a strokeWidth of 1 at density 3 becomes 3 pixels.
        this.strokeWidth = Math.max(strokeWidth, density);
        this.arrowWidth = 6 * density;
        this.radius = 6 * density;
        this.showArrow = showArrow;
    }

    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public ArrowDirection getDirection() {
        return direction;
    }

    private Path path() {
        // Width and height are the ones the drawable last gave the shape; without an arrow the box
        // fills them.
        float w = getWidth(), h = getHeight(), arrow = showArrow ? arrowWidth : 0;
        boolean left = direction == ArrowDirection.LEFT;
        RectF box = new RectF(left ? arrow : 0, 0, left ? w : w - arrow, h);
        Path path = new Path();
        path.addRoundRect(box, radius, radius, Path.Direction.CW);
        if (showArrow) {
            // 12 * arrowWidth / 6 is twice arrowWidth, that is 12dp. At density 2 and height 40,
            // top is min(24, 20) = 20 and the arrow spans 8 to 32.
            float top = Math.min(12 * arrowWidth / 6, h / 2);
            Path tip = new Path();
            tip.moveTo(left ? arrow : w - arrow, top - arrow);
            tip.lineTo(left ? 0 : w, top);
            tip.lineTo(left ? arrow : w - arrow, top + arrow);
            tip.close();
            // The triangle is merged into one path so the stroke traces the combined outline, with
            // no line across the arrow's base.
            path.op(tip, Path.Op.UNION);
        }
        return path;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        Path path = path();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(solidColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        canvas.drawPath(path, paint);
    }
}
