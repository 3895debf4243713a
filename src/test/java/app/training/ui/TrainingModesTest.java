package app.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.resources.ResourceLocator;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.primitives.Line;

import app.heli.control.Collider;
import app.input.binding.TrainingStartStopBinding;
import app.input.binding.UnloadCargoBinding;
import app.mesh.ModelWrapper;
import app.mode.ConnectionState;
import app.mode.EventManager;
import app.model.Balloon;
import app.model.Helicopter;
import app.model.HelicopterModel;
import app.paths.AppPaths;
import app.physics.rope.ContactSolver;
import app.physics.rope.Manifold;
import app.physics.rope.Rope;
import app.plasma.registry.OrbitCamera;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.PauseManager;
import app.plasma.world.PhysicsSystem;
import app.plasma.world.TestEngine;
import app.resources.ModelCache;
import app.scene.marker.Cube;
import app.scene.marker.FlightPath;
import app.settings.AppSettings;
import app.settings.Diagnostics;
import app.settings.FlightStatistics;
import app.ui.menu.MainFrame;

/**
 * The trainings as the training menu starts them, with a helicopter on an airport in the running engine: the
 * dialog's choices are stored, the training starts, does its work frame by frame, stops, and its count changes.
 */
public class TrainingModesTest {

    /**
     * These must match the dialog buttons' text exactly.
     */
    private static final String START = "Start training";
    private static final String CONTINUE = "Continue training";

    private static HeliRenderLoop engine;
    private static MainFrame frame;
    private static ControlManager trainer;

    @BeforeClass
    public static void startEngineWithHelicopter() throws Exception {
        engine = TestEngine.start();
        frame = TestEngine.frame();
        // a 3D scene: there the viewer may walk around the helicopter
        assertTrue(engine.loadAirport(AppPaths.getAirportFile("Field"), "Scene3D", null, 80));
        engine.setPendingHelicopter(new HelicopterModel(AppPaths.getHelicopterFile("Trainer"), false, false));
        engine.loadPendingEntities();
        // Two frames pass so the pending helicopter is loaded before it is checked.
        TestEngine.awaitFrames(2);
        assertNotNull(engine.getSelectedHelicopter());
        trainer = ControlManager.getInstance();
        trainer.setRenderLoop(engine);
    }

    @After
    public void stopTrainings() throws Exception {
        // Modes 0 to 9 cover every mode these tests open: 0 hover, 1 autorotation, 2 balloons, 3
        // cargo, 4 rope, 5 cage, 6 basket, 7 reaction, 8 no pitch, 9 promenade.
        for (int mode = 0; mode < 10; mode++) {
            trainer.setModeEnabled(mode, false);
        }
        // Several tests pause the physics, and the cage test never resumes it. Without this the
        // next test would run on a frozen simulation.
        PauseManager.getInstance().resume();
        Collider heli = engine.getSelectedHelicopter().getCollider();
        // Each test starts from a reset helicopter, wherever the last one left it.
        heli.resetState();
        TestEngine.awaitFrames(2);
    }

    /**
     * Walks up the class chain, since getDeclaredField sees only fields declared on that exact
     * class. Throws NoSuchFieldException if no class in the chain has the field.
     */
    private static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void seconds(double seconds) throws InterruptedException {
        // Truncated to whole milliseconds: 1.2 gives 1200.
        Thread.sleep((long) (seconds * 1000.0));
    }

    @Test
    public void hoverHoldsTheChosenAxesTurnsItsHeadingAndCountsItsTimeOnceWhenStoppedByTheKey() throws Exception {
        TrainingDriver.open(0, frame, engine, HoverConfigDialog.class, new TrainingDriver.Choices<HoverConfigDialog>() {
            public void make(HoverConfigDialog dialog) {
                ControlPanel axes = TrainingDriver.find(dialog, ControlPanel.class);
                axes.setCollectiveControl(true);
                axes.setCyclicNickControl(false);
                axes.setCyclicRollControl(true);
                axes.setRudderControl(true);
                dialog.parametersPanel.setHeightIndex(4);
                dialog.parametersPanel.setSpeedIndex(6);
            }
        }, START);
        assertTrue(AppSettings.getInstance().getCollectiveControl());
        // The hover height index is stored under the same key getArHeightIndex reads.
        assertEquals(4, AppSettings.getInstance().getArHeightIndex());
        assertTrue(trainer.isModeActive(ControlManager.MODE_HOVER));
        // the program flies collective, roll and rudder, the pilot the nick
        assertTrue(trainer.isCollectiveControlled());
        assertFalse(trainer.isNickControlled());
        assertTrue(trainer.isRollControlled());
        assertTrue(trainer.isRudderControlled());

        // every frame the heading it holds turns at 36 degrees a second
        RotatingBody hover = (RotatingBody) field(trainer, "hoverController");
        float heading = hover.currentHeading;
        seconds(1.0);
        // More than 0.1 rad in one second: the held heading moves on its own every frame.
        assertTrue(Math.abs(hover.currentHeading - heading) > 0.1f);

        long before = FlightStatistics.getInstance().getHoverSeconds();
        seconds(1.2);
        new TrainingStartStopBinding().execute(1);
        assertFalse(trainer.isModeActive(ControlManager.MODE_HOVER));
        long counted = FlightStatistics.getInstance().getHoverSeconds() - before;
        // The time is added when the training stops, counted from its start: about 1 + 1.2 s plus
        // dialog time, so 2 or 3 whole seconds.
        assertTrue("counted " + counted, counted >= 2 && counted <= 3);

        // the key starts the last training again
        new TrainingStartStopBinding().execute(1);
        assertTrue(trainer.isModeActive(ControlManager.MODE_HOVER));
        new TrainingStartStopBinding().execute(1);
        assertFalse(trainer.isModeActive(ControlManager.MODE_HOVER));
    }

