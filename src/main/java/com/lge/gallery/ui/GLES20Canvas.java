/*
 * Draws the GL views with OpenGL ES 2.0 by scaling one unit square to each rectangle and running
 * it through one of four shader programs: flat color, 2D texture, external texture or mesh. The
 * model-view matrix, alpha and clip are kept in fields. save() and restore() copy them to and from
 * a stack whose entries are pooled, and the clip is turned into a scissor box in window pixels.
 * Each draw premultiplies its color or alpha, turns blending on or off, selects a program and goes
 * through setMatrix and drawBox. setSize must be called before drawing, since it sets the
 * projection and the viewport. Texture and buffer names given up from any thread are queued under
 * one lock and deleted later by deleteRecycledResources.
 */
package com.lge.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

/**
 * The GLCanvas of GLRootView, drawing with OpenGL ES 2.0. It must be made and used on the GL
 * thread, with the GL context current. Colors and textures are drawn with premultiplied alpha.
 */
public class GLES20Canvas implements GLCanvas {
    private static final String TAG = "GLES20Canvas";

    /**
     * Bytes per float, 4. It turns float counts into byte sizes for direct buffers and
     * glBufferData.
     */
    private static final int FLOAT_SIZE = Float.SIZE / Byte.SIZE;
    private static final int COORDS_PER_VERTEX = 2;

    // A triangle strip and a line loop over the unit square.
    private static final float[] BOX_COORDINATES = {
            0, 0, 1, 0, 0, 1, 1, 1,
            0, 0, 1, 0, 1, 1, 0, 1};
    /**
     * Vertices 0 to 3 of BOX_COORDINATES form the triangle strip that fills the square.
     */
    private static final int OFFSET_FILL_RECT = 0;
    /**
     * Vertices 4 to 7 run round the square's edge in order, as GL_LINE_LOOP needs for an outline.
     */
    private static final int OFFSET_DRAW_RECT = 4;
    /**
     * Each box draw and each mesh draw uses exactly four vertices.
     */
    private static final int VERTEX_COUNT = 4;

    // Below this alpha a draw is blended with what is under it.
    private static final float OPAQUE_ALPHA = 0.95f;
    // Depth kept by the projection, so that views moved along z are not clipped away.
    private static final float PROJECTION_DEPTH = 10000f;

    /**
     * These names are used both in the shader sources and in the location lookups of Program, so
     * renaming one in a shader string alone would leave its location at -1.
     */
    private static final String POSITION_ATTRIBUTE = "aPosition";
    private static final String TEXTURE_COORDINATE_ATTRIBUTE = "aTextureCoordinate";
    private static final String MATRIX_UNIFORM = "uMatrix";
    private static final String TEXTURE_MATRIX_UNIFORM = "uTextureMatrix";
    private static final String COLOR_UNIFORM = "uColor";
    private static final String ALPHA_UNIFORM = "uAlpha";
    private static final String MIX_COLOR_UNIFORM = "uMixColor";
    private static final String MIX_RATIO_UNIFORM = "uMixRatio";
    private static final String TEXTURE_SAMPLER_UNIFORM = "uTextureSampler";

    /**
     * Flat-color vertex shader: the unit square goes through uMatrix, which setMatrix sets to
     * projection times model-view times the box's offset and size.
     */
    private static final String DRAW_VERTEX_SHADER = ""
            + "uniform mat4 " + MATRIX_UNIFORM + ";\n"
            + "attribute vec2 " + POSITION_ATTRIBUTE + ";\n"
            + "void main() {\n"
            + "  gl_Position = " + MATRIX_UNIFORM + " * vec4(" + POSITION_ATTRIBUTE + ", 0.0, 1.0);\n"
            + "}\n";

    /**
     * Fills with the premultiplied color from drawColor, unchanged per fragment.
     */
    private static final String DRAW_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "uniform vec4 " + COLOR_UNIFORM + ";\n"
            + "void main() {\n"
            + "  gl_FragColor = " + COLOR_UNIFORM + ";\n"
            + "}\n";

