package app.geometry;

import java.util.Vector;

import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Shape3D;

/**
 * Measures the size of model shapes.
 * 
 * 
 */
public final class ModelMetrics 
{

	/**
	 * The smallest distance of a vertex from the vertical axis, found by the last measurement.
	 */
	private static float innerRadius = 0.0f;
	
	/**
	 * Returns the largest edge of the bounding box of the given shapes and keeps their inner radius.
	 * @param shapes Shape3D objects
	 * @return <B>float</B>
	 */
	public static float extent(final Vector shapes) {
		final Shape3D[] array = new Shape3D[shapes.size()];
		for (int i = 0; i < array.length; i++) {
			// An element that is not a Shape3D throws ClassCastException.
			array[i] = (Shape3D) shapes.get(i);
		}
		return extent(array);
	}
	
	/**
	 * Returns the largest edge of the bounding box of the given shapes and keeps their inner radius.
	 * @param shapes
	 * @return <B>float</B>
	 */
	public static float extent(final Shape3D[] shapes) {
		final float[] coord = new float[3];
		// The bounds start inverted, so the first vertex sets both min and max.
		final float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
		final float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
		float inner = Float.MAX_VALUE;
		
		for (int i = 0; i < shapes.length; i++) {
			final Geometry geometry = shapes[i].getGeometry();
			if (geometry == null) {
				// Shapes without geometry are skipped.
				continue;
			}
			for (int j = 0; j < geometry.getVertexCount(); j++) {
				geometry.getCoordinate(j, coord);
				for (int k = 0; k < 3; k++) {
					if (coord[k] < min[k]) {
						min[k] = coord[k];
					}
					if (coord[k] > max[k]) {
						max[k] = coord[k];
					}
				}
				// This is the distance in the x-z plane, with y vertical. For example, vertex (3,
				// 7, 4) gives 5.
				final float radius = (float) Math.sqrt(coord[0] * coord[0] + coord[2] * coord[2]);
				if (radius < inner) {
					inner = radius;
				}
			}
		}
		
		// With no vertex at all, both the extent and the inner radius are 0.
		if (inner == Float.MAX_VALUE) {
			innerRadius = 0.0f;
			return 0.0f;
		}
		innerRadius = inner;
		return Math.max(max[0] - min[0], Math.max(max[1] - min[1], max[2] - min[2]));
	}
	
	/**
	 * Returns the smallest distance of a vertex from the vertical axis found by the last call of extent.
	 * @return <B>float</B>
	 */
	public static float getInnerRadius() {
		return innerRadius;
	}
	
	/**
	 * Returns the scale that gives the shape the given size.
	 * @param shape
	 * @param size
	 * @return <B>float</B>
	 */
	public static float computeScale(final Shape3D shape, final float size) {
		// For example, an extent of 2 and a size of 10 give a scale of 5. A shape with no vertices
		// divides by zero and gives a non-finite scale.
		return size / extent(new Shape3D[] {shape});
	}
	
}
