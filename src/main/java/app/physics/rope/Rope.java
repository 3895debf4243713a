/*
 * Simulates a hanging chain of segmentCount+1 point masses joined by springs, and draws it as a
 * thin textured strip. hangFrom pins node 0 either to a fixed world point or to a point on a
 * holder Volume. Each step() call then runs substeps of force accumulation and explicit
 * integration: gravity, wind drag, per-segment spring and damping, contact forces from
 * ContactSolver, and the holder's torque. update() turns the node positions into strip vertices,
 * but draws nothing until addToScene has created the shape. visit() cuts the segment chosen by
 * setCutIndex, which shortens the visible part that getCenter, getBoundingRadius and
 * getSegmentCount report.
 */
package app.physics.rope;

import app.model.NodeEntry;
import app.plasma.registry.Jitter;
import app.plasma.world.HeliRenderLoop;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.TransformGroup;

public final class Rope implements CollisionVisitor, Collidable, RopeState {
  private float segmentMass;
  private Point3f[] nodePositions;
  private Vector3f[] nodeVelocities;
  private float segmentLength;
  private int segmentCount;
  private float springStiffness;
  private float damping;
  private Vector3f wind = new Vector3f();
  private float mass;
  private int substeps;
  private int nodeCount;
  private boolean initialized;
  private Vector3f[] nodeForces;
  private int cooldown;
  private float nodeMass;
  private float totalMass;
  private Vector3f tension;
  private CollisionListener constraint;
  private float halfLength;
  private float timeScale;
  private TextureStripShape shape;
  private Tuple3f anchorPoint;
  private boolean fixed;
  private Vector3f normal = new Vector3f();
  private float[] coordinates;
  private boolean[] active;
  private Vector3f springDirection;
  private boolean constrained;
  private Point3f centroid;
  private int cutIndex;
  private int visibleNodes;
  private TransformGroup transformGroup;

  /**
   * A null holder pins node 0 at the given world point once. Otherwise anchor is copied and kept
   * as a holder-local point that step converts to world space every substep, so later changes to
   * the caller's tuple have no effect.
   */
  public final void hangFrom(CollisionListener constraint, Tuple3f anchor) {
    if (constraint == null) {
      this.fixed = true;
      this.nodePositions[0].set(anchor.getX(), anchor.getY(), anchor.getZ());
      this.constraint = null;
      this.constrained = true;
      return;
    }
    this.fixed = false;
    this.anchorPoint = new Tuple3f(anchor);
    this.constraint = constraint;
    this.constrained = true;
  }

  /**
   * Every node starts at the origin. The straight initial layout is built lazily on the first
   * step, so hangFrom can place node 0 before then.
   */
  public Rope(float mass, float length, float stiffness, float damping, int segments, int z) {
    this.springStiffness = stiffness;
    this.damping = damping;
    this.segmentCount = segments;
    this.substeps = 1;
    this.timeScale = 1.0F;
    this.halfLength = length / 2.0F;
    this.tension = new Vector3f();
    this.springDirection = new Vector3f();
    this.centroid = new Point3f();

    this.nodeCount = segments + 1;
    this.visibleNodes = nodeCount;
    // segmentMass is the per-node mass used for gravity and integration. For example, mass 1 and
    // 10 segments give 0.1.
    this.segmentMass = (mass / segments);
    this.segmentLength = (length / segments);
    this.nodePositions = new Point3f[this.nodeCount];
    this.nodeForces = new Vector3f[this.nodeCount];
    this.nodeVelocities = new Vector3f[this.nodeCount];
    for (int i = 0; i < this.nodeCount; i++) {
      this.nodePositions[i] = new Point3f(0.0F, 0.0F, 0.0F);
      this.nodeForces[i] = new Vector3f(0.0F, 0.0F, 0.0F);
      this.nodeVelocities[i] = new Vector3f(0.0F, 0.0F, 0.0F);
    }
    this.active = new boolean[segments];
    for (int i = 0; i < segments; i++) {
      this.active[i] = true;
    }

    initialized = false;

    // Example: mass 1, length 10, 10 segments give segmentLength 1, totalMass 10 and nodeMass 0.1;
    // these values feed only the getStiffness, getDamping and getFriction getters.
    this.totalMass = (mass / (this.segmentLength * 0.1F));
    this.nodeMass = (this.totalMass / 100.0F);
    this.mass = this.nodeMass;
    this.shape = null;
    this.transformGroup = null;

    // There are two strip vertices of three floats per node, so 6 floats per node. The ramp values
    // placed here are overwritten by update before they are drawn.
    this.coordinates = new float[6 * (segments + 1)];
    for (int i = 0; i < this.coordinates.length; i++) {
      this.coordinates[i] = 0.1F * i;
    }

    this.cooldown = 0;
  }

