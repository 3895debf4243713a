package app.physics.control;

/**
 * The size of a model, which the trainings scale their distances with.
 */
public interface HelicopterSpec
{
	/** the scale of the model */
	public abstract float getScale();

	/** the diameter of the model in m */
	public abstract float getSize();
}
