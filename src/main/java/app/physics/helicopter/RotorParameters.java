package app.physics.helicopter;

import app.heli.control.flight.AerodynamicModel;
import app.heli.control.flight.ExpoCurve;
import app.heli.control.flight.Face;
import app.settings.XmlConfig;

import java.util.Vector;

import org.openmali.vecmath2.Vector3f;

/**
 * The flight parameters of a helicopter with one main rotor and a tail rotor, read from its model file.
 * Angles are given in degrees and held in radians, rotor speeds given in revolutions per minute and held in rad/s.
 */
public final class RotorParameters
{
	/**
	 * π/180 turns degrees into radians, and 2π/60 turns revolutions per minute into rad/s; for
	 * example, 1800 rpm becomes 188.5 rad/s.
	 */
	private static final float DEGREES = 0.017453292f;
	private static final float RPM = 0.10471976f;

	protected float rhoAir;
	protected float mass;
	protected float inertiaXx, inertiaYy, inertiaZz, inertiaXy;
	protected Vector3f rotorHeadPosition;
	protected int numberOfBlades;
	protected float maxRadiusBlade, minRadiusBlade, chordLengthBlade, massBlade;
	protected float mainRotorInertiaMultiplier;
	protected int senseOfOrientation;
	protected float rotorLiftMultiplier, rotorTorqueMultiplier;
	protected float[] pitchAngleMinMax, bladeRollAngleMinMax, bladeNickAngleMinMax;
	protected int[][] pitchCurves, throttleCurves;
	protected float rotorOmega;
	protected int[] nickExpo, rollExpo, yawExpo, nickDualRate, rollDualRate, yawDualRate, nickDeadBand, rollDeadBand, yawDeadBand;

	protected Vector3f tailRotorPosition;
	protected int tailRotorBlades;
	protected float tailRotorRadius, tailRotorChord, tailRotorMassBlade, tailRotorGearRatio, tailPitchAngleMax;

	protected float yawRateMax;
	protected float[] gyroGain, gyroHeadingHoldGain;
	protected float stabiNickGain, stabiNickRateMax, stabiRollGain, stabiRollRateMax;
	protected float vStabiPitchFactor;
	protected int vStabiExpoModeSwashplate, vStabiExpoModeYaw;

	protected Face[] faces;
	protected float contactStiffness, contactViscosity, contactViscosityTangential, frictionCoefficientX, frictionCoefficientZ, maximalContactVelocity;
	protected Vector contactPoints = new Vector(), contactNormals = new Vector();

	public AerodynamicModel aerodynamicModel;