  public final CollisionListener getHolder() {
    return this.constraint;
  }

  public final void step() {
    if (this.cooldown > 0) {
      this.cooldown -= 1;
    }
    // One wind sample is shared by all substeps of this call.
    Jitter.getInstance().writeTo(this.wind);

    for (int step = 0; step < this.substeps; step++) {
      if ((!this.fixed) && (this.constrained)) {
        ((Volume) this.constraint).toWorld(this.nodePositions[0], this.anchorPoint);
      }

      // This runs on the first step after construction or clear(). Nodes are laid in a straight
      // line along +X from node 0, segmentLength apart. For example, with 4 segments node 2 gets
      // alpha 0.5 and sits midway between node 0 and the far end.
      if (!this.initialized) {
        this.nodePositions[this.segmentCount].setX(this.nodePositions[0].getX() + this.segmentLength * this.segmentCount);
        this.nodePositions[this.segmentCount].setY(this.nodePositions[0].getY());
        this.nodePositions[this.segmentCount].setZ(this.nodePositions[0].getZ());

        for (int i = 1; i < this.segmentCount; i++) {
          float alpha = (float) i / this.segmentCount;
          float t = 1.0F - alpha;
          this.nodePositions[i].set(this.nodePositions[0].getX() * t + this.nodePositions[this.segmentCount].getX() * alpha, this.nodePositions[0].getY() * t + this.nodePositions[this.segmentCount].getY() * alpha, this.nodePositions[0].getZ() * t + this.nodePositions[this.segmentCount].getZ() * alpha);
        }

        this.initialized = true;
      }

      // A fixed anchor has zero velocity. A held anchor takes the holder's velocity at the anchor
      // point, which feeds the first segment's damping term.
      if (this.fixed) {
        this.nodeVelocities[0].setZero();
      } else if (this.constrained) {
        ((Volume) this.constraint).getVelocityAt(this.nodeVelocities[0], this.anchorPoint);
      }

      // Forces are overwritten here, not accumulated, so nothing carries over between substeps.
      // Drag scales with segment length and with the node's velocity relative to the wind, and
      // gravity acts on Y only.
      for (int i = 0; i < this.nodeCount; i++) {
        this.nodeForces[i].setX(-0.0060449997F * this.segmentLength * (this.nodeVelocities[i].getX() - this.wind.getX()));

        this.nodeForces[i].setY(-this.segmentMass * 9.81F - 0.0060449997F * this.segmentLength * (this.nodeVelocities[i].getY() - this.wind.getY()));

        this.nodeForces[i].setZ(-0.0060449997F * this.segmentLength * (this.nodeVelocities[i].getZ() - this.wind.getZ()));
      }

      for (int i = 0; i < this.segmentCount; i++) {
        int j = i;
        int k = i + 1;
        if (!this.active[i]) {
          continue;
        }
        float currentLength = this.nodePositions[j].distance(this.nodePositions[k]);
        // Strain is relative stretch. Compression is weakened tenfold, so the rope resists
        // squeezing far less than stretching. For example, with segmentLength 1, a length of 1.2
        // gives 0.2, while 0.8 gives -0.02.
        float strain = (currentLength - this.segmentLength) / this.segmentLength;
        if (strain < 0.0F) {
          strain /= 10.0F;
        }

        // Unit vector from node k to node j. When the segment is stretched (positive strain), the
        // subtraction below pulls j toward k, and the equal and opposite addition pulls k toward
        // j.
        this.springDirection.setX(this.nodePositions[j].getX() - this.nodePositions[k].getX());
        this.springDirection.setY(this.nodePositions[j].getY() - this.nodePositions[k].getY());
        this.springDirection.setZ(this.nodePositions[j].getZ() - this.nodePositions[k].getZ());
        this.springDirection.div(currentLength);

        this.nodeForces[j].subX(this.springStiffness * strain * this.springDirection.getX());
        this.nodeForces[j].subY(this.springStiffness * strain * this.springDirection.getY());
        this.nodeForces[j].subZ(this.springStiffness * strain * this.springDirection.getZ());

        this.nodeForces[k].addX(this.springStiffness * strain * this.springDirection.getX());
        this.nodeForces[k].addY(this.springStiffness * strain * this.springDirection.getY());
        this.nodeForces[k].addZ(this.springStiffness * strain * this.springDirection.getZ());

        // Damping acts on the relative velocity of the two nodes and is applied equal and
        // opposite, so it slows stretching without changing the pair's total momentum.
        float dx = this.damping * (this.nodeVelocities[j].getX() - this.nodeVelocities[k].getX());
        float dy = this.damping * (this.nodeVelocities[j].getY() - this.nodeVelocities[k].getY());
        float dz = this.damping * (this.nodeVelocities[j].getZ() - this.nodeVelocities[k].getZ());

        this.nodeForces[j].subX(dx);
        this.nodeForces[j].subY(dy);
        this.nodeForces[j].subZ(dz);

        this.nodeForces[k].addX(dx);
        this.nodeForces[k].addY(dy);
        this.nodeForces[k].addZ(dz);
      }

      // tension is the cross product (node0 - holder centre) x force on node 0, i.e. the torque
      // the rope applies about the holder's centre; addPull hands it to the holder.
      if ((!this.fixed) && (this.constrained)) {
        ((Volume) this.constraint).getCenter(this.centroid);
        this.tension.setX((this.nodePositions[0].getY() - this.centroid.getY()) * this.nodeForces[0].getZ() - (this.nodePositions[0].getZ() - this.centroid.getZ()) * this.nodeForces[0].getY());

        this.tension.setY((this.nodePositions[0].getZ() - this.centroid.getZ()) * this.nodeForces[0].getX() - (this.nodePositions[0].getX() - this.centroid.getX()) * this.nodeForces[0].getZ());

        this.tension.setZ((this.nodePositions[0].getX() - this.centroid.getX()) * this.nodeForces[0].getY() - (this.nodePositions[0].getY() - this.centroid.getY()) * this.nodeForces[0].getX());
      }

      // The solver may return null, or a buffer with no contact this step; in both cases contact
      // forces are skipped.
      ForceBuffer impulse = ContactSolver.getInstance().getDeformableState(this);
      if ((impulse != null) && (impulse.inContact)) {
        for (int i = 0; i < this.nodeCount; i++) {
          this.nodeForces[i].add(impulse.forces[i]);
          this.nodeForces[i].add(impulse.velocityCorrections[i]);
        }
      }

      // s is dt divided by node mass, with dt = 0.001 * timeScale. Velocity is updated before
      // position, so the position step already uses the new velocity. Example: segmentMass 0.1 and
      // timeScale 1 give s = 0.01.
      float s = 0.001F * this.timeScale / this.segmentMass;

      // An anchored node 0 is driven by its anchor, not by forces, so integration starts at node
      // 1.
      int start = this.constrained ? 1 : 0;
      for (int i = start; i < this.nodeCount; i++) {
        this.nodeVelocities[i].addX(s * this.nodeForces[i].getX());
        this.nodeVelocities[i].addY(s * this.nodeForces[i].getY());
        this.nodeVelocities[i].addZ(s * this.nodeForces[i].getZ());

        this.nodePositions[i].addX(0.001F * this.timeScale * this.nodeVelocities[i].getX());
        this.nodePositions[i].addY(0.001F * this.timeScale * this.nodeVelocities[i].getY());
        this.nodePositions[i].addZ(0.001F * this.timeScale * this.nodeVelocities[i].getZ());
      }
    }
  }

