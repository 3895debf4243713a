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

    private int difficulty;
    private int mode;
    private HeliRenderLoop helicopter;
    private float timeStep;
    private float elapsed;
    private float deadline;
    private float altitudeBase;
    private boolean active;
    private HudWindow overlay = null;
    private float scale = 1.0f;
    private ReactionTrainingConfigDialog configDialog = null;
    private Matrix3f rotation;

    public ReactionTrainingTask() {
        this.difficulty = 1;
        this.mode = 1;
        this.active = false;
        this.elapsed = 0.0f;
        this.rotation = new Matrix3f();
        this.difficulty = AppSettings.getInstance().getReactionHeight();
        this.mode = AppSettings.getInstance().getReactionOrientation();
        ensureOverlay();
    }

    public void setHelicopter(HeliRenderLoop value) {
        this.helicopter = value;
    }

    public void setTimeStep(final float value) {
        this.timeStep = value;
    }

    public void finish(boolean success) {
        if (deadline < 0 && elapsed > 0.5) {
            deadline = elapsed;
            if (!helicopter.getSelectedHelicopter().getCollider().isGrounded()) {
                altitudeBase = -helicopter.getSelectedHelicopter().getCollider().getPosition().getY();
                if (overlay == null) {
                    ensureOverlay();
                }
                overlay.display(altitudeBase, helicopter);
            }
            ControlManager.getInstance().recordToggle(success);
        }
    }

    private void ensureOverlay() {
        if (overlay == null) {
            this.overlay = new HudWindow();
            this.overlay.setVisible(false);
            SceneManager.getInstance().addWidgetAt(this.overlay, 200.0f, 200.0f);
        }
    }

    public void update() {
        this.elapsed += timeStep;
        if (deadline >= 0 && elapsed > deadline + 5) {
            helicopter.getSelectedHelicopter().getCollider().resetState();
        }
    }

    public void start(Frame parent, HeliRenderLoop loop) {
        PauseManager.getInstance().pause();
        if (configDialog == null) {
            configDialog = new ReactionTrainingConfigDialog(parent, loop);
        }
        configDialog.refreshContent();
        configDialog.setVisible(true);
        PauseManager.getInstance().resume();
        this.active = configDialog.isActive();
        this.difficulty = configDialog.settingsPanel.getHeightIndex();
        this.mode = configDialog.settingsPanel.getOrientationIndex();
        if (active) {
            this.active = false;
            final ControlManager manager = ControlManager.getInstance();
            manager.switchMode(ControlManager.MODE_AUTO);
            SceneManager.getInstance().requestSave();
        } else {
            ControlManager.getInstance().setModeEnabled(ControlManager.MODE_AUTO, active);
        }
        if (loop.getSelectedHelicopter() != null) {
            loop.getSelectedHelicopter().getCollider().resetState();
        }
    }

    public boolean enable() {
        if (helicopter.getSelectedHelicopter() != null && helicopter.getSelectedHelicopter().getCollider() != null) {
            HelicopterSpec spec = null;
            try {
                spec = (HelicopterSpec) helicopter.getSelectedHelicopter().getCollider();
            } catch (Exception unused) {
            }
            if (spec != null) {
                this.scale = spec.getScale();
            }
            helicopter.getSelectedHelicopter().getCollider().resetState();
        }
        return true;
    }

    public void stop() {
        if (overlay != null) {
            SceneManager.getInstance().removeWidget(overlay);
        }
        overlay = null;
        this.active = false;
    }

    public void reset() {
        this.elapsed = 0;
        this.deadline = -1;
        this.altitudeBase = 0;
        if (helicopter.getSelectedHelicopter() != null && helicopter.getSelectedHelicopter().getCollider() != null) {
            rotation.set(0, 0, 1f);
            rotation.set(1, 0, 0f);
            rotation.set(2, 0, 0f);
            rotation.set(0, 1, 0f);
            rotation.set(1, 1, 1f);
            rotation.set(2, 1, 0f);
            rotation.set(0, 2, 0f);
            rotation.set(1, 2, 0f);
            rotation.set(2, 2, 1f);
            float transversalMin = 0;
            float transversalMax = 0;
            float heightMin = 0;
            float heightMax = 0;
            float transverseMin = 0;
            float transverseMax = 0;
            switch (mode) {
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
            switch (difficulty) {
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
            ParticleMotion.rotateZ(rotation, 6.2831855f * FastMath.randomFloat(0.0f, 1.0f));
            ParticleMotion.rotateX(rotation, FastMath.randomFloat(transverseMin, transverseMax));
            ParticleMotion.rotateZ(rotation, 6.2831855f * FastMath.randomFloat(0.0f, 1.0f));
            helicopter.getSelectedHelicopter().getCollider().setRotation(rotation);
            helicopter.getSelectedHelicopter().getCollider().setCoordinate(1, FastMath.randomFloat(heightMin, heightMax));
            Refreshable refreshable = null;
            try {
                refreshable = (Refreshable) helicopter.getSelectedHelicopter().getCollider();
            } catch (Exception unused) {
            }
            if (refreshable != null) {
                refreshable.refresh();
            }
        }
        ensureOverlay();
    }
}
