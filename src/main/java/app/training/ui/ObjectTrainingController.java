/*
 * Runs a training mode in which the selected helicopter carries objects on a rope toward
 * heliports. The constructor and start() load rope length, segment count, object type and count,
 * spread and heliport settings, first from AppSettings and then from a RopeConfigDialog shown
 * while the game is paused. enable() spawns the objects and heliports, hangs a rope from the
 * helicopter and registers everything with ContactSolver, SceneManager and the render loop;
 * clearObjects() undoes those registrations. The objects and ropes vectors, plus target (the
 * helicopter's collider), are the state shared by enable, reset, clearObjects and releaseTarget.
 * As the rope's Resolver, resolve() and release() attach and detach the rope's free end.
 */
package app.training.ui;

import java.awt.Frame;
import java.util.Iterator;
import java.util.Vector;

import org.openmali.FastMath;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.Node;

import app.util.MessageDialog;
import app.mode.ConnectionState;
import app.mode.EventManager;
import app.scene.build.ModelFactory;
import app.model.Helicopter;
import app.model.NodeEntry;
import app.multiplayer.MultiplayerSession;
import app.heli.control.Collider;
import app.physics.body.Filter;
import app.physics.rope.Collidable;
import app.physics.rope.CollisionListener;
import app.physics.rope.ContactSolver;
import app.physics.rope.Manifold;
import app.physics.rope.PointProvider;
import app.physics.rope.Resolver;
import app.physics.rope.RopeState;
import app.physics.rope.Volume;
import app.plasma.registry.SceneManager;
import app.settings.AppSettings;
import app.plasma.util.HeightMap;
import app.plasma.world.PauseManager;
import app.plasma.world.HeliRenderLoop;

