package app.physics.body;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

import app.heli.control.Collider;
import app.physics.rope.ContactSolver;
import app.physics.rope.Response;
import app.physics.rope.Solid;
import app.settings.XmlConfig;

/**
 * A box: an obstacle that stays where it is put. Its model file gives its size (tag Size, the full edge lengths
 * x,y,z), its contact stiffness and viscosities; a dynamic box also its mass.
 */
public class Box extends Collider implements Solid
{
	/**
	 * Corner pairs differing in bit 0 (edges along x), then in bit 1 (along y), then in bit 2
	 * (along z).
	 */
	private static final int[] EDGES = { 0, 1, 2, 3, 4, 5, 6, 7, 0, 2, 1, 3, 4, 6, 5, 7, 0, 4, 1, 5, 2, 6, 3, 7 };

	protected float[] halfExtents = new float[3];
	private Vector3f corner = new Vector3f();
	private Vector3f local = new Vector3f();
	private Vector3f localNormal = new Vector3f();

	public Box(String path, int index, app.model.Helicopter owner)
	{
		this(path, owner, false);
	}

	protected Box(String path, app.model.Helicopter owner, boolean dynamic)
	{
		super(null, owner);
		XmlConfig cfg = new XmlConfig(path);
		Vector3f size = cfg.getVector3f("Size");
		// Without a Size tag the box is a 1 m cube.
		if (size == null)
		{
			size = new Vector3f(1.0f, 1.0f, 1.0f);
		}
		this.halfExtents[0] = 0.5f * size.getX();
		this.halfExtents[1] = 0.5f * size.getY();
		this.halfExtents[2] = 0.5f * size.getZ();
		// A static box has mass 0, whatever its file says; a dynamic box defaults to 1 kg.
		float m = dynamic ? cfg.getFloat("Mass", true, 1.0f) : 0.0f;
		this.mass = m;
		float x2 = size.getX() * size.getX(), y2 = size.getY() * size.getY(), z2 = size.getZ() * size.getZ();
		// This is the inertia of a solid cuboid: m (b² + c²) / 12 per axis, from the full edge
		// lengths.
		setInertia(m * (y2 + z2) / 12.0f, m * (x2 + z2) / 12.0f, m * (x2 + y2) / 12.0f, 0.0f);
		// The defaults use at least 1 kg, so a static box (mass 0) still gets stiffness 1000 and
		// viscosity 20.
		this.stiffness = cfg.getFloat("ContactStiffness", false, 1000.0f * Math.max(m, 1.0f));
		this.damping = cfg.getFloat("ContactViscosity", false, 20.0f * Math.max(m, 1.0f));
		// The tangential viscosity defaults to the normal one.
		this.friction = cfg.getFloat("ContactViscosityTangential", false, this.damping);
		// Half the diagonal, the radius of the sphere around the box: 0.866 for a 1 m cube.
		this.radius = (float) Math.sqrt(this.halfExtents[0] * this.halfExtents[0] + this.halfExtents[1] * this.halfExtents[1] + this.halfExtents[2] * this.halfExtents[2]);
		this.offsetY = -this.halfExtents[1];
		this.attachPoints = new Point3f[] { new Point3f(0.0f, this.halfExtents[1], 0.0f) };
		this.attachLabels = new String[] { "top" };
		register();
	}

	public final Response getResponse()
	{
		return ContactSolver.getInstance().getSolidState(this);
	}

	/** air drag 0.5 rho Cd A |v| v over the mean cross section A of the box (Cd = 1) */
	protected void applyForces(float step)
	{
		float h0 = this.halfExtents[0], h1 = this.halfExtents[1], h2 = this.halfExtents[2];
		// The mean cross section of a convex body is a quarter of its surface, 8 (h0 h1 + h1 h2 +
		// h2 h0) / 4; a 1 m cube gives 1.5 m².
		float area = 2.0f * (h0 * h1 + h1 * h2 + h2 * h0);
		// 1.209 kg/m³ is the air density; the negative factor makes the force oppose the velocity.
		float k = -0.5f * 1.209f * area * this.velocity.length();
		this.force.addX(k * this.velocity.getX());
		this.force.addY(k * this.velocity.getY());
		this.force.addZ(k * this.velocity.getZ());
	}

	/** writes the eight corners in world coordinates; corner i has the signs of bit 0 (x), bit 1 (y), bit 2 (z) */
	public final void getCorners(Vector3f[] corners)
	{
		for (int i = 0; i < 8; i++)
		{
			// E.g. corner 5 (bits 0 and 2) is (+x, -y, +z).
			this.corner.set((i & 1) != 0 ? this.halfExtents[0] : -this.halfExtents[0], (i & 2) != 0 ? this.halfExtents[1] : -this.halfExtents[1], (i & 4) != 0 ? this.halfExtents[2] : -this.halfExtents[2]);
			toWorld(corners[i], this.corner);
		}
	}

	/** the twelve edges as pairs of corner indices */
	public final int[] getEdgeIndices()
	{
		return EDGES;
	}

