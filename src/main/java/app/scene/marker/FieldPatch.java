/*
 * Builds a square, open-topped box marker of red textured walls that sits on the terrain at a
 * given ground position, and serves it as a collision primitive. The constructor does everything
 * in one pass: it picks the box size from the type, centres the box on the terrain height, and
 * derives the bounding sphere and the axis-aligned bounds. It then builds the visible walls and,
 * when shadows are on in the settings, a black copy wrapped in an AxisTransform. Finally it builds
 * four world-space collision triangles from the same placement matrix. The getters only return
 * what the constructor stored.
 */
package app.scene.marker;

import app.model.AxisTransform;
import app.physics.rope.CollisionTriangle;
import app.physics.rope.Primitive;
import app.plasma.util.HeightMap;
import app.plasma.world.HeliRenderLoop;
import app.settings.Settings;
import app.ui.menu.MainFrame;

import java.util.List;
import java.util.Vector;

import org.jagatoo.opengl.enums.TestFunction;
import org.openmali.FastMath;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector4f;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.StaticTransform;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.primitives.Rectangle;

public final class FieldPatch implements Primitive {
    private TransformGroup transformGroup;
    private AxisTransform shadowTransform = null;
    private HeliRenderLoop world;
    /**
     * Axis-aligned box stored as {minX, maxX, minY, maxY, minZ, maxZ} in world space, built once
     * in the constructor.
     */
    private float[] bounds;
    /**
     * Squared distance from the centre to a top corner, so callers can compare it against squared
     * distances without a square root.
     */
    private float radiusSquared;
    /**
     * Holds exactly four CollisionTriangle entries, one per wall, each with an outward unit
     * normal.
     */
    private Vector collisionTriangles;
    private Group fieldGroup;
    private Group shadowGroup;
    private Group rootGroup;
    private Point3f center = new Point3f();
    private float bottomWidth;
    private float topWidth;
    private float height;
    private boolean highlighted;