	final void load(XmlConfig cfg)
	{
		// Tags read with true as the second argument are required. The third argument is the
		// default used when a tag is absent.
		rhoAir = cfg.getFloat("RhoAir", false, 1.209f);
		mass = cfg.getFloat("Mass", true, 0.0f);
		inertiaXx = cfg.getFloat("Ixx", true, 0.0f);
		inertiaYy = cfg.getFloat("Iyy", true, 0.0f);
		inertiaZz = cfg.getFloat("Izz", true, 0.0f);
		inertiaXy = cfg.getFloat("Ixy", false, 0.0f);
		rotorHeadPosition = cfg.getVector3f("RotorHeadPosition");
		numberOfBlades = cfg.getInt("NumberOfBlades", true, 0);
		maxRadiusBlade = cfg.getFloat("MaxRadiusBlade", true, 0.0f);
		minRadiusBlade = cfg.getFloat("MinRadiusBlade", true, 0.0f);
		chordLengthBlade = cfg.getFloat("ChordLengthBlade", true, 0.0f);
		massBlade = cfg.getFloat("MassBlade", true, 0.0f);
		mainRotorInertiaMultiplier = cfg.getFloat("MultiplicatorMainRotorInertia", false, 1.0f);
		// Only the sign is kept, so any negative value becomes -1 and zero or any positive value
		// becomes 1.
		senseOfOrientation = cfg.getInt("SenseOfOrientation", false, 1) < 0 ? -1 : 1;
		rotorLiftMultiplier = cfg.getFloat("MultiplicatorRotorLift", false, 1.0f);
		rotorTorqueMultiplier = cfg.getFloat("MultiplicatorRotorTorque", false, 1.0f);
		// These arrays are converted in place. Elements 0 and 1 of the pitch range are read below,
		// so the tag needs at least two values.
		pitchAngleMinMax = degrees(cfg.getFloatArray("PitchAngleMinMax", ",", true));
		bladeRollAngleMinMax = degrees(cfg.getFloatArray("BladeRollAngleMinMax", ",", true));
		bladeNickAngleMinMax = degrees(cfg.getFloatArray("BladeNickAngleMinMax", ",", true));

		nickExpo = readIntTriple(cfg, "NickExpo", 0);
		nickDualRate = readIntTriple(cfg, "NickDualRate", 100);
		nickDeadBand = readIntTriple(cfg, "NickDeadBand", 0);
		rollExpo = readIntTriple(cfg, "RollExpo", 0);
		rollDualRate = readIntTriple(cfg, "RollDualRate", 100);
		rollDeadBand = readIntTriple(cfg, "RollDeadBand", 0);
		yawExpo = readIntTriple(cfg, "YawExpo", 0);
		yawDualRate = readIntTriple(cfg, "YawDualRate", 100);
		yawDeadBand = readIntTriple(cfg, "YawDeadBand", 0);

		// pitch curves in percent of the largest pitch; by default from pitch dual rate and expo over the pitch range
		pitchCurves = new int[3][];
		if (cfg.hasTag("PitchCurve"))
		{
			pitchCurves[0] = readCurve(cfg, "PitchCurve");
		}
		else
		{
			int rate = cfg.getInt("PitchDualRate", false, 100);
			int expo = cfg.getInt("PitchExpo", false, 0);
			float min = pitchAngleMinMax[0];
			float max = pitchAngleMinMax[1];
			pitchCurves[0] = new int[5];
			for (int i = 0; i < 5; i++)
			{
				// With a negative minimum, the five points are min/max, min/(2 max), 0, 0.5 and 1.
				// For example, -10° to 10° gives -1, -0.5, 0, 0.5, 1. Otherwise the points are
				// evenly spaced from min/max to 1, so 0° to 12° gives 0, 0.25, 0.5, 0.75, 1.
				float x = min < 0.0f ? (i < 2 ? 0.5f * (2 - i) * min / max : 0.5f * (i - 2)) : (min + 0.25f * i * (max - min)) / max;
				// The cast truncates toward zero, so 99.7 becomes 99 and -99.7 becomes -99.
				pitchCurves[0][i] = (int) (100.0f * ExpoCurve.apply(x, rate, expo, 0));
			}
		}
		// The arrays are cloned so that the three flight-mode curves are separate arrays and do
		// not share storage.
		pitchCurves[1] = cfg.hasTag("PitchCurve2") ? readCurve(cfg, "PitchCurve2") : pitchCurves[0].clone();
		pitchCurves[2] = cfg.hasTag("PitchCurveA") ? readCurve(cfg, "PitchCurveA") : pitchCurves[0].clone();

		// throttle curves: the rotor speed in percent of the nominal speed, mapped to -100..100
		float rpm0 = 0.0f, rpm1 = 0.0f;
		if (cfg.hasTag("RotorRevPerMin100"))
		{
			// When this tag is present, rpm0 and rpm1 stay 0, so the throttle curves fall back to
			// flat 30 and 70.
			rotorOmega = cfg.getFloat("RotorRevPerMin100", true, 0.0f) * RPM;
		}
		else
		{
			float[] revs = cfg.getFloatArray("RotorRevPerMin", ",", true);
			if (revs.length < 1)
			{
				System.err.println("Value for RotorRevPerMin and RotorRevPerMin100 is missing");
				// Without either tag, both speeds default to 1800 rpm.
				revs = new float[] { 1800, 1800 };
			}
			rpm0 = revs[0] * RPM;
			rpm1 = (revs.length > 1 ? revs[1] : revs[0]) * RPM;
			// The second speed is taken as 85% of the nominal speed. For example, 1800 rpm gives
			// 188.5 rad/s and a nominal speed of 221.8 rad/s.
			rotorOmega = rpm1 / 0.85f;
		}
		throttleCurves = new int[3][];
		// A speed of p times the nominal speed maps to 100·(2p − 1). With rpm0 at 85% this gives
		// 70, and 50% would give 0.
		throttleCurves[0] = cfg.hasTag("ThrottleCurve") ? readCurve(cfg, "ThrottleCurve") : flat(rpm0 > 0.0f ? Math.round(100.0f * (-1.0f + 2.0f * rpm0 / rotorOmega)) : 30);
		throttleCurves[1] = cfg.hasTag("ThrottleCurve2") ? readCurve(cfg, "ThrottleCurve2") : flat(rpm1 > 0.0f ? Math.round(100.0f * (-1.0f + 2.0f * rpm1 / rotorOmega)) : 70);
		throttleCurves[2] = cfg.hasTag("ThrottleCurveA") ? readCurve(cfg, "ThrottleCurveA") : flat(-100);

		tailRotorPosition = cfg.getVector3f("TailRotorPosition");
		tailRotorBlades = cfg.getInt("TailRotorBlades", false, 2);
		// The tail rotor defaults scale from the main rotor, so the main rotor values must be read
		// before this point.
		tailRotorRadius = cfg.getFloat("TailRotorRadius", false, 0.2f * maxRadiusBlade);
		tailRotorChord = cfg.getFloat("TailRotorChord", false, 0.5f * chordLengthBlade);
		tailRotorMassBlade = cfg.getFloat("TailRotorMassBlade", false, 0.05f * massBlade);
		tailRotorGearRatio = cfg.getFloat("TailRotorGearRatio", false, 4.5f);
		tailPitchAngleMax = cfg.getFloat("TailPitchAngleMax", false, 20.0f) * DEGREES;

		// Degrees per second become radians per second.
		yawRateMax = cfg.getFloat("YawRateMax", true, 0.0f) * DEGREES;
		gyroGain = readFloatTriple(cfg, "GyroGain");
		gyroHeadingHoldGain = readFloatTriple(cfg, "GyroHeadingHoldGain");
		stabiNickGain = cfg.getFloat("StabiNickGain", false, 0.0f);
		// Multiplying by 2π turns revolutions into radians.
		stabiNickRateMax = cfg.getFloat("StabiNickRateMax", false, 0.0f) * 6.2831855f;
		stabiRollGain = cfg.getFloat("StabiRollGain", false, 0.0f);
		stabiRollRateMax = cfg.getFloat("StabiRollRateMax", false, 0.0f) * 6.2831855f;
		vStabiPitchFactor = cfg.getFloat("VStabiPitchFactor", false, 1.0f);
		vStabiExpoModeSwashplate = cfg.getInt("VStabiExpoModeSwashplate", false, 0);
		vStabiExpoModeYaw = cfg.getInt("VStabiExpoModeYaw", false, 0);

		faces = cfg.getFaceList("Faces", false);
		if (faces == null)
		{
			// When there is no "Faces" list, the faces come from getFaces() instead.
			faces = cfg.getFaces();
		}
		contactStiffness = cfg.getFloat("ContactStiffness", true, 0.0f);
		contactViscosity = cfg.getFloat("ContactViscosity", true, 0.0f);
		// The tangential viscosity defaults to the normal viscosity, which must therefore already
		// be read.
		contactViscosityTangential = cfg.getFloat("ContactViscosityTangential", false, contactViscosity);
		frictionCoefficientX = cfg.getFloat("FrictionCoefficientX", false, 0.3f);
		frictionCoefficientZ = cfg.getFloat("FrictionCoefficientZ", false, 1.0f);
		maximalContactVelocity = cfg.getFloat("MaximalContactVelocity", false, 5.0f);
		cfg.readHookPositions(contactPoints, contactNormals);

		aerodynamicModel = new AerodynamicModel();
		// The aerodynamic model reads its own tags from the same config.
		aerodynamicModel.load(cfg);
	}

