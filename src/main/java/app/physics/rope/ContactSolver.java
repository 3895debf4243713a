/*
 * Computes penalty contact forces for rigid bodies with collision trees, box-shaped solids, balls
 * and ropes against planes, triangle meshes, height-map triangles and each other, and runs disc
 * sweep tests for fast particles. Each registered object maps to an accumulator, a Response or a
 * ForceBuffer, and solve(resolve) clears these before adding forces, torques and per-contact
 * damping and friction matrices to them. With resolve true the pass also prepares body collision
 * trees, runs the sweeps and handles bodies; solids, balls and ropes are handled on every call.
 * Scratch vectors and matrices are shared fields, so helpers depend on values their caller just
 * left in them.
 */
package app.physics.rope;

import app.plasma.registry.OrbitCamera;
import app.plasma.math.ParticleMotion;
import app.multiplayer.MultiplayerSession;
import app.heli.control.Collider;
import app.heli.control.PositionHolder;
import app.physics.ball.Ball;
import app.physics.body.Filter;
import app.settings.GameOptions;
import app.plasma.util.HeightMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.openmali.FastMath;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

/**
 * One instance exists, made lazily by getInstance. solve and the synchronized registration methods
 * lock on it, so objects cannot be added to or removed from the maps while a solve is running.
 */
public final class ContactSolver {
    /**
     * Triangles added through addContact; in this class they are only tested by the sweepers and
     * never receive penalty forces.
     */
    private Vector pointContacts = new Vector();
    /**
     * Infinite planes from addPlane; every kind of object is pushed out of them, and sweeps test
     * against them as well.
     */
    private Vector planes = new Vector();
    /**
     * Triangle meshes; each is rejected first by its bounds and only then tested triangle by
     * triangle.
     */
    private Vector meshes = new Vector();
    /**
     * Each registered solid maps to its Response, which solve clears and refills; ballStates and
     * bodyStates work the same way for balls and bodies.
     */
    private HashMap solidStates = new HashMap();
    private HashMap ballStates = new HashMap();
    private HashMap bodyStates = new HashMap();
    /**
     * Each rope maps to a ForceBuffer built from its point count at registration; solve zeroes the
     * buffer's first count forces and velocity corrections before adding to them.
     */
    private HashMap deformableStates = new HashMap();
    /**
     * Filters matched against sensors; any solid found in this list by equals is also left out of
     * sensor hit tests.
     */
    private Vector constraints = new Vector();
    /**
     * Disc sweep testers for fast particles; each carries its owner, its axis and centre in the
     * owner's frame and world space, and its radius.
     */
    private Vector sweepers = new Vector();
    /**
     * Reused output of the collision-tree queries; it is cleared before each query, so its groups
     * hold only the points of the current pair.
     */
    private ItemList contactBuffer;
    private static ContactSolver instance = null;
    /**
     * World-space corners of a solid as written by getCorners; localCorners holds the same eight
     * points mapped into the partner solid's frame by transformCorners.
     */
    private Vector3f[] corners;
    private Vector3f[] localCorners;
    /**
     * Per-corner results that testInside writes and getPenetration later reads for the same
     * corner; both calls must see the same row of these arrays.
     */
    private float[][] scratchFloats;
    private int[][] scratchInts;
    /**
     * The same pair of result arrays for the single edge point tested in applyEdgeImpulses.
     */
    private float[] scratchParams;
    private int[] scratchIndices;
    /**
     * One flag per corner, set by transformCorners and read by both impulse helpers.
     */
    private boolean[] cornerInside;
    /**
     * Holds the centre used for height-map lookup; no helper writes it, so it survives the plane
     * and mesh passes of a body.
     */
    private Point3f tmpPoint = new Point3f();
    /**
     * Shared scratch vectors. applyPlaneImpulses and applyEdgeImpulses read tmpCenter and tmpOther
     * as transformCorners left them, while applyBodyContact and applyBallContact overwrite
     * tmpCenter themselves; none of these may carry a value across a helper call.
     */
    private Vector3f tmpCenter = new Vector3f();
    private Vector3f tmpOther = new Vector3f();
    private Vector3f tmpVecV = new Vector3f();
    private Vector3f tmpVecW = new Vector3f();
    private Vector3f tmpDelta = new Vector3f();
    private Vector3f tmpNormal = new Vector3f();
    private Vector3f tmpVecZ = new Vector3f();
    /**
     * Output of buildMatrices for one contact, consumed at once by addConstraintRow; the next
     * buildMatrices call overwrites all six.
     */
    private Matrix3f normalLinear = new Matrix3f();
    private Matrix3f normalCross = new Matrix3f();
    private Matrix3f normalAngular = new Matrix3f();
    private Matrix3f tangentLinear = new Matrix3f();
    private Matrix3f tangentCross = new Matrix3f();
    private Matrix3f tangentAngular = new Matrix3f();
    /**
     * Edge crossing parameters; addRoot stores at most one per call and applyEdgeImpulses makes
     * six calls per edge, one per box face.
     */
    private float[] roots = new float[6];
    /**
     * Turns ball-to-ball contacts on or off; it gates only that loop.
     */
    private boolean enabled = true;
    /**
     * Selects the sensor hit radius: 0 uses the bounding radius, 1 uses 1.5 times it and 2 uses
     * twice it.
     */
    private int mode;

