package com.obvitro.filters.ui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.cybetor.obvitro.R;

import java.text.DecimalFormat;

/**
 * A generic SeekBar that can be laid out horizontally or vertically.
 * <p/>
 * 2 types exist for configuration:
 * Discrete: In Discrete Mode the user can drag the handle to snap to discrete positions
 * Continuous: In Continuous Mode the user can drag for value and fling the markers with friction
 * <p/>
 * The orientation can be changed between Horizontal and Vertical through the styled attributes (horizontal = default)
 */
@SuppressWarnings({"FieldCanBeLocal", "SuspiciousNameCombination"})
public class MarkersSeekBar extends View {
    private static final boolean DEBUG = false;

    private static final int DEFAULT_ORIENTATION = MarkersSeekBar.HORIZONTAL;
    private static final int DEFAULT_TEXT_ANIM_TIME = 333;//ms
    private static final int DEFAULT_MARKER_SIZE = 8;
    private static final float DEFAULT_TEXT_SIZE = 32;
    private static final float DEFAULT_TEXT_PAD = 8;
    //Value of unity gain friction applied to the scroller on flings
    //you may adjust this value optionally to achieve the desired value
    private static final float DEFAULT_FRICTION_SCALE = 4.0f;
    //distance between scrolling markers
    private static final float DEFAULT_MARKER_DISTANCE = 32;
    //maximum distance from center marker for state active to be applied
    private static final float DEFAULT_THRESHOLD = 4;
    private static final String SS_SUPER = "MarkersSeekBar.ss.super";
    private static final String SS_VALUE = "MarkersSeekBar.ss.value";
    private static final String SS_VALUE_INDEX = "MarkersSeekBar.ss.valueIndex";
    private static final String SS_ORIENTATION = "MarkersSeekBar.ss.orientation";
    private static Paint paint;
    private static final int[] STATE_SELECTED_PRESSED = new int[]{android.R.attr.state_selected, android.R.attr.state_pressed};
    private static final int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};
    private static final int[] STATE_ACTIVE = new int[]{android.R.attr.state_active};
    private static final int[] STATE_DEFAULT = new int[]{};
    private static final Rect tempRect = new Rect();
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public interface MarkerSeekBarValueChangeListener {
        public void onValueChanged(float val, float delta);

        public void onStartTrackingTouch();

        public void onStopTrackingTouch();
    }

    public interface MarkerSeekBarPositionChangeListener {
        public void onPositionChanged(int i);
    }

    private MarkerSeekBarValueChangeListener valueListener;
    private MarkerSeekBarPositionChangeListener positionListener;

    /**
     * true if is Discrete seek bar, false otherwise
     */
    private boolean isDiscreteSeekBar = true;


    /**
     * orientation of this seekbar
     */
    private int orientation = DEFAULT_ORIENTATION;

    private int numMarkers = 7;
    //
    // Discrete Seek Bar Properties
    //

    /**
     * widest marker width or height when vertical orientation depending
     */
    private int biggestBgMarkerSize_discrete = 0;
    /**
     * Drawable to draw at center of the SeekBar
     */
    private Drawable centerMarkerDrawable;

    /**
     * Cached values for the {@link #percentPossibleValues_discrete} calculations
     */
    private float[] percentPossibleValues_discrete;

    //
    // Continuous Seek Bar Properties
    //

    /**
     * Center Marker Threshold, for details see {@link #DEFAULT_THRESHOLD}
     */
    private float centralMarkerThreshold = DEFAULT_THRESHOLD;
    /**
     * distance between scrolling markers
     */
    private float markerDistance = DEFAULT_MARKER_DISTANCE;
    /**
     * minimum possible value for this view
     */
    private int minValue_continuous;
    /**
     * maximum possible value for this view
     */
    private int maxValue_continuous;
    /**
     * Value of a Marker in this view, used to calculate the real value of a marker
     */
    private float markerValue_continuous;

    //
    // Utility Objects and Values
    //
    private Configuration configuration;
    private Scroller scroller;

    /**
     * Cache value of available size calculation
     */
    private int getAvailableSizeCachedValue = 0;

    private UpdateListenerRunnable updateListenerRunnable = new UpdateListenerRunnable();
    private VelocityTracker velocityTracker;

    /**
     * last finger position while dragging a continuous seek bar
     */
    private float lastFingerPosition = 0;

    /**
     * value when in value mode, position when in position mode
     */
    private float value;

    /**
     * the value of the selected position Index
     */
    private int valueIndex;

    /**
     * true of this Seek Bar is being dragged
     */
    private boolean isDragging = false;

    // text paint properties
    private float textSize = DEFAULT_TEXT_SIZE;
    private float textPadding = DEFAULT_TEXT_PAD;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textAnimTime = DEFAULT_TEXT_ANIM_TIME;
    private static final int DEFAULT_TEXT_COLOR = Color.rgb(0xff, 0xff, 0xff);

    // text handling
    private ValueAnimator textOverlayAnimator;
    private Paint textOverlayPaint;
    // Start at half alpha, the resting value.
    private int textOverlayLastValue = 0x80;
    private Rect textBounds = new Rect();

    // This constructor skips init. Field defaults apply, and the text paint is created on the
    // first show or hide.
    public MarkersSeekBar(Context context) {
        super(context);
    }

    public MarkersSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MarkersSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MarkersSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        //parse styled attrs: orientation, text size, text padding, text color, text animation time
        TypedArray ta;
        // Indices 0..4 follow the order of the MarkersSeekBar styleable. Dimensions come back in
        // pixels.
        ta = context.obtainStyledAttributes(attrs, R.styleable.MarkersSeekBar, 0, 0);
        orientation = ta.getInt(0, DEFAULT_ORIENTATION);
        textSize = ta.getDimension(1, DEFAULT_TEXT_SIZE);
        textPadding = ta.getDimension(2, DEFAULT_TEXT_PAD);
        textColor = ta.getColor(3, DEFAULT_TEXT_COLOR);
        textAnimTime = ta.getInt(4, DEFAULT_TEXT_ANIM_TIME);
        ta.recycle();
        // init overlay text anim objects
        initTextAnimator();
    }

    // Does not call super, so pressed state is not pushed to the view's own drawables. Marker
    // states are set explicitly when drawing.
    @Override
    protected void drawableStateChanged() {
    }

    @Override
    public boolean willNotDraw() {
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Force getAvailableSize to recompute for the new size.
        getAvailableSizeCachedValue = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // REPLACE discards any clip from the parent and confines drawing to the padded content
        // box. The translate then puts (0,0) at the content's top-left.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), Region.Op.REPLACE);
        canvas.translate(getPaddingLeft(), getPaddingTop());

        if (centerMarkerDrawable != null) {
            canvas.save();
            drawCenterMarker(canvas);
            canvas.restore();
        }

        if (isDiscreteSeekBar) {
            // A discrete bar without a configuration draws only the center marker.
            if (configuration == null) {
                return;
            }
            canvas.save();
            canvas.getClipBounds(tempRect);

            // Mirror the discrete markers about the center line of the clip. In vertical mode this
            // puts index 0 at the bottom, matching the 1 - percent inversion in trackTouchEvent.
            canvas.scale(1.0f, -1.0f, tempRect.centerX(), tempRect.centerY());
            for (int i = 0; i < numMarkers; i++) {
                drawDrawableFromAdapter(canvas, i);
            }

            canvas.restore();
            // Undo the padding translate because drawOverlayText adds getPaddingLeft itself. The
            // text is drawn after restore, so it is not mirrored.
            canvas.translate(-getPaddingLeft(), -getPaddingTop());
            drawOverlayText(canvas);

        } else {
            canvas.save();
            drawContinuousSeekBarMarkers(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // getAction is not masked, so secondary-pointer actions match no case and are ignored.
        // Returning true keeps the whole gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTrackingTouch(event);
                trackTouchEvent(event);
                attemptClaimDrag();
                break;

            case MotionEvent.ACTION_UP:
                // Up, move and cancel act only after a down started tracking.
                if (isDragging) {
                    trackTouchEvent(event);
                    onStopTrackingTouch(event);
                    setPressed(false);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    trackTouchEvent(event);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel does not apply the last event's position. In continuous mode it still
                // flings with the velocity gathered so far.
                if (isDragging) {
                    onStopTrackingTouch(event);
                    setPressed(false);
                }
                break;
        }

        return true;
    }

    private void onStartTrackingTouch(MotionEvent motionEvent) {
        isDragging = true;
        if (!isDiscreteSeekBar) {
            // Seed last_value so the first onValueChanged delta is measured from the value at
            // touch down.
            updateListenerRunnable.last_value = getValue();
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.clear();
            velocityTracker.addMovement(motionEvent);
            lastFingerPosition = getFingerPosition(motionEvent, false);
            // Stop any fling still running so the finger takes over from the current value.
            scroller.abortAnimation();
            if (valueListener != null) {
                valueListener.onStartTrackingTouch();
            }
        } else {
            showOverlayText();
        }
    }

    private void onStopTrackingTouch(MotionEvent motionEvent) {
        isDragging = false;
        if (!isDiscreteSeekBar) {
            velocityTracker.computeCurrentVelocity(1000);
            // Velocity is in px/s and negated because value grows as the finger moves toward the
            // start (diff = last - current).
            float velocity = (orientation == HORIZONTAL) ? -velocityTracker.getXVelocity() : -velocityTracker.getYVelocity();
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
            // The fling starts from value truncated to int and stays within the pixel range from
            // setConfiguration; the y axis is pinned to 0.
            scroller.fling((int) value, 0, (int) velocity, 0, minValue_continuous, maxValue_continuous, 0, 0);
            if (valueListener != null) {
                valueListener.onStopTrackingTouch();
            }
        } else {
            hideOverlayText();
        }
        invalidate();
    }

    private void trackTouchEvent(MotionEvent event) {
        if (isDiscreteSeekBar) {
            final int available = getAvailableSize();
            //Position we are currently at in pixels
            float position = getFingerPosition(event, true);
            // Clamp to min - max
            if (position < 0) {
                position = 0;
            }
            if (position > available) {
                position = available;
            }
            float positionPercent = position / available;
            if (orientation == VERTICAL) {
                positionPercent = 1.0f - positionPercent;
            }
            final float newValue = calculateConstrainedValue(positionPercent);
            // Listeners fire only when the finger crosses into another marker's snap zone. A value
            // of NaN from setPosition always counts as a change.
            if (newValue != value) {
                value = newValue;
                updateListenerRunnable.run();
                invalidate();
            }
        } else {
            velocityTracker.addMovement(event);
            final float position = getFingerPosition(event, false);
            // Positive diff when the finger moves toward the start, so markers follow the finger.
            final float diff = lastFingerPosition - position;

            lastFingerPosition = position;

            if (diff != 0) {
                //Pretend we are scrolling.
                value += diff;
                //Clamp-- can't scroll too far, or we won't scroll back
                if (value > maxValue_continuous) {
                    value = maxValue_continuous;
                } else if (value < minValue_continuous) {
                    value = minValue_continuous;
                }
                // Continuous mode has no selected marker, so the position listener always receives
                // 0.
                valueIndex = 0;
                // Run synchronously rather than posting, so each move is reported before the next
                // one.
                updateListenerRunnable.run();//Just immediately notify listener so there isn't a weird pause between updates
                invalidate();
            }
        }
    }

    /**
     * Attempt to claim drag events to prevent the parent from intercepting them,
     * e.g. when using this view inside of a ViewPager.
     */
    private void attemptClaimDrag() {
        // The parent is null while detached.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }


    /**
     * Return the finger's position
     *
     * @param event               current touch motion event
     * @param discountStartPading if start padding must be taken into account
     * @return touch finger position taking orientation of the seek bar into account
     */
    private float getFingerPosition(MotionEvent event, boolean discountStartPading) {
        float fingerPos;
        switch (orientation) {
            case VERTICAL:
                // Continuous mode passes false because only differences between positions are
                // used.
                fingerPos = event.getY() - (discountStartPading ? getPaddingTop() : 0);
                break;
            default:
                fingerPos = event.getX() - (discountStartPading ? getPaddingLeft() : 0);
        }
        return fingerPos;
    }

    // Only one listener is kept; setting either kind clears the other.
    public void setOnPositionChangeListener(MarkerSeekBarPositionChangeListener markerSeekBarValueChangeListener) {
        valueListener = null;
        this.positionListener = markerSeekBarValueChangeListener;
    }

    public void setOnValueChangeListener(MarkerSeekBarValueChangeListener markerSeekBarValueChangeListener) {
        positionListener = null;
        this.valueListener = markerSeekBarValueChangeListener;
    }

    /**
     * Give the currently available value without scaling, i.e. the seekbar value
     * with the sign adjusted for vertical continuous seek bars
     *
     * @return value unscaled
     */
    private float getValueUnScaled() {
        // Continuous vertical values are negated. setValue applies the same flip, so
        // getValue(setValue(x)) round-trips.
        return isDiscreteSeekBar ? value : (orientation == HORIZONTAL ? value : -value);
    }

    public float getValue() {
        // Pixels to units. Example: markerDistance 32 and markerValue 1 turn value 96 into 3.0.
        return getValueUnScaled() * markerValue_continuous / markerDistance;
    }

    /**
     * Set value of seek bar
     *
     * @param value value to be set
     */
    public void setValue(float value) {
        float v = orientation == VERTICAL ? -value : value;
        // Inverse of getValue: 2.5 with distance 32 and markerValue 1 becomes 80 px. This neither
        // redraws nor notifies. Updating last_value keeps this jump out of the next delta.
        this.value = v * markerDistance / markerValue_continuous;
        updateListenerRunnable.last_value = getValue();
    }

    /**
     * @return position of the current selected marker
     */
    public int getPosition() {
        return valueIndex;
    }

    /**
     * set position of the current selected marker
     *
     * @param position position of the current selected marker
     */
    public void setPosition(int position) {
        this.valueIndex = position;
        // NaN marks value as unknown. NaN fails the clamps in setConfiguration and never wins in
        // calculateConstrainedValue, so the index set here survives until the next drag.
        value = Float.NaN;
        // postInvalidate allows calling from a non-UI thread.
        postInvalidate();
    }

    /**
     * Sets the configuration that determines this SeekBar's behavior, and whether it is discrete or continuous.
     *
     * @param config Configuration to be applied
     * @throws IllegalArgumentException if invalid configuration is passed
     */
    public void setConfiguration(Configuration config) {
        configuration = config;
        if (config == null) {
            invalidate();
        } else {
            isDiscreteSeekBar = config.isDiscreteSeekBar();

            //Get marker to be drawn at the center of the view
            centerMarkerDrawable = config.getCenterMarker();
            // The center marker's bounds are fixed here, once per configuration, with an 8 px
            // fallback size.
            setIntrinsicBoundaries(centerMarkerDrawable, DEFAULT_MARKER_SIZE, DEFAULT_MARKER_SIZE);// get sizes
            if ((config instanceof DiscreteSeekBarConfiguration) && isDiscreteSeekBar) {
                DiscreteSeekBarConfiguration fConfig = (DiscreteSeekBarConfiguration) config;
                numMarkers = fConfig.getNumOfMarkers();
                //Figure out the size of the biggest drawable, we may use that for spacing later
                biggestBgMarkerSize_discrete = DEFAULT_MARKER_SIZE;
                for (int i = 0; i < numMarkers; i++) {
                    // Measure each of the four states a marker can be drawn in along the seek
                    // axis. Each call leaves the drawable's state changed.
                    compareBiggestMarkerSize(config.getDrawableAt(i), STATE_SELECTED_PRESSED);
                    compareBiggestMarkerSize(config.getDrawableAt(i), STATE_SELECTED);
                    compareBiggestMarkerSize(config.getDrawableAt(i), STATE_ACTIVE);
                    compareBiggestMarkerSize(config.getDrawableAt(i), STATE_DEFAULT);
                }
                // Add a 2dp margin (2 × density) to the measured size.
                biggestBgMarkerSize_discrete += 2 * getContext().getResources().getDisplayMetrics().density;
                if (value < 0) {
                    value = 0;
                }
                if (value > 1) {
                    value = 1;
                }
                // Called only to set valueIndex to the nearest marker; value itself stays
                // unsnapped in 0..1.
                calculateConstrainedValue(value);
            } else if ((config instanceof ContinuousSeekBarConfiguration) && !isDiscreteSeekBar) {
                ContinuousSeekBarConfiguration mConfig = (ContinuousSeekBarConfiguration) config;
                //Config this if continuous configuration is applied
                centralMarkerThreshold = mConfig.getCentralMarkerThreshold();
                markerDistance = mConfig.getMarkersDistance();
                markerValue_continuous = mConfig.getMarkerValue();
                // Units become whole pixels. Example: minimum -100 with distance 32 and
                // markerValue 1 gives -3200; fractions are truncated toward zero.
                minValue_continuous = (int) (mConfig.getMinimumValue() * markerDistance / markerValue_continuous);
                maxValue_continuous = (int) (mConfig.getMaximumValue() * markerDistance / markerValue_continuous);
                if (scroller == null) {
                    // The Scroller is created once and reused. Flywheel mode lets repeated flings
                    // in one direction build on each other.
                    scroller = new Scroller(getContext(), null, true);
                }
                // Friction = platform scroll friction × scaling (default 4).
                scroller.setFriction(ViewConfiguration.getScrollFriction() * mConfig.getFrictionScaling());
            } else {
                // Reached only by a Configuration implemented directly, because both abstract
                // classes fix isDiscreteSeekBar. By then configuration, isDiscreteSeekBar and the
                // center marker are already replaced.
                throw new IllegalArgumentException("Bad Configuration");
            }
            invalidate();
        }
    }

    /**
     * @return seek bar configuration
     */
    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Two Usages:
     * + Helper method to centralize the {x,y} translations of paint operations and
     * relate to HORIZONTAL / VERTICAL axis.
     * + Available size is not calculated at width and height, but only at available width and height
     * from the canvas (discounting paddings)
     *
     * @return Full width or height, depending on orientation.
     */
    private int getAvailableSize() {
        // 0 means not computed. onSizeChanged resets it; padding changes do not. A result of 0
        // before layout is recomputed on the next call.
        if (getAvailableSizeCachedValue == 0) {
            switch (orientation) {
                case VERTICAL:
                    getAvailableSizeCachedValue = getHeight() - getPaddingTop() - getPaddingBottom();
                    break;
                default:
                    getAvailableSizeCachedValue = getWidth() - getPaddingLeft() - getPaddingRight();
                    break;
            }
        }

        return getAvailableSizeCachedValue;
    }

    private float getValueForPosition(int i) {
        // Rebuilt only when the marker count changes.
        if ((percentPossibleValues_discrete == null) || (percentPossibleValues_discrete.length != numMarkers)) {
            percentPossibleValues_discrete = new float[numMarkers];
            for (int j = 0; j < numMarkers; j++) {
                // Evenly spaced fractions j/(n-1): 7 markers give 0, 1/6, ... 1. At least two
                // markers are needed; with one, 0 × (1/0) is NaN.
                percentPossibleValues_discrete[j] = j * (1.0f / (numMarkers - 1.0f));
            }
        }
        return percentPossibleValues_discrete[i];
    }

    /**
     * Sometimes you want your {@link MarkersSeekBar} to have a constrained set of
     * selectable values, rather than allowing the full range of possible values.
     *
     * @return the closest available constrained value for the passed in {@code value}.
     */
    private float calculateConstrainedValue(float value) {
        float retValue = value;
        float minDiff = Float.MAX_VALUE;
        float localValue;

        for (int i = 0; i < numMarkers; i++) {
            localValue = Math.abs(value - getValueForPosition(i));
            // Strict < keeps the lower index on an exact tie. Every improvement also updates
            // valueIndex as a side effect.
            if (localValue < minDiff) {
                minDiff = localValue;
                retValue = getValueForPosition(i);
                valueIndex = i;
            }
        }
        return retValue;
    }

    /**
     * Compares the size of the drawable for the corresponding state passed in. The biggest marker {@link #biggestBgMarkerSize_discrete}
     * is updated if found that is the biggest size up until now, so it can be compared next time with another state. Always because when
     * the state of this seekbar changes, we need it to be spaced and be able to hold the biggest possible size of the markers.
     *
     * @param state The state for in which the drawable will be compared.
     */
    private void compareBiggestMarkerSize(Drawable drawable, int[] state) {
        drawable.setState(state);
        int stateOrientationSize = (orientation == HORIZONTAL) ? drawable.getIntrinsicWidth() : drawable.getIntrinsicHeight();
        if (stateOrientationSize > biggestBgMarkerSize_discrete) {
            biggestBgMarkerSize_discrete = stateOrientationSize;
        }
    }

    /**
     * Makes sure that the Drawable has an intrinsic size.
     * If it has no intrinsic width or height, the fallback values are used instead.
     *
     * @param drawable       Drawable to check
     * @param fallbackWidth  width in case the Drawable has no intrinsic width
     * @param fallbackHeight height in case the Drawable has no intrinsic height
     * @param maxWidth       maximum width allowed, ignored if not positive
     * @param maxHeight      maximum height allowed, ignored if not positive
     */
    private void setIntrinsicBoundaries(Drawable drawable, int fallbackWidth, int fallbackHeight, int maxWidth, int maxHeight) {
        if (drawable != null) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();

            // The fallback applies only to a reported size of exactly 0.
            if (width == 0) {
                width = fallbackWidth;
            }

            if (height == 0) {
                height = fallbackHeight;
            }
            // Non-positive caps are ignored; the three-argument overload passes MAX_VALUE, i.e. no
            // cap.
            if (maxWidth > 0) {
                if (width > maxWidth) {
                    width = maxWidth;
                }
            }
            if (maxHeight > 0) {
                if (height > maxHeight) {
                    height = maxHeight;
                }
            }

            Rect r = new Rect();
            drawable.getPadding(r);
            // Bounds are inset by the drawable's padding. Example: width 20 with padding 2 on each
            // side gives left 2, right 18.
            drawable.setBounds(r.left, r.top, width - r.right, height - r.bottom);
        }
    }

    private void setIntrinsicBoundaries(Drawable drawable, int fallbackWidth, int fallbackHeight) {
        setIntrinsicBoundaries(drawable, fallbackWidth, fallbackHeight, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Figure out where to position the drawable horizontally
     *
     * @param intrinsicWidth intrinsic width size of the drawable
     * @return position of the drawable horizontally
     */
    private float centerHorizontal(int intrinsicWidth) {
        final float width = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        return width - (intrinsicWidth / 2f);
    }

    /**
     * Figure out where to position the drawable vertically
     *
     * @param intrinsicHeight intrinsic height size of the drawable
     * @return position of the drawable vertically
     */
    private float centerVertical(int intrinsicHeight) {
        final float height = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        return height - (intrinsicHeight / 2f);
    }

    /**
     * Figure out where to position the drawable horizontally
     *
     * @param drawable drawable to get the intrinsic height size of
     * @return position of the drawable horizontally
     */
    private float centerHorizontal(Drawable drawable) {
        return (drawable == null) ? 1f : centerHorizontal(drawable.getBounds().height());
    }

    /**
     * Figure out where to position the drawable vertically
     *
     * @param drawable drawable to get the intrinsic height size of
     * @return position of the drawable vertically
     */
    private float centerVertical(Drawable drawable) {
        return (drawable == null) ? 1f : centerVertical(drawable.getBounds().height());
    }

    /**
     * @param drawable drawable to get the width of
     * @return half the width of the current drawable
     */
    private float halfWidth(Drawable drawable) {
        return (drawable == null) ? 1f : drawable.getBounds().width() / 2f;
    }

    /**
     * @param drawable drawable to get the height of
     * @return half the height of the current drawable
     */
    private float halfHeight(Drawable drawable) {
        return (drawable == null) ? 1f : drawable.getBounds().height() / 2f;
    }

    /**
     * @return Get the Marker's position offset
     */
    private float getPositionOffset(int position) {
        // Half the biggest marker is kept free at each end. Example: available 600, biggest 20 and
        // 7 markers give a step of 580/6 ≈ 96.7, placing markers from 10 to 590.
        float availableSpace = getAvailableSize() - biggestBgMarkerSize_discrete;
        float moveDistance = availableSpace / (numMarkers - 1);
        return (position * moveDistance) + (biggestBgMarkerSize_discrete / 2f);
    }

    /**
     * Draw the center marker of this seek bar.
     *
     * @param canvas Canvas to draw against
     */
    private void drawCenterMarker(Canvas canvas) {
        float availableSpace = getAvailableSize() / 2f;
        canvas.translate(orientation == HORIZONTAL ? availableSpace : 0, orientation == VERTICAL ? availableSpace : 0);
        if (orientation == VERTICAL) {
            // Rotate so the drawable's width lies along the vertical seek axis, then shift by half
            // its width to center it.
            canvas.rotate(-90, 0, 0);
        }
        canvas.translate(-halfWidth(centerMarkerDrawable), 0);
        centerMarkerDrawable.draw(canvas);
    }

    /**
     * Draw Each Drawable taken from the adapter
     *
     * @param canvas   Canvas to draw drawables on
     * @param position position of the drawable
     */
    private void drawDrawableFromAdapter(Canvas canvas, int position) {
        Drawable d = configuration.getDrawableAt(position);
        int middle = ((DiscreteSeekBarConfiguration) configuration).getCenterIndex();
        if (d.isStateful()) {
            // Precedence: selected and pressed, then selected, then active between center and
            // selection, then default. Non-stateful drawables keep their own state.
            if (position == valueIndex && isPressed()) {
                d.setState(STATE_SELECTED_PRESSED);
            } else if (position == valueIndex) {
                d.setState(STATE_SELECTED);
            } else if (isDrawableAtPositionSelected(position, middle)) {
                d.setState(STATE_ACTIVE);
            } else {
                d.setState(STATE_DEFAULT);
            }
        }
        setIntrinsicBoundaries(d, DEFAULT_MARKER_SIZE, DEFAULT_MARKER_SIZE);
        drawDrawable(canvas, d, position);
    }

    /**
     * Checks if the drawable lies between the center and the current position.
     */
    private boolean isDrawableAtPositionSelected(int drawablePosition, int center) {
        int currentPosition = getPosition();
        // Example with center 3: selection 5 activates 3 and 4, and selection 1 activates 2 and 3.
        // The selected index itself is handled before this check.
        return (drawablePosition >= center && drawablePosition < currentPosition) || (drawablePosition <= center && drawablePosition > currentPosition);
    }

    /**
     * Draw Each Drawable considering the position
     *
     * @param canvas   Canvas to draw drawables on
     * @param position position of the drawable
     */
    private void drawDrawable(Canvas canvas, Drawable d, int position) {
        if (d != null) {
            canvas.save();

            if (orientation == HORIZONTAL) {
                // Center across the seek axis first, then step along it.
                canvas.translate(0, centerVertical(d));
            } else if (orientation == VERTICAL) {
                canvas.translate(centerHorizontal(d), 0);
            }

            float positionOffset = getPositionOffset(position);
            canvas.translate(orientation == HORIZONTAL ? positionOffset : 0, orientation == VERTICAL ? positionOffset : 0);

            float halfWidth = halfWidth(d);
            if (orientation == VERTICAL) {
                canvas.rotate(-90, 0, 0);
            }
            canvas.translate(-halfWidth, 0);
            d.draw(canvas);

            canvas.restore();
        }
    }

    /**
     * Draw of Continuous SeekBar
     *
     * @param canvas Canvas to draw on
     */
    private void drawContinuousSeekBarMarkers(Canvas canvas) {
        if ((configuration == null) || (scroller == null)) {
            return;
        }
        if (!isDiscreteSeekBar) {
            // While a fling runs, each frame moves value to the scroller and requests another
            // frame. The listener is posted rather than run, so it fires after this draw.
            if (scroller.computeScrollOffset()) {
                invalidate();
                value = scroller.getCurrX();
                post(updateListenerRunnable);
            }
        }
        float drawValue = value;
        float scaledVal = getValue();
        // treat values that format to zero as exactly zero
        if ((-0.1f < scaledVal) && (scaledVal < 0.1f)) {
            try {
                if (FORMAT.parse(FORMAT.format(scaledVal)).floatValue() == 0) {
                    drawValue = 0;
                }
            } catch (Exception e) {
            }
        }
        float available = getAvailableSize();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (orientation == VERTICAL) {
            // Swap width and height with XOR so the size caps in setIntrinsicBoundaries match the
            // drawable after its -90 rotation.
            width = width ^ height;
            height = width ^ height;
            width = width ^ height;
        }
        //On extreme value shift, account for markers that were off the screen
        final float canvasValueStart = drawValue - (available / 2f);
        final float canvasPosStart = canvasValueStart / markerDistance;
        final int visiblePosStart = (int) canvasPosStart;
        final float visiblePosStartOffset = canvasPosStart - visiblePosStart;
        final float visibleValueStartOffset = -(markerDistance * visiblePosStartOffset);

        float currentValue = canvasValueStart;

        canvas.translate(orientation == HORIZONTAL ? visibleValueStartOffset : 0, orientation == VERTICAL ? visibleValueStartOffset : 0);
        //Currently drawn value (for purposes of calculating offsets from cV
        currentValue += visibleValueStartOffset;
        int currentPos = visiblePosStart;
        float spaceToFill = available - visibleValueStartOffset;
        while (spaceToFill > 0) {
            // Only markers inside [min, max + threshold) are drawn. Steps outside the range still
            // advance the canvas, so spacing stays intact.
            if (currentValue >= minValue_continuous && currentValue < maxValue_continuous + centralMarkerThreshold) {
                // currentPos can be negative, so getDrawableAt must accept any marker index, not
                // just 0..n-1.
                Drawable d = configuration.getDrawableAt(currentPos);
                setIntrinsicBoundaries(d, 8, 8, width, height);
                if (d.isStateful()) {

                    //Markers close to the current value are drawn active
                    if (currentValue > drawValue - centralMarkerThreshold && currentValue < drawValue + centralMarkerThreshold) {
                        d.setState(STATE_ACTIVE);
                    } else {
                        d.setState(STATE_DEFAULT);
                    }
                }
                float halfWidth = halfWidth(d);
                if (orientation == VERTICAL) {
                    canvas.rotate(-90, 0, 0);
                }
                canvas.translate(-halfWidth, 0);
                d.draw(canvas);
                // Undo the half-width shift and the rotation so the next translate runs along the
                // seek axis again.
                canvas.translate(halfWidth, 0);
                if (orientation == VERTICAL) {
                    canvas.rotate(90, 0, 0);
                }
            }

            currentPos++;
            canvas.translate(orientation == HORIZONTAL ? markerDistance : 0, orientation == VERTICAL ? markerDistance : 0);
            currentValue += markerDistance;
            spaceToFill -= markerDistance;
        }
    }

    private void showOverlayText() {
        initTextAnimator();
        // Fade from the current alpha, so a reversal mid-fade does not jump. Hiding stops at 0x80,
        // so the text stays half visible.
        textOverlayAnimator.setIntValues(textOverlayLastValue, 0xff);
        textOverlayAnimator.start();
        invalidate();
    }

    private void hideOverlayText() {
        initTextAnimator();
        textOverlayAnimator.setIntValues(textOverlayLastValue, 0x80);
        textOverlayAnimator.start();
        invalidate();
    }

    private void drawOverlayText(Canvas canvas) {
        // REPLACE drops the padded clip so text can reach into the padding.
        canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
        if (textOverlayAnimator != null) {
            Object animVal = textOverlayAnimator.getAnimatedValue();
            if (animVal instanceof Integer) {
                textOverlayLastValue = (Integer) animVal;
            } else {
                // 0x80 is used when the animator yields no Integer, e.g. before it first starts.
                textOverlayLastValue = 0x80;
            }
            if (textOverlayLastValue > 0) {
                textOverlayPaint.setAlpha(textOverlayLastValue);
                int pos = getPosition();
                String text = ((DiscreteSeekBarConfiguration) configuration).getTextAt(pos);
                if (text == null || TextUtils.isEmpty(text)) {
                    return;
                }
                // The baseline sits one text size below the top padding.
                float baseline = textPadding + textSize;
                float centerX;
                if (orientation == HORIZONTAL) {
                    float pos_offset = getPositionOffset(pos);
                    centerX = getPaddingLeft() + pos_offset;
                } else {
                    centerX = getPaddingLeft() + ((canvas.getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f);
                }
                //check whether the text bounds fit inside the canvas
                textOverlayPaint.getTextBounds(text, 0, text.length(), textBounds);
                int t_w = textBounds.width() / 2;
                // If the centered text would overflow either canvas edge, widen the clip by half
                // its width on both sides.
                if (centerX - t_w < 0 || (t_w + centerX) > canvas.getWidth()) {
                    canvas.clipRect(-t_w, 0, canvas.getWidth() + t_w, canvas.getHeight(), Region.Op.REPLACE);
                }
                canvas.drawText(text, centerX, baseline, textOverlayPaint);
            }
            // There is no update listener, so frames are driven by invalidating while the animator
            // runs.
            if (textOverlayAnimator.isStarted()) {
                invalidate();
            }
        }
    }

    private void initTextAnimator() {
        if (textOverlayAnimator == null) {
            textOverlayAnimator = new ValueAnimator();
            textOverlayAnimator.setDuration(textAnimTime);
        }
        if (textOverlayPaint == null) {
            textOverlayPaint = new Paint();
            textOverlayPaint.setStyle(Paint.Style.FILL);
            textOverlayPaint.setTextSize(textSize);
            textOverlayPaint.setColor(textColor);
            textOverlayPaint.setTextAlign(Paint.Align.CENTER);
            textOverlayPaint.setAntiAlias(true);
        }
    }

    /**
     * Interface for MarkersSeekBar
     */
    interface Configuration {

        /**
         * Provide a drawable for the given position in the seek bar
         *
         * @param position position of the drawable
         * @return a drawable at the given position
         */
        Drawable getDrawableAt(int position);

        /**
         * @return true if DiscreteSeekBar false otherwise
         */
        boolean isDiscreteSeekBar();

        /**
         * @return Drawable to be drawn on the indicator bar
         */
        Drawable getCenterMarker();
    }


    /**
     * Extend this abstract class to configure a MarkersSeekBar to act as a discrete seek bar
     * in which markers are fixed and a handle is dragged to set discrete values / positions.
     */
    public static abstract class DiscreteSeekBarConfiguration implements MarkersSeekBar.Configuration {

        /**
         * @return Number of Markers to be drawn on the indicator bar
         */
        public abstract int getNumOfMarkers();

        /**
         * Only Discrete seek bar
         *
         * @param position marker position
         * @return text at each position in the seek bar (for text overlay)
         */
        public String getTextAt(int position) {
            // Example with center index 3: position 5 gives "+2", 1 gives "-2", 3 gives "0".
            int val = position - getCenterIndex();
            return (val > 0) ? ("+" + Integer.toString(val)) : Integer.toString(val);
        }

        /**
         * @return the index of the central marker
         */
        public int getCenterIndex() {
            return 0;
        }

        /**
         * Don't override this method.
         *
         * @return true if DiscreteSeekBar false otherwise
         */
        @Override
        public final boolean isDiscreteSeekBar() {
            return true;
        }
    }

    /**
     * Extend this abstract class to configure a MarkersSeekBar to act as a continuous seek bar
     * in which markers are drawn during dragging and ACTION_UP events may invoke a fling motion.
     */
    public static abstract class ContinuousSeekBarConfiguration implements MarkersSeekBar.Configuration {

        /**
         * @return Maximum scroll value
         */
        public abstract int getMaximumValue();

        /**
         * @return Minimum scroll value
         */
        public abstract int getMinimumValue();

        /**
         * @return the distance a marker can be from the current value to be drawn active.
         * A value of 0 means that a marker is only drawn active when it's exactly at the
         * current value.
         */
        public abstract float getCentralMarkerThreshold();

        /**
         * A multiplier applied to {@link ViewConfiguration#getScrollFriction()}
         * to vary the degree of friction applied to flinged scrolling motions.
         *
         * @return The degree of friction applied to flinged motion on this view.
         */
        public float getFrictionScaling() {
            return DEFAULT_FRICTION_SCALE;
        }

        /**
         * Defines the elementary marker value unit that will be used to define value.
         *
         * @return Value of a Marker in this view.
         */
        public float getMarkerValue() {
            return 1f;
        }

        /**
         * @return Distance between markers is unscaled points.
         */
        public abstract float getMarkersDistance();

        /**
         * Don't override this method
         *
         * @return true if DiscreteSeekBar false otherwise
         */
        @Override
        public final boolean isDiscreteSeekBar() {
            return false;
        }
    }

    /**
     * Runnable that delivers value / position updates to the listeners.
     */
    private class UpdateListenerRunnable implements Runnable {
        private float last_value = 0f;

        @Override
        public void run() {
            if (valueListener != null) {
                float val = getValue();
                // Notify only on change; the delta is relative to the last reported value.
                if (val != last_value) {
                    valueListener.onValueChanged(val, val - last_value);
                    last_value = val;
                }
            }

            if (positionListener != null) {
                // The position listener is called on every run, even if the index is unchanged.
                positionListener.onPositionChanged(valueIndex);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SS_SUPER, super.onSaveInstanceState());
        bundle.putFloat(SS_VALUE, value);
        bundle.putInt(SS_VALUE_INDEX, valueIndex);
        // Orientation is saved so restore can tell if it changed.
        bundle.putInt(SS_ORIENTATION, orientation);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // All four keys must be present; any other state goes to super unchanged.
        if ((state instanceof Bundle)
                && ((Bundle) state).containsKey(SS_VALUE)
                && ((Bundle) state).containsKey(SS_SUPER)
                && ((Bundle) state).containsKey(SS_ORIENTATION)
                && (((Bundle) state).containsKey(SS_VALUE_INDEX))) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(SS_SUPER));
            valueIndex = (bundle.getInt(SS_VALUE_INDEX));
            value = bundle.getFloat(SS_VALUE);
            if (!isDiscreteSeekBar) {
                // Continuous vertical values are stored negated (see getValueUnScaled), so the
                // sign flips when orientation differs from the saved one.
                if (orientation != bundle.getInt(SS_ORIENTATION)) {
                    value = -value;
                }
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    // One decimal place; used only for the zero snap when drawing.
    private static final DecimalFormat FORMAT = new DecimalFormat("0.0");
}
