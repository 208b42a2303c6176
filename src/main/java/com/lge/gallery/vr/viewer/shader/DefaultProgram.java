/*
 * Program that pairs the default vertex shader, which flips v, with the color-or-texture fragment
 * shader.
 */
package com.lge.gallery.vr.viewer.shader;

public class DefaultProgram extends Program {

	@Override
	protected VertexShader onCreateVertexShader() {
		return new DefaultVertexShader();
	}

	@Override
	protected FragmentShader onCreateFragmentShader() {
		return new DefaultFragmentShader();
	}

}
