package app.physics.rope;

import java.util.List;

import org.openmali.vecmath2.Tuple3f;

public abstract interface Primitive
{
	public abstract List getChildren();
	
	public abstract void setPosition(Tuple3f position);
	
	public abstract float[] getVertices();
	
	public abstract float getRadius();
}