  /**
   * Accumulates node 0's force and torque from the last substep into the caller's totals; call it
   * after step().
   */
  public final void addPull(Tuple3f force, Tuple3f torque) {
    force.add(this.nodeForces[0]);
    torque.add(this.tension);
  }

  public final void update() {
    // read once: a training that stops may take the rope out of the scene meanwhile
    final TextureStripShape shape = this.shape;
    final TransformGroup transformGroup = this.transformGroup;
    if (shape == null || transformGroup == null) {
      return;
    }

    // The strip's half-width: each node yields two vertices 0.02 either side along the normal, so
    // the strip is 0.04 wide.
    int idx = 0;
    Vector3f normal = this.normal;
    float width = 0.02F;

    // The group is placed at node 0, and every vertex below subtracts node 0, so the geometry is
    // stored relative to it.
    transformGroup.getTransform().setTranslation(this.nodePositions[0]);

    for (int i = 0; i < this.segmentCount + 1; i++) {
      if (i == 0) {
        // The end nodes use the single adjacent segment. Interior nodes average the two
        // neighbouring terms and then normalise.
        computeNormal(this.nodePositions[0], this.nodePositions[1]);
      } else if (i == this.segmentCount) {
        computeNormal(this.nodePositions[(this.segmentCount - 1)], this.nodePositions[this.segmentCount]);
      } else {
        Point3f v1 = this.nodePositions[(i - 1)];
        Point3f v2 = this.nodePositions[i];
        Point3f v3 = this.nodePositions[(i + 1)];

        normal.setX(0.5F * (v1.getY() * (v2.getZ() - v1.getZ()) - v1.getZ() * (v2.getY() - v1.getY()) + v2.getY() * (v3.getZ() - v2.getZ()) - v2.getZ() * (v3.getY() - v2.getY())));

        normal.setY(0.5F * (v1.getZ() * (v2.getX() - v1.getX()) - v1.getX() * (v2.getZ() - v1.getZ()) + v2.getZ() * (v3.getX() - v2.getX()) - v2.getX() * (v3.getZ() - v2.getZ())));

        normal.setZ(0.5F * (v1.getX() * (v2.getY() - v1.getY()) - v1.getY() * (v2.getX() - v1.getX()) + v2.getX() * (v3.getY() - v2.getY()) - v2.getY() * (v3.getX() - v2.getX())));

        float length = normal.length();
        // A zero normal is left unnormalised, which collapses both vertices of this node onto the
        // node itself.
        if (length > 0.0F) {
          normal.mul(1.0F / length);
        }
      }
      this.coordinates[(idx++)] = (this.nodePositions[i].getX() + width * normal.getX() - this.nodePositions[0].getX());
      this.coordinates[(idx++)] = (this.nodePositions[i].getY() + width * normal.getY() - this.nodePositions[0].getY());
      this.coordinates[(idx++)] = (this.nodePositions[i].getZ() + width * normal.getZ() - this.nodePositions[0].getZ());

      this.coordinates[(idx++)] = (this.nodePositions[i].getX() - width * normal.getX() - this.nodePositions[0].getX());
      this.coordinates[(idx++)] = (this.nodePositions[i].getY() - width * normal.getY() - this.nodePositions[0].getY());
      this.coordinates[(idx++)] = (this.nodePositions[i].getZ() - width * normal.getZ() - this.nodePositions[0].getZ());
    }

    shape.getGeometry().setCoordinates(0, this.coordinates);
    transformGroup.updateTransform();
  }

