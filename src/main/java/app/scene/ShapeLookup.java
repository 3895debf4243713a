package app.scene;

import java.util.Vector;

/**
 * Finds the shapes of a model by name.
 * 
 * 
 */
public interface ShapeLookup 
{

	/**
	 * Returns all shapes of the given name.
	 * @param name
	 * @return <B>Vector</B> of Shape3D
	 */
	Vector getShapes(String name);
	
}
