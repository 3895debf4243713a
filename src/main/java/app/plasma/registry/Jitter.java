package app.plasma.registry;

import org.openmali.FastMath;
import org.openmali.vecmath2.Tuple3f;
import org.xith3d.loop.UpdatingThread.TimingMode;

/**
 * Moves a point around a center that lies at centerDistance along centerAngle. The radial offset,
 * angle and height each drift toward a random goal at a constant speed. Each goal is held for 1.5
 * to 2.5 times its period, in seconds.
 */
public final class Jitter extends ScheduledBase {
  private static Jitter instance;
  private float centerDistance = 0.0F;
  private float centerAngle = 0.0F;
  private float centerX = 0.0F;
  private float centerZ = 0.0F;
  private float maxOffset;
  private float radialOffset;
  private float jitterAngle;
  private float period;
  private float angularPeriod;
  private float heightOffset;
  private long nextHeightTime;
  private float heightSpeed;
  private boolean active;
  private long nextAngleTime;
  private long nextRadialTime;
  private float angularSpeed;
  private float radialSpeed;

  private Jitter() {
    this.reset();
  }

  /**
   * 
   * @param radius 微移中心到原点的距离
   * @param angle 微移中心所在方向的角度
   * @param maxOffset 水平及垂直微移的最大幅度
   * @param period 随机径向及垂直速度的变化周期
   * @param angularPeriod 随机角速度的变化周期
   * @param active 是否处于活动状态
   */
  public final void configure(float radius, float angle, float maxOffset, float period, float angularPeriod, boolean active) {
    // When the radius is over 0.5 and maxOffset is at most 0.2 or period is over 30, these become
    // 0.2 and 10. This raises small offsets up to 0.2. angularPeriod is capped to 10 only when it
    // is over 30.
    if (radius > 0.5 && (maxOffset <= 0.2F || period > 30.0F)) {
      maxOffset = 0.2F;
      period = 10.0F;
      if (angularPeriod > 30.0F) {
        angularPeriod = 10.0F;
      }
    }
    this.centerDistance = radius;
    this.centerAngle = angle;
    this.maxOffset = maxOffset;
    this.period = period;
    this.angularPeriod = angularPeriod;
    this.active = active;
    // reset() recomputes the center, so radius and angle must be stored before it runs.
    this.reset();
  }

  public final float getRadius() {
    return this.centerDistance;
  }

  public final float getAngle() {
    return this.centerAngle;
  }

  public final float getMaxSpeed() {
    return this.maxOffset;
  }

  public final float getPeriod() {
    return this.period;
  }

  public final float getAngularPeriod() {
    return this.angularPeriod;
  }

  public static Jitter getInstance() {
    if (instance == null) {
      instance = new Jitter();
    }
    return instance;
  }

  public final boolean isPersistent() {
    return true;
  }

  public final void update(long gameTime, long frameTime, TimingMode timingMode) {
    if (gameTime > this.nextRadialTime) {
      if (!(this.period <= 0.0F) && !(this.maxOffset <= 0.0F)) {
        // gameTime is in nanoseconds. For period 10 and a random draw of 0.3, duration is 18 s, so
        // the next change comes 18e9 ns later.
        float duration = (1.5F + (float) Math.random()) * this.period;
        // The goal lies in [0, maxOffset). The speed is chosen so the offset reaches the goal
        // exactly as the duration ends.
        this.radialSpeed = ((float) Math.random() * this.maxOffset - this.radialOffset) / duration;
        this.nextRadialTime = gameTime + (long) Math.floor(1000000000L * duration);
      } else {
        this.radialSpeed = 0.0F;
        // With no period or offset, the check is repeated after 1 ms.
        this.nextRadialTime = gameTime + 1000000L;
      }
    }
    if (gameTime > this.nextAngleTime) {
      if (!(this.angularPeriod <= 0.0F)) {
        float duration = (1.5F + (float) Math.random()) * this.angularPeriod;
        float angleDelta;
        // bring the angle change into [-pi, pi]
        for (angleDelta = 6.2831855F * (float) Math.random() - this.jitterAngle; angleDelta > 3.1415927F; angleDelta -= 6.2831855F) {
          /* empty */
        }
        for (; angleDelta < -3.1415927F; angleDelta += 6.2831855F) {
          /* empty */
        }
        // Wrapping the delta makes the angle turn the short way round. jitterAngle itself is never
        // wrapped and can grow past 2*pi.
        this.angularSpeed = angleDelta / duration;
        this.nextAngleTime = gameTime + (long) Math.floor(1000000000L * duration);
      } else {
        this.angularSpeed = 0.0F;
        // With no angular period, the check is repeated only after 100 s.
        this.nextAngleTime = gameTime + 100000000000L;
      }
    }
    if (gameTime > this.nextHeightTime) {
      if (!(this.period <= 0.0F) && !(this.maxOffset <= 0.0F)) {
        float duration = (1.5F + (float) Math.random()) * this.period;
        // The height goal lies in (-maxOffset, maxOffset].
        this.heightSpeed = (2.0F * (0.5F - (float) Math.random()) * this.maxOffset - this.heightOffset) / duration;
        this.nextHeightTime = gameTime + (long) Math.floor(1000000000L * duration);
      } else {
        this.heightSpeed = 0.0F;
        this.nextHeightTime = gameTime + 1000000L;
      }
    }
    float seconds = frameTime / 1E09F;
    this.radialOffset += seconds * this.radialSpeed;
    this.jitterAngle += seconds * this.angularSpeed;
    this.heightOffset += seconds * this.heightSpeed;
  }

  public final void writeTo(Tuple3f tuple3f) {
    if (this.active) {
      tuple3f.setX(this.centerX + FastMath.cos(this.jitterAngle) * this.radialOffset);
      tuple3f.setZ(this.centerZ + FastMath.sin(this.jitterAngle) * this.radialOffset);
      tuple3f.setY(this.heightOffset);
      return;
    }
    // An inactive jitter always writes a zero offset.
    tuple3f.setZero();
  }

  private void reset() {
    // -1 makes the first update pick new goals for any non-negative gameTime.
    this.nextAngleTime = -1L;
    this.nextRadialTime = -1L;
    this.nextHeightTime = -1L;
    this.angularSpeed = 0.0F;
    this.radialSpeed = 0.0F;
    this.radialOffset = 0.0F;
    this.heightOffset = 0.0F;
    this.heightSpeed = 0.0F;
    this.jitterAngle = 0.0F;
    this.centerX = FastMath.cos(this.centerAngle) * this.centerDistance;
    this.centerZ = FastMath.sin(this.centerAngle) * this.centerDistance;
  }

  public final void toggleActive() {
    this.active = !this.active;
  }
}
