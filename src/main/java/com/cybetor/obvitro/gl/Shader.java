/*
 * Loads a GLSL program from the asset pair name + ".vsh" and name + ".fsh", keeps one Shader per
 * name in a static cache, and draws the current image bitmap as a textured quad with a frame
 * overlay. The quad can then be read back from the framebuffer as a Bitmap. The cache, the GL
 * program ids and the per-instance geometry state (surface size, bitmap size, normalized quad
 * extents, EXIF orientation) tie the steps together. Callers go through getShaderByName,
 * initImage, initAttribs, initUniforms and setViewport before setupTextures, setupAttribs and
 * setupUniforms, then setupFrameBuffer, draw and optionally savePixels. Every call needs a current
 * GL context on the calling thread.
 */
package com.cybetor.obvitro.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cybetor.obvitro.etc.ObvitroAppSettings;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Tools;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import static android.opengl.GLES20.*;

public class Shader {
    private static String TAG() {
        return "T#" + Thread.currentThread().getId()
               + "_" + Shader.class.getSimpleName() + "_C#"
               + ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().hashCode();

    }

    /**
     * Only drops the cached references by swapping in a new empty map. GL objects of the dropped
     * shaders are deleted only if cleanUp is called on them. The next getShaderByName for any name
     * compiles again, and because the map is empty, the extension log in the constructor runs
     * again.
     */
    public static void flushCache() {
        if (ObvitroAppSettings.DEBUG)
            Log.d(Shader.class, "flushCache");
        SHADERNAME_TO_SHADER_MAP = new HashMap<String, Shader>();
    }

    /**
     * Keyed by the asset base name passed to getShaderByName. Being static, it is shared by every
     * caller in the process, whichever GL context is current.
     */
    private static HashMap<String, Shader> SHADERNAME_TO_SHADER_MAP = new HashMap<String, Shader>();

    private Shader() {    }

    /**
     * Runs in order: extension log on the first creation, reading both sources, patching the
     * fragment source, compiling and linking, making the program current, then setting fixed GL
     * state. If building fails, shaderId ends as 0 because createProgram returns 0.
     */
    private Shader(Context context, String name) {
        // An empty cache means this is the first shader since start or since flushCache, so the
        // extensions are logged once per such period.
        if(SHADERNAME_TO_SHADER_MAP.size() == 0) {
            checkGlExtensions();
        }

        // Fill is the default, so setupAttribs clamps the quad to cover the surface unless
        // setContentScalingMode is called first.
        contentScalingMode = CONTENT_SCALED_TO_FILL;

        shaderName = name;
        shaderId = -1;
        mExifOrientation = Shader.ORIENTATION_EXIF_UP;
        mFlip = false;

        String vertexShader = Tools.readAssetTextFile(context, name + ".vsh");
        String fragmentShader = Tools.readAssetTextFile(context, name + ".fsh");

        // Only the fragment source passes through Tools.patch. The vertex source is compiled as
        // read.
        fragmentShader = Tools.patch(fragmentShader);

        shaderId = createProgram(vertexShader, fragmentShader);

        // The program is made current here because the glUniform calls in setupTextures and
        // setupUniforms act on the current program. If another program is made current in between,
        // use() must be called again before those setups.
        use();
        Texture.initStaticContext(context);

        // The queried maximum texture size is only logged and does not limit anything here.
        int[] maxTextureDimension = new int[1];
        glGetIntegerv(GL_MAX_TEXTURE_SIZE, maxTextureDimension, 0);
        if (ObvitroAppSettings.DEBUG)
            Log.i(this, "maxTextureDimension=" + maxTextureDimension[0]);

        // The opaque black set here is the colour that setupFrameBuffer clears to.
        glClearColor(0f, 0f, 0f, 1f);

        // The image is drawn as one flat quad, so depth, stencil and scissor tests are switched
        // off for it.
        glDisable(GL_DEPTH_TEST);
        glDisable(GL_STENCIL_TEST);
        glDisable(GL_SCISSOR_TEST);
    }

