/*
 * Turns named rotor shapes of a loaded model into RotorModel objects and registers each with
 * SimObject.addRotor. addRotors looks up six main-rotor shape groups and one tail group, then
 * derives rotor speeds from the configuration in two passes. Each pass converts the configured
 * revolutions per minute to radians per second, fills default or configured five-point throttle
 * curves for two engines, and raises each engine's frequency to its curve's peak. The first pass
 * keeps the lower engine peak and the second their average. createRotorGroup detaches each group's
 * shapes and builds the transform hierarchy passed to the rotor model.
 */
package app.scene.build;

import app.model.RotorModel;
import app.model.SimObject;
import app.plasma.world.HeliRenderLoop;
import app.scene.ShapeLookup;
import app.settings.XmlConfig;

import java.util.Vector;

import org.openmali.vecmath2.AxisAngle3f;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;

/**
 * Builds the rotor groups of a model from its configuration.
 */
public final class RotorFactory
{

  /**
   * Reads five comma separated values; on a wrong count five zeros are returned.
   */
  private static int[] readCurve(XmlConfig configFile, String name)
  {
    // Callers copy exactly five entries, so the all-zero fallback keeps those loops in bounds. A
    // throttle value of zero later maps to half the maximum frequency.
    final int[] result = configFile.getIntArray(name, ",", true);
    if (result.length != 5)
    {
      System.out.println("Problems while reading tag " + name + ". Expecting 5 values");
      return (new int[5]);
    }
    return (result);
  }

