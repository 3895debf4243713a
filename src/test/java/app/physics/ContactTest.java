package app.physics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.openmali.vecmath2.Tuple3f;

import app.joystick.AxisSettings;
import app.physics.ball.Ball;
import app.physics.body.DynamicBox;
import app.physics.helicopter.Helicopter;
import app.physics.rope.CollisionTriangle;
import app.physics.rope.ContactSolver;
import app.physics.rope.Primitive;

/**
 * Bodies rest on the ground plane and on collision triangles, a hard landing crashes a helicopter, a rotor disc
 * running into an obstacle is caught.
 */
public class ContactTest
{
	/** a flat square of collision triangles, 10 m wide, at the given height */
	private static final class Floor implements Primitive
	{
		/**
		 * Raw types, as Primitive's getChildren returns a raw List.
		 */
		private List triangles = new Vector();
		private float height;

		Floor(float height)
		{
			this.height = height;
			// One triangle with corners (15,15), (15,25) and (25,15) at this height, with its flag
			// set like the wall's.
			this.triangles.add(new CollisionTriangle(15.0f, height, 15.0f, 15.0f, height, 25.0f, 25.0f, height, 15.0f, 0.0f, 0.0f, 0.0f, true, 0.0f, 1.0f, 0.5f, true));
		}

		public List getChildren()
		{
			return this.triangles;
		}

		public void getCenter(Tuple3f position)
		{
			position.set(20.0f, this.height, 20.0f);
		}

		/**
		 * In the order minX, maxX, minY, maxY, minZ, maxZ.
		 */
		public float[] getBounds()
		{
			return new float[] { 15.0f, 25.0f, this.height, this.height, 15.0f, 25.0f };
		}

		public float getRadiusSquared()
		{
			// 5² + 5² = 50: the squared distance from the centre (20,20) to a corner of the 10 m
			// square.
			return 50.0f;
		}
	}

	@Before
	public void setUp()
	{
		PhysicsTestSupport.emptyWorld();
	}

	@Test
	public void boxRestsOnTheGround()
	{
		DynamicBox box = new DynamicBox(PhysicsTestSupport.model("box.xml"), 1, null);
		// A 0.25 m half height puts the rest height at 0.25, so this start drops the box 1 cm.
		box.setPosition(20.0f, 0.26f, 20.0f);
		PhysicsTestSupport.run(2.0f);
		assertTrue("on the ground: " + box.getPosition(), Math.abs(box.getPosition().getY() - 0.25f) < 0.02f);
		assertTrue("at rest", box.getLinearVelocity().length() < 0.05f);
	}

	@Test
	public void ballAndHelicopterRestOnTriangles()
	{
		ContactSolver.getInstance().addMesh(new Floor(1.0f));
		Ball ball = new Ball(PhysicsTestSupport.model("ball.xml"), 1, null);
		// Resting at 1.2 on a floor at 1.0 means a 0.2 m radius; the start drops it 1 cm.
		ball.setPosition(18.0f, 1.21f, 18.0f);
		Helicopter heli = new Helicopter(PhysicsTestSupport.model("heli.xml"), 1, null, false, false, false);
		AxisSettings sticks = new AxisSettings();
		// Collective fully down, so the helicopter stays on the triangles while it settles.
		sticks.setPitch(-1.0f);
		heli.setInput(sticks);
		// The position height at which the model stands on a surface at 1.0.
		float standing = 1.0f - heli.getOffsetY();
		heli.setPosition(21.0f, standing + 0.01f, 21.0f);
		PhysicsTestSupport.run(3.0f);
		assertTrue("ball on the triangles: " + ball.getPosition(), Math.abs(ball.getPosition().getY() - 1.2f) < 0.03f);
		assertTrue("helicopter on the triangles: " + heli.getPosition(), Math.abs(heli.getPosition().getY() - standing) < 0.05f);
		assertTrue(heli.isGrounded());
		assertFalse(heli.isCrashed());
	}

	@Test
	public void hardLandingCrashes()
	{
		Helicopter heli = new Helicopter(PhysicsTestSupport.model("heli.xml"), 1, null, false, false, false);
		// Dropped from 4 m onto the ground plane.
		heli.setPosition(20.0f, 4.0f, 20.0f);
		PhysicsTestSupport.run(2.0f);
		assertTrue(heli.isGrounded());
		assertTrue("crashed", heli.isCrashed());
	}

	@Test
	public void rotorStrikesAWall()
	{
		Helicopter heli = new Helicopter(PhysicsTestSupport.model("heli.xml"), 1, null, false, false, false);
		heli.setPosition(20.0f, 1.25f, 20.0f);
		// Checks with no obstacle first, so a later crash is due to the added triangle.
		ContactSolver.getInstance().solve(true);
		assertFalse("free", heli.isCrashed());
		// a wall 0.4 m beside the mast, inside the disc
		ContactSolver.getInstance().addContact(new CollisionTriangle(20.4f, 0.0f, 18.0f, 20.4f, 4.0f, 18.0f, 20.4f, 0.0f, 22.0f, 0.0f, 0.0f, 0.0f, true, 0.0f, 1.0f, 0.5f, true));
		ContactSolver.getInstance().solve(true);
		assertTrue("struck", heli.isCrashed());
	}

	@Test
	public void rotorStrikesATriangleByItsThirdEdge()
	{
		Helicopter heli = new Helicopter(PhysicsTestSupport.model("heli.xml"), 1, null, false, false, false);
		heli.setPosition(20.0f, 1.25f, 20.0f);
		// only the edge from B to C crosses the disc (hub at 1.5 m, radius 0.675 m)
		ContactSolver.getInstance().addContact(new CollisionTriangle(20.3f, 3.0f, 22.0f, 20.3f, 1.0f, 20.3f, 20.3f, 2.0f, 20.3f, 0.0f, 0.0f, 0.0f, false, 0.0f, 1.0f, 0.5f, true));
		ContactSolver.getInstance().solve(true);
		assertTrue("struck", heli.isCrashed());
	}

	@Test
	public void rotorStrikesTheEndOfALongWall()
	{
		Helicopter heli = new Helicopter(PhysicsTestSupport.model("heli.xml"), 1, null, false, false, false);
		heli.setPosition(20.0f, 1.25f, 20.0f);
		// 20 m long, its end 0.5 m from the hub: the centre lies 10.3 m away
		ContactSolver.getInstance().addContact(new CollisionTriangle(20.4f, 0.0f, 20.3f, 20.4f, 3.0f, 20.3f, 20.4f, 0.0f, 40.3f, 0.0f, 0.0f, 0.0f, true, 0.0f, 1.0f, 0.5f, true));
		ContactSolver.getInstance().solve(true);
		assertTrue("struck", heli.isCrashed());
	}
}
