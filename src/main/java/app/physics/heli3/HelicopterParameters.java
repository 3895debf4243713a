/*
 * Reads a helicopter's mass, inertia, rotor, blade, control-curve, gyro, stabilizer, tail-surface
 * and ground-contact settings from an XmlConfig into package-visible fields, converting angles to
 * radians and rotor speeds to radians per second as it goes. A single call to load fills the
 * fields in a fixed order, because later defaults depend on earlier values: the pitch range feeds
 * the default pitch curves, the rotor speed feeds the default throttle curves and the average
 * rotor speed, and that average gives the default stall speed. Per-axis settings are stored as
 * three-element arrays drawn from a base tag plus its "2" and "A" variants, and the pitch and
 * throttle tables as three rows of five points built the same way. The static helpers at the end
 * read these triples and five-point curves.
 */
package app.physics.heli3;

import app.heli.control.flight.AerodynamicModel;
import app.heli.control.flight.ExpoCurve;
import app.heli.control.flight.Face;
import app.settings.XmlConfig;

import java.util.Arrays;
import java.util.Vector;

import org.openmali.vecmath2.Vector3f;

public final class HelicopterParameters {
	/**
	 * Fallbacks for GroundEffectIntensity and GroundEffectExponent when those tags are absent;
	 * being static, one value serves every instance.
	 */
	private static float defaultGroundEffectIntensity = 1;
	private static float defaultGroundEffectExponent = 1;

	protected float rhoAir;
	protected float mass;
	
	protected Vector3f rotorHeadPosition;
	protected Vector3f rotorHeadPosition2;
	protected Vector3f rotorHeadPosition3;
	
	protected float inertiaXx;
	protected float inertiaYy;
	protected float inertiaZz;
	protected float inertiaXy;
				
	protected Face[] faces;
	
	protected float[] mainRotorPosition;
	protected float[] mainRotor2Position;
	protected float[] mainRotor3Position;
	protected float tailRotorBrokenAirResistanceMultiplier;
	
	protected int numberOfBlades;
	protected float chordLengthBlade;
	protected float maxRadiusBlade;
	protected float minRadiusBlade;
	protected float massBlade;
	/**
	 * Lowest and highest blade pitch; load scales both entries in place from degrees to radians,
	 * so once loaded they hold radians.
	 */
	protected float[] pitchAngleMinMax;
	
	/**
	 * Rotor speed in rad/s that a throttle value of +100 maps to.
	 */
	protected float rotorAngularSpeed;
	/**
	 * Mean of the highest rotor speeds reached by throttle rows 0 and 1, in rad/s.
	 */
	protected float averageRotorOmega;
	
	protected float engineFrequencyRatio;
	
	protected float multiplicatorMainRotorInertia;
	protected float airResistanceMultiplierM, airResistanceMultiplierN, rotorTorqueMultiplier;
	protected float gearFrictionCoefficientNormal;
	protected float rotorLiftMultiplier, rotorLiftAutorotationMultiplier, additionalLinearAirResistance, additionalLinearPitchAirResistance;
	protected float factorAirResistanceDuringStall, stallAngle, stallOmega, stallAngleAutorotation;
	protected float tipLossFactor;
	protected float verticalClimbFactor;
	
	protected float stallLiftMultiplier;
	

	/**
	 * Each table has three rows of five points: row 0 from the base tag, row 1 from the "2" tag
	 * and row 2 from the "A" tag.
	 */
	protected int pitchCurves[][], throttleCurves[][];
	/**
	 * Three entries per axis, filled by loadIntTriple from the base tag and its "2" and "A"
	 * variants.
	 */
	protected int nickExpo[], rollExpo[], yawExpo[];
	protected int nickDualRate[], rollDualRate[], yawDualRate[];
	protected int nickDeadBand[], rollDeadBand[], yawDeadBand[];
	
	protected float bladeSound;
	protected float bladeSoundExpo;
	
	protected float yawRateMax;
	protected float gyroGain[], gyroHeadingHoldGain[], gyroSensorQuality;
	protected float stabiNickGain, stabiNickHeadingHoldGain, stabiNickSensorQuality, stabiNickRateMax,
		stabiRollGain, stabiRollHeadingHoldGain, stabiRollSensorQuality, stabiRollRateMax;
	protected float timeFactor;
	protected float[] omegaTorqueData;

	
	protected float maxDiffRotorPercentage;
	