  /**
   * Adds all configured rotors to the model.
   */
  public static void addRotors(SimObject model, ShapeLookup lookup, boolean shared, XmlConfig configFile, HeliRenderLoop renderloop)
  {

    // collect the rotor shapes by name
    final Vector mainRotors = lookup.getShapes("Mainrotor");
    final Vector mainRotors2 = lookup.getShapes("Main2rotor");
    final Vector mainRotors3 = lookup.getShapes("Main3rotor");
    final Vector mainRotors4 = lookup.getShapes("Main4rotor");
    final Vector mainRotors5 = lookup.getShapes("Main5rotor");
    final Vector mainRotors6 = lookup.getShapes("Main6rotor");
    final Vector tailRotors = lookup.getShapes("Tailrotor");

    // read the sense of rotation
    final int sense = configFile.getInt("SenseOfOrientation", false, -1);
    // Only the first main rotor and the tail rotor receive this ratio, while main rotors 2 to 6
    // get 1.0. Without tail shapes it stays 1.0.
    float fKoaxRatio = 1.0f;
    if (tailRotors.size() > 0)
    {
      fKoaxRatio = configFile.getFloat("TailFrequencyRatio", true, 0.0f);
    }
    // read the throttle frequencies (revolutions per minute to radians per second)
    float fStartFrequency = 0f;
    float fStartFrequency2 = 0f;
    float fMaxFrequency = 0f;
    float fUpperValue = 0f;
    float[] fUpperValues;
    if (configFile.hasTag("RotorRevPerMin100"))
    {
      fUpperValue = configFile.getFloat("RotorRevPerMin100", true, 0.0f);
      // With RotorRevPerMin100 only the maximum is set. Both start frequencies stay 0, which later
      // selects the fixed default throttle values 30 and 70.
      fMaxFrequency = fUpperValue * 0.10471976f;
    }
    else
    {
      fUpperValues = configFile.getFloatArray("RotorRevPerMin", ",", true);
      if (fUpperValues.length < 1)
      {
        System.err.println("Value for RotorRevPerMin and RotorRevPerMin100 is missing");
        fUpperValue = 1800.0f;
      }
      else
      {
        fUpperValue = fUpperValues[0];
      }
      // A single RPM value serves both engines.
      float fUpperValue2 = fUpperValue;
      if (fUpperValues.length > 1)
      {
        fUpperValue2 = fUpperValues[1];
      }
      fStartFrequency = (float) (fUpperValue * 0.10471975511965977);
      fStartFrequency2 = (float) (fUpperValue2 * 0.10471975511965977);
      // The second engine's speed is taken as 85 % of the maximum. For example, 1500 rpm gives
      // 157.08 rad/s and a maximum of 184.80 rad/s.
      fMaxFrequency = fStartFrequency2 / 0.85f;
    }

// get throttle curve 
    int throttle[][] = new int[3][5];

    // curve for engine1 //
    if (configFile.hasTag("ThrottleCurve"))
    {
      final int[] throttleCurve1 = RotorFactory.readCurve(configFile, "ThrottleCurve");
      for (int i = 0; i < 5; i++)
      {
        throttle[0][i] = throttleCurve1[i];
      }
    }
    else
    {
      int throttleValue = 30;
      if (fStartFrequency > 0)
      {
        // Inverts the mapping applied below, where throttle t becomes 0.005 × (t + 100) × max.
        // With one RPM value, power is 2 × 0.85 = 1.7, giving 70 for both engines. With 1200 and
        // 1500 rpm, engine one gets round(100 × (1.36 − 1)) = 36.
        final float power = 2f * fStartFrequency / (fMaxFrequency);
        final float lower = -1f;
        throttleValue = Math.round(100f * (lower + power));
      }
      for (int i = 0; i < 5; i++)
      {
        throttle[0][i] = throttleValue;
      }
    }

    // curve for engine2 //
    if (configFile.hasTag("ThrottleCurve2"))
    {
      final int[] throttleCurve2 = RotorFactory.readCurve(configFile, "ThrottleCurve2");
      for (int i = 0; i < 5; i++)
      {
        throttle[1][i] = throttleCurve2[i];
      }
    }
    else
    {
      int throttleValue = 70;
      if (fStartFrequency2 > 0)
      {
        final float power = 2f * fStartFrequency2 / (fMaxFrequency);
        final float lower = -1f;
        throttleValue = Math.round(100f * (lower + power));
      }
      for (int i = 0; i < 5; i++)
      {
        throttle[1][i] = throttleValue;
      }
    }

    // The third curve defaults to -100 at every point and takes no part in the frequency peaks
    // computed below.
    if (configFile.hasTag("ThrottleCurveA"))
    {
      final int[] oldthrottleCurve = RotorFactory.readCurve(configFile, "ThrottleCurveA");
      for (int i = 0; i < 5; i++)
      {
        throttle[2][i] = oldthrottleCurve[i];
      }
    }
    else
    {
      for (int i = 0; i < 5; i++)
      {
        throttle[2][i] = -100;
      }
    }

    // Throttle -100..100 maps linearly to 0..fMaxFrequency, and each start frequency is raised to
    // its curve's highest point, never lowered. With only RotorRevPerMin100 = 2000, the maximum is
    // 209.44 rad/s. The default throttles 30 and 70 then give 0.65 and 0.85 of it, which is 136.14
    // and 178.02 rad/s.
    for (int i = 0; i < 5; i++)
    {
      if (0.005 * (throttle[0][i] + 100) * fMaxFrequency > fStartFrequency)
      {
        fStartFrequency = 0.005f * (throttle[0][i] + 100) * fMaxFrequency;
      }
      if (0.005 * (throttle[1][i] + 100) * fMaxFrequency > fStartFrequency2)
      {
        fStartFrequency2 = 0.005f * (throttle[1][i] + 100) * fMaxFrequency;
      }
    }

    float fFrequency = fStartFrequency;
    if (fStartFrequency2 < fStartFrequency)
    {
      fFrequency = fStartFrequency2;
    }
    // The lower engine peak is converted back to rpm. In the 2000 example it becomes 1300 rpm.
    float crotFrequency = (float) (fFrequency / Math.PI * 30);
// read frequency //
    fStartFrequency = 0f;
    fStartFrequency2 = 0f;
    if (configFile.hasTag("RotorRevPerMin100"))
    {
      fUpperValue = configFile.getFloat("RotorRevPerMin100", true, 0.0f);
      fMaxFrequency = (float) (fUpperValue * 0.10471975511965977);
    }
    else
    {
      fUpperValues = configFile.getFloatArray("RotorRevPerMin", ",", true);
      if (fUpperValues.length < 1)
      {
        System.err.println("Value for RotorRevPerMin and RotorRevPerMin100 is missing");
        fUpperValue = 1800.0f;
      }
      else
      {
        fUpperValue = fUpperValues[0];
      }
      float fUpperValue2 = fUpperValue;
      if (fUpperValues.length > 1)
      {
        fUpperValue2 = fUpperValues[1];
      }
      fStartFrequency = (float) (fUpperValue * 0.10471975511965977);
      fStartFrequency2 = (float) (fUpperValue2 * 0.10471975511965977);
      fMaxFrequency = fStartFrequency2 / 0.85f;
    }

    // get throttle curves //
    throttle = new int[3][5];

    // curve for engine1 //
    if (configFile.hasTag("ThrottleCurve"))
    {
      final int[] throttleCurve1 = RotorFactory.readCurve(configFile, "ThrottleCurve");
      for (int i = 0; i < 5; i++)
      {
        throttle[0][i] = throttleCurve1[i];
      }
    }
    else
    {
      int throttleValue = 30;
      if (fStartFrequency > 0)
      {
        final float power = 2f * fStartFrequency / (fMaxFrequency);
        final float lower = -1f;
        throttleValue = Math.round(100f * (lower + power));
      }
      for (int i = 0; i < 5; i++)
      {
        throttle[0][i] = throttleValue;
      }
    }

    // curve for engine2 //
    if (configFile.hasTag("ThrottleCurve2"))
    {
      final int[] throttleCurve2 = RotorFactory.readCurve(configFile, "ThrottleCurve2");
      for (int i = 0; i < 5; i++)
      {
        throttle[1][i] = throttleCurve2[i];
      }
    }
    else
    {
      int throttleValue = 70;
      if (fStartFrequency2 > 0)
      {
        final float power = 2f * fStartFrequency2 / (fMaxFrequency);
        final float lower = -1f;
        throttleValue = Math.round(100f * (lower + power));
      }
      for (int i = 0; i < 5; i++)
      {
        throttle[1][i] = throttleValue;
      }
    }

    if (configFile.hasTag("ThrottleCurveA"))
    {
      final int[] oldthrottleCurve = RotorFactory.readCurve(configFile, "ThrottleCurveA");
      for (int i = 0; i < 5; i++)
      {
        throttle[2][i] = oldthrottleCurve[i];
      }
    }
    else
    {
      for (int i = 0; i < 5; i++)
      {
        throttle[2][i] = -100;
      }
    }

    for (int i = 0; i < 5; i++)
    {
      if (0.005 * (throttle[0][i] + 100) * fMaxFrequency > fStartFrequency)
      {
        fStartFrequency = 0.005f * (throttle[0][i] + 100) * fMaxFrequency;
      }
      if (0.005 * (throttle[1][i] + 100) * fMaxFrequency > fStartFrequency2)
      {
        fStartFrequency2 = 0.005f * (throttle[1][i] + 100) * fMaxFrequency;
      }
    }


    // Unlike the first pass, the two engine peaks are averaged. In the 2000 example, (136.14 +
    // 178.02) / 2 = 157.08 rad/s, which gives 1500 rpm for bladeFrequency.
    fFrequency = 0.5f * (fStartFrequency + fStartFrequency2);

    float bladeFrequency = fFrequency / (float) Math.PI * 30f;
    // 0.8 × crotFrequency (1040 rpm in the example) is passed to the StallRevPerMin lookup as its
    // fallback argument.
    float rotorFrequency = 0.8f * crotFrequency;
    rotorFrequency = configFile.getFloat("StallRevPerMin", false, rotorFrequency);
    final float elasticPitch = configFile.getFloat("FactorVisualElasticBladePitch", false, 0.0f);
    final float elasticCyclic = configFile.getFloat("FactorVisualElasticBladeCyclic", false, 0.0f);

    // read the visual factor for the main rotor blades
    float bladeRatio = 1f;
    bladeRatio = configFile.getFloat("VisualRotorFactor", false, bladeRatio);

    // read the visual factor for the tail rotor
    float tailRatio = 1f;
    tailRatio = configFile.getFloat("VisualTailRotorFactor", false, tailRatio);

    // Odd-numbered main rotors turn with sense, and even-numbered ones, like the tail, turn with
    // -sense. rotorNo runs from 1 to 6 for main rotors and is 0 for the tail.
    if (mainRotors.size() > 0)
    {
      final float[] angles = configFile.getFloatArray("MainrotorAngle", ",", true);
      // The frequencies arrive in createRotorGroup as maxOmega (crotFrequency), maxOmegaRotor
      // (bladeFrequency) and stallOmega (rotorFrequency), the first two in rpm.
      model.addRotor(RotorFactory.createRotorGroup(model, mainRotors,
        configFile.getVector3f("MainrotorPosition"),
        configFile.getVector3f("MainrotorTurnAxis"),
        sense, angles,
        shared, false, crotFrequency, bladeFrequency, rotorFrequency, fKoaxRatio, elasticPitch, elasticCyclic, bladeRatio, 1));
    }
    if (mainRotors2.size() > 0)
    {
      final float[] angles = configFile.getFloatArray("Main2rotorAngle", ",", true);
      model.addRotor(RotorFactory.createRotorGroup(model, mainRotors2,
        configFile.getVector3f("Main2rotorPosition"),
        configFile.getVector3f("Main2rotorTurnAxis"),
        -sense, angles,
        shared, false, crotFrequency, bladeFrequency, rotorFrequency, 1.0f, elasticPitch, elasticCyclic, bladeRatio, 2));
    }
    if (mainRotors3.size() > 0)
    {
      final float[] angles = configFile.getFloatArray("Main3rotorAngle", ",", true);
      model.addRotor(RotorFactory.createRotorGroup(model, mainRotors3,
        configFile.getVector3f("Main3rotorPosition"),
        configFile.getVector3f("Main3rotorTurnAxis"),
        sense, angles,
        shared, false, crotFrequency, bladeFrequency, rotorFrequency, 1.0f, elasticPitch, elasticCyclic, bladeRatio, 3));
    }
    if (mainRotors4.size() > 0)
    {
      final float[] angles = configFile.getFloatArray("Main4rotorAngle", ",", true);
      model.addRotor(RotorFactory.createRotorGroup(model, mainRotors4,
        configFile.getVector3f("Main4rotorPosition"),
        configFile.getVector3f("Main4rotorTurnAxis"),
        -sense, angles,
        shared, false, crotFrequency, bladeFrequency, rotorFrequency, 1.0f, elasticPitch, elasticCyclic, bladeRatio, 4));
    }
    if (mainRotors5.size() > 0)
    {
      final float[] angles = configFile.getFloatArray("Main5rotorAngle", ",", true);
      model.addRotor(RotorFactory.createRotorGroup(model, mainRotors5,
        configFile.getVector3f("Main5rotorPosition"),
        configFile.getVector3f("Main5rotorTurnAxis"),
        sense, angles,
        shared, false, crotFrequency, bladeFrequency, rotorFrequency, 1.0f, elasticPitch, elasticCyclic, bladeRatio, 5));
    }
    if (mainRotors6.size() > 0)
    {
      final float[] angles = configFile.getFloatArray("Main6rotorAngle", ",", true);
      model.addRotor(RotorFactory.createRotorGroup(model, mainRotors6,
        configFile.getVector3f("Main6rotorPosition"),
        configFile.getVector3f("Main6rotorTurnAxis"),
        -sense, angles,
        shared, false, crotFrequency, bladeFrequency, rotorFrequency, 1.0f, elasticPitch, elasticCyclic, bladeRatio, 6));
    }
    if (tailRotors.size() > 0)
    {
      // Only the tail group is built with isHeckrotor set to true and uses tailRatio instead of
      // bladeRatio.
      model.addRotor(RotorFactory.createRotorGroup(model, tailRotors,
        configFile.getVector3f("TailrotorPosition"),
        configFile.getVector3f("TailrotorTurnAxis"),
        -sense, configFile.getFloatArray("TailrotorAngle", ",", true),
        shared, true, crotFrequency, bladeFrequency, rotorFrequency, fKoaxRatio, elasticPitch, elasticCyclic, tailRatio, 0));
    }
  }

