package app.heli.control;

import org.openmali.FastMath;
import org.openmali.vecmath2.Vector3f;

import app.heli.control.flight.ExpoCurve;

/**
 * A rotor: blades of a given pitch turning about a shaft at a hub. Thrust and drag torque follow blade element
 * momentum theory with uniform inflow:
 * C_T = (sigma a / 2)(theta / 3 - lambda / 2), C_T = 2 lambda (lambda - lambda_c), C_Q = lambda C_T + sigma Cd0 / 8,
 * T = kL rho A (Omega R)^2 C_T, Q = kQ rho A (Omega R)^2 R C_Q.
 * The rotor speed follows J dOmega/dt = Q_motor - Q, the motor held by a governor on the target speed.
 */
public final class Field
{
	/**
	 * LIFT_SLOPE and PROFILE_DRAG are the a and Cd0 of the formulas above. GOVERNOR_GAIN is the
	 * rate, per second, at which the governor closes a speed error while it is not saturated.
	 */
	private static final float LIFT_SLOPE = 5.7f;
	private static final float PROFILE_DRAG = 0.012f;
	private static final float GOVERNOR_GAIN = 4.0f;

	private Vector3f hub;
	private Vector3f axis;
	private float sense;
	private int blades;
	private float radius;
	private float chord;
	private float area;
	private float solidity;
	private float inertia;
	private float liftFactor;
	private float torqueFactor;
	private float rho;

	private float pitch;
	private float tiltNick;
	private float tiltRoll;
	private float omega;
	private float targetOmega;
	private float maxTorque;
	private float motorTorque;
	private float thrust;
	private float torque;
	private float climbRatio;
	private boolean broken;
	/**
	 * The pitch per curve unit. It is set by locate() and read by evaluate(), and stays 1 until
	 * locate() runs.
	 */
	private float scale = 1.0f;

	/**
	 * @param hub the hub in body axes
	 * @param axis the shaft, the direction of positive thrust, in body axes
	 * @param sense 1 for a rotor turning counter-clockwise seen along the shaft from above, -1 for clockwise
	 * @param bladeMass the mass of a blade, for the rotor's moment of inertia
	 * @param inertiaFactor multiplies the blades' moment of inertia
	 */
	public Field(Vector3f hub, Vector3f axis, float sense, int blades, float radius, float rootRadius, float chord, float bladeMass, float inertiaFactor, float liftFactor, float torqueFactor, float rho)
	{
		this.hub = new Vector3f(hub);
		this.axis = new Vector3f(axis);
		this.axis.normalize();
		this.sense = sense;
		this.blades = blades;
		this.radius = radius;
		this.chord = chord;
		this.area = 3.1415927f * radius * radius;
		this.solidity = blades * chord / (3.1415927f * radius);
		// The root is kept inside the tip. The rod formula m (R^2 + R r0 + r0^2) / 3 gives m / 3
		// per blade for R = 1, r0 = 0.
		float r0 = Math.min(rootRadius, 0.9f * radius);
		// blades as uniform rods from the root to the tip
		this.inertia = blades * bladeMass * (radius * radius + radius * r0 + r0 * r0) / 3.0f;
		if (inertiaFactor > 0.0f)
		{
			this.inertia *= inertiaFactor;
		}
		// The floor keeps spin() from dividing by zero or by a negative inertia.
		if (this.inertia <= 0.0f)
		{
			this.inertia = 0.001f;
		}
		this.liftFactor = liftFactor;
		this.torqueFactor = torqueFactor;
		this.rho = rho;
	}

	/** sets the speed the governor holds and sizes the motor to 1.5 times the drag torque at the given pitch and speed */
	public final void setNominal(float omega, float maxPitch)
	{
		// dragTorque() reads this.omega, so the nominal speed is swapped in for the sizing and the
		// running speed is put back. Until this runs, maxTorque is 0 and spin() clamps the motor
		// torque to 0.
		float saved = this.omega;
		this.omega = omega;
		this.maxTorque = 1.5f * dragTorque(maxPitch, 0.0f);
		this.omega = saved;
	}

