/*
 * Tests a disc, radius radius around center and perpendicular to normal, against collision
 * triangles, and turns visited volumes into rotor strikes on its owner. The constructor fixes
 * origin, axes, radius and the tail flag; center and normal start as zero vectors and are not set
 * elsewhere in this class, so package code must fill them before sweepIntersects. toLocal maps a
 * point through the owner Collider into this tester's frame. scratch, hitPoint and edge are reused
 * by every call, so one instance cannot serve two tests at the same time.
 */
package app.physics.rope;

import org.openmali.FastMath;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

import app.plasma.math.ParticleMotion;
import app.heli.control.Collider;
import app.physics.heli4.Helicopter;

public final class SweepTester implements CollisionVisitor {
	
	/**
	 * Chooses rotor 1 over rotor 0 when visit reports a strike.
	 */
	boolean tail;
	Vector3f origin;
	private Vector3f axisX;
	Vector3f axisY;
	private Vector3f axisZ;
	/**
	 * center and normal are read by sweepIntersects in the same frame as the triangle vertices;
	 * its distance reasoning holds for unit-length normal and triangle normals.
	 */
	Vector3f center = new Vector3f();
	Vector3f normal;
	Vector3f scratch = new Vector3f();
	Vector3f hitPoint = new Vector3f();
	Vector3f target = new Vector3f();
	// the point in body axes; apart from scratch, which callers pass as the result
	private Vector3f bodyPoint = new Vector3f();
	float radius;
	/**
	 * Cached so the reach and edge checks compare squared lengths without square roots.
	 */
	float radiusSquared;
	/**
	 * Holds the B to C side of a non-quad triangle during the edge checks.
	 */
	Vector3f edge = new Vector3f();
	Collider owner;

	public SweepTester(Collider owner, Vector3f origin, Vector3f xAxis, Vector3f yAxis, Vector3f zAxis, float sweepRadius, boolean tail) {
		this.owner = owner;
		// Origin and axes are held in new Vector3f instances, so later changes to the caller's
		// vectors do not move this tester.
		this.origin = new Vector3f(origin);
		axisX = new Vector3f(xAxis);
		axisY = new Vector3f(yAxis);
		axisZ = new Vector3f(zAxis);
		radius = sweepRadius;
		this.tail = tail;
		radiusSquared = sweepRadius * sweepRadius;
		normal = new Vector3f();
	}

	public final void visit(Volume volume) {
		// Settled ropes and any Helicopter are ignored; whatever passes every check counts as a
		// strike.
		if(volume instanceof RopeState) {
				if (((RopeState)volume).isSettled()) {
					return;
				}
		}
		if(volume instanceof Helicopter) {
			return;
		}
		// the rope hanging from the owner itself
		if(volume instanceof Collidable && ((Collidable)volume).getHolder() == owner) {
			return;
		}
		// The owner must also implement Container, otherwise this cast throws ClassCastException.
		Container container = (Container)owner;
		if(tail) {
			container.onRotorStrike(1);
		} else {
			container.onRotorStrike(0);
		}
	}

	// Transforms the point through the owner, then expresses it relative to origin along this tester's axes.
	public final void toLocal(Tuple3f vector, Tuple3f point) {
		// point is read only by this owner call, so vector may be the same object as point.
		owner.toLocal(bodyPoint, point);
		// Each component is the dot product of bodyPoint minus origin with one axis; with axisX
		// (1,0,0), origin (2,0,0) and bodyPoint (5,1,0), x is 3.
		vector.setX(axisX.getX() * (bodyPoint.getX() - origin.getX()) + axisX.getY() * (bodyPoint.getY() - origin.getY()) + axisX.getZ() * (bodyPoint.getZ() - origin.getZ()));
		vector.setY(axisY.getX() * (bodyPoint.getX() - origin.getX()) + axisY.getY() * (bodyPoint.getY() - origin.getY()) + axisY.getZ() * (bodyPoint.getZ() - origin.getZ()));
		vector.setZ(axisZ.getX() * (bodyPoint.getX() - origin.getX()) + axisZ.getY() * (bodyPoint.getY() - origin.getY()) + axisZ.getZ() * (bodyPoint.getZ() - origin.getZ()));
	}

