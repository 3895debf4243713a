package app.physics.rope;

import org.openmali.FastMath;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

/**
 * A static obstacle surface: the triangle A, B, C or, as a quad, the parallelogram with the fourth corner B + C - A.
 * Points count as penetrating when they lie inside its outline, behind the surface and no deeper than its depth.
 */
public final class CollisionTriangle
{
	private Point3f vertexA;
	private Point3f vertexB;
	private Point3f vertexC;
	private Vector3f edge1;
	private Vector3f edge2;
	private Vector3f normal;
	private boolean quad;
	private float depth;
	private float grip;
	private boolean touchable;
	private float area;
	private float radiusSquared;
	private float e11, e12, e22, determinant;
	private float side = 1.0f;
	private float penetrationDepth;

	public CollisionTriangle(float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3,
			float nx, float ny, float nz, boolean quad, float offsetY, float grip, float depth, boolean touchable)
	{
		// offsetY lifts all three corners alike, so it cancels out of the edges.
		this.vertexA = new Point3f(x1, y1 + offsetY, z1);
		this.vertexB = new Point3f(x2, y2 + offsetY, z2);
		this.vertexC = new Point3f(x3, y3 + offsetY, z3);
		this.edge1 = new Vector3f(x2 - x1, y2 - y1, z2 - z1);
		this.edge2 = new Vector3f(x3 - x1, y3 - y1, z3 - z1);
		this.quad = quad;
		this.grip = grip;
		this.depth = depth;
		this.touchable = touchable;
		// This is edge1 × edge2, whose length is the parallelogram area. For example, edges
		// (1,0,0) and (0,0,1) give (0,-1,0): area 1 as a quad, 0.5 as a triangle, with the normal
		// pointing down.
		float cx = this.edge1.getY() * this.edge2.getZ() - this.edge1.getZ() * this.edge2.getY();
		float cy = this.edge1.getZ() * this.edge2.getX() - this.edge1.getX() * this.edge2.getZ();
		float cz = this.edge1.getX() * this.edge2.getY() - this.edge1.getY() * this.edge2.getX();
		float length = FastMath.sqrt(cx * cx + cy * cy + cz * cz);
		this.area = quad ? length : 0.5f * length;
		// A zero normal is derived from the edges. Degenerate edges then leave the normal at zero.
		if (nx == 0.0f && ny == 0.0f && nz == 0.0f && length > 0.0f)
		{
			this.normal = new Vector3f(cx / length, cy / length, cz / length);
		}
		else
		{
			this.normal = new Vector3f(nx, ny, nz);
		}
		this.e11 = this.edge1.dot(this.edge1);
		this.e12 = this.edge1.dot(this.edge2);
		this.e22 = this.edge2.dot(this.edge2);
		// These are the entries of the Gram matrix of the edges. The determinant is 0 when the
		// edges are parallel or of zero length.
		this.determinant = this.e11 * this.e22 - this.e12 * this.e12;
		Vector3f center = new Vector3f();
		getCentroid(center);
		// The squared radius is the distance from the centre to the farthest corner, with the
		// fourth corner included for quads.
		this.radiusSquared = Math.max(squaredDistance(center, this.vertexA), Math.max(squaredDistance(center, this.vertexB), squaredDistance(center, this.vertexC)));
		if (quad)
		{
			// Each raw y already lacks the offset, so (y2+off)+(y3+off)−(y1+off) leaves the offset
			// added once.
			Vector3f fourth = new Vector3f(x2 + x3 - x1, y2 + y3 - y1 + offsetY, z2 + z3 - z1);
			this.radiusSquared = Math.max(this.radiusSquared, squaredDistance(center, fourth));
		}
	}

	private static float squaredDistance(Tuple3f a, Tuple3f b)
	{
		float dx = a.getX() - b.getX();
		float dy = a.getY() - b.getY();
		float dz = a.getZ() - b.getZ();
		return dx * dx + dy * dy + dz * dz;
	}

	public final Point3f getVertexA()
	{
		return this.vertexA;
	}

	public final Point3f getVertexB()
	{
		return this.vertexB;
	}

	public final Point3f getVertexC()
	{
		return this.vertexC;
	}

	/** B - A */
	public final Vector3f getEdge1()
	{
		return this.edge1;
	}

