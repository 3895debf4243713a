package app.heli.control.flight;

import app.settings.XmlConfig;

/**
 * The smoke and dust effects of a model: two particle emitters (primary, secondary), each set up by its own group of
 * tags in the model file. An emitter with an intensity of 0.2 or less is off.
 */
public final class AerodynamicModel
{
	public float primaryIntensity;
	public float primaryRate;
	public int primaryTexture;
	public float primaryLifetime;
	public float primarySize;
	public float primaryFade;
	public float primarySpeed;
	public float[] primaryDirection;
	public float[] primaryOffset;
	public float[] primaryVelocity;
	public int primaryGravity;

	public float secondaryIntensity;
	public float secondaryRate;
	public int secondaryTexture;
	public float secondaryLifetime;
	public float secondarySize;
	public float secondaryFade;
	public float secondarySpeed;
	public float[] secondaryDirection;
	public float[] secondaryOffset;
	public float[] secondaryVelocity;
	public int secondaryGravity;

	public AerodynamicModel()
	{
	}

	public final void load(XmlConfig xmlConfig)
	{
		// The default intensity 0 leaves an emitter off when its tag is missing, since 0.2 or less
		// means off.
		primaryIntensity = xmlConfig.getFloat("PrimaryIntensity", false, 0.0f);
		primaryRate = xmlConfig.getFloat("PrimaryRate", false, 1.0f);
		primaryTexture = xmlConfig.getInt("PrimaryTexture", false, 0);
		primaryLifetime = xmlConfig.getFloat("PrimaryLifetime", false, 1.0f);
		primarySize = xmlConfig.getFloat("PrimarySize", false, 1.0f);
		primaryFade = xmlConfig.getFloat("PrimaryFade", false, 1.0f);
		primarySpeed = xmlConfig.getFloat("PrimarySpeed", false, 0.0f);
		// Direction, offset and velocity are always three-element arrays, even without a tag.
		primaryDirection = readTriple(xmlConfig, "PrimaryDirection");
		primaryOffset = readTriple(xmlConfig, "PrimaryOffset");
		primaryVelocity = readTriple(xmlConfig, "PrimaryVelocity");
		primaryGravity = xmlConfig.getInt("PrimaryGravity", false, 0);

		secondaryIntensity = xmlConfig.getFloat("SecondaryIntensity", false, 0.0f);
		secondaryRate = xmlConfig.getFloat("SecondaryRate", false, 1.0f);
		secondaryTexture = xmlConfig.getInt("SecondaryTexture", false, 0);
		secondaryLifetime = xmlConfig.getFloat("SecondaryLifetime", false, 1.0f);
		secondarySize = xmlConfig.getFloat("SecondarySize", false, 1.0f);
		secondaryFade = xmlConfig.getFloat("SecondaryFade", false, 1.0f);
		secondarySpeed = xmlConfig.getFloat("SecondarySpeed", false, 0.0f);
		secondaryDirection = readTriple(xmlConfig, "SecondaryDirection");
		secondaryOffset = readTriple(xmlConfig, "SecondaryOffset");
		secondaryVelocity = readTriple(xmlConfig, "SecondaryVelocity");
		secondaryGravity = xmlConfig.getInt("SecondaryGravity", false, 0);
	}

	// three comma separated values, zeros when the tag is missing
	private static float[] readTriple(XmlConfig xmlConfig, String tag)
	{
		float[] result = new float[3];
		if (xmlConfig.hasTag(tag))
		{
			float[] values = xmlConfig.getFloatArray(tag, ",", false);
			// Values past the third are ignored, and missing ones stay 0. "1,2" gives {1, 2, 0}.
			for (int i = 0; i < 3 && i < values.length; i++)
			{
				result[i] = values[i];
			}
		}
		return result;
	}
}
