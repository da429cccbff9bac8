/*
 * Draws a bitmap through a named Shader on a GLSurfaceView's render thread and can hand one
 * rendered frame back to another thread. Setters store the image, the shader and frame names,
 * orientation, flip and scaling. onDrawUnsafeFrame compares these with the live Shader, rebuilds
 * it through initNewShader when any differ, and then runs the shader's setup and draw steps.
 * getRequestRendererAndWaitForBitmap flags the next pass for capture, requests a render and waits
 * on this object. The wait ends when the render thread stores the savePixels result and notifies,
 * or when RENDER_TIMEOUT_MILLIS passes.
 */
package com.cybetor.obvitro.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;

import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Tools;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that draws an image through a named shader and can also hand the rendered frame back as a Bitmap.
 */
public class GlRenderer2 implements android.opengl.GLSurfaceView.Renderer {

    /**
     * Upper bound in milliseconds for the capture wait; once it elapses, the waiting thread
     * returns whatever savedImage holds.
     */
    public static final int RENDER_TIMEOUT_MILLIS = 5000;
    private String mFrameName = "blankFrame_frame_preview";

    private int mWidth;
    private int mHeight;
    private boolean saveImageInThisRenderPass = false;
    private int mViewWidth = 0;
    private int mViewHeight = 0;
    private boolean mNoExifOrientation = false;

    public static final int CONTENT_SCALED_TO_FIT  = 0x00000f17;
    public static final int CONTENT_SCALED_TO_FILL = 0x0000f1ff;

    /**
     * EXIF orientation tag values, passed on to the Shader through setExifOrientation.
     */
    public static final int ORIENTATION_EXIF_UP               = 1;
    public static final int ORIENTATION_EXIF_UP_MIRRORED      = 2;
    public static final int ORIENTATION_EXIF_DOWN             = 3;
    public static final int ORIENTATION_EXIF_DOWN_MIRRORED    = 4;
    public static final int ORIENTATION_EXIF_LEFT             = 6;
    public static final int ORIENTATION_EXIF_LEFT_MIRRORED    = 5;
    public static final int ORIENTATION_EXIF_RIGHT            = 8;
    public static final int ORIENTATION_EXIF_RIGHT_MIRRORED   = 7;

    private Bitmap mImageBitmap;
    private String mShaderName;
    private boolean mFlip;
    private Shader mShader;
    private int mExifOrientation;
    private Context mContext;
    private int mContentScalingMode;

    private Bitmap savedImage;
    /**
     * Monitor that the render thread notifies after a capture; it is set to this renderer, the
     * object the requesting thread waits on.
     */
    private Object caller;

    public GlRenderer2(Context context, Bitmap bmp, String shaderName) {
        Log.d(this, "GlRenderer2");
        mContext = context;
        mImageBitmap = bmp;
        mShaderName = shaderName;
        mContentScalingMode = CONTENT_SCALED_TO_FIT;
        mExifOrientation = ORIENTATION_EXIF_UP;
        mFlip = false;
    }

    public void setFrameName(String frameName) {
        mFrameName = frameName;
    }

    public void setExifOrientation(int exifOrientation, boolean noExifOrientation) {
        Log.d(this, "exif setExifOrientation: exif=" + exifOrientation);
        mExifOrientation = exifOrientation;
        mNoExifOrientation = noExifOrientation;
    }

    /**
     * Recycles the previous bitmap, so nothing may draw or read it afterwards; the next frame sees
     * a different bitmap and rebuilds the shader.
     */
    public void setImage(Bitmap bmp) {
        if (mImageBitmap != null) {
            mImageBitmap.recycle();
        }
        mImageBitmap = bmp;
    }

    public Bitmap getImage() {
        return mImageBitmap;
    }

    public int getOrientation () {
        return mExifOrientation;
    }

    public void setFlip(boolean flip) {
        mFlip = flip;
    }

    public void setShader(final String shaderName) {
        mShaderName = shaderName;
    }

    public void setShader(final String shaderName, final String frameName) {
        mShaderName = shaderName;
        mFrameName = frameName;
    }

    private void setupSaveImageRenderPassWithCaller(final Object caller) {
        saveImageInThisRenderPass = true;
        this.caller = caller;
    }

    public Bitmap getRequestRendererAndWaitForBitmap(GLSurfaceView glSurfaceView) {
        Log.d(this, "getRequestRendererAndWaitForBitmap...");
        try {
            Log.d(this, "wait()...");
            // Setting the flag, requesting the render and waiting all happen under this object's
            // lock. wait releases the lock, which lets the render thread enter
            // synchronized(caller) and notify. An interrupt or timeout falls through and returns
            // the previously saved image, which may be null.
            synchronized (this) {
                setupSaveImageRenderPassWithCaller(this);
                glSurfaceView.requestRender();
                wait(RENDER_TIMEOUT_MILLIS);
            }
            Log.d(this, "wait() done.");
        } catch (InterruptedException e) {
            Log.d(this, "wait() interrupted.");
        }
        Bitmap bitmap = this.getSavedBitmap();
        Log.d(this, "resulting bitmap: " + bitmap);
        return bitmap;
    }