	/**
	 * Tests a point in box coordinates; writes per axis the distance to the nearer face (depth) and the side of that
	 * face (+1, -1). True when the point lies inside.
	 */
	public final boolean testInside(Tuple3f point, float[] depths, int[] sides)
	{
		float[] p = { point.getX(), point.getY(), point.getZ() };
		boolean inside = true;
		for (int k = 0; k < 3; k++)
		{
			// A depth is negative on an axis where the point lies outside.
			depths[k] = this.halfExtents[k] - Math.abs(p[k]);
			sides[k] = p[k] >= 0.0f ? 1 : -1;
			// A point exactly on a face counts as outside.
			inside &= depths[k] > 0.0f;
		}
		return inside;
	}

	/** the depth of a point inside, from testInside(), and the outward normal (box axes) of the face it is nearest to */
	public final float getPenetration(float[] depths, int[] sides, Vector3f normal)
	{
		int k = 0;
		// The smallest depth marks the nearest face; on a tie the lower axis wins.
		if (depths[1] < depths[k])
		{
			k = 1;
		}
		if (depths[2] < depths[k])
		{
			k = 2;
		}
		normal.set(k == 0 ? sides[0] : 0.0f, k == 1 ? sides[1] : 0.0f, k == 2 ? sides[2] : 0.0f);
		return depths[k];
	}

	/** the depth of a point given in box coordinates (positive inside) and the outward normal of its nearest face */
	public final float getSurfacePenetration(Tuple3f point, Tuple3f normal)
	{
		float[] depths = new float[3];
		int[] sides = new int[3];
		boolean inside = testInside(point, depths, sides);
		float depth = getPenetration(depths, sides, this.localNormal);
		normal.set(this.localNormal);
		// Outside, the result is never positive, even where the chosen depth was positive.
		return inside ? depth : -Math.abs(depth);
	}

	public final boolean contains(Tuple3f point)
	{
		// Unlike testInside(), points on the surface count as contained.
		return Math.abs(point.getX()) <= this.halfExtents[0] && Math.abs(point.getY()) <= this.halfExtents[1] && Math.abs(point.getZ()) <= this.halfExtents[2];
	}

	/** whether the box around the points (in box coordinates) overlaps this box */
	public final boolean sweepTest(Tuple3f p0, Tuple3f p1, Tuple3f p2, Tuple3f p3, Tuple3f p4, Tuple3f p5, Tuple3f p6)
	{
		Tuple3f[] points = { p0, p1, p2, p3, p4, p5, p6 };
		for (int k = 0; k < 3; k++)
		{
			// Only the box's own axes are tested, so this compares the bounds of the points with
			// the box and may report overlap where there is none.
			float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
			for (int i = 0; i < points.length; i++)
			{
				float v = k == 0 ? points[i].getX() : (k == 1 ? points[i].getY() : points[i].getZ());
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
			if (min > this.halfExtents[k] || max < -this.halfExtents[k])
			{
				return false;
			}
		}
		return true;
	}

	public final float[] getHalfExtents()
	{
		return this.halfExtents;
	}

	/** whether a rotor disc (centre, unit normal, radius; world) cuts the box */
	public final boolean discTest(Vector3f center, Vector3f normal, float discRadius)
	{
		// the disc's plane must pass between the corners
		float d = normal.dot(center);
		boolean above = false, below = false;
		Vector3f[] corners = new Vector3f[8];
		for (int i = 0; i < 8; i++)
		{
			corners[i] = new Vector3f();
		}
		getCorners(corners);
		for (int i = 0; i < 8; i++)
		{
			// A corner exactly on the plane counts as below.
			if (normal.dot(corners[i]) > d)
			{
				above = true;
			}
			else
			{
				below = true;
			}
		}
		// All corners on one side means the plane misses the box.
		if (!(above && below))
		{
			return false;
		}
		// and the box must come within the disc's radius of its centre
		toLocal(this.local, center);
		// Per axis, the distance from the disc centre to the box, zero where the centre lies
		// within that extent.
		float dx = Math.max(0.0f, Math.abs(this.local.getX()) - this.halfExtents[0]);
		float dy = Math.max(0.0f, Math.abs(this.local.getY()) - this.halfExtents[1]);
		float dz = Math.max(0.0f, Math.abs(this.local.getZ()) - this.halfExtents[2]);
		// Squares are compared, which avoids a square root.
		return dx * dx + dy * dy + dz * dz <= discRadius * discRadius;
	}

	/** the point of the surface nearest to the site, box axes */
	public final Point3f projectPoint(Point3f site)
	{
		toLocal(this.local, site);
		float[] p = { this.local.getX(), this.local.getY(), this.local.getZ() };
		int nearest = 0;
		float best = Float.MAX_VALUE;
		for (int k = 0; k < 3; k++)
		{
			// Clamping first keeps an outside site on the box; then the axis with the least gap is
			// pushed to its face.
			p[k] = Math.max(-this.halfExtents[k], Math.min(this.halfExtents[k], p[k]));
			float gap = this.halfExtents[k] - Math.abs(p[k]);
			if (gap < best)
			{
				best = gap;
				nearest = k;
			}
		}
		// An inside site is moved to its nearest face. A coordinate of exactly 0 goes to the +
		// face.
		p[nearest] = p[nearest] >= 0.0f ? this.halfExtents[nearest] : -this.halfExtents[nearest];
		return new Point3f(p[0], p[1], p[2]);
	}
}
