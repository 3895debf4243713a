package app.heli.control;

import java.util.Vector;

import javax.swing.JTextField;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

import app.heli.control.state.HeliState;
import app.input.AxisProvider;
import app.physics.control.HelicopterSpec;
import app.physics.rope.Collidable;
import app.physics.rope.CollisionListener;
import app.physics.rope.ContactSolver;
import app.physics.rope.Manifold;
import app.physics.rope.PointProvider;
import app.physics.rope.Response;
import app.physics.rope.Volume;
import app.plasma.input.ControlInputs;
import app.plasma.particle.ParticleSource;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.PhysicsSystem;

/**
 * A physics body: a rigid body with its position, orientation, velocities, mass and inertia. Every physics step it
 * sums gravity, the forces of its kind, the pull of the ropes on it and the contact response of the contact solver,
 * and integrates them over the fixed step, the contact damping implicitly.
 * <p>
 * Frames: world y is up; the orientation's columns are the body axes in world coordinates (x forward, y up, z right).
 * The linear and angular velocities are held in world coordinates.
 */
public abstract class Collider implements Volume, ParticleSource, PointProvider, CollisionListener, HelicopterSpec, HeliState
{
	/**
	 * Gravity is in m/s² and is applied along -y at every step.
	 */
	protected static final float GRAVITY = 9.81f;

	protected app.model.Helicopter owner;
	private String name;

	protected Vector3f position = new Vector3f();
	protected Matrix3f orientation = identity();
	protected Vector3f velocity = new Vector3f();
	protected Vector3f angularVelocity = new Vector3f();
	/** the mass in kg; a body without mass does not move */
	protected float mass;
	/** the inertia tensor in body axes and its inverse */
	protected Matrix3f inertia = new Matrix3f();
	protected Matrix3f inverseInertia = new Matrix3f();

	/** the force and the torque about the centre of mass summed for the current step, world axes */
	protected Vector3f force = new Vector3f();
	protected Vector3f torque = new Vector3f();
	private Vector3f acceleration = new Vector3f();

	protected float radius;
	protected float offsetY;
	protected float stiffness;
	protected float damping;
	protected float friction;
	/** the speed above which a contact crashes the body, 0 for none */
	protected float maximalContactVelocity;
	/** the mean distance of the contact points from the body's vertical axis, the arm of the ground's static friction against turning; 0: no static friction */
	protected float footing;

	protected boolean crashed;
	protected boolean engineOn;
	private boolean grounded;

	/**
	 * This stays null until setPosition is called; resetState keeps the current position while it
	 * is null.
	 */
	private Vector3f savedPosition;

	protected AxisProvider input;
	private ControlInputs inputs;

	/** the hook points offered to ropes, body axes, with their names */
	protected Point3f[] attachPoints = new Point3f[0];
	protected String[] attachLabels = new String[0];

	/** ropes hanging from this body, and ropes this body hangs on */
	private Vector holders = new Vector();
	/**
	 * Both lists are guarded by the lock on holders.
	 */
	private Vector loads = new Vector();

	/** the air the body blows down and how much, for the particle effects */
	protected Vector3f downwash = new Vector3f();
	protected float emitRate;

	private JTextField statusLine;

	private Vector3f arm = new Vector3f();
	private Vector3f offset = new Vector3f();
	private Vector3f bodyVelocity = new Vector3f();
	/**
	 * This matrix is reused every step. integrate overwrites all 42 entries before solving, so
	 * nothing carries over.
	 */
	private double[][] system = new double[6][7];

	protected Collider(String name, app.model.Helicopter owner)
	{
		this.name = name;
		this.owner = owner;
	}

	/**
	 * Enters the body into the contact solver and the physics step; called by the constructors of the kinds once the
	 * body is set up.
	 */
	protected final void register()
	{
		ContactSolver.getInstance().addObject(this);
		PhysicsSystem.getInstance().add(this);
	}

	private static Matrix3f identity()
	{
		Matrix3f m = new Matrix3f();
		m.m00(1.0f);
		m.m11(1.0f);
		m.m22(1.0f);
		return m;
	}

