/*
 * Vertex shader that multiplies each position by an MVP matrix and passes the texture coordinate
 * through, optionally flipped vertically. Its source is built from a shared prefix and suffix
 * around one of two bodies. Attribute names are bound to fixed locations before linking, and the
 * matrix uniform is looked up after linking.
 */
package com.lge.gallery.vr.viewer.shader;

import android.opengl.GLES20;

public class DefaultVertexShader extends VertexShader {
	private static final String SADER_STR_PREFIX = "" +
			"attribute vec4 a_Position;\n" +
			"uniform mat4 u_MVPMatrix;\n" +
			"attribute vec2 a_TextureCoord;\n" +
			"varying vec2 v_TexCoord;\n" +
			"void main() \n" +
			"{ \n";

	private static final String SHADER_STR_CONTENT_NORMAL =
			"     v_TexCoord = a_TextureCoord;\n";

	/**
	 * Only v is flipped, so a coordinate of (0.3, 0.25) reaches the fragment shader as (0.3,
	 * 0.75).
	 */
	private static final String SHADER_STR_CONTENT_REVERSE =
			"     v_TexCoord = vec2(a_TextureCoord.x, 1.0 - a_TextureCoord.y);\n";

	private static final String SHADER_STR_SUFFIX =
			"     gl_Position = u_MVPMatrix * a_Position;\n" +
			"} \n";

	private static final String SHADER_STR_NORMAL = SADER_STR_PREFIX + SHADER_STR_CONTENT_NORMAL + SHADER_STR_SUFFIX;

	private static final String SHADER_STR_REVERSE = SADER_STR_PREFIX + SHADER_STR_CONTENT_REVERSE + SHADER_STR_SUFFIX;

	private static final String KEY_ATTR_POSITION = "a_Position";

	private static final String KEY_UNIFORM_MVP = "u_MVPMatrix";

	private static final String KEY_ATTR_TEX_COORD = "a_TextureCoord";

	public DefaultVertexShader() {
		// The no-argument form uses the flipped body.
		this(true);
	}
	public DefaultVertexShader(boolean isReverse) {
		super(ShaderType.VERTEX, isReverse ? SHADER_STR_REVERSE : SHADER_STR_NORMAL);
	}

	@Override
	public void bindAttribute(int programHandle) {
		// Binding before the link pins these names to the same constants that getAttrPosition and
		// getAttrTextCoord return, so callers never need to query them.
		GLES20.glBindAttribLocation(programHandle, ATTR_LOC_POSITION, KEY_ATTR_POSITION);
		GLES20.glBindAttribLocation(programHandle, ATTR_LOC_TEXTCOORD, KEY_ATTR_TEX_COORD);
	}

	@Override
	public void onProgramLinked(int programHandle) {
		mMVPHandle = GLES20.glGetUniformLocation(programHandle, KEY_UNIFORM_MVP);
	}
}
