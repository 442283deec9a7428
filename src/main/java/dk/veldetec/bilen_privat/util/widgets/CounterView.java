/*
 * A circular progress widget that stacks a full-size CircleDrawer under a centered column holding
 * a percentage label and a two-line status footer. Callers feed progress through
 * setStartPercentage or updateProgress. Both store percentToShow, which CircleDrawer.onDraw reads
 * to sweep a yellow arc, and both refresh the labels through setTextTimeLeft. Every constructor
 * runs init first, which creates the labels, the drawer and the shared Paint that the other
 * methods use. Once progress reaches 100, the listener's onComplete fires and the value is clamped
 * to 100.
 */
package dk.veldetec.bilen_privat.util.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.models.NScreenDependentContainer;
import dk.taltaren.models.NScreenDependentItem;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;

public class CounterView extends FrameLayout {

    private String TAG = CounterView.class.getSimpleName();
    private TextView percentageTv;
    private TextView footerTv;
    private CircleDrawer mCircleDrawer;
    private Paint mPaint;
    private RectF circleRectF;
    /**
     * Android canvas angles start at 3 o'clock and run clockwise, so 270 puts the arc's start at
     * 12 o'clock.
     */
    private int START_ANGLE = 270;
    private int CIRCLE_PADDING = NScreenParameters.getDP(8);

    private float percentToShow;
    private int descreaseAnimationCounter;
    private int endAnimationCounter;
    private boolean isPreAnimationEnable;
    private boolean isIncreaseAnimationEnabled = true;
    private boolean isDescreaseAnimationEnabled;
    private CounterViewAnimationListener mCounterViewAnimationListener;
    private float lastPercentageTextUpdate = 0;

