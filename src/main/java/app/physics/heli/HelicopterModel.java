package app.physics.heli;

import org.openmali.vecmath2.Vector3f;

import app.heli.control.Field;
import app.heli.control.model.Helicopter;
import app.settings.XmlConfig;

/**
 * A coaxial helicopter: two counter-rotating rotors on one shaft, the lower one geared to the upper one and set off by
 * its own pitch. The collective and throttle curves set both rotors' pitch and speed, the cyclic tilts their thrust;
 * yaw comes from a pitch difference between them, trimmed by the root solver to the difference at which their
 * reaction torques cancel, and moved from there by the yaw gyro.
 */
public final class HelicopterModel extends Helicopter
{
	private Field upper;
	private Field lower;
	private RootSolver solver;
	private float pitchAngle2;
	private float[] tilt = new float[2];

	public HelicopterModel(String path, int index, app.model.Helicopter owner, boolean isObject, boolean isMuted, boolean isRemote)
	{
		super(null, owner, path);
		RotorModel p = new RotorModel();
		p.load(new XmlConfig(path));
		Vector3f up = new Vector3f(0.0f, 1.0f, 0.0f);
		this.upper = new Field(position(p.rotorHeadPosition), up, p.senseOfOrientation, p.numberOfBlades, p.maxRadiusBlade, p.minRadiusBlade, p.chordLengthBlade, p.massBlade, p.mainRotorInertiaMultiplier, p.rotorLiftMultiplier, p.rotorTorqueMultiplier1, p.rhoAir);
		// Same blades as the upper rotor, the opposite sense and its own torque multiplier.
		this.lower = new Field(position(p.rotorHeadPosition2), up, -p.senseOfOrientation, p.numberOfBlades, p.maxRadiusBlade, p.minRadiusBlade, p.chordLengthBlade, p.massBlade, p.mainRotorInertiaMultiplier, p.rotorLiftMultiplier, p.rotorTorqueMultiplier2, p.rhoAir);
		// Only the upper rotor gets the nominal speed and pitch.
		this.upper.setNominal(p.rotorOmega, p.pitchAngleMinMax[1]);
		this.rotors = new Field[] { this.upper, this.lower };
		this.gears = new float[] { 0.0f, 1.0f };
		// The weights are the negated senses of the two rotors.
		this.solver = new RootSolver(-this.upper.getSense(), -this.lower.getSense());
		this.pitchAngle2 = p.pitchAngle2;
		this.rho = p.rhoAir;
		this.faces = p.faces;
		this.aerodynamicModel = p.aerodynamicModel;
		this.pitchCurves = p.pitchCurves;
		this.throttleCurves = p.throttleCurves;
		this.minPitch = p.pitchAngleMinMax[0];
		this.maxPitch = p.pitchAngleMinMax[1];
		this.nominalOmega = p.rotorOmega;
		this.vStabiPitchFactor = p.vStabiPitchFactor;
		this.maxNick = p.bladeNickAngleMinMax[1];
		this.maxRoll = p.bladeRollAngleMinMax[1];
		this.nickExpo = p.nickExpo;
		this.rollExpo = p.rollExpo;
		this.yawExpo = p.yawExpo;
		this.nickDualRate = p.nickDualRate;
		this.rollDualRate = p.rollDualRate;
		this.yawDualRate = p.yawDualRate;
		this.nickDeadBand = p.nickDeadBand;
		this.rollDeadBand = p.rollDeadBand;
		this.yawDeadBand = p.yawDeadBand;
		// Degrees per second to radians per second (π/180).
		this.yawRateMax = p.yawRateMax * 0.017453292f;
		this.gyroGain = p.gyroGain;
		this.gyroHeadingHoldGain = p.gyroHeadingHoldGain;
		this.stabiNickGain = p.stabiNickGain;
		this.stabiNickRateMax = p.stabiNickRateMax;
		this.stabiRollGain = p.stabiRollGain;
		this.stabiRollRateMax = p.stabiRollRateMax;
		setBody(p.mass, p.inertiaXx, p.inertiaYy, p.inertiaZz, p.inertiaXy, p.contactPoints, p.contactStiffness, p.contactViscosity, p.contactViscosityTangential, p.frictionCoefficientX, p.frictionCoefficientZ, p.maximalContactVelocity);
		setExpoModes(p.vStabiExpoModeSwashplate, p.vStabiExpoModeYaw);
		register();
		// A remote helicopter registers its body but not its rotors.
		if (!isRemote) {
			registerRotors();
		}
	}

	private static Vector3f position(Vector3f v)
	{
		return v != null ? v : new Vector3f();
	}

	protected final void control(float step)
	{
		float pitch = collectivePitch();
		// differential authority: half the largest pitch per unit of the yaw curve
		float delta = 0.5f * this.maxPitch;
		// The base pitches are set before the solver reads the fields.
		this.upper.setPitch(pitch);
		this.lower.setPitch(pitch + this.pitchAngle2);
		this.upper.setTargetSpeed(governorSpeed());
		float trim = 0.0f;
		// Below a tenth of the nominal speed (15 rad/s for 150), no trim is solved and it stays 0.
		if (this.upper.getSpeed() > 0.1f * this.nominalOmega)
		{
			trim = this.solver.solve(pitch, this.upper, this.lower, this.yawCurve, 1.0f, delta, pitchProfile());
		}
		// The yaw command's sign follows the upper rotor's sense.
		float split = clamp(trim - this.upper.getSense() * yawCommand(step));
		// The yaw authority is the slope of the yaw curve at its centre times delta.
		float a = delta * this.yawCurve.derivative(0.0f, this.flightMode);
		// The split is added to one rotor and taken from the other, so the pitch sum stays 2 pitch
		// + pitchAngle2; e.g. a = 0.1 and split 0.5 give +0.05 and -0.05.
		this.upper.setPitch(pitch + a * split);
		this.lower.setPitch(pitch + this.pitchAngle2 - a * split);
		cyclic(this.tilt);
		this.upper.setTilt(this.tilt[0], this.tilt[1]);
		this.lower.setTilt(this.tilt[0], this.tilt[1]);
	}
}
