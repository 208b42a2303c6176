/*
 * Tile-mesh program that uses the unflipped vertex shader, because TiledTexture already stores v
 * as 1 - y.
 */
package com.lge.gallery.vr.viewer.shader;

public class TileProgram extends Program {

	@Override
	protected VertexShader onCreateVertexShader() {
		return new DefaultVertexShader(false);
	}

	@Override
	protected FragmentShader onCreateFragmentShader() {
		return new DefaultFragmentShader();
	}

}
