/*
 * Reads a helicopter's fixed flight parameters from an XmlConfig into fields, converting angles
 * from degrees to radians and rotor speeds from revolutions per minute to radians per second as it
 * goes. One call to load fills the fields; before that they hold Java defaults and the arrays are
 * null. Many control settings are kept as triples or three-row tables: row 0 comes from the plain
 * tag, and rows 1 and 2 come from its "2" and "A" variants. Most of those rows fall back to row 0,
 * but the throttle rows use their own defaults. Pitch and throttle curves are computed when they
 * are not given, and the throttle step yields meanMaxOmega, which the later stall-speed step uses
 * as its default. Last, an AerodynamicModel is built from the same configuration.
 */
package app.physics.heli;

import app.heli.control.flight.AerodynamicModel;
import app.heli.control.flight.ExpoCurve;
import app.heli.control.flight.Face;
import app.settings.XmlConfig;

import java.util.Vector;

import org.openmali.vecmath2.Vector3f;

/**
 * This class contains all helicopter specific flight physics data.
 * Values set in here are independent from the current
 * state of the helicopter.
 */
public final class RotorModel
{
	/**
	 * Used by load as the GroundEffectIntensity value when the configuration has no such tag.
	 */
	private static float defaultGroundEffectIntensity = 1.0f;
	/**
	 * Used by load as the GroundEffectExponent value when the configuration has no such tag.
	 */
	private static float defaultGroundEffectExponent = 1.0f;

	float verticalTailArea,horizontalTailArea;
	/**
	 * bladeSound and bladeSoundExpo default to 0 and 2 in load, vStabiPitchFactor to 1, and the
	 * third magic number to 1, while the first two are read with default 0.
	 */
	protected float eulerFlowMagicNumber1,eulerFlowMagicNumber2,eulerFlowMagicNumber3,bladeSound,bladeSoundExpo,vStabiPitchFactor;

	Vector3f verticalTailPosition,verticalTailNormal,horizontalTailPosition,horizontalTailNormal;

	protected float rhoAir;

