package app.plasma.util;

import org.openmali.vecmath2.Point3f;

/**
 * A triangle or quad of the ground, textured with the sky box seen from the viewer; its size is its opacity.
 */
public final class Facet {

	private final Point3f p0;
	private final Point3f p1;
	private final Point3f p2;
	private final Point3f p3;
	/**
	 * Also the opacity of the facet.
	 */
	private final float size;

	/**
	 * @param p3
	 *            the fourth corner of a quad (p0, p2, p3), or null for a triangle
	 */
	public Facet(final Point3f p0, final Point3f p1, final Point3f p2, final Point3f p3, final float size) {
		this.p0 = p0;
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
		this.size = size;
	}

	public final Point3f getP0() {
		return this.p0;
	}

	public final Point3f getP1() {
		return this.p1;
	}

	public final Point3f getP2() {
		return this.p2;
	}

	public final Point3f getP3() {
		return this.p3;
	}

	public final float getSize() {
		return this.size;
	}

	/**
	 * True for a quad, whose second triangle is (p0, p2, p3); p3 is null for a triangle.
	 */
	public final boolean hasFourth() {
		return this.p3 != null;
	}
}
