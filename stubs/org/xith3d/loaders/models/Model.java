/* Stand-in for Xith3D's Model: a group holding the shapes a model file was loaded into, one named Shape3D per group of the file (the real library is not served by any registry). */
package org.xith3d.loaders.models;

import java.util.ArrayList;
import java.util.List;

import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

public class Model extends Group {
    /* A shape carrying the name of the model group it was made from. */
    static final class NamedShape extends Shape3D {
        NamedShape(String name, Geometry geometry, Appearance appearance) {
            super(geometry, appearance);
            setName(name);
        }
    }

    private final List<Shape3D> shapes = new ArrayList<>();

    Model() {
    }

    /* Adds a shape as a child and to the shape list. */
    final void addShape(Shape3D shape) {
        this.shapes.add(shape);
        addChild(shape);
    }

    public final Shape3D[] getShapes() {
        return this.shapes.toArray(new Shape3D[0]);
    }

    public final Shape3D getShape(int index) {
        return this.shapes.get(index);
    }

    public final int getShapesCount() {
        return this.shapes.size();
    }

    /* A new model with new shapes (same names) that share this model's geometries and appearances. */
    public final Model getSharedInstance() {
        Model copy = new Model();
        for (Shape3D shape : this.shapes) {
            copy.addShape(new NamedShape(shape.getName(), shape.getGeometry(), shape.getAppearance()));
        }
        return copy;
    }
}
