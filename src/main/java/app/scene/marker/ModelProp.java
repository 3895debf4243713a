/*
 * Places a loaded 3D model in the scene at a position and a yaw angle, and lets physics code query
 * it as a collision primitive. The constructor shares one loaded model per path through the
 * caller's modelCache map and optionally retextures named shapes. It optionally inserts a rotation
 * group that aimAt turns toward a point, and optionally adds a flat-coloured shadow copy through
 * AxisTransform. calculateBounds must be called separately. It builds the world-space collision
 * triangles, the centre, the radius and the bounds, and until it runs those fields stay null or
 * zero. If the model cannot be loaded, getRootGroup returns null.
 */
package app.scene.marker;

import app.model.AxisTransform;
import app.model.LampNode;
import app.physics.rope.CollisionTriangle;
import app.physics.rope.Primitive;
import app.plasma.util.HeightMap;
import app.plasma.util.ShapeTextureManager;
import app.plasma.world.HeliRenderLoop;
import app.resources.ModelCache;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.jagatoo.opengl.enums.TestFunction;
import org.openmali.FastMath;
import org.openmali.spatial.polygons.Triangle;
import org.openmali.vecmath2.AxisAngle3f;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.xith3d.loaders.models.Model;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.TextureImage;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.TriangleArray;

public final class ModelProp implements Primitive {
    private TransformGroup transformGroup;
    /**
     * These are non-null only when the constructor's rotates flag was set. aimAt changes
     * rotationAxis in place and pushes it into this group.
     */
    private TransformGroup rotationGroup = null;
    private AxisAngle3f rotationAxis = null;
    private String modelPath;
    private AxisTransform shadowTransform = null;
    private boolean touchable;
    private Model model;
    private Group shadowModel;
    private Group rootGroup;
    /**
     * physicsSize, physicsDepth, physicsOffsetY and touchable are passed unchanged into every
     * CollisionTriangle made by calculateBounds.
     */
    private float physicsSize;
    private float physicsDepth;
    private float physicsOffsetY;
    private boolean calculateCollisionTriangles;
    /**
     * Holds the same yaw in radians that the placement transform uses, so transformPoint can
     * reproduce the placement without reading the scene graph.
     */
    private float yAngle;
    /**
     * These repeat the placement translation for the same reason transformPoint needs yAngle.
     */
    private float positionX;
    private float positionY;
    private float positionZ;
    private Vector collisionTriangles;
    private Point3f center;
    private float radiusSquared;
    private float[] bounds;

    /**
     * modelCache maps a model path to the first loaded model for that path. Later props with the
     * same path use a shared instance of it. visualModelCache does the same for the shadow copy
     * built in setupPhysics.
     */
    public ModelProp(HeliRenderLoop loop, float x, float y, float z, float yAngleDegrees, boolean addPhysics, boolean rotates, String modelPath, boolean calculateCollisionTriangles, float physicsSize, float physicsDepth, float physicsOffsetY, boolean touchable, LampNode lampNode, HashMap modelCache, HashMap visualModelCache, String shapeFilterName, String[] textures, int uvMode, String zipPrefix, boolean depthBufferWrite) {
        this.modelPath = modelPath;
        this.physicsSize = physicsSize;
        this.physicsDepth = physicsDepth;
        this.calculateCollisionTriangles = calculateCollisionTriangles;
        // Converts degrees to radians. For example, 90 degrees gives about 1.5708.
        this.yAngle = yAngleDegrees * 3.1415927f / 180.0f;
        this.physicsOffsetY = physicsOffsetY;
        this.touchable = touchable;
        this.positionX = x;
        this.positionY = y;
        this.positionZ = z;
        this.rootGroup = new Group();
        this.transformGroup = new TransformGroup();
        Transform3D placement = new Transform3D();
        placement.setRotation(new AxisAngle3f(0.0f, 1.0f, 0.0f, yAngleDegrees * 3.1415927f / 180.0f));
        placement.setTranslation(x, y, z);
        this.rootGroup.addChild(this.transformGroup);
        // Only the first prop for a path loads from disk. A failed load is not cached, so the next
        // prop with that path tries again.
        if (modelCache.containsKey(modelPath)) {
            this.model = ((Model) modelCache.get(modelPath)).getSharedInstance();
        } else {
            ModelCache.getInstance();
            this.model = ModelCache.loadModel(modelPath);
            if (this.model != null) {
                modelCache.put(modelPath, this.model);
            }
        }
        if (shapeFilterName != null && this.model != null) {
            Shape3D[] shapes = this.model.getShapes();
            Shape3D[] matchingShapes = filterShapesByName(shapes, shapeFilterName);
            if (matchingShapes.length > 0) {
                // Rewrites the caller's textures array in place, adding zipPrefix to each entry
                // that does not start with "http". Passing the same array to a second prop would
                // prefix its entries again. This only runs when at least one shape matches the
                // filter name.
                for (int i = 0; i < textures.length; i++) {
                    if (!textures[i].startsWith("http")) {
                        textures[i] = new StringBuilder(String.valueOf(zipPrefix)).append(textures[i]).toString();
                    }
                }
                ShapeTextureManager.getInstance().applyTextures(matchingShapes, textures, uvMode);
            }
        }
        if (this.model != null) {
            // Runs before the model is attached and after the optional retexture, so the alpha
            // check sees any textures that were just applied.
            applyAlphaAttributes();
            // The rotation group sits between the placement and the model. Its yaw is applied
            // inside the placement frame, so it adds to yAngle rather than replacing it.
            if (rotates) {
                this.rotationGroup = new TransformGroup();
                Transform3D rotation = new Transform3D();
                this.rotationAxis = new AxisAngle3f(0.0f, 1.0f, 0.0f, 0.0f);
                rotation.setRotation(this.rotationAxis);
                this.rotationGroup.setTransform(rotation);
                this.transformGroup.addChild(this.rotationGroup);
                this.rotationGroup.addChild(this.model);
            } else {
                this.transformGroup.addChild(this.model);
            }
            // The placement must be set before setupPhysics, because the shadow copies this
            // transform.
            this.transformGroup.setTransform(placement);
            this.transformGroup.updateTransform();
            if (addPhysics) {
                setupPhysics(lampNode, visualModelCache);
            } else {
                this.shadowTransform = null;
            }
            // When this flag is true, depth-buffer writes are turned off on every shape of the
            // model.
            if (depthBufferWrite) {
                Shape3D[] shapes = this.model.getShapes();
                for (int i = 0; i < shapes.length; i++) {
                    shapes[i].getAppearance(true).getRenderingAttributes(true).setDepthBufferWriteEnabled(false);
                }
                return;
            }
            return;
        }
        // This is reached only when the model is null. Setting rootGroup to null tells callers
        // there is nothing to attach.
        System.out.println(new StringBuilder("Can't read file ").append(modelPath).toString());
        this.rootGroup = null;
    }

