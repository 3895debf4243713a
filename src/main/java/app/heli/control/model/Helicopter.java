package app.heli.control.model;

import java.awt.Frame;
import java.util.Vector;

import org.openmali.FastMath;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

import app.control.CursorTarget;
import app.heli.control.Collider;
import app.heli.control.ControlState;
import app.heli.control.Field;
import app.heli.control.OctreeNode;
import app.heli.control.Profile;
import app.heli.control.flight.AerodynamicModel;
import app.heli.control.flight.ExpoCurve;
import app.heli.control.flight.Face;
import app.heli.sim.scene.aero.AerodynamicProvider;
import app.physics.rope.Container;
import app.physics.rope.ContactSolver;
import app.physics.rope.Response;
import app.physics.rope.SweepTester;
import app.physics.rope.Transformed;
import app.plasma.registry.Jitter;
import app.plasma.util.HeightMap;
import app.plasma.world.HeliRenderLoop;
import app.scene.build.OctreeBuilder;
import app.settings.XmlConfig;
import app.training.ui.ControlManager;
import app.ui.config.StickCurveWindow;

/**
 * A rotorcraft: a rigid body carried by rotors. Every step the kind turns the pilot's sticks into the rotors' pitch,
 * tilt and speed; the rotors give thrust along their (tilted) shafts at their hubs, the motor torque back into the
 * body and the damping of their spinning discs; the body faces give air drag. Contact with the ground and obstacles
 * comes from the contact solver through a cloud of contact points held in an octree.
 * <p>
 * The sticks: collective (pitch axis), roll, nick and yaw, each -1..1;
 * nick forward, roll right, yaw right positive.
 */
public abstract class Helicopter extends Collider implements Transformed, Container, CursorTarget, AerodynamicProvider
{
	/**
	 * Rotor 0 is the main rotor. Geared rotors and the downwash take their speed and thrust from
	 * it.
	 */
	protected Field[] rotors = new Field[0];
	/** per rotor: the gear ratio to rotor 0 for geared rotors, 0 for rotors with their own motor */
	protected float[] gears = new float[0];
	/** the index of the tail rotor, -1 for none */
	protected int tailRotor = -1;
	private SweepTester[] sweepers = new SweepTester[0];
	private OctreeNode collisionTree;

	protected Face[] faces;
	protected float rho = 1.209f;
	protected AerodynamicModel aerodynamicModel;
	protected float frictionX = 0.3f;
	protected float frictionZ = 1.0f;

	protected int[][] pitchCurves;
	protected int[][] throttleCurves;
	protected float minPitch;
	protected float maxPitch;
	/** the largest pitch of the tail rotor, radians */
	protected float maxTailPitch = 1.0f;
	protected float nominalOmega;
	protected float vStabiPitchFactor = 1.0f;
	protected int[] nickExpo, rollExpo, yawExpo;
	protected int[] nickDualRate, rollDualRate, yawDualRate;
	protected int[] nickDeadBand, rollDeadBand, yawDeadBand;
	protected ExpoCurve nickCurve, rollCurve, yawCurve;
	private Profile[] pitchProfiles;
	private Profile[] throttleProfiles;
	/** the largest tilt of the thrust by the cyclic, radians */
	protected float maxNick, maxRoll;
	/** yaw rate at full stick, rad/s, and the gyro gains of the flight modes */
	protected float yawRateMax;
	protected float[] gyroGain, gyroHeadingHoldGain;
	/** roll and nick rates at full stick of the stabilisation (rad/s) and its gains; no stabilisation without gain */
	protected float stabiNickRateMax, stabiRollRateMax, stabiNickGain, stabiRollGain;
	/** self levelling of multicopters: gain per rad of angle error, per rad/s of rate, largest angle */
	protected float accGainAngle, accGainOmega, accMaxAngle;

	/** the sticks after expo and dead band, and the flight mode (0 normal, 1 idle up, 2 autorotation) */
	protected float collective, roll, nick, yaw;
	protected int flightMode;
	private float yawIntegral;
	private String parameterPath;
	/** whether the trainer is attached to the model, which it is once the model is the pilot's */
	private boolean trained;
	private Vector3f lookAhead = new Vector3f();

	private Vector3f wind = new Vector3f();
	private Vector3f direction = new Vector3f();
	private Vector3f worldDirection = new Vector3f();
	private Vector3f hub = new Vector3f();
	private Vector3f pointVelocity = new Vector3f();
	private Vector3f bodyRates = new Vector3f();

	protected Helicopter(String name, app.model.Helicopter owner, String parameterPath)
	{
		super(name, owner);
		this.parameterPath = parameterPath;
	}