    @Test
    public void hoverWithTheRudderOnTheSimulatorHoldsTheChosenHeading() throws Exception {
        // the motor runs, as the pilot starts it
        engine.startHelicopterEngine();
        TrainingDriver.open(0, frame, engine, HoverConfigDialog.class, new TrainingDriver.Choices<HoverConfigDialog>() {
            public void make(HoverConfigDialog dialog) {
                ControlPanel axes = TrainingDriver.find(dialog, ControlPanel.class);
                axes.setCollectiveControl(true);
                axes.setCyclicNickControl(true);
                axes.setCyclicRollControl(true);
                axes.setRudderControl(true);
                dialog.parametersPanel.setSpeedIndex(0);
            }
        }, START);
        seconds(6.0);
        Matrix3f axes = new Matrix3f();
        engine.getSelectedHelicopter().getCollider().copyOrientation(axes);
        // Heading is taken from the x and z entries of the orientation's first column.
        // IEEEremainder wraps the difference into [-π, π], so whole turns do not count. Tolerance
        // is 0.5 rad.
        float error = ((RotatingBody) field(trainer, "hoverController")).currentHeading - (float) Math.atan2(axes.get(0, 0), axes.get(2, 0));
        assertEquals(0.0, Math.IEEEremainder(error, 2.0 * Math.PI), 0.5);
    }

    @Test
    public void eachCyclicAxisOfTheTrainerIsScaledByTheHelicoptersLengthAlongIt() {
        RotatingBody hover = new RotatingBody(new Point3f(), new Vector3f(), new Vector3f(), new Matrix3f().m00(1f).m22(1f), new Vector3f(1f, 0f, 1f));
        // 4 m long along x, 1 m wide along z: the same turn rate asks four times the cyclic along x
        hover.attach(null, 4f, 1f, 1f);
        // The two axes come out with opposite signs, hence the minus: 4 / 1 = 4.
        assertEquals(4f, hover.computeX(1f) / -hover.computeZ(1f), 1e-4f);
    }

    @Test
    public void promenadeWalksThePilotAroundTheHelicopterAndCountsItsTime() throws Exception {
        TrainingDriver.open(9, frame, engine, PromenadeConfigDialog.class, new TrainingDriver.Choices<PromenadeConfigDialog>() {
            public void make(PromenadeConfigDialog dialog) {
                dialog.viewPanel.setViewIndex(4);
                dialog.parametersPanel.setHeightIndex(6);
            }
        }, START);
        assertEquals(4, AppSettings.getInstance().getPromenadeTurnRateIndex());
        assertTrue(trainer.isModeActive(ControlManager.MODE_PROMENADE));

        // the eye circles the helicopter at 5 m
        Vector3f heli = engine.getSelectedHelicopter().getCollider().getPosition();
        // Copied, so the first eye position stays fixed while the second is read.
        Point3f first = new Point3f(OrbitCamera.getInstance().getCameraPos());
        seconds(1.0);
        Point3f eye = OrbitCamera.getInstance().getCameraPos();
        float dx = eye.getX() - heli.getX();
        float dz = eye.getZ() - heli.getZ();
        // Only the horizontal distance is measured. The eye's height does not enter.
        assertEquals(5f, (float) Math.sqrt(dx * dx + dz * dz), 0.2f);
        assertTrue(first.distance(eye) > 0.5f);

        long before = FlightStatistics.getInstance().getPromenadeSeconds();
        seconds(1.2);
        trainer.setModeEnabled(ControlManager.MODE_PROMENADE, false);
        // About 1 + 1.2 s has passed since the start, so at least 2 whole seconds.
        assertTrue(FlightStatistics.getInstance().getPromenadeSeconds() - before >= 2);
    }

