package app.training.ui;

import java.awt.Frame;
import java.util.Vector;

import org.openmali.FastMath;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.Node;

import app.heli.control.Collider;
import app.mode.ConnectionState;
import app.mode.EventManager;
import app.model.Helicopter;
import app.model.NodeEntry;
import app.multiplayer.MultiplayerSession;
import app.physics.body.Filter;
import app.physics.rope.CollisionListener;
import app.physics.rope.ContactSolver;
import app.physics.rope.Manifold;
import app.physics.rope.PointProvider;
import app.physics.rope.Resolver;
import app.physics.rope.Volume;
import app.plasma.registry.SceneManager;
import app.plasma.util.HeightMap;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.PauseManager;
import app.scene.build.ModelFactory;
import app.settings.AppSettings;
import app.util.MessageDialog;

/**
 * The basket training: balls lie near the helicopter, which picks them up with the hook of its rope and drops them
 * into the baskets standing around it.
 */
public final class TrainingController implements Resolver, CameraMode {

    /**
     * These arrays are indexed by objectType and sizeIndex. BALL_FILES and BALL_MASSES are
     * parallel and have two entries each, so both indices must be 0 or 1.
     */
    private static final String[] BALL_FILES = { "DynamicBall/DynamicBall03m04kg/DynamicBall03m04kg.obj", "DynamicBall/DynamicBall03m2kg/DynamicBall03m2kg.obj" };
    private static final float[] BALL_MASSES = { 0.4f, 2.0f };
    private static final String[] BASKET_FILES = { "ActiveHeliport/ActiveHeliport1_5m/ActiveHeliport1_5m.obj", "ActiveHeliport/ActiveHeliport2m/ActiveHeliport2m.obj" };

    private boolean running;
    private ConfigDialog configDialog;
    private HeliRenderLoop renderLoop;
    private Collider target;
    private Manifold rope;
    private Vector objects;

    private String[] lengthChoices;
    private float length;
    private int hookIndex;
    private int gradeIndex;
    private int difficulty;
    private int number;
    private int objectType;
    private int sizeIndex;
    private int count;
    private float stretch;

    public TrainingController() {
        this.running = false;
        this.configDialog = null;
        this.target = null;
        this.rope = null;
        this.objects = new Vector();
        this.lengthChoices = new String[] { "0.5", "1", "1.5", "2", "3", "4", "5" };

        // Saved values are indices into lengthChoices, the same list passed to the dialog.
        this.length = Float.parseFloat(this.lengthChoices[AppSettings.getInstance().getLengthIndex()]);
        this.hookIndex = AppSettings.getInstance().getHookPositionIndex();
        this.gradeIndex = AppSettings.getInstance().getGradeIndex();
        this.difficulty = AppSettings.getInstance().getDifficultyIndex();
        // number and count are stored as zero-based indices, so 1 is added.
        this.number = 1 + AppSettings.getInstance().getNumberIndex();
        this.objectType = AppSettings.getInstance().getObjectIndex();
        this.sizeIndex = AppSettings.getInstance().getSizeIndex();
        this.count = 1 + AppSettings.getInstance().getCountIndex();
        // Example: stretch index 2 gives 1.0 + 0.5·2 = 2.0.
        this.stretch = 1.0f + 0.5f * AppSettings.getInstance().getStretchIndex();
    }

    public final void setRenderLoop(HeliRenderLoop renderLoop) {
        this.renderLoop = renderLoop;
    }

