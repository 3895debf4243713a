/*
 * Reads a helicopter's physical, rotor, control-curve and stabiliser settings from an XmlConfig
 * into package-visible fields, all in one call to loadParameters. Many values are converted as
 * they are read: angles from degrees to radians, rotor speeds from revolutions per minute to
 * radians per second (factor 2π/60), and percentages to fractions. Several settings come in three
 * variants, kept at index 0 for the plain tag, 1 for the tag with suffix "2" and 2 for suffix "A".
 * Where explicit pitch or throttle curves are absent, five-point defaults are derived from values
 * read earlier, so the order of reads inside loadParameters matters.
 */
package app.heli.model;

import app.heli.control.flight.AerodynamicModel;
import app.heli.control.flight.ExpoCurve;
import app.heli.control.flight.Face;
import app.settings.XmlConfig;

import java.util.Vector;

import org.openmali.vecmath2.Vector3f;

/**
 * The internal Helicopter Model class loads the parameters from
 * the configuration and stores them in its fields.
 */
public final class HelicopterParams {
	/**
	 * Fallbacks used when GroundEffectIntensity or GroundEffectExponent are not in the
	 * configuration.
	 */
	static private float defaultGroundEffectIntensity = 1.0f;
	static private float defaultGroundEffectExponent = 1.0f;

	/**
	 * Fallback for AccMaxAngle, in degrees; loadParameters turns it into radians, so 60 becomes
	 * about 1.047.
	 */
	static private float defaultAccMaxAngle = 60.0f;

	protected boolean configurationX;
	protected float airDensity, mass;
	protected Vector3f rotorHeadPosition, rotorHeadPosition2, rotorHeadPosition3, rotorHeadPosition4, rotorHeadPosition5, rotorHeadPosition6;
	protected float inertiaXx, inertiaYy, inertiaZz, inertiaXy;
	protected Face[] faces;
	protected float[] mainRotorPosition, mainRotor2Position, mainRotor3Position, mainRotor4Position,
		mainRotor5Position, mainRotor6Position;
	protected int numberOfBlades;
	protected float chordLengthBlade, maxRadiusBlade, minRadiusBlade, massBlade;
	/**
	 * Holds two entries, minimum then maximum, converted to radians as soon as they are read.
	 */
	protected float [] pitchAngleMinMax;
	/**
	 * nominalRotorOmega and meanMaxRotorOmega are in radians per second, derived in loadParameters
	 * from the rpm tags and the throttle curves.
	 */
	protected float nominalRotorOmega, meanMaxRotorOmega, engineFrequencyRatio, mainRotorInertiaMultiplier,
		airResistanceMultiplierM, airResistanceMultiplierN, rotorTorqueMultiplier;
	protected float gearFrictionCoefficientNormal;
	protected float rotorLiftMultiplier, rotorLiftAutorotationMultiplier;
	protected float additionalLinearAirResistance, additionalLinearPitchAirResistance;
	protected float airResistanceStallFactor;
	protected float stallAngle, stallOmega, stallAngleAutorotation;
	protected float tipLossFactor, verticalClimbFactor;

	protected float stallLiftMultiplier;

	/**
	 * Each is [3][5]: rows 0, 1 and 2 take the plain, "2" and "A" variants, each with five integer
	 * points.
	 */
	protected int[][] pitchCurves, throttleCurves;
	protected int[] nickExpo, rollExpo, yawExpo, nickDualRate, rollDualRate, yawDualRate,
		nickDeadBand, rollDeadBand, yawDeadBand;
	protected float bladeSound, bladeSoundExponent, yawRateMax;
	protected float[] gyroGain, gyroHeadingHoldGain;
	protected float gyroSensorQuality, stabiNickGain, stabiNickHeadingHoldGain, stabiNickSensorQuality, stabiNickRateMax,
		stabiRollGain, stabiRollHeadingHoldGain, stabiRollSensorQuality, stabiRollRateMax, timeFactor;
	protected float[] omegaTorqueData;
	/**
	 * Stored as a fraction, so the default of 15 percent becomes 0.15.
	 */
	protected float maxDiffRotorFraction;
	protected float accGainAngle, accGainOmega, accMaxAngle;

