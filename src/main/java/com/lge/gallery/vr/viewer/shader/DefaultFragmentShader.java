/*
 * Fragment shader that paints either the bound texture, sampled at the interpolated coordinate, or
 * a flat color, chosen by an integer uniform. Once the owning program links, it looks up the
 * locations of its three uniforms for the draw code.
 */
package com.lge.gallery.vr.viewer.shader;

import android.opengl.GLES20;

public class DefaultFragmentShader extends FragmentShader {
	/**
	 * Only when uIsInit equals 1 is the texture sampled; any other value, including the 0 a
	 * uniform holds after linking, outputs uColor.
	 */
	private static final String SHADER_STR = "" +
			"precision mediump float;\n" +
			"varying vec2 v_TexCoord;\n" +
			"uniform sampler2D uTexture;\n" +
			"uniform vec4 uColor;\n" +
			"uniform int uIsInit;\n" +
			"void main() " +
			" \n" +
			"{            \n" +
			"    if (uIsInit == 1) { \n" +
			"        gl_FragColor = texture2D(uTexture, v_TexCoord);\n" +
			"    } else { \n" +
			"        gl_FragColor = uColor;\n" +
			"    } \n" +
			"}    \n";

	private static final String TEXTURE_SAMPLER = "uTexture";

	private static final String UNIFORM_COLOR = "uColor";

	private static final String UNIFORM_INIT_FLAG = "uIsInit";

	public DefaultFragmentShader() {
		super(ShaderType.FRAGMENT, SHADER_STR);
	}

	@Override
	public void bindAttribute(int programHandle) {
	}

	@Override
	public void onProgramLinked(int programHandle) {
		mTextureSampler = GLES20.glGetUniformLocation(programHandle, TEXTURE_SAMPLER);
		mColorUniformHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_COLOR);
		mIsTextureSetHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_INIT_FLAG);
	}

}