	protected float mass;
	/**
	 * Read as a Vector3f straight from the configuration, with no unit conversion.
	 */
	protected Vector3f rotorHeadPosition;
	protected Vector3f rotorHeadPosition2;
	protected float inertiaXx;
	protected float inertiaYy;
	protected float inertiaZz;
	protected float inertiaXy;
	protected Face[] faces;
	/**
	 * Kept as the raw comma-separated float array from the configuration; load does not check its
	 * length.
	 */
	protected float[] mainRotorPosition;
	protected float[] main2RotorPosition;
	protected float tailRotorBrokenAirResistanceMultiplier;
	protected float servoMaxSpeed;
	protected float servoClearance;
	protected int numberOfBlades;
	protected float chordLengthBlade;
	protected float maxRadiusBlade;
	protected float minRadiusBlade;
	protected float massBlade;
	/**
	 * Two entries, minimum then maximum, converted to radians in load; the pitch-curve synthesis
	 * reads them after that conversion.
	 */
	protected float[] pitchAngleMinMax;
	protected float[] bladeRollAngleMinMax;
	protected float[] bladeNickAngleMinMax;
	protected float pitchAngle2;
	/**
	 * In radians per second. It is taken from RotorRevPerMin100 directly, or else set so that the
	 * second configured speed is 85 percent of it.
	 */
	protected float rotorOmega;
	/**
	 * Mean of the highest speeds that throttle rows 0 and 1 reach, in radians per second; see the
	 * end of the throttle block in load.
	 */
	protected float meanMaxOmega;
	/**
	 * Normalized to -1 or +1 in load.
	 */
	protected int senseOfOrientation;
	protected float engineFrequencyRatio;
	protected float mainRotorInertiaMultiplier;
	protected float airResistanceMultiplierM;
	protected float airResistanceMultiplierN;
	protected float rotorTorqueMultiplier1;
	protected float rotorTorqueMultiplier2;
	protected float gearFrictionCoefficientNormal;
	protected float rotorLiftMultiplier;
	protected float rotorLiftAutorotationMultiplier;
	protected float additionalLinearAirResistance;
	protected float additionalLinearPitchAirResistance;
	protected float airResistanceFactorDuringStall;
	protected float stallAngle;
	protected float stallOmega;
	protected float stallAngleAutorotation;
	protected float tipLossFactor;
	protected float verticalClimbFactor;
	protected float stallLiftMultiplier;
	/**
	 * Three rows of five integer points each; row 0 is the base curve, and rows 1 and 2 come from
	 * the "2" and "A" tags or copy row 0.
	 */
	protected int[][] pitchCurves;
	/**
	 * Same 3 by 5 layout as pitchCurves, with values on a -100 to 100 scale as the speed mapping
	 * in load assumes.
	 */
	protected int[][] throttleCurves;
	/**
	 * Index 0 holds the plain tag, index 1 the "2" variant and index 2 the "A" variant; see
	 * readIntTriple.
	 */
	protected int[] nickExpo;
	protected int[] rollExpo;
	protected int[] yawExpo;
	protected int[] nickDualRate;
	protected int[] rollDualRate;
	protected int[] yawDualRate;
	protected int[] nickDeadBand;
	protected int[] rollDeadBand;
	protected int[] yawDeadBand;
	protected float massPaddle;
	protected float massFlybar;
	protected float lengthFlybar;
	protected float areaPaddle;
	protected float[] hillerRollAngleMinMax;
	protected float[] hillerNickAngleMinMax;
	protected float paddlePitchFactor;
	protected float yawRateMax;
	/**
	 * Float triple with the same index layout as the integer triples; see readFloatTriple.
	 */
	protected float[] gyroGain;
	protected float[] gyroHeadingHoldGain;
	protected float gyroSensorQuality;
	protected float stabiNickGain;
	protected float stabiNickHeadingHoldGain;
	protected float stabiNickSensorQuality;
	/**
	 * Multiplied by 2π in load, so the configured number is stored as radians.
	 */
	protected float stabiNickRateMax;
	protected float stabiRollGain;
	protected float stabiRollHeadingHoldGain;
	protected float stabiRollSensorQuality;
	protected float stabiRollRateMax;
	protected float timeFactor;
	protected float rollNickCouplingForwardFactor;
	protected float[] omegaTorqueData;
	protected float rotorPhaseShift;
	/**
	 * Filled by the configuration's readHookPositions during load; both vectors are created here,
	 * so they are never null.
	 */
	protected Vector contactPoints = new Vector();
	protected Vector contactNormals = new Vector();
	protected float contactStiffness;
	protected float contactViscosity;
	protected float contactViscosityTangential;
	protected float frictionCoefficientX;
	protected float frictionCoefficientZ;
	protected float maximalContactVelocity;
	protected float groundEffectExponent;
	protected float groundEffectIntensity;
	protected float eulerFlowMagicNumber4;

	// expo modes used for the swashplate and the yaw channel
	protected int vStabiExpoModeSwashplate;
	protected int vStabiExpoModeYaw;
	/**
	 * Created anew and loaded at the end of each load call.
	 */
	public AerodynamicModel aerodynamicModel;

	/**
	 * Does no setup; load must run before any field is read.
	 */
	public RotorModel()
	{
	}

