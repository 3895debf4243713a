package app.plasma.util;

/**
 * A box standing on the ground: its extent in x and z and the height of its top.
 */
public final class Point2 {

	public float minX;
	public float maxX;
	public float top;
	public float minZ;
	public float maxZ;

	/**
	 * Made by HeightMap.addBox; with a non-negative radius minX <= maxX and minZ <= maxZ.
	 */
	public Point2(final float minX, final float maxX, final float top, final float minZ, final float maxZ) {
		this.minX = minX;
		this.maxX = maxX;
		this.top = top;
		this.minZ = minZ;
		this.maxZ = maxZ;
	}
}
