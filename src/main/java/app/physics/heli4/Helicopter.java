package app.physics.heli4;

import app.model.Balloon;
import app.physics.ball.Ball;
import app.physics.rope.CollisionVisitor;
import app.physics.rope.Manifold;
import app.physics.rope.Volume;
import app.training.ui.ControlManager;

/**
 * Body of the helicopter; it is marked as crashed once it rises above the height limit.
 */
public final class Helicopter extends Ball implements CollisionVisitor
{
  /**
   * Once set, only reset() clears it. While it is set, visit() returns at once and attach points
   * collapse to a fixed offset.
   */
  private boolean crashed;

  @Override
  protected final void reset()
  {
    damping = 0.4f;
    crashed = false;
  }

  /**
   * Creates the body with the given parameters and a diagonal inertia tensor.
   */
  public Helicopter(String name, int idx, app.model.Helicopter heli, float bodyMass, float dragFactor, float lift, float moment)
  {
    super(null, 1, heli, false, true);
    mass = bodyMass;
    drag = dragFactor;
    swing = lift;
    // Diagonal, with the same moment on all three axes, so the inverse holds 1/moment. A zero
    // moment makes it singular.
    inertia = new org.openmali.vecmath2.Matrix3f();
    inertia.setZero();
    inertia.set(0, 0, moment);
    inertia.set(1, 1, moment);
    inertia.set(2, 2, moment);
    inverseInertia = new org.openmali.vecmath2.Matrix3f();
    inverseInertia.invert(inertia);
    topPoint.set(0.0f, halfLength, 0.0f);
    bottomPoint.set(0.0f, -halfLength, 0.0f);
  }

  /**
   * Updates the body and crashes it when it rises above the height limit.
   */
  @Override
  public final void update(boolean worldCheck, int preProps, int postProps)
  {
    super.update(worldCheck, preProps, postProps);
    if (!crashed)
    {
      // The height limit is 70 on y. The crash goes through visit(null), which never reads its
      // argument.
      if (position.getY() > 70)
      {
        visit(null);
      }
    }
  }

  /**
   * Marks the helicopter as crashed, moves it to the end of its manifold
   * and notifies the control manager.
   * @param other
   */
  public final void visit(Volume other)
  {
    if (crashed) return;
    crashed = true;
    // getBody() must return a Balloon, or the cast throws.
    Balloon body = (Balloon) getBody();
    body.clear();
    Manifold manifold = (Manifold) getManifold();
    if (manifold != null)
    {
      // Lowers the manifold by 0.1 and moves the body to its last point, so the manifold needs at
      // least one point.
      manifold.shift(0, -0.1f, 0);
      org.openmali.vecmath2.Point3f[]points = manifold.getPoints();
      position.setX(points[points.length - 1].getX());
      position.setY(points[points.length - 1].getY());
      position.setZ(points[points.length - 1].getZ());
    }

    this.setSpeed(0);
    this.halfLength = 0.1f;
    this.swing = (float) (Math.PI / 100.0f);

    ControlManager.getInstance().updateFromSensor(this);
    ControlManager.getInstance().recordOpen();
  }

  /**
   * Returns the attach point of the given end; a crashed body returns a fixed offset.
   * @param i
   * @return 
   */
  @Override
  public final org.openmali.vecmath2.Point3f getAttachPoint(int i)
  {
    if (crashed)
    {
      return new org.openmali.vecmath2.Point3f(0.0f, -0.1f, 0.0f);
    }
    // Returns the fields themselves, so changing the returned point moves the attach point.
    if (i == 0)
    {
      return topPoint;
    }
    return bottomPoint;
  }
}
