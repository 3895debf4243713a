package app.physics.rope;

import app.model.NodeEntry;
import app.plasma.registry.Jitter;
import app.plasma.util.HeightMap;
import app.plasma.world.HeliRenderLoop;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.TransformGroup;

/**
 * A cargo rope: a mass-spring chain hanging from its holder with a hook at the lower end. The hook catches the
 * objects the contact solver finds near it and lets them go over a release place; a caught object hangs on the last node.
 */
public final class Manifold implements Collidable, RopeState, Sensor {
  /**
   * Each substep advances 1 ms, updating velocity first and then moving the position with the new
   * velocity.
   */
  private static final float STEP = 0.001F;

  private Point3f[] nodePositions;
  private Vector3f[] nodeVelocities;
  private Vector3f[] nodeForces;
  private int nodeCount;
  private int segmentCount;
  private float segmentLength;
  private float segmentMass;
  private float hookMass;
  private float springStiffness;
  private float damping;
  private int substeps;
  private boolean initialized;
  private int cooldown;
  private Vector3f wind = new Vector3f();
  private Vector3f springDirection = new Vector3f();
  private Vector3f tension = new Vector3f();
  private Point3f centroid = new Point3f();
  private Vector3f loadForce = new Vector3f();
  private Vector3f loadTorque = new Vector3f();

  private CollisionListener holder;
  private Tuple3f holderPoint;
  private boolean fixed;
  private boolean constrained;
  private CollisionListener anchor;
  private Tuple3f anchorPoint;
  private Resolver resolver;

  private TextureStripShape shape;
  private TransformGroup transformGroup;
  private float[] coordinates;
  private Vector3f normal = new Vector3f();

  /**
   * @param mass the mass of the rope
   * @param length its length
   * @param stiffness the spring force per unit strain of a segment
   * @param damping the damping of the relative motion of neighbouring nodes
   * @param segments the number of segments
   * @param substeps the steps of 1 ms made per step()
   * @param hookWeight the mass of the hook in segment masses
   */
  public Manifold(float mass, float length, float stiffness, float damping, int segments, int substeps, int hookWeight) {
    // For example, mass 2, length 10 and 20 segments give 0.5 m and 0.1 per segment; with
    // hookWeight 5 the hook mass is 0.5.
    this.segmentCount = segments;
    this.nodeCount = segments + 1;
    this.segmentLength = length / segments;
    this.segmentMass = mass / segments;
    this.hookMass = hookWeight * this.segmentMass;
    this.springStiffness = stiffness;
    this.damping = damping;
    this.substeps = substeps;
    this.nodePositions = new Point3f[this.nodeCount];
    this.nodeVelocities = new Vector3f[this.nodeCount];
    this.nodeForces = new Vector3f[this.nodeCount];
    for (int i = 0; i < this.nodeCount; i++) {
      this.nodePositions[i] = new Point3f();
      this.nodeVelocities[i] = new Vector3f();
      this.nodeForces[i] = new Vector3f();
    }
    // Each node gets two strip vertices of three floats each.
    this.coordinates = new float[6 * this.nodeCount];
  }

  public final void setResolver(Resolver resolver) {
    this.resolver = resolver;
  }

  /** hangs the rope's upper end at the given body-local point of the holder; a null holder fixes it at the point */
  public final void hangFrom(CollisionListener holder, Tuple3f point) {
    // Once set, constrained stays true; a later call only switches between fixed and held.
    this.constrained = true;
    if (holder == null) {
      this.fixed = true;
      this.holder = null;
      this.nodePositions[0].set(point);
      return;
    }
    this.fixed = false;
    this.holder = holder;
    this.holderPoint = new Tuple3f(point);
  }

  public final CollisionListener getHolder() {
    return this.holder;
  }

  /** hangs the object at the hook by its body-local point; (null, null) lets the hooked object go */
  public final void attach(CollisionListener object, Point3f point) {
    if (object == null) {
      if (this.anchor != null) {
        // Letting an object go blocks new catches for 1000 calls of step(), counted per step()
        // rather than per substep.
        this.cooldown = 1000;
      }
      this.anchor = null;
      this.anchorPoint = null;
      return;
    }
    this.anchor = object;
    this.anchorPoint = new Point3f(point);
  }

  public final CollisionListener getAnchor() {
    return this.anchor;
  }

