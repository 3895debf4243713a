package app.plasma.registry;

import app.model.Helicopter;
import app.plasma.math.ParticleMotion;
import app.audio.SoundDriver;
import app.plasma.util.HeightMap;
import app.plasma.world.CameraMode;
import app.plasma.world.Persistable;
import app.training.ui.ControlManager;

import org.openmali.FastMath;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.View;

/**
 * Singleton camera that aims the view at the target helicopter. It can also follow the target over
 * the height map, auto-turn and auto-zoom, and it feeds its pose to the sound listener.
 */
public final class OrbitCamera implements Persistable {
  private float minFieldOfView;
  private float maxFieldOfView;
  private View view;
  private TransformGroup targetGroup;
  private SoundDriver soundDriver;
  private boolean soundEnabled;
  private static OrbitCamera instance;
  private float visibleWidth;
  private float pivotDistance;
  private boolean autoZoom;
  private boolean autoYaw;
  private float yawZone;
  private float maxYawSpeed;
  private float yawDamping;
  private boolean autoPitch;
  private float pitchZone;
  private float maxPitchSpeed;
  private float pitchDamping;
  private float zoomAdjust;
  private float yaw;
  private float pitch;
  private Vector3f targetPosition;
  private Vector3f lookAtPoint;
  private Vector3f forward;
  private Matrix3f viewRotation;
  private boolean zoomingIn;
  private boolean zoomingOut;
  private int pitchSpeed;
  private int yawSpeed;
  private boolean visibleWidthPending;
  private boolean enabled;
  private boolean smoothing;
  private float zoomSmoothing;
  private boolean justReleased;
  private float fixedDistance;
  private float angleSmoothing;
  private boolean scaleWithDistance;
  private Point3f cameraPosition = new Point3f(0.0F, 1.7F, 0.0F);
  private Point3f offset = new Point3f();
  private Matrix3f targetRotation = new Matrix3f();
  private float tiltOffset;
  private int tiltLevel;
  private float slideSpeed = 0.0F;
  private int slideInput;
  private boolean followEnabled;
  private int followMode;
  private float followDistance;
  private float[] positionBuffer = new float[3];

  public final boolean isSnappedToTarget() {
    if (followEnabled && followMode == -1 && HeightMap.isAvailable()) {
      return true;
    }

    return false;
  }

  public final int getTiltLevel() {
    return tiltLevel;
  }

  /**
   * The offset is subtracted from the target pitch. Levels 0, 1 and 2 give 0, 1/15 and 2/15 rad.
   * Any other level keeps the previous offset.
   */
  public final void setTiltLevel(int level) {
    tiltLevel = level;
    switch (level) {
      case 0:
        tiltOffset = 0.0F;
        return;
      case 1:
        tiltOffset = 0.06666667F;
        return;
      case 2:
        tiltOffset = 0.13333334F;
        break;
      default:
        break;
    }
  }

  public final void resetPosition() {
    cameraPosition.set(0.0F, HeightMap.getEyeHeight(), 0.0F);
    slideInput = 0;
  }

  private void updateTransform() {
    // The look point is one unit from the camera. Yaw 0 looks along +Z, and yaw pi/2 looks along
    // +X.
    lookAtPoint.setZ(FastMath.cos(yaw) * FastMath.cos(pitch) + cameraPosition.getZ());
    lookAtPoint.setX(FastMath.sin(yaw) * FastMath.cos(pitch) + cameraPosition.getX());
    lookAtPoint.setY(FastMath.sin(pitch) + cameraPosition.getY());
    if (followEnabled && HeightMap.isAvailable() && followMode == -1) {
      // first-person: look along the target's own axes
      view.lookAlong(cameraPosition.getX(), cameraPosition.getY(), cameraPosition.getZ(), targetRotation.m00(), targetRotation.m10(), targetRotation.m20(), targetRotation.m01(), targetRotation.m11(), targetRotation.m21());
      return;
    }
    view.lookAt(cameraPosition.getX(), cameraPosition.getY(), cameraPosition.getZ(), lookAtPoint.getX(), lookAtPoint.getY(), lookAtPoint.getZ(), 0.0F, 1.0F, 0.0F);
  }