    /**
     * The type sets the size: 0 gives a 1.0 by 0.3 box, 1 gives 1.25 by 0.4, and 2 gives 1.5 by
     * 0.5. Any other value leaves topWidth, bottomWidth and height at zero. The y argument is a
     * ground-plane coordinate and becomes the world Z, not the height.
     */
    public FieldPatch(HeliRenderLoop world, float x, float y, int type) {
        switch (type) {
            case 0:
                this.topWidth = 1.0f;
                this.bottomWidth = 1.0f;
                this.height = 0.3f;
                this.highlighted = false;
                break;
            case 1:
                this.topWidth = 1.25f;
                this.bottomWidth = 1.25f;
                this.height = 0.4f;
                this.highlighted = false;
                break;
            case 2:
                this.topWidth = 1.5f;
                this.bottomWidth = 1.5f;
                this.height = 0.5f;
                this.highlighted = false;
                break;
            default:
                break;
        }
        // Raises the centre by half the height so the box's bottom face rests on the terrain
        // height sampled at (x, y).
        this.center.set(x, HeightMap.heightAt(x, y) + (this.height / 2.0f), y);
        // This is half the height squared plus half the top width squared, which is the squared
        // distance to a top corner. For type 0: 0.09 * 0.25 + 1.0 * 0.5 = 0.5225, a radius of
        // about 0.72.
        this.radiusSquared = (this.height * this.height * 0.25f) + (this.topWidth * this.topWidth * 0.5f);
        float maxWidth = this.topWidth;
        if (this.bottomWidth > maxWidth) {
            maxWidth = this.bottomWidth;
        }
        this.bounds = new float[6];
        // With type 1 at x = 10, the X bounds are 10 - 0.625 = 9.375 and 10.625. Bounds 4 and 5
        // use y because that argument is the Z axis here.
        this.bounds[0] = x - (maxWidth / 2.0f);
        this.bounds[1] = x + (maxWidth / 2.0f);
        this.bounds[2] = this.center.getY() - (this.height / 2.0f);
        this.bounds[3] = this.center.getY() + (this.height / 2.0f);
        this.bounds[4] = y - (maxWidth / 2.0f);
        this.bounds[5] = y + (maxWidth / 2.0f);
        this.world = world;
        this.rootGroup = new Group();
        this.transformGroup = new TransformGroup();
        Transform3D placement = new Transform3D();
        // The placement holds only a translation to the centre, so the box is never rotated and
        // every local corner maps to world space by a plain offset.
        placement.setTranslation(this.center);
        this.rootGroup.addChild(this.transformGroup);
        this.fieldGroup = buildFieldGroup(false);
        this.transformGroup.addChild(this.fieldGroup);
        // The transform must be set before the shadow copies it and before the collision code
        // reads its matrix. Both of those steps use this placement.
        this.transformGroup.setTransform(placement);
        this.transformGroup.updateTransform();
        if (Settings.getInstance().isShadowsEnabled()) {
            this.shadowGroup = buildFieldGroup(true);
            TransformGroup projectionGroup = new TransformGroup();
            TransformGroup placementGroup = new TransformGroup();
            placementGroup.addChild(this.shadowGroup);
            projectionGroup.addChild(placementGroup);
            // The shadow copy is placed beside the visible box under rootGroup, not under
            // transformGroup. It receives its placement from copyTransformFrom on the next line
            // instead of inheriting it.
            this.shadowTransform = new AxisTransform(projectionGroup, placementGroup, null, (byte) 0, (byte) 0, HeightMap.getBaseHeight(), this.world.getAirport().getPosition());
            this.shadowTransform.copyTransformFrom(this.transformGroup);
            this.rootGroup.addChild(this.shadowTransform.getObjectGroup());
        } else {
            this.shadowTransform = null;
        }
        // Four collision triangles, one per side, each from a bottom corner to the top edge.
        this.collisionTriangles = new Vector();
        // The corners below are given in box-local coordinates and moved into world space with
        // this matrix, so the triangles line up with the drawn walls.
        Matrix4f matrix = this.transformGroup.getTransform().getMatrix4f();
        // corner is scratch reused for every local point. bottom, firstTop and secondTop are
        // overwritten for each wall.
        Vector4f bottom = Vector4f.fromPool();
        Vector4f firstTop = Vector4f.fromPool();
        Vector4f secondTop = Vector4f.fromPool();
        Vector4f corner = Vector4f.fromPool();
        corner.set((-this.bottomWidth) / 2.0f, (-this.height) / 2.0f, (-this.bottomWidth) / 2.0f, 1.0f);
        matrix.transform(corner, bottom);
        corner.set((-this.topWidth) / 2.0f, this.height / 2.0f, (-this.topWidth) / 2.0f, 1.0f);
        matrix.transform(corner, firstTop);
        corner.set((-this.topWidth) / 2.0f, this.height / 2.0f, this.topWidth / 2.0f, 1.0f);
        matrix.transform(corner, secondTop);
        // This is the -X wall. The vertex order makes createTriangle's cross product point
        // outward. With equal widths, (bottom - firstTop) = (0, -h, 0) and (secondTop - firstTop)
        // = (0, 0, w), which gives a normal of (-h*w, 0, 0).
        this.collisionTriangles.add(createTriangle(firstTop.getX(), firstTop.getY(), firstTop.getZ(), bottom.getX(), bottom.getY(), bottom.getZ(), secondTop.getX(), secondTop.getY(), secondTop.getZ(), true));
        corner.set(this.bottomWidth / 2.0f, (-this.height) / 2.0f, (-this.bottomWidth) / 2.0f, 1.0f);
        matrix.transform(corner, bottom);
        corner.set(this.topWidth / 2.0f, this.height / 2.0f, (-this.topWidth) / 2.0f, 1.0f);
        matrix.transform(corner, firstTop);
        corner.set(this.topWidth / 2.0f, this.height / 2.0f, this.topWidth / 2.0f, 1.0f);
        matrix.transform(corner, secondTop);
        // This is the +X wall. Both top corners are listed before the bottom corner, which flips
        // the cross product to (+h*w, 0, 0) so the normal still faces outward.
        this.collisionTriangles.add(createTriangle(firstTop.getX(), firstTop.getY(), firstTop.getZ(), secondTop.getX(), secondTop.getY(), secondTop.getZ(), bottom.getX(), bottom.getY(), bottom.getZ(), true));
        corner.set((-this.bottomWidth) / 2.0f, (-this.height) / 2.0f, (-this.bottomWidth) / 2.0f, 1.0f);
        matrix.transform(corner, bottom);
        corner.set((-this.topWidth) / 2.0f, this.height / 2.0f, (-this.topWidth) / 2.0f, 1.0f);
        matrix.transform(corner, firstTop);
        corner.set(this.topWidth / 2.0f, this.height / 2.0f, (-this.topWidth) / 2.0f, 1.0f);
        matrix.transform(corner, secondTop);
        // This is the -Z wall. Here (secondTop - firstTop) = (w, 0, 0) and (bottom - firstTop) =
        // (0, -h, 0), so the normal is (0, 0, -h*w).
        this.collisionTriangles.add(createTriangle(firstTop.getX(), firstTop.getY(), firstTop.getZ(), secondTop.getX(), secondTop.getY(), secondTop.getZ(), bottom.getX(), bottom.getY(), bottom.getZ(), true));
        corner.set((-this.bottomWidth) / 2.0f, (-this.height) / 2.0f, this.bottomWidth / 2.0f, 1.0f);
        matrix.transform(corner, bottom);
        corner.set((-this.topWidth) / 2.0f, this.height / 2.0f, this.topWidth / 2.0f, 1.0f);
        matrix.transform(corner, firstTop);
        corner.set(this.topWidth / 2.0f, this.height / 2.0f, this.topWidth / 2.0f, 1.0f);
        matrix.transform(corner, secondTop);
        // This is the +Z wall. It uses the same order as the -X wall, and the cross of (0, -h, 0)
        // with (w, 0, 0) gives (0, 0, +h*w).
        this.collisionTriangles.add(createTriangle(firstTop.getX(), firstTop.getY(), firstTop.getZ(), bottom.getX(), bottom.getY(), bottom.getZ(), secondTop.getX(), secondTop.getY(), secondTop.getZ(), true));
    }

