package app.training.ui;

import java.awt.Frame;
import java.util.Vector;

import org.openmali.FastMath;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

import app.heli.control.Collider;
import app.mode.ConnectionState;
import app.mode.EventManager;
import app.model.Balloon;
import app.model.Helicopter;
import app.model.NodeEntry;
import app.multiplayer.MultiplayerSession;
import app.physics.ball.Ball;
import app.physics.rope.CollisionListener;
import app.physics.rope.ContactSolver;
import app.physics.rope.Manifold;
import app.physics.rope.Volume;
import app.plasma.registry.SceneManager;
import app.plasma.util.HeightMap;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.PauseManager;
import app.scene.build.ModelFactory;
import app.settings.AppSettings;
import app.util.MessageDialog;

/**
 * The balloon training: a pack of balloons, each tied to the ground by a rope, floats near the helicopter, and the
 * pilot bursts them with the rotor.
 */
public final class CameraController implements CameraMode {

    private static final float BALLOON_MASS = 0.01f;

    private HeliRenderLoop renderLoop;
    private boolean running;
    private BpConfigDialog configDialog;
    private BalloonOptions options;

    private int number;
    private int sizeIndex;
    private int area;
    private int lengthIndex;
    private int gradeIndex;

    private Vector balloons;
    private Vector ropes;
    private Vector pegs;

    public CameraController() {
        this.running = false;
        this.configDialog = null;
        this.balloons = new Vector();
        this.ropes = new Vector();
        this.pegs = new Vector();
        this.options = new BalloonOptions(new String[] { "1", "2", "3", "5", "10", "15", "20" });

        // The setting is an index into the options; for example, 3 gives 5 balloons. An index
        // outside 0 to 6 throws.
        this.number = Integer.parseInt(this.options.numbers[AppSettings.getInstance().getBalloonNumber()]);
        this.sizeIndex = AppSettings.getInstance().getBalloonSizeIndex();
        this.area = AppSettings.getInstance().getBalloonArea();
        this.lengthIndex = AppSettings.getInstance().getBalloonRopeLength();
        this.gradeIndex = AppSettings.getInstance().getBalloonRopeGrade();
    }

    public final void setRenderLoop(HeliRenderLoop renderLoop) {
        this.renderLoop = renderLoop;
    }

    public final void start(Frame frame, HeliRenderLoop loop) {
        if (loop.getSelectedHelicopter() == null) {
            new MessageDialog(frame, "No helicopter selected");
            return;
        }
        // The simulation stays paused while the modal dialog is open, because setVisible(true)
        // blocks until it is hidden.
        PauseManager.getInstance().pause();
        if (this.configDialog == null) {
            this.configDialog = new BpConfigDialog(frame, loop, this.options);
        }
        this.configDialog.refresh();
        this.configDialog.setVisible(true);
        PauseManager.getInstance().resume();

        final boolean wasRunning = this.running;
        this.running = this.configDialog.isActive();
        this.number = this.configDialog.bpPanel.getNumber();
        this.sizeIndex = this.configDialog.bpPanel.getSizeIndex();
        this.area = this.configDialog.bpPanel.getAreaIndex();
        this.lengthIndex = this.configDialog.ropePanel.getLengthIndex();
        this.gradeIndex = this.configDialog.ropePanel.getGradeIndex();
        // Confirming again during a run first removes the old pack.
        if (this.running && wasRunning) {
            removeBalloons();
        }
        if (this.running) {
            // Only enable sets running true again.
            this.running = false;
            ControlManager.getInstance().switchMode(ControlManager.MODE_BALLOONS);
            SceneManager.getInstance().requestSave();
        } else {
            ControlManager.getInstance().setModeEnabled(ControlManager.MODE_BALLOONS, false);
        }
        if (loop.getSelectedHelicopter() != null) {
            loop.getSelectedHelicopter().getCollider().resetState();
        }
    }

    public final boolean enable() {
        // No balloons are placed while a multiplayer session exists.
        if (MultiplayerSession.getInstance().hasSession()) {
            stop();
            return false;
        }
        this.running = true;
        // The position is read after restartFlight, so the pack is laid out around where the
        // helicopter is then.
        this.renderLoop.restartFlight();
        final Helicopter helicopter = this.renderLoop.getSelectedHelicopter();
        if (helicopter == null) {
            stop();
            return false;
        }
        EventManager.getInstance().setState(ConnectionState.TRAINING_WITH_OBJECTS);
        createBalloons(helicopter.getCollider().getPosition());
        return true;
    }