	private static float[] degrees(float[] values)
	{
		for (int i = 0; i < values.length; i++)
		{
			// This changes the caller's array and returns that same array.
			values[i] *= DEGREES;
		}
		return values;
	}

	private static int[] flat(int value)
	{
		// All curves have five points, and flat ones repeat a single value.
		return new int[] { value, value, value, value, value };
	}

	// the tag and its "2" and "A" variants, which default to the first
	private static int[] readIntTriple(XmlConfig cfg, String tag, int defaultValue)
	{
		// The "2" and "A" variants default to the first value, whether that value came from the
		// file or from defaultValue.
		int value = cfg.getInt(tag, false, defaultValue);
		return new int[] { value, cfg.getInt(tag + "2", false, value), cfg.getInt(tag + "A", false, value) };
	}

	private static float[] readFloatTriple(XmlConfig cfg, String tag)
	{
		// A missing first tag gives 0 for all three values.
		float value = cfg.getFloat(tag, false, 0.0f);
		return new float[] { value, cfg.getFloat(tag + "2", false, value), cfg.getFloat(tag + "A", false, value) };
	}

	private static int[] readCurve(XmlConfig cfg, String tag)
	{
		int[] curve = cfg.getIntArray(tag, ",", true);
		// A curve without exactly five values is only logged and then replaced by five zeros.
		if (curve.length != 5)
		{
			System.out.println("Problems while reading tag " + tag + ". Expecting 5 values");
			curve = new int[5];
		}
		return curve;
	}
}
