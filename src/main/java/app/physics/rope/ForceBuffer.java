/*
 * Holds per-node force and velocity-correction vectors, all created as zero vectors, plus a
 * contact flag; Rope.step adds both arrays to its node forces only when inContact is set.
 */
package app.physics.rope;

import org.openmali.vecmath2.Vector3f;

public final class ForceBuffer {
  public Vector3f[] velocityCorrections;
  public Vector3f[] forces;
  public boolean inContact;
  int count;

  public ForceBuffer(int nodes) {
    this.count = nodes;
    this.forces = new Vector3f[nodes];
    this.velocityCorrections = new Vector3f[nodes];
    for (int i = 0; i < nodes; i++) {
      this.forces[i] = new Vector3f();
      this.velocityCorrections[i] = new Vector3f();
    }
  }
}
