/*
 * Base class for vertex shaders with fixed attribute locations 0 and 1, which subclasses bind
 * before linking, and an MVP uniform location filled in after linking.
 */
package com.lge.gallery.vr.viewer.shader;

public abstract class VertexShader extends Shader {
	protected static final int ATTR_LOC_POSITION = 0;
	protected static final int ATTR_LOC_TEXTCOORD = 1;

	protected int mMVPHandle;

	public VertexShader(ShaderType type, String shaderString) {
		super(type, shaderString);
	}

	public int getAttrPosition() {
		return ATTR_LOC_POSITION;
	}

	public int getAttrTextCoord() {
		return ATTR_LOC_TEXTCOORD;
	}

	public int getUniformMVP() {
		return mMVPHandle;
	}

}
