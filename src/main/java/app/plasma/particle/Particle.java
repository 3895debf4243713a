/*
 * Holds one particle's mutable state, which the emitter writes on every update and the billboard
 * reads to build that particle's triangle.
 */
package app.plasma.particle;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

public final class Particle
{
  public Vector3f velocity = new Vector3f();

  public Point3f position = new Point3f();

  public float lifetime;

  public float life   = 0f;
  public float size;

  public float stretch;
  public Vector3f axis = new Vector3f();
}
