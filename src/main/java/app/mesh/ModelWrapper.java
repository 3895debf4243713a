package app.mesh;

import java.util.Vector;

import org.xith3d.loaders.models.Model;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TransformGroup;

import app.scene.ShapeLookup;

/**
 * A loaded model in the scene: a transform group that places it and a scale group that sizes it.
 * 
 * 
 */
public final class ModelWrapper extends Group implements ShapeLookup 
{

	/**
	 * The model.
	 */
	private Model model;
	
	/**
	 * The transform group placing the model.
	 */
	private TransformGroup transformGroup;
	
	/**
	 * The transform group scaling the model.
	 */
	private TransformGroup scaleGroup;
	
	/**
	 * The scale.
	 */
	private float scale = 1.0f;
	
	/**
	 * Constructor.
	 * @param model
	 */
	public ModelWrapper(final Model model) {
		// The scale group sits inside the placing group, so scaling happens in model space before
		// the model is placed.
		this.model = model;
		this.transformGroup = new TransformGroup();
		this.scaleGroup = new TransformGroup();
		this.scaleGroup.addChild(model);
		this.transformGroup.addChild(this.scaleGroup);
		addChild(this.transformGroup);
	}
	
	/**
	 * Returns the model.
	 * @return <B>Model</B>
	 */
	public final Model getModel() {
		return model;
	}
	
	/**
	 * Returns the shapes of the model.
	 * @return <B>Shape3D[]</B>
	 */
	public final Shape3D[] getShapes() {
		return model.getShapes();
	}
	
	/**
	 * Returns the shapes of the given name.
	 * @param name
	 * @return <B>Vector</B> of Shape3D
	 */
	public final Vector getShapes(final String name) {
		// Matches the whole name exactly and case-sensitively. Gives an empty vector when nothing
		// matches, and throws for a null name.
		final Vector shapes = new Vector();
		final Shape3D[] all = model.getShapes();
		for (int i = 0; i < all.length; i++) {
			if (name.equals(all[i].getName())) {
				shapes.add(all[i]);
			}
		}
		return shapes;
	}
	
	/**
	 * Returns the transform group placing the model.
	 * @return <B>TransformGroup</B>
	 */
	public final TransformGroup getTransformGroup() {
		return transformGroup;
	}
	
	/**
	 * Sets the scale of the model.
	 * @param scale
	 */
	public final void setScale(final float scale) {
		this.scale = scale;
		scaleGroup.getTransform().setScale(scale);
		scaleGroup.updateTransform();
	}
	
	/**
	 * Returns the bounding box of the scaled model as {minX, maxX, minY, maxY, minZ, maxZ}.
	 * @return <B>float[][]</B> one box
	 */
	public final float[][] getBoxes() {
		// Starts inverted so the first vertex sets every bound. A model without vertices returns
		// the inverted box unchanged.
		final float[] box = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
		final float[] coord = new float[3];
		final Shape3D[] shapes = model.getShapes();
		for (int i = 0; i < shapes.length; i++) {
			final Geometry geometry = shapes[i].getGeometry();
			for (int j = 0; j < geometry.getVertexCount(); j++) {
				geometry.getCoordinate(j, coord);
				for (int k = 0; k < 3; k++) {
					// Only the scale is applied, not the placement. A vertex with y 2 and scale
					// 0.5 gives 1. Min and max also hold for a negative scale.
					box[2 * k] = Math.min(box[2 * k], coord[k] * scale);
					box[2 * k + 1] = Math.max(box[2 * k + 1], coord[k] * scale);
				}
			}
		}
		return new float[][] {box};
	}
	
}