public final class ObjectTrainingController
        implements Resolver, CameraMode {

    private boolean running;
    private RopeConfigDialog configDialog;

    private HeliRenderLoop renderLoop;
    /**
     * Holds both spawned objects and heliports, since clearObjects and reset handle them in one
     * list.
     */
    private Vector objects;
    private Vector ropes;
    private Collider target;

    private String[] lengthChoices;
    private float ropeLength;
    private float forceScale;
    private float damping;
    private int hookPosition;
    private int objectType;
    private int segmentCount;
    private int objectCount;
    private float massFactor;
    private int heliportCount;
    private float spawnRadius;
    private int heliportType;
    private int difficulty;
    private int spread;

    public ObjectTrainingController()
    {
        this.forceScale = 200.0F;
        this.damping = 0.03F;
        this.massFactor = 1.0F;
        this.objects = new Vector();
        this.ropes = new Vector();
        this.target = null;

        this.lengthChoices = new String[]{"0.5", "1", "1.5", "2", "3", "4", "5"};

        this.running = false;
        this.configDialog = null;

        // The saved rope-length index selects one of lengthChoices, so index 2 gives 1.5.
        this.ropeLength = Float.parseFloat(this.lengthChoices[AppSettings.getInstance().getRopeLength()]);
        this.objectType = AppSettings.getInstance().getRopeObject();
        // The saved index is zero-based, so index 0 means one object.
        this.objectCount = (1 + AppSettings.getInstance().getRopeNumber());
        this.hookPosition = AppSettings.getInstance().getRopeHookPosition();
        this.spread = AppSettings.getInstance().getRopeArea();
        int gradeIndex = AppSettings.getInstance().getRopeGrade();
        this.difficulty = AppSettings.getInstance().getRopeDifficulty();

        // Grade sets the rope resolution: 1 segment, or one per 0.2 or 0.1 of length plus one;
        // length 1.5 at grade 1 gives 1 + (int) 7.5 = 8. Any other grade leaves segmentCount at 0.
        switch (gradeIndex)
        {
            case 0:
                this.segmentCount = 1;
                break;
            case 1:
                this.segmentCount = (1 + (int) (this.ropeLength / 0.2D));
                break;
            case 2:
                this.segmentCount = (1 + (int) (this.ropeLength / 0.1D));
        }

        this.heliportCount = AppSettings.getInstance().getHeliportCount();
        // Spawn radius grows by 0.5 per area step: area 2 gives 2.0.
        this.spawnRadius = (1.0F + AppSettings.getInstance().getRopeArea() * 0.5F);
        this.heliportType = AppSettings.getInstance().getHeliportType();
    }

    public final void setRenderLoop(HeliRenderLoop loop)
    {
        this.renderLoop = loop;
    }

    public final void start(Frame frame, HeliRenderLoop loop)
    {
        if (loop.getSelectedHelicopter() == null)
        {
            new MessageDialog(frame, "No helicopter selected");
            return;
        }

        // The game is paused before showing the dialog and resumed once setVisible returns.
        PauseManager.getInstance().pause();
        if (this.configDialog == null)
        {
            this.configDialog = new RopeConfigDialog(frame, loop, this.lengthChoices);
        }
        this.configDialog.loadRope((PointProvider) loop.getSelectedHelicopter().getCollider());
        this.configDialog.setVisible(true);
        PauseManager.getInstance().resume();

        // Remembers whether training was already running so a reconfiguration can tear down the
        // old objects below.
        boolean wasRunning = this.running;
        this.running = this.configDialog.isActive();
        this.ropeLength = this.configDialog.ropeFields.getLength();
        this.objectType = this.configDialog.objectFields.getObjectIndex();
        this.objectCount = this.configDialog.objectFields.getNumber();
        this.hookPosition = this.configDialog.ropeFields.getHookPositionIndex();
        this.spread = this.configDialog.objectFields.getAreaIndex();
        int gradeIndex = this.configDialog.ropeFields.getGradeIndex();
        this.difficulty = this.configDialog.ropeFields.getDifficultyIndex();

        switch (gradeIndex)
        {
            case 0:
                this.segmentCount = 1;
                break;
            case 1:
                this.segmentCount = (1 + (int) (this.ropeLength / 0.2D));
                break;
            case 2:
                this.segmentCount = (1 + (int) (this.ropeLength / 0.1D));
        }

        this.heliportCount = this.configDialog.heliportFields.getHeliportCount();
        this.spawnRadius = this.configDialog.heliportFields.getSpawnRadius();
        this.heliportType = this.configDialog.heliportFields.getHeliportType();

        if ((this.running) && (wasRunning == true))
        {
            clearObjects();
        }

        // After a confirmation, running is cleared and cargo mode is switched on; a cancel only
        // disables cargo mode.
        if (this.running == true)
        {
            this.running = false;
            ControlManager.getInstance().switchMode(ControlManager.MODE_CARGO);

            SceneManager.getInstance().requestSave();
        }
        else
        {
            ControlManager.getInstance().setModeEnabled(ControlManager.MODE_CARGO, this.running);
        }

        if (loop.getSelectedHelicopter() != null)
        {
            loop.getSelectedHelicopter().getCollider().refreshState();
        }
    }

    public final void stop()
    {
        this.running = false;
        clearObjects();
        EventManager.getInstance().leaveState(ConnectionState.TRAINING_WITH_OBJECTS);
    }

    public final boolean enable()
    {
        // Not available in a multiplayer session; the mode is stopped and false returned.
        if (MultiplayerSession.getInstance().hasSession())
        {
            stop();
            return false;
        }

        boolean created = false;

        this.running = true;

        this.renderLoop.restartFlight();

        Helicopter helicopter;
        if ((helicopter = this.renderLoop.getSelectedHelicopter()) != null)
        {
            this.target = helicopter.getCollider();

            Object model = "";
            Object modelType = "";
            Object heliportModel = "";

            // Object type picks the model and a mass factor that scales rope stiffness and
            // damping; an unknown type leaves model as an empty string.
            switch (this.objectType)
            {
                case 0:
                    model = "DynamicBall/DynamicBall03m04kg/DynamicBall03m04kg.obj";
                    modelType = "DynamicBall";
                    this.massFactor = 0.4F;
                    break;
                case 1:
                    model = "DynamicBall/DynamicBall03m2kg/DynamicBall03m2kg.obj";
                    modelType = "DynamicBall";
                    this.massFactor = 2.0F;
                    break;
                case 2:
                    model = "DynamicBox/DynamicBox03m05kg/DynamicBox03m05kg.obj";
                    modelType = "DynamicBox";
                    this.massFactor = 0.5F;
                    break;
                case 3:
                    model = "DynamicBox/DynamicBox03m3kg/DynamicBox03m3kg.obj";
                    modelType = "DynamicBox";
                    this.massFactor = 3.0F;
                    break;
                case 4:
                    model = "DynamicBall/DynamicBall02m01kg/DynamicBall02m01kg.obj";
                    modelType = "DynamicBall";
                    this.massFactor = 0.1F;
            }

            switch (this.heliportType)
            {
                case 0:
                    heliportModel = "ActiveHeliport/ActiveHeliport1_5m/ActiveHeliport1_5m.obj";
                    break;
                case 1:
                    heliportModel = "ActiveHeliport/ActiveHeliport2m/ActiveHeliport2m.obj";
            }

            Object heliportPath = heliportModel;
            Object typeName = modelType;
            Object objectPath = model;

            ContactSolver.getInstance().setMode(this.difficulty);

            // Read once, so every object and heliport is placed relative to the helicopter's
            // position at enable time.
            Vector3f heliPosition = this.target.getPosition();
            Volume heliVolume = (Volume) this.target;

            for (int i = 0; i < this.objectCount; i++)
            {
                model = ModelFactory.createEntity((String) objectPath, (String) typeName, true, this.renderLoop, false, false);
                this.objects.add(model);
                Volume objectVolume = (Volume) ((Helicopter) model).getCollider();

                // objects lie on a circle around a point pushed outward from the helicopter's position
                float offsetX = (2 + this.spread) * FastMath.cos(6.2831855F * (i + 0.5F) / this.objectCount);
                // Objects are spread evenly, offset by half a step: with 4 objects and spread 0
                // the angles are 45, 135, 225 and 315 degrees at radius 2.
                float offsetZ = (2 + this.spread) * FastMath.sin(6.2831855F * (i + 0.5F) / this.objectCount);

                float centerX = heliPosition.getX();
                float centerZ = heliPosition.getZ();

                float distance = FastMath.sqrt(centerX * centerX + centerZ * centerZ);

                // Moves the centre outward along the line from the origin by spread + 1: a
                // helicopter at (3, 4) with spread 0 (distance 5) gives a centre of (3.6, 4.8).
                centerX = centerX * (distance + this.spread + 1.0F) / distance;
                centerZ = centerZ * (distance + this.spread + 1.0F) / distance;

                ((Helicopter) model).getCollider().setPosition(centerX + offsetX,  HeightMap.heightAt(centerX + offsetX, centerZ + offsetZ) - ((Helicopter) model).getCollider().getOffsetY(), centerZ + offsetZ);

                // Objects join the solver as volumes, while heliports below join as constraints;
                // clearObjects relies on this split.
                ContactSolver.getInstance().addObject(objectVolume);

                ((Helicopter) model).prepare();
                ((Helicopter) model).getCollider().collide();

                this.renderLoop.addRenderable(new NodeEntry((Node) model, this.renderLoop.getRootBranch()));
            }

            // Spring force and damping are scaled by the object's mass factor: a 2 kg ball gives
            // 400 and 0.06.
            Manifold rope = new Manifold((float) (0.10000000149011612D * this.ropeLength), this.ropeLength, this.forceScale * this.massFactor, this.damping * this.massFactor, this.segmentCount, 1, 2);

            rope.setResolver(this);

            // Hangs the rope's fixed end from the helicopter at the hook point chosen by
            // hookPosition.
            rope.hangFrom((CollisionListener) heliVolume, ((PointProvider)heliVolume).getPoint(this.hookPosition));

            ContactSolver.getInstance().addDeformable(rope);

            this.ropes.add(rope);
            ((CollisionListener)heliVolume).onContact(rope, true);

            SceneManager.getInstance().addStepTask(rope);
            rope.addToScene(this.renderLoop);

            // Refreshes the helicopter's state after the rope has been attached.
            this.target.refreshState();

            // heliports at the helicopter's position turned by 90, -90 and 180 degrees, scaled by the spawn radius
            for (int j = 0; j < this.heliportCount; j++)
            {
                model = ModelFactory.createEntity((String) heliportPath, "ActiveHeliport", true, this.renderLoop, false, false);
                // Only indices 0 to 2 get a position here; for a helicopter at (3, 4) with radius
                // 2 these are (8, -6), (-8, 6) and (-6, -8).
                switch (j)
                {
                    case 0:
                        ((Helicopter) model).getCollider().setPosition(this.spawnRadius * heliPosition.getZ(), HeightMap.heightAt(this.spawnRadius * heliPosition.getZ(), -this.spawnRadius * heliPosition.getX()), -this.spawnRadius * heliPosition.getX());
                        break;
                    case 1:
                        ((Helicopter) model).getCollider().setPosition(-this.spawnRadius * heliPosition.getZ(), HeightMap.heightAt(-this.spawnRadius * heliPosition.getZ(), this.spawnRadius * heliPosition.getX()), this.spawnRadius * heliPosition.getX());
                        break;
                    case 2:
                        ((Helicopter) model).getCollider().setPosition(-this.spawnRadius * heliPosition.getX(), HeightMap.heightAt(-this.spawnRadius * heliPosition.getX(), -this.spawnRadius * heliPosition.getZ()), -this.spawnRadius * heliPosition.getZ());
                }

                this.objects.add(model);

                ContactSolver.getInstance().addConstraint((Filter) ((Helicopter) model).getCollider());

                this.renderLoop.addRenderable(new NodeEntry((Node) model, this.renderLoop.getRootBranch()));
            }

            created = true;
        }

        // created stays false only when no helicopter is selected; cargo mode is then disabled and
        // the mode stopped.
        if (!created)
        {
            ControlManager.getInstance().setModeEnabled(ControlManager.MODE_CARGO, false);
            stop();
            return false;
        }

        EventManager.getInstance().setState(ConnectionState.TRAINING_WITH_OBJECTS);

        return true;
    }

    /**
     * Refreshes each object's state, drops any load held by the helicopter and clears each rope,
     * keeping all objects registered.
     */
    public final void reset() {
        for (int i = 0; i < this.objects.size(); i++) {
            ((Helicopter) this.objects.get(i)).getCollider().refreshState();
        }

        releaseTarget();

        for (int i = 0; i < this.ropes.size(); i++) {
            ((Manifold) this.ropes.get(i)).clear();
        }
    }

    public final void update() {
    }

    /**
     * Undoes enable: ropes leave the step tasks, scene and solver; objects and heliports leave the
     * render loop and are removed as volumes or constraints according to their collider type.
     */
    private void clearObjects() {
        for (int i = 0; i < this.ropes.size(); i++) {
            SceneManager.getInstance().removeStepTask((Collidable) this.ropes.get(i));
            ((Manifold) this.ropes.get(i)).removeFromScene(this.renderLoop);
            ContactSolver.getInstance().removeDeformable((RopeState) this.ropes.get(i));
        }

        for (int i = 0; i < this.objects.size(); i++) {
            this.renderLoop.removeRenderable(new NodeEntry((Node) this.objects.get(i), this.renderLoop.getRootBranch()));

            Collider collider;
            if (((collider = ((Helicopter) this.objects.get(i)).getCollider()) instanceof Volume)) {
                ContactSolver.getInstance().removeObject((Volume) collider);
            }
            if ((collider instanceof Filter)) {
                ContactSolver.getInstance().removeConstraint((Filter) collider);
            }
        }
        // The helicopter is told only about the first rope, the one enable hung from it.
        if (this.target != null) {
            Volume heliVolume = (Volume) this.target;
            if (this.ropes.size() > 0) {
                ((CollisionListener) heliVolume).onRelease((Collidable) this.ropes.get(0));
            }
        }

        // Both lists are emptied last so that the loops above can still reach every rope and
        // object.
        this.target = null;

        this.ropes.clear();
        this.objects.clear();
    }

    /**
     * Called when the rope meets a listener: its current position is projected onto the listener's
     * surface and becomes the attach point, and the cargo pickup is recorded.
     */
    public final void resolve(Manifold rope, CollisionListener listener) {
        Point3f hook = new Point3f();
        rope.copyPosition(hook);

        rope.attach(listener, ((PointProvider) listener).projectPoint(hook));

        // false marks this contact as a carried load, unlike the true used when hanging the rope
        // from the helicopter.
        listener.onContact(rope, false);

        ControlManager.getInstance().recordCargo();
    }

    /**
     * Detaches the rope's free end; a null listener skips the release notice and markRelease.
     */
    public final void release(Manifold rope, CollisionListener listener) {
        rope.attach(null, null);

        if (listener != null) {
            listener.onRelease(rope);

            ControlManager.getInstance().markRelease();
        }
    }

    public final void releaseTarget() {
        // Does nothing unless training is running and a helicopter is set.
        if ((!this.running) || (this.target == null)) {
            return;
        }

        Iterator iterator = this.ropes.iterator();

        while (iterator.hasNext()) {
            Manifold rope;
            // Releases the first rope held by the helicopter, passing its current anchor, then
            // stops.
            if ((rope = (Manifold) iterator.next()).getHolder() == this.target) {
                release(rope, rope.getAnchor());

                return;
            }
        }
    }
}
