/*
 * Builds and owns a linked GL program from a vertex shader and a fragment shader that subclasses
 * supply. createProgram creates and attaches both shaders, binds attribute locations, links, and
 * then lets each shader query its uniforms. Getters expose the shaders so draw code can read their
 * locations.
 */
package com.lge.gallery.vr.viewer.shader;

import android.opengl.GLES20;
import android.util.Log;

public abstract class Program {
	private static final String TAG = "Program";
	private int mHandle;
	private FragmentShader mFragmentShader;
	private VertexShader mVertextShader;

	/**
	 * Must run with a current GL context. If the program handle is zero or the link fails, it
	 * stores 0 as the handle and throws RuntimeException, after which useProgram does nothing.
	 */
	public final int createProgram() {
		int programHandle = GLES20.glCreateProgram();
		if (programHandle != 0) {
			mVertextShader = onCreateVertexShader();
			GLES20.glAttachShader(programHandle, mVertextShader.getHandle());
			mFragmentShader = onCreateFragmentShader();
			GLES20.glAttachShader(programHandle, mFragmentShader.getHandle());

			// Attribute bindings only take effect at link time, so they have to come before
			// glLinkProgram.
			mVertextShader.bindAttribute(programHandle);
			mFragmentShader.bindAttribute(programHandle);

			GLES20.glLinkProgram(programHandle);

			mVertextShader.onProgramLinked(programHandle);
			mFragmentShader.onProgramLinked(programHandle);

			final int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if (linkStatus[0] == 0) {
				Log.w(TAG, "link program error");
				GLES20.glDeleteProgram(programHandle);
				programHandle = 0;
			}
		}
		mHandle = programHandle;
		if (programHandle == 0) {
			throw new RuntimeException("Error creating program.");
		}
		return programHandle;
	}

	public void useProgram() {
		if (mHandle > 0) {
			GLES20.glUseProgram(mHandle);
		}
	}

	public VertexShader getVertexShader() {
		return mVertextShader;
	}

	public FragmentShader getFragmentShader() {
		return mFragmentShader;
	}

	public int getHandle() {
		return mHandle;
	}

	protected abstract VertexShader onCreateVertexShader();

	protected abstract FragmentShader onCreateFragmentShader();
}
