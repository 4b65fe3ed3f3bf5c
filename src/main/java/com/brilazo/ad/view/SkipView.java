/*
 * Draws a circular skip button: a translucent ring, a filled inner circle, a centered title, and a
 * colored arc that sweeps clockwise from the top while a countdown runs. It notifies a listener
 * when tapped or when the countdown ends. Attaching to a window starts a CountDownTimer that ticks
 * every 8 ms; each tick sets max to the duration and progress to the elapsed milliseconds, and
 * setProgress invalidates so onDraw repaints the arc. onDraw reads the center, arc bounds and text
 * origin that onSizeChanged computes. Clicking, detaching or restarting the countdown cancels the
 * running timer.
 */
package com.brilazo.ad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.brilazo.ad.R;

public class SkipView extends View {

    /**
     * 未选中状态背景颜色
     */
    private int mUnProgressColor = Color.parseColor("#80000000");
    /**
     * 进度条颜色
     */
    private int mProGressColor = Color.parseColor("#d4100a");
    /**
     * 实心圆颜色
     */
    private int mSolidColor = Color.parseColor("#4d000000");
    /**
     * 文字颜色
     */
    private int mTextColor = Color.WHITE;
    /**
     * 实心圆
     */
    private Paint mPaint;
    /**
     * 进度条画笔
     */
    private Paint mProgressPaint;
    /**
     * 文字画笔
     */
    private TextPaint mTextPaint;
    /**
     * text x轴起始值
     */
    private float mStartX;
    /**
     * text y轴起始值
     */
    private float mStartY;
    /**
     * 小圆的半径
     */
    private int mSmallRadius;
    /**
     * 大圆的半径
     */
    private int mBigRadius;
    /**
     * 圆心x
     */
    private int mCx;
    /**
     * 圆心y
     */
    private int mCy;
    /**
     * 1dp的大小
     */
    private int mOneDp;
    /**
     * 圆弧画笔
     */
    private Paint mBigCiclePaint;
    /**
     * Bounds of the progress arc; created in onSizeChanged, so it is null until the view has been
     * sized.
     */
    private RectF rectF;

    /**
     * Receives skip() both on click and when the timer finishes; may be null, and each call site
     * checks for that.
     */
    private OnSkipListener onSkipListener;
    private CountDownTimer countDownTimer;
    private int progress = 0;
    private int max = 100;
    /**
     * Countdown length in milliseconds; each tick also copies it into max, so the default max of
     * 100 only holds until the first tick.
     */
    private int duration = 3200;
    private String title = "跳过";
    private float mTextSize;
    //开始角度
    private int mStartArg = -90;

    /**
     * Stops pending ticks and the pending onFinish; does nothing before a timer exists.
     */
    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public int getDuration() {
        return duration;
    }

    public int getMax() {
        return max;
    }

    /**
     * 获取当前进度
     *
     * @return
     */
    public int getProgress() {
        return progress;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public SkipView(Context context) {
        super(context);
        init();
    }

    public SkipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach starts a fresh countdown, so a view that is detached and reattached runs its
        // full duration again.
        startCountDown();
    }