	/**
	 * Sets mass, inertia, contact and the contact point cloud, then the controls; called by the kinds once their
	 * parameters and rotors are loaded, before register().
	 */
	protected final void setBody(float mass, float ixx, float iyy, float izz, float ixy, Vector points, float contactStiffness, float contactViscosity, float contactViscosityTangential, float frictionX, float frictionZ, float maximalContactVelocity)
	{
		this.mass = mass;
		setInertia(ixx, iyy, izz, ixy);
		this.stiffness = contactStiffness;
		this.damping = contactViscosity;
		this.friction = contactViscosityTangential;
		this.frictionX = frictionX;
		this.frictionZ = frictionZ;
		this.maximalContactVelocity = maximalContactVelocity;
		float rotorExtent = 0.0f;
		for (int i = 0; i < this.rotors.length; i++)
		{
			Vector3f h = this.rotors[i].getHub();
			// The farthest reach of any disc from the body origin. It sizes the default skids and
			// is the least value of the body radius.
			rotorExtent = Math.max(rotorExtent, h.length() + this.rotors[i].getRadius());
		}
		Vector cloud = new Vector();
		for (int i = 0; i < points.size(); i++)
		{
			cloud.add(new Point3f((Tuple3f) points.get(i)));
		}
		if (cloud.isEmpty())
		{
			// no contact points given: four skid ends under the rotor
			float r = Math.max(0.1f, 0.3f * rotorExtent);
			cloud.add(new Point3f(r, -0.5f * r, 0.5f * r));
			cloud.add(new Point3f(r, -0.5f * r, -0.5f * r));
			cloud.add(new Point3f(-r, -0.5f * r, 0.5f * r));
			cloud.add(new Point3f(-r, -0.5f * r, -0.5f * r));
		}
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
		float extent = rotorExtent;
		for (int i = 0; i < cloud.size(); i++)
		{
			Point3f p = (Point3f) cloud.get(i);
			minX = Math.min(minX, p.getX());
			minY = Math.min(minY, p.getY());
			minZ = Math.min(minZ, p.getZ());
			maxX = Math.max(maxX, p.getX());
			maxY = Math.max(maxY, p.getY());
			maxZ = Math.max(maxZ, p.getZ());
			extent = Math.max(extent, p.distanceToOrigin());
			// The mean horizontal distance of the contact points from the body y axis.
			this.footing += FastMath.sqrt(p.getX() * p.getX() + p.getZ() * p.getZ()) / cloud.size();
		}
		this.radius = extent;
		this.offsetY = minY;
		// The attach points sit at the lowest contact level: at the centre, at the front (largest
		// x) and at the rear (smallest x).
		this.attachPoints = new Point3f[] { new Point3f(0.0f, minY, 0.0f), new Point3f(maxX, minY, 0.0f), new Point3f(minX, minY, 0.0f) };
		this.attachLabels = new String[] { "centre", "front", "rear" };
		// The box is padded by 0.01 so points on its faces fall inside the octree.
		this.collisionTree = OctreeBuilder.build(this, cloud, minX - 0.01f, maxX + 0.01f, minY - 0.01f, maxY + 0.01f, minZ - 0.01f, maxZ + 0.01f);
		this.sweepers = new SweepTester[this.rotors.length];
		for (int i = 0; i < this.rotors.length; i++)
		{
			Vector3f a = this.rotors[i].getAxis();
			// two unit vectors across the shaft
			Vector3f u = Math.abs(a.getX()) < 0.9f ? new Vector3f(1.0f, 0.0f, 0.0f) : new Vector3f(0.0f, 1.0f, 0.0f);
			float d = u.dot(a);
			u.set(u.getX() - d * a.getX(), u.getY() - d * a.getY(), u.getZ() - d * a.getZ());
			u.normalize();
			Vector3f w = new Vector3f(u.getY() * a.getZ() - u.getZ() * a.getY(), u.getZ() * a.getX() - u.getX() * a.getZ(), u.getX() * a.getY() - u.getY() * a.getX());
			this.sweepers[i] = new SweepTester(this, this.rotors[i].getHub(), u, a, w, this.rotors[i].getRadius(), i == this.tailRotor);
		}
		// The curves start in expo mode 0. setExpoModes() must be called after this to take
		// effect.
		this.nickCurve = new ExpoCurve(this.nickDualRate, this.nickExpo, 0);
		this.rollCurve = new ExpoCurve(this.rollDualRate, this.rollExpo, 0);
		this.yawCurve = new ExpoCurve(this.yawDualRate, this.yawExpo, 0);
		updateCurves();
		this.engineOn = true;
	}

