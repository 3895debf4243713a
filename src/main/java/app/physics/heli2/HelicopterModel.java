package app.physics.heli2;

import org.openmali.vecmath2.Vector3f;

import app.heli.control.Field;
import app.heli.control.model.Helicopter;
import app.settings.XmlConfig;

/**
 * A quadrocopter: four rotors with their own motors, turning alternately counter-clockwise and clockwise. The
 * collective and throttle curves set the rotors' pitch and speed; roll, nick (levelled by the acceleration sensor when
 * its gains are set) and yaw speed the rotors up and down around the governor speed.
 */
public final class HelicopterModel extends Helicopter
{
	/**
	 * Allowed spread of a rotor's speed around the common speed, as a fraction rather than a
	 * percentage (a configured 15 arrives here as 0.15).
	 */
	private float maxDifference;
	/**
	 * Reused every step, so control() allocates nothing; attitude() writes it and mixRotors()
	 * reads it.
	 */
	private float[] commands = new float[2];

	public HelicopterModel(String path, int index, app.model.Helicopter owner, boolean isObject, boolean isMuted, boolean isRemote)
	{
		super(null, owner, path);
		QuadrocopterParameters p = new QuadrocopterParameters();
		p.loadConfiguration(new XmlConfig(path));
		Vector3f[] hubs = { p.rotorHeadPosition, p.rotorHeadPosition2, p.rotorHeadPosition3, p.rotorHeadPosition4 };
		Vector3f up = new Vector3f(0.0f, 1.0f, 0.0f);
		this.rotors = new Field[hubs.length];
		this.gears = new float[hubs.length];
		for (int i = 0; i < hubs.length; i++)
		{
			// A missing hub position puts that rotor at the origin. Even indices get +1 and odd
			// indices -1, so neighbouring rotors turn in opposite directions.
			this.rotors[i] = new Field(hubs[i] != null ? hubs[i] : new Vector3f(), up, i % 2 == 0 ? 1.0f : -1.0f, p.numberOfBlades, p.maxRadiusBlade, p.minRadiusBlade, p.chordLengthBlade, p.massBlade, p.mainRotorInertiaMultiplier, p.rotorLiftMultiplier, p.rotorTorqueMultiplier, p.airDensity);
			this.rotors[i].setNominal(p.nominalRotorOmega, p.pitchAngleMinMax[1]);
		}
		this.maxDifference = p.maxDiffRotorPercentage;
		this.accGainAngle = p.accGainAngle;
		this.accGainOmega = p.accGainOmega;
		this.accMaxAngle = p.accMaxAngle;
		this.rho = p.airDensity;
		this.faces = p.faces;
		this.aerodynamicModel = p.aerodynamicModel;
		this.pitchCurves = p.pitchCurves;
		this.throttleCurves = p.throttleCurves;
		this.minPitch = p.pitchAngleMinMax[0];
		this.maxPitch = p.pitchAngleMinMax[1];
		this.nominalOmega = p.nominalRotorOmega;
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
		// YawRateMax is configured in degrees and converted to radians here.
		this.yawRateMax = p.yawRateMax * 0.017453292f;
		this.gyroGain = p.gyroGain;
		this.gyroHeadingHoldGain = p.gyroHeadingHoldGain;
		setBody(p.mass, p.inertiaXx, p.inertiaYy, p.inertiaZz, p.inertiaXy, p.bodyPoints, p.contactStiffness, p.contactViscosity, p.contactViscosityTangential, p.frictionCoefficientX, p.frictionCoefficientZ, p.maximalContactVelocity);
		setExpoModes(p.vStabiExpoModeSwashplate, p.vStabiExpoModeYaw);
		register();
		// A remote model keeps its rotor fields but does not register them.
		if (!isRemote) {
			registerRotors();
		}
	}

	protected final void control(float step)
	{
		// Must run before mixRotors, which mixes whatever attitude() left in commands.
		attitude(this.commands);
		mixRotors(this.commands, yawCommand(step), this.maxDifference);
	}
}
