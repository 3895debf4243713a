/*
 * Declares a node with a child list, a center written into the caller's tuple, bounds and squared
 * radius.
 */
package app.physics.rope;

import java.util.List;

import org.openmali.vecmath2.Tuple3f;

public abstract interface Primitive
{
	public abstract List getChildren();
	
	public abstract void getCenter(Tuple3f position);
	
	public abstract float[] getBounds();
	
	public abstract float getRadiusSquared();
}
