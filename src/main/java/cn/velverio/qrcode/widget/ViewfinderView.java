/*
 * Draws a scanner overlay. Everything outside a framing rectangle is dimmed with half-transparent
 * black, a frame drawable fills the rectangle, and while animating a laser drawable moves down the
 * rectangle and wraps back to the top. setFramingRect sets the rectangle, the frame bounds, and
 * the laser's travel range and speed, and it must come before any laser drawing. startAnimation
 * and stopAnimation flip an atomic flag. Each onDraw that sees the flag set reposts an invalidate
 * for the frame area 20 ms later, so clearing the flag ends the loop after the current frame.
 */
package cn.velverio.qrcode.widget;

import resources.DimenRes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

import app.common.CommonParams;

public final class ViewfinderView extends View {
    protected Drawable frameDrawable;
    protected Drawable laserDrawable;
    protected int scanHeight;
    protected double scanSpeed;
    protected int laserHeight;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameDrawable = super.getResources().getDrawable(
                DimenRes.scanFrame);

        // 扫描线图片，动画时在扫描框内上下移动
        laserDrawable = super.getResources().getDrawable(
                DimenRes.scanLaser);

        // If no bitmap comes back, laserHeight stays 0 and the laser is drawn with no height.
        if (CommonParams.getBitmap(laserDrawable) != null) {
            laserHeight = CommonParams.getBitmap(laserDrawable)
                    .getHeight();
        }
    }

    protected AtomicBoolean animating = new AtomicBoolean(false);
    protected long animationStart = 0;

    public void startAnimation() {
        // A second start while running returns here and leaves the start time unchanged.
        if (!this.animating.compareAndSet(false, true)) {
            return;
        }

        this.animationStart = System.currentTimeMillis();

        // With no frame yet, nothing is posted. setFramingRect invalidates, so the first
        // draw after the frame is set starts the loop.
        if (this.framingRect != null) {
            super.postInvalidateDelayed(
                    20, this.framingRect.left,
                    this.framingRect.top, this.framingRect.right,
                    this.framingRect.bottom);
        }
    }

    public void stopAnimation() {
        this.animating.set(false);
    }

    protected final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * An alpha of 0x7F out of 0xFF makes the black mask about half opaque.
     */
    protected final int maskColor = 0x7F000000;

    @Override
    public void onDraw(Canvas canvas) {
        int bw = super.getWidth(), bh = super.getHeight();
        this.maskPaint.setColor(this.maskColor);
        if (this.framingRect == null) {
            canvas.drawRect(0, 0, bw, bh, this.maskPaint);
            return;
        } else {

            // 画掩码层
            canvas.drawRect(0, 0, bw, this.framingRect.top, this.maskPaint);
            canvas.drawRect(0, this.framingRect.top, this.framingRect.left, this.framingRect.bottom, this.maskPaint);
            canvas.drawRect(this.framingRect.right, this.framingRect.top, bw, this.framingRect.bottom, this.maskPaint);
            canvas.drawRect(0, this.framingRect.bottom, bw, bh, this.maskPaint);

            // 画边框
            this.frameDrawable.draw(canvas);

            // Draw the laser drawable
            if (this.animating.get()) {

                long now = System.currentTimeMillis();
                long timeElapsed = now - this.animationStart;
                // With a 400px frame and a 20px laser, scanHeight is 380 and the speed is 380/3000
                // px per ms; after 4500 ms the product is 570, and 570 % 380 puts the laser 190px
                // below the frame top.
                int paddingY =
                        (int) (timeElapsed * this.scanSpeed) % this.scanHeight;
                this.laserDrawable.setBounds(
                        this.framingRect.left,
                        this.framingRect.top + paddingY,
                        this.framingRect.right,
                        this.framingRect.top + paddingY
                                + this.laserHeight);
                this.laserDrawable.draw(canvas);

                super.postInvalidateDelayed(
                        20, this.framingRect.left,
                        this.framingRect.top, this.framingRect.right,
                        this.framingRect.bottom);
            }
        }
    }

    protected Rect framingRect;

    /**
     * 重绘扫描框边框
     */
    public void setFramingRect(Rect framingRect) {
        this.framingRect = framingRect;
        // framingRect must not be null, since its bounds and height are read at once.
        this.frameDrawable.setBounds(framingRect);
        // Subtracting the laser height keeps the laser's bottom edge inside the frame at the end
        // of each pass.
        this.scanHeight =
                framingRect.height() - this.laserHeight;
        // 扫描线每3000毫秒走完一次可移动高度
        this.scanSpeed =
                this.scanHeight / 3000.0;
        super.invalidate();
    }
}
