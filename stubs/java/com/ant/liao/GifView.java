// Stand-in for the GIF view library com.ant.liao, written from this app's callers.
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows an image resource, looping it when it is an animated GIF (android.graphics.Movie); an
 * image that Movie can't read is shown as a plain drawable.
 */
public class GifView extends View {

    private Movie movie;
    private Drawable drawable;
    private long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImage(int resId) {
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        if (movie != null && (movie.width() <= 0 || movie.height() <= 0)) {
            movie = null;
        }
        drawable = movie == null ? getResources().getDrawable(resId) : null;
        movieStart = SystemClock.uptimeMillis();
        requestLayout();
        invalidate();
    }

    private int imageWidth() {
        return movie != null ? movie.width() : drawable != null ? drawable.getIntrinsicWidth() : 0;
    }

    private int imageHeight() {
        return movie != null ? movie.height() : drawable != null ? drawable.getIntrinsicHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(Math.max(imageWidth(), getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(imageHeight(), getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = imageWidth(), h = imageHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Fit inside the view, centred, keeping the aspect ratio.
        float scale = Math.min((float) getWidth() / w, (float) getHeight() / h);
        canvas.save();
        canvas.translate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
        canvas.scale(scale, scale);
        if (movie != null) {
            int duration = movie.duration() > 0 ? movie.duration() : 1000;
            movie.setTime((int) ((SystemClock.uptimeMillis() - movieStart) % duration));
            movie.draw(canvas, 0, 0);
            postInvalidateOnAnimation();
        } else {
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        canvas.restore();
    }
}
