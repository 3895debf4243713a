package app.physics.heli2;

import app.heli.control.flight.AerodynamicModel;
import app.heli.control.flight.Face;
import app.heli.control.flight.ExpoCurve;
import app.settings.XmlConfig;

import java.util.Vector;

import org.openmali.vecmath2.Vector3f;

/**
 * Reads one quadrocopter description from XML. After loadConfiguration, angles are in radians and
 * rotor speeds in rad/s. The load order matters because several values default to or derive from
 * values read earlier.
 */
public final class QuadrocopterParameters {

	private static float defaultGroundEffectIntensity = 1;
	private static float defaultGroundEffectExponent = 1;
	
	

	protected boolean configurationX; // heli is X config

	protected float airDensity;
	protected float mass;
	protected Vector3f rotorHeadPosition;
	protected Vector3f rotorHeadPosition2; // 2nd rotor (X frame)

	protected Vector3f rotorHeadPosition3; // 3rd rotor (X frame)
	protected Vector3f rotorHeadPosition4; // 4th rotor (X frame)

	// Euler equation of motion
	protected float inertiaXx, inertiaYy, inertiaZz, inertiaXy;

	protected Face[] faces;

	// Main Rotor
	protected float mainRotorPosition[];
	protected float main2RotorPosition[];
	protected float main3RotorPosition[];
	protected float main4RotorPosition[];
	protected float tailRotorBrokenAirResistanceMultiplier; // air resistance multiplier when the tail rotor is broken
	
	// Rotors
	protected int numberOfBlades; // blades per rotor

	// Main Rotorblades; all rotors are identical!
	protected float chordLengthBlade;
	protected float maxRadiusBlade;
	protected float minRadiusBlade;
	protected float massBlade;
	
	/**
	 * [0] is the minimum pitch and [1] the maximum, both in radians once loaded.
	 */
	protected float[] pitchAngleMinMax;
	protected float nominalRotorOmega;
	protected float meanRotorOmega;
	protected float engineFrequencyRatio;

	
	//
	//
	//     Additional rotor simulation data
	//
	//
	protected float mainRotorInertiaMultiplier;
	protected float airResistanceMMultiplier, airResistanceNMultiplier;
	protected float rotorTorqueMultiplier;
	protected float gearFrictionCoefficientNormal;
	protected float rotorLiftMultiplier; 
	protected float rotorLiftAutorotationMultiplier; // rotor liftMultiplier if rotor is in autorotation
	protected float additionalLinearAirResistance;
	protected float additionalLinearPitchAirResistance;
	protected float airResistanceFactorDuringStall;
	protected float stallAngle; 
	protected float stallOmega;
	protected float stallAngleAutorotation; // used if rotor is in autorotation
	protected float tipLossFactor; // how the rotor loss at the tip goes into action
	protected float verticalClimbFactor; // how the rotor climbs vertically
	protected float stallLiftMultiplier;
	// 
	protected int[][] pitchCurves; // [flight mode (normal, 2, A)][5 curve points]
	protected int[][] throttleCurves;
	//
	protected int[] nickExpo; // values for flight modes normal, 2 and A
	protected int[] rollExpo; // values for flight modes normal, 2 and A
	protected int[] yawExpo;
	
	protected int[] nickDualRate; // values for flight modes normal, 2 and A
	protected int[] rollDualRate; // values for flight modes normal, 2 and A
	protected int[] yawDualRate; 

	//
	protected int[] nickDeadBand; // values for flight modes normal, 2 and A
	protected int[] rollDeadBand; // values for flight modes normal, 2 and A
	protected int[] yawDeadBand; 
	

	// Blade sound
	protected float bladeSound; 
	protected float bladeSoundExpo; 

	// Gyro
	protected float yawRateMax;
	protected float[] gyroGain;
	protected float[] gyroHeadingHoldGain;
	protected float gyroSensorQuality;	
	//
	protected float stabiNickGain;
	protected float stabiNickHeadingHoldGain;
	protected float stabiNickSensorQuality;	
	protected float stabiNickRateMax;	