    /**
     * Returns four bottomWidth-by-height rectangles arranged as the side walls of a box around the
     * local origin, with no top or bottom. When isShadow is true the walls are all black and carry
     * no extra rendering attributes. Otherwise they are red with white specular and use the
     * alpha-test attributes.
     */
    private Group buildFieldGroup(boolean isShadow) {
        Texture2D texture = TextureLoader.getInstance().loadTexture(MainFrame.class.getResource("/wfliege.png"), Texture.MipmapMode.MULTI_LEVEL_MIPMAP);
        Material material = new Material();
        if (isShadow) {
            material.setDiffuseColor(Colorf.BLACK);
            material.setAmbientColor(Colorf.BLACK);
            material.setSpecularColor(Colorf.BLACK);
        } else {
            material.setDiffuseColor(0.8f, 0.0f, 0.0f);
            material.setAmbientColor(0.8f, 0.0f, 0.0f);
            material.setSpecularColor(1.0f, 1.0f, 1.0f);
        }
        Group group = new Group();
        Rectangle plusZ = new Rectangle(this.bottomWidth, this.height, texture);
        // Each wall is first pushed half a width out along +Z and then rotated about Y. Rotating
        // after the push swings the wall around the origin to 0, 90, 180 or -90 degrees. Reversing
        // the order would only spin each wall in place at +Z.
        StaticTransform.translate(plusZ, 0.0f, 0.0f, this.bottomWidth / 2.0f);
        plusZ.setTexture(texture);
        Rectangle plusX = new Rectangle(this.bottomWidth, this.height, texture);
        StaticTransform.translate(plusX, 0.0f, 0.0f, this.bottomWidth / 2.0f);
        StaticTransform.rotateY(plusX, 1.5707964f);
        Rectangle minusZ = new Rectangle(this.bottomWidth, this.height, texture);
        StaticTransform.translate(minusZ, 0.0f, 0.0f, this.bottomWidth / 2.0f);
        StaticTransform.rotateY(minusZ, 3.1415927f);
        Rectangle minusX = new Rectangle(this.bottomWidth, this.height, texture);
        StaticTransform.translate(minusX, 0.0f, 0.0f, this.bottomWidth / 2.0f);
        StaticTransform.rotateY(minusX, -1.5707964f);
        plusZ.getAppearance(true).setMaterial(material);
        plusX.getAppearance(true).setMaterial(material);
        minusZ.getAppearance(true).setMaterial(material);
        minusX.getAppearance(true).setMaterial(material);
        if (!isShadow) {
            // Only the visible walls get these attributes: depth testing on, depth writes off, and
            // an alpha test that keeps fragments whose alpha is greater than 0.001. One instance
            // is shared by all four walls.
            RenderingAttributes renderingAttributes = new RenderingAttributes(true, false, 0.001f, TestFunction.GREATER);
            plusZ.getAppearance().setRenderingAttributes(renderingAttributes);
            plusX.getAppearance().setRenderingAttributes(renderingAttributes);
            minusZ.getAppearance().setRenderingAttributes(renderingAttributes);
            minusX.getAppearance().setRenderingAttributes(renderingAttributes);
        }
        group.addChild(plusZ);
        group.addChild(plusX);
        group.addChild(minusZ);
        group.addChild(minusX);
        return group;
    }

