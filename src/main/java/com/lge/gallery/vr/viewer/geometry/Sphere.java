/*
 * Builds a UV sphere as one interleaved vertex buffer on the GPU and draws it as one triangle
 * strip. The constructor fixes which attributes each vertex carries: position always, then
 * optional normal, color and texture coordinate, in that order. It derives the byte stride from
 * them and calls createVBO at once, so it needs a current GLES 2.0 context. createVBO fills a
 * float array through createInterleavedData and copies it into a static buffer object; draw binds
 * that buffer and points each requested shader attribute at its offset within the stride.
 */
package com.lge.gallery.vr.viewer.geometry;

import android.opengl.GLES20;

import com.lge.gallery.vr.viewer.util.GLHelper;

import java.nio.FloatBuffer;

public class Sphere {
    /**
     * Floats per vertex for each attribute; an optional one is 0 when not requested, which shrinks
     * both the stride and the offsets used in draw.
     */
    private final int mNumCoord;

    private final int mNumNormal;

    private final int mNumColor;

    private final int mNumTextureCoord;

    private int mStacks;

    private int mSlices;

    private float mRadius;

    /**
     * Multiplies only the y coordinate, so values other than 1 flatten or stretch the sphere
     * vertically; the normals are not scaled with it.
     */
    private float mSquash;

    private FloatBuffer mInterleavedBuffer;

    private int[] mVBOHandle = new int[1];

    private final int mNumOfVertices;

    /**
     * Bytes between consecutive vertices; with only texture coordinates enabled it is (3 + 2) * 4
     * = 20.
     */
    private final int mStride;

    private static final int FLOAT_SIZE = 4;

    private static final int NUM_COORD = 3;

    private static final int NUM_NORMAL = 3;

    private static final int NUM_COLOR = 4;

    private static final int NUM_TEXTURECOORD = 2;

    public Sphere(int stacks, int slices, float radius, float squash,
            boolean needVertexNormal, boolean needVertexColor,
            boolean needTextureCoord) {
        mNumCoord = NUM_COORD;
        mNumNormal = needVertexNormal ? NUM_NORMAL : 0;
        mNumColor = needVertexColor ? NUM_COLOR : 0;
        mNumTextureCoord = needTextureCoord ? NUM_TEXTURECOORD : 0;

        mStacks = stacks;
        mSlices = slices;
        mRadius = radius;
        mSquash = squash;

        // With 72 stacks and 72 slices this sizes the array for 146 * 72 = 10512 vertices, while
        // createInterleavedData writes 2 * 72 * 72 = 10368 of them.
        mNumOfVertices = ((mSlices * 2) + 2) * mStacks;

        mStride = (mNumCoord + mNumNormal + mNumColor + mNumTextureCoord)
                * FLOAT_SIZE;
        // Issues GL calls, so the calling thread must have a current GL context.
        createVBO();
    }