    /**
     * Texture coordinates are computed from the same unit-square position through uTextureMatrix,
     * so one position buffer serves any source rectangle or SurfaceTexture transform.
     */
    private static final String TEXTURE_VERTEX_SHADER = ""
            + "uniform mat4 " + MATRIX_UNIFORM + ";\n"
            + "uniform mat4 " + TEXTURE_MATRIX_UNIFORM + ";\n"
            + "attribute vec2 " + POSITION_ATTRIBUTE + ";\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  vec4 pos = vec4(" + POSITION_ATTRIBUTE + ", 0.0, 1.0);\n"
            + "  gl_Position = " + MATRIX_UNIFORM + " * pos;\n"
            + "  vTextureCoord = (" + TEXTURE_MATRIX_UNIFORM + " * pos).xy;\n"
            + "}\n";

    /**
     * Mesh vertex shader: texture coordinates come per vertex from a second buffer instead of from
     * a matrix.
     */
    private static final String MESH_VERTEX_SHADER = ""
            + "uniform mat4 " + MATRIX_UNIFORM + ";\n"
            + "attribute vec2 " + POSITION_ATTRIBUTE + ";\n"
            + "attribute vec2 " + TEXTURE_COORDINATE_ATTRIBUTE + ";\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = " + MATRIX_UNIFORM + " * vec4(" + POSITION_ATTRIBUTE + ", 0.0, 1.0);\n"
            + "  vTextureCoord = " + TEXTURE_COORDINATE_ATTRIBUTE + ";\n"
            + "}\n";

    /**
     * Shared fragment body: the texel is mixed toward uMixColor by uMixRatio and all four channels
     * are then scaled by uAlpha, which fades premultiplied colors correctly. For example, an
     * opaque white texel with ratio 0.25 toward opaque black and alpha 1 gives 0.75 grey.
     */
    private static final String TEXTURE_FRAGMENT_BODY = ""
            + "varying vec2 vTextureCoord;\n"
            + "uniform float " + ALPHA_UNIFORM + ";\n"
            + "uniform vec4 " + MIX_COLOR_UNIFORM + ";\n"
            + "uniform float " + MIX_RATIO_UNIFORM + ";\n"
            + "void main() {\n"
            + "  vec4 color = texture2D(" + TEXTURE_SAMPLER_UNIFORM + ", vTextureCoord);\n"
            + "  gl_FragColor = mix(color, " + MIX_COLOR_UNIFORM + ", " + MIX_RATIO_UNIFORM + ")"
            + " * " + ALPHA_UNIFORM + ";\n"
            + "}\n";

    /**
     * The sampler line has to follow the precision line and come before the body that reads it, so
     * each variant prepends its own sampler type.
     */
    private static final String TEXTURE_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "uniform sampler2D " + TEXTURE_SAMPLER_UNIFORM + ";\n"
            + TEXTURE_FRAGMENT_BODY;

    /**
     * External textures, such as those fed by a SurfaceTexture, need this extension and a
     * samplerExternalOES, so they cannot share a program with GL_TEXTURE_2D.
     */
    private static final String OES_TEXTURE_FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES " + TEXTURE_SAMPLER_UNIFORM + ";\n"
            + TEXTURE_FRAGMENT_BODY;

    /**
     * A linked program and the locations of its attributes and uniforms (-1 where it has none).
     */
    private static class Program {
        final int handle;
        final int position;
        final int textureCoordinate;
        final int matrix;
        final int textureMatrix;
        final int color;
        final int alpha;
        final int mixColor;
        final int mixRatio;
        final int sampler;