  /** writes the hook's position */
  public final void copyPosition(Point3f position) {
    position.set(this.nodePositions[this.segmentCount]);
  }

  public final void shift(float dx, float dy, float dz) {
    for (int i = 0; i < this.nodeCount; i++) {
      this.nodePositions[i].addX(dx);
      this.nodePositions[i].addY(dy);
      this.nodePositions[i].addZ(dz);
    }
  }

  /** one step of the rope */
  public final void step() {
    if (this.cooldown > 0) {
      this.cooldown -= 1;
    }
    // The wind is sampled once per step() and used for all substeps.
    Jitter.getInstance().writeTo(this.wind);
    for (int step = 0; step < this.substeps; step++) {
      // The holder must be a Volume. The top node follows the holder point at every substep.
      if (!this.fixed && this.constrained) {
        ((Volume) this.holder).toWorld(this.nodePositions[0], this.holderPoint);
      }
      if (!this.initialized) {
        for (int i = 1; i < this.nodeCount; i++) {
          // what would reach below the ground lies on it
          float below = Math.max(0.0F, HeightMap.heightAt(this.nodePositions[0].getX(), this.nodePositions[0].getZ()) - this.nodePositions[0].getY() + i * this.segmentLength);
          // A node that would end below the ground is moved up and sideways by the same amount.
          // For example, with the top 2 m above the ground, 0.5 m segments and i = 6, below = 1,
          // so the node is placed on the ground 1 m aside.
          this.nodePositions[i].set(this.nodePositions[0].getX() + below, this.nodePositions[0].getY() - i * this.segmentLength + below, this.nodePositions[0].getZ());
          this.nodeVelocities[i].setZero();
        }
        this.initialized = true;
      }
      int last = this.segmentCount;
      if (this.fixed) {
        this.nodeVelocities[0].setZero();
      } else if (this.constrained) {
        ((Volume) this.holder).getVelocityAt(this.nodeVelocities[0], this.holderPoint);
      }
      if (this.anchor != null) {
        ((Volume) this.anchor).toWorld(this.nodePositions[last], this.anchorPoint);
        ((Volume) this.anchor).getVelocityAt(this.nodeVelocities[last], this.anchorPoint);
      }
      for (int i = 0; i < this.nodeCount; i++) {
        // The hook's mass adds to the last node only while nothing hangs on it.
        float m = (i == last && this.anchor == null) ? this.segmentMass + this.hookMass : this.segmentMass;
        // Drag grows linearly with the velocity relative to the wind and with the segment length.
        this.nodeForces[i].setX(-0.0060449997F * this.segmentLength * (this.nodeVelocities[i].getX() - this.wind.getX()));
        this.nodeForces[i].setY(-m * 9.81F - 0.0060449997F * this.segmentLength * (this.nodeVelocities[i].getY() - this.wind.getY()));
        this.nodeForces[i].setZ(-0.0060449997F * this.segmentLength * (this.nodeVelocities[i].getZ() - this.wind.getZ()));
      }
      for (int i = 0; i < this.segmentCount; i++) {
        Point3f a = this.nodePositions[i];
        Point3f b = this.nodePositions[i + 1];
        float length = a.distance(b);
        if (length <= 0.0F) {
          continue;
        }
        float strain = (length - this.segmentLength) / this.segmentLength;
        // Compression resists a tenth as much as stretching; for example, 10% shorter gives a
        // strain of −0.01.
        if (strain < 0.0F) {
          strain /= 10.0F;
        }
        // The direction points from b to a. A positive strain therefore pulls the two nodes
        // together.
        this.springDirection.set((a.getX() - b.getX()) / length, (a.getY() - b.getY()) / length, (a.getZ() - b.getZ()) / length);
        float f = this.springStiffness * strain;
        // Damping acts on the full velocity difference, not only along the segment.
        float dx = this.damping * (this.nodeVelocities[i].getX() - this.nodeVelocities[i + 1].getX());
        float dy = this.damping * (this.nodeVelocities[i].getY() - this.nodeVelocities[i + 1].getY());
        float dz = this.damping * (this.nodeVelocities[i].getZ() - this.nodeVelocities[i + 1].getZ());
        this.nodeForces[i].subX(f * this.springDirection.getX() + dx);
        this.nodeForces[i].subY(f * this.springDirection.getY() + dy);
        this.nodeForces[i].subZ(f * this.springDirection.getZ() + dz);
        this.nodeForces[i + 1].addX(f * this.springDirection.getX() + dx);
        this.nodeForces[i + 1].addY(f * this.springDirection.getY() + dy);
        this.nodeForces[i + 1].addZ(f * this.springDirection.getZ() + dz);
      }
      ForceBuffer contact = ContactSolver.getInstance().getDeformableState(this);
      if (contact != null && contact.inContact) {
        for (int i = 0; i < this.nodeCount; i++) {
          this.nodeForces[i].add(contact.forces[i]);
          // The velocity corrections are added as forces too.
          this.nodeForces[i].add(contact.velocityCorrections[i]);
        }
      }
      if (!this.fixed && this.constrained) {
        ((Volume) this.holder).getCenter(this.centroid);
        // This torque about the holder's centre is handed to the holder by addPull.
        cross(this.tension, this.nodePositions[0], this.centroid, this.nodeForces[0]);
      }
      if (this.anchor != null) {
        // The hooked node is not integrated, so its whole net force goes to the object through
        // addLoad.
        this.loadForce.set(this.nodeForces[last]);
        ((Volume) this.anchor).getCenter(this.centroid);
        cross(this.loadTorque, this.nodePositions[last], this.centroid, this.nodeForces[last]);
      } else {
        this.loadForce.setZero();
        this.loadTorque.setZero();
      }
      // Node 0 is placed by the holder or fixed when constrained, and the last node by the anchor
      // when one is attached.
      int start = this.constrained ? 1 : 0;
      int end = this.anchor != null ? last : this.nodeCount;
      for (int i = start; i < end; i++) {
        float m = (i == last) ? this.segmentMass + this.hookMass : this.segmentMass;
        float s = STEP / m;
        this.nodeVelocities[i].addX(s * this.nodeForces[i].getX());
        this.nodeVelocities[i].addY(s * this.nodeForces[i].getY());
        this.nodeVelocities[i].addZ(s * this.nodeForces[i].getZ());
        this.nodePositions[i].addX(STEP * this.nodeVelocities[i].getX());
        this.nodePositions[i].addY(STEP * this.nodeVelocities[i].getY());
        this.nodePositions[i].addZ(STEP * this.nodeVelocities[i].getZ());
      }
    }
  }