  /**
   * Writes v1 x (v2 - v1), normalised, into the shared normal field, which update reads right
   * after. When that product is zero, for example with v1 at the origin or with v2 along v1's
   * direction, the normal stays zero.
   */
  private void computeNormal(Point3f v1, Point3f v2) {
    Vector3f normal = this.normal;

    normal.setX(v1.getY() * (v2.getZ() - v1.getZ()) - v1.getZ() * (v2.getY() - v1.getY()));

    normal.setY(v1.getZ() * (v2.getX() - v1.getX()) - v1.getX() * (v2.getZ() - v1.getZ()));

    normal.setZ(v1.getX() * (v2.getY() - v1.getY()) - v1.getY() * (v2.getX() - v1.getX()));

    float length = normal.length();
    if (length > 0.0F) {
      normal.mul(1.0F / length);
    }
  }

  /**
   * Until this runs, shape is null and update returns immediately. The strip is built from the
   * current coordinates array.
   */
  public final void addToScene(HeliRenderLoop world) {
    this.shape = new TextureStripShape(this.coordinates);

    this.transformGroup = new TransformGroup(0.0F, 0.0F, 0.0F);
    this.transformGroup.addChild(this.shape);

    world.addRenderable(new NodeEntry(this.transformGroup, world.getRootBranch()));
  }

