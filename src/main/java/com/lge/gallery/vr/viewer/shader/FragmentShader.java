/*
 * Base class for fragment shaders that holds the uniform locations for sampler, color and texture
 * flag. Subclasses fill them in onProgramLinked, and until then every getter returns 0.
 */
package com.lge.gallery.vr.viewer.shader;

public abstract class FragmentShader extends Shader {
	protected int mTextureSampler;
	protected int mColorUniformHandle;
	protected int mIsTextureSetHandle;

	public FragmentShader(ShaderType type, String shaderString) {
		super(type, shaderString);
	}

	public int getTextureSamplerHandle() {
		return mTextureSampler;
	}

	public int getColorUniformHandle() {
		return mColorUniformHandle;
	}

	public int getTextureFlagUniformHandle() {
		return mIsTextureSetHandle;
	}
}
