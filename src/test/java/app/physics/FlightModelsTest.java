package app.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Vector3f;

import app.heli.control.ControlState;
import app.heli.control.model.Helicopter;
import app.heli.model.FlightModel;
import app.joystick.AxisSettings;

/**
 * Flies each kind of rotorcraft: from rest on the ground the collective lifts it off, yaw turns it, the cyclic tilts
 * it and it moves that way, and with the collective down it comes down.
 */
public class FlightModelsTest
{
	@Before
	public void setUp()
	{
		PhysicsTestSupport.emptyWorld();
	}

	@Test
	public void singleRotorFlies()
	{
		// Each flight model takes the same model file and flags.
		fly(new app.physics.helicopter.Helicopter(PhysicsTestSupport.model("heli.xml"), 1, null, false, false, false));
	}

	@Test
	public void coaxFlies()
	{
		fly(new app.physics.heli.HelicopterModel(PhysicsTestSupport.model("coax.xml"), 1, null, false, false, false));
	}

	@Test
	public void quadrocopterFlies()
	{
		fly(new app.physics.heli2.HelicopterModel(PhysicsTestSupport.model("quad.xml"), 1, null, false, false, false));
	}

	@Test
	public void tricopterFlies()
	{
		fly(new app.physics.heli3.Helicopter(PhysicsTestSupport.model("tri.xml"), 1, null, false, false, false));
	}

	@Test
	public void hexacopterFlies()
	{
		fly(new FlightModel(PhysicsTestSupport.model("hexa.xml"), 1, null, false, false, false));
	}

	@Test
	public void idleUpSwitchesFlyTheCurvesOfTheirTabs()
	{
		Helicopter heli = new app.physics.helicopter.Helicopter(PhysicsTestSupport.model("heli.xml"), 1, null, false, false, false);
		AxisSettings sticks = new AxisSettings();
		heli.setInput(sticks);
		sticks.setNick(1.0f);
		try
		{
			// the "Idle-up 1" tab is curve set 0 (nick dual rate 100), the "Idle-up 2" tab set 1 (50)
			ControlState.cycleIdleUp1();
			// One short step lets the switch take effect before the nick is read.
			PhysicsTestSupport.run(0.01f);
			assertEquals(100, heli.getNick());
			ControlState.cycleIdleUp2();
			PhysicsTestSupport.run(0.01f);
			assertEquals(50, heli.getNick());
		}
		finally
		{
			// ControlState is static, so the switches are put back for the other tests.
			ControlState.cycleIdleUp2();
			ControlState.resetIdle();
		}
	}

	@Test
	public void aTailRotorWithItsOwnMotorShowsAFiniteSpeed() throws Exception
	{
		File model = File.createTempFile("tailmotor", ".xml");
		model.deleteOnExit();
		String xml = new String(Files.readAllBytes(Paths.get(PhysicsTestSupport.model("heli.xml"))), "UTF-8");
		// Relies on heli.xml holding exactly this element text; otherwise the copy is unchanged.
		Files.write(model.toPath(), xml.replace("<TailRotorGearRatio>4.5<", "<TailRotorGearRatio>0<").getBytes("UTF-8"));
		Helicopter heli = new app.physics.helicopter.Helicopter(model.getPath(), 1, null, false, false, false);
		heli.setInput(new AxisSettings());
		PhysicsTestSupport.run(0.5f);
		assertFalse("tail speed " + heli.getRotorSpeed(0), Float.isNaN(heli.getRotorSpeed(0)) || Float.isInfinite(heli.getRotorSpeed(0)));
	}