	/** C - A */
	public final Vector3f getEdge2()
	{
		return this.edge2;
	}

	public final boolean isQuad()
	{
		return this.quad;
	}

	public final Vector3f getNormal()
	{
		return this.normal;
	}

	public final float getArea()
	{
		return this.area;
	}

	public final float getGrip()
	{
		return this.grip;
	}

	public final float getFrictionScale()
	{
		return this.grip;
	}

	/** depth of the slab behind the surface in which points count as touching */
	public final float getDepth()
	{
		return this.depth;
	}

	/** true when the surface does not carry (not touchable, or standing upright), so it is left out of the height grid */
	public final boolean isPassable()
	{
		return !this.touchable || Math.abs(this.normal.getY()) < 0.01f;
	}

	// the corners of the outline in order around it: A, B, (B + C - A,) C
	private float[][] outline()
	{
		if (this.quad)
		{
			return new float[][] { { this.vertexA.getX(), this.vertexA.getZ() }, { this.vertexB.getX(), this.vertexB.getZ() },
					{ this.vertexB.getX() + this.edge2.getX(), this.vertexB.getZ() + this.edge2.getZ() }, { this.vertexC.getX(), this.vertexC.getZ() } };
		}
		return new float[][] { { this.vertexA.getX(), this.vertexA.getZ() }, { this.vertexB.getX(), this.vertexB.getZ() }, { this.vertexC.getX(), this.vertexC.getZ() } };
	}

	/** whether a corner of the outline lies in the rectangle of the ground plane (x, z) */
	public final boolean hasVertexIn(float minX, float maxX, float minZ, float maxZ)
	{
		float[][] corners = outline();
		for (int i = 0; i < corners.length; i++)
		{
			if (corners[i][0] >= minX && corners[i][0] <= maxX && corners[i][1] >= minZ && corners[i][1] <= maxZ)
			{
				return true;
			}
		}
		return false;
	}

	/** whether an edge of the outline, seen from above, crosses the rectangle (x, z) */
	public final boolean crossesArea(float minX, float maxX, float minZ, float maxZ)
	{
		float[][] corners = outline();
		for (int i = 0; i < corners.length; i++)
		{
			float[] a = corners[i];
			float[] b = corners[(i + 1) % corners.length];
			// clip the edge a + t (b - a), t in [0, 1], against the rectangle
			float t0 = 0.0f, t1 = 1.0f;
			float dx = b[0] - a[0], dz = b[1] - a[1];
			float[] p = { -dx, dx, -dz, dz };
			float[] q = { a[0] - minX, maxX - a[0], a[1] - minZ, maxZ - a[1] };
			boolean inside = true;
			for (int k = 0; k < 4 && inside; k++)
			{
				if (p[k] == 0.0f)
				{
					// An edge parallel to this side is rejected when it lies outside the side.
					inside = q[k] >= 0.0f;
				}
				else
				{
					float t = q[k] / p[k];
					if (p[k] < 0.0f)
					{
						t0 = Math.max(t0, t);
					}
					else
					{
						t1 = Math.min(t1, t);
					}
					inside = t0 <= t1;
				}
			}
			if (inside)
			{
				return true;
			}
		}
		return false;
	}

	/** the greatest height of the surface over the corners of the rectangle (x, z) it covers, -Float.MAX_VALUE for none */
	public final float maxHeightIn(float minX, float maxX, float minZ, float maxZ)
	{
		float best = -Float.MAX_VALUE;
		float ex1 = this.edge1.getX(), ez1 = this.edge1.getZ(), ex2 = this.edge2.getX(), ez2 = this.edge2.getZ();
		// The determinant of the edges seen from above is 0 for an upright surface, which
		// therefore reports no height.
		float det = ex1 * ez2 - ez1 * ex2;
		if (det == 0.0f)
		{
			return best;
		}
		for (int i = 0; i < 4; i++)
		{
			float x = (i & 1) != 0 ? maxX : minX;
			float z = (i & 2) != 0 ? maxZ : minZ;
			float wx = x - this.vertexA.getX(), wz = z - this.vertexA.getZ();
			// Cramer's rule solves w = u·edge1 + v·edge2 in the x–z plane.
			float u = (wx * ez2 - wz * ex2) / det;
			float v = (ex1 * wz - ez1 * wx) / det;
			// A quad covers the unit square in (u, v); a triangle covers u + v ≤ 1.
			boolean inside = u >= 0.0f && v >= 0.0f && (this.quad ? u <= 1.0f && v <= 1.0f : u + v <= 1.0f);
			if (inside)
			{
				best = Math.max(best, heightAt(x, z));
			}
		}
		return best;
	}

