package app.plasma.registry;

import org.xith3d.loop.opscheduler.ScheduledOperation;

/**
 * Every operation starts alive. Nothing here ever clears the flag.
 */
public abstract class ScheduledBase implements ScheduledOperation {
   private boolean isAlive;

   public ScheduledBase() {
      this.setAlive(true);
   }

   public boolean isAlive() {
      return this.isAlive;
   }

   public void setAlive(final boolean alive) {
      this.isAlive = alive;
   }
}
