package app.plasma.registry;

import app.model.Helicopter;
import app.plasma.hud.SticksDisplay;
import app.plasma.input.ControlInputs;
import app.plasma.world.Persistable;
import app.ui.menu.HeliViewMenu;
import app.ui.menu.MainFrame;

import org.openmali.FastMath;
import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.ui.hud.HUD;

/**
 * Singleton. The static request methods only set flags. update() applies them once per call, in
 * this order: reset, show, resize, relayout, hide, toggle.
 */
public final class HudOverlay extends ScheduledBase implements Persistable {
   private static SticksDisplay sticksDisplay = null;
   private static int showCountdown = 0;
   private static boolean toggleRequested = false;
   private static boolean hideRequested = false;
   private static float pendingFactor = 0.0F;
   private static int relayoutCountdown = 0;
   private static boolean resetRequested = false;
   private HUD hud = null;
   private ControlInputs inputs;
   private static HudOverlay instance = null;
   private HeliViewMenu menu = null;
   private MainFrame layout;

   private HudOverlay() {
   }

   public final void setLayout(final MainFrame layout) {
      this.layout = layout;
   }

   public final void setDisplayMenu(final HeliViewMenu menu) {
      this.menu = menu;
   }

   public final void setHud(final HUD hud) {
      this.hud = hud;
   }

   public static HudOverlay getInstance() {
      if (instance == null) {
         instance = new HudOverlay();
      }

      return instance;
   }

   @Override
   public final boolean isPersistent() {
      return true;
   }

   public final void update(final long gameTime, final long frameTime, final TimingMode timingMode) {
      if (resetRequested) {
         if (sticksDisplay != null) {
            sticksDisplay.reset();
         }
         resetRequested = false;
      }
      if (showCountdown > 0) {
         // The widget is built only on the call where the countdown reaches zero. Its size is
         // sqrt(2 * hud area), so an area of 50 gives a size of 10.
         if (--showCountdown == 0 && sticksDisplay == null) {
            final float size = FastMath.sqrt(this.layout.getHudArea() * 2.0F);
            final float equalHeight = this.hud.getCoordinatesConverter().getEqualHeight(size);
            sticksDisplay = new SticksDisplay(this.hud, this.layout, this, size, 0.5F * equalHeight);
            SceneManager.getInstance().addWidgetAt(sticksDisplay, this.layout.getHudXSticks(), this.layout.getHudYSticks());
         }
         // This runs on every countdown step, so the menu shows sticks as on before the widget
         // exists.
         this.menu.setShowSticks(true);
      }
      if (pendingFactor > 0.0F) {
         if (sticksDisplay != null) {
            sticksDisplay.scaleArea(pendingFactor);
            // A resize hides the widget later in this same call, and the countdown of 1 rebuilds
            // it on the next update.
            hideRequested = true;
            showCountdown = 1;
         }
         pendingFactor = 0.0F;
      }
      if (relayoutCountdown > 0 && --relayoutCountdown == 0 && sticksDisplay != null) {
         sticksDisplay.scaleArea(1.0F);
         hideRequested = true;
         showCountdown = 1;
      }
      if (hideRequested) {
         if (sticksDisplay != null) {
            SceneManager.getInstance().removeWidget(sticksDisplay);
         }
         sticksDisplay = null;
         hideRequested = false;
         this.menu.setShowSticks(false);
      }
      if (toggleRequested) {
         if (sticksDisplay == null) {
            // Toggling on waits two updates before the widget is built. Toggling off removes it
            // right away.
            showCountdown = 2;
         } else {
            SceneManager.getInstance().removeWidget(sticksDisplay);
            sticksDisplay = null;
            this.menu.setShowSticks(false);
         }
         toggleRequested = false;
      }
      if (sticksDisplay != null && this.inputs != null) {
         // Inputs are scaled by 100 and truncated, so 0.456 becomes 45 and -0.999 becomes -99.
         sticksDisplay.setStickPositions((int) (100.0F * this.inputs.getLeftHorizontal()), (int) (100.0F * this.inputs.getLeftVertical()), (int) (100.0F * this.inputs.getRightHorizontal()), (int) (100.0F * this.inputs.getRightVertical()));
      }
   }

   public static void requestHide() {
      hideRequested = true;
   }

   public static void requestShow() {
      showCountdown = 1;
   }

   public static void requestShowDelayed(final int delay) {
      showCountdown = delay;
   }

   public static void requestToggle() {
      toggleRequested = true;
   }

   public static void requestResize(final float factor) {
      // This is ignored while no widget exists, so a resize cannot be queued before the first
      // show.
      if (sticksDisplay != null) {
         pendingFactor = factor;
      }
   }

   public static void requestRelayout() {
      // The relayout rebuild happens on the second following update.
      relayoutCountdown = 2;
   }

   public static void requestReset() {
      resetRequested = true;
   }

   public final void setTarget(final Helicopter helicopter) {
      this.inputs = null;
      if (helicopter != null && helicopter.getCollider() != null) {
         this.inputs = helicopter.getCollider().getInputs();
      }
   }

   public static boolean isShowing() {
      if (sticksDisplay != null) {
         return true;
      }
      return false;
   }
}
