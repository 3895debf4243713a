/*
 * A Collidable subtype that declares no methods of its own.
 */
package app.physics.rope;

public abstract interface Entity
  extends Collidable
{}