	/** sets the expo modes of the swashplate (nick, roll) and the yaw channel */
	protected final void setExpoModes(int swashplate, int yawMode)
	{
		// ExpoCurve keeps the arrays themselves, so in-place edits by setTsExpo() or
		// editStickCurves() show without rebuilding.
		this.nickCurve = new ExpoCurve(this.nickDualRate, this.nickExpo, swashplate);
		this.rollCurve = new ExpoCurve(this.rollDualRate, this.rollExpo, swashplate);
		this.yawCurve = new ExpoCurve(this.yawDualRate, this.yawExpo, yawMode);
	}

	/** enters the rotors' discs into the rotor strike test; called after register() */
	protected final void registerRotors()
	{
		// The sweepers are built in setBody(). Before that the array is empty and nothing is
		// registered.
		for (int i = 0; i < this.sweepers.length; i++)
		{
			ContactSolver.getInstance().addSweeper(this.sweepers[i]);
		}
	}

	private void updateCurves()
	{
		this.pitchProfiles = new Profile[3];
		this.throttleProfiles = new Profile[3];
		for (int i = 0; i < 3; i++)
		{
			// Pitch points are percent of the scaled maximum pitch: 100 with maxPitch 0.2 rad and
			// factor 1 gives 0.2 rad. Throttle points stay as they are, -100..100.
			this.pitchProfiles[i] = new Profile(this.pitchCurves[i], 0.01f * this.maxPitch * this.vStabiPitchFactor);
			this.throttleProfiles[i] = new Profile(this.throttleCurves[i], 1.0f);
		}
	}

	private static float deadBand(float x, int percent)
	{
		// With 5 %, |x| < 0.05 reads as 0. Values outside the band pass unchanged and are not
		// rescaled.
		return Math.abs(x) * 100.0f < percent ? 0.0f : x;
	}

	/** reads the sticks and the flight mode */
	private void readControls()
	{
		if (this.input == null)
		{
			return;
		}
		ControlManager trainer = ControlManager.getInstance();
		// the autorotation training runs the motor (idle up), then cuts it (autorotation)
		switch (this.trained && trainer.isAutorotationActive() ? trainer.getAutorotationPhase() : ControlState.getMode())
		{
		case 1:
			this.flightMode = 2;
			break;
		case 4:
			this.flightMode = 1;
			break;
		default:
			this.flightMode = 0;
			break;
		}
		int m = this.flightMode;
		// Collective takes neither expo nor dead band.
		this.collective = this.input.getPitch();
		this.roll = this.rollCurve.evaluate(deadBand(this.input.getRoll(), this.rollDeadBand[m]), m);
		this.nick = this.nickCurve.evaluate(deadBand(this.input.getNick(), this.nickDeadBand[m]), m);
		this.yaw = this.yawCurve.evaluate(deadBand(this.input.getYaw(), this.yawDeadBand[m]), m);
		if (this.trained)
		{
			// the axes the trainer flies
			if (trainer.isCollectiveControlled())
			{
				// Trainer inputs are clamped to -1..1 and skip expo and dead band.
				this.collective = clamp(trainer.getThrottle());
			}
			if (trainer.isNickControlled())
			{
				this.nick = clamp(trainer.getCyclicX());
			}
			if (trainer.isRollControlled())
			{
				this.roll = clamp(trainer.getCyclicZ());
			}
			if (trainer.isRudderControlled())
			{
				// the trainer asks for a positive yaw to raise the heading, a left turn; the stick turns right
				this.yaw = clamp(-trainer.getYaw());
			}
		}
	}

	/**
	 * One frame of the trainer for the pilot's model: the trainer is attached to the model the first time, with the
	 * span of the rotors along x and z against the main rotor's diameter; then it is given the time passed and the
	 * model's state.
	 */
	public final void train(float seconds)
	{
		ControlManager trainer = ControlManager.getInstance();
		if (!this.trained)
		{
			// Each span is twice the largest hub offset plus radius. A main rotor at the origin
			// with R 0.7 and a tail at x -0.9 with R 0.15 give spanX = 2.1. Needs rotors[0].
			float spanX = 0.0f, spanZ = 0.0f;
			for (int i = 0; i < this.rotors.length; i++)
			{
				Vector3f h = this.rotors[i].getHub();
				spanX = Math.max(spanX, 2.0f * (Math.abs(h.getX()) + this.rotors[i].getRadius()));
				spanZ = Math.max(spanZ, 2.0f * (Math.abs(h.getZ()) + this.rotors[i].getRadius()));
			}
			trainer.attach(this, spanX, spanZ, 2.0f * this.rotors[0].getRadius());
			this.trained = true;
			startTraining(trainer);
		}
		trainer.setTimeStep(seconds);
		trainer.pushToScene();
	}