	public final void setPitch(float pitch)
	{
		this.pitch = pitch;
	}

	public final float getPitch()
	{
		return this.pitch;
	}

	/** tilts the thrust forward (nick, towards body x) and to the right (roll, towards body z), radians */
	public final void setTilt(float nick, float roll)
	{
		this.tiltNick = nick;
		this.tiltRoll = roll;
	}

	public final void setTargetSpeed(float omega)
	{
		this.targetOmega = omega;
	}

	/** sets the speed of a rotor driven by a gear */
	public final void setSpeed(float omega)
	{
		this.omega = omega;
	}

	public final float getSpeed()
	{
		return this.omega;
	}

	public final void setBroken(boolean broken)
	{
		this.broken = broken;
	}

	public final boolean isBroken()
	{
		return this.broken;
	}

	public final Vector3f getHub()
	{
		return this.hub;
	}

	public final Vector3f getAxis()
	{
		return this.axis;
	}

	public final float getSense()
	{
		return this.sense;
	}

	public final float getRadius()
	{
		return this.radius;
	}

	public final float getThrust()
	{
		return this.thrust;
	}

	/** the aerodynamic drag torque on the rotor */
	public final float getTorque()
	{
		return this.torque;
	}

	/** the torque the motor or the gear puts into the rotor, which the body takes up in reverse */
	public final float getMotorTorque()
	{
		return this.motorTorque;
	}

	/** the speed the rotor blows the air through its disc */
	public final float getInducedVelocity()
	{
		if (this.thrust == 0.0f)
		{
			return 0.0f;
		}
		// Momentum theory v = sqrt(T / (2 rho A)). The sign of the thrust is dropped.
		return FastMath.sqrt(Math.abs(this.thrust) / (2.0f * this.rho * this.area));
	}

	/** the aerodynamic damping of tilting the spinning disc, N m s */
	public final float getDamping()
	{
		return this.blades * this.rho * LIFT_SLOPE * this.chord * this.omega * this.radius * this.radius * this.radius * this.radius / 16.0f;
	}

	/** writes the direction of the thrust, body axes */
	public final void getDirection(Vector3f direction)
	{
		// Tilt is added as the sine of each angle to x and z, then normalised, so small tilts act
		// nearly linearly.
		direction.set(this.axis.getX() + FastMath.sin(this.tiltNick), this.axis.getY(), this.axis.getZ() + FastMath.sin(this.tiltRoll));
		direction.normalize();
	}

	// thrust coefficient (signed) and total inflow ratio for the pitch and climb ratio; writes them to result[0], result[1]
	private void coefficients(float theta, float lambdaC, float[] result)
	{
		// Solve for |theta| and mirror the result, so negative pitch gives thrust and inflow of
		// the opposite sign. The climb ratio is mirrored with it.
		float sign = theta >= 0.0f ? 1.0f : -1.0f;
		float th = sign * theta;
		float lc = sign * lambdaC;
		float sa = this.solidity * LIFT_SLOPE;
		float b = sa / 8.0f - lc;
		// Equating the two C_T forms gives lambda^2 + b lambda - sigma a theta / 12 = 0; this is
		// the positive root. For sigma a = 0.285, theta = 0.1, lambda_c = 0: lambda = 0.0341 and
		// C_T = 0.00232.
		float lambda = 0.5f * (-b + FastMath.sqrt(b * b + sa * th / 3.0f));
		float ct = 0.5f * sa * (th / 3.0f - 0.5f * lambda);
		result[0] = sign * ct;
		result[1] = sign * lambda;
	}

	/**
	 * Shared by coefficients() and dragTorque(). Each call overwrites it, so read it before the
	 * next call.
	 */
	private float[] scratch = new float[2];

