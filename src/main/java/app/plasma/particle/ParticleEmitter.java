/*
 * Runs a fixed pool of particles around a host object and renders them through a PlasmaBillboard
 * attached to its own transform group. Each update moves that group to the host, shifts every
 * particle against the host's motion so that it stays put in the world, and applies a push near
 * the source, ground contact and size growth. It then respawns pool slots in turn at a rate taken
 * from the ParticleSource. The billboard shares the particle list through getParticles and draws
 * only those with positive life. reset returns the emitter to its state before the first update.
 */
package app.plasma.particle;

import app.heli.control.Collider;
import app.plasma.math.ParticleMotion;
import app.plasma.registry.SceneManager;
import app.plasma.util.HeightMap;
import app.plasma.world.HeliRenderLoop;
import app.scene.marker.Updatable2;

import java.util.List;
import java.util.Vector;

import org.jagatoo.opengl.enums.BlendFunction;
import org.openmali.FastMath;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loop.UpdatingThread;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;

public final class ParticleEmitter implements Updatable2
{
  private float particleLifetime = 2.5f;
  private float damping         = 3f;
  private float initialSpeed    = 0.5f;
  private float spread          = 0.3f;
  private float speedVariance   = 0.5f;
  /**
   * Particles per second at full emit rate; the constructor sets it to round(40 × countFactor).
   */
  private float particleCountBase = 40f;
  /**
   * A negative value means the clock has not started, so the next update only zeroes it.
   */
  private float elapsed         = -1f;
  private float forceScale      = 1f;
  /**
   * Time up to which spawn slots have been used; it trails elapsed by less than one spawn
   * interval.
   */
  private float spawnAccumulator = 0f;

  /**
   * Picks the source and destination blend pair in the two getters below.
   */
  private int blendMode         = 4;
  private Vector3f spawnOffset;
  private Vector3f spawnVelocity;
  /**
   * Host position at the previous update, used to hold particles fixed in world space while the
   * group follows the host.
   */
  private Vector3f lastPosition;
  private Vector3f positionDelta;
  private Vector3f relativeVelocity;
  private Vector3f pushCenter;
  /**
   * Pool slot to overwrite on the next spawn, cycling from 0 to particleTotal − 1.
   */
  private int nextSpawnIndex;
  private Collider  host;
  private ParticleSource source;
  private int                 particleTotal;
  private TransformGroup      transformGroup = new TransformGroup(0f, 0f, 0f);
  private Vector             particles      = new Vector();

  public final int getParticleCount()
  {
    return this.particleTotal;
  }

  /**
   * Returns the live pool itself, which the billboard reads every frame.
   */
  public final List getParticles()
  {
    return this.particles;
  }

  /**
   * Must match getDestinationBlend for the same mode. Mode 8 gives SRC_ALPHA with
   * ONE_MINUS_SRC_ALPHA, and 4 or any unlisted mode gives SRC_ALPHA with ONE_MINUS_SRC_COLOR.
   */
  public final BlendFunction getSourceBlend()
  {
    switch (this.blendMode)
    {
      case 1:
        return BlendFunction.SRC_ALPHA;
      case 5:
        return BlendFunction.ONE_MINUS_SRC_COLOR;
      case 3:
        return BlendFunction.SRC_COLOR;
      case 2:
        return BlendFunction.SRC_COLOR;
    }

    return this.blendMode == 4? BlendFunction.SRC_ALPHA :
           this.blendMode == 6? BlendFunction.ONE_MINUS_SRC_COLOR :
           this.blendMode == 7? BlendFunction.ONE_MINUS_DST_COLOR :
           this.blendMode == 8? BlendFunction.SRC_ALPHA :
                                BlendFunction.SRC_ALPHA;
  }

  /**
   * For mode 1, for example, this returns DST_ALPHA, paired with SRC_ALPHA from getSourceBlend.
   */
  public final BlendFunction getDestinationBlend()
  {
    switch (this.blendMode)
    {
      case 1:
        return BlendFunction.DST_ALPHA;
      case 5:
        return BlendFunction.DST_ALPHA;
      case 2:
        return BlendFunction.DST_ALPHA;
    }

    return this.blendMode == 4? BlendFunction.ONE_MINUS_SRC_COLOR :
           this.blendMode == 3? BlendFunction.ONE_MINUS_SRC_COLOR :
           this.blendMode == 6? BlendFunction.ONE_MINUS_SRC_COLOR :
           this.blendMode == 7? BlendFunction.ONE_MINUS_SRC_COLOR :
           this.blendMode == 8? BlendFunction.ONE_MINUS_SRC_ALPHA :
                                BlendFunction.ONE_MINUS_SRC_COLOR;
  }