	/** the trainer's start: the ground under the model is its base height, the model's place its target */
	private void startTraining(ControlManager trainer)
	{
		trainer.setGroundHeight(HeightMap.heightAt(this.position.getX(), this.position.getZ()));
		trainer.setTarget(this.position.getX(), this.position.getZ());
	}

	/**
	 * One physics step; a touchdown ends an autorotation, and a reaction round ends at a touchdown (a bad reaction) or
	 * once the model is upright and no longer sinks (a good one).
	 */
	public final void update(boolean contacts, int step, int steps)
	{
		// Sampled before the step so a touchdown during it is seen as airborne to grounded.
		boolean flying = !isGrounded();
		super.update(contacts, step, steps);
		if (!this.trained)
		{
			return;
		}
		ControlManager trainer = ControlManager.getInstance();
		if (flying && isGrounded())
		{
			trainer.triggerJump();
		}
		if (trainer.isModeActive(ControlManager.MODE_REACTION))
		{
			if (isGrounded())
			{
				trainer.restartSimulations(true);
			}
			else if (this.orientation.m11() > 0.95f && this.velocity.getY() >= 0.0f)
			{
				trainer.restartSimulations(false);
			}
		}
	}

	/** the collective pitch of the curve of the flight mode at the collective stick, radians */
	protected final float collectivePitch()
	{
		float p = this.pitchProfiles[this.flightMode].valueAt(this.collective);
		// Both ends of the range are scaled by the same factor as the curve.
		return Math.max(this.minPitch * this.vStabiPitchFactor, Math.min(this.maxPitch * this.vStabiPitchFactor, p));
	}

	/** the rotor speed the throttle curve of the flight mode asks for at the collective stick */
	protected final float governorSpeed()
	{
		// Throttle -100 gives speed 0, 0 gives half the nominal speed, 100 the full one. 70 gives
		// 0.85 of nominal.
		return 0.005f * (this.throttleProfiles[this.flightMode].valueAt(this.collective) + 100.0f) * this.nominalOmega;
	}

	/** the pitch curve of the flight mode, radians over the collective stick */
	protected final Profile pitchProfile()
	{
		return this.pitchProfiles[this.flightMode];
	}

	/**
	 * Multicopter mixing: every rotor takes the collective pitch and turns at the governor speed changed by up to
	 * maxDifference (a fraction) for roll and nick, by the position of its hub, and for yaw, by its sense.
	 * @param commands nick (nose down) and roll (right) commands -1..1
	 * @param yawCommand -1..1, positive turns left
	 */
	protected final void mixRotors(float[] commands, float yawCommand, float maxDifference)
	{
		// The largest horizontal hub distance normalises the arms to -1..1. At least one hub must
		// lie off the body y axis, or the division is by zero.
		float arm = 0.0f;
		for (int i = 0; i < this.rotors.length; i++)
		{
			Vector3f h = this.rotors[i].getHub();
			arm = Math.max(arm, FastMath.sqrt(h.getX() * h.getX() + h.getZ() * h.getZ()));
		}
		float pitch = collectivePitch();
		float speed = governorSpeed();
		for (int i = 0; i < this.rotors.length; i++)
		{
			Vector3f h = this.rotors[i].getHub();
			// A front hub at x = arm with nick 0.5 gives d = -0.5. With maxDifference 0.2 its
			// target speed is 0.9 of the governor speed, and the rear rotor gets 1.1.
			float d = -commands[0] * h.getX() / arm - commands[1] * h.getZ() / arm - yawCommand * this.rotors[i].getSense();
			this.rotors[i].setPitch(pitch);
			this.rotors[i].setTargetSpeed(speed * (1.0f + maxDifference * clamp(d)));
		}
	}

	/** writes the angular velocity in body axes: x roll rate (right), y yaw rate (left), z pitch rate (nose up) */
	protected final Vector3f bodyRates()
	{
		// The same vector is returned each call and overwritten by the next.
		rotateToLocal(this.bodyRates, this.angularVelocity);
		return this.bodyRates;
	}