    private void checkGlExtensions() {
        String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "GL extensions: " + extensions);
    }

    /**
     * Returns the cached instance, or builds and caches one on a miss. The instance is stored even
     * when its program failed to build (shaderId 0), so later lookups of that name return it until
     * flushCache.
     */
    public static Shader getShaderByName(Context context, String name) {
        Shader shader = SHADERNAME_TO_SHADER_MAP.get(name);
        if (shader == null) {
            shader = new Shader(context, name);
            SHADERNAME_TO_SHADER_MAP.put(name, shader);
        }

        return shader;
    }


    /**
     * Each id is checked against -1, its unset value. An id of 0, left by a failed compile or
     * link, passes the test, and GL silently ignores a delete of object 0.
     */
    protected void cleanUp() {
        if (vertexShaderId >= 0) {
            glDeleteShader(vertexShaderId);
            checkGlError("glDeleteShader");
        }
        if (pixelShaderId >= 0) {
            glDeleteShader(pixelShaderId);
            checkGlError("glDeleteShader");
        }
        if (shaderId >= 0) {
            glDeleteProgram(shaderId);
            checkGlError("glDeleteProgram");
        }
    }


    /**
     * The two scaling modes are only compared by value in setupAttribs. Any other value takes that
     * switch's default branch, which leaves the quad extents unclamped.
     */
    public static final int CONTENT_SCALED_TO_FILL = 61951;
    public static final int CONTENT_SCALED_TO_FIT = 3863;

    private int contentScalingMode;

    public void setContentScalingMode(int mode) {
        contentScalingMode = mode;
    }

    /**
     * Returns the new shader handle, or 0 when compilation failed, in which case the shader object
     * is deleted first. The name string is used only in log messages.
     */
    private int loadShader(int shaderType, String source) {
        String name;
        if (shaderType == GL_VERTEX_SHADER)
            name = "VERTEX";
        else if (shaderType == GL_FRAGMENT_SHADER)
            name = "FRAGMENT";
        else
            name = "<unknown type>";


        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "Creating " + name + " shader: " + shaderName);

        int shader = glCreateShader(shaderType);
        checkGlError("glCreateShader");
        if (shader >= 0) {
            try {
                glShaderSource(shader, source);
                checkGlError("glShaderSource");
                glCompileShader(shader);
                checkGlError("glCompileShader");
                // The info log is printed after every compile in debug builds, including
                // successful ones, so warnings are also visible.
                if (ObvitroAppSettings.DEBUG)
                    Log.i(this, "glGetProgramInfoLog " + name + " " + shader + ": " + glGetShaderInfoLog(shader));
            } catch (Exception e) {
            } finally {
                // Compile status is read here after the calls above, whether or not one threw. A
                // failed shader is deleted and 0 is returned.
                int[] compiled = new int[1];
                glGetShaderiv(shader, GL_COMPILE_STATUS, compiled, 0);
                if (compiled[0] != 1) {
                    if (ObvitroAppSettings.DEBUG)
                        Log.e(this, "Could not compile " + name + " shader " + shader + ": " + shaderName);
                    if (ObvitroAppSettings.DEBUG)
                        Log.e(this, glGetShaderInfoLog(shader));
                    glDeleteShader(shader);
                    shader = 0;
                }
            }
        } else {
            if (ObvitroAppSettings.DEBUG)
                Log.e(this, "Could not create " + name + " shader: " + shaderName);
        }

        return shader;
    }


    /**
     * Both shader ids are stored in fields so cleanUp can delete them later. A program is created
     * only when both compiles gave ids above 0. Returns the linked program id, or 0 when creation
     * or linking failed.
     */
    private int createProgram(String vertexShader, String pixelShader) {
        int program = 0;

        vertexShaderId = loadShader(GL_VERTEX_SHADER, vertexShader);
        pixelShaderId = loadShader(GL_FRAGMENT_SHADER, pixelShader);
        if (vertexShaderId > 0 && pixelShaderId > 0) {
            program = glCreateProgram();
            checkGlError("glCreateProgram");
            if (program > 0) {
                try {
                    glAttachShader(program, vertexShaderId);
                    checkGlError("glAttachShader");
                    glAttachShader(program, pixelShaderId);
                    checkGlError("glAttachShader");
                    glLinkProgram(program);
                    checkGlError("glLinkProgram");
                    if (ObvitroAppSettings.DEBUG)
                        Log.i(this, "glGetProgramInfoLog program " + program + ": " + glGetProgramInfoLog(program));
                } catch (Exception e) {
                } finally {
                    // As in loadShader, link status is read in finally after the attach and link
                    // calls. A program that did not link is deleted and 0 is returned.
                    int[] linkStatus = new int[1];
                    glGetProgramiv(program, GL_LINK_STATUS, linkStatus, 0);
                    if (linkStatus[0] != GL_TRUE) {
                        if (ObvitroAppSettings.DEBUG)
                            Log.e(this, "Could not link program id: " + program);
                        glDeleteProgram(program);
                        program = 0;
                    }
                }
            } else {
                if (ObvitroAppSettings.DEBUG)
                    Log.e(this, "Could not create program " + shaderName);
            }
        } else {
            if (ObvitroAppSettings.DEBUG)
                Log.e(this, "Could not create shader " + shaderName);
        }

        return program;
    }

    /**
     * -1 marks an id that was never set. cleanUp tests against it.
     */
    private int shaderId = -1;
    private int vertexShaderId = -1;
    private int pixelShaderId = -1;
    private String shaderName;

    /**
     * EXIF orientation 1..8, UP by default. It is passed to every Texture lookup, picks the
     * overlay UV table in setupAttribs and the rotation block in setupUniforms, so
     * setExifOrientation should be called before those steps.
     */
    private int mExifOrientation;
    /**
     * When true, setupUniforms writes -1 into the Y entry of the coord-flip matrix.
     */
    public boolean mFlip;

    /**
     * Half-extents of the image quad in clip space, where 1 spans half the surface. setupAttribs
     * computes them and savePixels uses them to find the drawn region.
     */
    private float normalizedImageWidth = 1f;
    private float normalizedImageHeight = 1f;

    /**
     * Texture name of the frame overlay. setupTextures binds it and compares it by equals to
     * choose the blend mode, so it must not be null.
     */
    public String mSelectedFrame = Shader.FRAME_NAME_BLANK;

    private Bitmap mImageBitmap;

    /**
     * Bound in array order to texture units 0, 1 and 2 by setupTextures. The frame then takes unit
     * 3.
     */
    private static final String[] TEXTURES_USED_BY_ALL_SHADERS = {
            "uniTexSampler",
            "lookup_v3",
            "gradients"
    };

    /**
     * Preloads each shared texture with useFrame false, and the selected frame with the given
     * flag. The current orientation goes into every call, so a later orientation change means
     * these textures are requested again with different arguments.
     */
    public void initTextures(boolean useFrame) {
        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "initTextures");
        for (int i = 0; i < TEXTURES_USED_BY_ALL_SHADERS.length; i++) {
            String textureName = TEXTURES_USED_BY_ALL_SHADERS[i];
            Texture.preloadByName(textureName, false, mExifOrientation);
        }

        Texture.preloadByName(mSelectedFrame, useFrame, mExifOrientation);
    }

    /**
     * The bitmap is kept because setupAttribs reads its width and height. Its pixels go into the
     * "uniTexSampler" texture, which setupTextures binds to unit 0.
     */
    public void initImage(Bitmap bmp) {
        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "initImage");


        mImageBitmap = bmp;
        Texture texture = Texture.getByName("uniTexSampler", false, mExifOrientation);
        texture.setImage(bmp);
    }

    public Bitmap getImageBitmap() {
        return mImageBitmap;
    }

    /**
     * Each vertex in the tables below holds X, Y, Z, U, V: 5 floats of 4 bytes, a 20-byte stride.
     * U starts at float index 3.
     */
    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
    private static final int TRIANGLE_VERTICES_DATA_UV_OFFSET = 3;
    private FloatBuffer mTriangleVertices;
    private FloatBuffer mTrianglePortraitVertices;
    private FloatBuffer mTriangleLandscapeVertices;

    /**
     * Only the U,V columns are read, through offset 3. The vertices BL, BR, TR, TL get (0,0),
     * (1,0), (1,1), (0,1), matching the corner order of the positions built in setupAttribs.
     */
    private final float[] mTriangleVerticesData = {
            // X, Y, Z, U, V
            -1.f, -1.f, 0.f, 0.f, 0.f,
            1.f, -1.f, 0.f, 1.f, 0.f,
            1.f, 1.f, 0.f, 1.f, 1.f,
            -1.f, 1.f, 0.f, 0.f, 1.f,
    };

    /**
     * Only U,V are read. With the corner order BL, BR, TR, TL they give (1,0), (1,1), (0,1),
     * (0,0).
     */
    private final float[] mTrianglePortraitVerticesData = {
            // X, Y, Z, U, V
            1.f, -1.f, 0.f, 1.f, 0.f,
            1.f, 1.f, 0.f, 1.f, 1.f,
            -1.f, 1.f, 0.f, 0.f, 1.f,
            -1.f, -1.f, 0.f, 0.f, 0.f,
    };

    /**
     * Only U,V are read. With the corner order BL, BR, TR, TL they give (1,0), (1,1), (0,1),
     * (0,0).
     */
    private final float[] mTriangleLandscapeVerticesData = {
            // X, Y, Z, U, V
            -1.f, -1.f, 0.f, 1.f, 0.f,
            1.f, -1.f, 0.f, 1.f, 1.f,
            1.f, 1.f, 0.f, 0.f, 1.f,
            -1.f, 1.f, 0.f, 0.f, 0.f,

    };

    /**
     * GL returns -1 for an attribute or uniform name the linked program does not have. Calls that
     * take -1 as a location do nothing.
     */
    private int maPositionHandle;
    private int maTextureImageHandle;
    private int maTextureOverlayHandle;
    private int mUniTransformHandle;
    private int mUniProjectionHandle;
    private int mUniCoordFlipHandle;


    /**
     * Needs a linked program (shaderId) and must run before setupAttribs, which moves the buffers'
     * positions and points GL at them. The buffers are direct and in native byte order because GL
     * reads client-side vertex arrays from native memory.
     */
    public void initAttribs() {
        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "initAttribs");
        mTriangleVertices = ByteBuffer.allocateDirect(mTriangleVerticesData.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTriangleVertices.put(mTriangleVerticesData).position(0);

        mTrianglePortraitVertices = ByteBuffer.allocateDirect(mTrianglePortraitVerticesData.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTrianglePortraitVertices.put(mTrianglePortraitVerticesData).position(0);

        mTriangleLandscapeVertices = ByteBuffer.allocateDirect(mTriangleLandscapeVerticesData.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTriangleLandscapeVertices.put(mTriangleLandscapeVerticesData).position(0);

        maPositionHandle = glGetAttribLocation(shaderId, "atrPositionV4");
        checkGlError("glGetAttribLocation atrPositionV4");
        maTextureImageHandle = glGetAttribLocation(shaderId, "atrTexCoordV4");
        checkGlError("glGetAttribLocation atrTexCoordV4");
        maTextureOverlayHandle = glGetAttribLocation(shaderId, "atrTexOverlayCoordV4");
        checkGlError("glGetAttribLocation atrTexOverlayCoordV4");

    }

    /**
     * Stores the three matrix uniform locations that setupUniforms writes to.
     */
    public void initUniforms() {
        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "initUniforms");

        mUniTransformHandle = glGetUniformLocation(shaderId, "uniTransformM4");
        checkGlError("glGetUniformLocation uniTransformM4");
        mUniProjectionHandle = glGetUniformLocation(shaderId, "uniProjectionM4");
        checkGlError("glGetUniformLocation uniProjectionM4");
        mUniCoordFlipHandle = glGetUniformLocation(shaderId, "uniCoordFlipM4");
        checkGlError("glGetUniformLocation uniCoordFlipM4");

    }


    /**
     * Units are handed out in sequence. For example, uniTexSampler gets unit 0, lookup_v3 unit 1,
     * gradients unit 2 and the frame unit 3. The shared samplers are looked up by each texture's
     * own name, while the frame always uses the uniform "photoFrame".
     */
    public void setupTextures(boolean useFrame) {
        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "setupTextures");
        int texNumber = 0;
        int texUnit = 0;
        int texLoc;
        for (int i = 0; i < TEXTURES_USED_BY_ALL_SHADERS.length; i++) {
            String textureName = TEXTURES_USED_BY_ALL_SHADERS[i];
            Texture texture = Texture.getByName(textureName, false, mExifOrientation);

            texUnit = texNumber;
            glActiveTexture(GL_TEXTURE0 + texUnit);
            checkGlError("glActiveTexture ...");
            glBindTexture(GL_TEXTURE_2D, texture.getTextureId());
            checkGlError("glBindTexture ...");

            texLoc = glGetUniformLocation(shaderId, texture.getTextureName());
            checkGlError("glGetUniformLocation ...");
            glUniform1i(texLoc, texUnit);
            checkGlError("uniTexSampler ...");

            if (ObvitroAppSettings.DEBUG)
                Log.d(this, "all shader, texName:" + texture.getTextureName() + " texLoc:" + texLoc + "  texUnit:" + texUnit);
            texNumber += 1;
        }

        // the selected frame goes to the next free texture unit
        Texture texture = Texture.getByName(mSelectedFrame, useFrame, mExifOrientation);
        texUnit = texNumber;
        glActiveTexture(GL_TEXTURE0 + texUnit);
        glBindTexture(GL_TEXTURE_2D, texture.getTextureId());
        checkGlError("glBindFrameTexture ...");


        texLoc = glGetUniformLocation(shaderId, "photoFrame");
        glUniform1i(texLoc, texUnit);
        checkGlError("uniTexSampler ...");

        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "frame, texName:" + texture.getTextureName() + " texLoc:" + texLoc + "  texUnit:" + texUnit);
        checkGlError("uniTexSampler ...");

        // Set Frame Blend mode
        final int frameBlendModeLoc = glGetUniformLocation(shaderId, "photoFrameBlendMode");

        // Blend mode 2 for the oxyd and grunge frames, 0 for the blank frame, and 1 for any other
        // frame name.
        if (mSelectedFrame.equals(FRAME_NAME_OXYD) || mSelectedFrame.equals(FRAME_NAME_GRUNGE)) {
            glUniform1i(frameBlendModeLoc, 2);
        }
        else if (mSelectedFrame.equals(Shader.FRAME_NAME_BLANK)) {
            glUniform1i(frameBlendModeLoc, 0);
        }
        else {
            glUniform1i(frameBlendModeLoc, 1);
        }

    }

    private int mBitmapWidth;
    private int mBitmapHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /**
     * Needs initImage (bitmap size), setViewport (surface size) and initAttribs (UV buffers and
     * handles) first. It computes the quad half-extents so the bitmap keeps its aspect ratio on
     * the surface, then points the three vertex attributes at their data.
     */
    public void setupAttribs() {
        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "setupAttribs");

        mBitmapWidth = mImageBitmap.getWidth();
        mBitmapHeight = mImageBitmap.getHeight();
        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "exif setupAttribs: mBitmapWidth=" + mBitmapWidth + " mBitmapHeight=" + mBitmapHeight);

        normalizedImageWidth = 1f;
        normalizedImageHeight = 1f;

        // compensate the surface aspect ratio in a surface coordinate system
        // ranging from -1 (left, bottom) to 1 (top, right)
        final float surfaceAspectRatio = (float) mSurfaceWidth / mSurfaceHeight;

        // A surface height of 0 gives an infinite or NaN ratio in float arithmetic rather than an
        // exception. Example: 1080x1920 gives 0.5625, so the width becomes 1.778.
        if (surfaceAspectRatio < 1.0f) {
            normalizedImageWidth /= surfaceAspectRatio;  // aspectRatio < 1
        } else {
            normalizedImageHeight *= surfaceAspectRatio; // aspectRatio >= 1
        }

        // apply the bitmap aspect ratio
        final float bitmapAspectRatio = (float) mBitmapWidth / mBitmapHeight;

        // Continuing the example, a 4000x3000 bitmap has ratio 1.333, so the height becomes 0.75.
        if (bitmapAspectRatio < 1.0f) {
            normalizedImageWidth *= bitmapAspectRatio;   // bitmapAspectRatio < 1
        } else {
            normalizedImageHeight /= bitmapAspectRatio;  // bitmapAspectRatio >= 1
        }

        // Fit clamps the larger extent down to 1 and fill raises the smaller one to 1, scaling the
        // other by the same factor. In the example, fit gives width 1 and height 0.421875
        // (1080x810 px), and fill gives height 1 and width 2.37 (2560x1920 px), both 4:3.
        switch (contentScalingMode) {
            case CONTENT_SCALED_TO_FIT: {
                if (normalizedImageWidth > 1.f) {
                    normalizedImageHeight /= normalizedImageWidth;
                    normalizedImageWidth = 1.f;
                } else if (normalizedImageHeight > 1.f) {
                    normalizedImageWidth /= normalizedImageHeight;
                    normalizedImageHeight = 1.f;
                }
            }
            break;
            case CONTENT_SCALED_TO_FILL: {
                if (normalizedImageWidth < 1.f) {
                    normalizedImageHeight /= normalizedImageWidth;
                    normalizedImageWidth = 1.f;
                } else if (normalizedImageHeight < 1.f) {
                    normalizedImageWidth /= normalizedImageHeight;
                    normalizedImageHeight = 1.f;
                }
            }
            break;
            default: {
                if (ObvitroAppSettings.DEBUG)
                    Log.w(this, "WARN: contentScaleMode not set!");
            }
            break;
        }


        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "exif setupAttribs: mSurfaceWidth:" + mSurfaceWidth + " mSurfaceHeight:" + mSurfaceHeight
                + " surfaceAspectRatio:" + surfaceAspectRatio
                + " bitmapWidth:" + mBitmapWidth + " bitmapHeight:"
                + mBitmapHeight + " bitmapAspectRatio:" + bitmapAspectRatio
                + " bitmapExifOrientation=" + mExifOrientation
                + " normalizedImageWidth:" + normalizedImageWidth + " normalizedImageHeight:" + normalizedImageHeight);


        // Positions are rebuilt on every call from the current extents as x, y, z, w with w = 1,
        // four floats per vertex.
        float[] triangleVerticesPositionOnlyData = new float[4 * 4];

        final float x = normalizedImageWidth;
        final float y = normalizedImageHeight;

        // four vertices (x, y, z, w): bottom left, bottom right, top right, top left
        triangleVerticesPositionOnlyData[0] = -x;
        triangleVerticesPositionOnlyData[1] = -y;
        triangleVerticesPositionOnlyData[2] = 0.f;
        triangleVerticesPositionOnlyData[3] = 1f;
        triangleVerticesPositionOnlyData[4] = x;
        triangleVerticesPositionOnlyData[5] = -y;
        triangleVerticesPositionOnlyData[6] = 0.f;
        triangleVerticesPositionOnlyData[7] = 1f;
        triangleVerticesPositionOnlyData[8] = x;
        triangleVerticesPositionOnlyData[9] = y;
        triangleVerticesPositionOnlyData[10] = 0.f;
        triangleVerticesPositionOnlyData[11] = 1f;
        triangleVerticesPositionOnlyData[12] = -x;
        triangleVerticesPositionOnlyData[13] = y;
        triangleVerticesPositionOnlyData[14] = 0.f;
        triangleVerticesPositionOnlyData[15] = 1f;

        final int stride = 4;

        FloatBuffer floatBuffer = ByteBuffer.allocateDirect(triangleVerticesPositionOnlyData.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        floatBuffer.put(triangleVerticesPositionOnlyData).position(0);

        // Four floats per vertex gives a 16-byte stride.
        GLES20.glVertexAttribPointer(maPositionHandle, 4, GLES20.GL_FLOAT, false,
                                     stride * FLOAT_SIZE_BYTES, floatBuffer);
        checkGlError("glVertexAttribPointer maPositionHandle");
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        checkGlError("glEnableVertexAttribArray maPositionHandle");


        // The buffer's position is where GL starts reading, so setting it to 3 makes the 20-byte
        // stride walk the U,V pairs of the four vertices.
        mTriangleVertices.position(TRIANGLE_VERTICES_DATA_UV_OFFSET);

        glVertexAttribPointer(maTextureImageHandle, 2, GLES20.GL_FLOAT, false,
                              TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleVertices);
        checkGlError("glVertexAttribPointer maTextureHandle");
        glEnableVertexAttribArray(maTextureImageHandle);
        checkGlError("glEnableVertexAttribArray maTextureHandle");


        mTriangleLandscapeVertices.position(TRIANGLE_VERTICES_DATA_UV_OFFSET);
        mTrianglePortraitVertices.position(TRIANGLE_VERTICES_DATA_UV_OFFSET);

        // Orientations 5 to 8 read the landscape table and all other values read the portrait
        // table.
        switch (mExifOrientation) {
            case ORIENTATION_EXIF_RIGHT_MIRRORED:
            case ORIENTATION_EXIF_LEFT_MIRRORED:
            case ORIENTATION_EXIF_LEFT:
            case ORIENTATION_EXIF_RIGHT: {
                glVertexAttribPointer(maTextureOverlayHandle, 2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleLandscapeVertices);
            }
            break;
            default: {
                glVertexAttribPointer(maTextureOverlayHandle, 2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTrianglePortraitVertices);
            }
            break;
        }

        checkGlError("glVertexAttribPointer maTextureHandle2");
        GLES20.glEnableVertexAttribArray(maTextureOverlayHandle);
        checkGlError("glEnableVertexAttribArray maTextureHandle2");
    }

    private float[] mUniTransformM4 = {
            1.f, 0.f, 0.f, 0.f,
            0.f, 1.f, 0.f, 0.f,
            0.f, 0.f, 1.f, 0.f,
            0.f, 0.f, 0.f, 1.f
    };
    private float[] mUniProjectionM4 = {
            1.f, 0.f, 0.f, 0.f,
            0.f, 1.f, 0.f, 0.f,
            0.f, 0.f, 1.f, 0.f,
            0.f, 0.f, 0.f, 1.f
    };
    private float[] mUniCoordFlipM4 = {
            1.f, 0.f, 0.f, 0.f,
            0.f, 1.f, 0.f, 0.f,
            0.f, 0.f, 1.f, 0.f,
            0.f, 0.f, 0.f, 1.f
    };

    /**
     * Uses the uniform handles from initUniforms and the bitmap size stored by setupAttribs, so it
     * must run after both.
     */
    public void setupUniforms() {
        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "setupUniforms");

        // full-screen
        Matrix.orthoM(mUniTransformM4, 0,
                      -1.f, 1.f, 1.f, -1.f, -1.f, 1.f);

        // With bottom 1 and top -1, orthoM gives a Y scale of 2/(top-bottom) = -1. Z is scaled by
        // -1 and X by 1, with no translation, so this matrix flips Y and Z.
        glUniformMatrix4fv(mUniTransformHandle, 1, false, mUniTransformM4, 0);
        // Resetting to identity on each call keeps values from an earlier orientation out of the
        // four entries written below.
        Matrix.setIdentityM(mUniProjectionM4, 0);


        float aspect = (float) mBitmapWidth / mBitmapHeight;

        float m00 = 1.f;
        float m01 = 0.f;
        float m10 = 0.f;
        float m11 = 1.f;
        float rx = 1.f;
        float ry = 1.f;


        // Picks a 2x2 rotation or mirror block for the EXIF value. The four rotated cases (5 to 8)
        // also set rx to the bitmap aspect and ry to its inverse, because their axes are swapped.
        // An unknown value keeps the identity block and rx = ry = 1.
        switch (mExifOrientation) {
            case ORIENTATION_EXIF_UP: // = 1
            {
                m00 = 1.f;
                m01 = 0.f;
                m10 = 0.f;
                m11 = 1.f;
            }
            break;
            case ORIENTATION_EXIF_UP_MIRRORED: // = 2
            {
                m00 = -1.f;
                m01 = 0.f;
                m10 = 0.f;
                m11 = 1.f;
            }
            break;
            case ORIENTATION_EXIF_DOWN: // = 3
            {
                m00 = -1.f;
                m01 = 0.f;
                m10 = m01;
                m11 = -1.f;
            }
            break;
            case ORIENTATION_EXIF_DOWN_MIRRORED: // = 4
            {
                m00 = 1.f;
                m01 = 0.f;
                m10 = 0.f;
                m11 = -1.f;
            }
            break;
            case ORIENTATION_EXIF_LEFT_MIRRORED: // = 5
            {
                m00 = 0.f;
                m01 = -1.f;
                m10 = -1.f;
                m11 = 0.f;
                rx = aspect;
                ry = 1.f / rx;
            }
            break;
            case ORIENTATION_EXIF_LEFT: // = 6
            {
                m00 = 0.f;
                m01 = -1.f;
                m10 = 1.f;
                m11 = 0.f;

                rx = aspect;
                ry = 1.f / rx;
            }
            break;
            case ORIENTATION_EXIF_RIGHT_MIRRORED: // = 7
            {
                m00 = 0.f;
                m01 = 1.f;
                m10 = 1.f;
                m11 = 0.f;
                rx = aspect;
                ry = 1.f / rx;
            }
            break;
            case ORIENTATION_EXIF_RIGHT: // = 8
            {
                m00 = 0.f;
                m01 = 1.f;
                m10 = -1.f;
                m11 = 0.f;
                rx = aspect;
                ry = 1.f / rx;
            }
            break;
        }


        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "exif streching pre: rx=" + rx + " ry=" + ry);

        // Raises the smaller factor to 1 and scales the other by the same zoom. For example, a
        // 3000x4000 bitmap with orientation 6 has aspect 0.75, so rx 0.75 and ry 1.333 become rx 1
        // and ry 1.778. Cases 1 to 4 leave both at 1.
        float zoom = 1f;
        if (rx < 1.f) {
            zoom = zoom / rx;
            rx = 1.f;
            ry *= zoom;
        } else if (ry < 1.f) {
            zoom = zoom / ry;
            ry = 1.f;
            rx *= zoom;
        }


        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "exif streching post: rx=" + rx + " ry=" + ry);

        // With column-major storage (transpose false), index 4 is row 0, column 1 and index 1 is
        // row 1, column 0. So m10*rx goes into row 0 and m01*ry into row 1 of the upper-left
        // block.
        final int off0 = 0;
        final int off1 = 1 * 4;
        mUniProjectionM4[off0 + 0] = m00;
        mUniProjectionM4[off1 + 0] = m10 * rx;
        mUniProjectionM4[off0 + 1] = m01 * ry;
        mUniProjectionM4[off1 + 1] = m11;

        glUniformMatrix4fv(mUniProjectionHandle, 1, false, mUniProjectionM4, 0);


        // Index 5 is the Y diagonal entry. Only that entry is written, so the rest stays identity.
        mUniCoordFlipM4[1 * 4 + 1] = mFlip ? -1.f : 1.f;

        glUniformMatrix4fv(mUniCoordFlipHandle, 1, false, mUniCoordFlipM4, 0);

        checkGlError("glUniformMatrix4fv ...");
    }

    public static final int ORIENTATION_EXIF_UP = 1;
    public static final int ORIENTATION_EXIF_UP_MIRRORED = 2;
    public static final int ORIENTATION_EXIF_DOWN = 3;
    public static final int ORIENTATION_EXIF_DOWN_MIRRORED = 4;
    public static final int ORIENTATION_EXIF_LEFT_MIRRORED = 5;
    public static final int ORIENTATION_EXIF_LEFT = 6;
    public static final int ORIENTATION_EXIF_RIGHT_MIRRORED = 7;
    public static final int ORIENTATION_EXIF_RIGHT = 8;

    public void setExifOrientation(int bitmapExifOrientation) {
        mExifOrientation = bitmapExifOrientation;
    }

    public int getShaderId() {
        return shaderId;
    }

    public String getShaderName() {
        return shaderName;
    }

    /**
     * Must be called again before the setup methods whenever another program has been made current
     * since this one.
     */
    public void use() {
        glUseProgram(shaderId);
        checkGlError("glUseProgram");
    }

    /**
     * Four vertices as a triangle fan form two triangles covering the quad. The result depends on
     * the attribute pointers, textures and uniforms set up earlier.
     */
    public void draw() {
        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "****** draw *****");
        glDrawArrays(GL_TRIANGLE_FAN, 0, 4);
        checkGlError("glDrawArrays");
    }

    /**
     * Clears to the colour set in the constructor. Clearing the depth bit has no effect on
     * drawing, since the depth test is disabled.
     */
    public void setupFrameBuffer() {
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        checkGlError("glClear");
    }

    /**
     * A non-positive area is only logged: the size is still stored and passed to glViewport.
     * setupAttribs and savePixels read the stored width and height.
     */
    public void setViewport(int x, int y, int width, int height) {
        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "exif setViewport: (x,y,w,h)=" + x + " " + y + " " + width + " " + height);

        if (width * height <= 0) {
            if (ObvitroAppSettings.DEBUG)
                Log.e(this, "!invalid viewport: width(" + width + ")*height(" + height + ") <= 0!");
        }


        mSurfaceWidth = width;
        mSurfaceHeight = height;

        glViewport(x, y, width, height);
        checkGlError("glViewport");
    }


    public static final String FILTER_NAME_IDENTITY = "Identity";

    public static final String FILTER_NAME_BOOST = "boost_v3";
    public static final String FILTER_NAME_AILINE = "ailine";
    public static final String FILTER_NAME_CABU = "cabu_v3";
    public static final String FILTER_NAME_CLARA = "clara";
    public static final String FILTER_NAME_DANI = "dani_v3";
    public static final String FILTER_NAME_DON = "fade_3";
    public static final String FILTER_NAME_EARLGRAY = "earlgray_v3";
    public static final String FILTER_NAME_EVA = "eva";
    public static final String FILTER_NAME_FOOD = "food_v3";
    public static final String FILTER_NAME_GEE09 = "gee09_v3";
    public static final String FILTER_NAME_GOTHAM = "gotham_v3";
    public static final String FILTER_NAME_GRUNDLACH = "grundlach_v3";
    public static final String FILTER_NAME_KCE = "kce";
    public static final String FILTER_NAME_STEPH = "steph";
    public static final String FILTER_NAME_KROSS = "kross_v3";
    public static final String FILTER_NAME_STING = "sting_v3";
    public static final String FILTER_NAME_LEONIE = "film";
    public static final String FILTER_NAME_CAPA = "capa";
    public static final String FILTER_NAME_PURPLE = "purple_v3";
    public static final String FILTER_NAME_SEPIA = "sepia_v3";
    public static final String FILTER_NAME_SILK = "silk_v3";
    public static final String FILTER_NAME_STRAWBERRY = "strawberry_v3";
    public static final String FILTER_NAME_SWISS = "swiss_v3";
    public static final String FILTER_NAME_VANILLA = "vanilla_v3";
    public static final String FILTER_NAME_WINTAGE = "wintage_v3";

    public static final String FILTER_BLOCKED = "blocked";

    /**
     * The default for mSelectedFrame and the one frame that selects blend mode 0 in setupTextures.
     * FRAME_NAME_OXYD and FRAME_NAME_GRUNGE select mode 2.
     */
    public static final String FRAME_NAME_BLANK = "blankFrame_frame_preview";


    public static final String FRAME_NAME_BROUND = "bround_frame_preview";
    public static final String FRAME_NAME_CLASSY = "classy_frame_preview";
    public static final String FRAME_NAME_CRUNCH = "crunch_frame_preview";
    public static final String FRAME_NAME_DAKKO = "dakko_frame_preview";
    public static final String FRAME_NAME_GRUNGE = "grunge_frame_preview";
    public static final String FRAME_NAME_HEINE = "heine_frame_preview";
    public static final String FRAME_NAME_MATEO = "mateo_frame_preview";
    public static final String FRAME_NAME_OXYD = "oxyd_frame_preview";
    public static final String FRAME_NAME_PLAIN = "plain_frame_preview";
    public static final String FRAME_NAME_POLA = "pola_frame_preview";
    public static final String FRAME_NAME_RICHARD = "richard_frame_preview";
    public static final String FRAME_NAME_SAKKO = "sakko_frame_preview";
    public static final String FRAME_NAME_WROUND = "wround_frame_preview";

    /**
     * Reads back the screen region covered by the centered image quad, using the surface size from
     * setViewport and the extents from setupAttribs. It reorders the pixels for Bitmap and returns
     * a new ARGB_8888 bitmap of that size.
     */
    public Bitmap savePixels() {
        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "savePixels, called on thread: " + Thread.currentThread().getName());

        // NOTE
        // the 1st (x,y) coordinates of glReadPixels are the bottom left corner of the area that gets read.
        // the (width,height) specifies the area that gets read beginning with the x,y coordinates

        final int x = (int) Math.floor(mSurfaceWidth * (1f - normalizedImageWidth) / 2f);
        // The quad is centered, so each margin is half of the surface not covered. For the fit
        // example (1080x1920, extents 1 and 0.421875): x = 0, y = floor(1920 * 0.578125 / 2) =
        // 555, w = 1080, h = 810.
        final int y = (int) Math.floor(mSurfaceHeight * (1f - normalizedImageHeight) / 2f);

        final int w = (int) Math.ceil(mSurfaceWidth * normalizedImageWidth);
        final int h = (int) Math.ceil(mSurfaceHeight * normalizedImageHeight);

        // Two int arrays of w*h are held at once: the raw read and the reordered copy. For
        // 1080x810 that is 874,800 ints each.
        final int[] pixelBuffer0 = new int[w * h];
        final int[] pixelBuffer1 = new int[w * h];

        final IntBuffer pixelBuffer = IntBuffer.wrap(pixelBuffer0);
        pixelBuffer.position(0);

        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "exif readpixels: x=" + x + " y=" + y + " w=" + w + " h=" + h);

        // GL_RGBA with unsigned bytes writes the bytes R, G, B, A for each pixel, starting from
        // the bottom row of the region.
        glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        checkGlError("glReadPixels");


        // swap the red and blue channels and flip the rows vertically
        long start = System.currentTimeMillis();
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int pix = pixelBuffer0[(row * w + col)];

                // On a little-endian device each int reads as 0xAABBGGRR. The bits 16-23 move to
                // 0-7 and bits 0-7 move to 16-23, giving 0xAARRGGBB. For example, opaque red
                // 0xFF0000FF becomes 0xFFFF0000.
                int red = (pix >> 16) & 0xff;
                int blue = (pix << 16) & 0x00ff0000;
                int pixSwizzled = (pix & 0xff00ff00) | blue | red;

                // GL rows run bottom to top and Bitmap rows top to bottom, so row r is written to
                // row h - r - 1. With h = 810, row 0 goes to 809.
                pixelBuffer1[(h - row - 1) * w + col] = pixSwizzled;
            }
        }
        long stop = System.currentTimeMillis() - start;
        if (ObvitroAppSettings.DEBUG)
            Log.i(this, "CPU-based bitmap byte swizzeling took " + stop
                  + "millisecs.");

        Bitmap savePixelsBitmap = Bitmap.createBitmap(pixelBuffer1, w, h, Bitmap.Config.ARGB_8888);
        if (ObvitroAppSettings.DEBUG)
            Log.d(this, "bitmap.describeContents(): " + savePixelsBitmap.describeContents());

        return savePixelsBitmap;
    }

    /**
     * glGetError reports one error flag per call, so the loop runs until GL_NO_ERROR to clear
     * every pending error. Errors are only logged in debug builds and never thrown, so callers
     * carry on after a failure.
     */
    private void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            if (ObvitroAppSettings.DEBUG)
                Log.e(this, op + ": glError " + error);
        }
    }

}