        /**
         * Link and compile failures are only logged. The handle and the locations are still filled
         * in, so a bad program fails silently at draw time.
         */
        Program(String vertexSource, String fragmentSource) {
            handle = GLES20.glCreateProgram();
            GLES20.glAttachShader(handle, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
            GLES20.glAttachShader(handle, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
            GLES20.glLinkProgram(handle);
            int[] status = new int[1];
            GLES20.glGetProgramiv(handle, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(handle));
            }
            position = GLES20.glGetAttribLocation(handle, POSITION_ATTRIBUTE);
            textureCoordinate = GLES20.glGetAttribLocation(handle, TEXTURE_COORDINATE_ATTRIBUTE);
            matrix = GLES20.glGetUniformLocation(handle, MATRIX_UNIFORM);
            textureMatrix = GLES20.glGetUniformLocation(handle, TEXTURE_MATRIX_UNIFORM);
            color = GLES20.glGetUniformLocation(handle, COLOR_UNIFORM);
            alpha = GLES20.glGetUniformLocation(handle, ALPHA_UNIFORM);
            mixColor = GLES20.glGetUniformLocation(handle, MIX_COLOR_UNIFORM);
            mixRatio = GLES20.glGetUniformLocation(handle, MIX_RATIO_UNIFORM);
            sampler = GLES20.glGetUniformLocation(handle, TEXTURE_SAMPLER_UNIFORM);
        }

        /**
         * Returns the shader name even when compilation fails, after logging the compiler's log.
         */
        private static int loadShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] status = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            }
            return shader;
        }
    }

    /**
     * A pooled entry of the save stack. Only the parts whose bit is set in saveFlags are written
     * by save() and read back by restore().
     */
    private static class SaveState {
        int saveFlags;
        float alpha;
        final float[] matrix = new float[16];
        final Rect clip = new Rect();
    }

    /**
     * A copy of the frame buffer: its rows run bottom up and it cannot be loaded again once its
     * GL context is gone.
     */
    private static class CopiedTexture extends BasicTexture {
        /**
         * Made with STATE_LOADED, because copyTexture fills it straight away and there is no
         * bitmap to load it from later.
         */
        CopiedTexture(GLCanvas canvas, int id, int width, int height) {
            super(canvas, id, STATE_LOADED);
            setSize(width, height);
        }

        @Override
        protected boolean onBind(GLCanvas canvas) {
            // Binds only while it is still loaded for this canvas, so a copy made before its name
            // was deleted is skipped instead of drawn.
            return isLoaded(canvas);
        }

        @Override
        public boolean isOpaque() {
            // The copy is taken as GL_RGB, so it has no alpha and can be drawn without blending.
            return true;
        }

        @Override
        public boolean isFlippedVertically() {
            // glCopyTexImage2D stores the lowest window row first, so setTextureMatrix reads this
            // texture with v reversed.
            return true;
        }
    }

    private final GL11 mGL;

    private final Program mDrawProgram;
    private final Program mTextureProgram;
    private final Program mOesTextureProgram;
    private final Program mMeshProgram;

    /**
     * Direct buffer in native byte order, as glVertexAttribPointer needs for a client-side array.
     * It holds BOX_COORDINATES.
     */
    private final FloatBuffer mBoxCoordinates;

    /**
     * Orthographic projection from window pixels (y up) to clip space, set in setSize.
     */
    private final float[] mProjectionMatrix = new float[16];
    // The model-view matrix: from view pixels (y down) to window pixels (y up).
    private final float[] mMatrix = new float[16];
    /**
     * Scratch space: setMatrix builds the model matrix in floats 0 to 15 and the projected result
     * in 16 to 31, so they do not overlap. multiplyMatrix uses only the first half.
     */
    private final float[] mTempMatrix = new float[32];
    /**
     * Scratch uniform values and rectangles, overwritten by each draw; they rely on all calls
     * coming from the single GL thread.
     */
    private final float[] mTextureMatrix = new float[16];
    private final float[] mColor = new float[4];
    private final float[] mMixColor = new float[4];
    private final RectF mSourceRect = new RectF();
    private final RectF mTargetRect = new RectF();

    private int mScreenWidth;
    private int mScreenHeight;
    private float mAlpha = 1f;
    // The clip in window pixels (y up); top holds the lower edge.
    private final Rect mClipRect = new Rect();
    /**
     * Mirrors GL_BLEND so that enableBlending can skip redundant calls. The constructor enables
     * blending to make the two agree from the start.
     */
    private boolean mBlendEnabled = true;
    private long mAnimationTime;

    /**
     * Saved states in call order. restore() pops the last one and returns it to mFreeStates for
     * reuse by later save() calls.
     */
    private final ArrayList<SaveState> mSaveStack = new ArrayList<SaveState>();
    private final ArrayList<SaveState> mFreeStates = new ArrayList<SaveState>();

    /**
     * Both queues are guarded by the lock on mUnboundTextures, so unloadTexture and deleteBuffer
     * may be called from threads other than the GL thread.
     */
    private final ArrayList<Integer> mUnboundTextures = new ArrayList<Integer>();
    private final ArrayList<Integer> mDeletedBuffers = new ArrayList<Integer>();

    public GLES20Canvas(GL11 gl) {
        mGL = gl;
        // The coordinates are copied once and the position is set back to 0, so that drawBox reads
        // from the first vertex.
        mBoxCoordinates = ByteBuffer.allocateDirect(BOX_COORDINATES.length * FLOAT_SIZE)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mBoxCoordinates.put(BOX_COORDINATES, 0, BOX_COORDINATES.length).position(0);

        mDrawProgram = new Program(DRAW_VERTEX_SHADER, DRAW_FRAGMENT_SHADER);
        mTextureProgram = new Program(TEXTURE_VERTEX_SHADER, TEXTURE_FRAGMENT_SHADER);
        mOesTextureProgram = new Program(TEXTURE_VERTEX_SHADER, OES_TEXTURE_FRAGMENT_SHADER);
        mMeshProgram = new Program(MESH_VERTEX_SHADER, TEXTURE_FRAGMENT_SHADER);

        // GL_ONE for the source matches premultiplied colors: the source is added unscaled and the
        // destination keeps 1 - source alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);
        mBlendEnabled = true;
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        Matrix.setIdentityM(mMatrix, 0);
    }

    @Override
    public GL11 getGLInstance() {
        return mGL;
    }

    @Override
    public void setSize(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // Maps window pixels 0..width and 0..height to clip space with y pointing up. The large
        // depth range keeps views moved along z from being cut off.
        Matrix.orthoM(mProjectionMatrix, 0, 0, width, 0, height,
                -PROJECTION_DEPTH, PROJECTION_DEPTH);
        Matrix.setIdentityM(mMatrix, 0);
        // Translating by height and flipping y makes view coordinates run downward. For example,
        // with height 800 the view point (10, 20) lands at window (10, 780).
        Matrix.translateM(mMatrix, 0, 0, height, 0);
        Matrix.scaleM(mMatrix, 0, 1, -1, 1);
        mAlpha = 1f;
        // Any states left on the stack go back into the pool, so the stack starts empty for the
        // new frame.
        mFreeStates.addAll(mSaveStack);
        mSaveStack.clear();
        // A full-screen clip makes applyClip turn the scissor test off.
        mClipRect.set(0, 0, width, height);
        applyClip();
    }

    @Override
    public void clearBuffer() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void setCurrentAnimationTimeMillis(long time) {
        mAnimationTime = time;
    }

    @Override
    public long currentAnimationTimeMillis() {
        return mAnimationTime;
    }

    @Override
    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    @Override
    public float getAlpha() {
        return mAlpha;
    }

    @Override
    public void translate(float x, float y, float z) {
        Matrix.translateM(mMatrix, 0, x, y, z);
    }

    @Override
    public void translate(float x, float y) {
        // Same as translateM with z = 0, without a general call: column 3 gains column 0 times x
        // plus column 1 times y.
        float[] m = mMatrix;
        m[12] += m[0] * x + m[4] * y;
        m[13] += m[1] * x + m[5] * y;
        m[14] += m[2] * x + m[6] * y;
        m[15] += m[3] * x + m[7] * y;
    }

    @Override
    public void scale(float sx, float sy, float sz) {
        Matrix.scaleM(mMatrix, 0, sx, sy, sz);
    }

    @Override
    public void rotate(float angle, float x, float y, float z) {
        // A zero angle leaves the matrix unchanged, so the rotation is skipped.
        if (angle == 0f) {
            return;
        }
        Matrix.rotateM(mMatrix, 0, angle, x, y, z);
    }

    @Override
    public void multiplyMatrix(float[] matrix, int offset) {
        float[] temp = mTempMatrix;
        // multiplyMM leaves its result undefined when it overlaps an input, so the product goes to
        // mTempMatrix first. The given matrix is multiplied on the right, so it acts before the
        // current transforms.
        Matrix.multiplyMM(temp, 0, mMatrix, 0, matrix, offset);
        System.arraycopy(temp, 0, mMatrix, 0, 16);
    }

    @Override
    public void save() {
        save(SAVE_FLAG_ALL);
    }

    @Override
    public void save(int saveFlags) {
        // Reuses a pooled state when one exists, so drawing each frame does not allocate.
        SaveState state = mFreeStates.isEmpty()
                ? new SaveState() : mFreeStates.remove(mFreeStates.size() - 1);
        state.saveFlags = saveFlags;
        if ((saveFlags & SAVE_FLAG_ALPHA) != 0) {
            state.alpha = mAlpha;
        }
        if ((saveFlags & SAVE_FLAG_MATRIX) != 0) {
            System.arraycopy(mMatrix, 0, state.matrix, 0, 16);
        }
        if ((saveFlags & SAVE_FLAG_CLIP) != 0) {
            state.clip.set(mClipRect);
        }
        mSaveStack.add(state);
    }

    @Override
    public void restore() {
        // An unmatched restore() throws IllegalStateException instead of being ignored.
        if (mSaveStack.isEmpty()) {
            throw new IllegalStateException();
        }
        SaveState state = mSaveStack.remove(mSaveStack.size() - 1);
        if ((state.saveFlags & SAVE_FLAG_ALPHA) != 0) {
            mAlpha = state.alpha;
        }
        if ((state.saveFlags & SAVE_FLAG_MATRIX) != 0) {
            System.arraycopy(state.matrix, 0, mMatrix, 0, 16);
        }
        if ((state.saveFlags & SAVE_FLAG_CLIP) != 0) {
            // The scissor is reset only when the clip was saved. Restoring the matrix or alpha
            // alone leaves the current clip in place.
            mClipRect.set(state.clip);
            applyClip();
        }
        mFreeStates.add(state);
    }

    @Override
    public boolean clipRect(int left, int top, int right, int bottom) {
        float[] m = mMatrix;
        // Only the two corners are mapped, using the x and y rows of the matrix and ignoring z and
        // perspective. That is why the rectangle has to stay axis-aligned.
        float x0 = m[0] * left + m[4] * top + m[12];
        float y0 = m[1] * left + m[5] * top + m[13];
        float x1 = m[0] * right + m[4] * bottom + m[12];
        float y1 = m[1] * right + m[5] * bottom + m[13];
        // The y flip reverses the order of the corners, so min and max are taken. After
        // setSize(480, 800), clipRect(0, 0, 100, 50) gives the window box (0, 750, 100, 800).
        if (!mClipRect.intersect(Math.round(Math.min(x0, x1)), Math.round(Math.min(y0, y1)),
                Math.round(Math.max(x0, x1)), Math.round(Math.max(y0, y1)))) {
            // Rect.intersect leaves the rectangle unchanged when there is no overlap, so the clip
            // is emptied explicitly.
            mClipRect.setEmpty();
        }
        applyClip();
        return !mClipRect.isEmpty();
    }

    private void applyClip() {
        Rect clip = mClipRect;
        // Scissor testing is on only while the clip covers less than the screen. An empty clip
        // gives a zero-sized scissor box, so nothing is drawn.
        if (clip.left <= 0 && clip.top <= 0
                && clip.right >= mScreenWidth && clip.bottom >= mScreenHeight) {
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        } else {
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            // mClipRect is already in window pixels with y up, so top is the lower edge that
            // glScissor expects.
            GLES20.glScissor(clip.left, clip.top, clip.width(), clip.height());
        }
    }

    private void enableBlending(boolean enabled) {
        if (mBlendEnabled == enabled) {
            return;
        }
        mBlendEnabled = enabled;
        if (enabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    // Puts the color, premultiplied and scaled by alpha, into out; returns its alpha.
    private static float toPremultipliedColor(int color, float alpha, float[] out) {
        // The alpha byte is read with >>> so that colors with a high alpha bit do not come out
        // negative. For example, 0x80FF0000 at alpha 1 gives a = 128/255 ≈ 0.502 and red ≈ 0.502.
        float a = (color >>> 24) / 255f * alpha;
        out[0] = ((color >> 16) & 0xFF) / 255f * a;
        out[1] = ((color >> 8) & 0xFF) / 255f * a;
        out[2] = (color & 0xFF) / 255f * a;
        out[3] = a;
        return a;
    }

    // Sets the matrix that takes the unit square to (x, y, width, height) on the screen.
    private void setMatrix(Program program, float x, float y, float width, float height) {
        // The box's offset and size go on after the current model-view, so unit vertex (1, 1)
        // lands at view point (x + width, y + height).
        float[] m = mTempMatrix;
        Matrix.translateM(m, 0, mMatrix, 0, x, y, 0f);
        Matrix.scaleM(m, 0, width, height, 1f);
        Matrix.multiplyMM(m, 16, mProjectionMatrix, 0, m, 0);
        GLES20.glUniformMatrix4fv(program.matrix, 1, false, m, 16);
    }

    private void drawBox(Program program, int mode, int offset,
            float x, float y, float width, float height) {
        // Unbinding the array buffer makes glVertexAttribPointer read the client-side
        // mBoxCoordinates instead of a VBO that a mesh draw or uploadBuffer might have left bound.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        mBoxCoordinates.position(0);
        GLES20.glVertexAttribPointer(program.position, COORDS_PER_VERTEX, GLES20.GL_FLOAT,
                false, 0, mBoxCoordinates);
        GLES20.glEnableVertexAttribArray(program.position);
        setMatrix(program, x, y, width, height);
        GLES20.glDrawArrays(mode, offset, VERTEX_COUNT);
        // The attribute is disabled again so that a later program does not read a stale array.
        GLES20.glDisableVertexAttribArray(program.position);
    }

    private void drawColor(int mode, int offset, float x, float y, float width, float height,
            int color) {
        // Canvas alpha is folded into the color. A color that ends fully transparent is skipped
        // without any GL call.
        float a = toPremultipliedColor(color, mAlpha, mColor);
        if (a <= 0f) {
            return;
        }
        // Draws at or above OPAQUE_ALPHA overwrite the pixels under them, since blending is turned
        // off for them.
        enableBlending(a < OPAQUE_ALPHA);
        GLES20.glUseProgram(mDrawProgram.handle);
        GLES20.glUniform4fv(mDrawProgram.color, 1, mColor, 0);
        drawBox(mDrawProgram, mode, offset, x, y, width, height);
    }

    @Override
    public void drawRect(float x, float y, float width, float height, GLPaint paint) {
        drawColor(GLES20.GL_LINE_LOOP, OFFSET_DRAW_RECT, x, y, width, height, paint.getColor());
    }

    @Override
    public void fillRect(float x, float y, float width, float height, int color) {
        drawColor(GLES20.GL_TRIANGLE_STRIP, OFFSET_FILL_RECT, x, y, width, height, color);
    }

    // Binds the texture for drawing, loading it first if needed.
    private boolean bindTexture(BasicTexture texture) {
        // A texture that cannot be bound, for example a CopiedTexture that is no longer loaded,
        // makes the caller skip the draw.
        if (!texture.onBind(this)) {
            return false;
        }
        // Unit 0 matches the sampler value 0 set in useTextureProgram.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(texture.getTarget(), texture.getId());
        return true;
    }

    // Sets up a texture program for a draw at the given alpha, mixed with a color by ratio.
    private void useTextureProgram(Program program, BasicTexture texture, float alpha,
            int mixColor, float mixRatio) {
        // The draw's alpha is combined with the canvas alpha, so 0.5 inside a view at 0.5 draws at
        // 0.25.
        float a = alpha * mAlpha;
        boolean blend = !texture.isOpaque() || a < OPAQUE_ALPHA;
        if (mixRatio > 0f) {
            // The mix color is premultiplied at alpha 1, since the shader applies uAlpha after
            // mixing. A translucent mix color also turns blending on.
            blend |= toPremultipliedColor(mixColor, 1f, mMixColor) < OPAQUE_ALPHA;
        } else {
            // With no mixing the mix color is zeroed, so the shader's mix returns the texel
            // unchanged.
            mMixColor[0] = mMixColor[1] = mMixColor[2] = mMixColor[3] = 0f;
        }
        enableBlending(blend);
        GLES20.glUseProgram(program.handle);
        GLES20.glUniform1i(program.sampler, 0);
        GLES20.glUniform1f(program.alpha, a);
        GLES20.glUniform4fv(program.mixColor, 1, mMixColor, 0);
        GLES20.glUniform1f(program.mixRatio, mixRatio);
    }

    // Sets the texture matrix that takes the unit square to the source rectangle.
    private void setTextureMatrix(BasicTexture texture, RectF source) {
        // Coordinates are divided by the texture's full size, so content smaller than the texture
        // maps to only part of the 0..1 range. For example, source (0, 0, 200, 100) on a 256x256
        // texture gives scales of 0.78125 and 0.390625.
        float width = texture.getTextureWidth();
        float height = texture.getTextureHeight();
        float[] m = mTextureMatrix;
        Matrix.setIdentityM(m, 0);
        m[0] = source.width() / width;
        m[12] = source.left / width;
        if (texture.isFlippedVertically()) {
            // For textures stored bottom up, v starts at 1 - top/height and falls as the view's y
            // grows, so the image is not drawn upside down.
            m[5] = -source.height() / height;
            m[13] = 1f - source.top / height;
        } else {
            m[5] = source.height() / height;
            m[13] = source.top / height;
        }
    }

    private void drawTextureRect(BasicTexture texture, float[] textureMatrix, RectF target,
            float alpha, int mixColor, float mixRatio) {
        // Empty or inverted targets and unbindable textures are skipped before any GL state is
        // changed.
        if (target.width() <= 0 || target.height() <= 0 || !bindTexture(texture)) {
            return;
        }
        // The program is chosen by the texture's target, since the two samplers differ in type.
        Program program = texture.getTarget() == GLES11Ext.GL_TEXTURE_EXTERNAL_OES
                ? mOesTextureProgram : mTextureProgram;
        useTextureProgram(program, texture, alpha, mixColor, mixRatio);
        GLES20.glUniformMatrix4fv(program.textureMatrix, 1, false, textureMatrix, 0);
        drawBox(program, GLES20.GL_TRIANGLE_STRIP, OFFSET_FILL_RECT,
                target.left, target.top, target.width(), target.height());
    }

    private void drawTextureRect(BasicTexture texture, RectF source, RectF target, float alpha,
            int mixColor, float mixRatio) {
        setTextureMatrix(texture, source);
        drawTextureRect(texture, mTextureMatrix, target, alpha, mixColor, mixRatio);
    }

    private void drawWholeTexture(BasicTexture texture, int x, int y, int width, int height,
            float alpha, int mixColor, float mixRatio) {
        // The source is the content size (getWidth and getHeight), so any area of the texture
        // beyond it is never sampled.
        mSourceRect.set(0, 0, texture.getWidth(), texture.getHeight());
        mTargetRect.set(x, y, x + width, y + height);
        drawTextureRect(texture, mSourceRect, mTargetRect, alpha, mixColor, mixRatio);
    }

    @Override
    public void drawTexture(BasicTexture texture, int x, int y, int width, int height) {
        drawWholeTexture(texture, x, y, width, height, 1f, 0, 0f);
    }

    @Override
    public void drawTexture(BasicTexture texture, RectF source, RectF target) {
        drawTextureRect(texture, source, target, 1f, 0, 0f);
    }

    @Override
    public void drawTexture(BasicTexture texture, float[] textureTransform, int target,
            int x, int y, int width, int height) {
        // A target mismatch would sample through the wrong program, so the draw is logged and
        // dropped.
        if (texture.getTarget() != target) {
            Log.w(TAG, "texture target " + texture.getTarget() + " drawn as " + target);
            return;
        }
        mTargetRect.set(x, y, x + width, y + height);
        drawTextureRect(texture, textureTransform, mTargetRect, 1f, 0, 0f);
    }

    @Override
    public void drawTranslucentTexture(BasicTexture texture, int x, int y, int width, int height,
            float alpha) {
        drawWholeTexture(texture, x, y, width, height, alpha, 0, 0f);
    }

    @Override
    public void drawBlendedTexture(BasicTexture texture, RectF source, RectF target,
            float alpha) {
        drawTextureRect(texture, source, target, alpha, 0, 0f);
    }

    @Override
    public void drawMixed(BasicTexture from, int toColor, float ratio,
            int x, int y, int width, int height) {
        drawWholeTexture(from, x, y, width, height, 1f, toColor, ratio);
    }

    @Override
    public void drawMesh(BasicTexture texture, int x, int y, int width, int height,
            int xyBuffer, int uvBuffer) {
        drawMixedMesh(texture, 0, 0f, x, y, width, height, xyBuffer, uvBuffer);
    }

    @Override
    public void drawMixedMesh(BasicTexture texture, int toColor, float ratio,
            int x, int y, int width, int height, int xyBuffer, int uvBuffer) {
        // The mesh is placed like a box: setMatrix scales the positions in xyBuffer by width and
        // height and moves them to (x, y).
        if (width <= 0 || height <= 0 || !bindTexture(texture)) {
            return;
        }
        Program program = mMeshProgram;
        useTextureProgram(program, texture, 1f, toColor, ratio);

        // glVertexAttribPointer records whichever buffer is bound at the time, so each VBO is
        // bound just before its pointer is set. Offset 0 then means the start of that buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, xyBuffer);
        GLES20.glVertexAttribPointer(program.position, COORDS_PER_VERTEX, GLES20.GL_FLOAT,
                false, 0, 0);
        GLES20.glEnableVertexAttribArray(program.position);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, uvBuffer);
        GLES20.glVertexAttribPointer(program.textureCoordinate, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(program.textureCoordinate);
        // Unbinding afterwards leaves no VBO bound for later client-side pointers.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        setMatrix(program, x, y, width, height);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);

        GLES20.glDisableVertexAttribArray(program.position);
        GLES20.glDisableVertexAttribArray(program.textureCoordinate);
    }

    @Override
    public BasicTexture copyTexture(int x, int y, int width, int height) {
        float[] m = mMatrix;
        // The corners are mapped to window pixels the same way clipRect maps them. Taking the
        // minimum y finds the lower edge, because glCopyTexImage2D counts rows from the bottom.
        // After setSize(480, 800), copyTexture(0, 0, 100, 50) reads from window (0, 750).
        float left = Math.min(m[0] * x + m[4] * y + m[12],
                m[0] * (x + width) + m[4] * (y + height) + m[12]);
        float bottom = Math.min(m[1] * x + m[5] * y + m[13],
                m[1] * (x + width) + m[5] * (y + height) + m[13]);
        CopiedTexture texture = new CopiedTexture(this, generateTexture(), width, height);
        // setTextureParameters also binds the new name, which glCopyTexImage2D then fills from the
        // GL_TEXTURE_2D binding.
        setTextureParameters(texture);
        GLES20.glCopyTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB,
                Math.round(left), Math.round(bottom), width, height, 0);
        return texture;
    }

    @Override
    public int generateTexture() {
        // Reserves a single texture name, with no storage until an image is uploaded.
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        return ids[0];
    }

    @Override
    public void setTextureParameters(BasicTexture texture) {
        int target = texture.getTarget();
        GLES20.glBindTexture(target, texture.getId());
        // Edges clamp and filtering is linear with no mipmaps, so textures whose sizes are not
        // powers of two stay complete under OpenGL ES 2.0.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }

    @Override
    public void initializeTexture(BasicTexture texture, Bitmap bitmap) {
        int target = texture.getTarget();
        GLES20.glBindTexture(target, texture.getId());
        // Uploads level 0, with the size and format taken from the bitmap.
        GLUtils.texImage2D(target, 0, bitmap, 0);
    }

    @Override
    public boolean unloadTexture(BasicTexture texture) {
        // Only the name is queued here; the GL deletion waits for deleteRecycledResources on the
        // GL thread. A texture that is not loaded queues nothing and returns false.
        if (!texture.isLoaded()) {
            return false;
        }
        synchronized (mUnboundTextures) {
            mUnboundTextures.add(texture.getId());
        }
        return true;
    }

    @Override
    public int uploadBuffer(FloatBuffer buffer) {
        int[] ids = new int[1];
        GLES20.glGenBuffers(1, ids, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ids[0]);
        // The byte size comes from the buffer's capacity, in floats, times FLOAT_SIZE.
        // GL_STATIC_DRAW marks the data as written once and drawn many times.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.capacity() * FLOAT_SIZE, buffer,
                GLES20.GL_STATIC_DRAW);
        // Unbinds so that later client-side attribute pointers are not read from this buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        return ids[0];
    }

    @Override
    public void deleteBuffer(int bufferId) {
        // Takes the same lock as the texture queue, so deleteRecycledResources can drain both
        // lists at once.
        synchronized (mUnboundTextures) {
            mDeletedBuffers.add(bufferId);
        }
    }

    @Override
    public void deleteRecycledResources() {
        synchronized (mUnboundTextures) {
            // Must run on the GL thread with the context current, since it issues the deletions
            // for names queued from any thread.
            deleteNames(mUnboundTextures, true);
            deleteNames(mDeletedBuffers, false);
        }
    }

    private static void deleteNames(ArrayList<Integer> names, boolean textures) {
        int count = names.size();
        // An empty queue makes no GL call.
        if (count == 0) {
            return;
        }
        // Integer objects are unboxed into the int array that glDelete* takes, and the list is
        // cleared so no name is deleted twice.
        int[] ids = new int[count];
        for (int i = 0; i < count; ++i) {
            ids[i] = names.get(i);
        }
        names.clear();
        if (textures) {
            GLES20.glDeleteTextures(count, ids, 0);
        } else {
            GLES20.glDeleteBuffers(count, ids, 0);
        }
    }
}