    /**
     * Allocates the eight-corner scratch storage once so the contact code reuses it instead of
     * allocating per contact; mode starts at 0, the tightest sensor test.
     */
    private ContactSolver() {
        int i;
        this.corners = new Vector3f[8];
        this.localCorners = new Vector3f[8];
        for (i = 0; i < 8; i++) {
            this.corners[i] = new Vector3f();
            this.localCorners[i] = new Vector3f();
        }
        this.scratchFloats = new float[8][3];
        this.scratchInts = new int[8][3];
        this.scratchParams = new float[3];
        this.scratchIndices = new int[3];
        this.cornerInside = new boolean[8];
        this.contactBuffer = new ItemList();
        this.mode = 0;
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards; reset empties
     * its registrations but keeps planes, meshes, point contacts and sweepers.
     */
    public static ContactSolver getInstance() {
        if (instance == null) {
            instance = new ContactSolver();
        }
        return instance;
    }

    /**
     * Runs one contact step. With resolve false only solids, balls and ropes are processed, sweeps
     * are skipped, and body responses keep their earlier values because they are cleared only when
     * resolve is true. Accumulators are cleared before any force is added, so each one holds the
     * sum of this call alone.
     */
    public final synchronized void solve(boolean resolve) {
        if (resolve) {
            // transformCorners runs on every body's collision tree before any sweep or body query
            // in this call uses that tree.
            for (Transformed body : (Set<Transformed>) this.bodyStates.keySet()) {
                body.getCollisionTree().transformCorners();
            }
            // With an online session and online collision both on, each sweeper not flagged tail
            // reports its centre and radius; this runs before the loop below maps the centre to
            // world space, so the centre sent is the one left by the previous resolving pass.
            if (MultiplayerSession.getInstance().hasSession() && GameOptions.getInstance().isOnlineCollision()) {
                for (SweepTester sweep : (Vector<SweepTester>) this.sweepers) {
                    if (!sweep.tail) {
                        MultiplayerSession.getInstance().checkCollision(sweep.center, sweep.radius);
                    }
                }
            }
            // sweep tests of the fast moving particles against every kind of obstacle
            for (SweepTester sweep : (Vector<SweepTester>) this.sweepers) {
                // The disc axis and centre are taken from the owner's frame into world space;
                // every test below reads these world values.
                sweep.owner.rotateToWorld(sweep.normal, sweep.axisY);
                sweep.owner.toWorld(sweep.center, sweep.origin);
                // Unless the safety zone is off or the camera follows something, a sweep counts as
                // near the camera when its centre lies within 2.5 plus radiusSquared of the eye
                // and no more than two radii above the eye's height.
                if (!GameOptions.getInstance().isNoSafetyZone() && !OrbitCamera.getInstance().isFollowing()) {
                    Point3f eye = OrbitCamera.getInstance().getCameraPos();
                    if (!(ParticleMotion.distance(eye, sweep.center) > 2.5 + sweep.radiusSquared)
                            && !(sweep.center.getY() > eye.getY() + 2.0f * sweep.radius)) {
                        sweep.owner.onNearCamera();
                    }
                }
                // A tilted disc reaches radius times sin(theta) below its centre, theta being the
                // angle between disc axis and plane normal. Example: radius 2 with the axis
                // perpendicular to the normal gives cosTheta 0 and sinTheta 1, so it hits when the
                // centre is less than 2 above the plane; with the axis along the normal sinTheta
                // is 0 and only a centre already under the plane hits.
                for (Plane2 plane : (Vector<Plane2>) this.planes) {
                    float dist = plane.signedDistance(sweep.center);
                    boolean hasIntersection = false;
                    if (!(dist > sweep.radius)) {
                        Vector3f normal = plane.getNormal();
                        float cosTheta = Math.abs(sweep.normal.dot(normal));
                        float sinTheta = FastMath.sqrt(1.0f - cosTheta * cosTheta);
                        if (sinTheta * sweep.radius > dist) {
                            hasIntersection = true;
                        }
                    }
                    if (hasIntersection) {
                        try {
                            // An exception from visit is swallowed and the search goes on to the
                            // next plane; a visit that returns normally ends the search, so each
                            // obstacle kind triggers at most one visit per sweeper.
                            sweep.visit(null);
                            break;
                        } catch (Exception e) {
                        }
                    }
                }
                for (CollisionTriangle triangle : (Vector<CollisionTriangle>) this.pointContacts) {
                    // Triangles registered through addContact are tested only here, with the same
                    // one-visit rule.
                    if (sweep.sweepIntersects(triangle, true)) {
                        try {
                            sweep.visit(null);
                            break;
                        } catch (Exception e2) {
                        }
                    }
                }
                for (Primitive mesh : (Vector<Primitive>) this.meshes) {
                    boolean intersected;
                    // The mesh's bounding sphere, its centre plus the square root of
                    // radiusSquared, is checked first; only a disc that can reach it tests the
                    // child triangles, stopping at the first hit.
                    mesh.getCenter(sweep.hitPoint);
                    if (ParticleMotion.distance(sweep.hitPoint, sweep.center) > sweep.radius + FastMath.sqrt(mesh.getRadiusSquared())) {
                        intersected = false;
                    } else {
                        intersected = false;
                        Iterator it1 = mesh.getChildren().iterator();
                        while (it1.hasNext() && !intersected) {
                            intersected = sweep.sweepIntersects((CollisionTriangle) it1.next(), true);
                        }
                    }
                    if (intersected) {
                        try {
                            sweep.visit(null);
                            break;
                        } catch (Exception e3) {
                        }
                    }
                }
                for (Ball ball : (Set<Ball>) this.ballStates.keySet()) {
                    // scratch runs from disc centre to ball centre and along is its part on the
                    // disc axis. The ball must lie within size of the disc plane; root is then its
                    // distance from the axis, and it hits if root is inside the disc radius or the
                    // ball reaches the rim. Example: radius 1, size 0.5, along 0.3, root 1.2 gives
                    // 0.2² + 0.3² = 0.13 ≤ 0.25, a hit.
                    ball.getCenter(sweep.target);
                    float size = ball.getBoundingRadius();
                    sweep.scratch.set(sweep.target.getX() - sweep.center.getX(), sweep.target.getY() - sweep.center.getY(), sweep.target.getZ() - sweep.center.getZ());
                    float dist = sweep.scratch.length();
                    boolean hasIntersection = false;
                    if (!(dist > sweep.radius + size)) {
                        float along = sweep.normal.getX() * sweep.scratch.getX() + sweep.normal.getY() * sweep.scratch.getY()
                                + sweep.normal.getZ() * sweep.scratch.getZ();
                        if (!(along > size) && !(along < -size)) {
                            float root = FastMath.sqrt(dist * dist - along * along);
                            hasIntersection = !(!(root <= sweep.radius)
                                    && (root - sweep.radius) * (root - sweep.radius) + along * along > size * size);
                        }
                    }
                    if (!hasIntersection) {
                        continue;
                    }
                    try {
                        // A ball that is itself a CollisionVisitor handles the hit and receives
                        // the sweep's owner. If the cast throws ClassCastException, or that visit
                        // throws, control falls through to sweep.visit(ball) below.
                        CollisionVisitor handler = (CollisionVisitor) ball;
                        if (handler != null) {
                            handler.visit(sweep.owner);
                            break;
                        }
                    } catch (Exception e4) {
                    }
                    try {
                        sweep.visit(ball);
                        break;
                    } catch (Exception e5) {
                    }
                }
                for (Solid solid : (Set<Solid>) this.solidStates.keySet()) {
                    // discTest alone decides the hit; the reply then goes through the same
                    // two-step handler order as for balls.
                    if (!solid.discTest(sweep.center, sweep.normal, sweep.radius)) {
                        continue;
                    }
                    try {
                        CollisionVisitor handler = (CollisionVisitor) solid;
                        if (handler != null) {
                            handler.visit(sweep.owner);
                            break;
                        }
                    } catch (Exception e6) {
                    }
                    try {
                        sweep.visit(solid);
                        break;
                    } catch (Exception e7) {
                    }
                }
                for (RopeState rope : (Set<RopeState>) this.deformableStates.keySet()) {
                    // A sphere test against the rope's bounding radius comes first. Points are
                    // then mapped into the disc's frame, where the code treats y as height above
                    // the disc plane and x, z as lying in it.
                    rope.getCenter(sweep.target);
                    sweep.scratch.set(sweep.target.getX() - sweep.center.getX(), sweep.target.getY() - sweep.center.getY(), sweep.target.getZ() - sweep.center.getZ());
                    boolean hasIntersection = false;
                    if (!(sweep.scratch.length() > rope.getBoundingRadius() + sweep.radius)) {
                        Point3f[] points = rope.getPoints();
                        if (rope instanceof Rope) {
                            Rope r = (Rope) rope;
                            // target holds the start of the current segment and scratch its end.
                            // The index of the first segment that crosses is passed to setCutIndex
                            // and the walk stops there. Example: ends at y 0.4 and -0.1 give a
                            // product of -0.04, a crossing.
                            sweep.toLocal(sweep.target, points[0]);
                            for (int i = 0; i < rope.getSegmentCount(); i++) {
                                sweep.toLocal(sweep.scratch, points[i + 1]);
                                // the segment crosses the sweep plane close enough to the axis
                                if (sweep.scratch.getY() * sweep.target.getY() < 0.0f && ((sweep.target.getX() * sweep.target.getX()) + (sweep.target.getZ() * sweep.target.getZ()) < sweep.radiusSquared || (sweep.scratch.getX() * sweep.scratch.getX()) + (sweep.scratch.getZ() * sweep.scratch.getZ()) < sweep.radiusSquared)) {
                                    r.setCutIndex(i);
                                    hasIntersection = true;
                                    break;
                                }
                                // The end of this segment becomes the start of the next, so each
                                // point is mapped only once.
                                sweep.target.set(sweep.scratch);
                            }
                        } else {
                            // Other rope states are tested as one straight segment from first to
                            // last point; a zero y at either end also counts, since the test
                            // rejects only a positive product.
                            sweep.toLocal(sweep.target, points[0]);
                            sweep.toLocal(sweep.scratch, points[rope.getSegmentCount()]);
                            hasIntersection = !(sweep.scratch.getY() * sweep.target.getY() > 0.0f) && ((sweep.target.getX() * sweep.target.getX()) + (sweep.target.getZ() * sweep.target.getZ()) < sweep.radiusSquared || (sweep.scratch.getX() * sweep.scratch.getX()) + (sweep.scratch.getZ() * sweep.scratch.getZ()) < sweep.radiusSquared);
                        }
                    }
                    if (hasIntersection) {
                        try {
                            CollisionVisitor handler = (CollisionVisitor) rope;
                            if (handler != null) {
                                handler.visit(sweep.owner);
                                break;
                            }
                        } catch (Exception e8) {
                        }
                        try {
                            sweep.visit(rope);
                            break;
                        } catch (Exception e9) {
                        }
                    }
                }
            }
        }
        // clear the accumulated contact data
        if (resolve) {
            // Body responses are cleared only on resolving passes; solids, balls and ropes below
            // are cleared on every call.
            for (Response response : (Collection<Response>) this.bodyStates.values()) {
                response.reset();
            }
        }
        for (Response response : (Collection<Response>) this.solidStates.values()) {
            response.reset();
        }
        for (Response response : (Collection<Response>) this.ballStates.values()) {
            response.reset();
        }
        for (ForceBuffer buffer : (Collection<ForceBuffer>) this.deformableStates.values()) {
            // inContact is recomputed from scratch, and the first count forces and velocity
            // corrections are zeroed before the rope pass adds to them.
            buffer.inContact = false;
            for (int i = 0; i < buffer.count; i++) {
                buffer.forces[i].setZero();
                buffer.velocityCorrections[i].setZero();
            }
        }
        if (resolve) {
            // Each body is tested in turn against planes, meshes, the height-map triangles under
            // its centre, balls and solids; every result adds into that body's Response.
            for (Transformed body : (Set<Transformed>) this.bodyStates.keySet()) {
                body.getCenter(this.tmpPoint);
                for (Plane2 plane : (Vector<Plane2>) this.planes) {
                    float stiffness = body.getStiffness();
                    float damping = body.getDamping();
                    float friction = body.getFriction();
                    // Friction against a plane is the body's friction scaled by that plane's
                    // frictionScale.
                    float planeFriction = friction * plane.frictionScale;
                    Response response = (Response) this.bodyStates.get(body);
                    int maxContacts = GameOptions.getInstance().getMaxContacts();
                    body.getCenter(this.tmpCenter);
                    float radius = body.getBoundingRadius();
                    // The bounding sphere must reach below the plane before the collision tree is
                    // clipped against it.
                    if (!(plane.signedDistance(this.tmpCenter) >= radius)) {
                        Vector3f normal = plane.getNormal();
                        this.contactBuffer.clear();
                        // clipTraverse fills contactBuffer with groups of PositionHolder points in
                        // the body's own frame; each point is mapped to world space before its
                        // distance to the plane is measured.
                        body.getCollisionTree().clipTraverse(plane, this.contactBuffer, null, null, null, null, null, null, null, null);
                        int numContacts = 0;
                        Vector cbuf = this.contactBuffer.getGroups();
                        // The maxContacts cap is checked only before each group, so a group
                        // started at or under the cap is handled whole. Example: cap 10, count 10
                        // and a group with four points under the plane leaves count at 14.
                        for (int g = 0; g < cbuf.size() && response.contactCount <= maxContacts; g++) {
                            Vector pointBuf = (Vector) cbuf.get(g);
                            for (int p = 0; p < pointBuf.size(); p++) {
                                Point3f pnt = ((PositionHolder) pointBuf.get(p)).getPosition();
                                body.toWorld(this.tmpVecV, pnt);
                                float distance = plane.signedDistance(this.tmpVecV);
                                if (distance < 0.0f) {
                                    numContacts++;
                                    // A point at depth d under the plane adds force d times
                                    // stiffness along the plane normal, and torque equal to the
                                    // lever arm crossed with that force. Example: stiffness 1000,
                                    // depth 0.01, normal (0,1,0), arm (0.5,-0.2,0) give force
                                    // (0,10,0) and torque (0,0,5).
                                    float f = (-distance) * stiffness;
                                    response.force.addX(f * normal.getX());
                                    response.force.addY(f * normal.getY());
                                    response.force.addZ(f * normal.getZ());
                                    this.tmpDelta.setX(this.tmpVecV.getX() - this.tmpCenter.getX());
                                    this.tmpDelta.setY(this.tmpVecV.getY() - this.tmpCenter.getY());
                                    this.tmpDelta.setZ(this.tmpVecV.getZ() - this.tmpCenter.getZ());
                                    response.torque.addX(f * ((this.tmpDelta.getY() * normal.getZ()) - (this.tmpDelta.getZ() * normal.getY())));
                                    response.torque.addY(f * ((this.tmpDelta.getZ() * normal.getX()) - (this.tmpDelta.getX() * normal.getZ())));
                                    response.torque.addZ(f * ((this.tmpDelta.getX() * normal.getY()) - (this.tmpDelta.getY() * normal.getX())));
                                    // The body-aware buildMatrices lets the body shape its
                                    // friction matrix; the row records -distance, the positive
                                    // depth, as its penetration.
                                    buildMatrices(body, planeFriction, damping, normal, this.tmpDelta);
                                    addConstraintRow(response, this.normalLinear, this.tangentLinear, this.normalCross, this.tangentCross, this.normalAngular, this.tangentAngular, -distance);
                                }
                            }
                        }
                        // minGrip only ever decreases in this class, so it ends at the smallest
                        // grip among the planes and triangles the body touched.
                        if (numContacts > 0) {
                            response.inContact = true;
                            if (plane.grip < response.minGrip) {
                                response.minGrip = plane.grip;
                            }
                        }
                    }
                }
                for (Primitive mesh : (Vector<Primitive>) this.meshes) {
                    float stiffness = body.getStiffness();
                    float damping = body.getDamping();
                    float friction = body.getFriction();
                    Response response = (Response) this.bodyStates.get(body);
                    body.getCenter(this.tmpCenter);
                    float radius = body.getBoundingRadius();
                    mesh.getCenter(this.tmpVecV);
                    float[] bounds = mesh.getBounds();
                    // bounds is read as min x, max x, min y, max y, min z, max z; the body's
                    // bounding sphere must overlap that box on all three axes or the mesh is
                    // skipped.
                    if (this.tmpCenter.getX() + radius < bounds[0] || this.tmpCenter.getX() - radius > bounds[1] || this.tmpCenter.getY() + radius < bounds[2] || this.tmpCenter.getY() - radius > bounds[3] || this.tmpCenter.getZ() + radius < bounds[4] || this.tmpCenter.getZ() - radius > bounds[5]) {
                        continue;
                    }
                    boolean changed = false;
                    Iterator it1 = mesh.getChildren().iterator();
                    while (it1.hasNext()) {
                        // applyBodyContact makes its own sphere test per triangle before querying
                        // the collision tree.
                        changed |= applyBodyContact((CollisionTriangle) it1.next(), body, stiffness, damping, friction, response);
                    }
                }
                // Height-map triangles are looked up at the x and z of the body centre kept in
                // tmpPoint; a null result means nothing to test. Friction is scaled per triangle.
                Vector triangles = HeightMap.getTrianglesAt(this.tmpPoint.getX(), this.tmpPoint.getZ());
                if (triangles != null) {
                    for (CollisionTriangle triangle : (Vector<CollisionTriangle>) triangles) {
                        applyBodyContact(triangle, body, body.getStiffness(), body.getDamping(), body.getFriction() * triangle.getFrictionScale(), (Response) this.bodyStates.get(body));
                    }
                }
                for (Ball ball : (Set<Ball>) this.ballStates.keySet()) {
                    float ballStiffness = ball.getStiffness();
                    float bodyStiffness = body.getStiffness();
                    float ballDamping = ball.getDamping();
                    float bodyDamping = body.getDamping();
                    float ballFriction = ball.getFriction();
                    float bodyFriction = body.getFriction();
                    Response bodyResponse = (Response) this.bodyStates.get(body);
                    Response ballResponse = (Response) this.ballStates.get(ball);
                    // A pair combines its properties as a·b/(a+b), which is below both values and
                    // led by the smaller one. Example: stiffness 200 and 50 give 10000/250 = 40.
                    float friction = (ballFriction * bodyFriction) / (ballFriction + bodyFriction);
                    float damping = (ballDamping * bodyDamping) / (ballDamping + bodyDamping);
                    float stiffness = (ballStiffness * bodyStiffness) / (ballStiffness + bodyStiffness);
                    int maxContacts = GameOptions.getInstance().getMaxContacts();
                    body.getCenter(this.tmpCenter);
                    float bodyRadius = body.getBoundingRadius();
                    ball.getCenter(this.tmpOther);
                    float ballRadius = ball.getBoundingRadius();
                    // The two bounding spheres must overlap; the ball centre is then taken into
                    // the body's frame so the collision tree can collect points within ballRadius
                    // of it.
                    if (!(FastMath.sqrt(ParticleMotion.distanceSquared(this.tmpCenter, this.tmpOther)) >= bodyRadius + ballRadius)) {
                        this.contactBuffer.clear();
                        body.toLocal(this.tmpVecV, this.tmpOther);
                        body.getCollisionTree().collectOverlapping(this.tmpVecV.getX(), this.tmpVecV.getY(), this.tmpVecV.getZ(), ballRadius, this.contactBuffer);
                        int numContacts = 0;
                        Vector cbuf2 = this.contactBuffer.getGroups();
                        for (int g = 0; g < cbuf2.size() && bodyResponse.contactCount <= maxContacts; g++) {
                            Vector pointBuf2 = (Vector) cbuf2.get(g);
                            for (int p2 = 0; p2 < pointBuf2.size(); p2++) {
                                Point3f pnt2 = ((PositionHolder) pointBuf2.get(p2)).getPosition();
                                body.toWorld(this.tmpVecV, pnt2);
                                // distanceToCenter gives the distance from a contact point to the
                                // ball; a point closer than ballRadius penetrates by the
                                // difference. Example: radius 0.3 and distance 0.25 give
                                // penetration 0.05.
                                float distance = ball.distanceToCenter(this.tmpVecV);
                                if (distance < ballRadius) {
                                    float penetration = ballRadius - distance;
                                    numContacts++;
                                    float f = penetration * stiffness;
                                    // The normal runs from the ball centre out through the contact
                                    // point and is divided by ballRadius, so it points from the
                                    // ball toward the body.
                                    this.tmpNormal.setX(this.tmpVecV.getX() - this.tmpOther.getX());
                                    this.tmpNormal.setY(this.tmpVecV.getY() - this.tmpOther.getY());
                                    this.tmpNormal.setZ(this.tmpVecV.getZ() - this.tmpOther.getZ());
                                    this.tmpNormal.div(ballRadius);
                                    this.tmpDelta.setX(this.tmpVecV.getX() - this.tmpCenter.getX());
                                    this.tmpDelta.setY(this.tmpVecV.getY() - this.tmpCenter.getY());
                                    this.tmpDelta.setZ(this.tmpVecV.getZ() - this.tmpCenter.getZ());
                                    bodyResponse.force.addX(f * this.tmpNormal.getX());
                                    bodyResponse.force.addY(f * this.tmpNormal.getY());
                                    bodyResponse.force.addZ(f * this.tmpNormal.getZ());
                                    bodyResponse.torque.addX(f * ((this.tmpDelta.getY() * this.tmpNormal.getZ()) - (this.tmpDelta.getZ() * this.tmpNormal.getY())));
                                    bodyResponse.torque.addY(f * ((this.tmpDelta.getZ() * this.tmpNormal.getX()) - (this.tmpDelta.getX() * this.tmpNormal.getZ())));
                                    bodyResponse.torque.addZ(f * ((this.tmpDelta.getX() * this.tmpNormal.getY()) - (this.tmpDelta.getY() * this.tmpNormal.getX())));
                                    // Against a ball the body's row uses the plain buildMatrices
                                    // with the combined friction, not the body-shaped friction
                                    // matrix used for planes and triangles.
                                    buildMatrices(friction, damping, this.tmpNormal, this.tmpDelta);
                                    addConstraintRow(bodyResponse, this.normalLinear, this.tangentLinear, this.normalCross, this.tangentCross, this.normalAngular, this.tangentAngular, penetration);
                                    // The ball gets the opposite force and a row whose arm runs
                                    // from its own centre; no torque is added to the ball.
                                    this.tmpDelta.setX(this.tmpVecV.getX() - this.tmpOther.getX());
                                    this.tmpDelta.setY(this.tmpVecV.getY() - this.tmpOther.getY());
                                    this.tmpDelta.setZ(this.tmpVecV.getZ() - this.tmpOther.getZ());
                                    this.tmpNormal.negate();
                                    ballResponse.force.addX(f * this.tmpNormal.getX());
                                    ballResponse.force.addY(f * this.tmpNormal.getY());
                                    ballResponse.force.addZ(f * this.tmpNormal.getZ());
                                    buildMatrices(friction, damping, this.tmpNormal, this.tmpDelta);
                                    addConstraintRow(ballResponse, this.normalLinear, this.tangentLinear, this.normalCross, this.tangentCross, this.normalAngular, this.tangentAngular, penetration);
                                }
                            }
                        }
                        if (numContacts > 0) {
                            bodyResponse.inContact = true;
                            ballResponse.inContact = true;
                        }
                    }
                }
                for (Solid solid : (Set<Solid>) this.solidStates.keySet()) {
                    float solidStiffness = solid.getStiffness();
                    float bodyStiffness = body.getStiffness();
                    float solidDamping = solid.getDamping();
                    float bodyDamping = body.getDamping();
                    float solidFriction = solid.getFriction();
                    float bodyFriction = body.getFriction();
                    Response bodyResponse = (Response) this.bodyStates.get(body);
                    Response solidResponse = (Response) this.solidStates.get(solid);
                    float friction = (solidFriction * bodyFriction) / (solidFriction + bodyFriction);
                    float damping = (solidDamping * bodyDamping) / (solidDamping + bodyDamping);
                    float stiffness = (solidStiffness * bodyStiffness) / (solidStiffness + bodyStiffness);
                    int maxContacts = GameOptions.getInstance().getMaxContacts();
                    body.getCenter(this.tmpCenter);
                    float bodyRadius = body.getBoundingRadius();
                    solid.getCenter(this.tmpOther);
                    float solidRadius = solid.getBoundingRadius();
                    // traverseFrustumCulled collects tree points against the solid. Each point
                    // goes to world space, then into the solid's frame, where
                    // getSurfacePenetration returns a depth and writes a local normal into
                    // tmpNormal.
                    if (!(FastMath.sqrt(ParticleMotion.distanceSquared(this.tmpCenter, this.tmpOther)) >= bodyRadius + solidRadius)) {
                        this.contactBuffer.clear();
                        body.getCollisionTree().traverseFrustumCulled(solid, this.contactBuffer, null, null, null, null, null, null, null, null, false, false, false, false, false, false, false, false);
                        int numContacts = 0;
                        Vector cbuf3 = this.contactBuffer.getGroups();
                        for (int g = 0; g < cbuf3.size() && bodyResponse.contactCount <= maxContacts; g++) {
                            Vector pointBuf3 = (Vector) cbuf3.get(g);
                            for (int p3 = 0; p3 < pointBuf3.size(); p3++) {
                                Point3f pnt3 = ((PositionHolder) pointBuf3.get(p3)).getPosition();
                                body.toWorld(this.tmpVecV, pnt3);
                                solid.toLocal(this.tmpDelta, this.tmpVecV);
                                float depth = solid.getSurfacePenetration(this.tmpDelta, this.tmpNormal);
                                if (depth > 0.0f) {
                                    numContacts++;
                                    // The local normal is rotated into world space and pushes the
                                    // body; the solid then gets the negated normal at the same
                                    // magnitude, with torque about its own centre tmpOther, so the
                                    // forces on the pair sum to zero.
                                    solid.rotateToWorld(this.tmpVecZ, this.tmpNormal);
                                    float f = depth * stiffness;
                                    bodyResponse.force.addX(f * this.tmpVecZ.getX());
                                    bodyResponse.force.addY(f * this.tmpVecZ.getY());
                                    bodyResponse.force.addZ(f * this.tmpVecZ.getZ());
                                    this.tmpDelta.setX(this.tmpVecV.getX() - this.tmpCenter.getX());
                                    this.tmpDelta.setY(this.tmpVecV.getY() - this.tmpCenter.getY());
                                    this.tmpDelta.setZ(this.tmpVecV.getZ() - this.tmpCenter.getZ());
                                    bodyResponse.torque.addX(f * ((this.tmpDelta.getY() * this.tmpVecZ.getZ()) - (this.tmpDelta.getZ() * this.tmpVecZ.getY())));
                                    bodyResponse.torque.addY(f * ((this.tmpDelta.getZ() * this.tmpVecZ.getX()) - (this.tmpDelta.getX() * this.tmpVecZ.getZ())));
                                    bodyResponse.torque.addZ(f * ((this.tmpDelta.getX() * this.tmpVecZ.getY()) - (this.tmpDelta.getY() * this.tmpVecZ.getX())));
                                    buildMatrices(friction, damping, this.tmpVecZ, this.tmpDelta);
                                    addConstraintRow(bodyResponse, this.normalLinear, this.tangentLinear, this.normalCross, this.tangentCross, this.normalAngular, this.tangentAngular, depth);
                                    this.tmpVecZ.negate();
                                    solidResponse.force.addX(f * this.tmpVecZ.getX());
                                    solidResponse.force.addY(f * this.tmpVecZ.getY());
                                    solidResponse.force.addZ(f * this.tmpVecZ.getZ());
                                    this.tmpDelta.setX(this.tmpVecV.getX() - this.tmpOther.getX());
                                    this.tmpDelta.setY(this.tmpVecV.getY() - this.tmpOther.getY());
                                    this.tmpDelta.setZ(this.tmpVecV.getZ() - this.tmpOther.getZ());
                                    solidResponse.torque.addX(f * ((this.tmpDelta.getY() * this.tmpVecZ.getZ()) - (this.tmpDelta.getZ() * this.tmpVecZ.getY())));
                                    solidResponse.torque.addY(f * ((this.tmpDelta.getZ() * this.tmpVecZ.getX()) - (this.tmpDelta.getX() * this.tmpVecZ.getZ())));
                                    solidResponse.torque.addZ(f * ((this.tmpDelta.getX() * this.tmpVecZ.getY()) - (this.tmpDelta.getY() * this.tmpVecZ.getX())));
                                    buildMatrices(friction, damping, this.tmpVecZ, this.tmpDelta);
                                    addConstraintRow(solidResponse, this.normalLinear, this.tangentLinear, this.normalCross, this.tangentCross, this.normalAngular, this.tangentAngular, depth);
                                }
                            }
                        }
                        if (numContacts > 0) {
                            bodyResponse.inContact = true;
                            solidResponse.inContact = true;
                        }
                    }
                }
            }
        }
        // index counts solids up to and including the current one; the pair loop uses it to skip
        // those already handled. Solids run on every call, resolving or not.
        int index = 0;
        for (Solid solid : (Set<Solid>) this.solidStates.keySet()) {
            index++;
            for (Plane2 plane : (Vector<Plane2>) this.planes) {
                float stiffness = solid.getStiffness();
                float damping = solid.getDamping();
                float friction = solid.getFriction();
                Response response = (Response) this.solidStates.get(solid);
                solid.getCenter(this.tmpCenter);
                float r = solid.getBoundingRadius();
                // Only a solid whose bounding sphere dips below the plane has its eight corners
                // tested; each corner under the plane is a separate contact with its own arm from
                // the centre.
                float distance = plane.signedDistance(this.tmpCenter);
                if (distance >= r) {
                    continue;
                }
                Vector3f normal = plane.getNormal();
                solid.getCorners(this.corners);
                int numContacts = 0;
                for (int a = 0; a < 8; a++) {
                    float cornerDistance = plane.signedDistance(this.corners[a]);
                    if (cornerDistance < 0.0f) {
                        numContacts++;
                        float f = (-cornerDistance) * stiffness;
                        response.force.addX(f * normal.getX());
                        response.force.addY(f * normal.getY());
                        response.force.addZ(f * normal.getZ());
                        this.tmpDelta.setX(this.corners[a].getX() - this.tmpCenter.getX());
                        this.tmpDelta.setY(this.corners[a].getY() - this.tmpCenter.getY());
                        this.tmpDelta.setZ(this.corners[a].getZ() - this.tmpCenter.getZ());
                        response.torque.addX(f * ((this.tmpDelta.getY() * normal.getZ()) - (this.tmpDelta.getZ() * normal.getY())));
                        response.torque.addY(f * ((this.tmpDelta.getZ() * normal.getX()) - (this.tmpDelta.getX() * normal.getZ())));
                        response.torque.addZ(f * ((this.tmpDelta.getX() * normal.getY()) - (this.tmpDelta.getY() * normal.getX())));
                        buildMatrices(friction, damping, normal, this.tmpDelta);
                        addConstraintRow(response, this.normalLinear, this.tangentLinear, this.normalCross, this.tangentCross, this.normalAngular, this.tangentAngular, -cornerDistance);
                    }
                }
                if (numContacts != 0) {
                    response.inContact = true;
                }
            }
            // only test pairs after this solid, so every pair is handled once
            Iterator others = this.solidStates.keySet().iterator();
            // Skipping index entries also passes the current solid, since index was incremented
            // first. This depends on the HashMap key order staying the same, which holds while
            // solve has the lock because every method that changes these maps is synchronized.
            for (int c = 0; c < index; c++) {
                others.next();
            }
            while (others.hasNext()) {
                Solid other = (Solid) others.next();
                float solidStiffness = solid.getStiffness();
                float otherStiffness = other.getStiffness();
                float solidDamping = solid.getDamping();
                float otherDamping = other.getDamping();
                float solidFriction = solid.getFriction();
                float otherFriction = other.getFriction();
                Response response = (Response) this.solidStates.get(solid);
                Response otherResponse = (Response) this.solidStates.get(other);
                float friction = (solidFriction * otherFriction) / (solidFriction + otherFriction);
                float damping = (solidDamping * otherDamping) / (solidDamping + otherDamping);
                float stiffness = (solidStiffness * otherStiffness) / (solidStiffness + otherStiffness);
                solid.getCenter(this.tmpCenter);
                other.getCenter(this.tmpOther);
                float radius = solid.getBoundingRadius();
                float otherRadius = other.getBoundingRadius();
                // Pairs are rejected by comparing the squared distance with the squared sum of
                // radii, which avoids a square root.
                if (ParticleMotion.distanceSquared(this.tmpCenter, this.tmpOther) >= (radius + otherRadius) * (radius + otherRadius)) {
                    continue;
                }
                // Contacts are found both ways: corners and edges of solid against other, then of
                // other against solid. transformCorners must run before each pair of helper calls,
                // since they read the corners, local corners, inside flags and centres it leaves.
                transformCorners(solid, other);
                // The solid passed to applyPlaneImpulses is the one whose shape is penetrated; the
                // first Response goes to the owner of the corners, the second to the penetrated
                // solid.
                int numContacts = applyPlaneImpulses(other, stiffness, damping, friction, response, otherResponse);
                numContacts += applyEdgeImpulses(solid, other, stiffness, damping, friction, response, otherResponse);
                transformCorners(other, solid);
                numContacts = (numContacts + applyPlaneImpulses(solid, stiffness, damping, friction, otherResponse, response)) + applyEdgeImpulses(other, solid, stiffness, damping, friction, otherResponse, response);
                if (numContacts == 0) {
                    continue;
                }
                response.inContact = true;
                otherResponse.inContact = true;
            }
        }
        // Balls run on every call against planes, meshes, the height map and, when enabled, other
        // balls; ballIndex plays the same pair-skipping role as index does for solids.
        int ballIndex = 0;
        for (Ball ball : (Set<Ball>) this.ballStates.keySet()) {
            ballIndex++;
            for (Plane2 plane : (Vector<Plane2>) this.planes) {
                float stiffness = ball.getStiffness();
                float damping = ball.getDamping();
                float friction = ball.getFriction();
                Response response = (Response) this.ballStates.get(ball);
                ball.getCenter(this.tmpCenter);
                float radius = ball.getBoundingRadius();
                float distance = plane.signedDistance(this.tmpCenter);
                if (distance >= radius) {
                    continue;
                }
                Vector3f normal = plane.getNormal();
                // The contact point is the centre projected onto the plane, and depth is radius
                // minus signed distance. Example: radius 0.5 with the centre 0.2 above gives depth
                // 0.3 and a point 0.2 below the centre. A centre under the plane gives a depth
                // larger than the radius.
                this.tmpVecV.setX(this.tmpCenter.getX() - (distance * normal.getX()));
                this.tmpVecV.setY(this.tmpCenter.getY() - (distance * normal.getY()));
                this.tmpVecV.setZ(this.tmpCenter.getZ() - (distance * normal.getZ()));
                float depth = radius - distance;
                float f = depth * stiffness;
                response.force.addX(f * normal.getX());
                response.force.addY(f * normal.getY());
                response.force.addZ(f * normal.getZ());
                this.tmpDelta.setX(this.tmpVecV.getX() - this.tmpCenter.getX());
                this.tmpDelta.setY(this.tmpVecV.getY() - this.tmpCenter.getY());
                this.tmpDelta.setZ(this.tmpVecV.getZ() - this.tmpCenter.getZ());
                // No torque is added for a ball against a plane, only the force and a row whose
                // arm runs to the contact point.
                buildMatrices(friction, damping, normal, this.tmpDelta);
                addConstraintRow(response, this.normalLinear, this.tangentLinear, this.normalCross, this.tangentCross, this.normalAngular, this.tangentAngular, depth);
                response.inContact = true;
            }
            for (Primitive mesh : (Vector<Primitive>) this.meshes) {
                float stiffness = ball.getStiffness();
                float damping = ball.getDamping();
                float friction = ball.getFriction();
                Response response = (Response) this.ballStates.get(ball);
                ball.getCenter(this.tmpCenter);
                float radius = ball.getBoundingRadius();
                mesh.getCenter(this.tmpVecV);
                float[] bounds = mesh.getBounds();
                if (this.tmpCenter.getX() + radius < bounds[0] || this.tmpCenter.getX() - radius > bounds[1] || this.tmpCenter.getY() + radius < bounds[2] || this.tmpCenter.getY() - radius > bounds[3] || this.tmpCenter.getZ() + radius < bounds[4] || this.tmpCenter.getZ() - radius > bounds[5]) {
                    continue;
                }
                boolean added = false;
                Iterator it = mesh.getChildren().iterator();
                while (it.hasNext()) {
                    // applyBallContact decides per triangle, so a ball touching several triangles
                    // of one mesh gathers a row for each.
                    added |= applyBallContact((CollisionTriangle) it.next(), ball, stiffness, damping, friction, response);
                }
            }
            ball.getCenter(this.tmpPoint);
            Vector triangles = HeightMap.getTrianglesAt(this.tmpPoint.getX(), this.tmpPoint.getZ());
            if (triangles != null) {
                for (CollisionTriangle triangle : (Vector<CollisionTriangle>) triangles) {
                    // Height-map triangles under the ball centre are tested the same way, with
                    // friction scaled per triangle.
                    applyBallContact(triangle, ball, ball.getStiffness(), ball.getDamping(), ball.getFriction() * triangle.getFrictionScale(), (Response) this.ballStates.get(ball));
                }
            }
            if (this.enabled) {
                int otherIndex = 0;
                for (Ball other : (Set<Ball>) this.ballStates.keySet()) {
                    // otherIndex passes ballIndex only for balls after the current one, so each
                    // unordered pair is tested once.
                    if (++otherIndex > ballIndex) {
                        // Both sides use half of the current ball's stiffness, damping and
                        // friction; the other ball's values are not read.
                        float stiffness = ball.getStiffness() / 2.0f;
                        float damping = ball.getDamping() / 2.0f;
                        float friction = ball.getFriction() / 2.0f;
                        Response response = (Response) this.ballStates.get(ball);
                        Response otherResponse = (Response) this.ballStates.get(other);
                        ball.getCenter(this.tmpCenter);
                        other.getCenter(this.tmpOther);
                        float radius = ball.getBoundingRadius();
                        float otherRadius = other.getBoundingRadius();
                        float dist = FastMath.sqrt(ParticleMotion.distanceSquared(this.tmpCenter, this.tmpOther));
                        // A zero distance is skipped, since the normal below divides by it.
                        if (dist >= radius + otherRadius || dist <= 0.0f) {
                            continue;
                        }
                        float penetration = (radius + otherRadius) - dist;
                        // The contact point lies at fraction radius/(radius+otherRadius) of the
                        // way from this centre to the other. Example: radii 1 and 3 at distance
                        // 3.6 give nA 0.75, a point 0.9 from this centre, and penetration 0.4.
                        float nA = otherRadius / (radius + otherRadius);
                        float nB = 1.0f - nA;
                        this.tmpVecV.setX((this.tmpCenter.getX() * nA) + (this.tmpOther.getX() * nB));
                        this.tmpVecV.setY((this.tmpCenter.getY() * nA) + (this.tmpOther.getY() * nB));
                        this.tmpVecV.setZ((this.tmpCenter.getZ() * nA) + (this.tmpOther.getZ() * nB));
                        this.tmpNormal.setX((this.tmpCenter.getX() - this.tmpOther.getX()) / dist);
                        this.tmpNormal.setY((this.tmpCenter.getY() - this.tmpOther.getY()) / dist);
                        this.tmpNormal.setZ((this.tmpCenter.getZ() - this.tmpOther.getZ()) / dist);
                        this.tmpDelta.setX(this.tmpVecV.getX() - this.tmpCenter.getX());
                        this.tmpDelta.setY(this.tmpVecV.getY() - this.tmpCenter.getY());
                        this.tmpDelta.setZ(this.tmpVecV.getZ() - this.tmpCenter.getZ());
                        // Stiffness, damping and friction are multiplied by 100 times the
                        // penetration, so the force grows with its square. Example: half stiffness
                        // 500 and penetration 0.02 give factor 2, scaled stiffness 1000 and force
                        // 20.
                        float scaledStiffness = stiffness * (100.0f * Math.abs(penetration));
                        float scaledDamping = damping * (100.0f * Math.abs(penetration));
                        float scaledFriction = friction * (100.0f * Math.abs(penetration));
                        float f = penetration * scaledStiffness;
                        response.force.addX(f * this.tmpNormal.getX());
                        response.force.addY(f * this.tmpNormal.getY());
                        response.force.addZ(f * this.tmpNormal.getZ());
                        // The other ball gets the equal and opposite force; tmpDelta and the
                        // normal are then rebuilt for it before its own row is added.
                        otherResponse.force.addX((-f) * this.tmpNormal.getX());
                        otherResponse.force.addY((-f) * this.tmpNormal.getY());
                        otherResponse.force.addZ((-f) * this.tmpNormal.getZ());
                        buildMatrices(scaledFriction, scaledDamping, this.tmpNormal, this.tmpDelta);
                        addConstraintRow(response, this.normalLinear, this.tangentLinear, this.normalCross, this.tangentCross, this.normalAngular, this.tangentAngular, penetration);
                        response.inContact = true;
                        this.tmpDelta.setX(this.tmpVecV.getX() - this.tmpOther.getX());
                        this.tmpDelta.setY(this.tmpVecV.getY() - this.tmpOther.getY());
                        this.tmpDelta.setZ(this.tmpVecV.getZ() - this.tmpOther.getZ());
                        this.tmpNormal.negate();
                        buildMatrices(scaledFriction, scaledDamping, this.tmpNormal, this.tmpDelta);
                        addConstraintRow(otherResponse, this.normalLinear, this.tangentLinear, this.normalCross, this.tangentCross, this.normalAngular, this.tangentAngular, penetration);
                        otherResponse.inContact = true;
                    }
                }
            }
        }
        for (RopeState rope : (Set<RopeState>) this.deformableStates.keySet()) {
            // Only active ropes get plane contacts and sensor checks; their per-point results go
            // into the ForceBuffer instead of a Response.
            if (rope.isActive()) {
                for (Plane2 plane : (Vector<Plane2>) this.planes) {
                    float stiffness = rope.getStiffness();
                    float damping = rope.getDamping();
                    float friction = rope.getFriction();
                    ForceBuffer buf = (ForceBuffer) this.deformableStates.get(rope);
                    rope.getCenter(this.tmpCenter);
                    float radius = rope.getBoundingRadius();
                    // The rope's bounding sphere is checked against the plane before any single
                    // point is.
                    float distance = plane.signedDistance(this.tmpCenter);
                    if (distance >= radius) {
                        continue;
                    }
                    Vector3f n = plane.getNormal();
                    Point3f[] pts = rope.getPoints();
                    Vector3f[] vels = rope.getVelocities();
                    int len = rope.getPointCount();
                    boolean touching = false;
                    for (int i2 = 0; i2 < len; i2++) {
                        float nodeDistance = plane.signedDistance(pts[i2]);
                        // Each point under the plane gets a force in proportion to its depth;
                        // impulse is computed for every point but applied only when nodeDistance
                        // is negative.
                        float impulse = (-nodeDistance) * stiffness;
                        if (nodeDistance < 0.0f) {
                            touching = true;
                            buf.forces[i2].addX(impulse * n.getX());
                            buf.forces[i2].addY(impulse * n.getY());
                            buf.forces[i2].addZ(impulse * n.getZ());
                            float dot = (n.getX() * vels[i2].getX()) + (n.getY() * vels[i2].getY()) + (n.getZ() * vels[i2].getZ());
                            // moving into the plane: damp the normal part and the tangential part
                            if (dot < 0.0f) {
                                // dot is negative here, so subtracting damping·dot·n gives an
                                // outward correction, and the tangential velocity is reduced by
                                // friction times itself. Example: velocity (1,-2,0), n (0,1,0),
                                // damping 0.5, friction 0.1 give corrections (0,1,0) and then
                                // (-0.1,0,0).
                                buf.velocityCorrections[i2].subX((damping * dot) * n.getX());
                                buf.velocityCorrections[i2].subY((damping * dot) * n.getY());
                                buf.velocityCorrections[i2].subZ((damping * dot) * n.getZ());
                                this.tmpVecV.setX(vels[i2].getX() - (dot * n.getX()));
                                this.tmpVecV.setY(vels[i2].getY() - (dot * n.getY()));
                                this.tmpVecV.setZ(vels[i2].getZ() - (dot * n.getZ()));
                                buf.velocityCorrections[i2].subX(friction * this.tmpVecV.getX());
                                buf.velocityCorrections[i2].subY(friction * this.tmpVecV.getY());
                                buf.velocityCorrections[i2].subZ(friction * this.tmpVecV.getZ());
                            }
                        }
                    }
                    // inContact is OR-ed across planes, so one touching plane is enough.
                    buf.inContact |= touching;
                }
                // A rope that is also a Sensor can collect hits from balls and solids near its
                // sensor position, and matches from constraints.
                if (rope instanceof Sensor) {
                    Sensor sensor = (Sensor) rope;
                    if (sensor.detectsObjects()) {
                        for (Ball ball : (Set<Ball>) this.ballStates.keySet()) {
                            ball.getCenter(this.tmpCenter);
                            sensor.getSensorPosition(this.tmpOther);
                            float radius = ball.getBoundingRadius();
                            float dist = ParticleMotion.distanceSquared(this.tmpCenter, this.tmpOther);
                            // Hit radius by mode, compared in squared form: 0 uses radius², 1 uses
                            // 2.25·radius² for 1.5 radii, 2 uses 4·radius² for two radii. Any
                            // other mode adds every ball without a distance test.
                            switch (this.mode) {
                                case 0:
                                    if (dist > radius * radius) {
                                        continue;
                                    }
                                    break;
                                case 1:
                                    if (dist > 2.25f * radius * radius) {
                                        continue;
                                    }
                                    break;
                                case 2:
                                    if (dist > 4.0f * radius * radius) {
                                        continue;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            sensor.addHit(ball);
                        }
                        for (Solid solid : (Set<Solid>) this.solidStates.keySet()) {
                            // Solids that appear in the constraints list are never reported as
                            // hits.
                            if (this.constraints.contains(solid)) {
                                continue;
                            }
                            solid.getCenter(this.tmpCenter);
                            sensor.getSensorPosition(this.tmpOther);
                            float radius = solid.getBoundingRadius();
                            float dist = ParticleMotion.distanceSquared(this.tmpCenter, this.tmpOther);
                            switch (this.mode) {
                                // Mode 0 for solids also needs the sensor position, taken into the
                                // solid's frame, to be inside the solid; modes 1 and 2 use the
                                // sphere alone, and other modes add no solid. A hit solid that is
                                // not a CollisionListener makes the cast throw ClassCastException
                                // out of solve.
                                case 0:
                                    if (!(dist > radius * radius)) {
                                        solid.toLocal(this.tmpVecV, this.tmpOther);
                                        if (solid.contains(this.tmpVecV)) {
                                            sensor.addHit((CollisionListener) solid);
                                        }
                                    }
                                    break;
                                case 1:
                                    if (dist <= radius * 2.25f * radius) {
                                        sensor.addHit((CollisionListener) solid);
                                    }
                                    break;
                                case 2:
                                    if (dist <= 4.0f * radius * radius) {
                                        sensor.addHit((CollisionListener) solid);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if (sensor.detectsConstraints()) {
                        // Each matching filter calls onConstraintMatch, so several matches call it
                        // several times.
                        for (Filter constraint : (Vector<Filter>) this.constraints) {
                            if (constraint.matches(sensor)) {
                                sensor.onConstraintMatch();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops all registered solids, balls, bodies, ropes and constraints along with their
     * accumulators; planes, meshes, point contacts and sweepers stay.
     */
    public final synchronized void reset() {
        this.solidStates.clear();
        this.ballStates.clear();
        this.bodyStates.clear();
        this.deformableStates.clear();
        this.constraints.clear();
    }

    /**
     * Duplicates are detected by contains, which compares with equals.
     */
    public final synchronized void addSweeper(SweepTester sweeper) {
        if (!this.sweepers.contains(sweeper)) {
            this.sweepers.add(sweeper);
        }
    }

    /**
     * Walks backwards so removing an entry does not shift those still to be visited; owners are
     * matched by identity.
     */
    public final synchronized void removeSweepers(Collider collider) {
        SweepTester st;
        for (int i = this.sweepers.size() - 1; i >= 0; i--) {
            st = (SweepTester) this.sweepers.get(i);
            if (st.owner == collider) {
                this.sweepers.remove(i);
            }
        }
    }

    /**
     * Meshes are kept once each; removeMesh drops one matching entry.
     */
    public final synchronized void addMesh(Primitive mesh) {
        if (!this.meshes.contains(mesh)) {
            this.meshes.add(mesh);
        }
    }

    public final synchronized void removeMesh(Primitive mesh) {
        if (this.meshes.contains(mesh)) {
            this.meshes.remove(mesh);
        }
    }

    /**
     * Tries each kind in turn: solid, ball, body, rope. A failing cast throws ClassCastException,
     * which is caught so the next kind is tried, and an object of several kinds goes into each
     * map. If it is already in one map the method returns there, and later kinds are not checked.
     * A null object is skipped by every branch.
     */
    public final synchronized void addObject(Volume object) {
        try {
            Solid s = (Solid) object;
            if (s != null) {
                if (this.solidStates.containsKey(s)) {
                    return;
                }
                this.solidStates.put(s, new Response());
            }
        } catch (ClassCastException e) {
        }
        try {
            Ball b = (Ball) object;
            if (b != null) {
                if (this.ballStates.containsKey(b)) {
                    return;
                }
                this.ballStates.put(b, new Response());
            }
        } catch (ClassCastException e2) {
        }
        try {
            Transformed body = (Transformed) object;
            if (body != null) {
                if (this.bodyStates.containsKey(body)) {
                    return;
                }
                this.bodyStates.put(body, new Response());
            }
        } catch (ClassCastException e3) {
        }
        try {
            RopeState r = (RopeState) object;
            if (r != null) {
                if (this.deformableStates.containsKey(r)) {
                    return;
                }
                // The buffer is sized from the rope's point count at this moment.
                this.deformableStates.put(r, new ForceBuffer(r.getPointCount()));
            }
        } catch (ClassCastException e4) {
        }
    }

    /**
     * Registers a rope directly; an existing registration keeps its buffer.
     */
    public final synchronized void addDeformable(RopeState object) {
        if (!this.deformableStates.containsKey(object)) {
            this.deformableStates.put(object, new ForceBuffer(object.getPointCount()));
        }
    }

    public final synchronized void removeDeformable(RopeState object) {
        if (this.deformableStates.containsKey(object)) {
            this.deformableStates.remove(object);
        }
    }

    /**
     * Adds a triangle for sweep tests only, once per equal triangle.
     */
    public final synchronized void addContact(CollisionTriangle tri) {
        if (!this.pointContacts.contains(tri)) {
            this.pointContacts.add(tri);
        }
    }

    public final synchronized void clearContacts() {
        this.pointContacts.clear();
    }

    public final synchronized void clearMeshes() {
        this.meshes.clear();
    }

    /**
     * Returns the live list, not a copy, so a caller's changes reach the solver; this read takes
     * no lock.
     */
    public final Vector getMeshes() {
        return this.meshes;
    }

    /**
     * Unlike addObject no branch returns early, so the object is removed from every map it is in.
     */
    public final synchronized void removeObject(Volume object) {
        try {
            Solid ball = (Solid) object;
            if (ball != null && this.solidStates.containsKey(ball)) {
                this.solidStates.remove(ball);
            }
        } catch (ClassCastException e) {
        }
        try {
            Ball b = (Ball) object;
            if (b != null && this.ballStates.containsKey(b)) {
                this.ballStates.remove(b);
            }
        } catch (ClassCastException e2) {
        }
        try {
            Transformed body = (Transformed) object;
            if (body != null && this.bodyStates.containsKey(body)) {
                this.bodyStates.remove(body);
            }
        } catch (ClassCastException e3) {
        }
        try {
            RopeState r = (RopeState) object;
            if (r != null && this.deformableStates.containsKey(r)) {
                this.deformableStates.remove(r);
            }
        } catch (ClassCastException e4) {
        }
    }

    /**
     * Filters are kept once each; they are read by the sensor pass and the solid hit filter.
     */
    public final synchronized void addConstraint(Filter constraint) {
        if (!this.constraints.contains(constraint)) {
            this.constraints.add(constraint);
        }
    }

    public final synchronized void removeConstraint(Filter constraint) {
        if (this.constraints.contains(constraint)) {
            this.constraints.remove(constraint);
        }
    }

    /**
     * Returns the accumulator solve fills for this solid, or null if it is not registered;
     * getBallState and getBodyState behave the same.
     */
    public final Response getSolidState(Solid solid) {
        return (Response) this.solidStates.get(solid);
    }

    public final Response getBallState(Ball ball) {
        return (Response) this.ballStates.get(ball);
    }

    public final Response getBodyState(Transformed body) {
        return (Response) this.bodyStates.get(body);
    }

    /**
     * Copies the key set into a new Vector under the lock, so iterating the result does not touch
     * the solver's map.
     */
    public final synchronized Vector getDeformables() {
        return new Vector(this.deformableStates.keySet());
    }

    /**
     * Returns the rope's per-point buffer, or null if the rope is not registered.
     */
    public final ForceBuffer getDeformableState(RopeState rope) {
        return (ForceBuffer) this.deformableStates.get(rope);
    }

    public final void clearPlanes() {
        this.planes.clear();
    }

    /**
     * Appends without a duplicate check, so a plane added twice is tested twice and pushes twice
     * as hard.
     */
    public final void addPlane(float px, float py, float pz, float nx, float ny, float nz) {
        this.planes.add(new Plane2(px, py, pz, nx, ny, nz));
    }

    /**
     * Loads tmpCenter and tmpOther with both centres and the first solid's eight world corners,
     * then maps each corner into the second solid's frame and records whether testInside finds it
     * inside, along with the per-corner data getPenetration reads later.
     */
    private void transformCorners(Solid solid, Solid other) {
        int index;
        solid.getCenter(this.tmpCenter);
        other.getCenter(this.tmpOther);
        solid.getCorners(this.corners);
        for (index = 0; index < 8; index++) {
            other.toLocal(this.localCorners[index], this.corners[index]);
            this.cornerInside[index] = other.testInside(this.localCorners[index], this.scratchFloats[index], this.scratchInts[index]);
        }
    }

    /**
     * For each corner flagged inside, getPenetration on the penetrated solid gives a depth and a
     * local normal, rotated to world. sMech, the corner owner, is pushed along it with torque
     * about tmpCenter; eMech gets the opposite force with torque about tmpOther. Returns the
     * number of penetrating corners.
     */
    private int applyPlaneImpulses(Solid solid, float stiffness, float damping, float friction, Response sMech, Response eMech) {
        float f;
        int numContacts = 0;
        for (int p = 0; p < 8; p++) {
            if (this.cornerInside[p]) {
                numContacts++;
                float dist = solid.getPenetration(this.scratchFloats[p], this.scratchInts[p], this.tmpNormal);
                solid.rotateToWorld(this.tmpVecZ, this.tmpNormal);
                f = dist * stiffness;
                sMech.force.addX(f * this.tmpVecZ.getX());
                sMech.force.addY(f * this.tmpVecZ.getY());
                sMech.force.addZ(f * this.tmpVecZ.getZ());
                this.tmpDelta.setX(this.corners[p].getX() - this.tmpCenter.getX());
                this.tmpDelta.setY(this.corners[p].getY() - this.tmpCenter.getY());
                this.tmpDelta.setZ(this.corners[p].getZ() - this.tmpCenter.getZ());
                sMech.torque.addX(f * ((this.tmpDelta.getY() * this.tmpVecZ.getZ()) - (this.tmpDelta.getZ() * this.tmpVecZ.getY())));
                sMech.torque.addY(f * ((this.tmpDelta.getZ() * this.tmpVecZ.getX()) - (this.tmpDelta.getX() * this.tmpVecZ.getZ())));
                sMech.torque.addZ(f * ((this.tmpDelta.getX() * this.tmpVecZ.getY()) - (this.tmpDelta.getY() * this.tmpVecZ.getX())));
                buildMatrices(friction, damping, this.tmpVecZ, this.tmpDelta);
                addConstraintRow(sMech, this.normalLinear, this.tangentLinear, this.normalCross, this.tangentCross, this.normalAngular, this.tangentAngular, dist);
                this.tmpVecZ.negate();
                eMech.force.addX(f * this.tmpVecZ.getX());
                eMech.force.addY(f * this.tmpVecZ.getY());
                eMech.force.addZ(f * this.tmpVecZ.getZ());
                this.tmpDelta.setX(this.corners[p].getX() - this.tmpOther.getX());
                this.tmpDelta.setY(this.corners[p].getY() - this.tmpOther.getY());
                this.tmpDelta.setZ(this.corners[p].getZ() - this.tmpOther.getZ());
                eMech.torque.addX(f * ((this.tmpDelta.getY() * this.tmpVecZ.getZ()) - (this.tmpDelta.getZ() * this.tmpVecZ.getY())));
                eMech.torque.addY(f * ((this.tmpDelta.getZ() * this.tmpVecZ.getX()) - (this.tmpDelta.getX() * this.tmpVecZ.getZ())));
                eMech.torque.addZ(f * ((this.tmpDelta.getX() * this.tmpVecZ.getY()) - (this.tmpDelta.getY() * this.tmpVecZ.getX())));
                buildMatrices(friction, damping, this.tmpVecZ, this.tmpDelta);
                addConstraintRow(eMech, this.normalLinear, this.tangentLinear, this.normalCross, this.tangentCross, this.normalAngular, this.tangentAngular, dist);
            }
        }
        return numContacts;
    }

    /**
     * Handles edges with both ends outside the other solid, which the corner test misses. The edge
     * list is read as index pairs into the eight corners. Crossings of each such edge with the
     * other box's six faces are gathered, and with at least two the mean crossing parameter gives
     * a point on the chord between them.
     */
    private int applyEdgeImpulses(Solid solid, Solid other, float stiffness, float damping, float friction, Response sMech, Response eMech) {
        float dist;
        int numContacts = 0;
        int[] topology = solid.getEdgeIndices();
        for (int i = 0; i < topology.length; i += 2) {
            int index1 = topology[i];
            int index2 = topology[i + 1];
            if (!this.cornerInside[index1] && !this.cornerInside[index2]) {
                // collect where the edge crosses each face of the other solid
                int numroots = addRoot(0.01f * other.getHalfExtents()[0], other.getHalfExtents()[0], this.localCorners[index1].getX(), this.localCorners[index1].getY(), this.localCorners[index1].getZ(), this.localCorners[index2].getX(), this.localCorners[index2].getY(), this.localCorners[index2].getZ(), other.getHalfExtents()[1], other.getHalfExtents()[2], 0);
                numroots = addRoot(0.01f * other.getHalfExtents()[0], -other.getHalfExtents()[0], this.localCorners[index1].getX(), this.localCorners[index1].getY(), this.localCorners[index1].getZ(), this.localCorners[index2].getX(), this.localCorners[index2].getY(), this.localCorners[index2].getZ(), other.getHalfExtents()[1], other.getHalfExtents()[2], numroots);
                numroots = addRoot(0.01f * other.getHalfExtents()[1], other.getHalfExtents()[1], this.localCorners[index1].getY(), this.localCorners[index1].getX(), this.localCorners[index1].getZ(), this.localCorners[index2].getY(), this.localCorners[index2].getX(), this.localCorners[index2].getZ(), other.getHalfExtents()[0], other.getHalfExtents()[2], numroots);
                numroots = addRoot(0.01f * other.getHalfExtents()[1], -other.getHalfExtents()[1], this.localCorners[index1].getY(), this.localCorners[index1].getX(), this.localCorners[index1].getZ(), this.localCorners[index2].getY(), this.localCorners[index2].getX(), this.localCorners[index2].getZ(), other.getHalfExtents()[0], other.getHalfExtents()[2], numroots);
                numroots = addRoot(0.01f * other.getHalfExtents()[2], other.getHalfExtents()[2], this.localCorners[index1].getZ(), this.localCorners[index1].getY(), this.localCorners[index1].getX(), this.localCorners[index2].getZ(), this.localCorners[index2].getY(), this.localCorners[index2].getX(), other.getHalfExtents()[1], other.getHalfExtents()[0], numroots);
                numroots = addRoot(0.01f * other.getHalfExtents()[2], -other.getHalfExtents()[2], this.localCorners[index1].getZ(), this.localCorners[index1].getY(), this.localCorners[index1].getX(), this.localCorners[index2].getZ(), this.localCorners[index2].getY(), this.localCorners[index2].getX(), other.getHalfExtents()[1], other.getHalfExtents()[0], numroots);
                // Example: half extents 1 and an edge from local (-2,0,0) to (2,0,0): the +x face
                // gives root 0.25 and the -x face 0.75, whose mean 0.5 maps to (0,0,0), which
                // testInside then checks. A single crossing is ignored.
                if (numroots > 1) {
                    float root = 0.0f;
                    for (int n = 0; n < numroots; n++) {
                        root += this.roots[n];
                    }
                    root /= numroots;
                    // The same parameter is applied to the local corners for the inside test and
                    // to the world corners for the lever arms, so both describe one location.
                    this.tmpVecW.set((root * this.localCorners[index1].getX()) + ((1.0f - root) * this.localCorners[index2].getX()), (root * this.localCorners[index1].getY()) + ((1.0f - root) * this.localCorners[index2].getY()), (root * this.localCorners[index1].getZ()) + ((1.0f - root) * this.localCorners[index2].getZ()));
                    this.tmpVecV.set((root * this.corners[index1].getX()) + ((1.0f - root) * this.corners[index2].getX()), (root * this.corners[index1].getY()) + ((1.0f - root) * this.corners[index2].getY()), (root * this.corners[index1].getZ()) + ((1.0f - root) * this.corners[index2].getZ()));
                    if (other.testInside(this.tmpVecW, this.scratchParams, this.scratchIndices)) {
                        numContacts++;
                        dist = other.getPenetration(this.scratchParams, this.scratchIndices, this.tmpNormal);
                        other.rotateToWorld(this.tmpVecZ, this.tmpNormal);
                        float v = dist * stiffness;
                        sMech.force.addX(v * this.tmpVecZ.getX());
                        sMech.force.addY(v * this.tmpVecZ.getY());
                        sMech.force.addZ(v * this.tmpVecZ.getZ());
                        this.tmpDelta.setX(this.tmpVecV.getX() - this.tmpCenter.getX());
                        this.tmpDelta.setY(this.tmpVecV.getY() - this.tmpCenter.getY());
                        this.tmpDelta.setZ(this.tmpVecV.getZ() - this.tmpCenter.getZ());
                        sMech.torque.addX(v * ((this.tmpDelta.getY() * this.tmpVecZ.getZ()) - (this.tmpDelta.getZ() * this.tmpVecZ.getY())));
                        sMech.torque.addY(v * ((this.tmpDelta.getZ() * this.tmpVecZ.getX()) - (this.tmpDelta.getX() * this.tmpVecZ.getZ())));
                        sMech.torque.addZ(v * ((this.tmpDelta.getX() * this.tmpVecZ.getY()) - (this.tmpDelta.getY() * this.tmpVecZ.getX())));
                        buildMatrices(friction, damping, this.tmpVecZ, this.tmpDelta);
                        addConstraintRow(sMech, this.normalLinear, this.tangentLinear, this.normalCross, this.tangentCross, this.normalAngular, this.tangentAngular, dist);
                        this.tmpVecZ.negate();
                        eMech.force.addX(v * this.tmpVecZ.getX());
                        eMech.force.addY(v * this.tmpVecZ.getY());
                        eMech.force.addZ(v * this.tmpVecZ.getZ());
                        this.tmpDelta.setX(this.tmpVecV.getX() - this.tmpOther.getX());
                        this.tmpDelta.setY(this.tmpVecV.getY() - this.tmpOther.getY());
                        this.tmpDelta.setZ(this.tmpVecV.getZ() - this.tmpOther.getZ());
                        eMech.torque.addX(v * ((this.tmpDelta.getY() * this.tmpVecZ.getZ()) - (this.tmpDelta.getZ() * this.tmpVecZ.getY())));
                        eMech.torque.addY(v * ((this.tmpDelta.getZ() * this.tmpVecZ.getX()) - (this.tmpDelta.getX() * this.tmpVecZ.getZ())));
                        eMech.torque.addZ(v * ((this.tmpDelta.getX() * this.tmpVecZ.getY()) - (this.tmpDelta.getY() * this.tmpVecZ.getX())));
                        buildMatrices(friction, damping, this.tmpVecZ, this.tmpDelta);
                        addConstraintRow(eMech, this.normalLinear, this.tangentLinear, this.normalCross, this.tangentCross, this.normalAngular, this.tangentAngular, dist);
                    }
                }
            }
        }
        return numContacts;
    }

    /**
     * Finds where the segment b + root·(a - b) meets the face at coordinate p on the first axis,
     * root = (b - p)/(b - a), and keeps it only if 0 < root < 1 and the other two coordinates lie
     * within ±radY and ±radZ. Spans shorter than eps, one percent of that half extent, are skipped
     * so near-parallel edges are not divided by a tiny value. Returns the new root count.
     */
    private int addRoot(float eps, float p, float ax, float ay, float az, float bx, float by, float bz, float radY, float radZ, int numroots) {
        float span = bx - ax;
        if (Math.abs(span) < eps) {
            return numroots;
        }
        float root = (bx - p) / span;
        if (root >= 1.0f || root <= 0.0f) {
            return numroots;
        }
        float y = root * ay + (1.0f - root) * by;
        if (y > radY || y < -radY) {
            return numroots;
        }
        float z = root * az + (1.0f - root) * bz;
        if (z > radZ || z < -radZ) {
            return numroots;
        }
        this.roots[numroots++] = root;
        return numroots;
    }

    /**
     * Builds the six matrices of one contact. normalLinear is -damping times n·nᵀ, acting only on
     * velocity along the normal, and tangentLinear is -friction times the identity. Each row of a
     * cross matrix is the arm crossed with that row of its linear matrix, and each column of an
     * angular matrix is the arm crossed with that column of the cross matrix.
     */
    private void buildMatrices(float friction, float damping, Tuple3f normal, Tuple3f arm) {
        this.normalLinear.m00(-damping * normal.getX() * normal.getX());
        this.normalLinear.m01(-damping * normal.getX() * normal.getY());
        this.normalLinear.m02(-damping * normal.getX() * normal.getZ());
        this.normalLinear.m10(this.normalLinear.m01());
        this.normalLinear.m11(-damping * normal.getY() * normal.getY());
        this.normalLinear.m12(-damping * normal.getY() * normal.getZ());
        this.normalLinear.m20(this.normalLinear.m02());
        this.normalLinear.m21(this.normalLinear.m12());
        this.normalLinear.m22(-damping * normal.getZ() * normal.getZ());
        this.tangentLinear.m00(-friction);
        this.tangentLinear.m01(0.0f);
        this.tangentLinear.m02(0.0f);
        this.tangentLinear.m10(0.0f);
        this.tangentLinear.m11(-friction);
        this.tangentLinear.m12(0.0f);
        this.tangentLinear.m20(0.0f);
        this.tangentLinear.m21(0.0f);
        this.tangentLinear.m22(-friction);
        // Example: n (0,1,0) and damping 10 leave normalLinear zero except m11 = -10; with arm
        // (1,0,0), normalCross row 1 becomes (0,0,-10) and normalAngular m22 = -10, so the contact
        // resists spin about z.
        this.normalCross.m00(((-this.normalLinear.m01()) * arm.getZ()) + (this.normalLinear.m02() * arm.getY()));
        this.normalCross.m01((this.normalLinear.m00() * arm.getZ()) - (this.normalLinear.m02() * arm.getX()));
        this.normalCross.m02(((-this.normalLinear.m00()) * arm.getY()) + (this.normalLinear.m01() * arm.getX()));
        this.normalCross.m10(((-this.normalLinear.m11()) * arm.getZ()) + (this.normalLinear.m12() * arm.getY()));
        this.normalCross.m11((this.normalLinear.m10() * arm.getZ()) - (this.normalLinear.m12() * arm.getX()));
        this.normalCross.m12(((-this.normalLinear.m10()) * arm.getY()) + (this.normalLinear.m11() * arm.getX()));
        this.normalCross.m20(((-this.normalLinear.m21()) * arm.getZ()) + (this.normalLinear.m22() * arm.getY()));
        this.normalCross.m21((this.normalLinear.m20() * arm.getZ()) - (this.normalLinear.m22() * arm.getX()));
        this.normalCross.m22(((-this.normalLinear.m20()) * arm.getY()) + (this.normalLinear.m21() * arm.getX()));
        this.tangentCross.m00(((-this.tangentLinear.m01()) * arm.getZ()) + (this.tangentLinear.m02() * arm.getY()));
        this.tangentCross.m01((this.tangentLinear.m00() * arm.getZ()) - (this.tangentLinear.m02() * arm.getX()));
        this.tangentCross.m02(((-this.tangentLinear.m00()) * arm.getY()) + (this.tangentLinear.m01() * arm.getX()));
        this.tangentCross.m10(((-this.tangentLinear.m11()) * arm.getZ()) + (this.tangentLinear.m12() * arm.getY()));
        this.tangentCross.m11((this.tangentLinear.m10() * arm.getZ()) - (this.tangentLinear.m12() * arm.getX()));
        this.tangentCross.m12(((-this.tangentLinear.m10()) * arm.getY()) + (this.tangentLinear.m11() * arm.getX()));
        this.tangentCross.m20(((-this.tangentLinear.m21()) * arm.getZ()) + (this.tangentLinear.m22() * arm.getY()));
        this.tangentCross.m21((this.tangentLinear.m20() * arm.getZ()) - (this.tangentLinear.m22() * arm.getX()));
        this.tangentCross.m22(((-this.tangentLinear.m20()) * arm.getY()) + (this.tangentLinear.m21() * arm.getX()));
        this.tangentAngular.m00(((-arm.getZ()) * this.tangentCross.m10()) + (arm.getY() * this.tangentCross.m20()));
        this.tangentAngular.m01(((-arm.getZ()) * this.tangentCross.m11()) + (arm.getY() * this.tangentCross.m21()));
        this.tangentAngular.m02(((-arm.getZ()) * this.tangentCross.m12()) + (arm.getY() * this.tangentCross.m22()));
        this.tangentAngular.m10((arm.getZ() * this.tangentCross.m00()) - (arm.getX() * this.tangentCross.m20()));
        this.tangentAngular.m11((arm.getZ() * this.tangentCross.m01()) - (arm.getX() * this.tangentCross.m21()));
        this.tangentAngular.m12((arm.getZ() * this.tangentCross.m02()) - (arm.getX() * this.tangentCross.m22()));
        this.tangentAngular.m20(((-arm.getY()) * this.tangentCross.m00()) + (arm.getX() * this.tangentCross.m10()));
        this.tangentAngular.m21(((-arm.getY()) * this.tangentCross.m01()) + (arm.getX() * this.tangentCross.m11()));
        this.tangentAngular.m22(((-arm.getY()) * this.tangentCross.m02()) + (arm.getX() * this.tangentCross.m12()));
        this.normalAngular.m00(((-arm.getZ()) * this.normalCross.m10()) + (arm.getY() * this.normalCross.m20()));
        this.normalAngular.m01(((-arm.getZ()) * this.normalCross.m11()) + (arm.getY() * this.normalCross.m21()));
        this.normalAngular.m02(((-arm.getZ()) * this.normalCross.m12()) + (arm.getY() * this.normalCross.m22()));
        this.normalAngular.m10((arm.getZ() * this.normalCross.m00()) - (arm.getX() * this.normalCross.m20()));
        this.normalAngular.m11((arm.getZ() * this.normalCross.m01()) - (arm.getX() * this.normalCross.m21()));
        this.normalAngular.m12((arm.getZ() * this.normalCross.m02()) - (arm.getX() * this.normalCross.m22()));
        this.normalAngular.m20(((-arm.getY()) * this.normalCross.m00()) + (arm.getX() * this.normalCross.m10()));
        this.normalAngular.m21(((-arm.getY()) * this.normalCross.m01()) + (arm.getX() * this.normalCross.m11()));
        this.normalAngular.m22(((-arm.getY()) * this.normalCross.m02()) + (arm.getX() * this.normalCross.m12()));
    }

    /**
     * Same as the plain version except for the friction matrix: the body fills tangentLinear from
     * three coefficients, friction scaled by its x factor, plain friction, and friction scaled by
     * its z factor.
     */
    private void buildMatrices(Transformed object, float friction, float damping, Tuple3f normal, Tuple3f arm) {
        this.normalLinear.m00(-damping * normal.getX() * normal.getX());
        this.normalLinear.m01(-damping * normal.getX() * normal.getY());
        this.normalLinear.m02(-damping * normal.getX() * normal.getZ());
        this.normalLinear.m10(this.normalLinear.m01());
        this.normalLinear.m11(-damping * normal.getY() * normal.getY());
        this.normalLinear.m12(-damping * normal.getY() * normal.getZ());
        this.normalLinear.m20(this.normalLinear.m02());
        this.normalLinear.m21(this.normalLinear.m12());
        this.normalLinear.m22(-damping * normal.getZ() * normal.getZ());
        object.fillFrictionMatrix(this.tangentLinear, -friction * object.getFrictionScaleX(), -friction, -friction * object.getFrictionScaleZ());
        this.normalCross.m00(((-this.normalLinear.m01()) * arm.getZ()) + (this.normalLinear.m02() * arm.getY()));
        this.normalCross.m01((this.normalLinear.m00() * arm.getZ()) - (this.normalLinear.m02() * arm.getX()));
        this.normalCross.m02(((-this.normalLinear.m00()) * arm.getY()) + (this.normalLinear.m01() * arm.getX()));
        this.normalCross.m10(((-this.normalLinear.m11()) * arm.getZ()) + (this.normalLinear.m12() * arm.getY()));
        this.normalCross.m11((this.normalLinear.m10() * arm.getZ()) - (this.normalLinear.m12() * arm.getX()));
        this.normalCross.m12(((-this.normalLinear.m10()) * arm.getY()) + (this.normalLinear.m11() * arm.getX()));
        this.normalCross.m20(((-this.normalLinear.m21()) * arm.getZ()) + (this.normalLinear.m22() * arm.getY()));
        this.normalCross.m21((this.normalLinear.m20() * arm.getZ()) - (this.normalLinear.m22() * arm.getX()));
        this.normalCross.m22(((-this.normalLinear.m20()) * arm.getY()) + (this.normalLinear.m21() * arm.getX()));
        this.tangentCross.m00(((-this.tangentLinear.m01()) * arm.getZ()) + (this.tangentLinear.m02() * arm.getY()));
        this.tangentCross.m01((this.tangentLinear.m00() * arm.getZ()) - (this.tangentLinear.m02() * arm.getX()));
        this.tangentCross.m02(((-this.tangentLinear.m00()) * arm.getY()) + (this.tangentLinear.m01() * arm.getX()));
        this.tangentCross.m10(((-this.tangentLinear.m11()) * arm.getZ()) + (this.tangentLinear.m12() * arm.getY()));
        this.tangentCross.m11((this.tangentLinear.m10() * arm.getZ()) - (this.tangentLinear.m12() * arm.getX()));
        this.tangentCross.m12(((-this.tangentLinear.m10()) * arm.getY()) + (this.tangentLinear.m11() * arm.getX()));
        this.tangentCross.m20(((-this.tangentLinear.m21()) * arm.getZ()) + (this.tangentLinear.m22() * arm.getY()));
        this.tangentCross.m21((this.tangentLinear.m20() * arm.getZ()) - (this.tangentLinear.m22() * arm.getX()));
        this.tangentCross.m22(((-this.tangentLinear.m20()) * arm.getY()) + (this.tangentLinear.m21() * arm.getX()));
        this.tangentAngular.m00(((-arm.getZ()) * this.tangentCross.m10()) + (arm.getY() * this.tangentCross.m20()));
        this.tangentAngular.m01(((-arm.getZ()) * this.tangentCross.m11()) + (arm.getY() * this.tangentCross.m21()));
        this.tangentAngular.m02(((-arm.getZ()) * this.tangentCross.m12()) + (arm.getY() * this.tangentCross.m22()));
        this.tangentAngular.m10((arm.getZ() * this.tangentCross.m00()) - (arm.getX() * this.tangentCross.m20()));
        this.tangentAngular.m11((arm.getZ() * this.tangentCross.m01()) - (arm.getX() * this.tangentCross.m21()));
        this.tangentAngular.m12((arm.getZ() * this.tangentCross.m02()) - (arm.getX() * this.tangentCross.m22()));
        this.tangentAngular.m20(((-arm.getY()) * this.tangentCross.m00()) + (arm.getX() * this.tangentCross.m10()));
        this.tangentAngular.m21(((-arm.getY()) * this.tangentCross.m01()) + (arm.getX() * this.tangentCross.m11()));
        this.tangentAngular.m22(((-arm.getY()) * this.tangentCross.m02()) + (arm.getX() * this.tangentCross.m12()));
        this.normalAngular.m00(((-arm.getZ()) * this.normalCross.m10()) + (arm.getY() * this.normalCross.m20()));
        this.normalAngular.m01(((-arm.getZ()) * this.normalCross.m11()) + (arm.getY() * this.normalCross.m21()));
        this.normalAngular.m02(((-arm.getZ()) * this.normalCross.m12()) + (arm.getY() * this.normalCross.m22()));
        this.normalAngular.m10((arm.getZ() * this.normalCross.m00()) - (arm.getX() * this.normalCross.m20()));
        this.normalAngular.m11((arm.getZ() * this.normalCross.m01()) - (arm.getX() * this.normalCross.m21()));
        this.normalAngular.m12((arm.getZ() * this.normalCross.m02()) - (arm.getX() * this.normalCross.m22()));
        this.normalAngular.m20(((-arm.getY()) * this.normalCross.m00()) + (arm.getX() * this.normalCross.m10()));
        this.normalAngular.m21(((-arm.getY()) * this.normalCross.m01()) + (arm.getX() * this.normalCross.m11()));
        this.normalAngular.m22(((-arm.getY()) * this.normalCross.m02()) + (arm.getX() * this.normalCross.m12()));
    }

    // adds the transpose of b to a
    private static void addMatrix(Matrix3f a, Matrix3f b) {
        a.m00(a.m00() + b.m00());
        a.m01(a.m01() + b.m10());
        a.m02(a.m02() + b.m20());
        a.m10(a.m10() + b.m01());
        a.m11(a.m11() + b.m11());
        a.m12(a.m12() + b.m21());
        a.m20(a.m20() + b.m02());
        a.m21(a.m21() + b.m12());
        a.m22(a.m22() + b.m22());
    }

    /**
     * Sums one contact's matrices into the Response, so after solve each matrix is the total over
     * that object's contacts. contactCount counts rows and is what the contact loops compare with
     * maxContacts; maxPenetration keeps the largest penetration seen.
     */
    private void addConstraintRow(Response response, Matrix3f normalLinear, Matrix3f tangentLinear, Matrix3f normalCross, Matrix3f tangentCross, Matrix3f normalAngular, Matrix3f tangentAngular, float penetration) {
        response.normalLinear.add(normalLinear);
        response.tangentLinear.add(tangentLinear);
        response.normalCross.add(normalCross);
        response.tangentCross.add(tangentCross);
        // The cross matrices are also summed transposed, so the Response holds both orientations
        // without a later transpose.
        addMatrix(response.normalCrossTransposed, normalCross);
        addMatrix(response.tangentCrossTransposed, tangentCross);
        response.normalAngular.add(normalAngular);
        response.tangentAngular.add(tangentAngular);
        response.contactCount++;
        if (penetration > response.maxPenetration) {
            response.maxPenetration = penetration;
        }
    }

    public final Vector getPlanes() {
        return this.planes;
    }

    /**
     * Waits for the lock, so the change takes effect from the next solve rather than midway
     * through one; setMode does the same.
     */
    public final synchronized void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public final synchronized void setMode(int newMode) {
        this.mode = newMode;
    }

    /**
     * Tests a body's collision tree against one triangle. The spheres around body and triangle
     * must overlap; traverseProjected then collects candidate points, noteSide receives the body
     * centre, and each point that triangle.penetrates accepts adds a contact whose depth comes
     * from getPenetrationDepth. Returns true if any contact was added.
     */
    private boolean applyBodyContact(CollisionTriangle triangle, Transformed body, float stiffness, float damping, float friction, Response bodyState) {
        int maxContacts = GameOptions.getInstance().getMaxContacts();
        body.getCenter(this.tmpCenter);
        float r = body.getBoundingRadius();
        triangle.getCentroid(this.tmpOther);
        float t = triangle.getBoundingRadius();
        if (FastMath.sqrt(ParticleMotion.distanceSquared(this.tmpCenter, this.tmpOther)) >= r + t) {
            return false;
        }
        Vector3f normal = triangle.getNormal();
        this.contactBuffer.clear();
        body.getCollisionTree().traverseProjected(triangle, this.contactBuffer, null, null, null, null, null, null, null, null);
        triangle.noteSide(this.tmpCenter);
        int numContacts = 0;
        Vector buf = this.contactBuffer.getGroups();
        // The same per-group cap as for planes applies here.
        for (int i = 0; i < buf.size() && bodyState.contactCount <= maxContacts; i++) {
            Vector pointBuf = (Vector) buf.get(i);
            for (int j = 0; j < pointBuf.size(); j++) {
                Point3f pnt = ((PositionHolder) pointBuf.get(j)).getPosition();
                body.toWorld(this.tmpVecV, pnt);
                if (triangle.penetrates(this.tmpVecV)) {
                    float depth = triangle.getPenetrationDepth();
                    numContacts++;
                    // The sign is handled as for planes: the force is -depth·stiffness along the
                    // triangle normal, and -depth is recorded as the penetration.
                    float f = (-depth) * stiffness;
                    bodyState.force.addX(f * normal.getX());
                    bodyState.force.addY(f * normal.getY());
                    bodyState.force.addZ(f * normal.getZ());
                    this.tmpDelta.setX(this.tmpVecV.getX() - this.tmpCenter.getX());
                    this.tmpDelta.setY(this.tmpVecV.getY() - this.tmpCenter.getY());
                    this.tmpDelta.setZ(this.tmpVecV.getZ() - this.tmpCenter.getZ());
                    bodyState.torque.addX(f * ((this.tmpDelta.getY() * normal.getZ()) - (this.tmpDelta.getZ() * normal.getY())));
                    bodyState.torque.addY(f * ((this.tmpDelta.getZ() * normal.getX()) - (this.tmpDelta.getX() * normal.getZ())));
                    bodyState.torque.addZ(f * ((this.tmpDelta.getX() * normal.getY()) - (this.tmpDelta.getY() * normal.getX())));
                    buildMatrices(body, friction, damping, normal, this.tmpDelta);
                    addConstraintRow(bodyState, this.normalLinear, this.tangentLinear, this.normalCross, this.tangentCross, this.normalAngular, this.tangentAngular, -depth);
                }
            }
        }
        if (numContacts > 0) {
            bodyState.inContact = true;
            if (triangle.getGrip() < bodyState.minGrip) {
                bodyState.minGrip = triangle.getGrip();
            }
            return true;
        }
        return false;
    }

    public final Vector getContacts() {
        return this.pointContacts;
    }

    /**
     * Tests a ball against one triangle from either side. The centre must lie within the radius of
     * the triangle's plane; whether its projection falls inside the triangle decides between a
     * face contact and an edge contact. Returns true when a contact was added.
     */
    private boolean applyBallContact(CollisionTriangle triangle, Ball ball, float stiffness, float damping, float friction, Response response) {
        ball.getCenter(this.tmpCenter);
        float r = ball.getBoundingRadius();
        float dist = triangle.planeDistance(this.tmpCenter);
        if (dist >= r || dist <= (-r)) {
            return false;
        }
        Vector3f n = triangle.getNormal();
        this.tmpVecV.setX(this.tmpCenter.getX() - (dist * n.getX()));
        this.tmpVecV.setY(this.tmpCenter.getY() - (dist * n.getY()));
        this.tmpVecV.setZ(this.tmpCenter.getZ() - (dist * n.getZ()));
        // penetration is signed by side: r - dist above the plane and -r - dist below, so the
        // force along n always pushes toward the ball's side. Example: r 1 and dist -0.4 give
        // -0.6, a push along -n.
        float penetration = dist > 0.0f ? r - dist : (-r) - dist;
        if (triangle.projectsInside(this.tmpCenter)) {
            float v2 = penetration * stiffness;
            response.force.addX(v2 * n.getX());
            response.force.addY(v2 * n.getY());
            response.force.addZ(v2 * n.getZ());
            this.tmpDelta.setX(this.tmpVecV.getX() - this.tmpCenter.getX());
            this.tmpDelta.setY(this.tmpVecV.getY() - this.tmpCenter.getY());
            this.tmpDelta.setZ(this.tmpVecV.getZ() - this.tmpCenter.getZ());
            buildMatrices(friction, damping, n, this.tmpDelta);
            addConstraintRow(response, this.normalLinear, this.tangentLinear, this.normalCross, this.tangentCross, this.normalAngular, this.tangentAngular, penetration);
            response.inContact = true;
            return true;
        }
        // the projection lies outside: test against the triangle's edges
        if (triangle.closestEdgePoint(this.tmpVecV, dist * dist, r * r, this.tmpVecW)) {
            this.tmpDelta.setX(this.tmpVecW.getX() - this.tmpCenter.getX());
            this.tmpDelta.setY(this.tmpVecW.getY() - this.tmpCenter.getY());
            this.tmpDelta.setZ(this.tmpVecW.getZ() - this.tmpCenter.getZ());
            float length = this.tmpDelta.length();
            // A zero length would divide by zero in the force direction, so this contact is
            // dropped.
            if (length <= 0.0f) {
                System.out.println("<=0");
                return false;
            }
            float depth = r - length;
            float v = depth * stiffness;
            response.force.addX((-v) / length * this.tmpDelta.getX());
            response.force.addY((-v) / length * this.tmpDelta.getY());
            response.force.addZ((-v) / length * this.tmpDelta.getZ());
            // The edge contact's row uses the triangle normal for damping and the arm to the edge
            // point.
            buildMatrices(friction, damping, n, this.tmpDelta);
            addConstraintRow(response, this.normalLinear, this.tangentLinear, this.normalCross, this.tangentCross, this.normalAngular, this.tangentAngular, depth);
            response.inContact = true;
            return true;
        }
        return false;
    }
}