  public ParticleEmitter(HeliRenderLoop renderLoop,
                         Collider host, float countFactor, float lifetime, int blendMode,
                         float initialSpeed, float forceScale, float damping, float spread,
                         float red, float green, float blue,
                         float offsetX, float offsetY, float offsetZ,
                         float velocityX, float velocityY, float velocityZ, int textureNumber)
  {
    this.host = host;
    // Example: countFactor 1 and lifetime 2.5 give a base of 40 and a pool of 100 particles.
    this.particleCountBase = Math.round(40f * countFactor);
    this.particleLifetime = lifetime;
    this.blendMode = blendMode;
    this.damping = damping;
    this.initialSpeed = initialSpeed;
    this.forceScale = forceScale;
    this.spread = spread;
    // The host must also implement ParticleSource, or this cast throws ClassCastException.
    this.source = (ParticleSource) host;
    this.spawnOffset = new Vector3f(offsetX, offsetY, offsetZ);
    this.spawnVelocity = new Vector3f(velocityX, velocityY, velocityZ);
    this.relativeVelocity = new Vector3f();
    // Only the direction is kept; speed comes later from initialSpeed and the variance.
    this.spawnVelocity.normalize();
    this.lastPosition = new Vector3f(0f, 0f, 0f);
    this.positionDelta = new Vector3f();
    this.pushCenter = new Vector3f();
    this.particleTotal = (int) (this.particleLifetime * this.particleCountBase);

    for (int l = 0; l < this.particleTotal; l++)
    {
      Particle particle;
      (particle = new Particle()).size = 0.1F;
      particle.lifetime = 1f;
      particle.life = 0f;
      this.particles.add(particle);
    }

    // The billboard reads particleTotal and both blend getters, so blendMode and the pool must be
    // set before this line.
    PlasmaBillboard plasmaBillboard = new PlasmaBillboard(this.particleTotal, renderLoop, this, red, green, blue, textureNumber);
    this.transformGroup.addChild(plasmaBillboard);
    SceneManager.getInstance().addEffect(this);
    this.nextSpawnIndex = 0;
  }

  public final Node getNode()
  {
    return this.transformGroup;
  }

