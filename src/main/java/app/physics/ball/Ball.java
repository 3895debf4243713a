package app.physics.ball;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

import app.heli.control.Collider;
import app.physics.rope.ContactSolver;
import app.physics.rope.Response;
import app.plasma.registry.Jitter;
import app.settings.XmlConfig;

/**
 * A ball: a sphere that rolls and bounces on the ground and obstacles, pulled by the air
 * (F = -drag |v - wind| (v - wind)), lifted by the gas it may hold (swing, N upwards) and slowed in its turning
 * (T = -damping w). It can be caught by a hook; its attach points are its top and bottom.
 */
public class Ball extends Collider
{
	protected float damping;
	protected float drag;
	/** the upward lift of the gas, N */
	protected float swing;
	/** the distance of the attach points from the centre */
	protected float halfLength;
	protected Point3f topPoint = new Point3f();
	protected Point3f bottomPoint = new Point3f();

	private Vector3f wind = new Vector3f();

	/** a ball described by the model file at the path */
	public Ball(String path, int index, app.model.Helicopter owner)
	{
		this(path, index, owner, false, false);
	}

	/**
	 * @param path the model file, null for the defaults (a 0.15 m ball of 10 g)
	 * @param fixed whether the ball stays where it is put
	 * @param floating whether the ball holds gas, which lifts it with one and a half times its weight
	 */
	public Ball(String path, int index, app.model.Helicopter owner, boolean fixed, boolean floating)
	{
		super(null, owner);
		float r = 0.15f;
		float m = 0.01f;
		// These contact values apply only when there is no model file.
		float k = 50.0f, c = 0.5f, f = 0.2f;
		if (path != null)
		{
			XmlConfig cfg = new XmlConfig(path);
			r = cfg.getFloat("Radius", true, r);
			m = cfg.getFloat("Mass", true, m);
			// When the tags are absent, the contact values scale with the mass: 10 g gives
			// stiffness 20 and viscosity 0.2, and the tangential viscosity equals the viscosity.
			k = cfg.getFloat("ContactStiffness", false, 2000.0f * m);
			c = cfg.getFloat("ContactViscosity", false, 20.0f * m);
			f = cfg.getFloat("ContactViscosityTangential", false, c);
			// The drag default is 0.25 r², e.g. 0.005625 for r = 0.15.
			this.drag = cfg.getFloat("Drag", false, 0.25f * r * r);
		}
		else
		{
			this.drag = 0.25f * r * r;
		}
		this.radius = r;
		this.offsetY = -r;
		this.halfLength = r;
		// A fixed ball gets mass 0.
		this.mass = fixed ? 0.0f : m;
		// This is the inertia of a solid sphere, 2/5 m r²: 0.4 × 0.01 × 0.0225 = 9e-5 kg m² for
		// the defaults.
		float i = 0.4f * m * r * r;
		setInertia(i, i, i, 0.0f);
		this.stiffness = k;
		// the viscosity acting at the surface: a turning damping, N m s
		this.damping = c * r * r;
		this.friction = f;
		this.topPoint.set(0.0f, this.halfLength, 0.0f);
		this.bottomPoint.set(0.0f, -this.halfLength, 0.0f);
		this.attachPoints = new Point3f[] { this.topPoint, this.bottomPoint };
		this.attachLabels = new String[] { "top", "bottom" };
		// The lift is 1.5 times the weight, so a floating ball rises with a net 0.5 m g.
		this.swing = floating ? 1.5f * m * GRAVITY : 0.0f;
		register();
	}

	public final Response getResponse()
	{
		return ContactSolver.getInstance().getBallState(this);
	}

	protected void applyForces(float step)
	{
		Jitter.getInstance().writeTo(this.wind);
		// Drag is taken on the velocity relative to the wind, so a ball at rest in wind is pushed
		// along.
		float vx = this.velocity.getX() - this.wind.getX();
		float vy = this.velocity.getY() - this.wind.getY();
		float vz = this.velocity.getZ() - this.wind.getZ();
		float speed = (float) Math.sqrt(vx * vx + vy * vy + vz * vz);
		this.force.addX(-this.drag * speed * vx);
		// The lift is added along +Y only, whatever the ball's turn.
		this.force.addY(-this.drag * speed * vy + this.swing);
		this.force.addZ(-this.drag * speed * vz);
		this.torque.subX(this.damping * this.angularVelocity.getX());
		this.torque.subY(this.damping * this.angularVelocity.getY());
		this.torque.subZ(this.damping * this.angularVelocity.getZ());
	}

	/** the distance of the point from the centre */
	public final float distanceToCenter(Tuple3f point)
	{
		float dx = point.getX() - this.position.getX();
		float dy = point.getY() - this.position.getY();
		float dz = point.getZ() - this.position.getZ();
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/** the point of the surface facing the site, body axes */
	public final Point3f projectPoint(Point3f site)
	{
		Point3f local = new Point3f();
		toLocal(local, site);
		float d = local.distanceToOrigin();
		// A site at the centre has no direction, so the top point is returned.
		if (d > 0.0f)
		{
			local.scale(this.radius / d);
		}
		else
		{
			local.set(this.topPoint);
		}
		return local;
	}

	/** the model the ball belongs to */
	public final Object getBody()
	{
		return this.owner;
	}

	/** the rope the ball hangs on, null for none */
	public final Object getManifold()
	{
		return getLoad();
	}

	/** sets the speed, keeping the direction of motion */
	public final void setSpeed(float speed)
	{
		float v = this.velocity.length();
		// A ball at rest stays at rest, whatever speed is asked for.
		if (v > 0.0f)
		{
			this.velocity.scale(speed / v);
		}
	}

	/** the attach point 0 (top) or 1 (bottom), body axes */
	public Point3f getAttachPoint(int index)
	{
		// Any index other than 0 gives the bottom point.
		return index == 0 ? this.topPoint : this.bottomPoint;
	}
}