	/**
	 * The yaw command -1..1 (positive turns left): the gyro holds the yaw rate the stick asks for, with heading hold;
	 * without gyro gain the stick acts directly.
	 */
	protected final float yawCommand(float step)
	{
		float gain = this.gyroGain[this.flightMode];
		if (gain <= 0.0f)
		{
			return -this.yaw;
		}
		// The stick is positive to the right, but body y rate is positive to the left, hence the
		// negated stick.
		float error = -this.yaw * this.yawRateMax - bodyRates().getY();
		float hold = this.gyroHeadingHoldGain[this.flightMode];
		if (hold > 0.0f)
		{
			this.yawIntegral += step * error;
			// The clamp keeps hold times the integral within 10, so the heading hold term adds at
			// most 1. The integral grows only while hold is above 0.
			float limit = 10.0f / hold;
			this.yawIntegral = Math.max(-limit, Math.min(limit, this.yawIntegral));
		}
		return clamp(0.1f * gain * error + 0.1f * hold * this.yawIntegral);
	}

	/**
	 * The thrust tilt of the cyclic, radians: the stabilisation holds the rates the sticks ask for, otherwise the
	 * sticks tilt directly. Written to result[0] (nick), result[1] (roll).
	 */
	protected final void cyclic(float[] result)
	{
		Vector3f rates = bodyRates();
		if (this.stabiNickRateMax > 0.0f && this.stabiNickGain > 0.0f)
		{
			// Nick is nose down, but z rate is nose up, so the rate is added. Roll and x rate
			// share a sign, so it is subtracted.
			result[0] = this.maxNick * clamp(this.stabiNickGain * (this.nick * this.stabiNickRateMax + rates.getZ()));
		}
		else
		{
			result[0] = this.maxNick * this.nick;
		}
		if (this.stabiRollRateMax > 0.0f && this.stabiRollGain > 0.0f)
		{
			result[1] = this.maxRoll * clamp(this.stabiRollGain * (this.roll * this.stabiRollRateMax - rates.getX()));
		}
		else
		{
			result[1] = this.maxRoll * this.roll;
		}
	}

	/**
	 * The roll and nick commands -1..1 of a multicopter: with self levelling the sticks ask for a bank and nick angle,
	 * otherwise they act directly. Written to result[0] (nick, nose down), result[1] (roll, right).
	 */
	protected final void attitude(float[] result)
	{
		if (this.accGainAngle <= 0.0f)
		{
			result[0] = this.nick;
			result[1] = this.roll;
			return;
		}
		Vector3f rates = bodyRates();
		// Clamped because rounding can push matrix entries past +-1, where asin gives NaN.
		float bank = -(float) Math.asin(Math.max(-1.0f, Math.min(1.0f, this.orientation.m12())));
		float pitchDown = -(float) Math.asin(Math.max(-1.0f, Math.min(1.0f, this.orientation.m10())));
		// accGainAngle 2, accMaxAngle 0.5, nick 0.5, level and at rest give a command of 0.5.
		result[0] = clamp(this.accGainAngle * (this.nick * this.accMaxAngle - pitchDown) + this.accGainOmega * rates.getZ());
		result[1] = clamp(this.accGainAngle * (this.roll * this.accMaxAngle - bank) - this.accGainOmega * rates.getX());
	}

	protected static float clamp(float x)
	{
		return x > 1.0f ? 1.0f : (x < -1.0f ? -1.0f : x);
	}

	/** sets the rotors' pitch, tilt and target speed from the sticks */
	protected abstract void control(float step);

