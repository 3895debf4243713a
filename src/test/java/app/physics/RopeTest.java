package app.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

import app.physics.ball.Ball;
import app.physics.body.Box;
import app.physics.body.Filter;
import app.physics.helicopter.Helicopter;
import app.physics.rope.CollisionListener;
import app.physics.rope.ContactSolver;
import app.physics.rope.Manifold;
import app.physics.rope.PointProvider;
import app.physics.rope.Resolver;
import app.physics.rope.Rope;
import app.physics.rope.TextureStripShape;

/**
 * A rope hangs from its holder and follows it; a hook rope catches a ball and lets it go over an active heliport.
 */
public class RopeTest
{
	/** hangs what the hook finds on it and lets it go, as the cargo training does */
	private static final class Hooking implements Resolver
	{
		/**
		 * The object must implement PointProvider or the cast throws. It is attached at the point
		 * it projects from the hook's position.
		 */
		public void resolve(Manifold manifold, CollisionListener object)
		{
			Point3f hook = new Point3f();
			manifold.copyPosition(hook);
			manifold.attach(object, ((PointProvider) object).projectPoint(hook));
			object.onContact(manifold, false);
		}

		/**
		 * Detaches first. The object may be null, so onRelease is called only when there is one.
		 */
		public void release(Manifold manifold, CollisionListener object)
		{
			manifold.attach(null, null);
			if (object != null)
			{
				object.onRelease(manifold);
			}
		}
	}

	@Before
	public void setUp()
	{
		PhysicsTestSupport.emptyWorld();
	}

	// moves a body that stays where it is put in steps of the physics
	private static void move(Box holder, float x, float y, float z, float seconds)
	{
		// Start kept in its own vector, so every interpolation step measures from the same point.
		Vector3f from = new Vector3f(holder.getPosition());
		// For example 1.0 s gives 100 steps of 0.01 s each. Below 0.005 s it gives 0 steps and the
		// holder does not move.
		int steps = Math.round(seconds / 0.01f);
		for (int i = 1; i <= steps; i++)
		{
			// Runs from 1/steps to exactly 1, so the holder ends on the target.
			float f = (float) i / steps;
			holder.setPosition(from.getX() + f * (x - from.getX()), from.getY() + f * (y - from.getY()), from.getZ() + f * (z - from.getZ()));
			PhysicsTestSupport.run(0.01f);
		}
	}

	@Test
	public void ropeHangsFromItsHolderAndFollowsIt()
	{
		Box holder = new Box(PhysicsTestSupport.model("box.xml"), 1, null);
		holder.setPosition(20.0f, 3.0f, 20.0f);
		Rope rope = new Rope(0.002f, 2.0f, 2.4f, 6.0E-6f, 20, 1);
		ContactSolver.getInstance().addObject(rope);
		// hung 1 m to the side of the holder's centre
		rope.hangFrom(holder, new Point3f(0.0f, 0.0f, 1.0f));
		holder.onContact(rope, true);
		PhysicsTestSupport.run(3.0f);
		// Index 20 is the free end, away from the holder.
		Point3f end = rope.getPoints()[20];
		// The holder is at y = 3, so the end hangs about 2 m below it.
		assertEquals("hangs down", 1.0f, end.getY(), 0.15f);
		// the pull on the holder: the rope's weight at the hanging point, its torque r x F
		Vector3f force = new Vector3f();
		Vector3f torque = new Vector3f();
		rope.addPull(force, torque);
		assertTrue("pulls down: " + force, force.getY() < 0.0f);
		// r = (0, 0, 1) and F = (0, Fy, 0) give r x F = (-Fy, 0, 0). For Fy = -0.5 the x torque is
		// 0.5, checked within 20 %.
		assertEquals("torque about x", -force.getY(), torque.getX(), 0.2f * -force.getY());
		// 2 m along x in 1 s, then 3 s to settle before the end is expected under the holder.
		move(holder, 22.0f, 3.0f, 20.0f, 1.0f);
		PhysicsTestSupport.run(3.0f);
		end = rope.getPoints()[20];
		assertEquals("follows", 22.0f, end.getX(), 0.3f);
		assertEquals("hangs down", 1.0f, end.getY(), 0.15f);
	}

	@Test
	public void ropeLyingOnTheGroundStaysOnItNextToAWall()
	{
		Rope rope = new Rope(0.002f, 2.0f, 2.4f, 6.0E-6f, 20, 1);
		ContactSolver.getInstance().addObject(rope);
		// With no holder the hanging point stays fixed in the world, 0.3 m above the ground.
		rope.hangFrom(null, new Point3f(20.0f, 0.3f, 20.0f));
		// a wall close to the rope, which it does not touch
		ContactSolver.getInstance().addPlane(20.3f, 0.0f, 20.0f, -1.0f, 0.0f, 0.0f);
		PhysicsTestSupport.run(3.0f);
		float lowest = Float.MAX_VALUE;
		Point3f[] points = rope.getPoints();
		for (int i = 0; i < points.length; i++)
		{
			lowest = Math.min(lowest, points[i].getY());
		}
		// No point may sink more than 5 cm below the ground plane at y = 0.
		assertTrue("on the ground: " + lowest, lowest > -0.05f);
	}