  private OrbitCamera() {
    targetGroup = null;
    targetPosition = new Vector3f();
    lookAtPoint = new Vector3f();
    forward = new Vector3f();
    pitch = 0.0F;
    yaw = 3.1415927F;
    viewRotation = new Matrix3f();
    enabled = true;
    smoothing = false;
    zoomSmoothing = 8.0F;
    zoomSmoothing = 0.2F;
    justReleased = false;
    autoZoom = false;
    autoYaw = false;
    maxYawSpeed = 1.0F;
    yawDamping = 0.01F;
    yawZone = 0.5F;
    autoPitch = false;
    maxPitchSpeed = 1.0F;
    pitchDamping = 0.01F;
    pitchZone = 0.5F;
    zoomAdjust = 2.0F;
    visibleWidth = 1000.0F;
    pivotDistance = 5.0F;
    zoomingIn = false;
    zoomingOut = false;
    yawSpeed = 0;
    pitchSpeed = 0;
    visibleWidthPending = false;
    fixedDistance = 75.0F;
    scaleWithDistance = false;
    minFieldOfView = 0.08726647F;
    maxFieldOfView = 0.43633232F;
    slideInput = 0;
    slideSpeed = 0.0F;
    tiltLevel = 0;
    tiltOffset = 0.0F;
  }

  public final void zoomIn(float amount) {
    float fieldOfView;
    // amount is in degrees. For example, 10 degrees narrows the field by 0.1745 rad, clamped at
    // minFieldOfView.
    if ((fieldOfView = view.getFieldOfView() - amount * 3.1415927F / 180.0F) < minFieldOfView) {
      fieldOfView = minFieldOfView;
    }

    view.setFieldOfView(fieldOfView);
    updateVisibleWidth();
  }

  public final void zoomOut(float amount) {
    float fieldOfView;
    if ((fieldOfView = view.getFieldOfView() + amount * 3.1415927F / 180.0F) > maxFieldOfView) {
      fieldOfView = maxFieldOfView;
    }

    view.setFieldOfView(fieldOfView);
    updateVisibleWidth();
  }

  public final void configure(boolean autoZoom, boolean autoYaw, boolean autoPitch, float maxYawSpeed, float maxPitchSpeed, float yawDamping, float pitchDamping, float zoomAdjust, float yawZone,
      float pitchZone, float fieldOfView, boolean enabled, boolean smoothing, float zoomSmoothing, float angleSmoothing, boolean scaleWithDistance, float fixedDistance, float minFovDegrees, float maxFovDegrees,
      boolean followEnabled, int followMode, int followDistanceTenths) {
    this.maxYawSpeed = maxYawSpeed;
    this.maxPitchSpeed = maxPitchSpeed;
    this.yawDamping = yawDamping;
    this.pitchDamping = pitchDamping;
    this.zoomAdjust = zoomAdjust;
    this.autoZoom = autoZoom;
    this.autoYaw = autoYaw;
    this.autoPitch = autoPitch;
    this.yawZone = yawZone;
    this.pitchZone = pitchZone;
    // A visibleWidth of 999 or more means it has not been measured yet. In that case the
    // configured field of view is applied even under auto zoom.
    if (!this.autoZoom || visibleWidth >= 999.0F) {
      view.setFieldOfView(fieldOfView);
      updateVisibleWidth();
    }

    // Set only on a change from enabled to disabled. It stays set until clearJustReleased() or the
    // next configure.
    if (this.enabled && !enabled) {
      justReleased = true;
    } else {
      justReleased = false;
    }
    this.enabled = enabled;
    this.smoothing = smoothing;
    this.zoomSmoothing = zoomSmoothing;
    this.angleSmoothing = angleSmoothing;
    this.scaleWithDistance = scaleWithDistance;
    this.fixedDistance = fixedDistance;
    // Degrees to radians. The default minimum of 5 degrees is 0.0873 rad.
    minFieldOfView = minFovDegrees * 3.1415927F / 180.0F;
    maxFieldOfView = maxFovDegrees * 3.1415927F / 180.0F;
    this.followEnabled = followEnabled;
    this.followMode = followMode;
    // The value is in tenths, so 35 gives 3.5 units.
    followDistance = followDistanceTenths * 0.1F;
    if (!this.followEnabled) {
      cameraPosition.set(0.0F, HeightMap.getEyeHeight(), 0.0F);
    }

    updateVisibleWidth();
  }