	protected float maxTailRotorAngle;
	protected float meanTailRotorAngle;

	protected float accGainAngle;
	protected float accGainOmega;
	protected float accMaxAngle;
	
	float verticalTailArea;
	Vector3f verticalTailNormal;
	Vector3f verticalTailPosition;

	float horizontalTailArea;
	Vector3f horizontalTailNormal;
	Vector3f horizontalTailPosition;
	
	protected float contactStiffness;
	protected float contactViscosity;
	protected float contactViscosityTangential;
	protected float frictionCoefficientX;
	protected float frictionCoefficientZ;
	protected float maximalContactVelocity;
	protected float groundEffectExponent;
	protected float groundEffectIntensity;
	
	protected float eulerFlowMagicNumber1;
	protected float eulerFlowMagicNumber2;
	protected float eulerFlowMagicNumber3;
	protected float eulerFlowMagicNumber4;
	
	protected float vStabiPitchFactor;
	protected int vStabiExpoModeYaw, vStabiExpoModeSwashplate;
	
	/**
	 * Filled by cfg.readHookPositions during load.
	 */
	protected Vector contactPoints = new Vector(), contactNormals= new Vector();

	public AerodynamicModel aeroModel;
	
	final void load(final XmlConfig cfg) {
		mainRotorPosition = cfg.getFloatArray("MainrotorPosition", ",", true);
		mainRotor2Position = cfg.getFloatArray("Main2rotorPosition", ",", true);
		mainRotor3Position = cfg.getFloatArray("Main3rotorPosition", ",", true);
		
		timeFactor =
			cfg.getFloat("TimeFactor", false, 1.0f);
		rhoAir =
			cfg.getFloat("RhoAir", false, 1.209f);
		mass =
			cfg.getFloat("Mass", true, 0.0f);
		inertiaXx =
			cfg.getFloat("Ixx", true, 0.0f);
		inertiaYy =
			cfg.getFloat("Iyy", true, 0.0f);
		inertiaZz =
			cfg.getFloat("Izz", true, 0.0f);
		inertiaXy =
			cfg.getFloat("Ixy", true, 0.0f);
		rotorHeadPosition =
			cfg.getVector3f("RotorHeadPosition");
		numberOfBlades =
			cfg.getInt("NumberOfBlades", true, 0);
		maxRadiusBlade =
			cfg.getFloat("MaxRadiusBlade", true, 0.0f);
		minRadiusBlade =
			cfg.getFloat("MinRadiusBlade", true, 0.0f);
		chordLengthBlade =
			cfg.getFloat("ChordLengthBlade", true, 0.0f);
		massBlade =
			cfg.getFloat("MassBlade", true, 0.0f);
		rotorHeadPosition2 =
			cfg.getVector3f("RotorHeadPosition2");
		rotorHeadPosition3 =
			cfg.getVector3f("RotorHeadPosition3");
		multiplicatorMainRotorInertia =
			cfg.getFloat("MultiplicatorMainRotorInertia", false, 1.0f);
		pitchAngleMinMax =
			cfg.getFloatArray("PitchAngleMinMax", ",", true);

		// Needs at least two values; for example "-10,10" becomes about -0.1745 and 0.1745 rad,
		// and the curve code below works on these radian values.
		pitchAngleMinMax[0] *= M;
		pitchAngleMinMax[1] *= M;
		
		nickExpo = loadIntTriple(cfg, "NickExpo", 0);
		nickDualRate = loadIntTriple(cfg, "NickDualRate", 100);
		nickDeadBand = loadIntTriple(cfg, "NickDeadBand", 0);
		rollExpo = loadIntTriple(cfg, "RollExpo", 0);
		rollDualRate = loadIntTriple(cfg, "RollDualRate", 100);
		rollDeadBand = loadIntTriple(cfg, "RollDeadBand", 0);

		float yMin = pitchAngleMinMax[0];
		float yMax = pitchAngleMinMax[1];
		float yStart = yMin;
				
		// Pitch rows are indexed like pitchCurves; only row 0 can be derived from expo and dual
		// rate, rows 1 and 2 otherwise copy it.
		int pitchTable[][] = new int[3][5];

		// sin PitchCurve: curva generada a partir del expo/dual rate
		if (cfg.hasTag("PitchCurve")) {
			int curve[] = loadFiveIntCurve(cfg, "PitchCurve");
			
			for (int i = 0; i < 5; i++)
				pitchTable[0][i] = curve[i];
		} else {
			int dualRate = cfg.getInt("PitchDualRate", false, 100);
			int expo = cfg.getInt("PitchExpo", false, 0);
		
			float y1 = yMax;
			float y0 = yStart;
			// With a negative minimum the points are built outward from the centre point 2, which
			// gets input 0. For -10..10 degrees the inputs are -1, -0.5, 0, 0.5, 1; for -5..10 the
			// left side becomes -0.5 and -0.25. Each ExpoCurve result is scaled by 100 and
			// truncated to int.
			if (y0 < 0) {
				for (int i = 2; i < 5; i++)
					pitchTable[0][i] = (int)(100 * ExpoCurve.apply(.5f* (i-2)*(yMax/y1), dualRate, expo, 0));
				for (int i = 1; i < 3; i++)
					pitchTable[0][2-i] = (int)(100 * ExpoCurve.apply(.5f*i*(y0/y1), dualRate, expo, 0));
			} else {
				// The five points sample the range evenly and divide by the maximum; for 0..10
				// degrees the inputs are 0, 0.25, 0.5, 0.75, 1.
				for (int i = 0; i < 5; i++)
					pitchTable[0][i] = (int)(100 *
						ExpoCurve.apply(((y0+i*.25f*(y1-y0))/y1), dualRate, expo, 0));
			}	
		}
		
		// Rows 1 and 2 copy row 0 point by point when their own tags are missing, so they must be
		// set after row 0.
		if (cfg.hasTag("PitchCurve2")) {
			int curve[] = loadFiveIntCurve(cfg, "PitchCurve2");
			
			for (int i = 0; i < 5; i++)
				pitchTable[1][i] = curve[i];
		} else {
			for (int i = 0; i < 5; i++)
				pitchTable[1][i] = pitchTable[0][i];
		}
		
		if (cfg.hasTag("PitchCurveA")) {
			int curve[] = loadFiveIntCurve(cfg, "PitchCurveA");
			
			for (int i = 0; i < 5; i++)
				pitchTable[2][i] = curve[i];
		} else {
			for (int i = 0; i < 5; i++)
				pitchTable[2][i] = pitchTable[0][i];
		}
		pitchCurves = pitchTable;
		
		
		//throttle
		float omegaMin = 0;
		float omegaMax1 = 0;
		float omegaMax2 = 0;
		// On this path omegaMin, omegaMax1 and omegaMax2 stay 0, so the default throttle rows fall
		// back to the fixed 30 and 70.
		if (cfg.hasTag("RotorRevPerMin100")) {
			rotorAngularSpeed =
				cfg.getFloat("RotorRevPerMin100", true, 0.0f);
			rotorAngularSpeed *= RM100;	
		} else {
			float values[] = cfg.getFloatArray("RotorRevPerMin",
				",", true);
			// An empty list falls back to 1800 rpm for both speeds after printing a warning.
			if (values.length < 1) {
				System.err.println("Value for RotorRevPerMin and RotorRevPerMin100 is missing");
				values = new float[] { 1800,1800 };
			}
			// Example "1500,1800": omegaMin and omegaMax1 are about 157.08 rad/s, omegaMax2 about
			// 188.50, and rotorAngularSpeed is 188.50/0.85, about 221.76, so the second rpm sits
			// at 85% of full speed.
			float rpm = values[0];
			float rpm2 = values.length > 1 ? values[1] : rpm;
			omegaMin = (float)(rpm*RPM);
			omegaMax1 = (float)(rpm*RPM);
			omegaMax2 = (float)(rpm2*RPM);
			rotorAngularSpeed = (float)(rpm2*RPM)/.85f;
		}
		
		
		int throttleTable[][] = new int[3][5];
		if (cfg.hasTag("ThrottleCurve")) {
			int curve[] = loadFiveIntCurve(cfg, "ThrottleCurve");
			for (int i = 0; i < 5; i++) {
				throttleTable[0][i] = curve[i];
			}
		} else {
			int throttle = 30;
			if (omegaMin > 0) {
				// Maps a speed ratio r to throttle 100*(2r-1); with the example above r is 0.7083,
				// giving 41.67, which rounds to 42.
				throttle = Math.round(100 * (-1 +2* (omegaMin / rotorAngularSpeed)));
			}
			Arrays.fill(throttleTable[0], throttle);
		}
		if (cfg.hasTag("ThrottleCurve2")) {
			int curve[] = loadFiveIntCurve(cfg, "ThrottleCurve2");
			for (int i = 0; i < 5; i++) {
				throttleTable[1][i] = curve[i];
			}
		} else {
			int throttle = 70;
			if (omegaMax2 > 0) {
				// For the RotorRevPerMin path the ratio is always 0.85, so this yields 70, the
				// same as the fixed default.
				throttle = Math.round(100 * (-1 +2* (omegaMax2/ rotorAngularSpeed)));
			}
			Arrays.fill(throttleTable[1], throttle);
		}
		if (cfg.hasTag("ThrottleCurveA")) {
			int curve[] = loadFiveIntCurve(cfg, "ThrottleCurveA");
			for (int i = 0; i < 5; i++) {
				throttleTable[2][i] = curve[i];
			}
		} else {
			// Row 2 defaults to -100 on all points and, unlike rows 0 and 1, is not scanned by the
			// loop below.
			Arrays.fill(throttleTable[2], -100);
		}
		// Throttle t maps to speed 0.005*(t+100)*rotorAngularSpeed, so -100 gives 0 and +100 gives
		// full speed; each max is raised to the highest point of its row. With the example, 42
		// gives about 157.46, which replaces omegaMax1. The test runs in double while the stored
		// value is float.
		for (int i = 0; i < 5; i++) {
			if ((.005*(throttleTable[0][i]+100)*rotorAngularSpeed) > omegaMax1)
				omegaMax1 = (.005f*(throttleTable[0][i]+100)*rotorAngularSpeed);
			if ((.005*(throttleTable[1][i]+100)*rotorAngularSpeed) > omegaMax2)
				omegaMax2 = (.005f*(throttleTable[1][i]+100)*rotorAngularSpeed);
		}
		// Must come before stallOmega, which uses it as its default.
		averageRotorOmega = .5f*(omegaMax1+omegaMax2);
		throttleCurves = throttleTable;
		
		
		
		rotorLiftMultiplier =
			cfg.getFloat("MultiplicatorRotorLift", true, 0.0f);
		rotorLiftAutorotationMultiplier =
			cfg.getFloat("MultiplicatorRotorLiftAutorotation", true, 0.0f);
		airResistanceMultiplierM =
			cfg.getFloat("MultiplicatorAirResistanceM", true, 0.0f);
		airResistanceMultiplierN =
			cfg.getFloat("MultiplicatorAirResistanceN", true, 0.0f);
		stallAngle =
			cfg.getFloat("StallAngle", false, 0);
		// Defaults to the raw StallAngle before conversion, so both angles go through the same
		// degree-to-radian step below.
		stallAngleAutorotation =
			cfg.getFloat("StallAngleAutorotation", false, stallAngle);
		// Zero or negative angles are kept unconverted.
		if (stallAngle > 0) stallAngle *= M;
		if (stallAngleAutorotation > 0) stallAngleAutorotation *= M;
		// StallRevPerMin is in rev/min; the default turns averageRotorOmega back into rev/min, and
		// the multiplication by RPM then restores it to rad/s.
		stallOmega = cfg.getFloat("StallRevPerMin", false, averageRotorOmega*30/(float)Math.PI);
		stallOmega *= RPM;
		
		cfg.getFloat("MultiplicatorNickRollPower", true, 0.0f);
		
		additionalLinearAirResistance =
			cfg.getFloat("AdditionalLinearAirResistance", false, 0.0f);
		additionalLinearPitchAirResistance =
			cfg.getFloat("AdditionalLinearPitchAirResistance", false, 0.0f);
		factorAirResistanceDuringStall = 
			cfg.getFloat("FactorAirResistanceDuringStall", false, 1.0f);
		
		groundEffectExponent = 
			cfg.getFloat("GroundEffectExponent", false, defaultGroundEffectExponent);
		groundEffectIntensity = 
			cfg.getFloat("GroundEffectIntensity", false, defaultGroundEffectIntensity);
		
		tipLossFactor = 
			cfg.getFloat("TipLossFactor", false, 1);
		verticalClimbFactor = 
			cfg.getFloat("VerticalClimbFactor", false, 1);
		
		rotorTorqueMultiplier =
			cfg.getFloat("MultiplicatorRotorTorque", true, 0.0f);
		eulerFlowMagicNumber1 =
			cfg.getFloat("EulerFlowMagicNumber1", true, 0.0f);
		eulerFlowMagicNumber2 =
			cfg.getFloat("EulerFlowMagicNumber2", true, 0.0f);
		eulerFlowMagicNumber3 =
			cfg.getFloat("EulerFlowMagicNumber3", false, 1.0f);
		eulerFlowMagicNumber4 =
			cfg.getFloat("EulerFlowMagicNumber4", false, 1.0f);
		stallLiftMultiplier = 
			cfg.getFloat("MultiplicatorStallLift", false, 1.0f);
		
		yawRateMax =
			cfg.getFloat("YawRateMax", true, 0.0f);
		gyroGain = loadFloatTriple(cfg, "GyroGain");
		gyroHeadingHoldGain = loadFloatTriple(cfg, "GyroHeadingHoldGain");
		gyroSensorQuality =
			cfg.getFloat("GyroSensorQuality", true, 0.0f);
		yawExpo = loadIntTriple(cfg, "YawExpo", 0);
		yawDualRate = loadIntTriple(cfg, "YawDualRate", 100);
		yawDeadBand = loadIntTriple(cfg, "YawDeadBand", 0);
		
		engineFrequencyRatio =
			cfg.getFloat("EngineFrequencyRatio", true, 0.0f);
		omegaTorqueData =
			cfg.getFloatArray("OmegaTorqueData", ",", true);
		gearFrictionCoefficientNormal =
			cfg.getFloat("GearFrictionCoefficientNormal", true, 0.0f);
		
		// The tag is a percentage, so the default 15 becomes 0.15.
		maxDiffRotorPercentage =  0.01f*
			cfg.getFloat("MaxDiffRotorPercentage", false, 15);
		
		// Degrees to radians; the default 10 becomes about 0.1745.
		maxTailRotorAngle =
			cfg.getFloat("MaxTailRotorAngle", false, 10)*(float)Math.PI/180f;
		meanTailRotorAngle =
			cfg.getFloat("MeanTailRotorAngle", false, 10)*(float)Math.PI/180f;
		
		// Falls back to cfg.getFaces() when no "Faces" list is found.
		faces = cfg.getFaceList("Faces", false);
		if (faces == null) faces = cfg.getFaces();
		
		tailRotorBrokenAirResistanceMultiplier =
			cfg.getFloat("MultiplicatorAirResistanceTailRotorBroken", false, 1.0f);
		
		verticalTailArea =
			cfg.getFloat("VerticalTailArea", true, 0.0f);
		verticalTailNormal =
			cfg.getVector3f("VerticalTailNormal");
		verticalTailPosition =
			cfg.getVector3f("VerticalTailPosition");
		horizontalTailArea =
			cfg.getFloat("HorizontalTailArea", true, 0.0f);
		horizontalTailNormal =
			cfg.getVector3f("HorizontalTailNormal");
		horizontalTailPosition =
			cfg.getVector3f("HorizontalTailPosition");
		
		contactStiffness =
			cfg.getFloat("ContactStiffness", true, 0.0f);
		contactViscosity =
			cfg.getFloat("ContactViscosity", true, 0.0f);
		// Read after contactViscosity because that value is the default here.
		contactViscosityTangential =
			cfg.getFloat("ContactViscosityTangential", false, contactViscosity);
		frictionCoefficientX =
			cfg.getFloat("FrictionCoefficientX", false, 0.3f);
		frictionCoefficientZ =
			cfg.getFloat("FrictionCoefficientZ", false, 1.0f);
		maximalContactVelocity =
			cfg.getFloat("MaximalContactVelocity", false, 5.0f);
		
		bladeSound =
			cfg.getFloat("BladeSound", false, 0.0f);
		bladeSoundExpo =
			cfg.getFloat("BladeSoundExpo", false, 2.0f);
		
		cfg.readHookPositions(contactPoints, contactNormals);
		
		
		stabiNickGain = cfg.getFloat("StabiNickGain", false, 0);
		stabiNickHeadingHoldGain = cfg.getFloat("StabiNickHeadingHoldGain", false, 0);
		stabiNickSensorQuality = cfg.getFloat("StabiNickSensorQuality", false, 0);
		stabiNickRateMax = cfg.getFloat("StabiNickRateMax", false, 0);
		// Scaled by 2*PI, so a value of 1 becomes about 6.283.
		stabiNickRateMax *= 2*Math.PI;
		
		stabiRollGain = cfg.getFloat("StabiRollGain", false, 0);
		stabiRollHeadingHoldGain = cfg.getFloat("StabiRollHeadingHoldGain", false, 0);
		stabiRollSensorQuality = cfg.getFloat("StabiRollSensorQuality", false, 0);
		stabiRollRateMax = cfg.getFloat("StabiRollRateMax", false, 0);
		stabiRollRateMax *= 2*Math.PI;
		
		//v-stabi
		vStabiPitchFactor = cfg.getFloat("VStabiPitchFactor", false, 1);
		vStabiExpoModeSwashplate = cfg.getInt("VStabiExpoModeSwashplate", false, 0);
		vStabiExpoModeYaw = cfg.getInt("VStabiExpoModeYaw", false, 0);
		
		// A new AerodynamicModel is created on each load and reads its own settings from the same
		// config.
		aeroModel = new app.heli.control.flight.AerodynamicModel();
		aeroModel.load(cfg);
		
		accGainAngle = cfg.getFloat("AccGainAngle", true, 0);
		accGainOmega = cfg.getFloat("AccGainOmega", true, 0);
		// Degrees to radians, as for the tail rotor angles.
		accMaxAngle = cfg.getFloat("AccMaxAngle", true, 0)/180f*(float)Math.PI;

	}