    /**
     * Gives alpha-test attributes only to shapes whose texture's first image has an alpha channel.
     * Shapes with no texture, or with a texture but no first image, keep their current attributes.
     */
    private void applyAlphaAttributes() {
        // The values are depth test on, depth write on, and an alpha test keeping alpha greater
        // than 0.001. One instance is shared by every matching shape.
        RenderingAttributes renderingAttributes = new RenderingAttributes(true, true, 0.001f, TestFunction.GREATER);
        for (int i = 0; i < this.model.getShapesCount(); i++) {
            Shape3D shape = this.model.getShape(i);
            Appearance appearance = shape.getAppearance();
            boolean hasAlpha = false;
            Texture texture = appearance.getTexture();
            if (texture != null) {
                TextureImage image = texture.getImage(0);
                if (image == null) {
                    hasAlpha = false;
                } else {
                    hasAlpha = image.hasAlpha();
                }
            }
            if (hasAlpha) {
                appearance.setRenderingAttributes(renderingAttributes);
            }
        }
    }

    public final Group getRootGroup() {
        return this.rootGroup;
    }

    /**
     * Builds the shadow, not collision data. A separate copy of the model is loaded so that
     * clearing its textures and colours does not change the displayed model.
     */
    private void setupPhysics(LampNode lampNode, HashMap visualModelCache) {
        // On the first use of a path, the fresh copy gets a gray ambient colour, black diffuse,
        // specular and emissive colours, and no texture or transparency. That copy is then stored
        // for later props.
        if (!visualModelCache.containsKey(this.modelPath)) {
            ModelCache.getInstance();
            Model loadedModel = ModelCache.loadModel(this.modelPath);
            this.shadowModel = loadedModel;
            for (Shape3D shape : loadedModel.getShapes()) {
                Appearance appearance = shape.getAppearance(true);
                Material material = appearance.getMaterial(true);
                material.setAmbientColor(Colorf.GRAY80);
                material.setDiffuseColor(Colorf.BLACK);
                material.setSpecularColor(Colorf.BLACK);
                material.setEmissiveColor(Colorf.BLACK);
                appearance.setTexture((Texture) null);
                appearance.setTransparencyAttributes(null);
            }
            visualModelCache.put(this.modelPath, (Model) this.shadowModel);
        } else {
            // Later props with the same path reuse the stored copy through a shared instance.
            this.shadowModel = ((Model) visualModelCache.get(this.modelPath)).getSharedInstance();
        }
        TransformGroup projectionGroup = new TransformGroup();
        TransformGroup placementGroup = new TransformGroup();
        placementGroup.addChild(this.shadowModel);
        projectionGroup.addChild(placementGroup);
        // The shadow is built from the lamp node's position and the base terrain height. It is
        // placed by copying the model's placement on the next line.
        this.shadowTransform = new AxisTransform(projectionGroup, placementGroup, null, (byte) 0, (byte) 0, HeightMap.getBaseHeight(), lampNode.getPosition());
        this.shadowTransform.copyTransformFrom(this.transformGroup);
        this.rootGroup.addChild(this.shadowTransform.getObjectGroup());
    }

