package app.plasma.world;

import java.util.Vector;

import app.heli.control.Collider;
import app.physics.rope.Collidable;
import app.physics.rope.ContactSolver;

/**
 * The physics step. Time is cut into steps of 1 ms; each step runs the contact solver, moves the ropes, then
 * integrates every body. Bodies enter when they are built and leave once the contact solver has dropped them.
 */
public final class PhysicsSystem
{
	/** the fixed time step, s */
	public static final float STEP = 0.001f;
	/** the most steps made for one call, so that a stall is not caught up with */
	private static final int MAX_STEPS = 100;

	private static PhysicsSystem instance = null;

	private HeliRenderLoop engine;
	private Vector bodies = new Vector();
	private float remainder;

	private PhysicsSystem()
	{
	}

	public static PhysicsSystem getInstance()
	{
		if (instance == null)
		{
			instance = new PhysicsSystem();
		}
		return instance;
	}

	public final void setEngine(HeliRenderLoop engine)
	{
		this.engine = engine;
	}

	/** enters a body into the step */
	public final synchronized void add(Collider body)
	{
		// Adding a body twice has no effect.
		if (!this.bodies.contains(body))
		{
			this.bodies.add(body);
		}
	}

	/**
	 * Advances the physics by the given time: as many fixed steps as it holds, the rest carried to the next call.
	 * @param seconds the time passed since the last call
	 */
	public final synchronized void step(float seconds)
	{
		this.remainder += seconds;
		// E.g. 0.0035 s gives 3 steps, and 0.0005 s carries to the next call.
		int steps = (int) (this.remainder / STEP);
		// Above 100 steps (0.1 s) the rest is dropped rather than carried.
		if (steps > MAX_STEPS)
		{
			steps = MAX_STEPS;
			this.remainder = 0.0f;
		}
		else
		{
			this.remainder -= steps * STEP;
		}
		ContactSolver solver = ContactSolver.getInstance();
		// Backwards, so remove(i) does not skip the next body.
		for (int i = this.bodies.size() - 1; i >= 0; i--)
		{
			Collider body = (Collider) this.bodies.get(i);
			// A null response means the contact solver has dropped the body; its sweepers go with
			// it.
			if (body.getResponse() == null)
			{
				this.bodies.remove(i);
				solver.removeSweepers(body);
			}
		}
		// The order within a step is contacts, then ropes, then bodies.
		for (int s = 0; s < steps; s++)
		{
			solver.solve(true);
			Vector ropes = solver.getDeformables();
			for (int i = 0; i < ropes.size(); i++)
			{
				// Only deformables that are Collidable get stepped.
				if (ropes.get(i) instanceof Collidable)
				{
					((Collidable) ropes.get(i)).step();
				}
			}
			for (int i = 0; i < this.bodies.size(); i++)
			{
				((Collider) this.bodies.get(i)).update(true, s, steps);
			}
		}
	}
}
