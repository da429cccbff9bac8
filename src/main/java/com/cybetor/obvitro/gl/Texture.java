/*
 * Keeps a static cache of OpenGL ES 2.0 texture objects keyed by name. getByName returns the
 * cached Texture or creates one: the constructor generates a GL texture id, and unless the name is
 * IMAGE_TEXTURE_NAME, a PNG is read from assets, rotated in some preview cases, and uploaded. The
 * image-sampler texture gets its pixels later through setImage. initStaticContext must run before
 * any asset load, and every GL call needs a GL context current on the calling thread. flushCache
 * deletes all cached textures, and checkGlError turns a GL error after a step into a
 * RuntimeException.
 */
package com.cybetor.obvitro.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.cybetor.obvitro.etc.ObvitroAppSettings;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Tools;

import java.io.InputStream;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public class Texture {
	/**
	 * getByName creates a texture for this name (case-insensitive) without loading any file.
	 */
	public static final String IMAGE_TEXTURE_NAME = "uniTexSampler";
	
	private static Context sContext;
	
	// static
	private static HashMap<String, Texture> TEXTURENAME_TO_TEXTURE_MAP = null;
	public static void initStaticContext(Context context) {
        sContext = context;
    }
    static {
    	TEXTURENAME_TO_TEXTURE_MAP = new HashMap<String, Texture>();
    }
	
	// non-static  
    private String mTextureName;
    /**
     * -1 means no GL texture is held; cleanUp resets to this value.
     */
    private int mTextureId = -1;
    
    /**
     * Builds a log tag from the calling thread id and the hash of the EGL context current on that
     * thread.
     */
    private static String TAG() {
    	return "T#"+Thread.currentThread().getId()+"_Texture_C#"+((EGL10)EGLContext.getEGL()).eglGetCurrentContext().hashCode(); 
    }
    	
    /**
     * Runs glDeleteTextures on the current context, so it must be called on the GL thread that
     * created the textures; the map is then replaced by an empty one.
     */
    public static void flushCache () {
    	if (ObvitroAppSettings.DEBUG) Log.d(Texture.class, "flushCache");
    	for( String key : TEXTURENAME_TO_TEXTURE_MAP.keySet() ) {
    		Texture tex = TEXTURENAME_TO_TEXTURE_MAP.get(key);
    		if (tex != null) {
    			tex.cleanUp();
    		}
		}
    	// clear map
    	TEXTURENAME_TO_TEXTURE_MAP = new HashMap<String, Texture>();
    }

    /**
     * For name "frame" this opens "textures/frame.png"; on any exception it returns a 1x1 RGB_565
     * bitmap instead.
     */
    private static Bitmap loadBitmapFromFile (String textureName) {
    	if (ObvitroAppSettings.DEBUG) Log.d(Texture.class, "loadBitmapFromFile: "+textureName);
        final String textureDirectory = "textures/";
        Bitmap bmp = null;
        try {
            InputStream texInput = sContext.getAssets().open( textureDirectory + textureName + ".png");
            bmp = Tools.decodeStream(texInput, new BitmapFactory.Options());
            texInput.close();
        }
        catch (Exception e) {
        	if (ObvitroAppSettings.DEBUG) Log.e(Texture.class, "problem loading bitmap "+textureName+" giving empty one to prevent NPE");
            bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        }
        return bmp;
    }

    /**
     * Reserves one GL texture id but uploads nothing; checkGlError throws if generation fails.
     */
    private Texture(String textureName) {
    	if (ObvitroAppSettings.DEBUG) Log.d(this, "Texture: "+textureName);
        mTextureName = textureName;
        int[] texId = { -1 };
        GLES20.glGenTextures(1, texId, 0);
        checkGlError("Texture ...");
        mTextureId = texId[0];
    }
    
    /**
     * Deleting sets the id to -1, so a second call does nothing.
     */
    protected void cleanUp () {
    	if (mTextureId >= 0) {
    		if (ObvitroAppSettings.DEBUG) Log.i(this, "glDeleteTexture texId="+mTextureId);
    		int[] texId = {mTextureId};
    		GLES20.glDeleteTextures(1, texId, 0);
    		checkGlError("Texture cleanUp...");
    		mTextureId = -1;
    	}
    }

    /**
     * Binds this texture and uploads the bitmap as level 0; linear filtering without mipmaps plus
     * clamp-to-edge are the settings under which OpenGL ES 2.0 accepts non-power-of-two sizes.
     */
    private void loadNewTextureFromBitmap (Bitmap texBmp) {
    	if (ObvitroAppSettings.DEBUG) Log.d(this, mTextureName+"bitmap (width, height)= "+texBmp.getWidth()+" "+texBmp.getHeight());
    	if (ObvitroAppSettings.DEBUG) Log.d(this, mTextureName+"bitmap config: "+texBmp.getConfig());
    	// Only logs; the bitmap is uploaded in its own format either way.
    	if (texBmp.getConfig().toString().equals("ARGB_8888")) {
    		if (ObvitroAppSettings.DEBUG) Log.d(this, mTextureName+"switching texture to RGBA");
    	}
        // Blending is global GL state, not per texture: it stays enabled with premultiplied-alpha
        // factors after this call.
        GLES20.glEnable(GLES20.GL_BLEND);
    	GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        checkGlError("glBindTexture");
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        checkGlError("glTexParameterf");
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        checkGlError("glTexParameterf");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameteri");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameteri");

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, texBmp, 0);
        checkGlError("texImage2D");
        
        if (ObvitroAppSettings.DEBUG) Log.d(this, mTextureName+"returing texture id: "+mTextureId);
    }

    private static final String TEXTURE_NAME_PREVIEW_SUFFIX = "_preview";
	/**
	 * The two orientation arguments only matter on the first call for a name; cached textures are
	 * returned as they are.
	 */
	public static Texture getByName (String textureName, boolean noExifOrientation, int appliedOrientation) {
    	if (ObvitroAppSettings.DEBUG) Log.d(Texture.class, "getByName: "+textureName);
        // check for existence
		Texture tex = TEXTURENAME_TO_TEXTURE_MAP.get(textureName);
        if (tex != null) {
            return tex;
        }
        else {
            tex = new Texture(textureName);
            // Stored before loading, so if the upload throws, later lookups for this name still
            // return this texture.
            TEXTURENAME_TO_TEXTURE_MAP.put(textureName, tex);
            if (IMAGE_TEXTURE_NAME.equalsIgnoreCase(textureName)) {
            	// the image texture gets its content via setImage
            }
            else {
	            // load new texture
	            Bitmap bmp = loadBitmapFromFile(textureName);
	            // Rotation applies only to names ending in "_preview" that do not start with
	            // "oxyd". Example: "a_preview" with noExifOrientation true and ROTATE_90 is turned
	            // 90 degrees; with ROTATE_270 it is turned 180 degrees whatever noExifOrientation
	            // is.
	            if (textureName.endsWith(TEXTURE_NAME_PREVIEW_SUFFIX) && (noExifOrientation || appliedOrientation == ExifInterface.ORIENTATION_ROTATE_270) && !textureName.startsWith("oxyd")) {
	            	Matrix matrix = new Matrix();
	            	if (appliedOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
	            		matrix.postRotate(180);
	            	}
	            	else {
	            		matrix.postRotate(90);
	            	}
	            	// Filtered rotated copy; the source bitmap is recycled right after, so only
	            	// the copy is uploaded.
	            	Bitmap mBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	            	bmp.recycle();
	            	bmp = mBitmap;
	            	tex.loadNewTextureFromBitmap(bmp);
	            }
	            else {
	            	tex.loadNewTextureFromBitmap(bmp);
	            }
            }
            return tex;
        }
    }

    /**
     * Creates and uploads the texture ahead of time; the returned object is dropped because the
     * cache keeps it.
     */
    public static void preloadByName (String textureName, boolean noExifOrientation, int appliedOrientation) {
        getByName(textureName, noExifOrientation, appliedOrientation);
    }
    
    /**
     * Re-uploads into the same texture id, replacing its previous pixels.
     */
    public void setImage (Bitmap bmp) {
    	if (ObvitroAppSettings.DEBUG) Log.d(this, "setImage for "+mTextureName);
    	loadNewTextureFromBitmap(bmp);
    }

    public int getTextureId () {
        return mTextureId;
    }

    public String getTextureName () {
        return mTextureName;
    }
    
	/**
	 * The loop shifts once per bit of k, so ret becomes 2 to the bit length: k=5 gives 8; k=8
	 * gives 16, which equals 2k, so 8 is returned. k of zero or below returns 1.
	 */
	static public int nextPowOfTwo (final int k) {
	    int ret = 1;
	    int k1 = k;
	    while (k1 > 0) {
	    	k1 = k1 >> 1;
	    	ret = ret << 1;
	    }
	    
	    if (k*2 != ret)
	    {
	    	return ret;
	    }
	    else
	    {
	    	return k;
	    }
	}

	private void checkGlError(String op) {
	    int error;
	    // Throws on the first pending error, so any further queued error flags stay for the next
	    // glGetError.
	    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
	        if (ObvitroAppSettings.DEBUG) Log.e(this, op + ": glError " + GLSurfaceWrapper.glErrorString(error));
	        throw new RuntimeException(op + ": glError " + error);
	    }
	}
}
