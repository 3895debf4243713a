package app.physics.rope;

import org.openmali.vecmath2.Vector3f;

public final class ForceBuffer {
  public Vector3f[] dampForces;
  public Vector3f[] biasForces;
  public boolean active;
  int count;

  public ForceBuffer(int nodes) {
    this.count = nodes;
    this.biasForces = new Vector3f[nodes];
    this.dampForces = new Vector3f[nodes];
    for (int i = 0; i < nodes; i++) {
      this.biasForces[i] = new Vector3f();
      this.dampForces[i] = new Vector3f();
    }
  }
}