    public final Group getRootGroup() {
        return this.rootGroup;
    }

    /**
     * Returns the stored Vector itself, so changes a caller makes to it affect this patch's
     * collision set.
     */
    public final List getChildren() {
        return this.collisionTriangles;
    }

    /**
     * Copies the centre into the caller's tuple rather than handing out the internal point.
     */
    public final void getCenter(Tuple3f position) {
        position.set(this.center);
    }

    public final float getRadiusSquared() {
        return this.radiusSquared;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public final float[] getBounds() {
        return this.bounds;
    }

    /**
     * Computes the face normal as the cross product (p2 - p1) x (p3 - p1), so the vertex order
     * decides which side the normal faces. The normal is divided by its length to make it unit
     * length.
     */
    private static CollisionTriangle createTriangle(float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, boolean serializeCenter) {
        float vx1 = x2 - x1;
        float vy1 = y2 - y1;
        float vz1 = z2 - z1;
        float vx2 = x3 - x1;
        float vy2 = y3 - y1;
        float vz2 = z3 - z1;
        float px = (vy1 * vz2) - (vy2 * vz1);
        float py = (vz1 * vx2) - (vz2 * vx1);
        float pz = (vx1 * vy2) - (vx2 * vy1);
        // The cross product's length is twice the triangle's area. For a type 0 wall with (0,
        // -0.3, 0) x (0, 0, 1.0), the length is 0.3. A degenerate triangle would give zero here.
        float len = FastMath.sqrt((px * px) + (py * py) + (pz * pz));
        // The argument after serializeCenter is 0.01 times the square root of that length. For the
        // type 0 wall that is about 0.01 * 0.548 = 0.0055.
        return new CollisionTriangle(x1, y1, z1, x2, y2, z2, x3, y3, z3, px / len, py / len, pz / len, serializeCenter, 0.01f * FastMath.sqrt(len), 1.0f, 1.0f, false);
    }
}
