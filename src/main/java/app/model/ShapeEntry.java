/*
 * Holds a shape's name, path and group id, all written together by set.
 */
package app.model;

public final class ShapeEntry {

    protected String name;
    protected String path;
    protected int group;

    public final void set(String name, String path, int group) {
		this.name = name;
		this.path = path;
		this.group = group;
    }
}
