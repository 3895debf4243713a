package app.training.ui;

import java.awt.Frame;

import app.mode.ConnectionState;
import app.mode.EventManager;
import app.model.Helicopter;
import app.multiplayer.MultiplayerSession;
import app.util.MessageDialog2;
import app.heli.control.Collider;
import app.physics.rope.CollisionListener;
import app.physics.rope.ContactSolver;
import app.physics.rope.PointProvider;
import app.physics.rope.Rope;
import app.physics.rope.Volume;
import app.plasma.registry.SceneManager;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.PauseManager;
import app.settings.AppSettings;

public final class ObjectTrainingTask implements CameraMode {

    private int stepCount;
    private HeliRenderLoop helicopter;
    private Collider targetObject = null;
    private Rope trainingObject = null;
    private String[] levelOptions = {"2", "3", "4", "5", "7", "10"};
    private boolean trainingActive = false;
    private LassoConfigDialog configDialog = null;
    private float rangeLimit = 8000.0f;
    private float spread = 2.0f;
    private float scale;
    private int variant;

    public ObjectTrainingTask() {
        this.scale = Float.parseFloat(levelOptions[AppSettings.getInstance().getScaleIndex()]);
        this.variant = AppSettings.getInstance().getVariantIndex();
        switch (AppSettings.getInstance().getStepModeIndex()) {
            case 0:
                this.stepCount = 1;
                break;
            case 1:
                this.stepCount = 1 + (int) (this.scale / 0.2);
                break;
            case 2:
                this.stepCount = 1 + (int) (this.scale / 0.1);
                break;
        }
    }

    public void setHelicopter(HeliRenderLoop value) {
        this.helicopter = value;
    }

    public void start(Frame parent, HeliRenderLoop loop) {
        if (loop.getSelectedHelicopter() == null) {
            new MessageDialog2(parent, "No helicopter selected");
            return;
        }
        PauseManager.getInstance().pause();
        if (configDialog == null) {
            configDialog = new LassoConfigDialog(parent, loop, levelOptions);
        }
        configDialog.applyWorkspace((PointProvider) loop.getSelectedHelicopter().getCollider());
        configDialog.setVisible(true);
        PauseManager.getInstance().resume();
        final boolean was = trainingActive;
        this.trainingActive = configDialog.isActive();
        this.scale = configDialog.settingsPanel.getLength();
        this.variant = configDialog.settingsPanel.getHookPositionIndex();
        switch (configDialog.settingsPanel.getGradeIndex()) {
            case 0:
                this.stepCount = 1;
                break;
            case 1:
                this.stepCount = 1 + (int) (this.scale / 0.2);
                break;
            case 2:
                this.stepCount = 1 + (int) (this.scale / 0.1);
                break;
        }
        if (trainingActive && was) {
            releaseRope();
        }
        if (trainingActive) {
            this.trainingActive = false;
            final ControlManager manager = ControlManager.getInstance();
            manager.switchMode(ControlManager.MODE_DIAL);
            SceneManager.getInstance().requestSave();
        } else {
            ControlManager.getInstance().setModeEnabled(ControlManager.MODE_DIAL, trainingActive);
        }
        if (loop.getSelectedHelicopter() != null) {
            loop.getSelectedHelicopter().getCollider().resetState();
        }
    }

    public void stop() {
        this.trainingActive = false;
        releaseRope();
        EventManager.getInstance().leaveState(ConnectionState.TRAINING_WITH_OBJECTS);
    }

    public boolean enable() {
        if (MultiplayerSession.getInstance().hasSession()) {
            stop();
            return false;
        }
        this.trainingActive = true;
        helicopter.restartFlight();
        EventManager.getInstance().setState(ConnectionState.TRAINING_WITH_OBJECTS);
        boolean connected = true;
        final Helicopter current = helicopter.getSelectedHelicopter();
        if (current == null) {
            connected = false;
        } else {
            targetObject = current.getCollider();
            targetObject.resetState();
            Volume other = (Volume) targetObject;
            trainingObject = new Rope(0.001f * this.scale,
                    this.scale, 0.1f * this.rangeLimit * 0.003f, 0.001f * this.spread * 0.003f,
                    stepCount, 1);
            trainingObject.hangFrom((CollisionListener) other, ((PointProvider) other).getPoint(this.variant));
            ContactSolver.getInstance().addObject(trainingObject);
            ((CollisionListener) other).onContact(trainingObject, true);
            SceneManager.getInstance().addEntity(trainingObject);
            trainingObject.addToScene(helicopter);
        }
        if (!connected) {
            ControlManager.getInstance().setModeEnabled(ControlManager.MODE_DIAL, false);
            stop();
            return false;
        }
        return true;
    }

    public void reset() {
        if (trainingObject != null) {
            trainingObject.clear();
        }
    }

    public void update() {
    }

    private void releaseRope() {
        if (trainingObject != null) {
            SceneManager.getInstance().removeIdle(trainingObject);
            trainingObject.removeFromScene(helicopter);
            ContactSolver.getInstance().removeObject(trainingObject);
            if (targetObject != null) {
                Volume other = (Volume) targetObject;
                ((CollisionListener) other).onRelease(trainingObject);
            }
            this.targetObject = null;
            this.trainingObject = null;
        }
    }
}