	// tail surfaces
	float verticalTailArea;
	Vector3f verticalTailNormal;
	Vector3f verticalTailPosition;

	float horizontalTailArea;
	Vector3f horizontalTailNormal;
	Vector3f horizontalTailPosition;

	protected float contactStiffness, contactViscosity, contactViscosityTangential,
		frictionCoefficientX, frictionCoefficientZ, maximalContactVelocity;

	protected float groundEffectExponent, groundEffectIntensity;

	protected float eulerFlowMagicNumber1, eulerFlowMagicNumber2, eulerFlowMagicNumber3, eulerFlowMagicNumber4;

	/**
	 * Filled in pairs by readHookPositions during loading.
	 */
	protected Vector contactPoints = new Vector(), contactNormals = new Vector();

	public AerodynamicModel aerodynamicModel;

	/**
	 * Must run before any field is used; nothing is set at construction apart from the two empty
	 * contact vectors.
	 */
	final void loadParameters(XmlConfig config) {
		configurationX = config.getFlag("ConfigurationX", false);
		mainRotorPosition = config.getFloatArray("MainrotorPosition", ",", true);
		mainRotor2Position = config.getFloatArray("Main2rotorPosition", ",", true);
		mainRotor3Position = config.getFloatArray("Main3rotorPosition", ",", true);
		mainRotor4Position = config.getFloatArray("Main4rotorPosition", ",", true);
		mainRotor5Position = config.getFloatArray("Main5rotorPosition", ",", true);
		mainRotor6Position = config.getFloatArray("Main6rotorPosition", ",", true);
		timeFactor = config.getFloat("TimeFactor", false, 1.0F);
		airDensity = config.getFloat("RhoAir", false, 1.209F);
		mass = config.getFloat("Mass", true, 0.0F);
		inertiaXx = config.getFloat("Ixx", true, 0.0F);
		inertiaYy = config.getFloat("Iyy", true, 0.0F);
		inertiaZz = config.getFloat("Izz", true, 0.0F);
		inertiaXy = config.getFloat("Ixy", true, 0.0F);
		rotorHeadPosition = config.getVector3f("RotorHeadPosition");

		numberOfBlades = config.getInt("NumberOfBlades", true, 0);
		maxRadiusBlade = config.getFloat("MaxRadiusBlade", true, 0.0F);
		minRadiusBlade = config.getFloat("MinRadiusBlade", true, 0.0F);
		chordLengthBlade = config.getFloat("ChordLengthBlade", true, 0.0F);
		massBlade = config.getFloat("MassBlade", true, 0.0F);

		rotorHeadPosition2 = config.getVector3f("RotorHeadPosition2");
		rotorHeadPosition3 = config.getVector3f("RotorHeadPosition3");
		rotorHeadPosition4 = config.getVector3f("RotorHeadPosition4");
		rotorHeadPosition5 = config.getVector3f("RotorHeadPosition5");
		rotorHeadPosition6 = config.getVector3f("RotorHeadPosition6");

		this.mainRotorInertiaMultiplier = config.getFloat("MultiplicatorMainRotorInertia", false, 1.0f);

		pitchAngleMinMax = config.getFloatArray("PitchAngleMinMax", ",", true);
		// Converted here because the default pitch curve below uses these values in radians.
		pitchAngleMinMax[0] *=  Math.PI / 180.0;
		pitchAngleMinMax[1] *=  Math.PI / 180.0;

		nickExpo = loadIntVariants(config, "NickExpo", 0);
		nickDualRate = loadIntVariants(config, "NickDualRate", 100);
		nickDeadBand = loadIntVariants(config, "NickDeadBand", 0);
		rollExpo = loadIntVariants(config, "RollExpo", 0);
		rollDualRate = loadIntVariants(config, "RollDualRate", 100);
		rollDeadBand = loadIntVariants(config, "RollDeadBand", 0);

		float minPitch = pitchAngleMinMax[0];
		float maxPitch = pitchAngleMinMax[1];
		pitchCurves = new int[3][5];
		// An explicit curve needs exactly five values; otherwise a default is built from rate and
		// expo.
		if (config.hasTag("PitchCurve")) {
			int[] curve = loadCurve(config, "PitchCurve");
			for (int i = 0; i < 5; i++) pitchCurves[0][i] = curve[i];
		} else {
			int rate = config.getInt("PitchDualRate", false, 100);
			int expo = config.getInt("PitchExpo", false,   0);
			// curve inputs are normalised to the maximum pitch
			float pitchScale = maxPitch;
			// With a negative minimum, point 2 sits at zero pitch and the points to either side
			// are spaced by half steps. Example: min -10°, max 12° gives inputs 0, 0.5 and 1 for
			// points 2 to 4, and -0.417 and -0.833 for points 1 and 0.
			if (minPitch < 0) {
				for (int i = 2; i < 5; i++) {
					float xx = (i-2)*0.5f;
					xx *= maxPitch/pitchScale;
					pitchCurves[0][i] = (int) (100.0f * ExpoCurve.apply(xx, rate, expo, 0));
				}
				for (int i = 1; i < 3; i++) {
					float xx = (i)*0.5f;
					xx *= minPitch/pitchScale;
					pitchCurves[0][2-i] = (int) (100.0f * ExpoCurve.apply(xx, rate, expo, 0));
				}
			} else {
				// With a non-negative minimum the five inputs are spread evenly from min to max,
				// so min 0 gives 0, 0.25, 0.5, 0.75 and 1.
				for (int i = 0; i < 5; i++) {
					pitchCurves[0][i] = (int) (100.0f * ExpoCurve.apply((minPitch + 0.25f * i * (maxPitch - minPitch)) / pitchScale, rate, expo, 0));
				}
			}
		}
		// Missing second and autorotation curves copy the first row, whether it was loaded or
		// derived.
		if (config.hasTag("PitchCurve2")) {
			int[] curve = loadCurve(config, "PitchCurve2");
			for (int i = 0; i < 5; i++) pitchCurves[1][i] = curve[i];
		} else {
			for (int i = 0; i < 5; i++) pitchCurves[1][i] = pitchCurves[0][i];
		}
		if (config.hasTag("PitchCurveA")) {
			int[] curve = loadCurve(config, "PitchCurveA");
			for (int i = 0; i < 5; i++) pitchCurves[2][i] = curve[i];
		} else {
			for (int i = 0; i < 5; i++) pitchCurves[2][i] = pitchCurves[0][i];
		}

		/* Information about rotor rpms */
		float meanRotorOmega1 = 0;
		float meanRotorOmega2 = 0;  // rotor speed for the second throttle curve

		// The single-value form sets only the nominal speed; meanRotorOmega1 and meanRotorOmega2
		// stay 0, so the throttle defaults below fall back to 30 and 70.
		if (config.hasTag("RotorRevPerMin100")) {
			nominalRotorOmega = config.getFloat("RotorRevPerMin100", true, 0.0F);
			nominalRotorOmega *= 2.0 * Math.PI/60.0;
		} else {
			float[] revs = config.getFloatArray("RotorRevPerMin", ",", true);
			float rr0;
			// With neither tag usable, 1800 rpm is taken and a message goes to stderr; one given
			// value is reused for the second speed.
			if (revs.length < 1) {
				System.err.println("Value for RotorRevPerMin and RotorRevPerMin100 is missing");
				rr0 = 1800;
			} else {
				rr0 = revs[0];
			}
			float rr2;
			if (revs.length > 1) rr2 = revs[1];
			else rr2 = rr0;
			// Example: revs 1500,1700 give about 157.1 and 178.0 rad/s, and a nominal speed of
			// about 209.4 rad/s, i.e. 2000 rpm.
			meanRotorOmega1 = (float) (rr0 * (2.0 * Math.PI/60.0));
			meanRotorOmega2 = (float) (rr2 * (2.0 * Math.PI/60.0));
			// meanRotorOmega2 corresponds to a typical throttle value of 85%
			nominalRotorOmega =  meanRotorOmega2 / 0.85f;
		}

		throttleCurves = new int[3][5];
		if (config.hasTag("ThrottleCurve")) {
			int[] curve = loadCurve(config, "ThrottleCurve");
			for (int i = 0; i < 5; i++) throttleCurves[0][i] = curve[i];
		} else {
			int rspeed = 30;
			// Maps the speed ratio onto the -100..100 stick range: omega/nominal of 0.75 (1500 of
			// 2000 rpm) gives 100·(-1+1.5) = 50.
			if (meanRotorOmega1 > 0)
				rspeed = Math.round(100.0f * (-1.0f + meanRotorOmega1 * 2.0f / nominalRotorOmega));
			for (int i = 0; i < 5; i++) {
				throttleCurves[0][i] = rspeed;
			}
		}
		if (config.hasTag("ThrottleCurve2")) {
			int[] curve = loadCurve(config, "ThrottleCurve2");
			for (int i = 0; i < 5; i++) throttleCurves[1][i] = curve[i];
		} else {
			// With the speeds derived above the ratio is always 0.85, which gives 70, the same as
			// the fallback.
			int rspeed = 70;
			if (meanRotorOmega2 > 0)
				rspeed = Math.round(100.0f * (-1.0f + meanRotorOmega2 * 2.0f / nominalRotorOmega));
			for (int i = 0; i < 5; i++) {
				throttleCurves[1][i] = rspeed;
			}
		}
		if (config.hasTag("ThrottleCurveA")) {
			int[] curve = loadCurve(config, "ThrottleCurveA");
			for (int i = 0; i < 5; i++) throttleCurves[2][i] = curve[i];
		} else {
			// A missing autorotation throttle curve is held fully at -100 on all five points.
			for (int i = 0; i < 5; i++) throttleCurves[2][i] = -100;
		}
		// Raises each mean speed to the highest point of its curve, where -100 maps to 0 and 100
		// to the nominal speed; a point of 70 gives 0.85·nominal. Speeds are only raised, never
		// lowered.
		for (int i = 0; i < 5; i++) {
			if (0.005 * (throttleCurves[0][i] + 100) * nominalRotorOmega > meanRotorOmega1)
				meanRotorOmega1 = 0.005f * (throttleCurves[0][i] + 100) * nominalRotorOmega;
			if (0.005 * (throttleCurves[1][i] + 100) * nominalRotorOmega > meanRotorOmega2)
				meanRotorOmega2 = 0.005f * (throttleCurves[1][i] + 100) * nominalRotorOmega;
		}
		meanMaxRotorOmega = 0.5f * (meanRotorOmega1 + meanRotorOmega2);

		rotorLiftMultiplier = config.getFloat("MultiplicatorRotorLift", true, 0.0F);
		rotorLiftAutorotationMultiplier = config.getFloat("MultiplicatorRotorLiftAutorotation", true, 0.0F);

		airResistanceMultiplierM =  config.getFloat("MultiplicatorAirResistanceM", true, 0.0F);
		airResistanceMultiplierN =  config.getFloat("MultiplicatorAirResistanceN", true, 0.0F);
		stallAngle = config.getFloat("StallAngle", false, 0.0F);
		// The autorotation stall angle defaults to StallAngle while both are still in degrees,
		// before either is converted.
		stallAngleAutorotation = config.getFloat("StallAngleAutorotation", false, stallAngle);
		// Only positive angles are converted; zero or negative values stay as read.
		if (stallAngle > 0.0f) stallAngle *= Math.PI/180.0f;
		if (stallAngleAutorotation > 0.0f) stallAngleAutorotation *= Math.PI/180.0f;
		// The default turns meanMaxRotorOmega back into rpm, so after the next line the default
		// stall speed equals meanMaxRotorOmega.
		stallOmega = config.getFloat("StallRevPerMin", false, meanMaxRotorOmega*30.0f/3.1415927f);
		stallOmega *= 2.0 * Math.PI/60.0;

		config.getFloat("MultiplicatorNickRollPower", true, 0.0F);
		additionalLinearAirResistance = config.getFloat("AdditionalLinearAirResistance", false, 0.0F);
		additionalLinearPitchAirResistance = config.getFloat("AdditionalLinearPitchAirResistance", false, 0.0F);

		airResistanceStallFactor = config.getFloat("FactorAirResistanceDuringStall", false, 1.0F);

		groundEffectExponent = config.getFloat("GroundEffectExponent", false, defaultGroundEffectExponent);
		groundEffectIntensity = config.getFloat("GroundEffectIntensity", false, defaultGroundEffectIntensity);

		tipLossFactor = config.getFloat("TipLossFactor", false, 1.0f);
		verticalClimbFactor = config.getFloat("VerticalClimbFactor", false, 1.0f);

		rotorTorqueMultiplier =  config.getFloat("MultiplicatorRotorTorque", true, 0.0F);
		eulerFlowMagicNumber1 = config.getFloat("EulerFlowMagicNumber1", true, 0.0F);
		eulerFlowMagicNumber2 = config.getFloat("EulerFlowMagicNumber2", true, 0.0F);
		eulerFlowMagicNumber3 = config.getFloat("EulerFlowMagicNumber3", false, 1.0f);
		eulerFlowMagicNumber4= config.getFloat("EulerFlowMagicNumber4", false, 1.0f);

		stallLiftMultiplier = config.getFloat("MultiplicatorStallLift", false, 1.0f);

		yawRateMax =  config.getFloat("YawRateMax", true, 0.0F);

		gyroGain = loadFloatVariants(config, "GyroGain");
		gyroHeadingHoldGain =  loadFloatVariants(config, "GyroHeadingHoldGain");
		gyroSensorQuality = config.getFloat("GyroSensorQuality", true, 0.0F);

		yawExpo = loadIntVariants(config, "YawExpo", 0);
		yawDualRate = loadIntVariants(config, "YawDualRate", 100);
		yawDeadBand = loadIntVariants(config, "YawDeadBand", 0);

		engineFrequencyRatio = config.getFloat("EngineFrequencyRatio", true, 0.0F);
		omegaTorqueData =  config.getFloatArray("OmegaTorqueData", ",", true);
		gearFrictionCoefficientNormal = config.getFloat("GearFrictionCoefficientNormal", true, 0.0F);

		maxDiffRotorFraction =  0.01f * config.getFloat("MaxDiffRotorPercentage", false, 15.0f);

		// This call is given false, and a null result leads to the second lookup below.
		faces = config.getFaceList("Faces", false);

		// check whether <Faces> tag is used
		if (faces == null) {
			faces = config.getFaces();
		}

		verticalTailArea = config.getFloat("VerticalTailArea", true, 0.0F);
		verticalTailNormal = config.getVector3f("VerticalTailNormal");
		verticalTailPosition = config.getVector3f("VerticalTailPosition");
		horizontalTailArea = config.getFloat("HorizontalTailArea", true, 0.0F);
		horizontalTailNormal = config.getVector3f("HorizontalTailNormal");
		horizontalTailPosition = config.getVector3f("HorizontalTailPosition");
		contactStiffness = config.getFloat("ContactStiffness", true, 0.0F);
		contactViscosity = config.getFloat("ContactViscosity", true, 0.0F);
		// Tangential viscosity defaults to the normal one, so contactViscosity has to be read
		// first.
		contactViscosityTangential = config.getFloat("ContactViscosityTangential", false, contactViscosity);
		frictionCoefficientX = config.getFloat("FrictionCoefficientX", false, 0.3F);
		frictionCoefficientZ = config.getFloat("FrictionCoefficientZ", false, 1.0F);
		maximalContactVelocity = config.getFloat("MaximalContactVelocity", false, 5.0F);

		bladeSound = config.getFloat("BladeSound", false, 0.0f);
		bladeSoundExponent = config.getFloat("BladeSoundExpo", false, 2.0f);

		config.readHookPositions(contactPoints, contactNormals);

		// stabilization systems
		stabiNickGain = config.getFloat("StabiNickGain", false, 0.0F);
		stabiNickHeadingHoldGain = config.getFloat("StabiNickHeadingHoldGain", false, 0.0F);
		stabiNickSensorQuality = config.getFloat("StabiNickSensorQuality", false, 0.0F);
		stabiNickRateMax = config.getFloat("StabiNickRateMax", false, 0.0F);
		// Multiplied by 2π, so a configured value of 1 is stored as about 6.283.
		stabiNickRateMax *= 2.0 * Math.PI;
		stabiRollGain = config.getFloat("StabiRollGain", false, 0.0F);
		stabiRollHeadingHoldGain = config.getFloat("StabiRollHeadingHoldGain", false, 0.0F);
		stabiRollSensorQuality = config.getFloat("StabiRollSensorQuality", false, 0.0F);
		stabiRollRateMax = config.getFloat("StabiRollRateMax", false, 0.0F);
		stabiRollRateMax *= 2.0 * Math.PI;

		// The aerodynamic model reads its own settings from the same configuration.
		aerodynamicModel=new AerodynamicModel();
		aerodynamicModel.load(config);

		accGainAngle = config.getFloat("AccGainAngle", true, 0.0F);
		accGainOmega = config.getFloat("AccGainOmega", true, 0.0F);
		// Degrees to radians.
		accMaxAngle = config.getFloat("AccMaxAngle", false, defaultAccMaxAngle)/180.0f * (float) Math.PI;
	}