  private void updateVisibleWidth() {
    if (targetGroup != null) {
      Vector3f translation;
      // The target counts as placed only once it is more than about 0.32 units from the origin in
      // x/z.
      if ((translation = targetGroup.getTransform().getTranslation()).getX() * translation.getX()
          + translation.getZ() * translation.getZ() > 0.1) {
        Vector3f viewTranslation = view.getTransform().getTranslation();
        float distance = ParticleMotion.distance(viewTranslation, translation);
        if (!scaleWithDistance && !(distance > fixedDistance)) {
          // Within fixedDistance, the half width is measured at fixedDistance. A field of 0.2 rad
          // at 75 gives sin(0.1) * 75, about 7.49.
          visibleWidth = FastMath.sin(0.5F * view.getFieldOfView()) * fixedDistance;
          pivotDistance = fixedDistance;
        } else {
          float halfWidth = FastMath.sin(0.5F * view.getFieldOfView()) * distance;
          // This equals halfWidth * (fixed + zoomAdjust * (d - fixed)) / d, which matches the
          // branch above at d == fixed. Auto zoom inverts this same relation.
          visibleWidth = (fixedDistance * halfWidth + halfWidth * zoomAdjust * (distance - fixedDistance)) / distance;
          pivotDistance = fixedDistance;
        }
        visibleWidthPending = false;
        return;
      }
      // target still near the origin: retry on the next update
      visibleWidthPending = true;
    }
  }

  public static OrbitCamera getInstance() {
    if (instance == null) {
      instance = new OrbitCamera();
    }

    return instance;
  }

  public final void setView(View view) {
    this.view = view;
  }

  public final void setSink(SoundDriver soundDriver, boolean soundEnabled) {
    this.soundDriver = soundDriver;
    this.soundEnabled = soundEnabled;
  }

  public final void setTarget(Helicopter helicopter) {
    if (helicopter != null) {
      if (helicopter.getModel() != null) {
        targetGroup = helicopter.getModel().getTransformGroup();
      } else {
        targetGroup = null;
      }
    } else {
      targetGroup = null;
    }

    // Both operands have no side effects, so the non-short-circuit & gives the same result as &&.
    if (targetGroup != null & visibleWidth >= 999.0F) {
      updateVisibleWidth();
    }
  }

  private static float normalizeAngle(float angle) {
    // Each loop pass shifts by 2*pi, so a huge angle takes many passes.
    while (angle > Math.PI) {
      angle -= 6.2831855F;
    }

    while (angle < -Math.PI) {
      angle += 6.2831855F;
    }

    return angle;
  }

  public final void setZoomingIn(boolean zoomingIn) {
    this.zoomingIn = zoomingIn;
    if (zoomingIn) {
      zoomingOut = false;
    }
  }

  public final void setZoomingOut(boolean zoomingOut) {
    this.zoomingOut = zoomingOut;
    if (zoomingOut) {
      zoomingIn = false;
    }
  }

  public final void setYawSpeed(int yawSpeed) {
    this.yawSpeed = yawSpeed;
  }

  public final void setPitchSpeed(int pitchSpeed) {
    this.pitchSpeed = pitchSpeed;
  }

