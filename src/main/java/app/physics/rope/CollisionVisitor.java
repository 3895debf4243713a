/*
 * Single-method visitor over a Volume; SweepTester implements it.
 */
package app.physics.rope;

public abstract interface CollisionVisitor
{
  public abstract void visit(Volume volume);
}