	/**
	 * Builds the three variants; the "2" and "A" tags fall back to the plain tag's value, which
	 * falls back to defaultValue. Example: NickDualRate 80 with only NickDualRateA 60 gives {80,
	 * 80, 60}.
	 */
	private static int[] loadIntVariants(XmlConfig config, String tag, int defaultValue) {
		int value = config.getInt(tag, false, defaultValue);
		int[] res = new int[3];
		res[0] = config.getInt(tag, false, value);
		res[1] = config.getInt(tag + "2", false, value);
		res[2] = config.getInt(tag + "A", false, value);
		return res;
	}

	/**
	 * Any length other than five is reported on stdout and replaced by five zeros, so callers can
	 * always copy indices 0 to 4.
	 */
	private static int[] loadCurve(XmlConfig config, String tag) {
		int[] res = config.getIntArray(tag, ",", true);
		if (res.length != 5) {
			System.out.println("Problems while reading tag " + tag + ". Expecting 5 values");
			res = new int[5];
		}
		return res;
	}

	/**
	 * The plain tag is read with flag true and default 0; the "2" and "A" variants fall back to it
	 * when absent.
	 */
	private static float[] loadFloatVariants(XmlConfig config, String tag) {
		float[] res = new float[3];
		res[0] = config.getFloat(tag, true, 0.0F);
		res[1] = config.getFloat(tag+"2", false, res[0]);
		res[2] = config.getFloat(tag+"A", false, res[0]);
		return res;
	}
}