  // result = (point - center) x force
  private static void cross(Tuple3f result, Tuple3f point, Tuple3f center, Tuple3f force) {
    float rx = point.getX() - center.getX();
    float ry = point.getY() - center.getY();
    float rz = point.getZ() - center.getZ();
    result.set(ry * force.getZ() - rz * force.getY(), rz * force.getX() - rx * force.getZ(), rx * force.getY() - ry * force.getX());
  }

  /** adds the pull of the rope's upper end to the holder's force and torque */
  public final void addPull(Tuple3f force, Tuple3f torque) {
    force.add(this.nodeForces[0]);
    torque.add(this.tension);
  }

  /** adds the pull of the hook to the hooked object's force and torque */
  public final void addLoad(Tuple3f force, Tuple3f torque) {
    force.add(this.loadForce);
    torque.add(this.loadTorque);
  }

  public final void update() {
    // read once: a training that stops may take the rope out of the scene meanwhile
    final TextureStripShape shape = this.shape;
    final TransformGroup transformGroup = this.transformGroup;
    if (shape == null || transformGroup == null) {
      return;
    }
    int idx = 0;
    // The vertices are stored relative to node 0, which becomes the translation of the group.
    transformGroup.getTransform().setTranslation(this.nodePositions[0]);
    for (int i = 0; i < this.nodeCount; i++) {
      // Node 0 borrows the direction of the first segment.
      Point3f a = this.nodePositions[i == 0 ? 0 : i - 1];
      Point3f b = this.nodePositions[i == 0 ? 1 : i];
      // a side vector across the segment, horizontal where possible
      this.normal.set(b.getZ() - a.getZ(), 0.0F, a.getX() - b.getX());
      float length = this.normal.length();
      if (length > 0.0F) {
        this.normal.mul(1.0F / length);
      } else {
        this.normal.set(1.0F, 0.0F, 0.0F);
      }
      Point3f p = this.nodePositions[i];
      Point3f o = this.nodePositions[0];
      // The strip is 4 cm wide, offset ±0.02 on either side of each node.
      this.coordinates[idx++] = p.getX() + 0.02F * this.normal.getX() - o.getX();
      this.coordinates[idx++] = p.getY() - o.getY();
      this.coordinates[idx++] = p.getZ() + 0.02F * this.normal.getZ() - o.getZ();
      this.coordinates[idx++] = p.getX() - 0.02F * this.normal.getX() - o.getX();
      this.coordinates[idx++] = p.getY() - o.getY();
      this.coordinates[idx++] = p.getZ() - 0.02F * this.normal.getZ() - o.getZ();
    }
    shape.getGeometry().setCoordinates(0, this.coordinates);
    transformGroup.updateTransform();
  }

