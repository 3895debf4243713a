/*
 * Flattens the geometry of objectGroup onto a plane by writing a projection matrix into that
 * group's transform, and copies other transforms into targetGroup. The constructor stores the
 * axis, offset and axisScale and builds the matrix at once. updateAxis rebuilds it when the offset
 * source or the scale has changed. The matrix moves each point along the direction given by
 * axisScale until the chosen coordinate equals offset.
 */
package app.model;

import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;

import app.plasma.util.HeightMap;

public final class AxisTransform {

	private TransformGroup objectGroup;
	private TransformGroup targetGroup;
	private byte axis;
	private float offset;
	private Helicopter owner;
	/**
	 * Direction of projection. Its component on the chosen axis divides the other two, so that
	 * component must not be zero.
	 */
	private Vector3f axisScale;

	public AxisTransform(TransformGroup transformGroupIn, TransformGroup targetGroupIn, Helicopter ownerIn,
						 byte newAxis, byte oldAxis, float axisShift, Vector3f newAxisScale) {
		this.objectGroup = transformGroupIn;
		this.owner = ownerIn;
		this.axis = newAxis;
		this.axisScale = newAxisScale;
		this.targetGroup = targetGroupIn;
		this.offset = axisShift;
		this.computeAxisMatrix();
	}

	public final TransformGroup getTargetGroup() {
		return this.targetGroup;
	}

	public final Helicopter getOwner() {
		return this.owner;
	}

	public final void copyTransformFrom(TransformGroup transformGroup) {
		this.targetGroup.setTransform(transformGroup.getTransform());
	}

	public final TransformGroup getObjectGroup() {
		return this.objectGroup;
	}

	/**
	 * Writes a row-major 4x4 matrix into the Transform3D from getTransform, then calls
	 * updateTransform so the group takes up the edit. For axis 0 and 2, with r = sx/sy and n =
	 * sz/sy, the result is x' = x - r(y - offset), y' = offset and z' = z - n(y - offset). For
	 * axisScale (1,2,4), offset 0.5 and point (0,1.5,0) this gives (-0.5,0.5,-2). Axis 1 projects
	 * onto x = offset and axis 3 onto z = offset in the same way.
	 */
	private void computeAxisMatrix() {

		float scaleRatio = 0.0F;
		float normalizationFactor = 0.0F;

		Transform3D mat = this.objectGroup.getTransform();

		switch (this.axis) {

			case 0:

				// Only axis 0 replaces the stored offset with the current HeightMap value. Axis 2
				// builds the same matrix but keeps the constructor's shift.
				this.offset = HeightMap.getOffset();

				scaleRatio = this.axisScale.getX() / this.axisScale.getY();
				normalizationFactor = this.axisScale.getZ() / this.axisScale.getY();

				mat.getMatrix4f().set(1.0F, -scaleRatio, 0.0F, this.offset * scaleRatio,
									  0.0F, 0.0F, 0.0F, this.offset,
									  0.0F, -normalizationFactor, 1.0F, this.offset * normalizationFactor,
									  0.0F, 0.0F, 0.0F, 1.0F);
				break;

			case 1:

				scaleRatio = this.axisScale.getY() / this.axisScale.getX();
				normalizationFactor = this.axisScale.getZ() / this.axisScale.getX();

				mat.getMatrix4f().set(0.0F, 0.0F, 0.0F, this.offset,
									  -scaleRatio, 1.0F, 0.0F, this.offset * scaleRatio,
									  -normalizationFactor, 0.0F, 1.0F, this.offset * normalizationFactor,
									  0.0F, 0.0F, 0.0F, 1.0F);
				break;

			case 2:

				scaleRatio = this.axisScale.getX() / this.axisScale.getY();
				normalizationFactor = this.axisScale.getZ() / this.axisScale.getY();

				mat.getMatrix4f().set(1.0F, -scaleRatio, 0.0F, this.offset * scaleRatio,
									  0.0F, 0.0F, 0.0F, this.offset,
									  0.0F, -normalizationFactor, 1.0F, this.offset * normalizationFactor,
									  0.0F, 0.0F, 0.0F, 1.0F);
				break;

			case 3:

				scaleRatio = this.axisScale.getX() / this.axisScale.getZ();
				normalizationFactor = this.axisScale.getY() / this.axisScale.getZ();

				mat.getMatrix4f().set(1.0F, 0.0F, -scaleRatio, this.offset * scaleRatio,
									  0.0F, 1.0F, -normalizationFactor, this.offset * normalizationFactor,
									  0.0F, 0.0F, 0.0F, this.offset,
									  0.0F, 0.0F, 0.0F, 1.0F);
				break;
		}

		// For an axis outside 0 to 3 no case runs, but the unchanged matrix is still pushed.
		this.objectGroup.updateTransform();
	}

	/**
	 * Unlike copyTransformFrom, this returns without a change when the source or its transform is
	 * null. It also prints any exception from setTransform instead of passing it on.
	 */
	public final void setTransformFrom(TransformGroup sourceGroup) {

		if (sourceGroup == null) {
			System.out.println("objectTG == null");
			return;
		}

		if (sourceGroup.getTransform() == null) {
			System.out.println("objectTG.getTransform() == null");
			return;
		}

		try {
			this.targetGroup.setTransform(sourceGroup.getTransform());
		}

		catch (Exception exc) {
			exc.printStackTrace();
			System.out.println("Komisch, das sollte nicht sein");
			return;
		}
	}

	/**
	 * For axis 0 this re-reads the HeightMap offset, so call it after that value changes.
	 */
	public final void updateAxis() {
		this.computeAxisMatrix();
	}
}