	//
	protected float stabiRollGain;
	protected float stabiRollHeadingHoldGain;
	protected float stabiRollSensorQuality;	
	protected float stabiRollRateMax;	
	
	
	protected float timeFactor;
	protected float[] omegaTorqueData;
	/**
	 * A fraction despite the name: the configured percentage times 0.01.
	 */
	protected float maxDiffRotorPercentage; 
	protected float accGainAngle; 
	protected float accGainOmega; 
	protected float accMaxAngle; 

	// Vertical tail
	float verticalTailArea;
	Vector3f verticalTailNormal;
	Vector3f verticalTailPosition;

	// Horizontal tail
	float horizontalTailArea;
	Vector3f horizontalTailNormal;
	Vector3f horizontalTailPosition;

	//
	protected float contactStiffness;
	protected float contactViscosity;
	protected float contactViscosityTangential;
	protected float frictionCoefficientX;
	protected float frictionCoefficientZ;
	protected float maximalContactVelocity;
	protected float groundEffectExponent;
	protected float groundEffectIntensity;
	
	protected float eulerFlowMagicNumber1, eulerFlowMagicNumber2, eulerFlowMagicNumber3, eulerFlowMagicNumber4;
	
	protected float vStabiPitchFactor;
	protected int vStabiExpoModeYaw;
	protected int vStabiExpoModeSwashplate;

 


	/**
	 * Filled, together with bodyNormals, by readHookPositions during loading.
	 */
	protected Vector bodyPoints = new Vector(); // for collision detection of the helicopter body
	protected Vector bodyNormals = new Vector();


	
	
