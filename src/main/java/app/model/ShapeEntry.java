package app.model;

public final class ShapeEntry {

    protected String name;
    protected String path;
    protected int index;

    public final void set(String n, String p, int i) {
		this.name = n;
		this.path = p;
		this.index = i;
    }
}
