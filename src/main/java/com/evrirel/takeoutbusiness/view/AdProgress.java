/*
 * A custom View that draws an open red ring and rotates it to act as a spinner.
 */
package com.evrirel.takeoutbusiness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.utils.PhoneUtil;

/**
 * Loading spinner: an arc that show() sets turning and stop() halts; hide() makes it invisible.
 */
public class AdProgress extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public AdProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(PhoneUtil.dip2px(2));
        paint.setColor(getResources().getColor(R.color.color_red));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = paint.getStrokeWidth();
        // The rectangle is inset by the stroke width on every side so the stroke is not clipped at
        // the view's edges.
        rect.set(w, w, getWidth() - w, getHeight() - w);
        // 270 degrees leaves a quarter gap, which makes the turning visible.
        canvas.drawArc(rect, 0, 270, false, paint);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Turns about the view's centre, one full turn per second, at a steady speed and without
        // end. Each call starts a new animation in place of the running one.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    /**
     * Changes only visibility; any running animation stays set until stop().
     */
    public void hide() {
        setVisibility(INVISIBLE);
    }

    /**
     * Halts the turning but leaves the view visible.
     */
    public void stop() {
        clearAnimation();
    }
}