    @Test
    public void autorotationCutsTheMotorAfterTheChosenTimeAndCountsTheTouchdown() throws Exception {
        TrainingDriver.open(1, frame, engine, ArConfigDialog.class, new TrainingDriver.Choices<ArConfigDialog>() {
            public void make(ArConfigDialog dialog) {
                dialog.arPanel.setHeightIndex(6);
                dialog.arPanel.setTimeIndex(2);
            }
        }, START);
        assertEquals(6, AppSettings.getInstance().getHeightIndex());
        assertEquals(2, AppSettings.getInstance().getDurationIndex());
        assertTrue(trainer.isAutorotationActive());
        // resetModes starts the autorotation over at phase 4. The phase is read from that point.
        trainer.resetModes();
        // the motor runs for the chosen second, then it is cut
        assertEquals(4, trainer.getAutorotationPhase());
        seconds(1.5);
        assertEquals(1, trainer.getAutorotationPhase());

        long resets = trainer.getAutorotationCount();
        trainer.triggerJump();
        // One triggered touchdown adds exactly one to the count.
        assertEquals(resets + 1, trainer.getAutorotationCount());
        trainer.setModeEnabled(ControlManager.MODE_AUTOROTATION, false);
        assertFalse(trainer.isAutorotationActive());
    }

    @Test
    public void aStoppedAutorotationCountsNoTouchdownOfTheNextTraining() throws Exception {
        // Stopped by the key, then another training is opened and the simulations restarted. None
        // of this may add an autorotation touchdown or leave its HUD window.
        TrainingDriver.open(1, frame, engine, ArConfigDialog.class, null, START);
        seconds(1.0);
        new TrainingStartStopBinding().execute(1);
        long count = trainer.getAutorotationCount();
        TrainingDriver.open(7, frame, engine, ReactionTrainingConfigDialog.class, null, START);
        trainer.restartSimulations(true);
        assertEquals(count, trainer.getAutorotationCount());
        assertNull(field(field(trainer, "autorotationController"), "hudWindow"));
    }

    @Test
    public void balloonPackFloatsOnRopesAndBurstBalloonsAreCounted() throws Exception {
        TrainingDriver.open(2, frame, engine, BpConfigDialog.class, new TrainingDriver.Choices<BpConfigDialog>() {
            public void make(BpConfigDialog dialog) {
                dialog.bpPanel.setNumberIndex(2);
                dialog.ropePanel.setLengthIndex(3);
            }
        }, START);
        assertEquals(2, AppSettings.getInstance().getBalloonNumber());
        assertEquals(3, AppSettings.getInstance().getBalloonRopeLength());
        assertTrue(trainer.isModeActive(ControlManager.MODE_BALLOONS));
        // The state stays TRAINING_WITH_OBJECTS while the balloons are out, and returns to DEFAULT
        // when the training is switched off.
        assertEquals(ConnectionState.TRAINING_WITH_OBJECTS, EventManager.getInstance().getState());

        Vector balloons = (Vector) field(field(trainer, "balloonController"), "balloons");
        // Number index 2 gives three balloons.
        assertEquals(3, balloons.size());
        seconds(1.0);
        // each balloon floats on its 1 m rope
        Balloon balloon = (Balloon) balloons.get(0);
        Manifold rope = (Manifold) ((Vector) field(field(trainer, "balloonController"), "ropes")).get(0);
        Point3f[] points = rope.getPoints();
        // Measures the height difference between the rope's first and last points.
        assertEquals(1f, points[0].getY() - points[points.length - 1].getY(), 0.2f);

        // the rotor bursts one
        long burst = trainer.getOpenCount();
        ((app.physics.heli4.Helicopter) balloon.getCollider()).visit(engine.getSelectedHelicopter().getCollider());
        assertEquals(burst + 1, trainer.getOpenCount());

        trainer.setModeEnabled(ControlManager.MODE_BALLOONS, false);
        // Stopping empties the balloon list itself, not just the scene.
        assertEquals(0, balloons.size());
        assertEquals(ConnectionState.DEFAULT, EventManager.getInstance().getState());
    }

