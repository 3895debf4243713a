/*
 * Supplies the motion, emit rate, radius and center that the emitter reads on each update.
 */
package app.plasma.particle;

import org.openmali.vecmath2.Vector3f;

public interface ParticleSource
{
  Vector3f getVelocity();
  float getEmitRate(int index);
  float getRadius();
  Vector3f getCenter();
}
