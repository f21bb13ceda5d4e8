/*
 * Draws RGB_565 frames onto a SurfaceView's surface. A producer calls prepareBuffer with the frame
 * size, fills the returned direct ByteBuffer, then calls renderFrame, which copies the pixels into
 * a bitmap and draws it on a locked canvas. srcRect follows the bitmap size and dstRect the
 * surface size, and computeLayout turns them into a source crop or black bars that later frames
 * use. The first rendered frame starts FreezeMonitor on the main-looper handler, which reads
 * stats.frameCount; release removes it.
 */
package com.netease.nrtc.video2.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.netease.nrtc.engine.FrameBufferUtil;
import com.netease.nrtc.trace.OrcTrace;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class SurfaceRenderer implements SurfaceHolder.Callback{
	/**
	 * Shared across instances to give each renderer a distinct id for log lines.
	 */
	private static AtomicInteger instanceCounter = new AtomicInteger(0);
	private Bitmap bitmap = null;
	private ByteBuffer buffer = null;
	private Rect srcRect = new Rect();
	Rect dstRect = new Rect();
	private AtomicBoolean dirty = new AtomicBoolean(false);
	private SurfaceHolder holder;
	private int id;
	private int offsetX = 0;
	private int offsetY = 0;
	private int barX = 0;
	private int barY = 0;
	/**
	 * 1 crops to fill when source and surface share an orientation and letterboxes otherwise; 2
	 * always letterboxes; any other value stretches the whole source onto the whole surface.
	 */
	private int scaleMode = 1;
    RenderListener callback;
	private Rect drawSrc = new Rect();
	private Rect drawDst = new Rect();
    Handler handler = new Handler(Looper.getMainLooper());
    RenderStats stats = new RenderStats();
    /**
     * Cleared by release, so the next rendered frame queues the stats task again.
     */
    private boolean freezeScheduled = false;
    private final Runnable statsTask = new FreezeMonitor(this);
	
	public SurfaceRenderer(SurfaceView surfaceView, RenderListener listener) {
		holder = surfaceView.getHolder();
		Rect surfaceFrame = holder.getSurfaceFrame();
		
		if(!surfaceFrame.isEmpty()){
			dstRect.set(surfaceFrame);
		}		
		
		this.id = instanceCounter.addAndGet(1);
		OrcTrace.info("SurfaceRenderer", "create SurfaceRenderer(" + id +")");
		if (Build.VERSION.SDK_INT <= 11) {
			holder.setType(0);
		}
		holder.addCallback(this);
		freezeScheduled = false;
		callback = listener;
	}

	/**
	 * Paints each bar on both opposite edges of the full surface; returns false when there is no
	 * canvas or drawing throws.
	 */
	private boolean drawLetterbox(Canvas canvas) {
		if (canvas != null) {
			try {
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				
				if (barX != 0) {
					canvas.drawRect(0, 0, barX, dstRect.bottom, paint);
					canvas.drawRect(dstRect.right - barX, 0, dstRect.right, dstRect.bottom, paint);
				}
				if (barY != 0) {
					canvas.drawRect(0, 0, dstRect.right, barY, paint);
					canvas.drawRect(0, dstRect.bottom - barY, dstRect.right, dstRect.bottom, paint);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Only prepareBuffer calls this, after nulling the old bitmap, so the priority boost applies
	 * on every new size. srcRect is reset to the full bitmap for computeLayout.
	 */
	private Bitmap createBitmap(int w, int h) {
		OrcTrace.info("SurfaceRenderer", "SurfaceRenderer(" + id + ") CreateByteBitmap " + w + ":" + h);
		if (bitmap == null)
		{
			try {
				Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		srcRect.left = 0;
		srcRect.top = 0;
		srcRect.bottom = h;
		srcRect.right = w;
		return bitmap;
	}

	private void computeLayout()
	{
		// An empty rect means no frame or no surface yet; returning here avoids dividing by a zero
		// width and keeps the previous offsets and bars.
		if (srcRect.isEmpty() || dstRect.isEmpty()) {
			return;
		}

		int srcWidth = 0;
		int srcHeight = 0;
		int dstWidth = 0;
		int dstHeight = 0;
		float xSZ = 0;
		float ySZ = 0;
		int scale = 0;
		barY = 0;
		barX = 0;
		offsetY =0;
		offsetX =0;

		srcWidth = srcRect.width();
		srcHeight = srcRect.height();
		dstWidth = dstRect.width();
		dstHeight = dstRect.height();

		// Integer division yields 1 when height >= width; for a 640x480 source, 480/640 = 0.
		int srcTall = (srcHeight / srcWidth > 0 ? 1 : 0);
		int dstTall = (dstHeight / dstWidth > 0 ? 1 : 0);
		xSZ = (float)dstWidth / srcWidth;
		ySZ = (float)dstHeight / srcHeight;
		
		if (scaleMode == 1) {
			if (srcTall == dstTall) {
				// Same orientation, e.g. 640x480 on 1920x1080: xSZ 3, ySZ 2.25, so 1080/3 = 360
				// visible rows, scale 120, offsetY 60 rows cropped top and bottom.
				if (xSZ <= ySZ) {
					int width = (int) (dstWidth / ySZ + 0.5F);
					scale = srcWidth - width;
					offsetX = (int) ((scale / 2) + 0.5F);
				} else {
					int height = (int) (dstHeight / xSZ + 0.5F);
					scale = srcHeight - height;
					offsetY = (int) ((scale / 2) + 0.5F);
				}
			} else if (xSZ <= ySZ) {
				int height = (int) (srcHeight * xSZ + 0.5);
				scale = dstHeight - height;
				barY = (int) ((scale / 2) + 0.5F);
			} else {
				int width = (int) (srcWidth * ySZ + 0.5);
				scale = dstWidth - width;
				barX = (int) ((scale / 2) + 0.5F);
			}
		} else if (scaleMode == 2) {
			if (xSZ <= ySZ) {
				int height = (int) (srcHeight * xSZ + 0.5);
				scale = dstHeight - height;
				barY = (int) ((scale / 2) + 0.5F);
			} else {
				int width = (int) (srcWidth * ySZ + 0.5);
				scale = dstWidth - width;
				barX = (int) ((scale / 2) + 0.5F);
			}
		}
		dirty.set(false);
		OrcTrace.info("SurfaceRenderer", "SurfaceRenderer(" + id + ") offset (sx=" + offsetX + ",sy=" + offsetY + ",dx=" + barX + ",dy=" + barY + ")");
	}

	private void setSurfaceSize(int width, int height) {
		dstRect.right = (dstRect.left + width);
		dstRect.bottom = (dstRect.top + height);
		computeLayout();
	}

	/**
	 * Reallocates the bitmap and buffer only when the size changes, so same-size frames reuse
	 * both. clear() resets the position so the caller writes from the start.
	 */
	public final ByteBuffer prepareBuffer(int width, int height) {
		if ((bitmap == null) || (bitmap.getWidth() != width) || (bitmap.getHeight() != height)) {
			if (bitmap != null) {
				OrcTrace.info("SurfaceRenderer", "Render(" + id + ") Change (" + 
																							bitmap.getWidth() + "," + bitmap.getHeight() + "->" + width + "," + height + ")");
				bitmap.recycle();
				bitmap = null;
			}
			bitmap = createBitmap(width, height);
			buffer = ByteBuffer.allocateDirect(FrameBufferUtil.getBufferSize(7, width, height));
			computeLayout();
		}
		buffer.clear();
		return buffer;
	}
	
	public final void release() {
		if (holder != null) {
			holder.removeCallback(this);
		}
		handler.removeCallbacks(statsTask);
		freezeScheduled = false;
		OrcTrace.info("SurfaceRenderer", "release SurfaceRenderer(" + id +")");
	}
	
	/**
	 * Does nothing until prepareBuffer has run; any exception drops the frame without reporting
	 * it.
	 */
	public final void renderFrame() {
		if (buffer != null) {
			if(!freezeScheduled)
			{
				handler.removeCallbacks(statsTask);
				handler.post(statsTask);
				freezeScheduled = true;
			}
			try
			{
				// Rewinds so the pixel copy reads from position 0 after the caller's writes.
				buffer.rewind();
				bitmap.copyPixelsFromBuffer(buffer);
				if (bitmap != null && holder.getSurface().isValid() ) {
					drawSrc.set(srcRect);
					// Offsets crop the bitmap on each side; bars shrink the target to leave room
					// for the letterbox.
					drawSrc.inset(offsetX, offsetY);
					drawDst.set(dstRect);
					drawDst.inset(barX, barY);

					Canvas canvas = holder.lockCanvas();
					if ( canvas != null ) {
						drawLetterbox(canvas);
						canvas.drawBitmap(bitmap, drawSrc, drawDst, null);
						// Counted only when a canvas was obtained, so FreezeMonitor sees frames
						// actually drawn.
						stats.frameCount++;
						holder.unlockCanvasAndPost(canvas);
					}
				}
			} catch ( Exception e ) {
			}
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		setSurfaceSize(width, height);
		OrcTrace.info("SurfaceRenderer", "SurfaceRender(" + id + ") surfaceChanged width:" + width + " height:" + height + " src.left:" + srcRect.left
				+ " src.top:" + srcRect.top + " src.right:" + srcRect.right + " src.bottom:" + srcRect.bottom + " dst.left:" + dstRect.left
				+ " dst.top:" + dstRect.top + " dst.right:" + dstRect.right + " dst.bottom:" + dstRect.bottom);
		handler.post(new SurfaceChangedTask(this));
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// Nothing changes when lockCanvas returns null; otherwise dstRect takes the surface frame
		// size and the task is posted before the canvas is posted back.
		Canvas canvas = this.holder.lockCanvas();
		if (canvas != null) {
			Rect surfaceFrame = this.holder.getSurfaceFrame();
			if (surfaceFrame != null) {
				setSurfaceSize(surfaceFrame.right - surfaceFrame.left, surfaceFrame.bottom - surfaceFrame.top);
				OrcTrace.info("SurfaceRenderer", "SurfaceRenderer(" + id + ") surfaceCreated surface.left:" + surfaceFrame.left +
						" surface.top:" + surfaceFrame.top + " surface.right:" + surfaceFrame.right + " surface.bottom:" + surfaceFrame.bottom);
			}
			handler.post(new SurfaceCreatedTask(this));
			this.holder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		OrcTrace.info("SurfaceRenderer", "SurfaceRender(" + id + ") surfaceDestroyed");
		handler.post(new SurfaceDestroyedTask(this));
	}

    static final class RenderStats {
        int frameCount = 0;
    }
	
}
