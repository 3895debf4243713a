/*
 * Holds a Vector of Vectors; getGroups returns the held Vector itself, so caller changes reach it.
 */
package app.physics.rope;

import java.util.Vector;

public final class ItemList
{
  private Vector items = new Vector();
  
  public final void clear()
  {
    items.clear();
  }
  
  public final Vector getGroups()
  {
    return items;
  }
  
  public final void add(Vector item)
  {
    items.add(item);
  }
}
