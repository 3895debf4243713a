package app.plasma.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.paths.AppPaths;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.TestEngine;
import app.settings.FlightSettings;
import app.ui.menu.MainFrame;

import org.junit.Test;

/**
 * The HUD meters show, hide, shrink and grow; wind and brightness change what is computed from them.
 */
public class HudMetersTest {

	@Test
	public void theStallMeterShowsHidesShrinksAndGrows() throws Exception {
		TestEngine.start();
		final MainFrame frame = TestEngine.frame();
		final LightController meter = LightController.getInstance();
		// Showing takes effect on a later frame, hence the waits before each check.
		meter.requestShow();
		TestEngine.awaitFrames(3);
		assertTrue(LightController.isShown());
		final float area = frame.getStallArea();
		// The stall area scales linearly with the factor given.
		meter.resize(0.9f);
		TestEngine.awaitFrames(3);
		assertEquals(area * 0.9f, frame.getStallArea(), area * 1e-4f);
		assertTrue(LightController.isShown());
		// 0.9 × 1.111111 ≈ 0.9999999, so a relative resize returns to the first area within 1e-3.
		meter.resize(1.111111f);
		TestEngine.awaitFrames(3);
		assertEquals(area, frame.getStallArea(), area * 1e-3f);
		// A relayout must keep the meter shown.
		LightController.relayout();
		TestEngine.awaitFrames(3);
		assertTrue(LightController.isShown());
		meter.requestHide();
		TestEngine.awaitFrames(3);
		assertFalse(LightController.isShown());
	}

	@Test
	public void theSlipSideAndWindMetersShowHideAndToggle() throws Exception {
		TestEngine.start();
		final MainFrame frame = TestEngine.frame();
		ShadowController.getInstance().requestShow();
		// toggle flips visibility. The second toggle further down hides the meter again.
		ShadowControllerAlt.getInstance().toggle();
		WindMeter.getInstance().toggle();
		TestEngine.awaitFrames(3);
		assertTrue(ShadowController.isShown());
		assertTrue(ShadowControllerAlt.isShown());
		assertTrue(WindMeter.isShown());
		final float area = frame.getWindArea();
		WindMeter.getInstance().resize(0.99f);
		// Only the wind meter's 0.99 must show in the wind area. The 0.9 here must not.
		ShadowControllerAlt.getInstance().resize(0.9f);
		TestEngine.awaitFrames(3);
		assertEquals(area * 0.99f, frame.getWindArea(), area * 1e-4f);
		ShadowController.getInstance().requestHide();
		ShadowControllerAlt.getInstance().toggle();
		WindMeter.getInstance().toggle();
		TestEngine.awaitFrames(3);
		assertFalse(ShadowController.isShown());
		assertFalse(ShadowControllerAlt.isShown());
		assertFalse(WindMeter.isShown());
	}

	@Test
	public void windAndBrightnessFromTheFlightSettingsReachTheWindMeterAndTheAirport() throws Exception {
		final HeliRenderLoop engine = TestEngine.start();
		// An airport is needed to read its brightness.
		if (engine.getAirport() == null) {
			assertTrue(engine.loadAirport(AppPaths.getAirportFile("Field"), "SkyBox", null, 80));
		}
		final FlightSettings settings = new FlightSettings();
		settings.setValue("WindSpeed", "6");
		// Radians: 1.5708 ≈ π/2 is shown as 90°.
		settings.setValue("WindDirection", "1.5708");
		settings.setBoolean("WindActive", true);
		settings.setValue("Brightness", "40");
		// The reload reads the saved settings, so save comes first.
		settings.save();
		engine.reloadFlightSettings();
		// Text is "speed unit direction°", for example "6.0 m/s 90°".
		final String[] wind = WindMeter.getInstance().getText().split(" ");
		assertEquals(6.0f, Float.parseFloat(wind[0]), 0.5f);
		assertEquals(90.0f, Float.parseFloat(wind[2].replace("\u00b0", "")), 3.0f);
		assertEquals(40, engine.getAirport().getBrightness());

		settings.setValue("WindSpeed", "0");
		settings.setBoolean("WindActive", false);
		settings.setValue("Brightness", "90");
		settings.save();
		engine.reloadFlightSettings();
		// Inactive wind shows a speed of zero.
		assertTrue(WindMeter.getInstance().getText().startsWith("0.0 m/s"));
		assertEquals(90, engine.getAirport().getBrightness());
	}
}
