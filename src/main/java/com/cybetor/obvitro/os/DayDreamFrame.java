/*
 * Pans a newly added child with a slow zoom-and-drift effect. addAndAnimateView resets the child's
 * transform, puts it beneath the existing children and registers for the next pre-draw pass.
 * onPreDraw then calls setupView, which scales the child by IMG_SCALE around a random corner and
 * animates its translation over ten seconds. currentChild hands the view from the add call to the
 * pre-draw callback, so only the most recently added child is animated.
 */
package com.cybetor.obvitro.os;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.cybetor.obvitro.utils.Log;

import java.util.Random;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DayDreamFrame extends FrameLayout implements ViewTreeObserver.OnPreDrawListener
{
    private static final int POS_BOTTOM_LEFT = 0;
    private static final int POS_BOTTOM_RIGHT = 1;
    private static final int POS_TOP_LEFT = 2;
    private static final int POS_TOP_RIGHT = 3;

    private static final float IMG_SCALE = 1.2f;

    private View currentChild;
    private Random random = new Random();

    public DayDreamFrame(Context context)
    {
        super(context);
    }

    public DayDreamFrame(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DayDreamFrame(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Clears any position, translation and scale left from an earlier animation, because callers
     * reuse the same views. Index 0 places the child under the existing children. The animation is
     * set up later because the child's width and height are known only after layout.
     */
    public void addAndAnimateView(View child)
    {
        child.setX(0);
        child.setY(0);
        child.setTranslationX(0);
        child.setTranslationY(0);
        child.setScaleX(1);
        child.setScaleY(1);

        addView(child, 0);

        currentChild = child;

        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw()
    {
        // The listener is removed before use so later frames do not restart the animation.
        // Returning false cancels this drawing pass, so the first frame drawn already shows the
        // scaled start state.
        getViewTreeObserver().removeOnPreDrawListener(this);
        setupView(currentChild);
        return false;
    }

    private void setupView(View view)
    {
        Log.v(this, "configuring animation");
        ViewPropertyAnimator anim = view
            .animate()
            .setDuration(10000)
            .setInterpolator(new AccelerateDecelerateInterpolator());

        int init_pos = random.nextInt(4);
        float pivotX = -1, pivotY = -1;
        // This is the extra size added by scaling. For a child 1000 pixels wide with IMG_SCALE
        // 1.2, translateX is 200. For POS_TOP_LEFT the scaled child covers 0 to 1200 around a left
        // pivot, and translating by -200 shifts it to cover -200 to 1000, so the pan ends on its
        // right edge.
        float translateX = view.getWidth() * (IMG_SCALE - 1);
        float translateY = view.getHeight() * (IMG_SCALE - 1);
        switch(init_pos)
        {
            case POS_BOTTOM_LEFT:
                Log.d(this, "POS_BOTTOM_LEFT");
                pivotX = 0;
                pivotY = getHeight();
                anim.translationX(-translateX);
                anim.translationY(translateY);
                break;
            case POS_BOTTOM_RIGHT:
                Log.d(this, "POS_BOTTOM_RIGHT");
                pivotX = getWidth();
                pivotY = getHeight();
                anim.translationX(translateX);
                anim.translationY(translateY);
                break;
            case POS_TOP_LEFT:
                Log.d(this, "POS_TOP_LEFT");
                pivotX = 0;
                pivotY = 0;
                anim.translationX(-translateX);
                anim.translationY(-translateY);
                break;
            case POS_TOP_RIGHT:
                Log.d(this, "POS_TOP_RIGHT");
                pivotX = getWidth();
                pivotY = 0;
                anim.translationX(translateX);
                anim.translationY(-translateY);
                break;
        }

        view.setPivotX(pivotX);
        view.setPivotY(pivotY);

        view.setScaleX(IMG_SCALE);
        view.setScaleY(IMG_SCALE);

        anim.start();
    }
}
