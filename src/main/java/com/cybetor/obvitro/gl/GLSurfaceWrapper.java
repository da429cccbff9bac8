/*
 * Renders a GLSurfaceView.Renderer into an offscreen EGL pbuffer and reads the frame back into a
 * Bitmap, with no on-screen view. The constructor initializes the EGL display, picks an RGBA8888
 * ES2 config and creates an ES2 context. setSize then creates the pbuffer at the given size, makes
 * it current on the calling thread and records that thread as the owner. setRenderer and getBitmap
 * act only on the owner thread: the first runs the renderer's create and resize callbacks, the
 * second draws one frame and copies it out with glReadPixels. releaseSurfaceMemory tears down the
 * surface and the context.
 */
package com.cybetor.obvitro.gl;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.cybetor.obvitro.utils.Log;

import java.nio.IntBuffer;
import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Offscreen EGL pbuffer surface that drives a {@link GLSurfaceView.Renderer} and reads the result back as a Bitmap.
 */
public class GLSurfaceWrapper implements GLSurfaceView.EGLContextFactory, GLSurfaceView.EGLConfigChooser {

	/**
	 * Bit flags of the EGL_SURFACE_TYPE attribute; mType holds one of them, and listConfig tests
	 * all three against a config's mask.
	 */
	public static final int EGL_PBUFFER_BIT = 0x0001;
	public static final int EGL_PIXMAP_BIT = 0x0002;
	public static final int EGL_WINDOW_BIT = 0x0004;
	/**
	 * Renderable-type bit requested in chooseConfig so that only configs usable with OpenGL ES 2
	 * match.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

    /**
     * Attribute key passed to eglCreateContext with the value 2 to request an ES 2 context.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private EGL10 mEGL;
    private EGLDisplay mEGLDisplay;
    private EGLConfig mEGLConfig;
    private EGLContext mEGLContext;
    private EGLSurface mEGLSurface;
    /**
     * Surface kind: chooseConfig requests it as EGL_SURFACE_TYPE, and createSurface builds a
     * surface only when it equals EGL_PBUFFER_BIT, the value the public constructor passes.
     */
    private int mType;
    private int mWidth;
    private int mHeight;
    private Bitmap mBitmap;
    private GL10 mGL;
    /**
     * Thread that made the context current in createSurface; setRenderer and getBitmap compare the
     * calling thread against it and refuse to draw on any other thread.
     */
    private Thread mOwnerThread;
    private GLSurfaceView.Renderer mRenderer;

    public GLSurfaceWrapper() {
        this(EGL_PBUFFER_BIT);
    }

    /**
     * Order matters here: the display must be initialized before a config is chosen, and the
     * context is built from that config. No surface exists yet, so setSize must be called before
     * any rendering.
     */
    private GLSurfaceWrapper(int type) {
        this.mType = type;

        this.mEGL = (EGL10) EGLContext.getEGL();
        this.mEGLDisplay = initDisplay(mEGL);
        this.mEGLConfig = chooseConfig(mEGL, mEGLDisplay);
        this.mEGLContext = createContext(mEGL, mEGLDisplay, mEGLConfig);
    }

    public static EGLDisplay initDisplay(EGL10 egl) {
        final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        final int[] version = new int[2];
        egl.eglInitialize(display, version);
        GLSurfaceWrapper.checkEglError("eglInitialize", egl);
        Log.i(GLSurfaceWrapper.class, "initDisplay egl version= " + version[0] + "." + version[1]);
        return display;
    }

    private String getAllState(){
        return "mEGLDisplay=" + mEGLDisplay +
                "\nmEGLConfig=" + mEGLConfig +
                "\nmEGLContext=" + mEGLContext +
                "\nmEGLSurface=" + mEGLSurface +
                "\nmOwnerThreadName=" + mOwnerThread.getName();
    }

    /**
     * Builds a pbuffer of mWidth x mHeight and binds it, with the context, to the current thread.
     * Any existing surface is released first, so repeated calls do not accumulate surfaces.
     */
    private void createSurface() {
        Log.d(this, "createSurface");
        if (mEGLSurface != null) {
            Log.w(this, "@@@@@@ Trying to create new surface while the old one ist still around! surface" + mEGLSurface);
            destroySurface();
        }

        final int[] pBufferAttribList = new int[]{
                EGL10.EGL_WIDTH, mWidth,
                EGL10.EGL_HEIGHT, mHeight,
                EGL10.EGL_NONE
        };

        switch (mType) {
            case EGL_PBUFFER_BIT:
                mEGLSurface = mEGL.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, pBufferAttribList);
                GLSurfaceWrapper.checkEglError("eglCreatePbufferSurface", mEGL);
                break;
        }

