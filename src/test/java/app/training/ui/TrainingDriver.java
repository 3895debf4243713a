package app.training.ui;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;

import app.plasma.world.HeliRenderLoop;
import app.ui.menu.WindowDriver;

/**
 * Drives the training dialogs as the pilot does: opens a training's settings as the training menu does, waits for
 * its modal dialog, lets the test make its choices on the event thread and presses a button or the close box.
 */
final class TrainingDriver extends WindowDriver {

    /** What the pilot does in the dialog. */
    interface Choices<D> {
        void make(D dialog) throws Exception;
    }

    private TrainingDriver() {
    }

    /**
     * Opens the settings of the mode as the training menu does and answers its dialog.
     *
     * @param button the text of the button to press, or null for the close box
     */
    static <D extends Window> D open(final int mode, final Frame frame, final HeliRenderLoop engine, final Class<D> type, final Choices<D> choices, final String button) throws Exception {
        // Holds anything thrown on the menu thread, so it can be rethrown on the test thread after
        // the join.
        final Throwable[] failure = new Throwable[1];
        // openSettings does not return while its modal dialog is open. It runs on its own thread
        // so the test thread stays free to find and answer the dialog.
        final Thread menu = new Thread(new Runnable() {
            public void run() {
                try {
                    // on the event thread, as the menu does: a dialog made on another thread can be found showing before its constructor ends
                    EventQueue.invokeAndWait(new Runnable() {
                        public void run() {
                            ControlManager.getInstance().openSettings(mode, frame, engine);
                        }
                    });
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        });
        menu.start();
        final D dialog = await(type, 20);
        answer(dialog, choices, button);
        // Bounded wait of 20 s. A thread still alive afterwards means openSettings did not return
        // after the dialog was answered.
        menu.join(20000L);
        // The failure is checked before the thread's liveness, so an exception from openSettings
        // is reported rather than a timeout.
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        if (menu.isAlive()) {
            throw new AssertionError("the training's settings did not return");
        }
        return dialog;
    }

    /**
     * Makes the choices in the dialog and presses the button, or closes the dialog with its close box.
     */
    static <D extends Window> void answer(final D dialog, final Choices<D> choices, final String button) throws Exception {
        final Exception[] failure = new Exception[1];
        // Choices and the button press run on the event thread. Exceptions are caught there and
        // rethrown here with their own type. Errors such as AssertionError are not caught, and
        // invokeAndWait reports those wrapped.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    if (choices != null) {
                        choices.make(dialog);
                    }
                    if (button == null) {
                        // A null button stands for the close box: the dialog gets the same
                        // WINDOW_CLOSING event.
                        dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
                    } else {
                        button(dialog, button).doClick();
                    }
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    static AbstractButton button(final Container root, final String text) {
        // Takes the first button whose text matches exactly. With no match the test fails and
        // names the dialog class.
        for (final AbstractButton button : all(root, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text + " in " + root.getClass().getSimpleName());
    }
}