    @Test
    public void cargoIsHookedCountedAndUnloadedByTheKey() throws Exception {
        TrainingDriver.open(3, frame, engine, RopeConfigDialog.class, new TrainingDriver.Choices<RopeConfigDialog>() {
            public void make(RopeConfigDialog dialog) {
                dialog.objectFields.setNumberIndex(1);
                dialog.heliportFields.setCountIndex(2);
            }
        }, START);
        assertEquals(1, AppSettings.getInstance().getRopeNumber());
        assertEquals(2, AppSettings.getInstance().getHeliportCount());
        assertTrue(trainer.isModeActive(ControlManager.MODE_CARGO));
        Object cargo = field(trainer, "cargoController");
        Vector objects = (Vector) field(cargo, "objects");
        // two objects and two heliports
        assertEquals(4, objects.size());
        Manifold hook = (Manifold) ((Vector) field(cargo, "ropes")).get(0);
        assertEquals(engine.getSelectedHelicopter().getCollider(), hook.getHolder());
        // The rope is checked before any object is hooked.
        hookRopeSparesItsHelicopter(hook);

        // the hook catches an object: counted when the last drop is over 5 s ago
        afterLastDrop();
        long cargoCount = trainer.getCargoCount();
        Helicopter object = (Helicopter) objects.get(0);
        hook.addHit(object.getCollider());
        assertEquals(object.getCollider(), hook.getAnchor());
        assertEquals(cargoCount + 1, trainer.getCargoCount());
        seconds(0.5);
        // Carrying the object must not turn its height into NaN.
        assertFalse(Float.isNaN(object.getCollider().getPosition().getY()));

        // the key drops it; caught again at once, it is not counted again
        new UnloadCargoBinding().execute(1);
        assertNull(hook.getAnchor());
        // 1.2 s is well under the 5 s since the drop, so catching it again must leave the count
        // unchanged.
        seconds(1.2);
        hook.addHit(object.getCollider());
        assertEquals(object.getCollider(), hook.getAnchor());
        assertEquals(cargoCount + 1, trainer.getCargoCount());
    }

    /**
     * The hook rope of the helicopter on the ground lies beside it, below its rotor; and even thrown up through the
     * rotor disc it does not crash its own helicopter.
     */
    private static void hookRopeSparesItsHelicopter(Manifold hook) throws Exception {
        Collider heli = engine.getSelectedHelicopter().getCollider();
        // Ten checks 50 ms apart: every rope point stays below the helicopter's position.
        for (int i = 0; i < 10; i++) {
            seconds(0.05);
            for (Point3f point : hook.getPoints()) {
                assertTrue(point.getY() < heli.getPosition().getY());
            }
        }
        // Paused so that nothing moves the end point between setting it and the single solver run.
        // The point at index getSegmentCount() is the rope's last one.
        PauseManager.getInstance().pause();
        hook.getPoints()[hook.getSegmentCount()].setY(heli.getPosition().getY() + 1.0f);
        ContactSolver.getInstance().solve(true);
        assertFalse(heli.isCrashed());
        PauseManager.getInstance().resume();
    }

    private static void afterLastDrop() throws Exception {
        // Waits until 5.1 s after lastReleaseTime, 100 ms past the 5 s rule. If the last drop is
        // older than that, no wait is needed. The field must hold a Long.
        long wait = ((Long) field(trainer, "lastReleaseTime")).longValue() + 5100L - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
    }

    @Test
    public void ropeHangsFromTheHelicopterAndGoesWithTheTraining() throws Exception {
        TrainingDriver.open(4, frame, engine, LassoConfigDialog.class, new TrainingDriver.Choices<LassoConfigDialog>() {
            public void make(LassoConfigDialog dialog) {
                dialog.settingsPanel.setLengthIndex(1);
                dialog.settingsPanel.setGradeIndex(1);
            }
        }, START);
        assertEquals(1, AppSettings.getInstance().getRopeLengthIndex());
        assertTrue(trainer.isModeActive(ControlManager.MODE_ROPE));
        assertEquals(ConnectionState.TRAINING_WITH_OBJECTS, EventManager.getInstance().getState());

        Rope rope = (Rope) field(field(trainer, "ropeController"), "rope");
        assertTrue(ContactSolver.getInstance().getDeformables().contains(rope));
        seconds(1.5);
        // 3 m of rope hang from the helicopter's hook point
        Point3f[] points = rope.getPoints();
        Vector3f heli = engine.getSelectedHelicopter().getCollider().getPosition();
        assertEquals(heli.getX(), points[0].getX(), 0.5f);
        assertEquals(heli.getZ(), points[0].getZ(), 0.5f);
        // Length index 1 gives 3 m between the first and last points.
        assertEquals(3f, points[0].distance(points[points.length - 1]), 0.5f);

        // trailing behind the helicopter past its tail rotor, the rope is not cut by it
        PauseManager.getInstance().pause();
        for (int i = 1; i < points.length; i++) {
            // Point i is set in the helicopter's own frame at (-0.15 i, -0.2 - 0.13 i, 0.007 i).
            // For i = 10 that is (-1.5, -1.5, 0.07). The segment count must stay at points.length
            // - 1, meaning no cut.
            engine.getSelectedHelicopter().getCollider().toWorld(points[i], new Point3f(-0.15f * i, -0.2f - 0.13f * i, 0.007f * i));
        }
        ContactSolver.getInstance().solve(true);
        assertEquals(points.length - 1, rope.getSegmentCount());
        PauseManager.getInstance().resume();

        // the key stops it: the rope goes and the menu is free again
        new TrainingStartStopBinding().execute(1);
        assertFalse(trainer.isModeActive(ControlManager.MODE_ROPE));
        assertFalse(ContactSolver.getInstance().getDeformables().contains(rope));
        assertEquals(ConnectionState.DEFAULT, EventManager.getInstance().getState());

        // started again by the key with the helicopter up in the air, the rope hangs from it back at its start
        engine.getSelectedHelicopter().getCollider().setCoordinate(1, 6f);
        new TrainingStartStopBinding().execute(1);
        // The rope is read again from the controller after the restart, not reused from before.
        points = ((Rope) field(field(trainer, "ropeController"), "rope")).getPoints();
        seconds(1.0);
        assertEquals(3f, points[0].distance(points[points.length - 1]), 0.5f);
    }

