/*
 * Maps each kind of shader to the GLES constant passed to glCreateShader.
 */
package com.lge.gallery.vr.viewer.shader;

import android.opengl.GLES20;

public enum ShaderType {
	VERTEX(GLES20.GL_VERTEX_SHADER),
	FRAGMENT(GLES20.GL_FRAGMENT_SHADER);

	private final int mType;

	private ShaderType(int type) {
		mType = type;
	}

	public int getTypeIndex() {
		return mType;
	}
}
