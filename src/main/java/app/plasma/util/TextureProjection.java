package app.plasma.util;

import org.openmali.vecmath2.Matrix4f;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.TextureUnit;

/**
 * A texture unit whose texture coordinates are generated from the eye-space position by a projection matrix: each
 * row of the matrix is the plane of one texture coordinate (s, t, r, q).
 */
public final class TextureProjection extends TextureUnit {

	private final Texture texture;
	private final Matrix4f matrix;
	private final float[][] planes;

	public TextureProjection(final Texture texture) {
		this.texture = texture;
		this.matrix = new Matrix4f();
		// Four planes of four coefficients each, one for each of s, t, r and q.
		this.planes = new float[4][4];
	}

	/**
	 * Gets the projection matrix; set it, then call {@link #apply()}.
	 *
	 * @return the matrix
	 */
	public final Matrix4f getMatrix() {
		return this.matrix;
	}

	/**
	 * Takes the texture coordinate planes from the rows of the matrix.
	 */
	public final void apply() {
		// A copy: later changes to the matrix take effect only on the next call.
		for (int row = 0; row < 4; row++) {
			for (int column = 0; column < 4; column++) {
				this.planes[row][column] = this.matrix.get(row, column);
			}
		}
	}
}
