// Stand-in for the Xith3D class org.xith3d.loop.InputAdapterRenderLoop, written for this project
// (the real library is not served by any registry).
package org.xith3d.loop;

import org.jagatoo.input.InputSystem;
import org.jagatoo.input.devices.components.Key;
import org.jagatoo.input.events.KeyPressedEvent;
import org.jagatoo.input.events.KeyReleasedEvent;
import org.jagatoo.input.listeners.KeyboardListener;

/**
 * A render loop that receives the key events of the windows registered with InputSystem: while it
 * runs it listens to InputSystem, and at the start of every frame it has InputSystem hand over the
 * events queued since the last frame, so onKeyPressed/onKeyReleased run on the loop thread.
 */
public class InputAdapterRenderLoop extends RenderLoop implements KeyboardListener {

    public InputAdapterRenderLoop() {
    }

    public void onKeyPressed(KeyPressedEvent e, Key key) {
    }

    public void onKeyReleased(KeyReleasedEvent e, Key key) {
    }

    @Override
    void onLoopStarted() {
        InputSystem.getInstance().addKeyboardListener(this);
    }

    @Override
    void onFrameStarted() {
        InputSystem.getInstance().update();
    }

    @Override
    void onLoopEnded() {
        InputSystem.getInstance().removeKeyboardListener(this);
    }
}