    public void draw(int positionAttr, int normalAttr, int colorAttr,
            int textureAttr, int texture) {
        // Culls front-facing triangles so only back faces are rasterized; with the camera inside
        // the sphere these make up the inner surface.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_FRONT);

        // The attribute offsets below refer to this bound buffer, not to client-side arrays.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVBOHandle[0]);
        // vertex position
        GLES20.glVertexAttribPointer(positionAttr, mNumCoord, GLES20.GL_FLOAT,
                false, mStride, 0);
        GLES20.glEnableVertexAttribArray(positionAttr);

        if (colorAttr >= 0) {
            // vertex color
            GLES20.glVertexAttribPointer(colorAttr, mNumColor, GLES20.GL_FLOAT,
                    false, mStride, (mNumCoord + mNumNormal) * FLOAT_SIZE);
            GLES20.glEnableVertexAttribArray(colorAttr);
        }

        // The texture id is only a switch here; the caller must bind the texture to a unit itself.
        if (textureAttr >= 0 && texture > 0) {
            // texture coordinate
            GLES20.glVertexAttribPointer(textureAttr, mNumTextureCoord,
                    GLES20.GL_FLOAT, false, mStride,
                    (mNumCoord + mNumColor + mNumNormal) * FLOAT_SIZE);
            GLES20.glEnableVertexAttribArray(textureAttr);
        }

        // For 72 by 72 this draws 73 * 2 * 71 + 2 = 10368 vertices from the start of the buffer.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0,
                ((mSlices + 1) * 2 * (mStacks - 1) + 2));
    }

    public void createVBO() {
        // Vertex, Normal, Color, TextureCoord
        int bytesPerRow = (mNumCoord + mNumNormal + mNumColor + mNumTextureCoord);

        createInterleavedData();

        // Each call generates a new buffer name and stores it in mVBOHandle[0].
        GLES20.glGenBuffers(1, mVBOHandle, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVBOHandle[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, bytesPerRow * FLOAT_SIZE
                * mNumOfVertices, mInterleavedBuffer, GLES20.GL_STATIC_DRAW);
        // Leaves GL_ARRAY_BUFFER unbound; draw rebinds this buffer every time.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    private void createInterleavedData() {
        // Vertex, Normal, Color, TextureCoord
        int bytesPerRow = (mNumCoord + mNumNormal + mNumColor + mNumTextureCoord);

        float[] interleavedArray = new float[mNumOfVertices * bytesPerRow];

        int index = 0;

        // Each stack is a band between latitudes phi0 and phi1, which run from -PI/2 at i = 0 up
        // to +PI/2 at i = stacks; with 72 stacks, band 0 spans -90 to -87.5 degrees.
        for (int i = 0; i < mStacks; i++) {
            float phi0 = (float) Math.PI * ((i + 0) * (1.0f / mStacks) - 0.5f);
            float phi1 = (float) Math.PI * ((i + 1) * (1.0f / mStacks) - 0.5f);
            float cosPhi0 = (float) Math.cos(phi0);
            float sinPhi0 = (float) Math.sin(phi0);
            float cosPhi1 = (float) Math.cos(phi1);
            float sinPhi1 = (float) Math.sin(phi1);

            // Each slice emits two vertices in consecutive rows: the lower one (phi0) at index,
            // the upper one (phi1) exactly bytesPerRow floats later, which is why each index +
            // bytesPerRow - 1 write follows an index++.
            for (int j = 0; j < mSlices; j++) {
                // Dividing by slices - 1 puts the last column at theta = 2 * PI, repeating the
                // first column so the seam closes; this needs at least two slices.
                float theta = (float) (2.0f * (float) Math.PI * j * (1.0 / (float) (mSlices - 1)));
                float cosTheta = (float) Math.cos(theta);
                float sinTheta = (float) Math.sin(theta);

                // coordinate
                interleavedArray[index++] = mRadius * cosPhi0 * cosTheta;
                interleavedArray[index + bytesPerRow - 1] = mRadius * cosPhi1
                        * cosTheta;
                // y is the vertical axis, scaled by mSquash, while x and z trace the circle of
                // latitude.
                interleavedArray[index++] = mRadius * (mSquash * sinPhi0);
                interleavedArray[index + bytesPerRow - 1] = mRadius
                        * (mSquash * sinPhi1);
                interleavedArray[index++] = mRadius * (cosPhi0 * sinTheta);
                interleavedArray[index + bytesPerRow - 1] = mRadius
                        * (cosPhi1 * sinTheta);

                // Unit normals equal the unsquashed position divided by the radius.
                if (0 != mNumNormal) {
                    // normal
                    interleavedArray[index++] = cosPhi0 * cosTheta;
                    interleavedArray[index + bytesPerRow - 1] = cosPhi1
                            * cosTheta;
                    interleavedArray[index++] = sinPhi0;
                    interleavedArray[index + bytesPerRow - 1] = sinPhi1;
                    interleavedArray[index++] = cosPhi0 * sinTheta;
                    interleavedArray[index + bytesPerRow - 1] = cosPhi1
                            * sinTheta;
                }

                if (0 != mNumColor) {
                    // color
                    interleavedArray[index++] = 0.0f;
                    interleavedArray[index + bytesPerRow - 1] = 0.0f;
                    interleavedArray[index++] = 0.0f;
                    interleavedArray[index + bytesPerRow - 1] = 0.0f;
                    interleavedArray[index++] = 0.0f;
                    interleavedArray[index + bytesPerRow - 1] = 0.0f;
                    interleavedArray[index++] = 0.0f;
                    interleavedArray[index + bytesPerRow - 1] = 0.0f;
                }

                if (0 != mNumTextureCoord) {
                    // texture st
                    float ps = (float) j * (1.0f / (mSlices - 1));
                    interleavedArray[index++] = ps;
                    interleavedArray[index + bytesPerRow - 1] = ps;
                    interleavedArray[index++] = (i + 0) * (1.0f / mStacks);
                    interleavedArray[index + bytesPerRow - 1] = (i + 1)
                            * (1.0f / mStacks);
                }

                // Skips the upper vertex just written, so the next slice starts on a fresh pair of
                // rows.
                index += bytesPerRow;
            }
        }
        // glBufferData takes a java.nio Buffer, so the array is wrapped in a FloatBuffer here.
        mInterleavedBuffer = GLHelper.makeFloatBuffer(interleavedArray);
    }
}
