package app.physics.heli3;

import org.openmali.vecmath2.Vector3f;

import app.settings.XmlConfig;
import app.heli.control.Field;

/**
 * A tricopter: two front rotors and a rear rotor, each with its own motor. The collective and throttle curves set
 * pitch and speed, roll and nick (levelled when the acceleration sensor's gains are set) speed the rotors up and
 * down; yaw tilts the rear rotor sideways about its arm, around the mean tilt that holds the rotors' torque.
 */
public final class Helicopter extends app.heli.control.model.Helicopter
{
	/**
	 * A fraction, not a percentage. The parameters divide MaxDiffRotorPercentage by 100, so the
	 * default of 15 arrives here as 0.15.
	 */
	private float maxDifference;
	/**
	 * Both tail angles are in radians. With the defaults of 10° each, a yaw command of 1 tilts the
	 * rear rotor to 20° (0.349 rad), and a yaw command of -1 tilts it to 0°.
	 */
	private float maxTailAngle;
	private float meanTailAngle;
	private float[] commands = new float[2];

	public Helicopter(String path, int index, app.model.Helicopter owner, boolean isObject, boolean isMuted, boolean isRemote)
	{
		super(null, owner, path);
		HelicopterParameters p = new HelicopterParameters();
		p.load(new XmlConfig(path));
		// The order fixes the index, so the third hub becomes rotors[2], the rotor control() tilts
		// for yaw. A missing hub is placed at the origin.
		Vector3f[] hubs = { p.rotorHeadPosition, p.rotorHeadPosition2, p.rotorHeadPosition3 };
		Vector3f up = new Vector3f(0.0f, 1.0f, 0.0f);
		this.rotors = new Field[hubs.length];
		this.gears = new float[hubs.length];
		for (int i = 0; i < hubs.length; i++)
		{
			// Even indices spin with sense 1.0 and odd indices with -1.0, so rotors 0 and 2 turn
			// one way and rotor 1 the other.
			this.rotors[i] = new Field(hubs[i] != null ? hubs[i] : new Vector3f(), up, i % 2 == 0 ? 1.0f : -1.0f, p.numberOfBlades, p.maxRadiusBlade, p.minRadiusBlade, p.chordLengthBlade, p.massBlade, p.multiplicatorMainRotorInertia, p.rotorLiftMultiplier, p.rotorTorqueMultiplier, p.rhoAir);
			this.rotors[i].setNominal(p.rotorAngularSpeed, p.pitchAngleMinMax[1]);
		}
		this.maxDifference = p.maxDiffRotorPercentage;
		this.maxTailAngle = p.maxTailRotorAngle;
		this.meanTailAngle = p.meanTailRotorAngle;
		this.accGainAngle = p.accGainAngle;
		this.accGainOmega = p.accGainOmega;
		this.accMaxAngle = p.accMaxAngle;
		this.rho = p.rhoAir;
		this.faces = p.faces;
		this.aerodynamicModel = p.aeroModel;
		this.pitchCurves = p.pitchCurves;
		this.throttleCurves = p.throttleCurves;
		this.minPitch = p.pitchAngleMinMax[0];
		this.maxPitch = p.pitchAngleMinMax[1];
		this.nominalOmega = p.rotorAngularSpeed;
		this.vStabiPitchFactor = p.vStabiPitchFactor;
		this.nickExpo = p.nickExpo;
		this.rollExpo = p.rollExpo;
		this.yawExpo = p.yawExpo;
		this.nickDualRate = p.nickDualRate;
		this.rollDualRate = p.rollDualRate;
		this.yawDualRate = p.yawDualRate;
		this.nickDeadBand = p.nickDeadBand;
		this.rollDeadBand = p.rollDeadBand;
		this.yawDeadBand = p.yawDeadBand;
		// Degrees to radians (π/180), so 360 °/s becomes 6.283 rad/s.
		this.yawRateMax = p.yawRateMax * 0.017453292f;
		this.gyroGain = p.gyroGain;
		this.gyroHeadingHoldGain = p.gyroHeadingHoldGain;
		setBody(p.mass, p.inertiaXx, p.inertiaYy, p.inertiaZz, p.inertiaXy, p.contactPoints, p.contactStiffness, p.contactViscosity, p.contactViscosityTangential, p.frictionCoefficientX, p.frictionCoefficientZ, p.maximalContactVelocity);
		setExpoModes(p.vStabiExpoModeSwashplate, p.vStabiExpoModeYaw);
		register();
		if (!isRemote) {
			registerRotors();
		}
	}

	protected final void control(float step)
	{
		// attitude fills both entries of the reused commands array before mixRotors reads them.
		// Swapping these two calls would mix the previous step's commands.
		attitude(this.commands);
		mixRotors(this.commands, 0.0f, this.maxDifference);
		// the rear rotor leans to the right (towards body z) for a left turn
		this.rotors[2].setTilt(0.0f, this.meanTailAngle + yawCommand(step) * this.maxTailAngle);
	}
}