    public Bitmap getSavedBitmap() {
        return this.savedImage;
    }

    public void setContentScalingMode(final int contentScalingMode) {
        mContentScalingMode = contentScalingMode;
    }

    private void initNewShader() {
        mShader = Shader.getShaderByName(mContext, mShaderName);
        mShader.mSelectedFrame = mFrameName;

        int dx = 0;
        int dy = 0;

        // Centers the viewport when the content is smaller than the view: a 1080x1920 view with a
        // 1080x1440 size gives dx = 0 and dy = 240.
        if (this.isViewSizeSet()){
            if(mWidth < mViewWidth){
                dx = (mViewWidth-mWidth)/2;
            }

            if(mHeight < mViewHeight){
                dy = (mViewHeight-mHeight)/2;
            }
        }

        mShader.setViewport(dx,dy, mWidth, mHeight);
        mShader.setExifOrientation(mExifOrientation);
        mShader.mFlip = mFlip;
        mShader.setContentScalingMode(mContentScalingMode);

        // The true branch is taken for square images, and for portrait images when EXIF
        // orientation is switched off.
        if((mImageBitmap.getHeight() > mImageBitmap.getWidth() && mNoExifOrientation) || (mImageBitmap.getHeight() == mImageBitmap.getWidth())){
            mShader.initTextures(true);
        } else {
            mShader.initTextures(false);
        }
        mShader.initImage(mImageBitmap);
        mShader.initAttribs();
        mShader.initUniforms();
    }

    public void setSize(final int width, final int height, boolean force) {
        Log.d(this, "exif setSize: w=" + width + " h=" + height);
        // The first non-zero size sticks, and later calls, including the one from
        // onSurfaceChanged, are ignored unless force is true. For example, after 800x600 is set, a
        // call with 1024x768 and force false keeps 800x600.
        if (mWidth != 0 && mHeight != 0 && !force){
            Log.d(this, "exif setSize already set, returning");
        } else {
            mWidth = width;
            mHeight = height;
        }
    }
    
    public void setViewSize(final int viewWidth, final int viewHeight){
    	mViewWidth = viewWidth;
    	mViewHeight = viewHeight;
    }
    
    public boolean isViewSizeSet(){
    	return (mViewWidth >0 && mViewHeight >0);
    }

    @Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
		Log.d(this, "onSurfaceCreated, called on thread: " + Thread.currentThread().getName());
        // Queries the maximum texture size only while Tools.TEXTURE_MAX_SIZE is null; a
        // non-positive result leaves it null, so a later context queries again.
        if (Tools.TEXTURE_MAX_SIZE == null) {
            try {
                final int[] maxSize = new int[1];
                GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
                // only keep a usable value
                if (maxSize[0] > 0) {
                    Tools.TEXTURE_MAX_SIZE = maxSize[0];
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // Log the config in use
        final EGL10 egl = (EGL10) EGLContext.getEGL();
        final EGLDisplay display = GLSurfaceWrapper.initDisplay(egl);
        final String configString = GLSurfaceWrapper.listConfig(egl, display, config);
        Log.i(this, "configString=" + configString);

		// This runs for every new EGL context; texture names from the old one are invalid, so
		// cached textures and the shader are dropped.
		Texture.flushCache();
		mShader = null;
	}
	
	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height) {
		Log.d(this, "onSurfaceChanged, called on thread: " + Thread.currentThread().getName());

		Log.d(this, "exif setSize onSurfaceChanged: w=" + width + " h=" + height);
        setSize(width, height, false);
	}

    @Override
    public void onDrawFrame(GL10 glUnused) {
        // Errors are caught here so the render thread keeps running. If a capture was requested
        // for this pass, no notify is sent and the waiter times out.
        try {
            onDrawUnsafeFrame(glUnused);
        } catch (OutOfMemoryError e) {
            Log.w(this, "We're running out of memory. That sucks!");
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            System.gc();
        }
    }

	public void onDrawUnsafeFrame(GL10 glUnused) {
		Log.d(this, "onDrawFrame, called on thread: " + Thread.currentThread().getName());

		// Rebuilds the shader when it is missing, when the shader or frame name differs (ignoring
		// case), or when the image bitmap has changed; otherwise the cached shader is reused
		// across frames.
		if (mShader == null
				|| !mShader.getShaderName().equalsIgnoreCase(mShaderName)
				|| !mShader.mSelectedFrame.equalsIgnoreCase(mFrameName)
				|| !mShader.getImageBitmap().equals(mImageBitmap)) {
			
            Shader.flushCache();

            initNewShader();
		}

		mShader.use();
        mShader.setupFrameBuffer();
		mShader.setupTextures(mNoExifOrientation);
		mShader.setupAttribs();
		mShader.setupUniforms();
		mShader.draw();
        
        // Capture runs after draw so that savePixels reads the finished frame. The flag is cleared
        // before the notify, so the next pass renders normally.
        if(saveImageInThisRenderPass){
            this.savedImage = mShader.savePixels();
            saveImageInThisRenderPass = false;

            if (caller != null){
                synchronized (caller) {
                    caller.notify();
                }
            }
        }
	}
}
