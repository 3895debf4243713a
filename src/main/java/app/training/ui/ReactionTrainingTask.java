/*
 * Runs reaction training: each reset drops the selected helicopter at a random height with a
 * random tilted attitude, and the pilot must recover it. reset draws the height and tilt ranges
 * from the two difficulty levels and clears the timer. update advances the timer by the step set
 * through setTimeStep. finish records the first recovery after half a unit of time, shows the
 * altitude on a HUD window when the helicopter is airborne, and lets update reset the collider 5
 * units later. start runs the config dialog with the simulation paused, and stop removes the HUD
 * window.
 */
package app.training.ui;

import java.awt.Frame;

import org.openmali.FastMath;
import org.openmali.vecmath2.Matrix3f;

import app.plasma.hud.HudWindow;
import app.plasma.registry.SceneManager;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.PauseManager;
import app.settings.AppSettings;
import app.physics.control.HelicopterSpec;
import app.plasma.math.ParticleMotion;

public final class ReactionTrainingTask implements CameraMode {

    private int heightDifficulty;
    private int orientationDifficulty;
    private HeliRenderLoop renderLoop;
    /**
     * Amount added to elapsed on each update call.
     */
    private float timeStep;
    private float elapsed;
    /**
     * Holds -1 after reset until finish records a time; before the first reset it is 0, so finish
     * does nothing until reset has run.
     */
    private float finishTime;
    /**
     * Negated Y position captured at finish, which is what the HUD window displays.
     */
    private float altitudeBase;
    private boolean active;
    private HudWindow overlay = null;
    /**
     * Size factor taken from the helicopter spec in enable; it multiplies both ends of the height
     * range.
     */
    private float scale = 1.0f;
    private ReactionTrainingConfigDialog configDialog = null;
    private Matrix3f rotation;

    public ReactionTrainingTask() {
        this.heightDifficulty = 1;
        this.orientationDifficulty = 1;
        this.active = false;
        this.elapsed = 0.0f;
        this.rotation = new Matrix3f();
        this.heightDifficulty = AppSettings.getInstance().getReactionHeight();
        this.orientationDifficulty = AppSettings.getInstance().getReactionOrientation();
        ensureOverlay();
    }

    public void setRenderLoop(HeliRenderLoop value) {
        this.renderLoop = value;
    }

    public void setTimeStep(final float value) {
        this.timeStep = value;
    }

    public void finish(boolean grounded) {
        // Only the first call per run counts, and only once more than 0.5 has elapsed, so a finish
        // right after the drop is ignored.
        if (finishTime < 0 && elapsed > 0.5) {
            finishTime = elapsed;
            // The altitude overlay appears only when the helicopter is airborne, but the reaction
            // is recorded in both cases.
            if (!renderLoop.getSelectedHelicopter().getCollider().isGrounded()) {
                altitudeBase = -renderLoop.getSelectedHelicopter().getCollider().getPosition().getY();
                if (overlay == null) {
                    ensureOverlay();
                }
                overlay.display(altitudeBase, renderLoop);
            }
            ControlManager.getInstance().recordReaction(grounded);
        }
    }

    /**
     * Creates the HUD window hidden and registers it once; it is re-created after stop has nulled
     * it.
     */
    private void ensureOverlay() {
        if (overlay == null) {
            this.overlay = new HudWindow();
            this.overlay.setVisible(false);
            SceneManager.getInstance().addWidgetAt(this.overlay, 200.0f, 200.0f);
        }
    }

    public void update() {
        this.elapsed += timeStep;
        // Five units after finishing, for example once elapsed exceeds 8.2 when finishTime is 3.2,
        // the collider state is reset on every update until reset sets finishTime to -1.
        if (finishTime >= 0 && elapsed > finishTime + 5) {
            renderLoop.getSelectedHelicopter().getCollider().resetState();
        }
    }

    /**
     * Pauses the simulation while the modal dialog is open; the levels chosen there are kept even
     * when the user presses stop.
     */
    public void start(Frame parent, HeliRenderLoop loop) {
        PauseManager.getInstance().pause();
        if (configDialog == null) {
            configDialog = new ReactionTrainingConfigDialog(parent, loop);
        }
        configDialog.refreshContent();
        configDialog.setVisible(true);
        PauseManager.getInstance().resume();
        this.active = configDialog.isActive();
        this.heightDifficulty = configDialog.settingsPanel.getHeightIndex();
        this.orientationDifficulty = configDialog.settingsPanel.getOrientationIndex();
        // On confirmation the control manager switches to reaction mode and the scene is marked
        // for saving; otherwise reaction mode is turned off.
        if (active) {
            this.active = false;
            ControlManager.getInstance().switchMode(ControlManager.MODE_REACTION);
            SceneManager.getInstance().requestSave();
        } else {
            ControlManager.getInstance().setModeEnabled(ControlManager.MODE_REACTION, active);
        }
        if (loop.getSelectedHelicopter() != null) {
            loop.getSelectedHelicopter().getCollider().resetState();
        }
    }