  public final void addToScene(HeliRenderLoop world) {
    this.shape = new TextureStripShape(this.coordinates);
    this.transformGroup = new TransformGroup(0.0F, 0.0F, 0.0F);
    this.transformGroup.addChild(this.shape);
    world.addRenderable(new NodeEntry(this.transformGroup, world.getRootBranch()));
  }

  public final void removeFromScene(HeliRenderLoop world) {
    if (this.shape != null) {
      world.removeRenderable(new NodeEntry(this.transformGroup, world.getRootBranch()));
      this.shape = null;
      this.transformGroup = null;
    }
  }

  /** lays the rope out anew below its upper end and drops a hooked object */
  public final void clear() {
    for (int i = 0; i < this.nodeCount; i++) {
      this.nodeVelocities[i].setZero();
    }
    this.initialized = false;
    if (this.anchor != null) {
      CollisionListener object = this.anchor;
      this.anchor = null;
      this.anchorPoint = null;
      // The fields are cleared before the callback, so during onRelease the rope already reports
      // no anchor.
      object.onRelease(this);
    }
    this.cooldown = 0;
  }

  public final boolean detectsObjects() {
    // Objects are caught only after the layout is done, with a free hook and an expired cooldown.
    return this.initialized && this.anchor == null && this.cooldown == 0;
  }

  public final void getSensorPosition(Tuple3f position) {
    position.set(this.nodePositions[this.segmentCount]);
  }

  public final void addHit(CollisionListener object) {
    // The rope never hooks its own holder or a second object.
    if (this.resolver != null && this.anchor == null && object != this.holder) {
      this.resolver.resolve(this, object);
    }
  }

  public final boolean detectsConstraints() {
    return this.anchor != null;
  }

  public final void onConstraintMatch() {
    if (this.resolver != null && this.anchor != null) {
      this.resolver.release(this, this.anchor);
    }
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
    return this.segmentCount;
  }

  public final boolean isActive() {
    return true;
  }

  public final boolean isSettled() {
    return !this.initialized;
  }

  public final void getCenter(Tuple3f center) {
    // The middle node serves as the centre; with 20 segments, that is node 10 of 21.
    center.set(this.nodePositions[this.nodeCount / 2]);
  }

  public final float getBoundingRadius() {
    // The radius is half the rest length.
    return 0.5F * this.segmentLength * this.segmentCount;
  }

  /** the rope's nodes are held in world space, so its own space is the world */
  public final void toWorld(Tuple3f target, Tuple3f source) {
    target.set(source);
  }

  public final void toLocal(Tuple3f target, Tuple3f source) {
    target.set(source);
  }

  public final void rotateToWorld(Tuple3f target, Tuple3f source) {
    target.set(source);
  }

  /** the velocity of the node nearest to the point */
  public final void getVelocityAt(Tuple3f target, Tuple3f source) {
    // This is a linear search over all nodes; on a tie, the first node wins.
    int nearest = 0;
    float best = Float.MAX_VALUE;
    for (int i = 0; i < this.nodeCount; i++) {
      float dx = this.nodePositions[i].getX() - source.getX();
      float dy = this.nodePositions[i].getY() - source.getY();
      float dz = this.nodePositions[i].getZ() - source.getZ();
      float d = dx * dx + dy * dy + dz * dz;
      if (d < best) {
        best = d;
        nearest = i;
      }
    }
    target.set(this.nodeVelocities[nearest]);
  }

  /** ground contact of the nodes: a node's weight presses it about 1 cm in */
  public final float getStiffness() {
    return 1000.0F * this.segmentMass;
  }

  public final float getDamping() {
    return 60.0F * this.segmentMass;
  }

  public final float getFriction() {
    return 60.0F * this.segmentMass;
  }
}