	/** writes the centre of the outline into the argument */
	public final void getCentroid(Tuple3f center)
	{
		if (this.quad)
		{
			center.set(this.vertexA.getX() + 0.5f * (this.edge1.getX() + this.edge2.getX()), this.vertexA.getY() + 0.5f * (this.edge1.getY() + this.edge2.getY()), this.vertexA.getZ() + 0.5f * (this.edge1.getZ() + this.edge2.getZ()));
		}
		else
		{
			center.set((this.vertexA.getX() + this.vertexB.getX() + this.vertexC.getX()) / 3.0f, (this.vertexA.getY() + this.vertexB.getY() + this.vertexC.getY()) / 3.0f, (this.vertexA.getZ() + this.vertexB.getZ() + this.vertexC.getZ()) / 3.0f);
		}
	}

	/** squared radius of the sphere around the centre that holds the outline */
	public final float getRadiusSquared()
	{
		return this.radiusSquared;
	}

	public final float getBoundingRadius()
	{
		return FastMath.sqrt(this.radiusSquared);
	}

	/** signed distance of the point from the surface plane, positive on the normal side */
	public final float planeDistance(Tuple3f point)
	{
		return this.normal.getX() * (point.getX() - this.vertexA.getX()) + this.normal.getY() * (point.getY() - this.vertexA.getY()) + this.normal.getZ() * (point.getZ() - this.vertexA.getZ());
	}

	/**
	 * Writes the point in the surface's space: x and y are the parameters along edge 1 and edge 2, z the height above the plane.
	 */
	public final void transform(Tuple3f result, Tuple3f point)
	{
		float wx = point.getX() - this.vertexA.getX();
		float wy = point.getY() - this.vertexA.getY();
		float wz = point.getZ() - this.vertexA.getZ();
		float b1 = wx * this.edge1.getX() + wy * this.edge1.getY() + wz * this.edge1.getZ();
		float b2 = wx * this.edge2.getX() + wy * this.edge2.getY() + wz * this.edge2.getZ();
		float h = wx * this.normal.getX() + wy * this.normal.getY() + wz * this.normal.getZ();
		// The Gram system is solved as in projectsInside. For example, with edges (1,0,0),
		// (0,0,1), normal (0,-1,0) and a point at A + (0.3, 5, 0.6), the result is (0.3, 0.6, -5).
		result.set((this.e22 * b1 - this.e12 * b2) / this.determinant, (this.e11 * b2 - this.e12 * b1) / this.determinant, h);
	}

	/** true when the point, projected onto the plane, lies inside the outline */
	public final boolean projectsInside(Tuple3f point)
	{
		// A degenerate surface never contains a point.
		if (this.determinant <= 0.0f)
		{
			return false;
		}
		float wx = point.getX() - this.vertexA.getX();
		float wy = point.getY() - this.vertexA.getY();
		float wz = point.getZ() - this.vertexA.getZ();
		float b1 = wx * this.edge1.getX() + wy * this.edge1.getY() + wz * this.edge1.getZ();
		float b2 = wx * this.edge2.getX() + wy * this.edge2.getY() + wz * this.edge2.getZ();
		float u = (this.e22 * b1 - this.e12 * b2) / this.determinant;
		float v = (this.e11 * b2 - this.e12 * b1) / this.determinant;
		if (u < 0.0f || v < 0.0f)
		{
			return false;
		}
		if (this.quad)
		{
			return u <= 1.0f && v <= 1.0f;
		}
		return u + v <= 1.0f;
	}