    public boolean enable() {
        if (renderLoop.getSelectedHelicopter() != null && renderLoop.getSelectedHelicopter().getCollider() != null) {
            HelicopterSpec spec = null;
            // A collider that is not a HelicopterSpec throws ClassCastException, which is caught
            // so scale keeps its previous value.
            try {
                spec = (HelicopterSpec) renderLoop.getSelectedHelicopter().getCollider();
            } catch (Exception unused) {
            }
            if (spec != null) {
                this.scale = spec.getScale();
            }
            renderLoop.getSelectedHelicopter().getCollider().resetState();
        }
        return true;
    }

    /**
     * Unregisters and drops the HUD window; the next reset creates a new one.
     */
    public void stop() {
        if (overlay != null) {
            SceneManager.getInstance().removeWidget(overlay);
        }
        overlay = null;
        this.active = false;
    }

    public void reset() {
        this.elapsed = 0;
        // Marks the run as unfinished so finish can record again.
        this.finishTime = -1;
        this.altitudeBase = 0;
        if (renderLoop.getSelectedHelicopter() != null && renderLoop.getSelectedHelicopter().getCollider() != null) {
            // Resets the matrix to the identity before the random rotations are applied.
            rotation.set(0, 0, 1f);
            rotation.set(1, 0, 0f);
            rotation.set(2, 0, 0f);
            rotation.set(0, 1, 0f);
            rotation.set(1, 1, 1f);
            rotation.set(2, 1, 0f);
            rotation.set(0, 2, 0f);
            rotation.set(1, 2, 0f);
            rotation.set(2, 2, 1f);
            float heightMin = 0;
            float heightMax = 0;
            float transverseMin = 0;
            float transverseMax = 0;
            // Orientation level 1 tilts within plus or minus pi/2 and level 2 within plus or minus
            // pi; level 0 and any other value use plus or minus 0.5 radians.
            switch (orientationDifficulty) {
                case 1:
                    transverseMin = (float) -(0.5 * Math.PI);
                    transverseMax = (float) (0.5 * Math.PI);
                    break;
                case 2:
                    transverseMin = (float) -Math.PI;
                    transverseMax = (float) Math.PI;
                    break;
                default:
                    transverseMin = -0.5f;
                    transverseMax = 0.5f;
                    break;
            }
            // Level 1 gives 4 to 10 and level 2 gives 2 to 5, times scale; level 0 and others give
            // 8 to 13, so with scale 1.5 level 2 spans 3 to 7.5.
            switch (heightDifficulty) {
                case 1:
                    heightMin = 4 * scale;
                    heightMax = 10 * scale;
                    break;
                case 2:
                    heightMin = 2 * scale;
                    heightMax = 5 * scale;
                    break;
                default:
                    heightMin = 8 * scale;
                    heightMax = 13 * scale;
                    break;
            }
            // A random heading, then a random tilt about X within the orientation range, then
            // another random heading, so the tilt direction is also random.
            ParticleMotion.rotateZ(rotation, 6.2831855f * FastMath.randomFloat(0.0f, 1.0f));
            ParticleMotion.rotateX(rotation, FastMath.randomFloat(transverseMin, transverseMax));
            ParticleMotion.rotateZ(rotation, 6.2831855f * FastMath.randomFloat(0.0f, 1.0f));
            renderLoop.getSelectedHelicopter().getCollider().setRotation(rotation);
            // Sets coordinate 1 of the collider to a random value within the height range.
            renderLoop.getSelectedHelicopter().getCollider().setCoordinate(1, FastMath.randomFloat(heightMin, heightMax));
            // Colliders that implement Refreshable are told to refresh after the new pose; others
            // throw ClassCastException, which is caught and skipped.
            Refreshable refreshable = null;
            try {
                refreshable = (Refreshable) renderLoop.getSelectedHelicopter().getCollider();
            } catch (Exception unused) {
            }
            if (refreshable != null) {
                refreshable.refresh();
            }
        }
        // Makes sure a HUD window exists for this run, even when no helicopter was selected.
        ensureOverlay();
    }
}