    @Test
    public void cageRisesMovesAndCountsTheTimeTheHelicopterStaysInsideThenTakesItsLabelAlong() throws Exception {
        TrainingDriver.open(5, frame, engine, CageConfigDialog.class, new TrainingDriver.Choices<CageConfigDialog>() {
            public void make(CageConfigDialog dialog) {
                dialog.cagePanel.setLevelIndex(0);
                dialog.cagePanel.setSizeIndex(2);
            }
        }, START);
        assertEquals(2, AppSettings.getInstance().getCageSize());
        assertTrue(trainer.isModeActive(ControlManager.MODE_CAGE));
        ObjectTraining cage = (ObjectTraining) field(trainer, "cageController");
        Cube guide = (Cube) field(cage, "cage");
        ValueLabel label = (ValueLabel) field(cage, "scoreLabel");
        TestEngine.awaitFrames(2);
        // The score label gets a container within two frames.
        assertNotNull(label.getContainer());

        // the helicopter climbs into the cage (held there with the physics paused): the cage starts to rise and the
        // time inside is counted
        Collider heli = engine.getSelectedHelicopter().getCollider();
        PauseManager.getInstance().pause();
        float bottom = guide.getLocation().getY();
        // Set 0.05 above the cage position while the physics is paused, so the helicopter stays
        // inside. The cage still rises and the time is still counted.
        heli.setCoordinate(1, ((Vector3f) field(cage, "cagePosition")).getY() + 0.05f);
        seconds(2.0);
        assertTrue(guide.getLocation().getY() > bottom + 0.1f);
        assertTrue(trainer.getCageSeconds() >= 1);

        trainer.setModeEnabled(ControlManager.MODE_CAGE, false);
        TestEngine.awaitFrames(2);
        // The label is taken off within two frames after stopping.
        assertNull(label.getContainer());
        assertEquals(ConnectionState.DEFAULT, EventManager.getInstance().getState());
    }

    @Test
    public void theCageColoursItsEdgesByTheirNamesInWhateverOrderTheModelHoldsThem() throws Exception {
        // a cube model whose edges come in the reverse order of their names
        String[] names = { "XY", "Xy", "xY", "xy", "YZ", "Yz", "yZ", "yz", "ZX", "Zx", "zX", "zx" };
        String obj = new String(Files.readAllBytes(Paths.get(AppPaths.getCubeModelPath())), "UTF-8");
        // Names pass through their indices first. A direct swap would rename "XY" to "xy" and then
        // back again on a later step. The "\n" keeps "g 1" from matching "g 11" and requires the
        // model file to use \n line ends.
        for (int i = 0; i < 12; i++) {
            obj = obj.replace("g " + names[i] + "\n", "g " + i + "\n");
        }
        for (int i = 0; i < 12; i++) {
            obj = obj.replace("g " + i + "\n", "g " + names[11 - i] + "\n");
        }
        File base = Files.createTempDirectory("cube").toFile();
        new File(base, "models").mkdir();
        Files.write(new File(base, "models/Cube.obj").toPath(), obj.getBytes("UTF-8"));
        // getInstance comes first, so the static locator is set before it is swapped. The finally
        // block restores it for every later model load.
        ModelCache.getInstance();
        Field locator = ModelCache.class.getDeclaredField("resourceLocator");
        locator.setAccessible(true);
        Object shipped = locator.get(null);
        locator.set(null, ResourceLocator.create(base.getPath()));
        Cube cube;
        try {
            cube = new Cube(engine, 1f, null);
        } finally {
            locator.set(null, shipped);
        }
        // a turn about x colours the edges XY, Xy, ZX and zX
        cube.setTurns(new int[] { 1, 0, 0 });
        for (Shape3D edge : ((ModelWrapper) field(cube, "modelGroup")).getShapes()) {
            Colorf diffuse = (Colorf) field(edge.getAppearance().getMaterial(), "diffuseColor");
            // Only these four names are substrings of the string, since the match is
            // case-sensitive. Those edges are red 0.7, all others 0.14.
            assertEquals(edge.getName(), "XY Xy ZX zX".contains(edge.getName()) ? 0.7f : 0.14f, diffuse.getRed(), 1e-4f);
        }
    }

