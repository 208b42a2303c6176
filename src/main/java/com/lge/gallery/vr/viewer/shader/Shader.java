/*
 * Compiles GLSL source into a GL shader object as soon as it is constructed and keeps the handle
 * for a program to attach. Subclasses provide the hooks the program calls before and after
 * linking.
 */
package com.lge.gallery.vr.viewer.shader;

import android.opengl.GLES20;

public abstract class Shader {
	protected static final String END_LINE = ";\n";

	private int mHandle;

	public Shader(ShaderType type , String shaderString) {
		mHandle = createShader(type, shaderString);
	}

	/**
	 * A zero handle from glCreateShader or a failed compile, which deletes the shader, both end in
	 * RuntimeException. A constructed Shader therefore always has a nonzero handle.
	 */
	private int createShader(ShaderType type, String shaderString) {
		int shaderHandle = GLES20.glCreateShader(type.getTypeIndex());
		if (shaderHandle != 0) {
			GLES20.glShaderSource(shaderHandle, shaderString);
			GLES20.glCompileShader(shaderHandle);

			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
			if (compileStatus[0] == 0) {
				GLES20.glDeleteShader(shaderHandle);
				shaderHandle = 0;
			}
		}
		mHandle = shaderHandle;
		if (shaderHandle == 0) {
			throw new RuntimeException("Error creating vertex shader.");
		}
		return shaderHandle;
	}

	public int getHandle() {
		return mHandle;
	}

	public abstract void bindAttribute(int programHandle);

	public abstract void onProgramLinked(int programHandle);
}