    public CounterView(Context context) {
        super(context);
        init(context);
    }

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CounterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context mContext) {
        // Registers per-screen text sizes under the "footer" and "percentage" keys, which are read
        // back a few lines below to size the two labels.
        NScreenDependentContainer.getIntance().putItem("footer",
                new NScreenDependentItem(NScreenParameters.getDP(20), NScreenParameters.getDP(16),
                        NScreenParameters.getDP(12), NScreenParameters.getDP(8), NScreenParameters.getDP(6)));
        NScreenDependentContainer.getIntance().putItem("percentage",
                new NScreenDependentItem(NScreenParameters.getDP(96), NScreenParameters.getDP(72),
                        NScreenParameters.getDP(48), NScreenParameters.getDP(36), NScreenParameters.getDP(24)));
        percentageTv = new TextView(mContext);
        percentageTv.setTextSize(NScreenDependentContainer.getIntance().getItem("percentage").getSize());
        percentageTv.setTextColor(getResources().getColor(R.color.color_dark_text));
        percentageTv.setGravity(Gravity.CENTER_HORIZONTAL);

        footerTv = new TextView(mContext);
        footerTv.setTextSize(NScreenDependentContainer.getIntance().getItem("footer").getSize());
        footerTv.setLines(2);
        footerTv.setMaxLines(2);
        footerTv.setTextColor(getResources().getColor(R.color.color_dark_text));
        footerTv.setGravity(Gravity.CENTER_HORIZONTAL);
        footerTv.setText(App.data.translation.registerDamagePagePackingFile);

        App.setFont('r', footerTv, percentageTv);

        LinearLayout.LayoutParams llLpCenter =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llLpCenter.gravity = Gravity.CENTER;

        LinearLayout ll = new LinearLayout(getContext());
        ll.setLayoutParams(llLpCenter);
        ll.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams flLpCenter = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flLpCenter.gravity = Gravity.CENTER;

        mCircleDrawer = new CircleDrawer(mContext);
        // The drawer is added before the label column, so the arcs are drawn beneath the text.
        this.addView(mCircleDrawer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        ll.addView(percentageTv, llLpCenter);
        ll.addView(footerTv, llLpCenter);

        this.addView(ll, flLpCenter);

        // This one Paint is shared by every draw call, and onDraw changes its stroke width between
        // the track circle and the progress arc.
        mPaint = new Paint();
        mPaint.setStyle(Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Join.ROUND);
        mPaint.setStrokeCap(Cap.ROUND);
        mPaint.setColor(getResources().getColor(R.color.color_yellow));
    }

    public void setStartPercentage(float percentToShow) {
        this.percentToShow = percentToShow;

        // The cast truncates the value, so 99.9 is shown as "99%" with the "sending" footer.
        setTextTimeLeft((int) percentToShow);
        mCircleDrawer.invalidate();
    }

    public void setTimeToLastValue() {
        setTextTimeLeft((int)percentToShow);
        mCircleDrawer.invalidate();
    }

    /**
     * Set the correct percentage text
     */
    private void setTextTimeLeft(int percentageText) {
        String percentageString = String.valueOf(percentageText);
        // Picks the footer text by range: 0 gives the packing text, 1 to 99 the sending text, and
        // 100 or more the sent text; a negative value leaves the footer unchanged.
        if (percentageText == 0) {
            footerTv.setText(App.data.translation.registerDamagePagePackingFile);
        } else if (percentageText > 0 && percentageText < 100) {
            footerTv.setText(App.data.translation.registerDamagePageNavigationHeaderSendingMail);
        } else if (percentageText >= 100) {
            footerTv.setText(App.data.translation.registerDamagePageFileSent);
        }

        // The label is capped, so an input of 130 shows "100%", while the footer still uses the
        // uncapped value.
        if (percentageText > 100) {
            percentageString = "100";
        }

        percentageTv.setText(percentageString + "%");
    }


    public void recalcualteCircleRectF() {
        // Insets the arc's bounds by CIRCLE_PADDING on every side of this view's current size; the
        // drawer fills this view, so the bounds match the drawer's canvas.
        this.circleRectF = new RectF(CIRCLE_PADDING, CIRCLE_PADDING,
                getWidth() - CIRCLE_PADDING, getHeight() - CIRCLE_PADDING);
    }


    //region Listeners
    public void setCounterViewAnimationListener(CounterViewAnimationListener mCounterViewAnimationListener) {
        this.mCounterViewAnimationListener = mCounterViewAnimationListener;
    }
    //endregion

    //region External access
    public void updateProgress(float progressPercentage) {

        // Compares whole percentages so the text is only rewritten when the integer part grows:
        // after 41.7, a value of 41.9 changes nothing, while 42.1 updates the text to "42%".
        if ((int) progressPercentage > (int) lastPercentageTextUpdate) {
            this.lastPercentageTextUpdate = progressPercentage;
            setTextTimeLeft((int) progressPercentage);
        }

        // postInvalidate lets this be called from a non-UI thread.
        mCircleDrawer.postInvalidate();

        percentToShow = progressPercentage;

        // Every call with 100 or more fires onComplete again. Resetting lastPercentageTextUpdate
        // to 0 lets the text update again on a later run that starts from low values.
        if (percentToShow >= 100f) {

            if (mCounterViewAnimationListener != null) {
                mCounterViewAnimationListener.onComplete();
            }

            percentToShow = 100f;
            lastPercentageTextUpdate = 0;
            mCircleDrawer.postInvalidate();
        }

    }

    /**
     * Truncates, so 99.9 reads back as 99.
     */
    public int getProgress() {
        return ((int) percentToShow);
    }

    //endregion

    public class CircleDrawer extends View {

        public CircleDrawer(Context context) {
            super(context);
        }

        @Override
        public void invalidate() {
            super.invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            recalcualteCircleRectF();
            // First draws a 1dp full circle as a track, with its radius taken from the width
            // alone.
            mPaint.setStrokeWidth(NScreenParameters.getDP(1));
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - CIRCLE_PADDING, mPaint);
            mPaint.setStrokeWidth(NScreenParameters.getDP(10));
            // Only one arc is drawn per frame, and the flags are checked in a fixed priority
            // order.
            if (isPreAnimationEnable) {
                canvas.drawArc(circleRectF, START_ANGLE - 90 + endAnimationCounter, 90, false,
                        mPaint);

            } else if (isDescreaseAnimationEnabled) {
                canvas.drawArc(circleRectF, START_ANGLE - 90 + descreaseAnimationCounter, 90 - descreaseAnimationCounter, false,
                        mPaint);

            } else if (isIncreaseAnimationEnabled) {
                // The sweep is proportional to the progress: 25% gives 360 × 25 / 100 = 90
                // degrees, running clockwise from 12 to 3 o'clock.
                canvas.drawArc(circleRectF, START_ANGLE, 360 * percentToShow / 100, false,
                        mPaint);
            }
        }
    }

    public interface CounterViewAnimationListener {
        void onComplete();
    }

}