    @Test
    public void basketTrainingLaysOutBallsAndBasketsAndUnloadsByTheKey() throws Exception {
        TrainingDriver.open(6, frame, engine, ConfigDialog.class, new TrainingDriver.Choices<ConfigDialog>() {
            public void make(ConfigDialog dialog) {
                dialog.objectPanel.setNumberIndex(2);
                dialog.basketPanel.setCountIndex(1);
            }
        }, START);
        assertEquals(2, AppSettings.getInstance().getNumberIndex());
        assertEquals(1, AppSettings.getInstance().getCountIndex());
        assertTrue(trainer.isModeActive(ControlManager.MODE_BASKET));
        Object basket = field(trainer, "basketController");
        // three balls and two baskets
        assertEquals(5, ((Vector) field(basket, "objects")).size());
        Manifold hook = (Manifold) field(basket, "rope");
        hookRopeSparesItsHelicopter(hook);
        Helicopter ball = (Helicopter) ((Vector) field(basket, "objects")).get(0);
        afterLastDrop();
        long cargoCount = trainer.getCargoCount();
        hook.addHit(ball.getCollider());
        assertEquals(ball.getCollider(), hook.getAnchor());
        assertEquals(cargoCount + 1, trainer.getCargoCount());
        seconds(0.5);
        // Carrying the ball must not turn its height into NaN.
        assertFalse(Float.isNaN(ball.getCollider().getPosition().getY()));

        new UnloadCargoBinding().execute(1);
        assertNull(hook.getAnchor());
        trainer.setModeEnabled(ControlManager.MODE_BASKET, false);
        // Stopping empties the object list itself.
        assertEquals(0, ((Vector) field(basket, "objects")).size());
    }

    @Test
    public void aBallLetGoOverABasketOrAHeliportIsCountedOnceAndTheHookLeavesThePlaceAlone() throws Exception {
        TrainingDriver.open(6, frame, engine, ConfigDialog.class, new TrainingDriver.Choices<ConfigDialog>() {
            public void make(ConfigDialog dialog) {
                dialog.ropePanel.setDifficultyIndex(1);
                dialog.objectPanel.setNumberIndex(0);
                dialog.basketPanel.setCountIndex(0);
            }
        }, START);
        Object basket = field(trainer, "basketController");
        Vector objects = (Vector) field(basket, "objects");
        // With number index 0 and count index 0, the list holds the ball first, then its basket.
        deliverOnce((Manifold) field(basket, "rope"), (Helicopter) objects.get(0), (Helicopter) objects.get(1));
        TrainingDriver.open(3, frame, engine, RopeConfigDialog.class, new TrainingDriver.Choices<RopeConfigDialog>() {
            public void make(RopeConfigDialog dialog) {
                dialog.ropeFields.setDifficultyIndex(1);
                dialog.objectFields.setNumberIndex(0);
                dialog.heliportFields.setCountIndex(1);
            }
        }, START);
        Object cargo = field(trainer, "cargoController");
        objects = (Vector) field(cargo, "objects");
        deliverOnce((Manifold) ((Vector) field(cargo, "ropes")).get(0), (Helicopter) objects.get(0), (Helicopter) objects.get(1));
    }

    /**
     * The ball is put at the hook, which catches it, the pad under the hook, which lets it go, and the ball aside on
     * the pad; the hook stays over the pad for 5 s: counted once, the pad never hooked (nothing let go again), the rope
     * below its end on the helicopter, which does not crash.
     */
    private static void deliverOnce(Manifold hook, Helicopter ball, Helicopter pad) throws Exception {
        seconds(0.5);
        afterLastDrop();
        long count = trainer.getCargoCount();
        putAtHook(ball, hook, 0f);
        seconds(0.3);
        assertEquals(ball.getCollider(), hook.getAnchor());
        putAtHook(pad, hook, 0f);
        seconds(0.3);
        assertNull(hook.getAnchor());
        // The ball is set 0.6 beside the hook on the pad, so the hook stays over the pad but no
        // longer on the ball.
        putAtHook(ball, hook, 0.6f);
        Object dropped = field(trainer, "lastReleaseTime");
        // 50 × 0.1 s: the hook stays over the pad for the full 5 s.
        for (int i = 0; i < 50; i++) {
            seconds(0.1);
            for (Point3f point : hook.getPoints()) {
                assertTrue(point.getY() <= hook.getPoints()[0].getY());
            }
        }
        // An unchanged release time means the pad was never hooked and let go again.
        assertEquals(dropped, field(trainer, "lastReleaseTime"));
        assertEquals(count + 1, trainer.getCargoCount());
        assertFalse(engine.getSelectedHelicopter().getCollider().isCrashed());
    }