	// grados -> radianes
	private static final double M = 0.017453292519943295;
	// rev/min -> rad/s
	private static final double RM100 = 0.10471975511965977;
	/**
	 * Same factor as RM100: rev/min to rad/s, so 1800 rpm becomes about 188.5 rad/s.
	 */
	private static final double RPM = 0.10471975511965977;
	
	/**
	 * Reads the base tag with v0 as default, then uses that value as the default for the "2" and
	 * "A" variants; for NickExpo=30 with no variants the result is {30, 30, 30}.
	 */
	private static int[] loadIntTriple(XmlConfig cfg, String tag, int v0) {
		int val = cfg.getInt(tag, false, v0);
		int result[] = new int[3];
		// Reads the base tag again; its default val is the value already read.
		result[0] = cfg.getInt(tag, false, val);
		result[1] = cfg.getInt(tag+"2", false, val);
		result[2] = cfg.getInt(tag+"A", false, val);
		return result;		
	}
	/**
	 * Base tag is read with the required flag and a 0 default; the "2" and "A" variants default to
	 * it.
	 */
	private static float[] loadFloatTriple(XmlConfig cfg, String tag) {
		float result[] = new float[3];
		result[0] = cfg.getFloat(tag, true, 0.0f);
		result[1] = cfg.getFloat(tag+"2", false, result[0]);
		result[2] = cfg.getFloat(tag+"A", false, result[0]);
		return result;		
	}
	/**
	 * Returns the comma-separated list for the tag when it holds exactly five values; any other
	 * count prints a message and yields five zeros, so a bad curve becomes flat at 0 instead of
	 * failing.
	 */
	private static int[] loadFiveIntCurve(XmlConfig cfg, String tag) {
		int curve[] = cfg.getIntArray(tag, ",", true);
		if (curve.length != 5) {
			System.out.println("Problems while reading tag " + tag + ". Expecting 5 values");
			curve = new int[5];
		}
		return curve;
	}
}