    /**
     * Does nothing unless calculateCollisionTriangles was set, and in that case getChildren,
     * getCenter and getBounds stay null. Otherwise it replaces collisionTriangles with one
     * triangle per triangle of positive area in every shape, in world space. It also tracks the
     * min and max of their vertices. The rotation group's angle is not applied.
     */
    public final void calculateBounds() {
        if (!this.calculateCollisionTriangles) {
            return;
        }
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float maxZ = -Float.MAX_VALUE;
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float minZ = Float.MAX_VALUE;
        this.collisionTriangles = new Vector();
        Tuple3f vertex0Transformed = Tuple3f.fromPool();
        Tuple3f vertex1Transformed = Tuple3f.fromPool();
        Tuple3f vertex2Transformed = Tuple3f.fromPool();
        Tuple3f vertex0 = Tuple3f.fromPool();
        Tuple3f vertex1 = Tuple3f.fromPool();
        Tuple3f vertex2 = Tuple3f.fromPool();
        Triangle triangle = new Triangle();
        for (int i = 0; i < this.model.getShapesCount(); i++) {
            // An exception from a shape, such as geometry that is not a TriangleArray, is printed
            // and ends only that shape. Triangles already added from it stay, and the loop moves
            // on to the next shape.
            try {
                Shape3D shape = this.model.getShape(i);
                TriangleArray trianglearray = (TriangleArray) shape.getGeometry();
                for (int j = 0; j < trianglearray.getTriangleCount(); j++) {
                    trianglearray.getTriangle(j, triangle);
                    triangle.getVertexCoordA(vertex0);
                    triangle.getVertexCoordB(vertex1);
                    triangle.getVertexCoordC(vertex2);
                    transformPoint(vertex0Transformed, vertex0);
                    transformPoint(vertex1Transformed, vertex1);
                    transformPoint(vertex2Transformed, vertex2);
                    // The three zero arguments are the normal components, and serializeCenter is
                    // false.
                    CollisionTriangle collisionTriangle = new CollisionTriangle(vertex0Transformed.getX(), vertex0Transformed.getY(), vertex0Transformed.getZ(), vertex1Transformed.getX(), vertex1Transformed.getY(), vertex1Transformed.getZ(), vertex2Transformed.getX(), vertex2Transformed.getY(), vertex2Transformed.getZ(), 0.0f, 0.0f, 0.0f, false, this.physicsOffsetY, this.physicsSize, this.physicsDepth, this.touchable);
                    // Degenerate triangles are dropped and do not widen the bounds.
                    if (collisionTriangle.getArea() > 0.0f) {
                        this.collisionTriangles.add(collisionTriangle);
                        if (vertex0Transformed.getX() > maxX) {
                            maxX = vertex0Transformed.getX();
                        }
                        if (vertex1Transformed.getX() > maxX) {
                            maxX = vertex1Transformed.getX();
                        }
                        if (vertex2Transformed.getX() > maxX) {
                            maxX = vertex2Transformed.getX();
                        }
                        if (vertex0Transformed.getX() < minX) {
                            minX = vertex0Transformed.getX();
                        }
                        if (vertex1Transformed.getX() < minX) {
                            minX = vertex1Transformed.getX();
                        }
                        if (vertex2Transformed.getX() < minX) {
                            minX = vertex2Transformed.getX();
                        }
                        if (vertex0Transformed.getY() > maxY) {
                            maxY = vertex0Transformed.getY();
                        }
                        if (vertex1Transformed.getY() > maxY) {
                            maxY = vertex1Transformed.getY();
                        }
                        if (vertex2Transformed.getY() > maxY) {
                            maxY = vertex2Transformed.getY();
                        }
                        if (vertex0Transformed.getY() < minY) {
                            minY = vertex0Transformed.getY();
                        }
                        if (vertex1Transformed.getY() < minY) {
                            minY = vertex1Transformed.getY();
                        }
                        if (vertex2Transformed.getY() < minY) {
                            minY = vertex2Transformed.getY();
                        }
                        if (vertex0Transformed.getZ() > maxZ) {
                            maxZ = vertex0Transformed.getZ();
                        }
                        if (vertex1Transformed.getZ() > maxZ) {
                            maxZ = vertex1Transformed.getZ();
                        }
                        if (vertex2Transformed.getZ() > maxZ) {
                            maxZ = vertex2Transformed.getZ();
                        }
                        if (vertex0Transformed.getZ() < minZ) {
                            minZ = vertex0Transformed.getZ();
                        }
                        if (vertex1Transformed.getZ() < minZ) {
                            minZ = vertex1Transformed.getZ();
                        }
                        if (vertex2Transformed.getZ() < minZ) {
                            minZ = vertex2Transformed.getZ();
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println(new StringBuilder("Problems in shape no ").append(i).toString());
            }
        }
        if (this.collisionTriangles.size() > 0) {
            // The centre is the middle of the box. The radius is half the box diagonal, so
            // radiusSquared is a quarter of the squared diagonal. For a 2 by 2 by 1 box that is
            // 0.25 * (4 + 4 + 1) = 2.25, a radius of 1.5.
            this.center = new Point3f(0.5f * (minX + maxX), 0.5f * (minY + maxY), 0.5f * (minZ + maxZ));
            this.radiusSquared = 0.25f * ((((maxX - minX) * (maxX - minX)) + ((maxY - minY) * (maxY - minY))) + ((maxZ - minZ) * (maxZ - minZ)));
        }
        // bounds are stored as {minX, maxX, minY, maxY, minZ, maxZ}
        this.bounds = new float[6];
        this.bounds[0] = minX;
        this.bounds[1] = maxX;
        this.bounds[2] = minY;
        this.bounds[3] = maxY;
        this.bounds[4] = minZ;
        this.bounds[5] = maxZ;
        // The six pooled tuples are returned here. The Triangle is not pooled.
        Tuple3f.toPool(vertex0Transformed);
        Tuple3f.toPool(vertex1Transformed);
        Tuple3f.toPool(vertex2Transformed);
        Tuple3f.toPool(vertex0);
        Tuple3f.toPool(vertex1);
        Tuple3f.toPool(vertex2);
    }

    // Rotates the point around the Y axis and moves it to the prop's position.
    private void transformPoint(Tuple3f out, Tuple3f in) {
        // This matches a right-handed rotation about +Y. With yAngle = 90 degrees, the local point
        // (1, 0, 0) maps to x = 0, z = -1 before the offset is added.
        out.setZ((FastMath.cos(this.yAngle) * in.getZ()) - (FastMath.sin(this.yAngle) * in.getX()));
        out.setX((FastMath.sin(this.yAngle) * in.getZ()) + (FastMath.cos(this.yAngle) * in.getX()));
        out.setY(in.getY());
        out.addX(this.positionX);
        out.addY(this.positionY);
        out.addZ(this.positionZ);
    }

    public final List getChildren() {
        return this.collisionTriangles;
    }

    public final void getCenter(Tuple3f position) {
        position.set(this.center);
    }

    public final float[] getBounds() {
        return this.bounds;
    }

    public final float getRadiusSquared() {
        return this.radiusSquared;
    }

    /**
     * Returns true exactly when the constructor was given rotates and the model loaded.
     */
    public final boolean isRotating() {
        if (this.rotationGroup != null) {
            return true;
        }
        return false;
    }

    /**
     * Turns the rotating part about Y by an absolute angle taken from the horizontal offset
     * between the prop and the target. The height is ignored. This does nothing for props built
     * without rotates.
     */
    public final void aimAt(Tuple3f playerPosition) {
        if (this.rotationGroup != null) {
            // For a prop at (0, 0, 5) and a target at the origin, atan2(0, 5) is 0. For a prop at
            // (5, 0, 0), atan2(5, 0) is about 1.5708.
            float yRotRad = FastMath.atan2(this.positionX - playerPosition.getX(), this.positionZ - playerPosition.getZ());
            this.rotationAxis.setAngle(yRotRad);
            // rotationAxis is changed in place and copied into the group's transform. The group
            // then needs updateTransform for the new rotation to take effect.
            this.rotationGroup.getTransform().setRotation(this.rotationAxis);
            this.rotationGroup.updateTransform();
        }
    }

    /**
     * Returns the shapes whose names equal name, ignoring case, in their original order. The array
     * is empty when none match.
     */
    private static Shape3D[] filterShapesByName(Shape3D[] shapes, String name) {
        Vector shapeVector = new Vector();
        for (int i = 0; i < shapes.length; i++) {
            if (shapes[i].getName().equalsIgnoreCase(name)) {
                shapeVector.add(shapes[i]);
            }
        }
        Shape3D[] matchingShapes = new Shape3D[shapeVector.size()];
        for (int i = 0; i < shapeVector.size(); i++) {
            matchingShapes[i] = (Shape3D) shapeVector.get(i);
        }
        return matchingShapes;
    }
}