	/**
	 * Initializes the physics settings from the given configuration.
	 */
	final void load(final XmlConfig xmlConfig) {
		// Positions are stored as raw float arrays; TimeFactor and RhoAir are optional, with
		// defaults of 1 and 1.209.
		mainRotorPosition = xmlConfig.getFloatArray("MainrotorPosition", ",", true);
		main2RotorPosition = xmlConfig.getFloatArray("Main2rotorPosition", ",", true);
		timeFactor = xmlConfig.getFloat("TimeFactor", false, 1.0f);
		rhoAir = xmlConfig.getFloat("RhoAir", false, 1.209f);
		// Mass
		mass = xmlConfig.getFloat("Mass", true, 0.0f);
		// Inertia tensor
		inertiaXx = xmlConfig.getFloat("Ixx", true, 0.0f);
		inertiaYy = xmlConfig.getFloat("Iyy", true, 0.0f);
		inertiaZz = xmlConfig.getFloat("Izz", true, 0.0f);
		inertiaXy = xmlConfig.getFloat("Ixy", true, 0.0f);
		// Position of rotor head
		rotorHeadPosition = xmlConfig.getVector3f("RotorHeadPosition");
		// blade properties
		numberOfBlades = xmlConfig.getInt("NumberOfBlades", true, 0);
		maxRadiusBlade = xmlConfig.getFloat("MaxRadiusBlade", true, 0.0f);
		minRadiusBlade = xmlConfig.getFloat("MinRadiusBlade", true, 0.0f);
		chordLengthBlade = xmlConfig.getFloat("ChordLengthBlade", true, 0.0f);
		massBlade = xmlConfig.getFloat("MassBlade", true, 0.0f);
		senseOfOrientation = xmlConfig.getInt("SenseOfOrientation", true, 0);
		// Any negative value becomes -1, and zero or positive becomes +1, so later code can use
		// the field as a pure sign.
		if (senseOfOrientation < 0) senseOfOrientation = -1;
		else senseOfOrientation = 1;
		// Position of rotor head 2
		rotorHeadPosition2 = xmlConfig.getVector3f("RotorHeadPosition2");
		// load Mult. for main rotor inertia
		mainRotorInertiaMultiplier = xmlConfig.getFloat("MultiplicatorMainRotorInertia", true, 0.0f);
		// Pitch motion
		pitchAngleMinMax = xmlConfig.getFloatArray("PitchAngleMinMax",",",true);
		// Scales degrees by π/180; the array must have at least two entries or this indexing
		// throws.
		pitchAngleMinMax[0] = (float)(pitchAngleMinMax[0]*0.0174532925199432944444);
		pitchAngleMinMax[1] = (float)(pitchAngleMinMax[1]*0.0174532925199432944444);
		// Blade flap motion
		bladeRollAngleMinMax=xmlConfig.getFloatArray("BladeRollAngleMinMax",",",true);
		bladeRollAngleMinMax[0] = (float)(bladeRollAngleMinMax[0]*0.0174532925199432944444);
		bladeRollAngleMinMax[1] = (float)(bladeRollAngleMinMax[1]*0.0174532925199432944444);
		bladeNickAngleMinMax = xmlConfig.getFloatArray("BladeNickAngleMinMax",",",true);
		bladeNickAngleMinMax[0] = (float)(bladeNickAngleMinMax[0]*0.0174532925199432944444);
		bladeNickAngleMinMax[1] = (float)(bladeNickAngleMinMax[1]*0.0174532925199432944444);
		// convert to rad
		pitchAngle2 = xmlConfig.getFloat("PitchAngle2", true, 0.0f);
		// PitchAngle2 is read in degrees and stored in radians.
		pitchAngle2 = (float)(pitchAngle2*0.0174532925199432944444);
		// RC controls
		nickExpo = readIntTriple(xmlConfig,"NickExpo",0);
		// Dual rates default to 100 and expo and dead band to 0; every variant of a channel falls
		// back to that channel's base value.
		nickDualRate = readIntTriple(xmlConfig,"NickDualRate",100);
		nickDeadBand = readIntTriple(xmlConfig,"NickDeadBand",0);
		rollExpo = readIntTriple(xmlConfig,"RollExpo",0);
		rollDualRate = readIntTriple(xmlConfig,"RollDualRate",100);
		rollDeadBand = readIntTriple(xmlConfig,"RollDeadBand",0);
		// Pitch curves of the swashplate
		{
			// Already in radians here, but only their ratios feed the curve, so the unit cancels
			// out.
			float minPitchAngle = pitchAngleMinMax[0]; // this is radian
			float maxPitchAngle = pitchAngleMinMax[1]; // this is radian
			float tempmin = minPitchAngle;
			float tempmax = maxPitchAngle;
			int[][] tempPitchCurves = new int[3][5];
			if (xmlConfig.hasTag("PitchCurve")) {
				int[] curve = readIntCurve(xmlConfig,"PitchCurve");
				for (int z=0;z<5;z++) {
					tempPitchCurves[0][z] = curve[z];
				}
			} else {
				int dualRate = xmlConfig.getInt("PitchDualRate",false,100);
				int expo = xmlConfig.getInt("PitchExpo",false,0);
		
				if (tempmin<0) {
					// there is negative pitch
					// so fill each side of the center point separately
					for (int z=2;z<5;z++) {
						// The right half, indices 2 to 4, gets inputs 0, 0.5 and 1 (each times
						// tempmax/tempmax); each result is scaled by 100 and truncated to int.
						tempPitchCurves[0][z] = (int)(100.0f*ExpoCurve.apply(0.5f*(z-2)*(tempmax/tempmax),dualRate,expo,0));
					}
					// The left half mirrors outward from the center. With min -5 and max 10
					// degrees, z=1 gives 0.5·(-0.5) = -0.25 at index 1, and z=2 gives -0.5 at
					// index 0.
					for (int z=1;z<3;z++) {
						tempPitchCurves[0][2-z] = (int)(100.0f*ExpoCurve.apply(0.5f*(z)*(tempmin/tempmax),dualRate,expo,0));
					}
				} else {
					// fill from min to max
					for (int z=0;z<5;z++) {
						// Five evenly spaced pitches from min to max, each divided by max. With
						// min 2 and max 10, the inputs are 0.2, 0.4, 0.6, 0.8 and 1.0.
						tempPitchCurves[0][z] = (int)(100.0f*ExpoCurve.apply((tempmin+0.25f*z*(tempmax-tempmin))/tempmax,dualRate,expo,0));
					}
				}
			}
			// The "2" and "A" curves copy row 0 unless their own tag is present.
			if (xmlConfig.hasTag("PitchCurve2")) {
				int[] curve = readIntCurve(xmlConfig,"PitchCurve2");
				for (int z=0;z<5;z++) {
					tempPitchCurves[1][z] = curve[z];
				}
			} else {
				for (int z=0;z<5;z++) {
					tempPitchCurves[1][z] = tempPitchCurves[0][z];
				}
			}
			if (xmlConfig.hasTag("PitchCurveA")) {
				int[] curve = readIntCurve(xmlConfig,"PitchCurveA");
				for (int z=0;z<5;z++) {
					tempPitchCurves[2][z] = curve[z];
				}
			} else {
				for (int z=0;z<5;z++) {
					tempPitchCurves[2][z] = tempPitchCurves[0][z];
				}
			}
			pitchCurves = tempPitchCurves;
		}
	
		// Throttle curves
		{

			// These stay 0 when RotorRevPerMin100 is used, which later selects the fixed default
			// throttles of 30 and 70.
			float rpm0 = 0;
	
			float rpm1 = 0;
	
			if (xmlConfig.hasTag("RotorRevPerMin100")) {
				rotorOmega = xmlConfig.getFloat("RotorRevPerMin100", true, 0.0f);
				// Multiplies by 2π/60 to turn revolutions per minute into radians per second.
				rotorOmega = (float)(rotorOmega*0.10471975511965977461);
			} else {
				float[] revs = xmlConfig.getFloatArray("RotorRevPerMin", ",", true);
				// An empty array triggers a warning on stderr and a fallback of 1800 for both
				// speeds.
				if (revs.length<1) {
					System.err.println("Value for RotorRevPerMin and RotorRevPerMin100 is missing");
					revs = new float[] {1800,1800};
				}
	
				float o0 = revs[0];
				float o1 = o0;
				// With a single value, both speeds are equal.
				if (revs.length>1) o1 = revs[1];
	
				o0 = (float)(o0*0.10471975511965977461);
				o1 = (float)(o1*0.10471975511965977461);
	
				rpm0 = o0;
				rpm1 = o1;
	
				// Makes the second speed 85 percent of rotorOmega. For example, with revs 1500 and
				// 1700, rotorOmega is 1700/0.85 = 2000 rev/min, expressed in radians per second.
				rotorOmega = rpm1/0.85f;
			}
	
			int[][] tempThrottleCurves = new int[3][5];
			int[] curve = null;
			int throttle = 0;
			if (xmlConfig.hasTag("ThrottleCurve")) {
				curve = readIntCurve(xmlConfig,"ThrottleCurve");
				for (int z=0;z<5;z++) {
					tempThrottleCurves[0][z] = curve[z];
				}
			} else {
				throttle = 30;
	
				// Inverts the mapping t → 0.005·(t+100)·rotorOmega. With revs 1500 and 1700 this
				// gives round(100·(-1+2·1500·0.85/1700)) = 50.
				if (rpm0>0) throttle = Math.round(100.0f*(-1.0f+2.0f*rpm0/rotorOmega));
	
				for (int z=0;z<5;z++) {
					tempThrottleCurves[0][z] = throttle;
				}
			}
			if (xmlConfig.hasTag("ThrottleCurve2")) {
				curve = readIntCurve(xmlConfig,"ThrottleCurve2");
				for (int z=0;z<5;z++) {
					tempThrottleCurves[1][z] = curve[z];
				}
			} else {
				throttle = 70;
	
				// Same inversion for the second speed, which always comes out as
				// round(100·(2·0.85-1)) = 70 when revs are given.
				if (rpm1>0) throttle = Math.round(100.0f*(-1.0f+2.0f*rpm1/rotorOmega));
	
				for (int z=0;z<5;z++) {
					tempThrottleCurves[1][z] = throttle;
				}
			}
			if (xmlConfig.hasTag("ThrottleCurveA")) {
				curve = readIntCurve(xmlConfig,"ThrottleCurveA");
				for (int z=0;z<5;z++) {
					tempThrottleCurves[2][z] = curve[z];
				}
			} else {
				for (int z=0;z<5;z++) {
					// Without a ThrottleCurveA tag, every point of the third row is -100, the low
					// end of the scale.
					tempThrottleCurves[2][z] = -100;
				}
			}
	
			// Raises rpm0 and rpm1 to the highest speed any point of rows 0 and 1 maps to, where
			// throttle -100 is 0 and 100 is rotorOmega. Row 2 is ignored.
			for (int z=0;z<5;z++) {
				if (0.005*(tempThrottleCurves[0][z]+100)*rotorOmega>rpm0) rpm0 = 0.005f*(tempThrottleCurves[0][z]+100)*rotorOmega;
				if (0.005*(tempThrottleCurves[1][z]+100)*rotorOmega>rpm1) rpm1 = 0.005f*(tempThrottleCurves[1][z]+100)*rotorOmega;
			}
	
			// With RotorRevPerMin100 and the default throttles, the rows reach 0.65 and 0.85 of
			// rotorOmega, so this is 0.75·rotorOmega.
			meanMaxOmega = 0.5f*(rpm0 + rpm1);
	
			throttleCurves = tempThrottleCurves;
		}

		// multiplikator for rotor lift
		rotorLiftMultiplier = xmlConfig.getFloat("MultiplicatorRotorLift", true, 0.0f);
		rotorLiftAutorotationMultiplier = xmlConfig.getFloat("MultiplicatorRotorLiftAutorotation", true, 0.0f);
		// multiplikator for air resistance of main rotor
		airResistanceMultiplierM = xmlConfig.getFloat("MultiplicatorAirResistanceM", true, 0.0f);
		airResistanceMultiplierN = xmlConfig.getFloat("MultiplicatorAirResistanceN", true, 0.0f);
		// load stall angle
		stallAngle = xmlConfig.getFloat("StallAngle",false,0.0f);
		// The autorotation default is the raw stallAngle value before conversion, so both are
		// still in degrees at this point.
		stallAngleAutorotation = xmlConfig.getFloat("StallAngleAutorotation",false,stallAngle);
		// Only positive angles are converted; zero or negative values are stored unchanged.
		if (stallAngle>0) stallAngle = (float)(stallAngle*0.0174532925199432944444);
		if (stallAngleAutorotation>0) stallAngleAutorotation = (float)(stallAngleAutorotation*0.0174532925199432944444);
		// load stall rpm
		stallOmega = xmlConfig.getFloat("StallRevPerMin",false,meanMaxOmega*30.0f/(float)(Math.PI));
		stallOmega = (float)(stallOmega*0.10471975511965977461);
		// load factor for nick/roll proportional force factor
		xmlConfig.getFloat("MultiplicatorNickRollPower",true,0.0f);
		// additional linear air resistance
		additionalLinearAirResistance = xmlConfig.getFloat("AdditionalLinearAirResistance",false,0.0f);
		// additional linear pitch air resistance
		additionalLinearPitchAirResistance = xmlConfig.getFloat("AdditionalLinearPitchAirResistance",false,0.0f);
		// load factor for air resistance during stall
		airResistanceFactorDuringStall = xmlConfig.getFloat("FactorAirResistanceDuringStall",false,1.0f);
	
		// Ground-effect values fall back to the class-wide static defaults instead of literals.
		groundEffectExponent = xmlConfig.getFloat("GroundEffectExponent",false,defaultGroundEffectExponent);
		groundEffectIntensity = xmlConfig.getFloat("GroundEffectIntensity",false,defaultGroundEffectIntensity);
	
		// tip loss factor
		tipLossFactor = xmlConfig.getFloat("TipLossFactor",false,1.0f);
	
		// vertical climb factor
		verticalClimbFactor = xmlConfig.getFloat("VerticalClimbFactor",false,1.0f);
		// load factor for rotor torque reaction
		rotorTorqueMultiplier1 = xmlConfig.getFloat("MultiplicatorRotorTorque1", true, 0.0f);
		rotorTorqueMultiplier2 = xmlConfig.getFloat("MultiplicatorRotorTorque2", true, 0.0f);

		eulerFlowMagicNumber1 = xmlConfig.getFloat("EulerFlowMagicNumber1", true, 0.0f);
		eulerFlowMagicNumber2 = xmlConfig.getFloat("EulerFlowMagicNumber2", true, 0.0f);
		eulerFlowMagicNumber3 = xmlConfig.getFloat("EulerFlowMagicNumber3", false, 1.0f);
		eulerFlowMagicNumber4 = xmlConfig.getFloat("EulerFlowMagicNumber4", false, 1.0f);
	
		// load roll nick coupling factor for forward flight
		rollNickCouplingForwardFactor = xmlConfig.getFloat("FactorRollNickCouplingForewardFlight", false, 0.0f);
		// load rotor phase shift
		rotorPhaseShift = xmlConfig.getFloat("RotorPhaseShiftDegrees", false, 0.0f);
		// Read in degrees and stored in radians, with a default of 0.
		rotorPhaseShift = (float)(rotorPhaseShift*0.0174532925199432944444);
		// load stall lift multiplicator
		stallLiftMultiplier = xmlConfig.getFloat("MultiplicatorStallLift", false, 1.0f);
		// load paddle's mass
		massPaddle = xmlConfig.getFloat("MassPaddle", true, 0.0f);
		// load flybar's mass
		massFlybar = xmlConfig.getFloat("MassFlybar", true, 0.0f);
		// load length of flybar
		lengthFlybar = xmlConfig.getFloat("LengthFlybar", true, 0.0f);
		// load paddle area
		areaPaddle = xmlConfig.getFloat("AreaPaddle", true, 0.0f);

		// Flybar roll motion limits (hiller bar)
		hillerRollAngleMinMax = xmlConfig.getFloatArray("HillerRollAngleMinMax",",",true);
		// Converted to radians in place, like the blade angle limits; needs at least two entries.
		hillerRollAngleMinMax[0] = (float)(hillerRollAngleMinMax[0]*0.0174532925199432944444);
		hillerRollAngleMinMax[1] = (float)(hillerRollAngleMinMax[1]*0.0174532925199432944444);

		hillerNickAngleMinMax = xmlConfig.getFloatArray("HillerNickAngleMinMax",",",true);
		hillerNickAngleMinMax[0] = (float)(hillerNickAngleMinMax[0]*0.0174532925199432944444);
		hillerNickAngleMinMax[1] = (float)(hillerNickAngleMinMax[1]*0.0174532925199432944444);
		// load paddle to pitch factor
		paddlePitchFactor = xmlConfig.getFloat("PaddlePitchFactor", true, 0.0f);
		// Max Yaw Rate
		yawRateMax = xmlConfig.getFloat("YawRateMax", true, 0.0f);
		// The gyro "2" and "A" gains default to the base gain; the heading-hold gain follows the
		// same pattern.
		gyroGain = readFloatTriple(xmlConfig,"GyroGain");

		gyroHeadingHoldGain = readFloatTriple(xmlConfig,"GyroHeadingHoldGain");
		gyroSensorQuality = xmlConfig.getFloat("GyroSensorQuality", true, 0.0f);
		// read the yaw control paramets
		yawExpo = readIntTriple(xmlConfig,"YawExpo",0);
		yawDualRate = readIntTriple(xmlConfig,"YawDualRate",100);
		yawDeadBand = readIntTriple(xmlConfig,"YawDeadBand",0);
		// load engine frequency ratio
		engineFrequencyRatio = xmlConfig.getFloat("EngineFrequencyRatio", true, 0.0f);
		// read omega-torque curve
		omegaTorqueData = xmlConfig.getFloatArray("OmegaTorqueData", ",", true);
	
		// load gear's frictionCoefficientNormal
		gearFrictionCoefficientNormal = xmlConfig.getFloat("GearFrictionCoefficientNormal", true, 0.0f);
		// servo max speed
		servoMaxSpeed = (float)(xmlConfig.getFloat("ServoMaxSpeed", false, 1000.0f)*0.0174532925199432944444);
		servoClearance = (float)(xmlConfig.getFloat("ServoClearance", false, 0.0f)*0.0174532925199432944444);
		// read the heli body data
		faces = xmlConfig.getFaceList("Faces", false);
		// When the Faces list comes back null, the configuration's getFaces supplies the body
		// faces instead.
		if (faces==null) faces = xmlConfig.getFaces();
		// multiplikator for air resistance, when tail rotor is broken
		tailRotorBrokenAirResistanceMultiplier = xmlConfig.getFloat("MultiplicatorAirResistanceTailRotorBroken", false, 1.0f);
		// vertical tail surface
		verticalTailArea = xmlConfig.getFloat("VerticalTailArea",true,0.0f);
		// Normals and positions are read as Vector3f with no normalization here.
		verticalTailNormal = xmlConfig.getVector3f("VerticalTailNormal");
		// position of the tail surface
		verticalTailPosition = xmlConfig.getVector3f("VerticalTailPosition");
		// horizontal tail surface
		horizontalTailArea = xmlConfig.getFloat("HorizontalTailArea",true,0.0f);
		horizontalTailNormal = xmlConfig.getVector3f("HorizontalTailNormal");
		// position of the tail surface
		horizontalTailPosition = xmlConfig.getVector3f("HorizontalTailPosition");
		// load contact stiffness and viscosity
		contactStiffness = xmlConfig.getFloat("ContactStiffness", true, 0.0f);
	
		contactViscosity = xmlConfig.getFloat("ContactViscosity", true, 0.0f);
		// Tangential viscosity defaults to the normal viscosity just read, so this order must
		// stay.
		contactViscosityTangential = xmlConfig.getFloat("ContactViscosityTangential", false, contactViscosity);
		// load contact friction coefficient
		frictionCoefficientX = xmlConfig.getFloat("FrictionCoefficientX", false, 0.3f);
		// Friction defaults differ per axis: 0.3 along X and 1.0 along Z; the maximal contact
		// velocity defaults to 5.
		frictionCoefficientZ = xmlConfig.getFloat("FrictionCoefficientZ", false, 1.0f);
		maximalContactVelocity = xmlConfig.getFloat("MaximalContactVelocity", false, 5.0f);
	
		bladeSound = xmlConfig.getFloat("BladeSound", false, 0.0f);
	
		bladeSoundExpo = xmlConfig.getFloat("BladeSoundExpo", false, 2.0f);
	
		xmlConfig.getFloat("TailSound", false, 1.0f);
	
		xmlConfig.getFloat("TailSoundExpo", false, 2.0f);
	
		// Fills the two vectors created at field declaration.
		xmlConfig.readHookPositions(contactPoints, contactNormals);
	
		stabiNickGain = xmlConfig.getFloat("StabiNickGain", false, 0.0f);
	
		stabiNickHeadingHoldGain = xmlConfig.getFloat("StabiNickHeadingHoldGain", false, 0.0f);
	
		stabiNickSensorQuality = xmlConfig.getFloat("StabiNickSensorQuality", false, 0.0f);
	
		stabiNickRateMax = xmlConfig.getFloat("StabiNickRateMax", false, 0.0f);
		// Multiplying by 2π turns the configured number of full turns into radians; the roll limit
		// below works the same way.
		stabiNickRateMax = (float)(stabiNickRateMax*6.28318530717958623200);
	
		stabiRollGain = xmlConfig.getFloat("StabiRollGain", false, 0.0f);
	
		stabiRollHeadingHoldGain = xmlConfig.getFloat("StabiRollHeadingHoldGain", false, 0.0f);
	
		stabiRollSensorQuality = xmlConfig.getFloat("StabiRollSensorQuality", false, 0.0f);
	
		stabiRollRateMax = xmlConfig.getFloat("StabiRollRateMax", false, 0.0f);
		stabiRollRateMax = (float)(stabiRollRateMax*6.28318530717958623200);
		// factor for vertical stabi heli climb/descent
		vStabiPitchFactor = xmlConfig.getFloat("VStabiPitchFactor", false, 1.0f);
		// expo modes
		vStabiExpoModeSwashplate = xmlConfig.getInt("VStabiExpoModeSwashplate", false, 0);
		// Expo modes are plain integers with a default of 0 and no conversion.
		vStabiExpoModeYaw = xmlConfig.getInt("VStabiExpoModeYaw", false, 0);
		aerodynamicModel = new AerodynamicModel();
		// Runs last, after all other fields are set, using the same configuration object.
		aerodynamicModel.load(xmlConfig);
	}