  public final void setSlideInput(int input) {
    // A second zero input while already stopped snaps the camera back to the x/z origin.
    if (input == 0 && slideInput == 0) {
      cameraPosition.setX(0.0F);
      cameraPosition.setZ(0.0F);
      slideSpeed = 0.0F;
      slideInput = 0;
    }

    if (input == 0) {
      slideInput = 0;
      slideSpeed = 0.0F;
      return;
    }

    // Inputs accumulate, and slideInput * 0.01 is the target speed. Two inputs of 50 aim for 1.0.
    slideInput += input;
  }

  public final void update(float delta) {
    if (visibleWidthPending) {
      updateVisibleWidth();
    }

    if (zoomingIn) {
      zoomIn(delta * 10.0F);
    }

    if (zoomingOut) {
      zoomOut(delta * 10.0F);
    }

    // The speed eases toward the target by a fraction delta * 0.1 of the gap per update.
    slideSpeed += delta * 0.1F * (slideInput * 0.01F - slideSpeed);
    // Only a positive speed moves the camera. Zero or negative speed leaves it in place.
    if (slideSpeed > 0.0F) {
      // stop sliding once close to the target while still heading towards it
      if (ParticleMotion.distanceSquared(cameraPosition, targetPosition) <= followDistance * followDistance * 0.9F
          && FastMath.cos(yaw) * (targetPosition.getZ() - cameraPosition.getZ()) + FastMath.sin(yaw) * (targetPosition.getX() - cameraPosition.getX()) > 0.0F) {
        slideSpeed = 0.0F;
        slideInput = 0;
      }

      cameraPosition.addZ(delta * slideSpeed * FastMath.cos(yaw));
      cameraPosition.addX(delta * slideSpeed * FastMath.sin(yaw));
      // The height follows the terrain: eye height above the ground, measured relative to the base
      // height.
      cameraPosition.setY(HeightMap.getEyeHeight() - HeightMap.getBaseHeight() + HeightMap.heightAt(cameraPosition.getX(), cameraPosition.getZ()));
      updateTransform();
    }

    // Manual yaw or pitch speeds bypass all target tracking and auto zoom.
    if (yawSpeed == 0 && pitchSpeed == 0) {
      if (CameraMode.getInstance().isFreeCamera()) {
        pushToSink();
        return;
      }
      if (targetGroup == null) {
        pushToSink();
        return;
      }
      targetGroup.getTransform().getTranslation(targetPosition);
      if (HeightMap.isAvailable() && ControlManager.getInstance().isModeActive(ControlManager.MODE_PROMENADE)) {
        ControlManager.getInstance().computeEyePosition(cameraPosition);
      } else if (followEnabled && HeightMap.isAvailable()) {
        targetGroup.getTransform().getRotation(targetRotation);
        if (followMode == -1) {
          cameraPosition.set(targetPosition);
        } else if (followMode == 0) {
          cameraPosition.set(targetPosition.getX() - followDistance * targetRotation.m00(), targetPosition.getY() - followDistance * targetRotation.m10(), targetPosition.getZ() - followDistance * targetRotation.m20());
          float distanceSquared;
          // This scales the whole position, including Y, toward the origin so it stays within the
          // map's maximum distance.
          if ((distanceSquared = ParticleMotion.lengthSquared(cameraPosition)) > HeightMap.getMaxDistanceSquared()) {
            cameraPosition.scale(HeightMap.getMaxDistance() / FastMath.sqrt(distanceSquared));
          }
        } else {
          offset.setX(targetPosition.getX() - cameraPosition.getX());
          offset.setZ(targetPosition.getZ() - cameraPosition.getZ());
          float distance;
          if ((distance = ParticleMotion.length(offset)) > followDistance) {
            // The camera closes the fraction delta of the excess distance in x/z. An excess of 10
            // with delta 0.1 moves it 1 unit.
            cameraPosition.setX(cameraPosition.getX() + delta * 1.0F * (distance - followDistance) / distance * offset.getX());
            cameraPosition.setZ(cameraPosition.getZ() + delta * 1.0F * (distance - followDistance) / distance * offset.getZ());
          }

          if (followMode == 1) {
            offset.setY(targetPosition.getY() + 1.0F);
          } else {
            offset.setY(HeightMap.getEyeHeight() - HeightMap.getBaseHeight() + HeightMap.heightAt(cameraPosition.getX(), cameraPosition.getZ()));
          }

          // Y closes the fraction delta of its gap per update, since 0.1 * 10 is 1.
          cameraPosition.setY(cameraPosition.getY() + (offset.getY() - cameraPosition.getY()) * 0.1F * 10.0F * delta);
          float maxDistanceSquared;
          if (followMode == 1) {
            maxDistanceSquared = HeightMap.getMaxDistanceSquared();
          } else {
            maxDistanceSquared = HeightMap.getMaxGroundDistanceSquared();
          }

          float distanceSquared;
          if ((distanceSquared = ParticleMotion.lengthSquared(cameraPosition)) > maxDistanceSquared) {
            float maxDistance;
            if (followMode == 1) {
              maxDistance = HeightMap.getMaxDistance();
            } else {
              maxDistance = HeightMap.getMaxGroundDistance();
            }

            cameraPosition.scale(maxDistance / FastMath.sqrt(distanceSquared));
          }
        }
      }

      // This is the elevation angle to the target minus the tilt offset. A tilt level therefore
      // aims below the target.
      float targetPitch = FastMath.atan2(targetPosition.getY() - cameraPosition.getY(),
          FastMath.sqrt((targetPosition.getX() - cameraPosition.getX()) * (targetPosition.getX() - cameraPosition.getX())
          + (targetPosition.getZ() - cameraPosition.getZ()) * (targetPosition.getZ() - cameraPosition.getZ()))) - tiltOffset;
      float targetYaw = normalizeAngle(FastMath.atan2(targetPosition.getX() - cameraPosition.getX(), targetPosition.getZ() - cameraPosition.getZ()));
      float yawExcess = 0.0F;
      float pitchExcess = 0.0F;
      int outOfView = 0;
      float pitchDirection = 0.0F;
      float yawDirection = 0.0F;
      if (autoYaw || autoPitch) {
        float pitchError = targetPitch - pitch;
        float yawError = normalizeAngle(targetYaw - yaw);
        float fieldOfView = view.getFieldOfView();
        float horizontalFieldOfView = fieldOfView * view.getCanvas3D(0).getAspect();
        // only the part of the error outside the dead zone drives the camera
        if ((yawExcess = Math.abs(yawError) - 0.5F * yawZone * horizontalFieldOfView) < 0.0F) {
          yawExcess = 0.0F;
        }

        // Errors over 0.7 rad count as out of view. They turn at a fixed excess of 2, and auto
        // zoom is skipped for this update.
        if (Math.abs(yawError) > 0.7) {
          yawExcess = 2.0F;
          outOfView = 1;
        }

        yawDirection = yawExcess * Math.signum(yawError);
        if ((pitchExcess = Math.abs(pitchError) - 0.5F * pitchZone * fieldOfView) < 0.0F) {
          pitchExcess = 0.0F;
        }

        pitchDirection = pitchExcess * Math.signum(pitchError);
      }

      if (autoYaw) {
        float step;
        // The step is excess / damping, capped at the maximum speed. An excess of 0.005 with
        // damping 0.01 gives 0.5 rad/s.
        if ((step = yawExcess / yawDamping) > maxYawSpeed) {
          step = maxYawSpeed;
        }

        // soften steps larger than 0.8 rad per frame
        if (step * delta > 0.8) {
          // Per-frame turns above 0.8 rad are compressed so that they stay under 1.0 rad. A raw
          // 1.8 rad becomes 0.98 rad.
          step = (0.8F + 0.2F * (1.0F - 0.2F / (step * delta + 0.2F))) / delta;
        }

        yaw += step * Math.signum(yawDirection) * delta;
      } else {
        yaw = targetYaw;
      }

      yaw = normalizeAngle(yaw);
      if (autoPitch) {
        float step;
        if ((step = pitchExcess / pitchDamping) > maxPitchSpeed) {
          step = maxPitchSpeed;
        }

        if (step * delta > 0.8) {
          step = (0.8F + 0.2F * (1.0F - 0.2F / (step * delta + 0.2F))) / delta;
        }

        pitch += step * Math.signum(pitchDirection) * delta;
      } else {
        pitch = targetPitch;
      }

      pitch = normalizeAngle(pitch);
      updateTransform();
      if (autoZoom && outOfView == 0) {
        Vector3f translation = targetGroup.getTransform().getTranslation();
        Vector3f viewTranslation = view.getTransform().getTranslation();
        float fieldOfView = view.getFieldOfView();
        float distance = ParticleMotion.distance(viewTranslation, translation);
        float wantedFieldOfView;
        if (!scaleWithDistance && !(distance > fixedDistance)) {
          // Inverse of updateVisibleWidth: this is the field of view that shows visibleWidth as
          // the half width at this distance.
          wantedFieldOfView = 2.0F * FastMath.asin(visibleWidth / fixedDistance);
        } else {
          float scaledDistance = pivotDistance + zoomAdjust * (distance - pivotDistance);
          wantedFieldOfView = 2.0F * FastMath.asin(visibleWidth / scaledDistance);
        }

        if (wantedFieldOfView < minFieldOfView) {
          wantedFieldOfView = minFieldOfView;
        }

        if (wantedFieldOfView > maxFieldOfView) {
          wantedFieldOfView = maxFieldOfView;
        }

        // The field of view moves toward the wanted value by at most delta rad per update.
        if (wantedFieldOfView > fieldOfView) {
          float newFieldOfView;
          if ((newFieldOfView = fieldOfView + delta) > wantedFieldOfView) {
            newFieldOfView = wantedFieldOfView;
          }

          view.setFieldOfView(newFieldOfView);
        } else if (wantedFieldOfView < fieldOfView) {
          float newFieldOfView;
          if ((newFieldOfView = fieldOfView - delta) < wantedFieldOfView) {
            newFieldOfView = wantedFieldOfView;
          }

          view.setFieldOfView(newFieldOfView);
        }
      }

      pushToSink();
      return;
    }

    yaw += yawSpeed * delta;
    pitch += pitchSpeed * delta;
    updateTransform();
    pushToSink();
  }