    /**
     * Builds the paints from dp sizes: outer radius 16dp, inner radius 14dp, 2dp strokes; at a
     * density of 2.0 these are 32, 28 and 4 px.
     */
    private void init() {
        mPaint = new Paint();
        /**消除锯齿*/
        mPaint.setAntiAlias(true);
        mBigRadius = getDimensFromDip(getContext(), 16);
        mSmallRadius = getDimensFromDip(getContext(), 14);

        mProgressPaint = new Paint();
        /**消除锯齿*/
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setColor(mProGressColor);
        mProgressPaint.setStrokeWidth(getDimensFromDip(getContext(), 2));
        mProgressPaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new TextPaint();
        mTextPaint.setColor(mTextColor);
        mTextSize = getResources().getDimensionPixelSize(R.dimen.skip_title_size);
        mTextPaint.setTextSize(mTextSize);

        mOneDp = getDimensFromDip(getContext(), 1);
        mBigCiclePaint = new Paint();
        mBigCiclePaint.setAntiAlias(true);
        mBigCiclePaint.setStrokeWidth(getDimensFromDip(getContext(), 2));
        mBigCiclePaint.setStyle(Paint.Style.STROKE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first means the timer's onFinish cannot call skip() again after a
                // tap.
                cancelCountdown();
                if (onSkipListener != null) {
                    onSkipListener.skip();
                }
            }
        });
    }

    /**
     * 画大圆
     *
     * @param canvas
     */
    private void drawBigCicle(Canvas canvas) {
        mBigCiclePaint.setColor(mUnProgressColor);
        // The radius is reduced by 1dp because a stroke is centered on its path; a 2dp stroke at
        // 15dp covers 14dp to 16dp and stays inside the 16dp radius.
        canvas.drawCircle(mCx, mCy, mBigRadius - mOneDp, mBigCiclePaint);
    }

    /**
     * 画进度
     *
     * @param canvas
     */
    private void drawProgress(Canvas canvas) {
        // useCenter is false, so only the outline arc is drawn, with a sweep from getEndArg
        // starting at -90 degrees (12 o'clock).
        canvas.drawArc(rectF, mStartArg, getEndArg(), false, mProgressPaint);
    }

    /**
     * 画小圆
     *
     * @param canvas
     */
    private void drawSmallCicle(Canvas canvas) {
        mPaint.setColor(mSolidColor);
        canvas.drawCircle(mCx, mCy, mSmallRadius, mPaint);
    }

    /**
     * 画文字
     *
     * @param canvas
     */
    private void drawText(Canvas canvas) {
        canvas.drawText(title, mStartX, mStartY, mTextPaint);
    }

    /**
     * Multiplies dp by the display density and truncates; 1dp at a density of 1.5 gives 1.5, which
     * becomes 1 px.
     */
    int getDimensFromDip(Context context, float dip) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context
                        .getResources().getDisplayMetrics());
    }

    private int getEndArg() {
        // The sweep is progress/max of 360 degrees, truncated: progress 2400 with max 3200 gives
        // 270.
        return (int) (progress * 360 * 1.0f / max);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelCountdown();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paint order matters: ring, filled circle, title, then the arc last so it lies on top of
        // the ring.
        drawBigCicle(canvas);
        drawSmallCicle(canvas);
        drawText(canvas);
        drawProgress(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: for a 100x100 px view with a 32 px outer radius, the center is (50,50) and the
        // first rect spans 18 to 82 on both axes.
        mCx = w / 2;
        mCy = h / 2;
        rectF = new RectF();
        rectF.set(mCx - mBigRadius, mCy - mBigRadius, mCx - mBigRadius + 2 * mBigRadius, mCy - mBigRadius + 2 * mBigRadius);
        //X轴起始坐标 = 圆心坐标X-字体宽度/2
        int textWidth = (int) Math.ceil(mTextPaint.measureText(title, 0, title.length()));
        int cx = (int) (rectF.width() / 2);
        int dx = textWidth / 2;

        //y轴起始坐标 = 圆心坐标y-字体高度/2
        int cy = (int) (rectF.height() / 2);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();

        // （fontMetrics.bottom - fontMetrics.top）/ 2 - fontMetrics.bottom 为字体 Baseline 到中线的距离
        float dy = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        mStartX = cx - dx + mCx - mBigRadius;
        mStartY = (int) (cy + dy) + mCy - mBigRadius;
        // The rect is then shrunk by 1dp on each side so the arc stroke follows the same 15dp path
        // as the ring drawn in drawBigCicle.
        rectF.set(mCx - mBigRadius + mOneDp,
                mCy - mBigRadius + mOneDp,
                mCx - mBigRadius + 2 * mBigRadius - mOneDp,
                mCy - mBigRadius + 2 * mBigRadius - mOneDp);
    }

    /**
     * 设置倒计时
     *
     * @param duration
     */
    public void setDuration(int duration) {
        // Restarts the countdown at once with the new length, even before attach;
        // onAttachedToWindow then starts it again.
        this.duration = duration;
        startCountDown();
    }

    /**
     * 设置最大进度
     *
     * @param max
     */
    public void setMax(int max) {
        // Does not redraw; the next tick overwrites it with duration.
        this.max = max;
    }

    public void setOnSkipListener(OnSkipListener onSkipListener) {
        this.onSkipListener = onSkipListener;
    }

    /**
     * 设置当前进度
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        // Negative values are raised to 0; there is no upper bound, and invalidate() schedules the
        // arc redraw.
        this.progress = progress;
        if (this.progress < 0) {
            this.progress = 0;
        }
        invalidate();
    }

    public void setTextSize(float textSize) {
        // The text origin is only recomputed in onSizeChanged, so a new size changes the glyphs
        // but not the stored start point.
        this.mTextSize = textSize;
        mTextPaint.setTextSize(textSize);
        postInvalidate();
    }

    /**
     * 开始倒计时
     */
    public void startCountDown() {
        // Cancelling the previous timer keeps a single timer writing progress.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(duration, 8) {
            @Override
            public void onFinish() {
                // Sets progress to the full duration so the arc closes at 360 degrees even if the
                // last tick came early, then reports the skip.
                setProgress(duration);
                if (onSkipListener != null) {
                    onSkipListener.skip();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                setMax(duration);
                // Elapsed time becomes progress: duration 3200 with 800 ms left gives 2400, a 270
                // degree sweep.
                setProgress((int) (duration - millisUntilFinished));
            }
        };
        countDownTimer.start();
    }

    /**
     * Called from both the click handler and the timer's onFinish.
     */
    public interface OnSkipListener {
        public void skip();
    }
}
