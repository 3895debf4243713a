/*
 * Runs the rope ("lasso") training mode, which hangs a simulated rope from the selected
 * helicopter. The constructor and start derive rope length, hook point and rope segment count,
 * from AppSettings and from the config dialog respectively. start pauses the simulation around the
 * modal dialog and then either switches the control manager to rope mode or disables that mode.
 * enable builds the rope and registers it with the contact solver, the collider, the scene manager
 * and the render loop. releaseRope undoes those registrations, and stop uses it together with
 * leaving the training state.
 */
package app.training.ui;

import java.awt.Frame;

import app.mode.ConnectionState;
import app.mode.EventManager;
import app.model.Helicopter;
import app.multiplayer.MultiplayerSession;
import app.util.MessageDialog;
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
    private HeliRenderLoop renderLoop;
    private Collider collider = null;
    private Rope rope = null;
    /**
     * Rope lengths offered to the dialog; the stored rope-length index selects one of these 6
     * entries, and an index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    private String[] lengthOptions = {"2", "3", "4", "5", "7", "10"};
    private boolean trainingActive = false;
    private LassoConfigDialog configDialog = null;
    /**
     * Together with spread, these constants scale two of the Rope constructor arguments in enable.
     */
    private float rangeLimit = 8000.0f;
    private float spread = 2.0f;
    private float length;
    private int hookPosition;

    public ObjectTrainingTask() {
        // The length comes from parsing the chosen option, for example index 3 gives 5.0.
        this.length = Float.parseFloat(lengthOptions[AppSettings.getInstance().getRopeLengthIndex()]);
        this.hookPosition = AppSettings.getInstance().getVariantIndex();
        // Maps the step mode to a segment count: 0 gives 1, 1 gives 1 + length/0.2, and 2 gives 1
        // + length/0.1; with length 5 that is 1, 26 or 51. Any other index leaves stepCount at 0.
        switch (AppSettings.getInstance().getStepModeIndex()) {
            case 0:
                this.stepCount = 1;
                break;
            case 1:
                this.stepCount = 1 + (int) (this.length / 0.2);
                break;
            case 2:
                this.stepCount = 1 + (int) (this.length / 0.1);
                break;
        }
    }

    public void setRenderLoop(HeliRenderLoop value) {
        this.renderLoop = value;
    }

    public void start(Frame parent, HeliRenderLoop loop) {
        // Returns before pausing, so when no helicopter is selected the simulation is never
        // paused.
        if (loop.getSelectedHelicopter() == null) {
            new MessageDialog(parent, "No helicopter selected");
            return;
        }
        // Paused for the whole time the modal dialog is open; resume runs once setVisible(true)
        // returns after a button hides the dialog.
        PauseManager.getInstance().pause();
        if (configDialog == null) {
            configDialog = new LassoConfigDialog(parent, loop, lengthOptions);
        }
        configDialog.refresh((PointProvider) loop.getSelectedHelicopter().getCollider());
        configDialog.setVisible(true);
        PauseManager.getInstance().resume();
        // The previous state is kept so that a rope from an earlier run is released before a new
        // run replaces it.
        final boolean wasActive = trainingActive;
        this.trainingActive = configDialog.isActive();
        this.length = configDialog.settingsPanel.getLength();
        this.hookPosition = configDialog.settingsPanel.getHookPositionIndex();
        switch (configDialog.settingsPanel.getGradeIndex()) {
            case 0:
                this.stepCount = 1;
                break;
            case 1:
                this.stepCount = 1 + (int) (this.length / 0.2);
                break;
            case 2:
                this.stepCount = 1 + (int) (this.length / 0.1);
                break;
        }
        if (trainingActive && wasActive) {
            releaseRope();
        }
        // On confirmation the flag goes back to false and the control manager switches to rope
        // mode; the scene is then marked for saving.
        if (trainingActive) {
            this.trainingActive = false;
            ControlManager.getInstance().switchMode(ControlManager.MODE_ROPE);
            SceneManager.getInstance().requestSave();
        } else {
            // In this branch trainingActive is false, so rope mode is turned off.
            ControlManager.getInstance().setModeEnabled(ControlManager.MODE_ROPE, trainingActive);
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

    /**
     * Refuses rope training while a multiplayer session exists, running stop and returning false.
     */
    public boolean enable() {
        if (MultiplayerSession.getInstance().hasSession()) {
            stop();
            return false;
        }
        this.trainingActive = true;
        renderLoop.restartFlight();
        EventManager.getInstance().setState(ConnectionState.TRAINING_WITH_OBJECTS);
        boolean selected = true;
        final Helicopter current = renderLoop.getSelectedHelicopter();
        if (current == null) {
            selected = false;
        } else {
            collider = current.getCollider();
            collider.resetState();
            Volume volume = (Volume) collider;
            // With length 5 the arguments are 0.005, 5, 0.1 * 8000 * 0.003 = 2.4, 0.001 * 2 *
            // 0.003 = 0.000006, stepCount and 1.
            rope = new Rope(0.001f * this.length,
                    this.length, 0.1f * this.rangeLimit * 0.003f, 0.001f * this.spread * 0.003f,
                    stepCount, 1);
            // The collider must implement Volume, CollisionListener and PointProvider, or these
            // casts throw ClassCastException; the rope hangs from the point selected by
            // hookPosition.
            rope.hangFrom((CollisionListener) volume, ((PointProvider) volume).getPoint(this.hookPosition));
            ContactSolver.getInstance().addObject(rope);
            ((CollisionListener) volume).onContact(rope, true);
            SceneManager.getInstance().addEntity(rope);
            rope.addToScene(renderLoop);
        }
        // Without a selected helicopter no rope is created, rope mode is disabled and the training
        // state is left.
        if (!selected) {
            ControlManager.getInstance().setModeEnabled(ControlManager.MODE_ROPE, false);
            stop();
            return false;
        }
        return true;
    }

    public void reset() {
        if (rope != null) {
            rope.clear();
        }
    }

    public void update() {
    }

    /**
     * Unregisters the rope from the scene, the render loop and the contact solver, tells the
     * collider it was released, and nulls both references; with no rope it does nothing.
     */
    private void releaseRope() {
        if (rope != null) {
            SceneManager.getInstance().removeEntity(rope);
            rope.removeFromScene(renderLoop);
            ContactSolver.getInstance().removeObject(rope);
            if (collider != null) {
                Volume volume = (Volume) collider;
                ((CollisionListener) volume).onRelease(rope);
            }
            this.collider = null;
            this.rope = null;
        }
    }
}