  private void pushToSink() {
    if (soundEnabled) {
      cameraPosition.get(positionBuffer);
      SoundDriver.prepareListener();
      SoundDriver.setListenerPosition(positionBuffer);
      forward.set(0.0F, 0.0F, -1.0F);
      view.getTransform().getRotation(viewRotation);
      viewRotation.transform(forward);
      forward.normalize();
      // looking almost straight up or down: use a tilted up vector
      if (forward.getX() * forward.getX() + forward.getZ() * forward.getZ() < 0.001) {
        // The six values are the forward vector followed by the up vector.
        SoundDriver.setListenerOrientation(new float[]{forward.getX(), forward.getY(), forward.getZ(), 0.0F, 1.0F, 1.0F});
        return;
      }

      SoundDriver.setListenerOrientation(new float[]{forward.getX(), forward.getY(), forward.getZ(), 0.0F, 1.0F, 0.0F});
    }
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public final boolean isSmoothing() {
    return smoothing;
  }

  public final float getZoomSmoothing() {
    return zoomSmoothing;
  }

  public final float getAngleSmoothing() {
    return angleSmoothing;
  }

  public final boolean isJustReleased() {
    return justReleased;
  }

  public final void clearJustReleased() {
    justReleased = false;
  }

  /**
   * This returns the live point, so changes made by the caller move the camera.
   */
  public final Point3f getCameraPos() {
    return cameraPosition;
  }

  public final boolean isFollowing() {
    if (followEnabled && HeightMap.isAvailable()) {
      return true;
    }

    return false;
  }

  public final float getYaw() {
    return yaw;
  }
}
