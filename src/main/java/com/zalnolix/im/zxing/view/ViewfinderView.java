/*
 * Draws the scanner overlay: a darkened mask outside CameraManager's framing rectangle, white
 * corner brackets, a red scan line, a hint text and dots for possible result points. Points arrive
 * through addPossibleResultPoint into a volatile set, which onDraw swaps out for a fresh one each
 * frame. The drawn set becomes the previous generation, shown smaller and fainter on the next
 * frame. While no result bitmap is set, each onDraw schedules a redraw of the frame area after
 * frameDelay milliseconds, which animates the scan line. drawResultBitmap replaces the animation
 * with a still image and ends the rescheduling, and drawViewfinder resumes it.
 */
package com.zalnolix.im.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.zalnolix.im.R;
import com.zalnolix.im.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial transparency outside it, as well as the laser scanner animation and result points.
 */
public final class ViewfinderView extends View {

    private static final String LOG_TAG = "log";
    /**
     * Milliseconds between animation frames, passed to postInvalidateDelayed.
     */
    private static final long frameDelay = 10L;
    private static final int maxAlpha = 255;
    private static final int cornerThickness = 10; // 四个角的线宽
    /**
     * Radius in pixels of current-generation points; the previous generation is drawn at half
     * this, 3 px.
     */
    private static final int bigResultPointRadius = 6;
    /**
     * Pixels the scan line moves down per frame.
     */
    private static final int scanLineStep = 5;
    private static final int framePadding = 5;
    /**
     * Scaled by density, e.g. 14 × 3.0 gives 42 px text.
     */
    private static final int hintTextSize = 14;
    /**
     * Gap below the frame bottom to the text baseline, also scaled by density.
     */
    private static final int hintMargin = 30;
    /**
     * Static, so each constructed instance overwrites the value shared by all instances.
     */
    private static float density;
    /**
     * False until the first onDraw with a non-null frame, which seeds scanLineY at the frame top.
     */
    boolean initialized;
    private Paint paint;
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private final int possiblePointColor;
    /**
     * Volatile because onDraw replaces this reference while addPossibleResultPoint adds to
     * whichever set it currently holds.
     */
    private volatile Collection<ResultPoint> possibleResultPoints;
    /**
     * Read and written only in onDraw; it holds the set drawn on the previous frame.
     */
    private Collection<ResultPoint> lastPossibleResultPoints;

    private int scanLineY; //扫描线纵坐标

    private int cornerLength;
    private TextPaint textPaint;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 获取屏幕密度，来对应大小，为了考虑适配
        // Initialize these once for performance rather than calling them every time in onDraw().
        Resources resources = getResources();
        density = context.getResources().getDisplayMetrics().density;
        // Corner bracket length of 20 density-independent units, e.g. 40 px at density 2.0;
        // cornerThickness is not scaled.
        cornerLength = (int) (20 * density);
        paint = new Paint();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        possiblePointColor = resources.getColor(R.color.possible_result_points);
        possibleResultPoints = new HashSet<ResultPoint>(5);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Before the camera supplies a framing rect nothing is drawn and no redraw is scheduled,
        // so another invalidate is needed to start the animation.
        Rect frame = CameraManager.get().getFramingRect();
        if (frame == null) {
            return;
        }

        if (!initialized) {     // 画第一条横线
            initialized = true;
            scanLineY = frame.top;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);//当扫描成功，结果图像不为空
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) { // 画出上一次扫描成功的bitmap
            paint.setAlpha(maxAlpha);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {
            paint.setColor(Color.WHITE);
            // Each corner is two bars, one cornerLength wide and cornerThickness tall, the other
            // the reverse, drawn inside the frame.
            canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerThickness, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + cornerThickness, frame.top + cornerLength, paint);
            canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerThickness, paint);
            canvas.drawRect(frame.right - cornerThickness, frame.top, frame.right, frame.top + cornerLength, paint);
            canvas.drawRect(frame.left, frame.bottom - cornerThickness, frame.left + cornerLength, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerThickness, frame.bottom, paint);
            canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerThickness, frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - cornerThickness, frame.bottom - cornerLength, frame.right, frame.bottom, paint);
            paint.setColor(Color.RED);
            // The line wraps to the top once it reaches the bottom, e.g. with top 100 and bottom
            // 400 it resets on the 60th step.
            scanLineY += scanLineStep;
            if (scanLineY >= frame.bottom) {
                scanLineY = frame.top;
            }
            // 扫描线画在 scanLineY 上下各 3 像素的范围内
            canvas.drawRect(frame.left + framePadding, scanLineY - 3, frame.right - framePadding, scanLineY + 3, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(hintTextSize * density);
            paint.setAntiAlias(true);
            String text = "将二维码放入框内，即可自动扫描";
            // The text is centred horizontally, e.g. a canvas 1080 wide and text 600 wide gives x
            // = 240.
            float textWidth = measureText(hintTextSize * density, text);
            canvas.drawText(text, (width - textWidth) / 2f, frame.bottom + hintMargin * density, paint);
            // Both references are captured before the swap so this frame draws a stable pair.
            Collection<ResultPoint> currentPossible = possibleResultPoints;
            Collection<ResultPoint> currentLast = lastPossibleResultPoints;
            // With no new points, the previous generation is dropped, so a faint dot lasts only
            // one frame after its source stops.
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                // New points now go into this fresh set, and the captured set becomes next frame's
                // faint generation.
                possibleResultPoints = new HashSet<>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(maxAlpha);
                paint.setColor(getResources().getColor(R.color.white));
                // Locking matches addPossibleResultPoint, which may still hold this set's
                // reference and be adding to it.
                synchronized (currentPossible) {
                    for (ResultPoint point : currentPossible) {
                        // Point coordinates are offset by the frame's top-left corner, so they are
                        // treated as relative to the frame.
                        canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), bigResultPointRadius, paint);
                    }
                }
            }
            // The previous generation is drawn at half alpha (127) in possiblePointColor with
            // radius 3.
            if (currentLast != null) {
                paint.setAlpha(maxAlpha / 2);
                paint.setColor(possiblePointColor);
                synchronized (currentLast) {
                    for (ResultPoint point : currentLast) {
                        canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), bigResultPointRadius / 2, paint);
                    }
                }
            }
            // Request another update at the animation interval, but only
            // repaint the laser line,
            // not the entire viewfinder mask.
            postInvalidateDelayed(frameDelay,
                    frame.left,
                    frame.top,
                    frame.right,
                    frame.bottom);
        }
    }

    /**
     * Clearing the bitmap makes the next onDraw take the animated branch, which restarts the
     * delayed redraws.
     */
    public void drawViewfinder() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * Once set, onDraw shows this bitmap in the frame and schedules no more animation frames.
     */
    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        // The volatile field is read once so the lock and the add act on the same set even if
        // onDraw swaps it in between.
        Collection<ResultPoint> points = possibleResultPoints;
        synchronized (points) {
            points.add(point);
        }
    }

    /**
     * Uses its own lazily created TextPaint, leaving the drawing paint's state untouched.
     */
    private float measureText(float textSize, String text) {
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        textPaint.setTextSize(textSize);
        return textPaint.measureText(text);
    }
}
