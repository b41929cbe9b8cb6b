/*
 * Draws a 3x3 grid of dots and records a gesture in the pattern buffer. A press clears the buffer.
 * Each touch point near an unchosen dot appends that dot's index, and onDraw colours the chosen
 * dots and joins them in order. On lift, the listener receives the collected string. The buffer is
 * the only state shared by touch handling and drawing, and it holds each index at most once.
 */
package com.solvodor.gestureSecurity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手势密码九宫格：按下或滑过的点依次选中，抬起时把选中点的序号（0-8）连成字符串回调，如 "0148"
 */
public class LockPatternView extends View {

    public interface OnPatternListener {
        void onPattern(String pattern);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder pattern = new StringBuilder();
    private OnPatternListener listener;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * Column centre: i % 3 picks the column, which sits at 1/6, 3/6 or 5/6 of the width. For
     * example, i = 5 on a 600 px wide view gives 600 * 5 / 6 = 500.
     */
    private float x(int i) {
        return getWidth() * (i % 3 * 2 + 1) / 6f;
    }

    /**
     * Row centre uses i / 3 in the same sixths, so i = 5 is row 1 and sits at height * 3 / 6.
     */
    private float y(int i) {
        return getHeight() * (i / 3 * 2 + 1) / 6f;
    }

    /**
     * The radius is a twelfth of the shorter side, so a diameter is at most a sixth while centres
     * are a third apart, and dots cannot overlap.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 12f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 9; i++) {
            // A dot is blue when its digit occurs in the pattern string and gray otherwise.
            paint.setColor(pattern.indexOf(String.valueOf(i)) < 0 ? Color.GRAY : Color.BLUE);
            canvas.drawCircle(x(i), y(i), radius(), paint);
        }
        // Each dot is joined to the one chosen before it. Subtracting '0' turns a char back into
        // an index, which works because every index is one digit from 0 to 8.
        for (int k = 1; k < pattern.length(); k++) {
            int a = pattern.charAt(k - 1) - '0';
            int b = pattern.charAt(k) - '0';
            canvas.drawLine(x(a), y(a), x(b), y(b), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new press starts an empty pattern, and the press point is still hit-tested below,
            // so it can pick the first dot.
            pattern.setLength(0);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Lifting without having touched any dot reports nothing.
            if (pattern.length() > 0 && listener != null) {
                listener.onPattern(pattern.toString());
            }
            return true;
        }
        // The hit area is 1.5 times the drawn radius, and dots already in the pattern are skipped,
        // so no index repeats.
        for (int i = 0; i < 9; i++) {
            if (Math.hypot(event.getX() - x(i), event.getY() - y(i)) < radius() * 1.5
                    && pattern.indexOf(String.valueOf(i)) < 0) {
                pattern.append(i);
                invalidate();
            }
        }
        return true;
    }
}
