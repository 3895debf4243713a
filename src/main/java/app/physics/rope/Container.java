/*
 * Indexed sweep testers plus a rotor-strike callback that SweepTester.visit calls.
 */
package app.physics.rope;

public abstract interface Container
{
  public abstract int size();
  
  public abstract SweepTester getSweeper(int index);
  
  public abstract void onRotorStrike(int rotor);
}