    public final void start(Frame frame, HeliRenderLoop loop) {
        if (loop.getSelectedHelicopter() == null) {
            new MessageDialog(frame, "No helicopter selected");
            return;
        }
        // The simulation is paused while the modal dialog blocks in setVisible.
        PauseManager.getInstance().pause();
        // The dialog is created once and reused. refresh updates it with the current helicopter's
        // attach points.
        if (this.configDialog == null) {
            this.configDialog = new ConfigDialog(frame, loop, this.lengthChoices);
        }
        this.configDialog.refresh((PointProvider) loop.getSelectedHelicopter().getCollider());
        this.configDialog.setVisible(true);
        PauseManager.getInstance().resume();

        // Captured before running is overwritten. A restart while active removes the old objects
        // before the mode switch.
        final boolean wasRunning = this.running;
        this.running = this.configDialog.isActive();
        this.length = this.configDialog.ropePanel.getLength();
        this.hookIndex = this.configDialog.ropePanel.getHookPositionIndex();
        this.gradeIndex = this.configDialog.ropePanel.getGradeIndex();
        this.difficulty = this.configDialog.ropePanel.getDifficultyIndex();
        this.number = this.configDialog.objectPanel.getNumber();
        this.objectType = this.configDialog.objectPanel.getObjectIndex();
        this.sizeIndex = this.configDialog.basketPanel.getSizeIndex();
        this.count = 1 + this.configDialog.basketPanel.getCountIndex();
        this.stretch = 1.0f + 0.5f * this.configDialog.basketPanel.getStretchIndex();
        if (this.running && wasRunning) {
            clearObjects();
        }
        if (this.running) {
            // enable sets running back to true when the mode actually starts.
            this.running = false;
            ControlManager.getInstance().switchMode(ControlManager.MODE_BASKET);
            SceneManager.getInstance().requestSave();
        } else {
            ControlManager.getInstance().setModeEnabled(ControlManager.MODE_BASKET, false);
        }
        if (loop.getSelectedHelicopter() != null) {
            loop.getSelectedHelicopter().getCollider().resetState();
        }
    }

    public final boolean enable() {
        // The training is not started during a multiplayer session.
        if (MultiplayerSession.getInstance().hasSession()) {
            stop();
            return false;
        }
        this.running = true;
        this.renderLoop.restartFlight();
        final Helicopter helicopter = this.renderLoop.getSelectedHelicopter();
        if (helicopter == null) {
            ControlManager.getInstance().setModeEnabled(ControlManager.MODE_BASKET, false);
            stop();
            return false;
        }
        this.target = helicopter.getCollider();
        final Vector3f position = this.target.getPosition();
        ContactSolver.getInstance().setMode(this.difficulty);

        // the balls lie on a circle around a point pushed away from the pilot beyond the helicopter
        float centerX = position.getX();
        float centerZ = position.getZ();
        // The centre is pushed 1 unit further from the origin along the same direction. Example:
        // (3, 4) at distance 5 becomes (3.6, 4.8). At the origin there is no direction, so no push
        // is applied.
        final float distance = FastMath.sqrt(centerX * centerX + centerZ * centerZ);
        if (distance > 0.0f) {
            centerX = centerX * (distance + 1.0f) / distance;
            centerZ = centerZ * (distance + 1.0f) / distance;
        }
        for (int i = 0; i < this.number; i++) {
            final Helicopter ball = ModelFactory.createEntity(BALL_FILES[this.objectType], "DynamicBall", true, this.renderLoop, false, false);
            // The balls are spread evenly on a circle of radius 2, offset by half a step. Example:
            // 4 balls sit at 45°, 135°, 225° and 315°.
            final float x = centerX + 2.0f * FastMath.cos(6.2831855f * (i + 0.5f) / this.number);
            final float z = centerZ + 2.0f * FastMath.sin(6.2831855f * (i + 0.5f) / this.number);
            // Each ball is placed on the terrain, lowered by its collider's Y offset.
            ball.getCollider().setPosition(x, HeightMap.heightAt(x, z) - ball.getCollider().getOffsetY(), z);
            ContactSolver.getInstance().addObject((Volume) ball.getCollider());
            ball.prepare();
            this.renderLoop.addRenderable(new NodeEntry(ball, this.renderLoop.getRootBranch()));
            this.objects.add(ball);
        }

        // the hook rope hangs from the chosen point of the helicopter
        final int segments;
        // Grade 0 uses one segment, grade 1 one segment per 0.2 of length, and other grades one
        // per 0.1. The cast truncates, so length 1 with grade 1 gives 6 segments.
        switch (this.gradeIndex) {
            case 0:
                segments = 1;
                break;
            case 1:
                segments = 1 + (int) (this.length / 0.2f);
                break;
            default:
                segments = 1 + (int) (this.length / 0.1f);
                break;
        }
        final float mass = BALL_MASSES[this.objectType];
        // Two arguments are proportional to the chosen ball's mass. For a 2 kg ball they are 400
        // and 0.06.
        this.rope = new Manifold(0.1f * this.length, this.length, 200.0f * mass, 0.03f * mass, segments, 1, 2);
        // Registers this object as resolver, so resolve and release are called back when an object
        // is caught or dropped.
        this.rope.setResolver(this);
        this.rope.hangFrom((CollisionListener) this.target, ((PointProvider) this.target).getPoint(this.hookIndex));
        ContactSolver.getInstance().addDeformable(this.rope);
        ((CollisionListener) this.target).onContact(this.rope, true);
        SceneManager.getInstance().addStepTask(this.rope);
        this.rope.addToScene(this.renderLoop);
        this.target.refreshState();

        // the baskets stand around the helicopter at the chosen multiple of its distance from the centre
        for (int j = 0; j < this.count; j++) {
            final Helicopter basket = ModelFactory.createEntity(BASKET_FILES[this.sizeIndex], "ActiveHeliport", true, this.renderLoop, false, false);
            // Baskets sit at angles (j + 1)·2π/(count + 1), so none lands at angle 0, the
            // helicopter's own bearing. The helicopter position is rotated about the origin and
            // scaled by stretch; one basket ends up opposite the helicopter.
            final float angle = (j + 1) * 6.2831855f / (this.count + 1);
            final float x = this.stretch * (position.getX() * FastMath.cos(angle) - position.getZ() * FastMath.sin(angle));
            final float z = this.stretch * (position.getX() * FastMath.sin(angle) + position.getZ() * FastMath.cos(angle));
            basket.getCollider().setPosition(x, HeightMap.heightAt(x, z), z);
            ContactSolver.getInstance().addConstraint((Filter) basket.getCollider());
            this.renderLoop.addRenderable(new NodeEntry(basket, this.renderLoop.getRootBranch()));
            this.objects.add(basket);
        }

        EventManager.getInstance().setState(ConnectionState.TRAINING_WITH_OBJECTS);
        return true;
    }

