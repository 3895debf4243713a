package app.physics;

import java.io.File;

import app.physics.rope.ContactSolver;
import app.plasma.world.PhysicsSystem;

/**
 * Sets up an empty world with a ground plane at y = 0 and runs the physics step.
 */
final class PhysicsTestSupport
{
	private PhysicsTestSupport()
	{
	}

	static void emptyWorld()
	{
		// Set before any singleton below is fetched, so program.userdir already names a folder
		// under java.io.tmpdir.
		System.setProperty("program.userdir", System.getProperty("java.io.tmpdir") + File.separator + "physics-test-user");
		ContactSolver solver = ContactSolver.getInstance();
		solver.reset();
		solver.clearPlanes();
		solver.clearMeshes();
		solver.clearContacts();
		solver.setMode(0);
		// Point (0, 0, 0) with normal (0, 1, 0), the same point-then-normal order as the wall in
		// RopeTest.
		solver.addPlane(0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
		// lets the physics step drop the bodies of earlier tests
		PhysicsSystem.getInstance().step(0.0f);
	}

	static void run(float seconds)
	{
		// The float sum drifts, so a span may take one step more or less than seconds / 0.01.
		// run(0.01f) is exactly one step.
		for (float t = 0.0f; t < seconds; t += 0.01f)
		{
			PhysicsSystem.getInstance().step(0.01f);
		}
	}

	static String model(String name)
	{
		// Relative to the working directory, so tests must run from the project root.
		return new File("src/test/resources/physics/" + name).getAbsolutePath();
	}
}