	@Test
	public void shippedMulticoptersClimbAndHover()
	{
		String[] names = { "Quadro", "Hexa", "Tri" };
		for (int i = 0; i < names.length; i++)
		{
			PhysicsTestSupport.emptyWorld();
			String path = new File("content/helicopters/" + names[i] + "/" + names[i] + ".xml").getAbsolutePath();
			// The order matches names: 0 Quadro, 1 Hexa, 2 Tri.
			Helicopter heli = i == 0 ? new app.physics.heli2.HelicopterModel(path, 1, null, false, false, false) : i == 1 ? new FlightModel(path, 1, null, false, false, false) : new app.physics.heli3.Helicopter(path, 1, null, false, false, false);
			AxisSettings sticks = new AxisSettings();
			heli.setInput(sticks);
			// Minus the offset puts the model standing on the ground at height 0.
			heli.setPosition(20.0f, -heli.getOffsetY(), 20.0f);
			sticks.setPitch(-1.0f);
			PhysicsTestSupport.run(3.0f);
			// full collective: a brisk climb
			sticks.setPitch(1.0f);
			PhysicsTestSupport.run(1.5f);
			// Adds the offset back to give the height above the ground.
			float height = heli.getPosition().getY() + heli.getOffsetY();
			assertTrue(names[i] + " climbs: " + height, height > 8.0f);
			// the hover lies between 0.3 (sinks) and 0.6 (climbs) of the collective
			Vector3f velocity = new Vector3f();
			sticks.setPitch(0.3f);
			PhysicsTestSupport.run(2.0f);
			heli.copyVelocity(velocity);
			assertTrue(names[i] + " sinks: " + velocity.getY(), velocity.getY() < 0.0f);
			sticks.setPitch(0.6f);
			PhysicsTestSupport.run(2.0f);
			heli.copyVelocity(velocity);
			assertTrue(names[i] + " climbs again: " + velocity.getY(), velocity.getY() > 0.0f && !heli.isCrashed());
		}
	}

	/**
	 * Any name not listed falls to the heli3 model; the model is placed standing on the ground.
	 */
	private static Helicopter shipped(String name)
	{
		PhysicsTestSupport.emptyWorld();
		String path = new File("content/helicopters/" + name + "/" + name + ".xml").getAbsolutePath();
		Helicopter heli = name.equals("Trainer") ? new app.physics.helicopter.Helicopter(path, 1, null, false, false, false) : name.equals("Coax") ? new app.physics.heli.HelicopterModel(path, 1, null, false, false, false) : name.equals("Quadro") ? new app.physics.heli2.HelicopterModel(path, 1, null, false, false, false) : name.equals("Hexa") ? new FlightModel(path, 1, null, false, false, false) : new app.physics.heli3.Helicopter(path, 1, null, false, false, false);
		heli.setPosition(20.0f, -heli.getOffsetY(), 20.0f);
		return heli;
	}

	/** lifts the model off and leaves it at the hover's collective */
	private static AxisSettings hover(Helicopter heli)
	{
		AxisSettings sticks = new AxisSettings();
		heli.setInput(sticks);
		sticks.setPitch(-1.0f);
		PhysicsTestSupport.run(2.0f);
		sticks.setPitch(0.8f);
		PhysicsTestSupport.run(1.5f);
		sticks.setPitch(0.45f);
		return sticks;
	}

	@Test
	public void shippedMulticoptersComeBackLevelAfterAStickInput()
	{
		String[] names = { "Quadro", "Tri", "Hexa" };
		Matrix3f orientation = new Matrix3f();
		// Index i picks model i / 3 and input i % 3 (nick, roll, yaw); i = 5 is Tri with yaw.
		for (int i = 0; i < 9; i++)
		{
			Helicopter heli = shipped(names[i / 3]);
			AxisSettings sticks = hover(heli);
			PhysicsTestSupport.run(1.0f);
			if (i % 3 == 0)
			{
				sticks.setNick(0.3f);
			}
			else if (i % 3 == 1)
			{
				sticks.setRoll(0.3f);
			}
			else
			{
				sticks.setYaw(0.3f);
			}
			PhysicsTestSupport.run(0.5f);
			sticks.setNick(0.0f);
			sticks.setRoll(0.0f);
			sticks.setYaw(0.0f);
			PhysicsTestSupport.run(4.0f);
			heli.copyOrientation(orientation);
			// m11 above 0.998 means the up axis tilts less than acos(0.998), about 3.6°.
			assertTrue(names[i / 3] + " input " + i % 3 + " level: " + orientation.m11(), orientation.m11() > 0.998f && !heli.isCrashed());
		}
	}

	@Test
	public void shippedTricopterHoldsItsHeadingWithTheRudderCentred()
	{
		Helicopter heli = shipped("Tri");
		hover(heli);
		Matrix3f orientation = new Matrix3f();
		PhysicsTestSupport.run(4.0f);
		heli.copyOrientation(orientation);
		// The heading is atan2(m20, m00); over the second 4 s it may drift 0.05 rad, about 2.9°.
		float heading = (float) Math.atan2(orientation.m20(), orientation.m00());
		PhysicsTestSupport.run(4.0f);
		heli.copyOrientation(orientation);
		assertEquals(heading, (float) Math.atan2(orientation.m20(), orientation.m00()), 0.05f);
		assertFalse(heli.isCrashed());
	}

