package app.training.ui;

import java.awt.Frame;
import java.util.Iterator;
import java.util.Vector;

import org.openmali.FastMath;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.Node;

import app.util.MessageDialog2;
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

    private HeliRenderLoop scene;
    private Vector objects;
    private Vector markers;
    private Collider target;

    private String[] pitchChoices;
    private float ballSize;
    private float forceScale;
    private float damping;
    private int areaIndex;
    private int objectType;
    private int ringCount;
    private int objectCount;
    private float massFactor;
    private int heliportCount;
    private float spawnRadius;
    private int heliportType;
    private int markerIndex;
    private int spread;

    public ObjectTrainingController()
    {
        this.forceScale = 200.0F;
        this.damping = 0.03F;
        this.massFactor = 1.0F;
        this.objects = new Vector();
        this.markers = new Vector();
        this.target = null;

        this.pitchChoices = new String[]{"0.5", "1", "1.5", "2", "3", "4", "5"};

        this.running = false;
        this.configDialog = null;

        this.ballSize = Float.parseFloat(this.pitchChoices[AppSettings.getInstance().getRopeLength()]);
        this.objectType = AppSettings.getInstance().getRopeObject();
        this.objectCount = (1 + AppSettings.getInstance().getRopeNumber());
        this.areaIndex = AppSettings.getInstance().getRopeHookPosition();
        this.spread = AppSettings.getInstance().getRopeArea();
        int i = AppSettings.getInstance().getRopeGrade();
        this.markerIndex = AppSettings.getInstance().getRopeDifficulty();

        switch (i)
        {
            case 0:
                this.ringCount = 1;
                break;
            case 1:
                this.ringCount = (1 + (int) (this.ballSize / 0.2D));
                break;
            case 2:
                this.ringCount = (1 + (int) (this.ballSize / 0.1D));
        }

        this.heliportCount = AppSettings.getInstance().getExtraOne();
        this.spawnRadius = (1.0F + AppSettings.getInstance().getRopeArea() * 0.5F);
        this.heliportType = AppSettings.getInstance().getExtraThree();
    }

    public final void setScene(HeliRenderLoop paramHeliRenderLoop)
    {
        this.scene = paramHeliRenderLoop;
    }

    public final void start(Frame paramFrame, HeliRenderLoop paramHeliRenderLoop)
    {
        if (paramHeliRenderLoop.getSelectedHelicopter() == null)
        {
            new MessageDialog2(paramFrame, "No helicopter selected");
            return;
        }

        PauseManager.getInstance().pause();
        if (this.configDialog == null)
        {
            this.configDialog = new RopeConfigDialog(paramFrame, paramHeliRenderLoop, this.pitchChoices);
        }
        this.configDialog.loadRope((PointProvider) paramHeliRenderLoop.getSelectedHelicopter().getCollider());
        this.configDialog.setVisible(true);
        PauseManager.getInstance().resume();

        boolean bool = this.running;
        this.running = this.configDialog.isActive();
        this.ballSize = this.configDialog.ropeFields.getLength();
        this.objectType = this.configDialog.cageFields.getObjectIndex();
        this.objectCount = this.configDialog.cageFields.getNumber();
        this.areaIndex = this.configDialog.ropeFields.getHookPositionIndex();
        this.spread = this.configDialog.cageFields.getAreaIndex();
        int i = this.configDialog.ropeFields.getGradeIndex();
        this.markerIndex = this.configDialog.ropeFields.getDifficultyIndex();

        switch (i)
        {
            case 0:
                this.ringCount = 1;
                break;
            case 1:
                this.ringCount = (1 + (int) (this.ballSize / 0.2D));
                break;
            case 2:
                this.ringCount = (1 + (int) (this.ballSize / 0.1D));
        }

        this.heliportCount = this.configDialog.extraFields.getHeliportCount();
        this.spawnRadius = this.configDialog.extraFields.getSpawnRadius();
        this.heliportType = this.configDialog.extraFields.getHeliportType();

        if ((this.running) && (bool == true))
        {
            clearObjects();
        }

        if (this.running == true)
        {
            this.running = false;
            ControlManager.getInstance().switchMode(ControlManager.MODE_ORBIT);

            SceneManager.getInstance().requestSave();
        }
        else
        {
            ControlManager.getInstance().setModeEnabled(ControlManager.MODE_ORBIT, this.running);
        }

        if (paramHeliRenderLoop.getSelectedHelicopter() != null)
        {
            paramHeliRenderLoop.getSelectedHelicopter().getCollider().refreshState();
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
        if (MultiplayerSession.getInstance().hasSession())
        {
            stop();
            return false;
        }

        boolean bool = false;

        this.running = true;

        this.scene.restartFlight();

        Helicopter localHelicopter;
        if ((localHelicopter = this.scene.getSelectedHelicopter()) != null)
        {
            this.target = localHelicopter.getCollider();

            Object localObject1 = "";
            Object localObject2 = "";
            Object localObject3 = "";

            switch (this.objectType)
            {
                case 0:
                    localObject1 = "DynamicBall/DynamicBall03m04kg/DynamicBall03m04kg.obj";
                    localObject2 = "DynamicBall";
                    this.massFactor = 0.4F;
                    break;
                case 1:
                    localObject1 = "DynamicBall/DynamicBall03m2kg/DynamicBall03m2kg.obj";
                    localObject2 = "DynamicBall";
                    this.massFactor = 2.0F;
                    break;
                case 2:
                    localObject1 = "DynamicBox/DynamicBox03m05kg/DynamicBox03m05kg.obj";
                    localObject2 = "DynamicBox";
                    this.massFactor = 0.5F;
                    break;
                case 3:
                    localObject1 = "DynamicBox/DynamicBox03m3kg/DynamicBox03m3kg.obj";
                    localObject2 = "DynamicBox";
                    this.massFactor = 3.0F;
                    break;
                case 4:
                    localObject1 = "DynamicBall/DynamicBall02m01kg/DynamicBall02m01kg.obj";
                    localObject2 = "DynamicBall";
                    this.massFactor = 0.1F;
            }

            switch (this.heliportType)
            {
                case 0:
                    localObject3 = "ActiveHeliport/ActiveHeliport1_5m/ActiveHeliport1_5m.obj";
                    break;
                case 1:
                    localObject3 = "ActiveHeliport/ActiveHeliport2m/ActiveHeliport2m.obj";
            }

            Object localObject4 = localObject3;
            Object localObject5 = localObject2;
            Object localObject6 = localObject1;

            ContactSolver.getInstance().setMode(this.markerIndex);

            Vector3f localVector3f = this.target.getPosition();
            Volume localVolume = (Volume) this.target;

            for (int i = 0; i < this.objectCount; i++)
            {
                localObject1 = ModelFactory.createEntity((String) localObject6, (String) localObject5, true, this.scene, false, false);
                this.objects.add(localObject1);
                Volume localVolume2 = (Volume) ((Helicopter) localObject1).getCollider();

                // objects lie on a circle around a point pushed outward from the helicopter's position
                float f1 = (2 + this.spread) * FastMath.cos(6.2831855F * (i + 0.5F) / this.objectCount);
                float f2 = (2 + this.spread) * FastMath.sin(6.2831855F * (i + 0.5F) / this.objectCount);

                float f3 = localVector3f.getX();
                float f4 = localVector3f.getZ();

                float f5 = FastMath.sqrt(f3 * f3 + f4 * f4);

                f3 = f3 * (f5 + this.spread + 1.0F) / f5;
                f4 = f4 * (f5 + this.spread + 1.0F) / f5;

                ((Helicopter) localObject1).getCollider().setPosition(f3 + f1,  HeightMap.heightAt(f3 + f1, f4 + f2) - ((Helicopter) localObject1).getCollider().getOffsetY(), f4 + f2);

                ContactSolver.getInstance().addObject(localVolume2);

                ((Helicopter) localObject1).prepare();
                ((Helicopter) localObject1).getCollider().collide();

                this.scene.addRenderable(new NodeEntry((Node) localObject1, this.scene.getRootBranch()));
            }

            Manifold localManifold = new Manifold((float) (0.10000000149011612D * this.ballSize), this.ballSize, (float) (this.forceScale * this.massFactor), (float) (this.damping * this.massFactor), this.ringCount, 1, 2);

            localManifold.setResolver(this);

            localManifold.hangFrom((CollisionListener) localVolume, ((PointProvider)localVolume).getPoint(this.areaIndex));

            ContactSolver.getInstance().addDeformable(localManifold);

            this.markers.add(localManifold);
            ((CollisionListener)localVolume).onContact(localManifold, true);

            SceneManager.getInstance().addStepTask(localManifold);
            localManifold.addToScene(this.scene);

            this.target.refreshState();

            // heliports at the helicopter's position turned by 90, -90 and 180 degrees, scaled by the spawn radius
            for (int j = 0; j < this.heliportCount; j++)
            {
                localObject1 = ModelFactory.createEntity((String) localObject4, "ActiveHeliport", true, this.scene, false, false);
                switch (j)
                {
                    case 0:
                        ((Helicopter) localObject1).getCollider().setPosition(this.spawnRadius * localVector3f.getZ(), HeightMap.heightAt(this.spawnRadius * localVector3f.getZ(), -this.spawnRadius * localVector3f.getX()), -this.spawnRadius * localVector3f.getX());
                        break;
                    case 1:
                        ((Helicopter) localObject1).getCollider().setPosition(-this.spawnRadius * localVector3f.getZ(), HeightMap.heightAt(-this.spawnRadius * localVector3f.getZ(), this.spawnRadius * localVector3f.getX()), this.spawnRadius * localVector3f.getX());
                        break;
                    case 2:
                        ((Helicopter) localObject1).getCollider().setPosition(-this.spawnRadius * localVector3f.getX(), HeightMap.heightAt(-this.spawnRadius * localVector3f.getX(), -this.spawnRadius * localVector3f.getZ()), -this.spawnRadius * localVector3f.getZ());
                }

                this.objects.add(localObject1);

                ContactSolver.getInstance().addConstraint((Filter) ((Helicopter) localObject1).getCollider());

                this.scene.addRenderable(new NodeEntry((Node) localObject1, this.scene.getRootBranch()));
            }

            bool = true;
        }

        if (!bool)
        {
            ControlManager.getInstance().setModeEnabled(ControlManager.MODE_ORBIT, false);
            stop();
            return false;
        }

        EventManager.getInstance().setState(ConnectionState.TRAINING_WITH_OBJECTS);

        return true;
    }

    public final void reset() {
        for (int i = 0; i < this.objects.size(); i++) {
            ((Helicopter) this.objects.get(i)).getCollider().refreshState();
        }

        releaseTarget();

        for (int i = 0; i < this.markers.size(); i++) {
            ((Manifold) this.markers.get(i)).clear();
        }
    }

    public final void update() {
    }

    private void clearObjects() {
        for (int i = 0; i < this.markers.size(); i++) {
            SceneManager.getInstance().removeStepTask((Collidable) this.markers.get(i));
            ((Manifold) this.markers.get(i)).removeFromScene(this.scene);
            ContactSolver.getInstance().removeDeformable((RopeState) this.markers.get(i));
        }

        for (int i = 0; i < this.objects.size(); i++) {
            this.scene.removeRenderable(new NodeEntry((Node) this.objects.get(i), this.scene.getRootBranch()));

            Collider localCollider;
            if (((localCollider = ((Helicopter) this.objects.get(i)).getCollider()) instanceof Volume)) {
                ContactSolver.getInstance().removeObject((Volume) localCollider);
            }
            if ((localCollider instanceof Filter)) {
                ContactSolver.getInstance().removeConstraint((Filter) localCollider);
            }
        }
        if (this.target != null) {
            Volume localVolume = (Volume) this.target;
            if (this.markers.size() > 0) {
                ((CollisionListener) localVolume).onRelease((Collidable) this.markers.get(0));
            }
        }

        this.target = null;

        this.markers.clear();
        this.objects.clear();
    }

    public final void resolve(Manifold paramManifold, CollisionListener paramCollisionListener) {
        Point3f localPoint3f = new Point3f();
        paramManifold.copyPosition(localPoint3f);

        paramManifold.attach((CollisionListener) paramCollisionListener, ((PointProvider) paramCollisionListener).projectPoint(localPoint3f));

        ((CollisionListener) paramCollisionListener).onContact(paramManifold, false);

        ControlManager.getInstance().recordIdle();
    }

    public final void release(Manifold paramManifold, CollisionListener paramCollisionListener) {
        paramManifold.attach(null, null);

        if (paramCollisionListener != null) {
            paramCollisionListener.onRelease(paramManifold);

            ControlManager.getInstance().markActivity();
        }
    }

    public final void releaseTarget() {
        if ((!this.running) || (this.target == null)) {
            return;
        }

        Iterator localIterator = this.markers.iterator();

        while (localIterator.hasNext()) {
            Manifold localManifold;
            if ((localManifold = (Manifold) localIterator.next()).getHolder() == this.target) {
                release(localManifold, localManifold.getAnchor());

                return;
            }
        }
    }
}