        mEGL.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
        this.mOwnerThread = Thread.currentThread();
    }

    private void destroySurface() {
        if (mEGLSurface != null) {
            Log.i(this, "disposing of old surface " + mEGLSurface);
            // Unbinds the surface before destroying it so that it is no longer the current draw
            // target; this also leaves no context current on this thread.
            mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
            mEGLSurface = null;
        }
    }

    /**
     * Destroys the surface and then the context; only the constructor creates a context, so this
     * object cannot render again afterwards.
     */
    public void releaseSurfaceMemory() {
        destroySurface();
        destroyContext(mEGL, mEGLDisplay, mEGLContext);
    }

    /**
     * Must run on the thread that will later call setRenderer and getBitmap, because createSurface
     * records the caller as the owner. Each call replaces the previous surface, so this method
     * also resizes.
     */
    public void setSize(final int width, final int height) {
        Log.d(this, "exif offscreen setSize: w=" + width + " h=" + height);
        this.mWidth = width;
        this.mHeight = height;

        createSurface();
        mEGL.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
        checkEglError("eglMakeCurrent", mEGL);
        mGL = (GL10) mEGLContext.getGL();
        Log.d(this, this.getAllState());
    }

    /**
     * The renderer is stored even when the thread check fails, but in that case its
     * onSurfaceCreated and onSurfaceChanged never run for this surface.
     */
    public void setRenderer(final GLSurfaceView.Renderer renderer) {
        mRenderer = renderer;
        if (!Thread.currentThread().equals(mOwnerThread)) {
            Log.e(this, "setRenderer: This thread does not own the OpenGL context.");
        } else {
            mRenderer.onSurfaceCreated(mGL, mEGLConfig);
            mRenderer.onSurfaceChanged(mGL, mWidth, mHeight);
        }
    }

    /**
     * Returns null when no renderer is set or when called from a thread other than the owner.
     * Otherwise it draws exactly one frame and returns a new Bitmap, replacing mBitmap on each
     * call.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        if (mRenderer == null) {
            Log.e(this, "getBitmap: Renderer was not set.");
        } else if (!Thread.currentThread().equals(mOwnerThread)) {
            Log.e(this, "getBitmap: This thread does not own the OpenGL context. " + Thread.currentThread() + " != " + mOwnerThread);
        } else {
            mRenderer.onDrawFrame(mGL);
            convertToBitmap();
            bitmap = mBitmap;
        }

        return bitmap;
    }

    public static String listConfig(EGL10 egl, EGLDisplay display, EGLConfig config) {
        final int id = getConfigAttrib(egl, display, config, EGL10.EGL_CONFIG_ID);
        final int red = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
        final int grn = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
        final int blu = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
        final int alp = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
        final int dth = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
        final int stc = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
        final int rnd = getConfigAttrib(egl, display, config, EGL10.EGL_RENDERABLE_TYPE);
        final int sam = getConfigAttrib(egl, display, config, EGL10.EGL_SAMPLES);
        final int col = getConfigAttrib(egl, display, config, EGL10.EGL_COLOR_BUFFER_TYPE);
        final int sty = getConfigAttrib(egl, display, config, EGL10.EGL_SURFACE_TYPE);

        String colStr = "???";
        if (col == EGL10.EGL_RGB_BUFFER) {
            colStr = "RGB";
        } else if (col == EGL10.EGL_LUMINANCE_BUFFER) {
            colStr = "LUM";
        }

        // Builds a three-slot mask string; for example, sty = 0x5 (pbuffer and window bits set)
        // gives "[pbuf|_|wind]".
        String styStr = (sty & EGL_PBUFFER_BIT) != 0 ? "[pbuf|" : "[_|";
        styStr += (sty & EGL_PIXMAP_BIT) != 0 ? "pxmp" : "_";
        styStr += (sty & EGL_WINDOW_BIT) != 0 ? "|wind]" : "|_]";

        return String.format(
                Locale.US,
                "<id=%d,red=%d,green=%d,blue=%d,alpha=%d,depth=%d,stencil=%d,api=%d,samples=%d,color=%#x=%s,type=%#x=%s>",
                id, red, grn, blu, alp, dth, stc, rnd, sam, col, colStr, sty, styStr
        );
    }

    public static int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
        int[] value = new int[1];
        // A failed query yields 0, so an unreadable attribute shows up as 0 instead of raising an
        // error.
        return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
    }

    private void convertToBitmap() {
        System.gc();
        // Allocates one int per pixel: 1024 x 768 gives 786,432 ints, about 3 MB, the same size as
        // the ARGB_8888 bitmap filled below.
        final IntBuffer ib = IntBuffer.allocate(mWidth * mHeight);
        Log.d(this, "glReadPixels on thread:" + Thread.currentThread().getName() + ", OwnerThread:" + mOwnerThread.getName());
        Log.d(this, "bitmap: reading pixels");
        // Reads RGBA bytes from the current pbuffer starting with the bottom row, because GL's
        // origin is the lower-left corner; copyPixelsFromBuffer then copies the bytes into the
        // Bitmap unchanged.
        mGL.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
        Log.d(this, "bitmap: read pixels");

        Log.d(this, "bitmap: creating Bitmap");
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Log.d(this, "bitmap: created Bitmap");
        Log.d(this, "bitmap: copying pixels from buffer");
        mBitmap.copyPixelsFromBuffer(ib);
        Log.d(this, "bitmap: copied pixels");
    }

    public static void checkEglError(final String prompt, final EGL10 egl) {
        int error;
        // Each eglGetError call clears the error it reports, so the loop logs every pending error
        // and stops at EGL_SUCCESS.
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(GLSurfaceWrapper.class, prompt + " glError #" + error + "=" + glErrorString(error));
        }
    }

    public static String glErrorString(int error) {
        final String errorEglString;
        switch (error) {
            case EGL10.EGL_SUCCESS: errorEglString = "EGL_SUCCESS";                 break;
            case EGL10.EGL_NOT_INITIALIZED: errorEglString = "EGL_NOT_INITIALIZED";           break;
            case EGL10.EGL_BAD_ACCESS: errorEglString = "EGL_BAD_ACCESS";               break;
            case EGL10.EGL_BAD_ALLOC: errorEglString = "EGL_BAD_ALLOC";                 break;
            case EGL10.EGL_BAD_ATTRIBUTE: errorEglString = "EGL_BAD_ATTRIBUTE";             break;
            case EGL10.EGL_BAD_CONFIG: errorEglString = "EGL_BAD_CONFIG";                 break;
            case EGL10.EGL_BAD_CURRENT_SURFACE: errorEglString = "EGL_BAD_CURRENT_SURFACE";      break;
            case EGL10.EGL_BAD_DISPLAY: errorEglString = "EGL_BAD_DISPLAY";                break;
            case EGL10.EGL_BAD_MATCH: errorEglString = "EGL_BAD_MATCH";                  break;
            case EGL10.EGL_BAD_NATIVE_PIXMAP: errorEglString = "EGL_BAD_NATIVE_PIXMAP";        break;
            case EGL10.EGL_BAD_NATIVE_WINDOW: errorEglString = "EGL_BAD_NATIVE_WINDOW";        break;
            case EGL10.EGL_BAD_PARAMETER: errorEglString = "EGL_BAD_PARAMETER";              break;
            case EGL10.EGL_BAD_SURFACE: errorEglString = "EGL_BAD_SURFACE";                break;
            default: errorEglString = "???"; break;
        }

        return errorEglString;
    }

    @Override
    public EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay display) {
        Log.d(this, "chooseConfig");

        EGLConfig config = null;
        final int[] attribList = new int[]{
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_SURFACE_TYPE, mType,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };

        int[] numConfig = new int[1];
        EGLConfig[] configs = null;

        // The first pass, with a null array, only fills numConfig with the count of matching
        // configs; that count sizes the array for the second pass.
        egl.eglChooseConfig(display, attribList, configs, 0, numConfig);
        checkEglError("eglChooseConfig", egl);

        int configSize = numConfig[0];
        configs = new EGLConfig[configSize];

        boolean choosen = false;
        egl.eglChooseConfig(display, attribList, configs, configSize, numConfig);
        checkEglError("eglChooseConfig", egl);

        Log.d(this, "configs to choose from:");
        for (EGLConfig conf : configs) {
            Log.d(this, listConfig(egl, display, conf));
        }

        // choosen is still false at this point, so the first config EGL returned is taken. With
        // zero matches, configs is empty and configs[0] throws ArrayIndexOutOfBoundsException.
        if (choosen == false) {
            Log.w(this, "using default configs[0]");
            config = configs[0];
        }

        Log.i(this, "choosing config=" + config);
        Log.i(this, listConfig(egl, display, config));
        return config;
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
        checkEglError("eglDestroyContext", egl);
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        Log.d(this, "createContext");

        // Asks for client version 2, matching the ES2 renderable bit requested in chooseConfig;
        // EGL creates a version 1 context when this attribute is absent.
        final int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
        EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
        checkEglError("eglCreateContext", egl);

        return context;
    }

    @Override
    protected void finalize() {
        releaseSurfaceMemory();
    }
}