	public AerodynamicModel aerodynamicModel;

	
	/**
	 * Pitch limits must be read before the pitch curves, and rotor speeds before the throttle
	 * curves and the stall speed. ContactViscosity must be read before its tangential default.
	 */
	final void loadConfiguration( XmlConfig xmlConfig ) {
		
        configurationX    = xmlConfig .getFlag( "ConfigurationX",          false );
        
        mainRotorPosition = xmlConfig.getFloatArray( "MainrotorPosition",         ",", true );
        main2RotorPosition = xmlConfig.getFloatArray( "Main2rotorPosition",         ",", true );
        main3RotorPosition = xmlConfig.getFloatArray( "Main3rotorPosition",         ",", true );
        main4RotorPosition = xmlConfig.getFloatArray( "Main4rotorPosition",         ",", true );
        
        timeFactor        = xmlConfig .getFloat(  "TimeFactor",                 false, 1 );
        airDensity        = xmlConfig .getFloat(  "RhoAir",                     false, 1.209f );
        mass              = xmlConfig .getFloat(  "Mass",                       true,  0 );
        inertiaXx         = xmlConfig .getFloat(  "Ixx",                        true,  0 );
        inertiaYy         = xmlConfig .getFloat(  "Iyy",                        true,  0 );
        inertiaZz         = xmlConfig .getFloat(  "Izz",                        true,  0 );
        inertiaXy         = xmlConfig .getFloat(  "Ixy",                        true,  0 );
        rotorHeadPosition = xmlConfig .getVector3f( "RotorHeadPosition" );
        numberOfBlades    = xmlConfig .getInt(    "NumberOfBlades",             true,   0 );
        maxRadiusBlade    = xmlConfig .getFloat(  "MaxRadiusBlade",             true,  0 );
        minRadiusBlade    = xmlConfig .getFloat(  "MinRadiusBlade",             true,  0 );
        chordLengthBlade  = xmlConfig .getFloat(  "ChordLengthBlade",           true,  0 );
        massBlade         = xmlConfig .getFloat(  "MassBlade",                  true,  0 );

        rotorHeadPosition2= xmlConfig .getVector3f( "RotorHeadPosition2" );
        rotorHeadPosition3= xmlConfig .getVector3f( "RotorHeadPosition3" );
        rotorHeadPosition4= xmlConfig .getVector3f( "RotorHeadPosition4" );

        mainRotorInertiaMultiplier = xmlConfig .getFloat(  "MultiplicatorMainRotorInertia",                 false, 1 );
              
        // At least two entries are required, because indices 0 and 1 are read unchecked. They are
        // converted in place, so every later read gets radians.
        pitchAngleMinMax  = xmlConfig .getFloatArray( "PitchAngleMinMax", ",", true );
        pitchAngleMinMax[0] *= 0.017453292519943295; // conversion from degrees to radians
        pitchAngleMinMax[1] *= 0.017453292519943295; // conversion from degrees to radians        

        //
        nickExpo = loadIntTriple( xmlConfig,  "NickExpo", 0);
        nickDualRate = loadIntTriple( xmlConfig,  "NickDualRate", 100);
        nickDeadBand = loadIntTriple( xmlConfig,  "NickDeadBand", 0);
        rollExpo = loadIntTriple( xmlConfig,  "RollExpo", 0);
        rollDualRate = loadIntTriple( xmlConfig,  "RollDualRate", 100);
        rollDeadBand = loadIntTriple( xmlConfig,  "RollDeadBand", 0);
		
        float minPitch = pitchAngleMinMax[0];
        float maxPitch = pitchAngleMinMax[1];

        //
		// check if PitchCurve is defined in the configuration
		//
		int[][] defaultPitchCurves = new int[3][5];
		if ( xmlConfig.hasTag( "PitchCurve" ) ) {
			int[] pitchCurve = loadCurve( xmlConfig,  "PitchCurve" );
			for (int a=0; a<5; a++) {
				defaultPitchCurves[0][a] = pitchCurve[a];
			}
		} else {
			int pitchDualRate = xmlConfig.getInt(  "PitchDualRate",   false, 100 );
			int pitchExpo = xmlConfig.getInt(  "PitchExpo",   false, 0 );
			float tempMaxPitch = maxPitch;
			// Pitch range spanning zero: points 2..4 use inputs 0, 0.5 and 1, and points 1 and 0
			// use 0.5 and 1 times minPitch/maxPitch. With -10°..10° the five inputs are -1, -0.5,
			// 0, 0.5 and 1.
			if ( minPitch < 0 ) {
				for (int a=2; a<5; a++) {
					defaultPitchCurves[0][a] = (int)(100*ExpoCurve.apply( (a-2)*0.5f*(maxPitch/tempMaxPitch), pitchDualRate, pitchExpo, 0) );
				}
				for (int a=1; a<3; a++) {
					defaultPitchCurves[0][2-a] = (int)(100*ExpoCurve.apply( a*0.5f*(minPitch/tempMaxPitch), pitchDualRate, pitchExpo, 0) );
				}
			} else {
				// All-positive range: five evenly spaced pitches, each divided by maxPitch. With
				// 0°..12° the inputs are 0, 0.25, 0.5, 0.75 and 1.
				for (int a=0; a<5; a++) {
					defaultPitchCurves[0][a] = (int)(100*ExpoCurve.apply( (minPitch + 0.25f*a*(maxPitch-minPitch)) /tempMaxPitch, pitchDualRate, pitchExpo, 0) );
				}
			}
		}
		//
		// check if PitchCurve2 is defined in the configuration
		//
		if ( xmlConfig.hasTag( "PitchCurve2" ) ) {
			int[] pitchCurve = loadCurve( xmlConfig,  "PitchCurve2" );
			for (int a=0; a<5; a++) {
				defaultPitchCurves[1][a] = pitchCurve[a];
			}
		} else {
			// Flight mode 2 falls back to the normal curve, and so does mode A below.
			for (int a=0; a<5; a++) {
				defaultPitchCurves[1][a] = defaultPitchCurves[0][a];
			}
		}
		if ( xmlConfig.hasTag( "PitchCurveA" ) ) {
			int[] pitchCurve = loadCurve( xmlConfig,  "PitchCurveA" );
			for (int a=0; a<5; a++) {
				defaultPitchCurves[2][a] = pitchCurve[a];
			}
		} else {
			for (int a=0; a<5; a++) {
				defaultPitchCurves[2][a] = defaultPitchCurves[0][a];
			}
		}
		pitchCurves = defaultPitchCurves;

		
		//
        // get rotor speed data
        //
		float minOmega = 0;
		float maxOmega = 0;	
		// check if RotorRevPerMin100 is defined
	    if ( xmlConfig.hasTag( "RotorRevPerMin100" ) ) {
			// This path sets only the nominal speed, so minOmega and maxOmega stay 0 and the
			// throttle defaults fall back to 30 and 70.
			nominalRotorOmega = xmlConfig.getFloat("RotorRevPerMin100", true, 0f);	
			nominalRotorOmega *= 0.10471975511965977;// convert from rpm to rad per sec
	    } else {
			float[] rotorRev = xmlConfig.getFloatArray("RotorRevPerMin", ",", true);	
			// With no entry at all, 1800 rpm is assumed.
			if (rotorRev.length < 1) {
				System.err.println( "Value for RotorRevPerMin and RotorRevPerMin100 is missing" );
				rotorRev = new float[] {1800f};
			}
			// Only the first two entries are used. A single entry serves as both minimum and
			// maximum. 1800 rpm is 188.5 rad/s, giving a nominal speed of 221.8 rad/s.
			if (rotorRev.length > 1) {
				minOmega = (float) (rotorRev[0] * 0.10471975511965977);
				maxOmega = (float) (rotorRev[1] * 0.10471975511965977);
				nominalRotorOmega = maxOmega/0.85f; // max speed is 85 percent of nominal
			} else {
				minOmega = (float) (rotorRev[0] * 0.10471975511965977);
				maxOmega = (float) (rotorRev[0] * 0.10471975511965977);
				nominalRotorOmega = maxOmega/0.85f; // max speed is 85 percent of nominal
			}
	    }

		
	    //
		// check if ThrottleCurve is defined in the configuration
		//
		int[][] defaultThrottleCurves = new int[3][5];
		if ( xmlConfig.hasTag( "ThrottleCurve" ) ) {
			int[] throttleCurve = loadCurve( xmlConfig,  "ThrottleCurve" );
			for (int a=0; a<5; a++) {
				defaultThrottleCurves[0][a] = throttleCurve[a];
			}
		} else {
			int defaultThrottle = 30; // default value
			if (minOmega > 0) {
				// Maps the speed ratio 0..1 onto throttle -100..100. With 1500/1800 rpm, 1500 /
				// (1800/0.85) = 0.708, which gives 42.
				defaultThrottle = Math.round(100*(-1 + 2*(minOmega/nominalRotorOmega)));
			} else {
				defaultThrottle = 30;
			}
			for (int a=0; a<5; a++) {
				defaultThrottleCurves[0][a] = defaultThrottle;
			}
		}
		//
		// check if ThrottleCurve2 is defined in the configuration
		//
		if ( xmlConfig.hasTag( "ThrottleCurve2" ) ) {
			int[] throttleCurve = loadCurve( xmlConfig,  "ThrottleCurve2" );
			for (int a=0; a<5; a++) {
				defaultThrottleCurves[1][a] = throttleCurve[a];
			}
		} else {
			int defaultThrottle = 70; // default value
			if (maxOmega > 0) {
				// When maxOmega comes from RotorRevPerMin it is always 0.85 of nominal, so this
				// yields 70, the same as the default.
				defaultThrottle = Math.round(100*(-1 + 2*(maxOmega/nominalRotorOmega)));
			}
			for (int a=0; a<5; a++) {
				defaultThrottleCurves[1][a] = defaultThrottle;
			}
		}
		if ( xmlConfig.hasTag( "ThrottleCurveA" ) ) {
			int[] throttleCurve = loadCurve( xmlConfig,  "ThrottleCurveA" );
			for (int a=0; a<5; a++) {
				defaultThrottleCurves[2][a] = throttleCurve[a];
			}
		} else {
			for (int a=0; a<5; a++) {
				// -100 on the throttle scale is 0 times the nominal speed.
				defaultThrottleCurves[2][a] = -100;
			}
		}
		// get the max Omega values
		for (int a=0; a<5; a++) {
			// first throttle curve
			// *0.005 maps the throttle from -100..100 to 0..1 of the nominal rotor speed
			if ((0.005*(defaultThrottleCurves[0][a] + 100)*nominalRotorOmega) > minOmega) {
				// Only raises minOmega and maxOmega, to the highest speed the normal and mode-2
				// curves reach. A flat curve at 42 gives 0.005*142 = 0.71 of nominal.
				minOmega = 0.005f*(defaultThrottleCurves[0][a] + 100)*nominalRotorOmega; 
			}
			// second throttle curve
			if ((0.005*(defaultThrottleCurves[1][a] + 100)*nominalRotorOmega) > maxOmega) {
				maxOmega = 0.005f*(defaultThrottleCurves[1][a] + 100)*nominalRotorOmega; 
			}
		}
		meanRotorOmega = (minOmega + maxOmega) * 0.5f;
		throttleCurves = defaultThrottleCurves;

		
		//
		// check other RotorOmega data
		//
        rotorLiftMultiplier = xmlConfig .getFloat(  "MultiplicatorRotorLift",  true, 0 );
        rotorLiftAutorotationMultiplier =xmlConfig .getFloat(  "MultiplicatorRotorLiftAutorotation",  true, 0 );
        airResistanceMMultiplier = xmlConfig .getFloat(  "MultiplicatorAirResistanceM",  true, 0 );
        airResistanceNMultiplier = xmlConfig .getFloat(  "MultiplicatorAirResistanceN",  true, 0 );
        
        //
        // load stall parameters
        //
        stallAngle = xmlConfig .getFloat(  "StallAngle",   false, 0 );
        // Read before StallAngle is converted, so its default is still in degrees and is converted
        // exactly once below. Values of 0 or less are left unconverted.
        stallAngleAutorotation = xmlConfig .getFloat(  "StallAngleAutorotation",   false, stallAngle );
        if (stallAngle > 0) {
            stallAngle *= 0.017453292519943295;
        }
        if (stallAngleAutorotation > 0) {
            stallAngleAutorotation *= 0.017453292519943295;
        }
        // The default turns meanRotorOmega back into rpm, so after the next line it equals
        // meanRotorOmega again.
        stallOmega = xmlConfig .getFloat(  "StallRevPerMin",   false, meanRotorOmega*30/3.1415927f );
        stallOmega *= 0.10471975511965977;
        
        //
        //
        // End of the rotor data
        //
        //
        
        // read but not used by this model
        xmlConfig .getFloat(  "MultiplicatorNickRollPower",   true,  0 );
        
        additionalLinearAirResistance = xmlConfig .getFloat(  "AdditionalLinearAirResistance",   false,  0 );
        additionalLinearPitchAirResistance = xmlConfig .getFloat(  "AdditionalLinearPitchAirResistance",   false,  0 );

        airResistanceFactorDuringStall = xmlConfig.getFloat(  "FactorAirResistanceDuringStall",  false, 1 );
        
        groundEffectExponent = xmlConfig .getFloat(  "GroundEffectExponent",   false,  defaultGroundEffectExponent );
        groundEffectIntensity = xmlConfig.getFloat(  "GroundEffectIntensity",   false,  defaultGroundEffectIntensity );
        tipLossFactor = xmlConfig.getFloat(  "TipLossFactor",   false, 1f );
        verticalClimbFactor = xmlConfig.getFloat(  "VerticalClimbFactor",   false, 1f );
        rotorTorqueMultiplier =xmlConfig .getFloat(  "MultiplicatorRotorTorque",   true,  0 );

        eulerFlowMagicNumber1 = xmlConfig .getFloat(  "EulerFlowMagicNumber1",   true,  0 );
        eulerFlowMagicNumber2 = xmlConfig .getFloat(  "EulerFlowMagicNumber2",   true,  0 );
        eulerFlowMagicNumber3 = xmlConfig .getFloat(  "EulerFlowMagicNumber3",   false,  1 );
        eulerFlowMagicNumber4 = xmlConfig .getFloat(  "EulerFlowMagicNumber4",   false,  1 );

        
        stallLiftMultiplier = xmlConfig.getFloat(  "MultiplicatorStallLift",   false,  1 );

        //
        // end rotor data
        //
        
        // Gyro
        yawRateMax             =  xmlConfig .getFloat(  "YawRateMax",              true,  0 );
        // The base gain is required; the mode-2 and mode-A gains default to it.
        gyroGain               =  loadFloatTriple( xmlConfig, "GyroGain" );
        gyroHeadingHoldGain               =  loadFloatTriple( xmlConfig, "GyroHeadingHoldGain" );
        gyroSensorQuality      =  xmlConfig .getFloat(  "GyroSensorQuality",     true,  0 );

        //
        yawExpo = loadIntTriple( xmlConfig,  "YawExpo",  0);
        yawDualRate = loadIntTriple( xmlConfig,  "YawDualRate", 100);
        yawDeadBand = loadIntTriple( xmlConfig,  "YawDeadBand", 0);
             
        
        // engine sound
        engineFrequencyRatio   =  xmlConfig .getFloat( "EngineFrequencyRatio",    true, 0 ); 
        omegaTorqueData        =  xmlConfig .getFloatArray( "OmegaTorqueData", ",", true );
              
        //
        gearFrictionCoefficientNormal = xmlConfig .getFloat( "GearFrictionCoefficientNormal", true, 0 );
        // Percentage to fraction: the default 15 becomes 0.15.
        maxDiffRotorPercentage= xmlConfig .getFloat( "MaxDiffRotorPercentage",    false, 15 ) * 0.01f; 
        
        
        faces             = xmlConfig .getFaceList( "Faces", false );
        // An absent face list falls back to the faces the config provides otherwise.
        if ( faces == null ) faces = xmlConfig .getFaces();

        //
        tailRotorBrokenAirResistanceMultiplier = xmlConfig.getFloat( "MultiplicatorAirResistanceTailRotorBroken", false, 1 );


        // Vertical tail
        verticalTailArea     = xmlConfig .getFloat(  "VerticalTailArea",        true, 0 );
        verticalTailNormal   = xmlConfig .getVector3f( "VerticalTailNormal" );
        verticalTailPosition = xmlConfig .getVector3f( "VerticalTailPosition" );

        // Horizontal tail
        horizontalTailArea     = xmlConfig .getFloat(  "HorizontalTailArea",        true, 0 );
        horizontalTailNormal   = xmlConfig .getVector3f( "HorizontalTailNormal" );
        horizontalTailPosition = xmlConfig .getVector3f( "HorizontalTailPosition" );

        //
        contactStiffness          = xmlConfig .getFloat(  "ContactStiffness",   true,  0 );
        contactViscosity          = xmlConfig .getFloat(  "ContactViscosity",   true,  0 );
        // Defaults to the normal contact viscosity, so it must be read after it.
        contactViscosityTangential= xmlConfig .getFloat(  "ContactViscosityTangential",   false,  contactViscosity );
        frictionCoefficientX      = xmlConfig .getFloat(  "FrictionCoefficientX",    false, 0.3f );
        frictionCoefficientZ      = xmlConfig .getFloat(  "FrictionCoefficientZ",    false, 1f );

        maximalContactVelocity    = xmlConfig .getFloat(  "MaximalContactVelocity",    false,  5 );
        
        // knarrende Blätter
        bladeSound= xmlConfig .getFloat(  "BladeSound",    false,  0 );
        bladeSoundExpo= xmlConfig .getFloat(  "BladeSoundExpo",    false,  2 );
        
        // Body collision model
        xmlConfig.readHookPositions( bodyPoints, bodyNormals );
        
		// Gyro stabilisation
        stabiNickGain    = xmlConfig .getFloat(  "StabiNickGain",   false,  0 );
        stabiNickHeadingHoldGain    = xmlConfig .getFloat(  "StabiNickHeadingHoldGain",   false,  0 );
        stabiNickSensorQuality    = xmlConfig .getFloat(  "StabiNickSensorQuality",   false,  0 );
        stabiNickRateMax    = xmlConfig .getFloat(  "StabiNickRateMax",   false,  0 );
        // Scales the configured rate by 2π; likewise for roll below.
        stabiNickRateMax *= 6.283185307179586;
        //
        stabiRollGain    = xmlConfig .getFloat(  "StabiRollGain",   false,  0 );
        stabiRollHeadingHoldGain    = xmlConfig .getFloat(  "StabiRollHeadingHoldGain",   false,  0 );
        stabiRollSensorQuality    = xmlConfig .getFloat(  "StabiRollSensorQuality",   false,  0 );
        stabiRollRateMax    = xmlConfig .getFloat(  "StabiRollRateMax",   false,  0 );
        stabiRollRateMax *= 6.283185307179586;

		// vertical Stabilizer
        vStabiPitchFactor    = xmlConfig .getFloat(  "VStabiPitchFactor",   false,  1 );
        vStabiExpoModeSwashplate  = xmlConfig .getInt(  "VStabiExpoModeSwashplate",   false,  0 );
        vStabiExpoModeYaw    = xmlConfig .getInt(  "VStabiExpoModeYaw",   false,  0 );

        
        // smoke and dust effects
        aerodynamicModel = new AerodynamicModel();
        this.aerodynamicModel.load( xmlConfig );

        //ACC
        accGainAngle            = xmlConfig.getFloat(  "AccGainAngle",    true, 0 );
        accGainOmega            = xmlConfig.getFloat(  "AccGainOmega",    true, 0 );
        accMaxAngle             = xmlConfig.getFloat(  "AccMaxAngle",    true, 0 );
        // Degrees to radians.
        accMaxAngle             = (accMaxAngle/180f)*3.1415927f;
	}	
	
	
	// values for flight modes normal, 2 and A
	private static int[] loadIntTriple( XmlConfig xmlConfig, String name, int defaultValue ) {
		 // Per-mode values. The "2" and "A" variants default to the base value, so NickDualRate=80
		 // and NickDualRateA=60 give [80, 80, 60]. result[0] rereads the same tag and gets the
		 // same value.
		 int value = xmlConfig.getInt(  name,   false,  defaultValue );
		 int[] result = new int[3];
		 result[0] = xmlConfig.getInt(  name,   false,  value );
		 result[1] = xmlConfig.getInt(  name+"2",   false,  value );
		 result[2] = xmlConfig.getInt(  name+"A",   false,  value );
		 return result;
	}
	
	
	// for throttle curve and pitch curve
	private static int[] loadCurve( XmlConfig xmlConfig, String name ) {
	     // Any length other than 5 is reported and replaced by five zeros, never truncated or
	     // padded.
	     int[] curve = xmlConfig.getIntArray( name, ",", true );
		 if ( curve.length != 5 ) {
		    System.out.println( "Problems while reading tag " + name + ". Expecting 5 values" );
		    curve = new int[5];
		 }
	     return curve;
	}

	/**
	 * Like loadIntTriple, but the base value is required and defaults to 0.
	 */
	private static float[] loadFloatTriple( XmlConfig xmlConfig, String name ) {
	     float[] result = new float[3];
		 float value = xmlConfig.getFloat(  name,   true, 0 );
		 result[0] = value;
		 result[1] = xmlConfig.getFloat(  name+"2",   false,  value );
		 result[2] = xmlConfig.getFloat(  name+"A",   false,  value );
		 return result;
	}
	
}