	protected final void applyForces(float step)
	{
		readControls();
		// The controls are read and the pitch and speed set before the loads below use them in
		// this step.
		control(step);
		Jitter.getInstance().writeTo(this.wind);
		Field main = this.rotors.length > 0 ? this.rotors[0] : null;
		for (int i = 0; i < this.rotors.length; i++)
		{
			Field rotor = this.rotors[i];
			rotor.getDirection(this.direction);
			rotateToWorld(this.worldDirection, this.direction);
			rotateToWorld(this.hub, rotor.getHub());
			pointVelocity(this.pointVelocity, this.hub);
			// The climb speed is the air velocity at the hub, wind removed, along the tilted
			// thrust direction.
			rotor.computeLoads(this.pointVelocity.dot(this.worldDirection));
			if (this.gears[i] > 0.0f)
			{
				// Rotor 0 comes first in the loop, so geared rotors take the main speed already
				// advanced this step.
				rotor.drive(this.gears[i] * main.getSpeed());
			}
			else
			{
				rotor.spin(step, this.engineOn && !this.crashed);
			}
			float t = rotor.getThrust();
			float fx = t * this.worldDirection.getX(), fy = t * this.worldDirection.getY(), fz = t * this.worldDirection.getZ();
			this.force.addX(fx);
			this.force.addY(fy);
			this.force.addZ(fz);
			addTorque(this.hub, fx, fy, fz);
			// the motor's torque, taken up by the body in reverse, about the shaft
			rotateToWorld(this.direction, rotor.getAxis());
			// The body takes the motor torque about the shaft, opposite to the rotor's sense.
			float q = -rotor.getSense() * rotor.getMotorTorque();
			this.torque.addX(q * this.direction.getX());
			this.torque.addY(q * this.direction.getY());
			this.torque.addZ(q * this.direction.getZ());
			// the spinning disc damps turning across its shaft
			float d = rotor.getDamping();
			float along = this.angularVelocity.dot(this.direction);
			// The component along the shaft is removed, so only turning across the disc is damped.
			this.torque.subX(d * (this.angularVelocity.getX() - along * this.direction.getX()));
			this.torque.subY(d * (this.angularVelocity.getY() - along * this.direction.getY()));
			this.torque.subZ(d * (this.angularVelocity.getZ() - along * this.direction.getZ()));
		}
		if (this.faces != null)
		{
			for (int i = 0; i < this.faces.length; i++)
			{
				Face face = this.faces[i];
				rotateToWorld(this.hub, face.getPosition());
				rotateToWorld(this.direction, face.getNormal());
				pointVelocity(this.pointVelocity, this.hub);
				float u = this.pointVelocity.dot(this.direction);
				// The drag keeps the sign of u. rho 1.209, area 0.1 and u = 10 give -6.05 N.
				float f = -0.5f * this.rho * face.getArea() * Math.abs(u) * u;
				addTorque(this.hub, f * this.direction.getX(), f * this.direction.getY(), f * this.direction.getZ());
				this.force.addX(f * this.direction.getX());
				this.force.addY(f * this.direction.getY());
				this.force.addZ(f * this.direction.getZ());
			}
		}
		if (main != null)
		{
			rotateToWorld(this.downwash, main.getAxis());
			this.downwash.scale(-main.getInducedVelocity());
			// The ratio of thrust to weight, clamped to 0..1; about 1 in a hover.
			this.emitRate = Math.max(0.0f, Math.min(1.0f, main.getThrust() / (this.mass * GRAVITY)));
		}
	}

	// velocity of the air at a body point given relative to the centre (world axes), relative to the wind
	private void pointVelocity(Vector3f result, Vector3f arm)
	{
		float wx = this.angularVelocity.getX(), wy = this.angularVelocity.getY(), wz = this.angularVelocity.getZ();
		// v + omega x r - wind.
		result.set(this.velocity.getX() + wy * arm.getZ() - wz * arm.getY() - this.wind.getX(), this.velocity.getY() + wz * arm.getX() - wx * arm.getZ() - this.wind.getY(), this.velocity.getZ() + wx * arm.getY() - wy * arm.getX() - this.wind.getZ());
	}

	private void addTorque(Vector3f arm, float fx, float fy, float fz)
	{
		// r x F.
		this.torque.addX(arm.getY() * fz - arm.getZ() * fy);
		this.torque.addY(arm.getZ() * fx - arm.getX() * fz);
		this.torque.addZ(arm.getX() * fy - arm.getY() * fx);
	}

	public final void crash()
	{
		super.crash();
		for (int i = 0; i < this.rotors.length; i++)
		{
			this.rotors[i].setBroken(true);
		}
	}

	protected void reset()
	{
		super.reset();
		for (int i = 0; i < this.rotors.length; i++)
		{
			this.rotors[i].setBroken(false);
			// The rotors restart from rest, and the governor spins them up.
			this.rotors[i].setSpeed(0.0f);
		}
		this.yawIntegral = 0.0f;
		if (this.trained)
		{
			ControlManager trainer = ControlManager.getInstance();
			startTraining(trainer);
			if (trainer.isPaused())
			{
				// the trainer flies the model: it starts at the trainer's height and heading, moving ahead
				this.lookAhead.setZero();
				trainer.placeAtStart(this.position, this.orientation, this.lookAhead);
				this.velocity.set(this.lookAhead.getX(), 0.0f, this.lookAhead.getY());
			}
			trainer.resetModes();
		}
	}

	public final Response getResponse()
	{
		return ContactSolver.getInstance().getBodyState(this);
	}

	// Transformed

	public final OctreeNode getCollisionTree()
	{
		return this.collisionTree;
	}