	// helper methods

	// reads the tag and its "2" and "A" variants, the latter defaulting to the first
	private static int[] readIntTriple(final XmlConfig xmlConfig, final String tag, final int defaultValue) {
		// The base value is read first so the plain tag and both variants can default to it. For
		// example, an absent NickDualRate gives {100, 100, 100}.
		int i = xmlConfig.getInt(tag, false, defaultValue);
		return new int[]{
				xmlConfig.getInt(tag, false, i),
				xmlConfig.getInt(tag+"2", false, i),
				xmlConfig.getInt(tag+"A", false, i)
		};
	}
	/**
	 * Returns the configured integer curve.
	 */
	private static int[] readIntCurve(final XmlConfig xmlConfig, final String tag) {
		int[] curve = xmlConfig.getIntArray(tag, ",", true);
		// Any length other than five prints a notice on stdout and replaces the curve with five
		// zeros, so callers can index 0 to 4 without further checks.
		if (curve.length!=5) {
			System.out.println("Problems while reading tag "+tag+". Expecting 5 values");
			curve = new int[5];
		}
		return curve;
	}
	/**
	 * Returns three floats.
	 */
	private static float[] readFloatTriple(final XmlConfig xmlConfig, final String tag) {
		float[] arr = new float[3];
		// The base tag defaults to 0, and the "2" and "A" variants copy whatever value the base
		// ends up with.
		arr[0] = xmlConfig.getFloat(tag, true, 0);
		arr[1] = xmlConfig.getFloat(tag+"2", false, arr[0]);
		arr[2] = xmlConfig.getFloat(tag+"A", false, arr[0]);
		return arr;
	}
}