    private static void putAtHook(Helicopter object, Manifold hook, float aside) {
        // Paused so that the hook position read and the object placed match. Only x and z are
        // taken from the hook, plus the offset on z, and the object keeps its own y.
        PauseManager.getInstance().pause();
        Point3f at = new Point3f();
        hook.copyPosition(at);
        object.getCollider().setPosition(at.getX(), object.getCollider().getPosition().getY(), at.getZ() + aside);
        PauseManager.getInstance().resume();
    }

    @Test
    public void continuedOrStoppedTheBasketTrainingLeavesNoBallOrBasketInThePhysics() throws Exception {
        TrainingDriver.open(6, frame, engine, ConfigDialog.class, null, START);
        Vector objects = (Vector) field(field(trainer, "basketController"), "objects");
        for (String button : new String[] { CONTINUE, "Stop training" }) {
            // A snapshot is taken, since the controller's live list changes when the dialog is
            // answered.
            Vector old = new Vector(objects);
            TrainingDriver.open(6, frame, engine, ConfigDialog.class, null, button);
            TestEngine.awaitFrames(2);
            for (Object object : old) {
                // Every ball and basket of the previous run must be gone from the physics bodies,
                // after Continue as well as after Stop.
                assertFalse(((Vector) field(PhysicsSystem.getInstance(), "bodies")).contains(((Helicopter) object).getCollider()));
            }
        }
        assertFalse(trainer.isModeActive(ControlManager.MODE_BASKET));
    }

    @Test
    public void reactionTrainingPutsTheHelicopterInAnAttitudeAndGradesTheRecovery() throws Exception {
        TrainingDriver.open(7, frame, engine, ReactionTrainingConfigDialog.class, new TrainingDriver.Choices<ReactionTrainingConfigDialog>() {
            public void make(ReactionTrainingConfigDialog dialog) {
                dialog.settingsPanel.setHeightIndex(2);
                dialog.settingsPanel.setOrientationIndex(1);
            }
        }, START);
        assertEquals(2, AppSettings.getInstance().getReactionHeight());
        assertTrue(trainer.isModeActive(ControlManager.MODE_REACTION));

        // on reset the helicopter is put 2 to 5 m up in a random attitude
        Collider heli = engine.getSelectedHelicopter().getCollider();
        PauseManager.getInstance().pause();
        trainer.resetModes();
        float scale = heli.getScale();
        // The 2 to 5 m range scales with the helicopter's scale.
        assertTrue(heli.getPosition().getY() >= 2f * scale && heli.getPosition().getY() <= 5f * scale);

        seconds(1.0);
        long reactions = trainer.getReactionCount();
        // Restarting without a reset grades the recovery as one reaction.
        trainer.restartSimulations(false);
        assertEquals(reactions + 1, trainer.getReactionCount());
    }

    @Test
    public void noPitchTrainingHoldsTheChosenHeight() throws Exception {
        TrainingDriver.open(8, frame, engine, NoPitchConfigDialog.class, new TrainingDriver.Choices<NoPitchConfigDialog>() {
            public void make(NoPitchConfigDialog dialog) {
                dialog.settingsPanel.setHeightIndex(4);
                dialog.settingsPanel.setOnlyHeight(true);
            }
        }, START);
        assertEquals(4, AppSettings.getInstance().getNoPitchHeightIndex());
        assertTrue(AppSettings.getInstance().isNoPitchOnlyHeight());
        assertTrue(trainer.isModeActive(ControlManager.MODE_NO_PITCH));
        seconds(1.0);
        Collider heli = engine.getSelectedHelicopter().getCollider();
        // Height index 4 is held at 3 m, within 0.3, after one second.
        assertEquals(3f, heli.getPosition().getY(), 0.3f);
    }

