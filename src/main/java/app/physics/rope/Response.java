package app.physics.rope;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Vector3f;

/**
 * The contact result of one body for one solver pass: the penalty force and torque about the body centre and the
 * damping terms as matrices, meant to be applied implicitly:
 * F = force + (normalLinear + tangentLinear) v + (normalCross + tangentCross) w,
 * T = torque + (normalCrossTransposed + tangentCrossTransposed) v + (normalAngular + tangentAngular) w.
 */
public final class Response
{
	public Vector3f force = new Vector3f();
	public Vector3f torque = new Vector3f();
	public Matrix3f normalLinear = new Matrix3f();
	public Matrix3f tangentLinear = new Matrix3f();
	public Matrix3f normalCross = new Matrix3f();
	public Matrix3f tangentCross = new Matrix3f();
	public Matrix3f normalCrossTransposed = new Matrix3f();
	public Matrix3f tangentCrossTransposed = new Matrix3f();
	public Matrix3f normalAngular = new Matrix3f();
	public Matrix3f tangentAngular = new Matrix3f();
	public boolean inContact;
	/**
	 * Starts at Float.MAX_VALUE so the first reported grip always lowers it. MAX_VALUE means no
	 * contact has set it.
	 */
	public float minGrip = Float.MAX_VALUE;
	public int contactCount;
	public float maxPenetration;

	/**
	 * Returns every term to its no-contact state, reusing the same vector and matrix objects.
	 */
	public final void reset()
	{
		this.force.setZero();
		this.torque.setZero();
		this.normalLinear.setZero();
		this.tangentLinear.setZero();
		this.normalCross.setZero();
		this.tangentCross.setZero();
		this.normalCrossTransposed.setZero();
		this.tangentCrossTransposed.setZero();
		this.normalAngular.setZero();
		this.tangentAngular.setZero();
		this.inContact = false;
		this.minGrip = Float.MAX_VALUE;
		this.contactCount = 0;
		this.maxPenetration = 0.0f;
	}
}