  /**
   * Does nothing if the rope was never added. Nulling both fields makes later update calls return
   * early.
   */
  public final void removeFromScene(HeliRenderLoop world) {
    if (this.shape != null) {
      world.removeRenderable(new NodeEntry(this.transformGroup, world.getRootBranch()));

      this.shape = null;
      this.transformGroup = null;
    }
  }

  /**
   * Positions are kept, but because initialized is reset, the next step re-lays the nodes in a
   * straight line from node 0. All segments are restored and the shape's cut indices are cleared.
   */
  public final void clear() {
    for (int i = 0; i < this.nodeCount; i++) {
      this.nodeVelocities[i].setZero();
    }

    this.initialized = false;
    this.cooldown = 0;
    if (this.shape != null) {
      this.shape.setSegmentIndices(null);
    }

    for (int i = 0; i < this.segmentCount; i++) {
      this.active[i] = true;
    }
    this.visibleNodes = this.nodeCount;
  }

  /**
   * Takes the middle node of the visible part. For example, 11 visible nodes give index 5, and
   * after a cut leaves 4 visible it gives index 2.
   */
  public final void getCenter(Tuple3f center) {
    int last = this.visibleNodes / 2;
    center.set(this.nodePositions[last]);
  }

  /**
   * These Volume operations are no-ops for the rope, so targets are left unchanged.
   */
  public final void getVelocityAt(Tuple3f target, Tuple3f source) {
  }

  public final void toLocal(Tuple3f target, Tuple3f source) {
  }

  public final void toWorld(Tuple3f target, Tuple3f source) {
  }

  /**
   * Half the length, scaled by the visible fraction of nodes. For example, 11 of 11 gives
   * halfLength, and 4 of 11 gives 4/11 of it.
   */
  public final float getBoundingRadius() {
    return this.halfLength * this.visibleNodes / this.nodeCount;
  }

  public final void rotateToWorld(Tuple3f target, Tuple3f source) {
  }

  public final float getStiffness() {
    return this.totalMass;
  }

  public final float getDamping() {
    return this.nodeMass;
  }

  public final float getFriction() {
    return this.mass;
  }

  public final Point3f[] getPoints() {
    return this.nodePositions;
  }

  public final Vector3f[] getVelocities() {
    return this.nodeVelocities;
  }

  public final int getPointCount() {
    return this.nodeCount;
  }

  public final int getSegmentCount() {
    return this.visibleNodes - 1;
  }

  public final boolean isActive() {
    return true;
  }

  /**
   * True only before the first step after construction or clear().
   */
  public final boolean isSettled() {
    return !this.initialized;
  }

  /**
   * Returns if the segment at cutIndex is already cut. Otherwise it marks that segment cut and
   * passes the indices of all cut segments to the shape. The array holds brokenCount+1 entries
   * because the count is taken before the new cut is marked. Example: 10 segments, none cut,
   * cutIndex 4 give indices [4], visibleNodes 4 and getSegmentCount 3.
   */
  public final void visit(Volume target) {
    if ((!this.active[this.cutIndex]) || (!this.active[this.cutIndex])) {
      return;
    }

    int brokenCount = 0;
    for (int i = 0; i < this.segmentCount; i++) {
      if (!this.active[i]) {
        brokenCount++;
      }
    }

    int[] indices = new int[brokenCount + 1];
    this.active[this.cutIndex] = false;
    int ptr = 0;
    for (int i = 0; i < this.segmentCount; i++) {
      if (this.active[i])
        continue;
      indices[ptr] = i;
      ptr++;
    }
    if (this.shape != null) {
      this.shape.setSegmentIndices(indices);
    }

    this.visibleNodes = Math.min(this.visibleNodes, this.cutIndex);
  }

  /**
   * visit indexes active with this value, so it must lie in 0..segmentCount-1 before visit is
   * called.
   */
  public final void setCutIndex(int index) {
    this.cutIndex = index;
  }
}