	@Test
	public void hookCatchesABallAndReleasesItOverAnActiveHeliport()
	{
		Box holder = new Box(PhysicsTestSupport.model("box.xml"), 1, null);
		holder.setPosition(20.0f, 2.5f, 20.0f);
		Ball ball = new Ball(PhysicsTestSupport.model("ball.xml"), 1, null);
		ball.setPosition(20.0f, 0.2f, 20.0f);
		// 4 m along x from the ball, where the drop is checked.
		Filter heliport = new Filter(PhysicsTestSupport.model("heliport.xml"), 1, null, true);
		heliport.setPosition(24.0f, 0.05f, 20.0f);
		ContactSolver.getInstance().addConstraint(heliport);
		Manifold hook = new Manifold(0.2f, 2.0f, 200.0f, 0.03f, 20, 1, 2);
		hook.setResolver(new Hooking());
		ContactSolver.getInstance().addDeformable(hook);
		hook.hangFrom(holder, holder.getPoint(0));
		holder.onContact(hook, true);
		PhysicsTestSupport.run(1.0f);
		// With the holder at 2.5 the hook does not reach the ball at y = 0.2.
		assertNull("nothing caught yet", hook.getAnchor());

		// down to the ball: caught
		move(holder, 20.0f, 2.0f, 20.0f, 1.0f);
		// After lowering to y = 2.0 the hook reaches the ball.
		PhysicsTestSupport.run(0.5f);
		assertSame("caught", ball, hook.getAnchor());

		// up: the ball is carried
		move(holder, 20.0f, 4.0f, 20.0f, 1.0f);
		PhysicsTestSupport.run(1.0f);
		assertTrue("lifted: " + ball.getPosition(), ball.getPosition().getY() > 1.0f);

		// over the heliport and down: let go
		move(holder, 24.0f, 4.0f, 20.0f, 2.0f);
		PhysicsTestSupport.run(1.0f);
		// While the hook stays high over the heliport, the ball is not let go.
		assertSame("still carried", ball, hook.getAnchor());
		move(holder, 24.0f, 2.4f, 20.0f, 1.5f);
		PhysicsTestSupport.run(0.5f);
		// Released only once the holder is lowered to 2.4.
		assertNull("released", hook.getAnchor());
		PhysicsTestSupport.run(2.0f);
		// Lands within 1 m of the heliport's x = 24.
		assertEquals("dropped over the heliport", 24.0f, ball.getPosition().getX(), 1.0f);
	}

	@Test
	public void ropeNotShownIsCutByARotorAndItsStripFollowsNewCuts()
	{
		Rope rope = new Rope(0.002f, 2.0f, 2.4f, 6.0E-6f, 20, 1);
		ContactSolver.getInstance().addObject(rope);
		rope.hangFrom(null, new Point3f(20.3f, 2.5f, 20.0f));
		PhysicsTestSupport.run(3.0f);
		// it hangs through the rotor disc beside the mast
		new Helicopter(PhysicsTestSupport.model("heli.xml"), 1, null, false, false, false).setPosition(20.0f, 1.25f, 20.0f);
		// One contact pass with the new helicopter, with no physics step in between.
		ContactSolver.getInstance().solve(true);
		// Below 19 segments shows the rotor has removed part of the rope.
		assertTrue("cut: " + rope.getSegmentCount(), rope.getSegmentCount() < 19);

		// a flat strip of 4 segments cut after the 3rd and 4th node, then after the 2nd and 3rd one
		float[] coords = new float[30];
		for (int i = 0; i < 10; i++)
		{
			// Integer division puts node pairs at x = 0, 0, 1, 1 ... 4, 4 and y alternates 0, 1,
			// all in z = 0. So vertex 6 is (3, 0, 0).
			coords[3 * i] = i / 2;
			coords[3 * i + 1] = i % 2;
		}
		TextureStripShape strip = new TextureStripShape(coords);
		strip.setSegmentIndices(new int[] { 2, 3 });
		// The assertion below expects this second call to replace the first cut.
		strip.setSegmentIndices(new int[] { 1, 2 });
		strip.getGeometry().calculateFaceNormals();
		float[] normal = new float[3];
		// the 4th node is joined to the 5th again
		strip.getGeometry().getNormal(6, normal);
		// A face joined across vertex 6 lies in z = 0, so its normal is (0, 0, ±1).
		assertEquals(1.0f, Math.abs(normal[2]), 0.001f);
	}
}
