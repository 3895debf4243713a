package app.input.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import app.content.selection.CurveSelectionDialog;
import app.heli.control.ControlState;
import app.joystick.AnalogButton;
import app.joystick.Joystick;
import app.model.ColorSet;
import app.model.Helicopter;
import app.model.HelicopterModel;
import app.paths.AppPaths;
import app.plasma.registry.OrbitCamera;
import app.plasma.registry.WindMeter;
import app.plasma.world.CameraMode;
import app.plasma.world.FlightRecorder;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.PauseManager;
import app.plasma.world.SimulationState;
import app.scene.marker.GroundPointer;
import app.settings.AppSettings;
import app.settings.XmlConfigStore;
import app.ui.config.ConfigTestEngine;
import app.ui.menu.MainFrame;
import app.util.FileNames;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.util.HashMap;
import java.util.Vector;

import net.java.games.input.standin.StandInStick;

import org.jagatoo.input.devices.components.KeyID;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openmali.vecmath2.Vector3f;

/**
 * A key bound in the controller file fires its action when it is released
 * (one test per family of actions), and a stick button or analog button
 * bound to a function fires it while it is held.
 */
public class KeyBindingJobsTest {

    /**
     * One frame, engine and controller file are shared by all tests of this class and set once in
     * start().
     */
    private static MainFrame frame;
    private static HeliRenderLoop engine;
    private static Joystick joystick;
    private static String file;
    private static final ChannelRegistry registry = ChannelRegistry.getInstance();

    interface Condition {
        boolean holds();
    }

    @BeforeClass
    public static void start() throws Exception {
        frame = ConfigTestEngine.frame();
        engine = frame.getEngine();
        joystick = engine.getJoystick();
        assertNotNull("the stand-in stick was not found", joystick.getStick());
        flyTrainer(engine);
        file = AppPaths.getUserDir() + FileNames.toFileName(joystick.getStick().getName()) + ".xml";
    }

    @AfterClass
    public static void unbind() throws Exception {
        // An empty controller file is written so later test classes inherit no bindings. Resuming
        // undoes any pause a test left behind.
        configure(new HashMap(), new String[0], new Vector());
        PauseManager.getInstance().resume();
    }

    /** Loads the field and the trainer while the simulation is paused, as the main window does on a fresh start. */
    public static void flyTrainer(HeliRenderLoop engine) throws Exception {
        if (engine.getAirport() == null) {
            assertTrue(engine.loadAirport(AppPaths.getAirportFile("Field"), "SkyBox", null, 80));
        }
        if (engine.getSelectedHelicopter() == null) {
            PauseManager.getInstance().pause();
            Thread.sleep(100L);
            engine.setPendingHelicopter(new HelicopterModel(AppPaths.getHelicopterFile("Trainer"), false, false));
            engine.loadPendingEntities();
        }
        PauseManager.getInstance().resume();
        assertNotNull("no helicopter to fly", engine.getSelectedHelicopter());
    }

    /** Writes the controller file as the configuration dialog does and reloads it. */
    private static void configure(HashMap keys, String[] buttons, Vector mixes) {
        XmlConfigStore store = new XmlConfigStore(file, true);
        store.putKeyBindings(keys);
        // Every digital button is rewritten, numbered from 1. Unlisted buttons get "none" and none
        // are inverted, so no binding from an earlier test survives.
        for (int i = 0; i < joystick.getDigitalCount(); i++) {
            store.putButtonBinding(i + 1, i < buttons.length ? buttons[i] : "none");
            store.putButtonInverted(i + 1, false);
        }
        store.putMixes(mixes);
        store.save();
        engine.reloadJoystick();
        // Bindings are loaded only after the joystick has reread the new file.
        ControlState.loadBindings(joystick);
    }

    /** Binds keys to functions: key id name, function name, ... */
    private static void bind(String... keysAndFunctions) {
        // Arguments come in pairs of key id name and function name. An unknown function name is
        // stored as -1. Buttons and mixes are cleared each time.
        HashMap keys = new HashMap();
        for (int i = 0; i < keysAndFunctions.length; i += 2) {
            keys.put(Integer.valueOf(KeyID.valueOf(keysAndFunctions[i]).getKey().getKeyCode()),
                    Integer.valueOf(registry.indexOf(keysAndFunctions[i + 1])));
        }
        configure(keys, new String[0], new Vector());
    }

    private static void release(String key) {
        // Only the release is sent, because actions fire on release.
        engine.onKeyReleased(null, KeyID.valueOf(key).getKey());
    }