    /**
     * Lays out the pack: the balloons float on a circle around a point pushed away from the pilot beyond the given
     * position, each held by its rope to a peg in the ground below it.
     */
    private void createBalloons(final Vector3f position) {
        // The area index widens the circle by 3 per step: 0 gives a radius of 2, and 2 gives 8.
        final float radius = 2.0f + 3.0f * this.area;
        float centerX = position.getX();
        float centerZ = position.getZ();
        final float distance = FastMath.sqrt(centerX * centerX + centerZ * centerZ);
        if (distance > 0.0f) {
            // The centre moves outward from the origin of the x-z plane by radius + 2. For
            // example, (3, 4) at radius 2 has distance 5, scales by 9/5 and gives (5.4, 7.2). A
            // position exactly at the origin is left unchanged.
            centerX = centerX * (distance + radius + 2.0f) / distance;
            centerZ = centerZ * (distance + radius + 2.0f) / distance;
        }

        for (int i = 0; i < this.number; i++) {
            final float size = balloonSize();
            final float length = ropeLength();
            final int segments;
            // A finer grade gives more rope segments. A 0.75 rope gets 1 segment when coarse, 4
            // when normal and 8 when fine.
            switch (this.gradeIndex) {
                case 0:
                    segments = 1;
                    break;
                case 1:
                    segments = 1 + (int) (length / 0.2f);
                    break;
                default:
                    segments = 1 + (int) (length / 0.1f);
                    break;
            }

            // Balloons are spaced evenly, offset by half a step; four of them sit at 45°, 135°,
            // 225° and 315°. With a count of 0 the loop never runs, so there is no division by
            // zero.
            final float angle = 6.2831855f * (i + 0.5f) / this.number;
            // Each balloon sits between 0.2 and 1.0 of the radius from the centre.
            final float spread = radius * FastMath.randomFloat(0.2f, 1.0f);
            final float x = centerX + spread * FastMath.cos(angle);
            final float z = centerZ + spread * FastMath.sin(angle);
            final float ground = HeightMap.heightAt(x, z);

            final Ball peg = new Ball(null, 1, null, true, false);
            peg.setPosition(x, ground, z);

            final float r = 0.5f * size;
            // The fifth argument is 1.5 times the balloon's weight m·g. The size-dependent
            // arguments grow with r squared.
            final Balloon balloon = ModelFactory.createBalloon("Balloon.obj", this.renderLoop, BALLOON_MASS, 0.25f * r * r, 1.5f * BALLOON_MASS * 9.81f, 0.4f * BALLOON_MASS * r * r);
            final Collider body = balloon.getCollider();
            final Point3f bottom = body.getPoint(1);
            // The balloon's bottom point ends up one rope length above the peg's point.
            body.setPosition(x, ground + peg.getPoint(0).getY() + length - bottom.getY(), z);

            // the rope hangs from the balloon's bottom down to the peg, which holds it
            final Manifold rope = new Manifold(0.002f * length, length, 5.0f, 0.01f, segments, 1, 0);
            rope.hangFrom((CollisionListener) body, bottom);
            rope.attach(peg, peg.getPoint(0));
            ((CollisionListener) body).onContact(rope, true);
            // The rope is registered with the solver, the step tasks and the scene; removeBalloons
            // undoes all three.
            ContactSolver.getInstance().addDeformable(rope);
            SceneManager.getInstance().addStepTask(rope);
            rope.addToScene(this.renderLoop);

            balloon.prepare();
            this.renderLoop.addRenderable(new NodeEntry(balloon, this.renderLoop.getRootBranch()));
            this.balloons.add(balloon);
            this.ropes.add(rope);
            this.pegs.add(peg);
        }
    }

    /**
     * Gets the diameter of the next balloon: random, fixed, or random among the small or large ones.
     */
    private float balloonSize() {
        // Index 0 and the negative indices pick a random diameter in a band. A positive index
        // gives a fixed 0.2 per step, for example 3 gives 0.6.
        switch (this.sizeIndex) {
            case 0:
                return FastMath.randomFloat(0.2f, 1.0f);
            case -1:
                return FastMath.randomFloat(0.2f, 0.5f);
            case -2:
                return FastMath.randomFloat(0.6f, 1.0f);
            default:
                return 0.2f * this.sizeIndex;
        }
    }

    /**
     * Gets the length of the next rope: random or fixed.
     */
    private float ropeLength() {
        if (this.lengthIndex == 0) {
            return FastMath.randomFloat(0.5f, 1.5f);
        }
        // Index 1 gives 0.5 and index 5 gives 1.5, matching the texts of the rope length list.
        return 0.25f + 0.25f * this.lengthIndex;
    }

    public final void stop() {
        this.running = false;
        removeBalloons();
        EventManager.getInstance().leaveState(ConnectionState.TRAINING_WITH_OBJECTS);
    }

    public final void update() {
    }

    /**
     * The pack is rebuilt only while running, with new random sizes and positions.
     */
    public final void reset() {
        removeBalloons();
        if (this.running && this.renderLoop.getSelectedHelicopter() != null) {
            createBalloons(this.renderLoop.getSelectedHelicopter().getCollider().getPosition());
        }
    }

    /**
     * This undoes createBalloons for every rope, balloon and peg, then empties the lists, so a
     * second call does nothing.
     */
    private void removeBalloons() {
        for (int i = 0; i < this.ropes.size(); i++) {
            final Manifold rope = (Manifold) this.ropes.get(i);
            SceneManager.getInstance().removeStepTask(rope);
            rope.removeFromScene(this.renderLoop);
            ContactSolver.getInstance().removeDeformable(rope);
        }
        for (int i = 0; i < this.balloons.size(); i++) {
            final Balloon balloon = (Balloon) this.balloons.get(i);
            this.renderLoop.removeRenderable(new NodeEntry(balloon, this.renderLoop.getRootBranch()));
            ContactSolver.getInstance().removeObject((Volume) balloon.getCollider());
        }
        for (int i = 0; i < this.pegs.size(); i++) {
            ContactSolver.getInstance().removeObject((Volume) this.pegs.get(i));
        }
        this.ropes.clear();
        this.balloons.clear();
        this.pegs.clear();
    }
}