  public final void update(long frameTime, UpdatingThread.TimingMode timingMode)
  {
    float timeElapsed = timingMode.getSecondsAsFloat(frameTime);
    // positionDelta ends up as the old position minus the new one, the opposite of the host's
    // movement.
    this.positionDelta.set(this.lastPosition);

    Vector3f hostPosition = this.host.getPosition();
    Transform3D transform = this.transformGroup.getTransform();
    transform.set(hostPosition);
    this.transformGroup.updateTransform();

    // the first update only starts the clock
    if (this.elapsed < 0f)
    {
      this.elapsed = 0f;
    }
    else
    {
      // Adding this delta to each host-relative particle cancels the group's translation. If the
      // host moves +2 in x, particles shift −2 and keep their world position.
      this.positionDelta.sub(hostPosition);
      this.lastPosition.set(hostPosition);

      this.elapsed += timeElapsed;

      float dt = timeElapsed;
      Vector3f center = this.source.getCenter();
      Vector3f sourceVelocity = this.source.getVelocity();
      // The source velocity is turned into world space and negated, so the push runs opposite to
      // the source's motion.
      this.host.rotateToWorld(this.relativeVelocity, sourceVelocity);
      this.relativeVelocity.negate();

      float radius = this.source.getRadius();
      // Ground level is 0.1 above the map's base height.
      float groundLevel = HeightMap.getBaseHeight() + 0.1f;
      Vector3f position = this.host.getPosition();

      for (int k = 0; k < this.particleTotal; k++)
      {
        Particle particle;
        if ((particle = (Particle) this.particles.get(k)).life >= 0f)
        {
          particle.life -= dt;
          // Positions are relative to the host, so integration adds the velocity step plus the
          // host-motion correction.
          particle.position.addX(dt * particle.velocity.getX() + this.positionDelta.getX());
          particle.position.addY(dt * particle.velocity.getY() + this.positionDelta.getY());
          particle.position.addZ(dt * particle.velocity.getZ() + this.positionDelta.getZ());

          float distanceRatio = particle.position.distanceToOrigin();

          // The distance is measured in source radii and clamped to at least 1, so the push below
          // is strongest, at full relativeVelocity, inside the source.
          if ((distanceRatio /= radius) < 1f)
          {
            distanceRatio = 1f;
          }

          // particles near the source are pushed by its relative motion
          if (distanceRatio < 2f)
          {
            this.pushCenter.setX(center.getX() + this.relativeVelocity.getX() / distanceRatio);
            this.pushCenter.setY(center.getY() + this.relativeVelocity.getY() / distanceRatio);
            this.pushCenter.setZ(center.getZ() + this.relativeVelocity.getZ() / distanceRatio);

            float pushFactor = this.pushCenter.lengthSquared();

            if (pushFactor > 0f)
            {
              // This steers the velocity's component along pushCenter toward pushCenter. If the
              // velocity equals pushCenter the factor is 0 and nothing changes; if it is zero the
              // factor is 1 and the particle gains dt/forceScale × pushCenter.
              pushFactor = 1f - this.pushCenter.dot(particle.velocity) / pushFactor;

              particle.velocity.addX(timeElapsed / this.forceScale * pushFactor * this.pushCenter.getX());
              particle.velocity.addY(timeElapsed / this.forceScale * pushFactor * this.pushCenter.getY());
              particle.velocity.addZ(timeElapsed / this.forceScale * pushFactor * this.pushCenter.getZ());
            }
          }

          // falling particles that hit the ground spread out sideways
          if ((particle.position.getY() + position.getY() < groundLevel) && (particle.velocity.getY() < 0f))
          {
            // Y is rewritten so that the world height lands 0 to 0.1 above ground level,
            // cancelling the host's own height.
            particle.position.setY(0f - position.getY() + groundLevel + 0.1f * ParticleRandom.nextFloat());

            // The falling speed is redirected into a random horizontal direction of the same
            // magnitude, and vertical speed becomes zero.
            float angle = 6.2831855f * ParticleRandom.nextFloat();
            particle.velocity.setX(FastMath.cos(angle) * particle.velocity.getY());
            particle.velocity.setZ(FastMath.sin(angle) * particle.velocity.getY());
            particle.velocity.setY(0f);
          }

          // The size squared grows by about 2 × damping per second, so small particles swell fast
          // and big ones slowly.
          particle.size += timeElapsed * this.damping / particle.size;
        }
        else
        {
          // Dead particles sit at the host origin until their slot is respawned.
          particle.position.set(0f, 0f, 0f);
        }
      }

      float spawnRate;
      // The rate is the base count scaled by the source's emit rate for index 0.
      if ((spawnRate = this.particleCountBase * this.source.getEmitRate(0)) <= 3f)
      {
        // At low rates the accumulator is pinned to the clock so no backlog builds up; when the
        // rate rises, spawning starts from now instead of in a burst.
        this.spawnAccumulator = this.elapsed;
      }
      else
      {
        Vector3f vector = this.host.getLinearVelocity();

        float stretch = 0f;
        if (vector.length() > 1f)
        {
          stretch = vector.length() / 4f;
        }

        // Example: a rate of 40 gives an interval of 0.025 s. With the accumulator at 1.0 and
        // elapsed at 1.06, two particles spawn with 0.035 and 0.01 s remaining, and 0.01 s carries
        // over.
        float spawnInterval = 1f / spawnRate;

        // reuse particles round-robin, one per elapsed spawn interval
        while (this.spawnAccumulator + spawnInterval <= this.elapsed)
        {
          this.spawnAccumulator += spawnInterval;
          // The time since this spawn moment, so that particles spawned within one frame are
          // staggered as if emitted continuously.
          float timeRemaining = this.elapsed - this.spawnAccumulator;
          Particle particle = (Particle) this.particles.get(this.nextSpawnIndex);

          this.host.rotateToWorld(particle.position, this.spawnOffset);
          this.host.rotateToWorld(particle.velocity, this.spawnVelocity);
          // Each axis of the unit direction gets uniform jitter in [−spread/2, spread/2] before
          // scaling.
          particle.velocity.addX(this.spread * (ParticleRandom.nextFloat() - 0.5f));
          particle.velocity.addY(this.spread * (ParticleRandom.nextFloat() - 0.5f));
          particle.velocity.addZ(this.spread * (ParticleRandom.nextFloat() - 0.5f));
          // With speedVariance fixed at 0.5, speed falls in [initialSpeed, 1.5 × initialSpeed).
          float speed = this.initialSpeed * (1f + this.speedVariance * ParticleRandom.nextFloat());
          particle.velocity.mul(speed);

          // Passes the spawn-relative time so that the new particle starts from where it would be
          // by now.
          ParticleMotion.advance(particle.position, particle.velocity, timeRemaining);

          // The lifetime falls in (0.5, 1] × particleLifetime, and the time already elapsed since
          // spawning is taken off the life.
          particle.lifetime = this.particleLifetime * (1f - 0.5f * ParticleRandom.nextFloat());
          particle.life = particle.lifetime - timeRemaining;
          particle.size = 0.1f + 0.05f * ParticleRandom.nextFloat();
          particle.stretch = stretch;

          if (stretch > 0f)
          {
            particle.axis.set(vector);
            particle.axis.normalize();
          }

          // The slot is reused in turn whether or not its particle is still alive.
          this.nextSpawnIndex++;

          if (this.nextSpawnIndex >= this.particleTotal)
          {
            this.nextSpawnIndex = 0;
          }
        }
      }
    }
  }

  public final void reset()
  {
    // Restarting the clock makes the next update only zero it, without moving particles.
    this.elapsed = -1f;
    this.spawnAccumulator = 0f;

    // Life −1 keeps every particle out of the billboard, and the next real update moves each one
    // to the host origin.
    for (int l = 0; l < this.particleTotal; l++)
    {
      ((Particle) this.particles.get(l)).life = -1f;
    }

    this.nextSpawnIndex = 0;
  }
}
