/*
 * Draws the activity's background bitmap through a shader, at a fixed height taken from a
 * dimension resource. A bitmap must first be passed to setBitmap to set up the shader. scrollTo
 * then shifts the shader vertically and redraws. Drawing and scrolling do nothing until both that
 * bitmap and the activity's background bitmap exist.
 */
package com.gardafen.members.sdk.views;

import ai.DimenIds;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import com.gardafen.members.sdk.MainActivity;

public final class ScrollingBitmapView extends View {
    private Bitmap bitmap;
    private MainActivity activity;
    private Shader shader;
    private Paint paint = new Paint();
    private Matrix matrix = new Matrix();

    public ScrollingBitmapView(MainActivity mainActivity) {
        super(mainActivity);
        this.activity = mainActivity;
        // Layer type 2 is LAYER_TYPE_HARDWARE.
        setLayerType(2, null);
    }

    /**
     * Moves the shader up by y pixels: scrollTo(120) translates it by (0, -120).
     */
    public void scrollTo(int y) {
        if (this.activity.backgroundBitmap == null || this.bitmap == null) {
            return;
        }
        this.matrix.setTranslate(0.0f, -y);
        this.shader.setLocalMatrix(this.matrix);
        this.paint.setShader(this.shader);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = this.activity.backgroundBitmap;
        if (bitmap == null || this.bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, this.paint);
    }

    /**
     * Keeps the width from the parent's measure spec but always forces the height from the
     * bitmapViewHeight resource.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getResources().getDimensionPixelSize(DimenIds.bitmapViewHeight));
    }

    /**
     * A null bitmap is ignored, keeping the current shader. The shader is clamped, so edge pixels
     * repeat beyond the bitmap's bounds.
     */
    public void setBitmap(Bitmap newBitmap) {
        if (newBitmap == null) {
            return;
        }
        this.bitmap = newBitmap;
        Bitmap copy = Bitmap.createBitmap(newBitmap);
        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        BitmapShader bitmapShader = new BitmapShader(copy, tileMode, tileMode);
        this.shader = bitmapShader;
        this.paint.setShader(bitmapShader);
        invalidate();
    }
}