	private float dragTorque(float theta, float lambdaC)
	{
		float tip = this.omega * this.radius;
		coefficients(theta, lambdaC, this.scratch);
		// C_Q = lambda C_T + sigma Cd0 / 8, with the signed C_T and lambda.
		float cq = this.scratch[1] * this.scratch[0] + this.solidity * PROFILE_DRAG / 8.0f;
		return this.torqueFactor * this.rho * this.area * tip * tip * this.radius * cq;
	}

	/**
	 * Computes thrust and drag torque for the current pitch and speed.
	 * @param climbVelocity the speed of the hub through the air along the thrust direction
	 */
	public final void computeLoads(float climbVelocity)
	{
		float tip = this.omega * this.radius;
		// Below 0.01 m/s of tip speed the loads are zero, which also avoids dividing the climb
		// speed by a near zero tip speed.
		if (this.broken || tip < 0.01f)
		{
			this.thrust = 0.0f;
			this.torque = 0.0f;
			this.climbRatio = 0.0f;
			return;
		}
		this.climbRatio = climbVelocity / tip;
		coefficients(this.pitch, this.climbRatio, this.scratch);
		// scratch[0] must be read here, before dragTorque() refills scratch.
		this.thrust = this.liftFactor * this.rho * this.area * tip * tip * this.scratch[0];
		this.torque = dragTorque(this.pitch, this.climbRatio);
	}

	/**
	 * Advances the rotor speed by one step.
	 * @param driven whether the motor drives the rotor
	 */
	public final void spin(float step, boolean driven)
	{
		if (this.broken)
		{
			this.motorTorque = 0.0f;
			// A broken rotor loses 2 step of its speed each step, 2 % at step = 0.01, and takes no
			// motor torque.
			this.omega -= 2.0f * step * this.omega;
			return;
		}
		float q = 0.0f;
		if (driven)
		{
			// Feeding forward the drag torque makes an unsaturated speed error decay as dOmega/dt
			// = GOVERNOR_GAIN (target - Omega). The clamp to 0..maxTorque means the motor never
			// brakes.
			q = this.torque + this.inertia * GOVERNOR_GAIN * (this.targetOmega - this.omega);
			if (q < 0.0f)
			{
				q = 0.0f;
			}
			else if (q > this.maxTorque)
			{
				q = this.maxTorque;
			}
		}
		this.motorTorque = q;
		this.omega += step * (q - this.torque) / this.inertia;
		// The rotor never turns backwards.
		if (this.omega < 0.0f)
		{
			this.omega = 0.0f;
		}
	}

	/** a geared rotor: takes the speed, the motor torque equals its drag */
	public final void drive(float omega)
	{
		this.omega = this.broken ? 0.0f : omega;
		// Equals the drag from the last computeLoads(), which applyForces() runs before this call.
		this.motorTorque = this.torque;
	}

	/**
	 * Finds, by bisection over [-2 half, 2 half], the curve input that lifts this rotor's pitch to low when it lies
	 * below, the curve's zero otherwise; delta is the pitch per curve unit.
	 */
	public final float locate(float half, float low, float delta, ExpoCurve curve, int mode)
	{
		this.scale = delta;
		// The pitch gap in curve units, or 0 to find the curve's zero. The bisection assumes the
		// curve rises over the interval. 20 halvings narrow 4 half to about 3.8e-6 half.
		float target = this.pitch < low ? (low - this.pitch) / delta : 0.0f;
		float a = -2.0f * half;
		float b = 2.0f * half;
		for (int i = 0; i < 20; i++)
		{
			float m = 0.5f * (a + b);
			if (curve.evaluate(m, mode) < target)
			{
				a = m;
			}
			else
			{
				b = m;
			}
		}
		return 0.5f * (a + b);
	}

	/**
	 * The drag torque of the rotor at its speed and climb with its pitch changed by value curve units and the
	 * differential, not below low.
	 */
	public final float evaluate(float value, float differential, float low)
	{
		// Uses the climb ratio of the last computeLoads() and the scale of the last locate().
		return dragTorque(Math.max(low, this.pitch + this.scale * value + differential), this.climbRatio);
	}
}
