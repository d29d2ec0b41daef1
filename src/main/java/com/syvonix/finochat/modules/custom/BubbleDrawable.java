/*
 * Wraps a BubbleShape in a ShapeDrawable whose padding depends on the arrow's side.
 */
package com.syvonix.finochat.modules.custom;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;

/**
 * Draws a BubbleShape, padded so the text keeps clear of the arrow.
 */
public class BubbleDrawable extends ShapeDrawable {

    public BubbleDrawable(Context context, BubbleShape shape) {
        super(shape);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        int arrow = (int) (6 * context.getResources().getDisplayMetrics().density);
        boolean left = shape.getDirection() == BubbleShape.ArrowDirection.LEFT;
        // The arrow's 6dp is added on the arrow side only; at density 2 a left bubble gets padding
        // 32, 20, 20, 20.
        setPadding(pad + (left ? arrow : 0), pad, pad + (left ? 0 : arrow), pad);
    }

    @Override
    public BubbleShape getShape() {
        return (BubbleShape) super.getShape();
    }
}