	/**
	 * Sets the inertia tensor from its principal values and the xy product, body axes.
	 */
	protected final void setInertia(float ixx, float iyy, float izz, float ixy)
	{
		this.inertia.setZero();
		this.inertia.m00(ixx);
		this.inertia.m11(iyy);
		this.inertia.m22(izz);
		this.inertia.m01(ixy);
		this.inertia.m10(ixy);
		// The inverse is recomputed with the tensor, so setting inertia only through this method
		// keeps the two in step.
		this.inverseInertia.invert(this.inertia);
	}

	public final String getName()
	{
		return this.name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	/** hands the stick axes to the body */
	public final void setInput(AxisProvider input)
	{
		this.input = input;
		this.inputs = new ControlInputs(input);
	}

	/** the sticks for the sticks display, null without input */
	public final ControlInputs getInputs()
	{
		return this.inputs;
	}

	/** true when a stick input drives the body */
	public final boolean isActive()
	{
		return this.input != null;
	}

	/** true once the body has crashed */
	public final boolean isCrashed()
	{
		return this.crashed;
	}

	/** the tail fails (the tail crash key): the tail rotor of a rotorcraft breaks, any other body crashes */
	public final void failTail()
	{
		// Kinds override crashTail to break only the tail rotor. By default the whole body
		// crashes.
		crashTail();
	}

	/** the body crashes (a collision with another pilot's model) */
	public final void collide()
	{
		crash();
	}

	protected void crashTail()
	{
		crash();
	}

	/** the status line; the body has it refreshed after each of its steps */
	public final void setStatusLine(JTextField statusLine)
	{
		this.statusLine = statusLine;
	}

	public final void startEngine()
	{
		this.engineOn = true;
	}

	/** ends the flight: the body is put back to its start */
	public final void terminate()
	{
		resetState();
	}

	/** a rotor came close to the pilot: the model crashes */
	public final void onNearCamera()
	{
		crash();
	}

	public void crash()
	{
		this.crashed = true;
		this.engineOn = false;
	}

	/** restores what the kind changes while it flies; called by resetState() */
	protected void reset()
	{
		this.crashed = false;
		// A reset also turns the engine back on.
		this.engineOn = true;
	}

	/**
	 * Puts the body back to its start: its saved position, upright and heading along x, at rest, repaired.
	 */
	public final void resetState()
	{
		if (this.savedPosition != null)
		{
			this.position.set(this.savedPosition);
		}
		// Only the entries are copied, so the orientation object handed out earlier stays the same
		// object.
		copy(this.orientation, identity());
		refreshState();
		reset();
	}

	/** stops the body where it is */
	public final void refreshState()
	{
		this.velocity.setZero();
		this.angularVelocity.setZero();
		this.acceleration.setZero();
		this.force.setZero();
		this.torque.setZero();
	}

	private static void copy(Matrix3f target, Matrix3f source)
	{
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 3; j++)
			{
				target.set(i, j, source.get(i, j));
			}
		}
	}

	/** places the body; the place is kept as the position resetState() returns to */
	public final void setPosition(float x, float y, float z)
	{
		this.position.set(x, y, z);
		// A separate copy is kept, so later moves of position do not change the start point.
		this.savedPosition = new Vector3f(x, y, z);
	}

	/** sets the orientation (columns: body axes in world axes) */
	public final void setRotation(Matrix3f rotation)
	{
		copy(this.orientation, rotation);
	}

	/** sets one coordinate of the position: 0 = x, 1 = y (height), 2 = z */
	public final void setCoordinate(int axis, float value)
	{
		switch (axis)
		{
		case 0:
			this.position.setX(value);
			break;
		case 1:
			this.position.setY(value);
			break;
		default:
			this.position.setZ(value);
			break;
		}
	}

	/** writes the position into the argument */
	public final void copyPosition(Point3f target)
	{
		target.set(this.position);
	}

	/** writes the linear velocity (world axes) into the argument */
	public final void copyVelocity(Vector3f target)
	{
		target.set(this.velocity);
	}

	/** writes the linear acceleration of the last step (world axes) into the argument */
	public final void copyAcceleration(Vector3f target)
	{
		target.set(this.acceleration);
	}

	/** writes the orientation into the argument */
	public final void copyOrientation(Matrix3f target)
	{
		copy(target, this.orientation);
	}

	/** writes the angular velocity in body axes (x roll, y yaw, z pitch rate) into the argument */
	public final void copyBodyRates(Vector3f target)
	{
		// The rates come from Rᵀω, because the columns of the orientation are the body axes.
		rotateToLocal(target, this.angularVelocity);
	}

	public final Vector3f getPosition()
	{
		return this.position;
	}

	public final boolean hasSavedPosition()
	{
		return this.savedPosition != null;
	}

	public final Vector3f getSavedPosition()
	{
		return this.savedPosition;
	}

	public final Vector3f getLinearVelocity()
	{
		return this.velocity;
	}

	public final float getRadius()
	{
		return this.radius;
	}

	/** the height of the body's lowest point over its centre (negative) */
	public final float getOffsetY()
	{
		return this.offsetY;
	}

	public final boolean isGrounded()
	{
		return this.grounded;
	}

	public final boolean isLanded()
	{
		// A body is landed when it is in contact and moving slower than 0.5 m/s.
		return this.grounded && this.velocity.length() < 0.5f;
	}

	public final float getScale()
	{
		return this.owner != null ? this.owner.getScale() : 1.0f;
	}

	public final float getSize()
	{
		// The size is the diameter of the bounding sphere.
		return 2.0f * this.radius;
	}

	// ParticleSource

	/** the velocity in body axes */
	public final Vector3f getVelocity()
	{
		// The same vector is returned on every call and is overwritten by the next call.
		rotateToLocal(this.bodyVelocity, this.velocity);
		return this.bodyVelocity;
	}

	public float getEmitRate(int index)
	{
		return this.emitRate;
	}

	/** the air blown down by the body, world axes */
	public final Vector3f getCenter()
	{
		return this.downwash;
	}

	// Volume

	public final void getCenter(Tuple3f center)
	{
		center.set(this.position);
	}

	public final float getBoundingRadius()
	{
		return this.radius;
	}

	/** the velocity of the body point given in body axes */
	public final void getVelocityAt(Tuple3f target, Tuple3f local)
	{
		rotateToWorld(this.arm, local);
		float wx = this.angularVelocity.getX(), wy = this.angularVelocity.getY(), wz = this.angularVelocity.getZ();
		// The point's velocity is v + ω × r, with r the body point in world axes. For example, ω =
		// (0,1,0) and r = (1,0,0) add (0,0,-1).
		target.set(this.velocity.getX() + wy * this.arm.getZ() - wz * this.arm.getY(), this.velocity.getY() + wz * this.arm.getX() - wx * this.arm.getZ(), this.velocity.getZ() + wx * this.arm.getY() - wy * this.arm.getX());
	}

	public final void toLocal(Tuple3f target, Tuple3f world)
	{
		this.offset.set(world.getX() - this.position.getX(), world.getY() - this.position.getY(), world.getZ() - this.position.getZ());
		rotateToLocal(target, this.offset);
	}

	public final void toWorld(Tuple3f target, Tuple3f local)
	{
		rotateToWorld(target, local);
		target.add(this.position);
	}

	public final void rotateToWorld(Tuple3f target, Tuple3f local)
	{
		Matrix3f r = this.orientation;
		float x = local.getX(), y = local.getY(), z = local.getZ();
		target.set(r.m00() * x + r.m01() * y + r.m02() * z, r.m10() * x + r.m11() * y + r.m12() * z, r.m20() * x + r.m21() * y + r.m22() * z);
	}

	protected final void rotateToLocal(Tuple3f target, Tuple3f world)
	{
		Matrix3f r = this.orientation;
		float x = world.getX(), y = world.getY(), z = world.getZ();
		// The orientation is orthonormal, so multiplying by its transpose undoes rotateToWorld.
		target.set(r.m00() * x + r.m10() * y + r.m20() * z, r.m01() * x + r.m11() * y + r.m21() * z, r.m02() * x + r.m12() * y + r.m22() * z);
	}

	public final float getStiffness()
	{
		return this.stiffness;
	}

	public final float getDamping()
	{
		return this.damping;
	}

	public final float getFriction()
	{
		return this.friction;
	}

	// PointProvider

	public final int getCount()
	{
		return this.attachPoints.length;
	}

	public final Point3f getPoint(int index)
	{
		return this.attachPoints[index];
	}

	public final String getLabel(int index)
	{
		return this.attachLabels[index];
	}

	/** the body point, body axes, at which an object reaching for the given world point holds on */
	public Point3f projectPoint(Point3f site)
	{
		Point3f local = new Point3f();
		toLocal(local, site);
		return local;
	}

	// CollisionListener

	/** a rope is hung on the body: at its upper end (top) or with the body on its hook */
	public final void onContact(Collidable collidable, boolean top)
	{
		synchronized (this.holders)
		{
			if (top)
			{
				this.holders.add(collidable);
			}
			else
			{
				this.loads.add(collidable);
			}
		}
	}

	public final void onRelease(Collidable collidable)
	{
		synchronized (this.holders)
		{
			this.holders.remove(collidable);
			this.loads.remove(collidable);
		}
	}

	/** the rope the body hangs on, if any */
	protected final Collidable getLoad()
	{
		synchronized (this.holders)
		{
			// When several ropes hold the body, the first one added counts.
			return this.loads.isEmpty() ? null : (Collidable) this.loads.get(0);
		}
	}

	/** the contact result of the last solver pass, null once the body has left the contact solver */
	public abstract Response getResponse();

	/** adds the forces and torques of the kind for this step to force and torque */
	protected abstract void applyForces(float step);

	/**
	 * One physics step: sums the forces, then integrates over the step.
	 * @param contacts whether the contact solver ran for this step
	 * @param step the number of this step within the steps of the frame
	 * @param steps the steps of the frame
	 */
	public void update(boolean contacts, int step, int steps)
	{
		// A body with zero or negative mass skips the whole step, including contact and the crash
		// test.
		if (this.mass <= 0.0f)
		{
			return;
		}
		float h = PhysicsSystem.STEP;
		// The force starts again from gravity on every step, and applyForces adds to it. Force
		// from an earlier step never carries over.
		this.force.set(0.0f, -this.mass * GRAVITY, 0.0f);
		this.torque.setZero();
		applyForces(h);
		synchronized (this.holders)
		{
			for (int i = 0; i < this.holders.size(); i++)
			{
				((Collidable) this.holders.get(i)).addPull(this.force, this.torque);
			}
			for (int i = 0; i < this.loads.size(); i++)
			{
				// Only Manifold loads add their load. Other collidables in the list add nothing
				// here.
				if (this.loads.get(i) instanceof Manifold)
				{
					((Manifold) this.loads.get(i)).addLoad(this.force, this.torque);
				}
			}
		}
		// When the solver did not run this step there is no contact response, and the body counts
		// as not grounded.
		Response response = contacts ? getResponse() : null;
		// The speed is taken before integrating, so the crash test uses the speed the body brings
		// into the contact.
		float speed = this.velocity.length();
		integrate(response, h);
		this.grounded = response != null && response.inContact;
		// A limit of 0 turns the crash test off. A crashed body is not crashed again.
		if (this.grounded && !this.crashed && this.maximalContactVelocity > 0.0f && speed > this.maximalContactVelocity)
		{
			crash();
		}
		// The status line is refreshed once per frame, after the last step.
		if (this.statusLine != null && step == steps - 1)
		{
			writeStatus();
		}
	}

	/**
	 * Semi-implicit Euler step: the contact damping matrices are taken at the new velocities, which needs one 6x6 solve.
	 */
	private void integrate(Response r, float h)
	{
		// world inertia I = R Ib R^T
		float[][] iw = new float[3][3];
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 3; j++)
			{
				float s = 0.0f;
				for (int k = 0; k < 3; k++)
				{
					for (int l = 0; l < 3; l++)
					{
						s += this.orientation.get(i, k) * this.inertia.get(k, l) * this.orientation.get(j, l);
					}
				}
				iw[i][j] = s;
			}
		}
		float[] w = { this.angularVelocity.getX(), this.angularVelocity.getY(), this.angularVelocity.getZ() };
		float[] v = { this.velocity.getX(), this.velocity.getY(), this.velocity.getZ() };
		float[] l = new float[3];
		for (int i = 0; i < 3; i++)
		{
			// This is the angular momentum in world axes, l = I ω.
			l[i] = iw[i][0] * w[0] + iw[i][1] * w[1] + iw[i][2] * w[2];
		}
		float fx = this.force.getX(), fy = this.force.getY(), fz = this.force.getZ();
		// torque minus the gyroscopic term w x Iw
		float tx = this.torque.getX() - (w[1] * l[2] - w[2] * l[1]);
		float ty = this.torque.getY() - (w[2] * l[0] - w[0] * l[2]);
		float tz = this.torque.getZ() - (w[0] * l[1] - w[1] * l[0]);
		if (r != null)
		{
			fx += r.force.getX();
			fy += r.force.getY();
			fz += r.force.getZ();
			tx += r.torque.getX();
			ty += r.torque.getY();
			tz += r.torque.getZ();
		}
		double[][] a = this.system;
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 3; j++)
			{
				// Without contact, the system is block diagonal: mass times identity for the
				// linear part and the world inertia for the angular part.
				a[i][j] = i == j ? this.mass : 0.0;
				a[i][j + 3] = 0.0;
				a[i + 3][j] = 0.0;
				a[i + 3][j + 3] = iw[i][j];
				if (r != null)
				{
					// Subtracting h times the contact damping gives (M − hD) x = M v + h F, which
					// takes the damping at the new velocities.
					a[i][j] -= h * (r.normalLinear.get(i, j) + r.tangentLinear.get(i, j));
					a[i][j + 3] -= h * (r.normalCross.get(i, j) + r.tangentCross.get(i, j));
					a[i + 3][j] -= h * (r.normalCrossTransposed.get(i, j) + r.tangentCrossTransposed.get(i, j));
					a[i + 3][j + 3] -= h * (r.normalAngular.get(i, j) + r.tangentAngular.get(i, j));
				}
			}
		}
		// The right-hand side is the momentum plus the impulse of this step, for the linear and
		// then the angular part.
		a[0][6] = this.mass * v[0] + h * fx;
		a[1][6] = this.mass * v[1] + h * fy;
		a[2][6] = this.mass * v[2] + h * fz;
		a[3][6] = l[0] + h * tx;
		a[4][6] = l[1] + h * ty;
		a[5][6] = l[2] + h * tz;
		double[] x = solve(a);
		if (r != null && r.inContact && this.footing > 0.0f)
		{
			// the friction of the ground under the load, which holds the body when it can: what it has to spare slows the body's sliding and turning to a stop
			float grip = r.minGrip * r.force.getY() - (float) Math.sqrt(fx * fx + fz * fz);
			float turn = r.minGrip * r.force.getY() * this.footing - Math.abs(ty);
			if (grip > 0.0f && turn > 0.0f)
			{
				double speed = Math.sqrt(x[0] * x[0] + x[2] * x[2]);
				// The spare friction removes h·grip/mass of horizontal speed, and a smaller speed
				// stops. For example, h 0.01, grip 20 and mass 2 remove 0.1 m/s, scaling 0.3 m/s
				// by 2/3.
				double slide = speed > h * grip / this.mass ? 1.0 - h * grip / this.mass / speed : 0.0;
				x[0] *= slide;
				x[2] *= slide;
				// The yaw rate moves toward zero by h·turn/Iyy and never crosses zero.
				x[4] = Math.signum(x[4]) * Math.max(0.0, Math.abs(x[4]) - h * turn / iw[1][1]);
			}
		}
		// The acceleration comes from the change of velocity over the step, including the contact
		// and friction effects.
		this.acceleration.set((float) ((x[0] - v[0]) / h), (float) ((x[1] - v[1]) / h), (float) ((x[2] - v[2]) / h));
		this.velocity.set((float) x[0], (float) x[1], (float) x[2]);
		this.angularVelocity.set((float) x[3], (float) x[4], (float) x[5]);
		// The position advances with the new velocity; using the old one would make the step
		// explicit.
		this.position.addX(h * this.velocity.getX());
		this.position.addY(h * this.velocity.getY());
		this.position.addZ(h * this.velocity.getZ());
		rotate(h);
	}

	// Gaussian elimination with partial pivoting of the 6x7 augmented matrix
	private static double[] solve(double[][] a)
	{
		int n = 6;
		for (int c = 0; c < n; c++)
		{
			int pivot = c;
			for (int r = c + 1; r < n; r++)
			{
				// The row with the largest entry is chosen as pivot. A zero pivot divides by zero
				// and gives non-finite velocities.
				if (Math.abs(a[r][c]) > Math.abs(a[pivot][c]))
				{
					pivot = r;
				}
			}
			// Rows are swapped by reference, which reorders the reused system. This is harmless
			// because the next step overwrites every entry.
			double[] row = a[c];
			a[c] = a[pivot];
			a[pivot] = row;
			for (int r = c + 1; r < n; r++)
			{
				double f = a[r][c] / a[c][c];
				// The columns left of c are already zero. The loop runs up to n so that the
				// right-hand column is reduced too.
				for (int k = c; k <= n; k++)
				{
					a[r][k] -= f * a[c][k];
				}
			}
		}
		double[] x = new double[n];
		for (int r = n - 1; r >= 0; r--)
		{
			double s = a[r][n];
			for (int k = r + 1; k < n; k++)
			{
				s -= a[r][k] * x[k];
			}
			x[r] = s / a[r][r];
		}
		return x;
	}

	// R += h [w]x R, then re-orthonormalised
	private void rotate(float h)
	{
		Matrix3f r = this.orientation;
		float wx = h * this.angularVelocity.getX(), wy = h * this.angularVelocity.getY(), wz = h * this.angularVelocity.getZ();
		float[][] n = new float[3][3];
		for (int c = 0; c < 3; c++)
		{
			float x = r.get(0, c), y = r.get(1, c), z = r.get(2, c);
			// Each column becomes column + h ω × column. This first-order step drifts away from
			// orthonormal, which the code below corrects.
			n[0][c] = x + wy * z - wz * y;
			n[1][c] = y + wz * x - wx * z;
			n[2][c] = z + wx * y - wy * x;
		}
		// Gram-Schmidt on the columns x, y; z = x cross y
		float lx = (float) Math.sqrt(n[0][0] * n[0][0] + n[1][0] * n[1][0] + n[2][0] * n[2][0]);
		float ax = n[0][0] / lx, ay = n[1][0] / lx, az = n[2][0] / lx;
		float d = ax * n[0][1] + ay * n[1][1] + az * n[2][1];
		float bx = n[0][1] - d * ax, by = n[1][1] - d * ay, bz = n[2][1] - d * az;
		float ly = (float) Math.sqrt(bx * bx + by * by + bz * bz);
		bx /= ly;
		by /= ly;
		bz /= ly;
		r.m00(ax);
		r.m10(ay);
		r.m20(az);
		r.m01(bx);
		r.m11(by);
		r.m21(bz);
		// Taking z = x × y keeps the frame right-handed and orthonormal.
		r.m02(ay * bz - az * by);
		r.m12(az * bx - ax * bz);
		r.m22(ax * by - ay * bx);
	}

	private void writeStatus()
	{
		HeliRenderLoop.updateStatusLine();
	}
}