	// Tests the triangle against the sweep; with includeEdges the triangle's edges are checked as well.
	public final boolean sweepIntersects(CollisionTriangle triangle, boolean includeEdges) {
		float u, cosine, dx, dy;
		float distanceSquared;
				
		triangle.getCentroid(scratch);
		distanceSquared = ParticleMotion.distanceSquared(scratch, center);
		// Cheap reject when the spheres around disc and triangle cannot overlap: radius 2,
		// bounding radius 1, centroid 4 away gives 4 > 3, so false.
		if (FastMath.sqrt(distanceSquared) > radius + triangle.getBoundingRadius()) {
			return false;
		}

		Vector3f norm = triangle.getNormal();
		cosine = normal.dot(norm);

		// With unit normals a squared cosine of 1 means parallel planes; returning here also keeps
		// the divisor 1 - cos² nonzero.
		if ((cosine * cosine) >= 1.0F) {
			return false;
		}

		// scratch becomes the part of the triangle normal perpendicular to normal, so it lies in
		// the disc plane and its dot product with norm is 1 - cos².
		scratch.set(norm.getX() - cosine * normal.getX(), norm.getY() - cosine * normal.getY(), norm.getZ() - cosine * normal.getZ());
		// t moves center along scratch onto the triangle plane, reaching the point of the two
		// planes' shared line nearest center. Example: normal (0,1,0), norm (1,0,0), vertex A
		// (3,0,0), center at origin give cos 0, scratch (1,0,0), t = 3.
		float t = ((triangle.getVertexA().getX() - center.getX()) * norm.getX() + (triangle.getVertexA().getY() - center.getY()) * norm.getY() + (triangle.getVertexA().getZ() - center.getZ()) * norm.getZ()) / (1.0F - cosine * cosine);
		
		// That point lies |t·scratch| from center; beyond radius the disc never reaches the
		// triangle plane. In the example 9 > 4 rejects a radius of 2.
		if (scratch.lengthSquared() * t * t > radiusSquared) {
			return false;
		}

		hitPoint.set(center.getX() + t * scratch.getX(), center.getY() + t * scratch.getY(), center.getZ() + t * scratch.getZ());
		
		// The shared line reaches into the face itself.
		if (triangle.projectsInside(hitPoint)) {
			return true;
		}
		
		if (!includeEdges) {
			return false;
		}

		// scratch is now normal's part within the triangle plane, perpendicular to the shared
		// line, so points X with (X - hitPoint)·scratch = 0 form that line.
		scratch.set(normal.getX() - cosine * norm.getX(), normal.getY() - cosine * norm.getY(), normal.getZ() - cosine * norm.getZ());
		Point3f point;
		// This local edge hides the field of the same name; the non-quad branch reaches the field
		// through this.edge.
		Vector3f edge;
		float d;
		point = triangle.getVertexA();
		// Solves P + u·E on the shared line: d = E·scratch is zero for an edge parallel to it,
		// which is skipped; u in [0,1] keeps the crossing on the segment, which must lie strictly
		// within radius of center. d is reused for the z difference.
		if ((d = (edge = triangle.getEdge1()).dot(scratch)) != 0.0F && (u = ((hitPoint.getX() - point.getX()) * scratch.getX() + (hitPoint.getY() - point.getY()) * scratch.getY() + (hitPoint.getZ() - point.getZ()) * scratch.getZ()) / d) >= 0.0F && u <= 1.0F && (dx = point.getX() + u * edge.getX() - center.getX()) * dx + (dy = point.getY() + u * edge.getY() - center.getY()) * dy + (d = point.getZ() + u * edge.getZ() - center.getZ()) * d < radiusSquared) {
			return true;
		}
		
		point = triangle.getVertexA();
		if ((d = ((edge = triangle.getEdge2())).dot(scratch)) != 0.0F && (u = ((hitPoint.getX() - point.getX()) * scratch.getX() + (hitPoint.getY() - point.getY()) * scratch.getY() + (hitPoint.getZ() - point.getZ()) * scratch.getZ()) / d) >= 0.0F && u <= 1.0F && (dx = point.getX() + u * edge.getX() - center.getX()) * dx + (dy = point.getY() + u * edge.getY() - center.getY()) * dy + (d = point.getZ() + u * edge.getZ() - center.getZ()) * d < radiusSquared) {
			return true;
		}

		// A quad also has the far sides from B along edge 2 and from C along edge 1.
		if (triangle.isQuad()) {
			point = triangle.getVertexB();
			if ((d = (edge = triangle.getEdge2()).dot(scratch)) != 0.0F && (u = ((hitPoint.getX() - point.getX()) * scratch.getX() + (hitPoint.getY() - point.getY()) * scratch.getY() + (hitPoint.getZ() - point.getZ()) * scratch.getZ()) / d) >= 0.0F && u <= 1.0F && (dx = point.getX() + u * edge.getX() - center.getX()) * dx + (dy = point.getY() + u * edge.getY() - center.getY()) * dy + (d = point.getZ() + u * edge.getZ() - center.getZ()) * d < radiusSquared) {
				return true;
			}
			
			point = triangle.getVertexC();
			if ((d = (edge = triangle.getEdge1()).dot(scratch)) != 0.0F && (u = ((hitPoint.getX() - point.getX()) * scratch.getX() + (hitPoint.getY() - point.getY()) * scratch.getY() + (hitPoint.getZ() - point.getZ()) * scratch.getZ()) / d) >= 0.0F && u <= 1.0F && (dx = point.getX() + u * edge.getX() - center.getX()) * dx + (dy = point.getY() + u * edge.getY() - center.getY()) * dy + (d = point.getZ() + u * edge.getZ() - center.getZ()) * d < radiusSquared) {
				return true;
			}
		} else {
			// A plain triangle's third side runs from B to C and is built into the field edge.
			point = triangle.getVertexB();
			this.edge.set(triangle.getVertexC().getX() - triangle.getVertexB().getX(), triangle.getVertexC().getY() - triangle.getVertexB().getY(), (triangle.getVertexC().getZ() - triangle.getVertexB().getZ()));
			if (((d = this.edge.dot(scratch)) != 0.0F) && ((u = ((hitPoint.getX() - point.getX()) * scratch.getX() + (hitPoint.getY() - point.getY()) * scratch.getY() + (hitPoint.getZ() - point.getZ()) * scratch.getZ()) / d) >= 0.0F) && (u <= 1.0F) && ((dx = point.getX() + u * this.edge.getX() - center.getX()) * dx + (dy = point.getY() + u * this.edge.getY() - center.getY()) * dy + (d = point.getZ() + u * this.edge.getZ() - center.getZ()) * d < radiusSquared)) {
				return true;
			}
			
			return false;
		}
		return false;
	}
}