	/** writes R diag(x, y, z) R^T: the friction of the skids, weaker along the body x axis */
	public final void fillFrictionMatrix(Matrix3f result, float x, float y, float z)
	{
		Matrix3f r = this.orientation;
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 3; j++)
			{
				// Entry (i, j) sums R(i,k) s_k R(j,k). x scales the friction along body x, y along
				// body y, z along body z.
				result.set(i, j, r.get(i, 0) * x * r.get(j, 0) + r.get(i, 1) * y * r.get(j, 1) + r.get(i, 2) * z * r.get(j, 2));
			}
		}
	}

	public final float getFrictionScaleX()
	{
		return this.frictionX;
	}

	public final float getFrictionScaleZ()
	{
		return this.frictionZ;
	}

	// Container: the rotor discs tested for rotor strikes

	public final int size()
	{
		return this.sweepers.length;
	}

	public final SweepTester getSweeper(int index)
	{
		return this.sweepers[index];
	}

	/** a rotor disc struck something: 0 the main rotors, which crashes the model, 1 the tail rotor */
	public final void onRotorStrike(int rotor)
	{
		// Index 1 breaks only the tail rotor. Without a tail rotor it crashes the model like index
		// 0.
		if (rotor == 1 && this.tailRotor >= 0)
		{
			this.rotors[this.tailRotor].setBroken(true);
			return;
		}
		crash();
	}

	protected final void crashTail()
	{
		onRotorStrike(1);
	}

	public final AerodynamicModel getAerodynamicModel()
	{
		return this.aerodynamicModel;
	}

	// CursorTarget

	public final float getRotorSpeed(int rotor)
	{
		if (rotor == 0)
		{
			// Index 0 reports the tail speed against the gear ratio times the nominal speed, so a
			// tail geared 4.5 at 4.5 times nominal reads 1. Indices from 1 count the other rotors
			// in order.
			return this.tailRotor >= 0 ? this.rotors[this.tailRotor].getSpeed() / ((this.gears[this.tailRotor] > 0.0f ? this.gears[this.tailRotor] : 1.0f) * this.nominalOmega) : 0.0f;
		}
		int n = 0;
		for (int i = 0; i < this.rotors.length; i++)
		{
			if (i != this.tailRotor && ++n == rotor)
			{
				return this.rotors[i].getSpeed() / this.nominalOmega;
			}
		}
		return 0.0f;
	}

	public final int getCollective(boolean tail)
	{
		if (tail)
		{
			// Tail pitch as a percent of maxTailPitch.
			return this.tailRotor >= 0 ? Math.round(100.0f * this.rotors[this.tailRotor].getPitch() / this.maxTailPitch) : 0;
		}
		return Math.round(100.0f * this.collective);
	}

	public final int getNick()
	{
		return Math.round(100.0f * this.nick);
	}

	public final int getRoll()
	{
		return Math.round(100.0f * this.roll);
	}

	// parameter import (V-Stabi registers)

	/** whether flybarless parameters can be imported into the model */
	public boolean supportsImport()
	{
		return false;
	}

	public final void setTailExpo(int expo)
	{
		for (int i = 0; i < 3; i++)
		{
			this.yawExpo[i] = expo;
		}
	}

	public final void setTsExpo(int expo)
	{
		for (int i = 0; i < 3; i++)
		{
			this.nickExpo[i] = expo;
			this.rollExpo[i] = expo;
		}
	}

	/** the nick rate at full stick, rad/s */
	public final void setNickRateMax(float rate)
	{
		this.stabiNickRateMax = rate;
	}

	/** the roll rate at full stick, rad/s */
	public final void setRollRateMax(float rate)
	{
		this.stabiRollRateMax = rate;
	}

	/** the gyro gain of the tail */
	public final void setTailGain(float gain)
	{
		for (int i = 0; i < 3; i++)
		{
			this.gyroGain[i] = gain;
		}
	}

	/** the factor of the collective pitch range */
	public final void setPitchFactor(float factor)
	{
		this.vStabiPitchFactor = factor;
		updateCurves();
	}

	/**
	 * Shows the stick curves of the model (expo, dual rate and dead band of nick, roll and yaw, the pitch and throttle
	 * curves of the three flight modes, the pitch range in degrees) in the stick curve window; takes the edited values
	 * and, when asked to, writes them into the model's parameter file.
	 */
	public final void editStickCurves(Frame frame, HeliRenderLoop engine)
	{
		// the throttle line marks the rotor speed of the model file, 85 % of the nominal speed
		StickCurveWindow window = new StickCurveWindow(frame, engine, 70.0f, 100.0f);
		window.setStickValues(1, this.rollExpo, this.rollDualRate, this.rollDeadBand);
		window.setStickValues(2, this.nickExpo, this.nickDualRate, this.nickDeadBand);
		window.setStickValues(3, this.yawExpo, this.yawDualRate, this.yawDeadBand);
		window.setCurves(4, this.pitchCurves);
		window.setCurves(5, this.throttleCurves);
		// The window works in degrees, 57.29578 per radian.
		float low = this.minPitch * 57.29578f;
		float high = this.maxPitch * 57.29578f;
		// All three modes get the same limits, and only index 0 is read back.
		window.setLimits(new float[] { low, low, low }, new float[] { high, high, high });
		window.applyValues();
		window.setVisible(true);
		// The copies write into the existing arrays, so the ExpoCurve instances see the edits.
		copy(window.getExpoValues(1), this.rollExpo);
		copy(window.getDualRateValues(1), this.rollDualRate);
		copy(window.getDeadBandValues(1), this.rollDeadBand);
		copy(window.getExpoValues(2), this.nickExpo);
		copy(window.getDualRateValues(2), this.nickDualRate);
		copy(window.getDeadBandValues(2), this.nickDeadBand);
		copy(window.getExpoValues(3), this.yawExpo);
		copy(window.getDualRateValues(3), this.yawDualRate);
		copy(window.getDeadBandValues(3), this.yawDeadBand);
		int[][] pitch = window.getCurves(4);
		int[][] throttle = window.getCurves(5);
		for (int i = 0; i < 3; i++)
		{
			copy(pitch[i], this.pitchCurves[i]);
			copy(throttle[i], this.throttleCurves[i]);
		}
		this.minPitch = window.getLowLimits()[0] / 57.29578f;
		this.maxPitch = window.getHighLimits()[0] / 57.29578f;
		updateCurves();
		if (window.isSaveRequested())
		{
			XmlConfig cfg = new XmlConfig(this.parameterPath);
			// The tag suffixes of flight modes 0, 1 and 2.
			String[] suffixes = { "", "2", "A" };
			for (int i = 0; i < 3; i++)
			{
				cfg.setInt("NickExpo" + suffixes[i], this.nickExpo[i]);
				cfg.setInt("NickDualRate" + suffixes[i], this.nickDualRate[i]);
				cfg.setInt("NickDeadBand" + suffixes[i], this.nickDeadBand[i]);
				cfg.setInt("RollExpo" + suffixes[i], this.rollExpo[i]);
				cfg.setInt("RollDualRate" + suffixes[i], this.rollDualRate[i]);
				cfg.setInt("RollDeadBand" + suffixes[i], this.rollDeadBand[i]);
				cfg.setInt("YawExpo" + suffixes[i], this.yawExpo[i]);
				cfg.setInt("YawDualRate" + suffixes[i], this.yawDualRate[i]);
				cfg.setInt("YawDeadBand" + suffixes[i], this.yawDeadBand[i]);
				cfg.setValue("PitchCurve" + suffixes[i], join(this.pitchCurves[i]));
				cfg.setValue("ThrottleCurve" + suffixes[i], join(this.throttleCurves[i]));
			}
			cfg.setValue("PitchAngleMinMax", (this.minPitch * 57.29578f) + "," + (this.maxPitch * 57.29578f));
			cfg.save();
		}
	}

	private static void copy(int[] source, int[] target)
	{
		// Copies target.length entries, so the source must be at least as long.
		System.arraycopy(source, 0, target, 0, target.length);
	}

	private static String join(int[] values)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
			{
				text.append(',');
			}
			text.append(values[i]);
		}
		return text.toString();
	}

	/** writes the importable parameters back into the model's parameter file */
	public final void save()
	{
		XmlConfig cfg = new XmlConfig(this.parameterPath);
		String[] suffixes = { "", "2", "A" };
		for (int i = 0; i < 3; i++)
		{
			cfg.setInt("NickExpo" + suffixes[i], this.nickExpo[i]);
			cfg.setInt("RollExpo" + suffixes[i], this.rollExpo[i]);
			cfg.setInt("YawExpo" + suffixes[i], this.yawExpo[i]);
			cfg.setValue("GyroGain" + suffixes[i], Float.toString(this.gyroGain[i]));
		}
		// Saved in turns per second: 6.2831855 rad/s is written as 1.
		cfg.setValue("StabiNickRateMax", Float.toString(this.stabiNickRateMax / 6.2831855f));
		cfg.setValue("StabiRollRateMax", Float.toString(this.stabiRollRateMax / 6.2831855f));
		cfg.setValue("VStabiPitchFactor", Float.toString(this.vStabiPitchFactor));
		cfg.save();
	}
}