  /**
   * Moves the rotor shapes into a new transform group hierarchy at the rotor
   * position and wraps them into a rotor model.
   */
  private static RotorModel createRotorGroup(SimObject model, Vector rotorGeo, org.openmali.vecmath2.Vector3f position, org.openmali.vecmath2.Vector3f positionAxis, int sense, float[] angles, boolean shared, boolean isHeckrotor, float maxOmega, float maxOmegaRotor, float stallOmega, float koaxRatio, float elasticPitch, float elasticNick, float bladeRatio, int rotorNo)
  {

    TransformGroup spinGroup = new TransformGroup();
    TransformGroup rotorGroup = new TransformGroup();
    // position is negated in place so rotorGroup shifts the shapes' model coordinates until the
    // rotor position sits at the origin. The second negate below restores the caller's vector
    // before it serves as the outer translation.
    position.negate();
    Transform3D offsetTransform = new Transform3D();
    offsetTransform.setTranslation(position);
    rotorGroup.setTransform(offsetTransform);
    GroupNode parent = null;
    // Every shape is detached from its parent, but only the parent of the last shape receives the
    // new hierarchy.
    for (int i = 0; i < rotorGeo.size(); i++)
    {
      final Shape3D shape = (Shape3D) rotorGeo.get(i);
      parent = shape.getParent();
      parent.removeChild(shape);
    }
    TransformGroup transGroup = new TransformGroup();
    if (parent != null)
    {
      parent.addChild(transGroup);
    }
    else
    {
      System.out.println("Problems with Rotor");
    }
    // The resulting chain is transGroup (rotation plus translation back to the rotor position),
    // then spinGroup, then rotorGroup (offset to the origin).
    transGroup.addChild(spinGroup);
    spinGroup.addChild(rotorGroup);
    position.negate();
    Transform3D transform = new Transform3D();
    // positionAxis is used as the rotation axis with a fixed angle argument of 3, and the same
    // axisAngle and transform objects go on to RotorModel.
    final AxisAngle3f axisAngle = new AxisAngle3f(positionAxis, 3);
    transform.setRotation(axisAngle);
    transform.setTranslation(position);
    transGroup.setTransform(transform);
    // elasticCyclic arrives here as elasticNick, and the shape vector, rotorGroup and transGroup
    // are all passed to RotorModel.
    return (new RotorModel(model, rotorGeo, rotorGroup, sense, angles, axisAngle, transform, transGroup, shared, maxOmega, maxOmegaRotor, stallOmega, isHeckrotor, koaxRatio, elasticPitch, elasticNick, bladeRatio, rotorNo));
  }
}
