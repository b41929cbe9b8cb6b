/*
 * Draws finger strokes into an offscreen bitmap that onDraw copies to the screen, and writes that
 * bitmap to a PNG file. Each segment's width follows the finger speed, smoothed against the
 * previous width. A bounding rectangle grows to cover everything written. save uses that rectangle
 * to crop the output or to refuse an empty signature. clear empties both the bitmap and the
 * rectangle.
 */
package com.solvodor.handwrite.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写板：手指书写，笔画越快越细（在最小和最大画笔宽度之间），保存为PNG
 */
public class HandWriteView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * lastWidth carries the smoothed stroke width from one touch event to the next and is reset to
     * maxWidth at every press.
     */
    private float minWidth = 10, maxWidth = 20, lastWidth;
    private float lastX, lastY;
    private long lastTime;
    /** 书写范围，null表示还没有书写 */
    private RectF bounds;

    public HandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPaintWidth(int min, int max) {
        minWidth = min;
        maxWidth = max;
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    /**
     * Creates the bitmap lazily at the view's size at that moment, at least 1x1 so createBitmap
     * never gets a zero size. Nothing here recreates it when the view is later resized.
     */
    private Canvas getDrawCanvas() {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        return canvas;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // Every stroke starts with the widest pen, so its first segments are thick until
                // speed pulls the width down.
                lastWidth = maxWidth;
                lastTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Elapsed time is at least 1 ms, so two events with the same time cannot divide by
                // zero.
                long time = Math.max(event.getEventTime() - lastTime, 1);
                float speed = (float) Math.hypot(x - lastX, y - lastY) / time;
                // Speed in px/ms maps linearly onto width: 0 gives maxWidth and 3 or more gives
                // minWidth. With the defaults 10 and 20, speed 1.5 gives 20 - 10 * 0.5 = 15.
                float width = maxWidth - (maxWidth - minWidth) * Math.min(speed / 3f, 1f);
                // Smoothing keeps 70% of the previous width. From 20 toward a target of 15 the
                // next width is 20 * 0.7 + 15 * 0.3 = 18.5, so the line thins gradually.
                lastWidth = lastWidth * 0.7f + width * 0.3f;
                paint.setStrokeWidth(lastWidth);
                getDrawCanvas().drawLine(lastX, lastY, x, y, paint);
                lastTime = event.getEventTime();
                break;
            // Other actions draw nothing and leave bounds and the last point unchanged.
            default:
                return true;
        }
        // The first point handled since creation or clear seeds the rectangle, and a bare press
        // already counts as writing.
        if (bounds == null) {
            bounds = new RectF(x, y, x, y);
        }
        // Both ends of the segment are added. On a press, lastX and lastY were just set to the new
        // point, so only that point is added.
        bounds.union(lastX, lastY);
        bounds.union(x, y);
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /**
     * Pixels are erased to transparent but the bitmap is kept. Resetting bounds makes a save with
     * isSign fail again until something new is written.
     */
    public void clear() {
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        bounds = null;
        invalidate();
    }

    public void save(String path) throws IOException {
        save(path, false, 0, false);
    }

    /**
     * @param clearBlank 是否只保存书写范围（清除周围的白边）
     * @param blank 书写范围外保留的宽度
     * @param isSign 是否必须有签名，没有书写时抛出IOException
     */
    public void save(String path, boolean clearBlank, int blank, boolean isSign) throws IOException {
        // With isSign, saving is refused when nothing has been touched since creation or clear.
        if (isSign && bounds == null) {
            throw new IOException("没有签名");
        }
        // Makes sure a bitmap exists, so saving before any touch writes a blank transparent image
        // the size of the view.
        getDrawCanvas();
        Bitmap out = bitmap;
        if (clearBlank && bounds != null) {
            // The margin is the requested blank plus half the widest pen, so a thick stroke on the
            // rectangle's edge is not cut. For example, blank 5 with maxWidth 20 pads 15 px on
            // each side.
            float pad = blank + maxWidth / 2;
            int left = (int) Math.max(bounds.left - pad, 0);
            int top = (int) Math.max(bounds.top - pad, 0);
            int right = (int) Math.min(bounds.right + pad, bitmap.getWidth());
            int bottom = (int) Math.min(bounds.bottom + pad, bitmap.getHeight());
            // Edges were clamped to the bitmap, and a width or height below 1 is raised to 1 so
            // createBitmap accepts it.
            out = Bitmap.createBitmap(bitmap, left, top, Math.max(right - left, 1), Math.max(bottom - top, 1));
        }
        // The stream is closed in finally even if compress throws. Quality 100 has no effect on
        // PNG, which is lossless.
        FileOutputStream stream = new FileOutputStream(path);
        try {
            out.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            stream.close();
        }
    }
}
