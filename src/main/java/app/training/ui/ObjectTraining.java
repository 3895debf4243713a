/*
 * Runs a cage-following training mode in which the player keeps the selected helicopter inside a
 * moving cube. `start` shows a configuration dialog and hands control to the cage mode, while
 * `enable` builds the cage around the helicopter's current spot. After that, `onMoveFinished`
 * chains the cage's movement steps for the chosen pattern, and `tick` grades how far the
 * helicopter strays on each axis and accumulates time spent inside. `stop` and `removeObjects`
 * tear the cage and timer label down again.
 */
package app.training.ui;

import java.awt.Frame;

import app.model.NodeEntry;
import app.scene.marker.Cube;
import app.physics.control.HelicopterSpec;
import app.plasma.world.HeliRenderLoop;
import app.util.MessageDialog;
import app.mode.ConnectionState;
import app.mode.EventManager;
import app.model.Helicopter;
import app.plasma.registry.SceneManager;
import app.plasma.util.HeightMap;
import app.plasma.world.PauseManager;
import app.multiplayer.MultiplayerSession;
import app.settings.FlightStatistics;
import app.settings.GameOptions;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

public final class ObjectTraining
  implements CameraMode
{
  private boolean                          running;
  private CageConfigDialog dialog;
  private HeliRenderLoop                   world;
  private float                             cageSize;
  private Cube         cage;
  private Vector3f                 velocity;
  private Vector3f                 cagePosition;
  private Vector3f                 sideAxis;
  private Vector3f                 upAxis;
  private Vector3f                 forwardAxis;
  private float[]                           heliCoords;
  private Helicopter                     vehicle;
  private ValueLabel scoreLabel;
  /**
   * Per-axis offset grades for x, y and z, from -2 to 2, or -99 on every axis before the first
   * movement step; `tick` passes them to the cage through `setTurns`.
   */
  private int[]                             indicators;
  /**
   * Largest absolute axis grade seen on the previous tick; `tick` uses it to detect a return from
   * a level-2 excursion.
   */
  private int                               lastLevel;
  /**
   * Accumulated in-cage time for the current run; `enable` adds the previous run's value to the
   * flight statistics before zeroing it.
   */
  float trainingTime;
  private float                             elapsed;
  /**
   * Value of `elapsed` when the helicopter last came back from a level-2 offset; timing resumes
   * only 0.5 after it.
   */
  private float       checkpointTime;
  /**
   * 0, 1 or 2 selects the cage size multiplier 2.0, 2.7 or 3.2 in `enable`; any other value keeps
   * the raw collider size.
   */
  private int                               sizeIndex;
  /**
   * Movement pattern 1 to 8 handled by `onMoveFinished`; any other value leaves the velocity and
   * step time unchanged.
   */
  private int                               pattern;
  /**
   * Duration handed to the cage with each new velocity.
   */
  private float         stepTime;
  /**
   * Position in the current pattern's step sequence; 0 means the cage is still waiting to begin.
   */
  private int                               stepIndex;

  /**
   * Defaults to the middle cage size and pattern 1; `upAxis` is fixed to world up and is never
   * changed afterwards.
   */
  public ObjectTraining()
  {
    velocity = new Vector3f(0.0F, 0.0F, 0.0F);
    cagePosition = new Vector3f();
    sideAxis = new Vector3f();
    upAxis = new Vector3f(0.0F, 1.0F, 0.0F);
    forwardAxis = new Vector3f();
    heliCoords = new float[3];
    scoreLabel = null;
    indicators = new int[3];

    running = false;
    dialog = null;
    trainingTime = 0.0F;
    sizeIndex = 1;
    pattern = 1;
  }

  public final void setWorld(HeliRenderLoop hlr) {
    world = hlr;
  }
  public final void start(Frame parentFrame, HeliRenderLoop hlr)
  {
    if (hlr.getSelectedHelicopter() == null) {
      new MessageDialog(parentFrame, "No helicopter selected");
      return;
    }

    // The game stays paused while the modal configuration dialog is open and resumes once it
    // closes.
    PauseManager.getInstance().pause();
    if (dialog == null) {
      dialog = new CageConfigDialog(parentFrame, hlr);
    }

    dialog.refresh();

    dialog.setVisible(true);

    PauseManager.getInstance().resume();

    // An earlier session's cage and label are removed before anything else, so a reconfigure never
    // leaves two cages in the scene.
    boolean wasRunning = running;
    sizeIndex = dialog.cagePanel.getSizeIndex();
    pattern = dialog.cagePanel.getLevel();
    running = dialog.isActive();
    if (wasRunning)
      removeObjects();
    if (running)
    {
      // `running` is cleared before switching modes; `enable` sets it back to true only when it
      // actually builds the cage.
      running = false;
      ControlManager.getInstance().switchMode(ControlManager.MODE_CAGE);

      SceneManager.getInstance().requestSave();
    }
    else
    {
      ControlManager.getInstance().setModeEnabled(ControlManager.MODE_CAGE, running);
    }

    // Resetting the collider here applies whether the mode was started or disabled.
    if (hlr.getSelectedHelicopter() != null)
      hlr.getSelectedHelicopter().getCollider().resetState();
  }

  /**
   * Leaves the training connection state and frees the scene objects; it is also called by
   * `enable` when a multiplayer session exists.
   */
  public final void stop()
  {
    running = false;
    EventManager.getInstance().leaveState(ConnectionState.TRAINING_WITH_OBJECTS);
    removeObjects();
  }

  public final boolean enable()
  {
    if (MultiplayerSession.getInstance().hasSession())
    {
      stop();
      return false;
    }
    running = true;
    stepIndex = 0;
    velocity.set(0.0F, 0.0F, 0.0F);
    world.restartFlight();
    EventManager.getInstance().setState(ConnectionState.TRAINING_WITH_OBJECTS);

    // Records the time from the previous run, because `trainingTime` is zeroed only near the end
    // of this method.
    FlightStatistics.getInstance().addCageSeconds((long)trainingTime);

    vehicle = world.getSelectedHelicopter();

    // Cage edge length is the collider size scaled by the chosen factor; for example, a size of 4
    // with `sizeIndex` 1 gives 4 × 2.7 = 10.8.
    cageSize = ((HelicopterSpec)vehicle.getCollider()).getSize();
    switch (sizeIndex)
    {
    case 0:
      cageSize *= 2.0F;
      break;
    case 1:
      cageSize *= 2.7F;
      break;
    case 2:
      cageSize *= 3.2F;
      break;
    }

    Vector3f heliPosition = vehicle.getCollider().getPosition();

    cagePosition.setX(heliPosition.getX());
    // Places the cage's centre half its size above the base height, so its floor sits at the base
    // height directly over the helicopter.
    cagePosition.setY(HeightMap.getBaseHeight() + cageSize / 2.0F);
    cagePosition.setZ(heliPosition.getZ());

    // (-z, 0, x) is horizontal and perpendicular to the cage's horizontal offset from the origin,
    // giving a sideways axis for patterns 3, 5, 7 and 8.
    sideAxis.setX(-cagePosition.getZ());
    sideAxis.setY(0.0F);
    sideAxis.setZ(cagePosition.getX());
    sideAxis.normalize();

    // The forward axis points from the origin toward the cage centre, including its height, and is
    // used by patterns 4, 6, 7 and 8.
    forwardAxis.set(cagePosition);
    forwardAxis.normalize();

    cage = new Cube(world, cageSize, this);

    if (GameOptions.getInstance().isShowTimer())
    {
      scoreLabel = new ValueLabel();
      SceneManager.getInstance().addWidgetAt(scoreLabel, 20.0F, 20.0F);
    }

    reset();
    world.addRenderable(new NodeEntry(cage, world.getRootBranch()));
    SceneManager.getInstance().addEntity(cage);

    trainingTime = 0.0F;
    elapsed = 0.0F;
    checkpointTime = 0.0F;

    return true;
  }

  /**
   * Clears the step sequence and grades and moves the cage back to its start position; the cage
   * must already exist, which `enable` guarantees by creating it first.
   */
  public final void reset()
  {
    stepIndex = 0;
    indicators[0] = 0;
    indicators[1] = 0;
    indicators[2] = 0;
    lastLevel = 0;
    cage.setTurns(indicators);
    cage.setPosition(cagePosition.getX(), cagePosition.getZ());
    cage.reset();
  }

  public final void update()
  {
  }

  /**
   * Each object is removed only if it exists and its field is then nulled, so calling this twice
   * has no further effect.
   */
  private void removeObjects()
  {
    if (cage != null) {
      world.removeRenderable(new NodeEntry(cage, world.getRootBranch()));
      SceneManager.getInstance().removeEntity(cage);
      cage = null;
    }

    if (scoreLabel != null) {
      SceneManager.getInstance().removeWidget(scoreLabel);
      scoreLabel = null;
    }
  }

  /**
   * Picks the cage's next velocity and duration from `pattern` and `stepIndex`, then advances
   * `stepIndex`; each pattern after its first step loops among its remaining steps.
   */
  public final void onMoveFinished()
  {
    // The cage only starts moving once the helicopter has climbed to its height
    if (stepIndex == 0) {
      vehicle.getPosition(heliCoords);
      if (heliCoords[1] < cagePosition.getY()) {
	return;
      }
    }

    switch (pattern) {
    case 1:
      switch (stepIndex) {
      case 0:
	velocity.set(0.0F, 0.2F, 0.0F);
        // The first step of each pattern rises at 0.2 for 2.5 × cageSize, a climb of half the cage
        // size (0.2 × 2.5 = 0.5); some patterns add 5 or 10 to that.
        stepTime = (cageSize * 2.5F);
        stepIndex = 1;
        break;
      case 1:
        velocity.set(0.0F, 0.0F, 0.0F);
        // `stepIndex` stays at 1, so the cage remains still and each later call repeats this step.
        stepTime = 10000.0F;
      }
      break;
    case 2:
      switch (stepIndex) {
      case 0:
	velocity.set(0.0F, 0.2F, 0.0F);
        // Pattern 2 bobs: down for 10, then up for 10, covering the same distance each way.
        stepTime = (cageSize * 2.5F + 10.0F);
        stepIndex = 1;
        break;
      case 1:
        velocity.set(0.0F, -0.2F, 0.0F);
        stepTime = 10.0F;
        stepIndex = 2;
        break;
      case 2:
        velocity.set(0.0F, 0.2F, 0.0F);
        stepTime = 10.0F;
        stepIndex = 1;
      }

      break;
    case 3:
      switch (stepIndex) {
      case 0:
	velocity.set(0.0F, 0.2F, 0.0F);
        stepTime = (cageSize * 2.5F);
        stepIndex = 1;
        break;
      case 1:
        // Pattern 3 swings sideways: 10 out, then 20 each way, so it oscillates evenly about the
        // starting point, for example from +2 to -2 along the side axis.
        velocity.set(sideAxis).mul(0.2F);
        stepTime = 10.0F;
        stepIndex = 2;
        break;
      case 2:
        velocity.set(sideAxis).mul(-0.2F);
        stepTime = 20.0F;
        stepIndex = 3;
        break;
      case 3:
        velocity.set(sideAxis).mul(0.2F);
        stepTime = 20.0F;
        stepIndex = 2;
      }

      break;
    case 4:
      switch (stepIndex) {
      case 0:
	velocity.set(0.0F, 0.2F, 0.0F);
        stepTime = (cageSize * 2.5F);
        stepIndex = 1;
        break;
      case 1:
        velocity.set(forwardAxis).mul(0.2F);
        stepTime = 15.0F;
        stepIndex = 2;
        break;
      case 2:
        velocity.set(forwardAxis).mul(-0.2F);
        stepTime = 15.0F;
        stepIndex = 1;
      }

      break;
    case 5:
      switch (stepIndex) {
      case 0:
	velocity.set(0.0F, 0.2F, 0.0F);
        stepTime = (cageSize * 2.5F);
        stepIndex = 1;
        break;
      case 1:
        // The four diagonal legs sum to zero ((s+u) + (u−s) − (s+u) − (u−s) = 0), so the cage
        // traces a closed diamond in the side/up plane; patterns 6 to 8 use the same scheme on
        // other axis pairs.
        velocity.set(sideAxis).add(upAxis).mul(0.2F);
        stepTime = 5.0F;
        stepIndex = 2;
        break;
      case 2:
        velocity.set(upAxis).sub(sideAxis).mul(0.2F);
        stepTime = 5.0F;
        stepIndex = 3;
        break;
      case 3:
        velocity.set(sideAxis).add(upAxis).mul(-0.2F);
        stepTime = 5.0F;
        stepIndex = 4;
        break;
      case 4:
        velocity.set(upAxis).sub(sideAxis).mul(-0.2F);
        stepTime = 5.0F;
        stepIndex = 1;
      }

      break;
    case 6:
      switch (stepIndex) {
      case 0:
	velocity.set(0.0F, 0.2F, 0.0F);
        stepTime = (cageSize * 2.5F + 5.0F);
        stepIndex = 1;
        break;
      case 1:
        velocity.set(forwardAxis).add(upAxis).mul(0.2F);
        stepTime = 5.0F;
        stepIndex = 2;
        break;
      case 2:
        velocity.set(forwardAxis).sub(upAxis).mul(0.2F);
        stepTime = 5.0F;
        stepIndex = 3;
        break;
      case 3:
        velocity.set(forwardAxis).add(upAxis).mul(-0.2F);
        stepTime = 5.0F;
        stepIndex = 4;
        break;
      case 4:
        velocity.set(upAxis).sub(forwardAxis).mul(0.2F);
        stepTime = 5.0F;
        stepIndex = 1;
      }

      break;
    case 7:
      switch (stepIndex) {
      case 0:
	velocity.set(0.0F, 0.2F, 0.0F);
        stepTime = (cageSize * 2.5F);
        stepIndex = 1;
        break;
      case 1:
        velocity.set(forwardAxis).add(sideAxis).mul(0.2F);
        stepTime = 10.0F;
        stepIndex = 2;
        break;
      case 2:
        velocity.set(forwardAxis).sub(sideAxis).mul(0.2F);
        stepTime = 10.0F;
        stepIndex = 3;
        break;
      case 3:
        velocity.set(forwardAxis).add(sideAxis).mul(-0.2F);
        stepTime = 10.0F;
        stepIndex = 4;
        break;
      case 4:
        velocity.set(sideAxis).sub(forwardAxis).mul(0.2F);
        stepTime = 10.0F;
        stepIndex = 1;
      }

      break;
    case 8:
      switch (stepIndex) {
      case 0:
	velocity.set(0.0F, 0.2F, 0.0F);
        stepTime = (cageSize * 2.5F + 10.0F);
        stepIndex = 1;
        break;
      case 1:
        velocity.set(forwardAxis).add(sideAxis).add(upAxis).mul(0.2F);
        stepTime = 10.0F;
        stepIndex = 2;
        break;
      case 2:
        velocity.set(forwardAxis).sub(sideAxis).sub(upAxis).mul(0.2F);
        stepTime = 10.0F;
        stepIndex = 3;
        break;
      case 3:
        velocity.set(forwardAxis).add(sideAxis).add(upAxis).mul(-0.2F);
        stepTime = 10.0F;
        stepIndex = 4;
        break;
      case 4:
        velocity.set(forwardAxis).sub(sideAxis).sub(upAxis).mul(-0.2F);
        stepTime = 10.0F;
        stepIndex = 1;
      }
    }

    // With pattern 1 at step 1, this re-sends a zero velocity for 10000.
    cage.setVelocity(velocity, stepTime);
  }

  /**
   * Called with the frame time; it grades the helicopter's offset from the cage centre on each
   * axis and adds `dt` to the training time only while the helicopter is inside.
   */
  public final void tick(float dt)
  {
    elapsed += dt;

    if (stepIndex == 0) {
      indicators[0] = -99;
      indicators[1] = -99;
      indicators[2] = -99;
    } else {
      indicators[0] = 0;
      indicators[1] = 0;
      indicators[2] = 0;

      vehicle.getPosition(heliCoords);

      Point3f location = cage.getLocation();

      float dx = heliCoords[0] - location.getX();
      float dy = heliCoords[1] - location.getY();
      float dz = heliCoords[2] - location.getZ();

      // Grade each axis offset: 1 beyond a quarter of the cage size, 2 beyond half of it
      if (dx > cageSize / 2.0F)
        indicators[0] = 2;
      else if (dx > cageSize / 4.0F)
        indicators[0] = 1;
      else if (dx < -cageSize / 2.0F)
        indicators[0] = -2;
      else if (dx < -cageSize / 4.0F) {
        indicators[0] = -1;
      }
      if (dy > cageSize / 2.0F)
        indicators[1] = 2;
      else if (dy > cageSize / 4.0F)
        indicators[1] = 1;
      else if (dy < -cageSize / 2.0F)
        indicators[1] = -2;
      else if (dy < -cageSize / 4.0F) {
        indicators[1] = -1;
      }
      if (dz > cageSize / 2.0F)
        indicators[2] = 2;
      else if (dz > cageSize / 4.0F)
        indicators[2] = 1;
      else if (dz < -cageSize / 2.0F)
        indicators[2] = -2;
      else if (dz < -cageSize / 4.0F) {
        indicators[2] = -1;
      }
      // The overall level is the largest absolute grade on any axis; 2 means the helicopter is
      // more than half the cage size off centre, which is outside the cube.
      int level = Math.abs(indicators[0]);
      if (Math.abs(indicators[1]) > level)
        level = Math.abs(indicators[1]);
      if (Math.abs(indicators[2]) > level)
        level = Math.abs(indicators[2]);
      // When the helicopter comes back from level 2, timing restarts only after a 0.5 grace
      // period, so briefly crossing the wall earns nothing.
      if (level < 2)
        if (lastLevel == 2) {
          checkpointTime = elapsed;
          lastLevel = level;
        } else if (elapsed >= checkpointTime + 0.5F) {
          trainingTime += dt;

          if (scoreLabel != null)
          {
            ValueLabel label = scoreLabel;
            float time = trainingTime;
            // The label text is rewritten only when the time drops or grows by more than 0.5 since
            // the last shown value.
            if ((time < label.value) || (time > label.value + 0.5F))
            {
              label.value = time;
              int whole = (int)time;
              // Formats one decimal by truncation; for example, time 3.47 gives whole 3 and
              // (int)34.7 − 30 = 4, so the label shows "3.4".
              label.setText(whole + "." + ((int)(10.0F * time) - whole * 10));
            }
          }
        }

      lastLevel = level;
    }

    // The cage receives the grades on every tick, including the -99 markers before the sequence
    // starts.
    cage.setTurns(indicators);
  }

}