    /**
     * Rechecks every 20 ms and fails with the message after 20 s.
     */
    private static void await(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what);
            }
            Thread.sleep(20L);
        }
    }

    @Test
    public void zoomKeysNarrowAndWidenTheView() {
        bind("F5", "zoom_in", "F6", "zoom_out");
        // One degree in radians. Each zoom must change the view by at least half a degree.
        float degree = (float) Math.PI / 180.0f;
        // Set first, so the view has room to narrow and widen.
        engine.getView().setFieldOfView(0.3f);
        float before = engine.getView().getFieldOfView();
        release("F5");
        float zoomedIn = engine.getView().getFieldOfView();
        assertTrue(zoomedIn < before - 0.5f * degree);
        release("F6");
        assertTrue(engine.getView().getFieldOfView() > zoomedIn + 0.5f * degree);
    }

    @Test
    public void pauseKeysPauseAndResume() {
        bind("P", "togglePauseFunction", "S", "pauseFunction", "R", "resumeFunction");
        // Starts running, so the first P must pause.
        PauseManager.getInstance().resume();
        release("P");
        assertTrue(PauseManager.getInstance().isPaused());
        release("P");
        assertFalse(PauseManager.getInstance().isPaused());
        release("S");
        assertTrue(PauseManager.getInstance().isPaused());
        release("R");
        assertFalse(PauseManager.getInstance().isPaused());
    }

    @Test
    public void resetKeyPutsTheHelicopterBackToItsStart() throws Exception {
        bind("R", "reset");
        final Helicopter helicopter = engine.getSelectedHelicopter();
        assertNotNull(helicopter);
        final Vector3f start = new Vector3f(helicopter.getCollider().getPosition());
        // Moved 20 along x. Below, x and z must each come back within 1.0.
        helicopter.getCollider().getPosition().setX(start.getX() + 20.0f);
        release("R");
        PauseManager.getInstance().resume();
        await("the helicopter did not return to its start", new Condition() {
            public boolean holds() {
                Vector3f p = helicopter.getCollider().getPosition();
                return Math.abs(p.getX() - start.getX()) < 1.0f && Math.abs(p.getZ() - start.getZ()) < 1.0f;
            }
        });
    }

    @Test
    public void recordAndPlayKeysRecordAndReplay() throws Exception {
        bind("R", "record", "P", "play");
        release("R");
        await("no recording started", new Condition() {
            public boolean holds() {
                return FlightRecorder.getInstance().getHelicopter() != null;
            }
        });
        Thread.sleep(500L);
        release("P");
        await("no replay started", new Condition() {
            public boolean holds() {
                return SimulationState.getInstance().getHelicopter() != null;
            }
        });
        // A second press of play ends the replay.
        release("P");
        await("the replay did not end", new Condition() {
            public boolean holds() {
                return SimulationState.getInstance().getHelicopter() == null;
            }
        });
    }

    @Test
    public void hudMeterKeysToggleAndResizeTheMeters() throws Exception {
        bind("W", "toggleWindMeter", "E", "enlargeStallMeter");
        final boolean shown = WindMeter.isShown();
        release("W");
        await("the wind meter did not toggle", new Condition() {
            public boolean holds() {
                return WindMeter.isShown() != shown;
            }
        });
        release("W");
        await("the wind meter did not toggle back", new Condition() {
            public boolean holds() {
                return WindMeter.isShown() == shown;
            }
        });
        final float area = frame.getStallArea();
        release("E");
        await("the stall meter did not grow", new Condition() {
            public boolean holds() {
                // One press must grow the area by the factor 1.111111, within 1 % of the old area;
                // 900 becomes about 1000.
                return Math.abs(frame.getStallArea() - area * 1.111111f) < 1e-2f * area;
            }
        });
    }

    @Test
    public void statusLineAndMenuBarKeysShowAndHideThem() throws Exception {
        bind("L", "toggleStatusLine", "M", "toggleMenu");
        final boolean statusShown = statusLineShown();
        release("L");
        await("the status line did not toggle", new Condition() {
            public boolean holds() {
                return statusLineShown() != statusShown;
            }
        });
        // Toggled back without waiting.
        release("L");
        assertNotNull(frame.getMenuBar());
        release("M");
        // toggleMenu removes the menu bar altogether, so getMenuBar() returns null.
        assertNull(frame.getMenuBar());
        release("M");
        assertNotNull(frame.getMenuBar());
    }

    private static boolean statusLineShown() {
        Component south = ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
        return south != null && south.isVisible();
    }

    @Test
    public void pointerKeyTogglesTheGroundPointer() {
        bind("G", "togglePositionPointer");
        boolean active = GroundPointer.getInstance().isActive();
        release("G");
        assertEquals(!active, GroundPointer.getInstance().isActive());
        release("G");
        assertEquals(active, GroundPointer.getInstance().isActive());
    }

    @Test
    public void colourAndPositionKeysChangeTheHelicopterOnScreen() {
        bind("C", "toggleColor", "H", "toggleHeliOnScreenPosition");
        int tilt = OrbitCamera.getInstance().getTiltLevel();
        release("H");
        // The tilt cycles through three levels, so level 2 wraps to 0.
        assertEquals((tilt + 1) % 3, OrbitCamera.getInstance().getTiltLevel());
        ColorSet colors = engine.getSelectedHelicopter().getColorSet();
        // Skipped when the first colour group offers no choice.
        assumeTrue(colors.getGroupCount() > 0 && colors.getItemCount(colors.getGroupId(0)) > 1);
        int selected = colors.getSelectedIndex(0);
        release("C");
        // The selection wraps around after the last item.
        assertEquals((selected + 1) % colors.getItemCount(colors.getGroupId(0)), colors.getSelectedIndex(0));
        // the choice is stored in the helicopter's file: leave it as it was
        while (colors.getSelectedIndex(0) != selected) {
            release("C");
        }
    }

    @Test
    public void idleUpAndAutorotationKeysSwitchTheFlightMode() {
        bind("_1", "idleUp1", "_2", "idleUp2", "A", "autoRotation");
        // ControlState is static, so the sequence must start from mode 0 and end there.
        assertEquals(0, ControlState.getMode());
        release("_1");
        assertEquals(2, ControlState.getMode());
        release("_2");
        assertEquals(4, ControlState.getMode());
        release("A");
        assertEquals(1, ControlState.getMode());
        release("A");
        assertEquals(4, ControlState.getMode());
        release("_2");
        assertEquals(0, ControlState.getMode());
    }

    @Test
    public void selectionKeysOpenTheSelectionDialogs() throws Exception {
        String[] functions = {"airportSelection", "helicopterSelection", "sceneSelection", "utilitySelection"};
        for (int i = 0; i < functions.length; i++) {
            bind("F9", functions[i]);
            // F9 is released on its own thread, since opening the dialog may block the caller
            // until the dialog is closed. It is a daemon thread so a stuck opener cannot keep the
            // JVM running.
            Thread opener = new Thread(new Runnable() {
                public void run() {
                    release("F9");
                }
            });
            opener.setDaemon(true);
            opener.start();
            // A one-element array, so the anonymous condition can store what it finds.
            final CurveSelectionDialog[] dialog = new CurveSelectionDialog[1];
            await(functions[i] + " opened no selection dialog", new Condition() {
                public boolean holds() {
                    Window[] windows = Window.getWindows();
                    for (int w = 0; w < windows.length; w++) {
                        if (windows[w] instanceof CurveSelectionDialog && windows[w].isShowing()) {
                            dialog[0] = (CurveSelectionDialog) windows[w];
                        }
                    }
                    return dialog[0] != null;
                }
            });
            // Hiding the dialog lets the opener return; the join waits up to 20 s for that.
            dialog[0].setVisible(false);
            opener.join(20000L);
        }
    }

    @Test
    public void heldButtonFiresItsFunctionWhileHeld() throws Exception {
        configure(new HashMap(), new String[] {"freezeViewFunction", "showFlightpath"}, new Vector());
        // Cleared so a free camera left from before cannot pass the check.
        CameraMode.getInstance().clear();
        StandInStick.getInstance().setButton(0, true);
        await("the held button did not freeze the view", new Condition() {
            public boolean holds() {
                // The stick is polled on every check, or the held button would never be read.
                joystick.poll();
                return CameraMode.getInstance().isFreeCamera();
            }
        });
        StandInStick.getInstance().setButton(0, false);
        await("the released button did not free the view", new Condition() {
            public boolean holds() {
                joystick.poll();
                return !CameraMode.getInstance().isFreeCamera();
            }
        });
        // The flight path is switched off first. A single poll while the button is down must turn
        // it on.
        AppSettings.getInstance().setFlightPathActive(false);
        StandInStick.getInstance().setButton(1, true);
        joystick.poll();
        StandInStick.getInstance().setButton(1, false);
        assertTrue(AppSettings.getInstance().isFlightPathActive());
    }

    @Test
    public void analogButtonFiresItsFunctionWhileTheAxisIsDeflected() throws Exception {
        AnalogButton mix = new AnalogButton();
        // The spec names axis 3 with a "+" suffix and ends with pauseFunction. parse must accept
        // it.
        assertTrue(mix.parse(joystick.getAnalogName(3) + "+,3,0,0.0,1.0,pauseFunction"));
        Vector mixes = new Vector();
        mixes.add(mix);
        configure(new HashMap(), new String[0], mixes);
        StandInStick.getInstance().setAxis(3, 0.9f);
        await("the deflected axis did not pause", new Condition() {
            public boolean holds() {
                joystick.poll();
                return PauseManager.getInstance().isPaused();
            }
        });
        // Centring the axis must resume the simulation, so no pause outlives the test.
        StandInStick.getInstance().setAxis(3, 0.0f);
        await("the centred axis did not resume", new Condition() {
            public boolean holds() {
                joystick.poll();
                return !PauseManager.getInstance().isPaused();
            }
        });
    }
}
