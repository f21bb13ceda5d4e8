// Stand-in for android-gif-drawable (pl.droidsonroids.gif): no native decoder here, so it draws the GIF's first frame still.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable {

    private final Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public GifDrawable(String path) throws IOException {
        this(decode(path), path);
    }

    public GifDrawable(FileDescriptor fd) throws IOException {
        this(BitmapFactory.decodeFileDescriptor(fd), "file descriptor");
    }

    private static Bitmap decode(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    private GifDrawable(Bitmap frame, String source) throws IOException {
        if (frame == null) {
            throw new IOException("cannot decode " + source);
        }
        this.frame = frame;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws the same decoded frame every time, so the image stays still, unlike
        // android-gif-drawable, which animates through the GIF's frames.
        canvas.drawBitmap(frame, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
