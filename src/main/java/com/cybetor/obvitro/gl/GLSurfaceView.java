/*
 * Extends the platform GLSurfaceView to fit a renderer's bitmap inside the view while keeping its
 * aspect ratio. setRenderer remembers a GlRenderer2, and onSizeChanged passes the new size to it,
 * recomputes the fitted size and renders. requestRender is ignored while the view has no area, and
 * adjustToBitmap keeps its intermediate sizes for getDebugInfo to print.
 */
package com.cybetor.obvitro.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

public class GLSurfaceView extends android.opengl.GLSurfaceView {

	private GlRenderer2 		glRenderer;
	/**
	 * Set only in onSizeChanged with a GlRenderer2 attached, so without one requestRender never
	 * renders.
	 */
	private boolean				hasDimensions = false;

	int bmpWidth;
	int bmpHeight;
	int viewHeight;
	int viewWidth;
	int useWidth;
	int useHeight;
	int orientation;

    public GLSurfaceView(Context context) {
        this(context, null);
    }

    public GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        // Other renderer types are still installed, but sizing and fitting are then skipped.
        if(renderer instanceof GlRenderer2)
        	glRenderer = (GlRenderer2)renderer;
        super.setRenderer(renderer);
    }

    /**
    * not to render when we dont have any dimensions
    */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
       super.onSizeChanged(w, h, oldw, oldh);
       if(glRenderer!=null) {
    	   // A zero width or height gives false, which blocks requestRender and the fit below.
    	   hasDimensions = w * h > 0;
    	   glRenderer.setViewSize(w, h);
    	   adjustToBitmap();
           super.requestRender();
       }
    }

    @Override
    public void requestRender() {
    	if(hasDimensions)
    		super.requestRender();
    }

	public void adjustToBitmap() {
		// calculate bitmap size
		// calculate height for a bitmap at a view width
		Bitmap bitmap = glRenderer.getImage();
		if (bitmap != null) {
			if(hasDimensions) {
				bmpWidth = bitmap.getWidth();
				bmpHeight = bitmap.getHeight();
				viewHeight = getHeight();
				viewWidth = getWidth();
				orientation = glRenderer.getOrientation();
				// For the four EXIF orientations that turn the image a quarter turn, width and
				// height swap so the fit uses the displayed shape.
				if ((orientation == Shader.ORIENTATION_EXIF_LEFT) || (orientation == Shader.ORIENTATION_EXIF_RIGHT) || (orientation == Shader.ORIENTATION_EXIF_LEFT_MIRRORED) || (orientation == Shader.ORIENTATION_EXIF_RIGHT_MIRRORED)) {
					int t = bmpWidth;
					bmpWidth = bmpHeight;
					bmpHeight = t;
				}
 
				useWidth = bmpWidth;
				useHeight = bmpHeight;

				double xv = viewWidth;
				double yv = viewHeight;
				double xp = useWidth;
				double yp = useHeight;
				// rule of three
				double xp_ = xv;
				// First fit to the view width, for example a 2000x1000 bitmap in a 1080x1920 view
				// gives 1080x540.
				double yp_ = (yp / xp) * xv;

				// If that height is not positive or exceeds the view, fit to the height instead:
				// 1000x2000 in a 1080x1000 view gives 500x1000.
				if (!(yp_ > 0) || !(yp_ <= yv)) {
					xp_ = (yv / yp) * xp;
					yp_ = yv;
				}

				// Casting to int truncates the fitted size toward zero.
				useWidth = (int) xp_;
				useHeight = (int) yp_;
				glRenderer.setSize(useWidth, useHeight, true);
			}
		}
	}
	
	public CharSequence getDebugInfo() {
		String out = "";
		out += "bmp.w = " + bmpWidth + " bmp.h = " + bmpHeight + "\n";
		out += "use.w = " + useWidth + " use.h = " + useHeight + "\n";
		out += "view.w = " + viewWidth + " view.h = " + viewHeight + "\n";
		out += "orientation = " + orientation;
		return out;
	}

}