    @Test
    public void closingATrainingDialogWithItsCloseBoxLeavesTheTrainingOff() throws Exception {
        TrainingDriver.open(7, frame, engine, ReactionTrainingConfigDialog.class, null, START);
        assertTrue(trainer.isModeActive(ControlManager.MODE_REACTION));
        TrainingDriver.open(7, frame, engine, ReactionTrainingConfigDialog.class, null, CONTINUE);
        assertTrue(trainer.isModeActive(ControlManager.MODE_REACTION));
        // A null button presses the close box, which must switch the training off, not keep it as
        // Continue does.
        TrainingDriver.open(7, frame, engine, ReactionTrainingConfigDialog.class, null, null);
        assertFalse(trainer.isModeActive(ControlManager.MODE_REACTION));
    }

    @Test
    public void failureDialogStoresTheChosenFailures() throws Exception {
        final FailureDialog dialog = new FailureDialog(frame, engine);
        TrainingDriver.answer(dialog, new TrainingDriver.Choices<FailureDialog>() {
            public void make(FailureDialog d) {
                JTable table = TrainingDriver.find(d, JTable.class);
                // Row 3: column 0 switches the failure on, "Often" comes back as frequency index
                // 1, "Temporary" as not permanent.
                table.setValueAt(Boolean.TRUE, 3, 0);
                table.setValueAt("Often", 3, 2);
                table.setValueAt("Temporary", 3, 3);
                // The dialog's first check box is the one that turns failures on as a whole.
                TrainingDriver.find(d, JCheckBox.class).setSelected(true);
            }
        }, "OK");
        assertTrue(Diagnostics.getInstance().isFailureActive());
        assertTrue(Diagnostics.getInstance().isFailureEnabled(3));
        assertEquals(1, Diagnostics.getInstance().getFrequencyIndex(3));
        assertFalse(Diagnostics.getInstance().isPermanent(3));
    }

    @Test
    public void flightPathDisplayFollowsTheDialogsChoices() throws Exception {
        // crosses, size S, 20 symbols, high frequency, coloured by time in gray, shown
        chooseFlightPath(new int[] { 1, 0, 0, 2, 5, 4 }, true);
        assertEquals(1, AppSettings.getInstance().getTypeIndex());
        assertEquals(5, AppSettings.getInstance().getVariableIndex());
        assertTrue(AppSettings.getInstance().isFlightPathActive());
        final Group path = (Group) field(FlightPath.getInstance(), "group");
        // 5.5 s gives the high frequency enough time to lay all 20 symbols.
        seconds(5.5);
        assertTrue(path.getParent() != null);
        // 20 crosses of three lines, 0.2 m wide, around the helicopter; the oldest black, the newest white
        assertEquals(60, path.numChildren());
        final float[] end = new float[3];
        final float[] start = new float[3];
        ((Line) path.getChild(57)).getGeometry().getCoordinate(0, start);
        ((Line) path.getChild(57)).getGeometry().getCoordinate(1, end);
        assertEquals(0.2f, end[0] - start[0], 1e-4f);
        assertEquals(engine.getSelectedHelicopter().getCollider().getPosition().getX(), end[0] - 0.1f, 0.05f);
        // First colour component: 0 on the oldest line, 1 on the newest.
        assertEquals(0.0f, ((float[]) field(((Line) path.getChild(0)).getGeometry(), "colors"))[0], 1e-4f);
        assertEquals(1.0f, ((float[]) field(((Line) path.getChild(59)).getGeometry(), "colors"))[0], 1e-4f);

        // a line through the points: the path starts again with the new choices; switched off it is gone
        chooseFlightPath(new int[] { 2, 0, 0, 2, 5, 4 }, true);
        seconds(1.1);
        // After 1.1 s the new path holds only a few points: more than 2 and fewer than 10
        // children.
        assertTrue(path.numChildren() > 2 && path.numChildren() < 10);
        chooseFlightPath(new int[] { 2, 0, 0, 2, 5, 4 }, false);
        // Removal takes effect within three frames.
        TestEngine.awaitFrames(3);
        assertEquals(0, path.numChildren());
        assertNull(path.getParent());
    }

    /** Sets the flight path dialog's combos (type, size, number, frequency, variable, colour map) and presses OK. */
    private static void chooseFlightPath(final int[] choices, final boolean shown) throws Exception {
        TrainingDriver.answer(new FlightPathDialog(frame), new TrainingDriver.Choices<FlightPathDialog>() {
            public void make(FlightPathDialog d) {
                // Combos are taken in dialog order. The choices fill the first six of them.
                java.util.List<JComboBox> combos = TrainingDriver.all(d, JComboBox.class);
                for (int i = 0; i < choices.length; i++) {
                    combos.get(i).setSelectedIndex(choices[i]);
                }
                TrainingDriver.find(d, JCheckBox.class).setSelected(shown);
            }
        }, "OK");
    }
}