	/**
	 * Finds the point of the outline's edges nearest to the projected point; true, with the point written to result,
	 * when it lies within the radius (planeDistanceSquared is the squared distance of the original point from the plane).
	 */
	public final boolean closestEdgePoint(Tuple3f projected, float planeDistanceSquared, float radiusSquared, Tuple3f result)
	{
		float best = Float.MAX_VALUE;
		float bx = 0.0f, by = 0.0f, bz = 0.0f;
		int edges = this.quad ? 4 : 3;
		for (int i = 0; i < edges; i++)
		{
			float sx, sy, sz, dx, dy, dz;
			switch (i)
			{
			// The edges run A→B and A→C; for a quad they continue B→B+edge2 and C→C+edge1,
			// otherwise B→C. The default case is reached only for quads.
			case 0:
				sx = this.vertexA.getX(); sy = this.vertexA.getY(); sz = this.vertexA.getZ();
				dx = this.edge1.getX(); dy = this.edge1.getY(); dz = this.edge1.getZ();
				break;
			case 1:
				sx = this.vertexA.getX(); sy = this.vertexA.getY(); sz = this.vertexA.getZ();
				dx = this.edge2.getX(); dy = this.edge2.getY(); dz = this.edge2.getZ();
				break;
			case 2:
				if (this.quad)
				{
					sx = this.vertexB.getX(); sy = this.vertexB.getY(); sz = this.vertexB.getZ();
					dx = this.edge2.getX(); dy = this.edge2.getY(); dz = this.edge2.getZ();
				}
				else
				{
					sx = this.vertexB.getX(); sy = this.vertexB.getY(); sz = this.vertexB.getZ();
					dx = this.vertexC.getX() - sx; dy = this.vertexC.getY() - sy; dz = this.vertexC.getZ() - sz;
				}
				break;
			default:
				sx = this.vertexC.getX(); sy = this.vertexC.getY(); sz = this.vertexC.getZ();
				dx = this.edge1.getX(); dy = this.edge1.getY(); dz = this.edge1.getZ();
				break;
			}
			float lengthSquared = dx * dx + dy * dy + dz * dz;
			float t = lengthSquared > 0.0f ? ((projected.getX() - sx) * dx + (projected.getY() - sy) * dy + (projected.getZ() - sz) * dz) / lengthSquared : 0.0f;
			// The parameter is clamped so that the nearest point stays on the segment.
			if (t < 0.0f)
			{
				t = 0.0f;
			}
			else if (t > 1.0f)
			{
				t = 1.0f;
			}
			float px = sx + t * dx;
			float py = sy + t * dy;
			float pz = sz + t * dz;
			float distanceSquared = (px - projected.getX()) * (px - projected.getX()) + (py - projected.getY()) * (py - projected.getY()) + (pz - projected.getZ()) * (pz - projected.getZ());
			if (distanceSquared < best)
			{
				best = distanceSquared;
				bx = px;
				by = py;
				bz = pz;
			}
		}
		// The in-plane distance and the plane distance combine by Pythagoras before the
		// comparison.
		if (best + planeDistanceSquared > radiusSquared)
		{
			return false;
		}
		result.set(bx, by, bz);
		return true;
	}

	/** notes on which side of the surface the body centre lies; the argument is only read */
	public final void noteSide(Tuple3f center)
	{
		// A point exactly on the plane counts as the normal side.
		this.side = planeDistance(center) >= 0.0f ? 1.0f : -1.0f;
	}

	/**
	 * True when the point lies inside the outline and behind the surface, seen from the side noted last,
	 * within the depth; the signed plane distance is then kept for getPenetrationDepth().
	 */
	public final boolean penetrates(Tuple3f point)
	{
		float distance = planeDistance(point);
		// A point penetrates only when side·distance lies in [−depth, 0). For example, with side 1
		// and depth 0.1, a distance of −0.05 penetrates while −0.2 and 0 do not. noteSide must be
		// called first.
		if (this.side * distance >= 0.0f || this.side * distance < -this.depth || !projectsInside(point))
		{
			return false;
		}
		this.penetrationDepth = distance;
		return true;
	}

	/** the signed plane distance of the last penetrating point */
	public final float getPenetrationDepth()
	{
		return this.penetrationDepth;
	}

	/** height of the surface plane at x, z */
	public final float heightAt(float x, float z)
	{
		// This solves the plane equation for y and divides by the normal's y component.
		return this.vertexA.getY() - (this.normal.getX() * (x - this.vertexA.getX()) + this.normal.getZ() * (z - this.vertexA.getZ())) / this.normal.getY();
	}
}
