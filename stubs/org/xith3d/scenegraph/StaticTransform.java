/* Stand-in for Xith3D's StaticTransform: bakes a rotation or translation into a shape's vertex data (the real library is not served by any registry). */
package org.xith3d.scenegraph;

public final class StaticTransform {
    private StaticTransform() {
    }

    public static <S extends Shape3D> S rotateX(S shape, float angle) {
        Transform3D t = new Transform3D();
        t.rotX(angle);
        return apply(shape, t);
    }

    public static <S extends Shape3D> S rotateY(S shape, float angle) {
        Transform3D t = new Transform3D();
        t.rotY(angle);
        return apply(shape, t);
    }

    public static <S extends Shape3D> S translate(S shape, float x, float y, float z) {
        Transform3D t = new Transform3D();
        t.setTranslation(x, y, z);
        return apply(shape, t);
    }

    private static <S extends Shape3D> S apply(S shape, Transform3D t) {
        Geometry geometry = shape.getGeometry();
        if (geometry != null) {
            geometry.transform(t);
        }
        return shape;
    }
}
