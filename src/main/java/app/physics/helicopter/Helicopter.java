package app.physics.helicopter;

import org.openmali.vecmath2.Vector3f;

import app.heli.control.Field;
import app.settings.XmlConfig;

/**
 * A helicopter with one main rotor and a tail rotor. The collective sets the main rotor's pitch along the pitch curve,
 * the throttle curve the governor's speed; the cyclic tilts the rotor's thrust (directly, or through the
 * stabilisation as a rate command); the tail rotor, geared to the main rotor, turns the model against the main rotor's
 * torque, its pitch set by the gyro from the yaw stick.
 */
public final class Helicopter extends app.heli.control.model.Helicopter
{
	private Field mainRotor;
	private Field tail;
	private float[] tilt = new float[2];

	public Helicopter(String path, int index, app.model.Helicopter owner, boolean isObject, boolean isMuted, boolean isRemote)
	{
		super(null, owner, path);
		RotorParameters p = new RotorParameters();
		p.load(new XmlConfig(path));
		Vector3f up = new Vector3f(0.0f, 1.0f, 0.0f);
		this.mainRotor = new Field(position(p.rotorHeadPosition), up, p.senseOfOrientation, p.numberOfBlades, p.maxRadiusBlade, p.minRadiusBlade, p.chordLengthBlade, p.massBlade, p.mainRotorInertiaMultiplier, p.rotorLiftMultiplier, p.rotorTorqueMultiplier, p.rhoAir);
		this.mainRotor.setNominal(p.rotorOmega, p.pitchAngleMinMax[1]);
		// The tail axis is body z. Its inner blade radius is 20% of its outer radius, and its
		// inertia, lift and torque multipliers are fixed at 1.
		this.tail = new Field(position(p.tailRotorPosition), new Vector3f(0.0f, 0.0f, 1.0f), 1.0f, p.tailRotorBlades, p.tailRotorRadius, 0.2f * p.tailRotorRadius, p.tailRotorChord, p.tailRotorMassBlade, 1.0f, 1.0f, 1.0f, p.rhoAir);
		// gears, tailRotor and the rotor indices all assume the main rotor is at 0 and the tail at
		// 1.
		this.rotors = new Field[] { this.mainRotor, this.tail };
		// Index-matched to rotors: the main rotor gets 0 and the tail gets the configured gear
		// ratio.
		this.gears = new float[] { 0.0f, p.tailRotorGearRatio };
		this.tailRotor = 1;
		this.rho = p.rhoAir;
		this.faces = p.faces;
		this.aerodynamicModel = p.aerodynamicModel;
		this.pitchCurves = p.pitchCurves;
		this.throttleCurves = p.throttleCurves;
		this.minPitch = p.pitchAngleMinMax[0];
		this.maxPitch = p.pitchAngleMinMax[1];
		this.maxTailPitch = p.tailPitchAngleMax;
		this.nominalOmega = p.rotorOmega;
		this.vStabiPitchFactor = p.vStabiPitchFactor;
		// Only the upper ends of the nick and roll ranges are used.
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
		this.yawRateMax = p.yawRateMax;
		this.gyroGain = p.gyroGain;
		this.gyroHeadingHoldGain = p.gyroHeadingHoldGain;
		this.stabiNickGain = p.stabiNickGain;
		this.stabiNickRateMax = p.stabiNickRateMax;
		this.stabiRollGain = p.stabiRollGain;
		this.stabiRollRateMax = p.stabiRollRateMax;
		setBody(p.mass, p.inertiaXx, p.inertiaYy, p.inertiaZz, p.inertiaXy, p.contactPoints, p.contactStiffness, p.contactViscosity, p.contactViscosityTangential, p.frictionCoefficientX, p.frictionCoefficientZ, p.maximalContactVelocity);
		setExpoModes(p.vStabiExpoModeSwashplate, p.vStabiExpoModeYaw);
		register();
		if (!isRemote) {
			registerRotors();
		}
	}

	/**
	 * A missing position means the origin, as a new vector on each call.
	 */
	static Vector3f position(Vector3f v)
	{
		return v != null ? v : new Vector3f();
	}

	protected final void control(float step)
	{
		this.mainRotor.setPitch(collectivePitch());
		this.mainRotor.setTargetSpeed(governorSpeed());
		// cyclic fills both entries of the reused tilt array before setTilt reads them.
		cyclic(this.tilt);
		this.mainRotor.setTilt(this.tilt[0], this.tilt[1]);
		// Tail pitch scales linearly with the yaw command, so a command of 0.5 gives half of
		// maxTailPitch.
		this.tail.setPitch(yawCommand(step) * this.maxTailPitch);
	}

	public final boolean supportsImport()
	{
		return true;
	}
}