    public final void stop() {
        this.running = false;
        clearObjects();
        EventManager.getInstance().leaveState(ConnectionState.TRAINING_WITH_OBJECTS);
    }

    public final void update() {
    }

    public final void reset() {
        // Restores every object, drops any hanging ball, and then clears the rope.
        for (int i = 0; i < this.objects.size(); i++) {
            ((Helicopter) this.objects.get(i)).getCollider().resetState();
        }
        releaseBall();
        if (this.rope != null) {
            this.rope.clear();
        }
    }

    /**
     * Drops the ball hanging at the hook.
     */
    public final void releaseBall() {
        // Only acts while running and while something hangs at the rope's anchor.
        if (this.running && this.rope != null && this.rope.getAnchor() != null) {
            release(this.rope, this.rope.getAnchor());
        }
    }

    private void clearObjects() {
        // The rope is taken out of the step tasks, the scene and the solver, and the helicopter is
        // told it is released.
        if (this.rope != null) {
            SceneManager.getInstance().removeStepTask(this.rope);
            this.rope.removeFromScene(this.renderLoop);
            ContactSolver.getInstance().removeDeformable(this.rope);
            if (this.target != null) {
                ((CollisionListener) this.target).onRelease(this.rope);
            }
        }
        for (int i = 0; i < this.objects.size(); i++) {
            final Helicopter object = (Helicopter) this.objects.get(i);
            this.renderLoop.removeRenderable(new NodeEntry((Node) object, this.renderLoop.getRootBranch()));
            // Baskets are also registered as constraints, so they are removed there as well.
            if (object.getCollider() instanceof Filter) {
                ContactSolver.getInstance().removeConstraint((Filter) object.getCollider());
            }
            ContactSolver.getInstance().removeObject((Volume) object.getCollider());
        }
        this.objects.clear();
        // Clearing rope and target makes releaseBall and a second clearObjects do nothing.
        this.rope = null;
        this.target = null;
    }

    public final void resolve(Manifold manifold, CollisionListener object) {
        // The hook position is projected onto the caught object, and the object is attached at
        // that point before it is notified and the cargo is counted.
        final Point3f hook = new Point3f();
        manifold.copyPosition(hook);
        manifold.attach(object, ((PointProvider) object).projectPoint(hook));
        object.onContact(manifold, false);
        ControlManager.getInstance().recordCargo();
    }

    public final void release(Manifold manifold, CollisionListener object) {
        // The rope is detached first. A null object only detaches it, with no notification and no
        // release counted.
        manifold.attach(null, null);
        if (object != null) {
            object.onRelease(manifold);
            ControlManager.getInstance().markRelease();
        }
    }
}