	@Test
	public void shippedHelicoptersStandingWithTheSticksCentredKeepTheirHeading()
	{
		// collective low, and just below lift-off
		String[] names = { "Trainer", "Coax", "Quadro", "Tri", "Hexa" };
		// One value per entry of names, in the same order.
		float[] below = { 0.2f, -0.5f, 0.2f, 0.2f, 0.2f };
		Matrix3f orientation = new Matrix3f();
		// Index i picks model i / 2; even i holds the collective at -1, odd i at below[i / 2]. i =
		// 3 is Coax at -0.5.
		for (int i = 0; i < 10; i++)
		{
			Helicopter heli = shipped(names[i / 2]);
			AxisSettings sticks = new AxisSettings();
			heli.setInput(sticks);
			sticks.setPitch(i % 2 == 0 ? -1.0f : below[i / 2]);
			PhysicsTestSupport.run(2.0f);
			heli.copyOrientation(orientation);
			float heading = (float) Math.atan2(orientation.m20(), orientation.m00());
			PhysicsTestSupport.run(10.0f);
			heli.copyOrientation(orientation);
			// 0.02 rad, about 1.1°, over 10 s.
			assertEquals(names[i / 2] + " at " + sticks.getPitch(), heading, (float) Math.atan2(orientation.m20(), orientation.m00()), 0.02f);
			assertTrue(heli.isGrounded());
		}
	}

	private static void fly(Helicopter heli)
	{
		AxisSettings sticks = new AxisSettings();
		heli.setInput(sticks);
		// The position height at which the model stands on the ground plane.
		float ground = -heli.getOffsetY();
		// away from the pilot, who stands at the origin
		heli.setPosition(20.0f, ground, 20.0f);

		// collective down: the rotor runs up, the model stays on the ground
		sticks.setPitch(-1.0f);
		PhysicsTestSupport.run(3.0f);
		assertTrue("on the ground", heli.isGrounded());
		assertTrue("not lifted", Math.abs(heli.getPosition().getY() - ground) < 0.05f);
		assertFalse("not crashed", heli.isCrashed());

		// collective up: lift off
		sticks.setPitch(0.6f);
		PhysicsTestSupport.run(1.5f);
		float height = heli.getPosition().getY();
		assertTrue("lifted off: " + height, height > ground + 0.3f);

		// yaw right: the model turns right (negative yaw rate about up)
		sticks.setPitch(0.3f);
		sticks.setYaw(1.0f);
		PhysicsTestSupport.run(0.6f);
		Vector3f rates = new Vector3f();
		heli.copyBodyRates(rates);
		assertTrue("turns right: " + rates.getY(), rates.getY() < -0.3f);
		sticks.setYaw(0.0f);
		PhysicsTestSupport.run(0.5f);

		// nick forward: the nose goes down and the model speeds up along its nose
		Matrix3f orientation = new Matrix3f();
		Vector3f velocity = new Vector3f();
		heli.copyOrientation(orientation);
		heli.copyVelocity(velocity);
		// Forward speed: the velocity projected on (m00, m20), the same axis the heading uses.
		float before = velocity.getX() * orientation.m00() + velocity.getZ() * orientation.m20();
		sticks.setNick(1.0f);
		PhysicsTestSupport.run(0.8f);
		heli.copyOrientation(orientation);
		heli.copyVelocity(velocity);
		float after = velocity.getX() * orientation.m00() + velocity.getZ() * orientation.m20();
		// That axis tilting more than 0.02 below level means the nose is down.
		assertTrue("nose down: " + orientation.m10(), orientation.m10() < -0.02f);
		assertTrue("speeds up forward: " + before + " -> " + after, after - before > 0.2f);
		sticks.setNick(0.0f);

		// let go: with the collective in the middle the rotor gives no lift and the model falls
		sticks.setPitch(0.0f);
		PhysicsTestSupport.run(0.4f);
		heli.copyVelocity(velocity);
		assertTrue("comes down: " + velocity.getY(), velocity.getY() < -1.0f);
	}
}
