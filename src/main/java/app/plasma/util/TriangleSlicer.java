/*
 * Splits a triangle into up to three polygon pieces along the boundaries where the largest of |x|,
 * |y − planeY| and |z| switches from one coordinate to another, all measured from the point (0,
 * planeY, 0). slice first intersects the eight diagonal rays from that point with the triangle's
 * plane and keeps any hit lying inside the triangle. collectEdgeParams and addEdgeCrossings then
 * record, for each edge, the sorted fractions at which the edge crosses a boundary. The number and
 * placement of those fractions pick how vertices, interpolated crossing points and a ray hit are
 * grouped into pieces, and slice returns the piece count. The piece and scratch lists are static,
 * so every instance shares them, each slice call overwrites them, and getPiece reads the latest
 * result.
 */
package app.plasma.util;

import java.util.Vector;

import app.plasma.math.ParticleMotion;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

/**
 * Has no declared constructor; callers make an instance, call slice, then read the result through
 * the static getPiece before slicing again.
 */
public final class TriangleSlicer
{

	/**
	 * Result lists of the last slice call, each holding one piece's corner points in the order
	 * they were added; piece1 and piece2 stay empty when fewer pieces are produced.
	 */
	private static Vector piece0 = new Vector();
	private static Vector piece1 = new Vector();
	private static Vector piece2 = new Vector();
	/**
	 * Diagonal-ray hits found inside the triangle; only the three-crossing branch reads it, and
	 * only when it holds exactly one point.
	 */
	private static Vector cutPoints = new Vector();
	/**
	 * Sorted, deduplicated fractions for the edges vertex0→vertex1, vertex1→vertex2 and
	 * vertex2→vertex0; a fraction f names the point first + f·(second − first), as interpolate
	 * computes it.
	 */
	private static Vector edgeHI = new Vector();
	private static Vector edgeIJ = new Vector();
	private static Vector edgeJH = new Vector();
            
    /**
     * Set by slice so collectEdgeParams can read planeY without it being passed; the values hold
     * only until the next slice call.
     */
    private float planeY;
    private Point3f vertex0;
    private Point3f vertex1;
    private Point3f vertex2;
    
    /**
     * Returns the number of pieces written: 1 for zero or one edge crossing, 2 for two, 3 for
     * three or four, and 0 for five or more or for three crossings without exactly one ray hit.
     */
    public final int slice(Point3f vertex0, Point3f vertex1, Point3f vertex2, float planeY)
    {
        // Every shared list is cleared first, so leftovers from an earlier call on any instance
        // never mix into this result.
        piece0.clear();
        piece1.clear();
        piece2.clear();
        cutPoints.clear();
        edgeHI.clear();
        edgeIJ.clear();
        edgeJH.clear();
        this.planeY = planeY;
        this.vertex0 = vertex0;
        this.vertex1 = vertex1;
        this.vertex2 = vertex2;
        //=============
        //  Recherche des droites qui intersectent le plan et stockage des points dans cutPoints
        //=============
        float directionZ, directionY, directionX;      //indique si le point est a gauche ou droite de l'origine
        // bDiv and bInTriangle act as 0/1 flags; edgeCrossings is the total number of fractions
        // kept over all three edges.
        int bDiv, edgeCrossings, bInTriangle;   //bDiv pour eviter la division par 0
        Vector3f edge1, edge2, normal;
        Point3f cut;
        Point3f cutPoint = null;        
        float t = 0, x, y, z, denominator;                       
        Point3f inter1, inter2, inter3, inter4;
        
        // Each loop takes −1, then +1, then stops at 3, so the nested loops visit the eight
        // directions whose components are all ±1.
        for (directionX = -1; directionX < 2; directionX = directionX + 2)
        {
            for (directionY = -1; directionY < 2; directionY = directionY + 2)
            {
                for (directionZ = -1; directionZ < 2; directionZ = directionZ + 2)
                {
                    // Pooled temporaries are taken on each pass and all handed back below before
                    // the next pass, whether or not a hit is found.
                    edge1 = Vector3f.fromPool();
                    edge2 = Vector3f.fromPool();
                    normal = Vector3f.fromPool();
                    cut = Point3f.fromPool();
                    cutPoint = null;
		    edge1.set(this.vertex1.getX() - this.vertex0.getX(), this.vertex1.getY() - this.vertex0.getY(), this.vertex1.getZ() - this.vertex0.getZ());
		    edge2.set(this.vertex2.getX() - this.vertex0.getX(), this.vertex2.getY() - this.vertex0.getY(), this.vertex2.getZ() - this.vertex0.getZ());
                    // normal is whatever ParticleMotion.cross writes from the two edges out of
                    // vertex0; the plane equation below uses it as the triangle's normal, and
                    // scaling or flipping it leaves t unchanged.
                    ParticleMotion.cross(normal, edge1, edge2);
                    //1: Recherche le point d'intersection de la droite avec le plan du triangle
                    denominator = directionX * normal.getX() + directionY * normal.getY()+ directionZ * normal.getZ();                 
                    // A direction nearly perpendicular to the normal runs parallel to the plane;
                    // bDiv 0 then skips the hit test, and t keeps an old value that is not read.
                    if (Math.abs(denominator) > 0.000001)  //on evite les divisions par 0 si la ligne est parallele au plan du triangle
                    {
                        // Solves normal·(origin + t·direction) = normal·vertex0 with origin (0,
                        // planeY, 0), so normal·origin reduces to normal.y·planeY. Example: a
                        // triangle in the plane y = planeY + 1 with normal (0, 1, 0) gives t =
                        // 1/directionY, that is t = 1 for directionY = +1 and t = −1 for −1.
                        t = (normal.getX() * this.vertex0.getX() + normal.getY() * this.vertex0.getY() + normal.getZ() * this.vertex0.getZ() - normal.getY() * this.planeY) / denominator;    //Ensuite ligne = origin + t * direction                        
                    	bDiv = 1;                            
                    } else bDiv = 0;
                    //2 : Verifie que le point est dans le triangle en verifiant que la somme des surfaces des triangles formes 
                    //    par le point d'intersection et 2 vertices du triangle initial ne depasse pas la surface du triangle initial
                    if ((bDiv == 1) && (t > 0))
                    {
                        x = directionX * t;
                        y = this.planeY + directionY * t;
                        z = directionZ * t;                 
                        cut.set(x, y, z);
                        float area = triangleArea(this.vertex0, this.vertex1, this.vertex2);
                        // A point in the triangle's plane lies inside exactly when the three
                        // sub-triangle areas add up to the whole area, and outside they add up to
                        // more; the 1.0001 factor lets points on an edge and rounding noise count
                        // as inside.
                        if (triangleArea(cut, this.vertex1, this.vertex2) + triangleArea(this.vertex0, cut, this.vertex2) + triangleArea(this.vertex0, this.vertex1, cut) > 1.0001 * area)
                            bInTriangle = 0;
                        else bInTriangle = 1;
                        // A new Point3f is built from cut because cut goes back to the pool a few
                        // lines below and would be reused on the next pass.
                        if (bInTriangle == 1)
                            cutPoint = new Point3f(cut);
                    } else bInTriangle = 0;
                    Vector3f.toPool(edge1);
                    Vector3f.toPool(edge2);
                    Vector3f.toPool(normal);
                    Point3f.toPool(cut);
                    // Stored only after the temporaries are returned, so the list never holds a
                    // pooled object.
                    if (bInTriangle == 1)        
                    {
                        cutPoints.add(cutPoint);
                        cutPoint = null;
                    }
                }
            }
        }
        //=============
        //  Recherche en plus des points d'intersection avec les droites, recherche les points d'intersection avec les 3 cotes du triangle
        //=============
        edgeCrossings = collectEdgeParams(vertex0, vertex1, edgeHI)+ collectEdgeParams(vertex1, vertex2, edgeIJ)+ collectEdgeParams(vertex2, vertex0, edgeJH);
        
        //=============
        // On cree les triangles partiels en fonction des points d'intersections reccueillis
        //=============
        if (edgeCrossings == 0)  //Aucune intersection avec les cotes
        {
            // Nothing to cut, so the one piece is the caller's own three vertex objects, added
            // without copying.
            piece0.add(vertex0);
            piece0.add(vertex1);
            piece0.add(vertex2);
            
            return 1;
        } else if (edgeCrossings == 1)   //Ce cas ne devrait pas arriver
        {
        	// One crossing cannot close a cut across the triangle, so a message is printed and the
        	// triangle is kept whole.
        	System.out.println("Probleme bDiv = 1");
            piece0.add(vertex0);
            piece0.add(vertex1);
            piece0.add(vertex2);
            return 1;
        } else if (edgeCrossings == 2)   //2 cotes intersectes
        {
            // Both crossings lie on the two edges that meet at vertex0: piece0 is the triangle cut
            // off at vertex0 and piece1 the quadrilateral holding the other two vertices. The next
            // two branches do the same around vertex1 and vertex2.
            if ((edgeHI.size() == 1) && (edgeJH.size() == 1))
            {
                // Each fraction is measured along its edge's own direction, edgeHI from vertex0 to
                // vertex1 and edgeJH from vertex2 to vertex0, so interpolate takes the vertices in
                // that same order.
                inter1 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(0)).floatValue());
                inter2 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(0)).floatValue());
                
                piece0.add(vertex0);
                piece0.add(inter1);
                piece0.add(inter2);
                
                piece1.add(vertex1);
                piece1.add(inter1);
                piece1.add(inter2);
                piece1.add(vertex2);
            } else if ((edgeHI.size() == 1) && (edgeIJ.size() == 1))
            {
                // Here the two crossed edges meet at vertex1, which gets the triangle.
                inter1 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(0)).floatValue());
                inter2 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(0)).floatValue());
                
                piece0.add(vertex1);
                piece0.add(inter1);
                piece0.add(inter2);
                
                piece1.add(vertex0);
                piece1.add(inter1);
                piece1.add(inter2);
                piece1.add(vertex2);
            } else if ((edgeJH.size() == 1) && (edgeIJ.size() == 1))
            {
                // Here the two crossed edges meet at vertex2, which gets the triangle.
                inter1 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(0)).floatValue());
                inter2 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(0)).floatValue());
                
                piece0.add(vertex2);
                piece0.add(inter1);
                piece0.add(inter2);
                
                piece1.add(vertex0);
                piece1.add(inter1);
                piece1.add(inter2);
                piece1.add(vertex1);
            }            
            return 2;
        } else if ((edgeCrossings == 3) && (cutPoints.size() == 1))   //1 point d'intersection avec le triangle. 3 points d'intersection avec les cotes
        {
            cutPoint = (Point3f)cutPoints.get(0);
            // Two fractions on vertex0→vertex1, sorted so inter1 is nearer vertex0; piece0 is the
            // triangle between them and the ray point, and the edge holding the third crossing
            // decides which vertex gets a quadrilateral and which two share the pentagon.
            if (edgeHI.size() == 2)       //on ne sait pas si 0-2 ou 0-1 + 1-2
            {
                inter1 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(0)).floatValue());                
                inter2 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(1)).floatValue());
                
                piece0.add(cutPoint);
                piece0.add(inter1);
                piece0.add(inter2);
                // Third crossing on vertex1→vertex2: piece1 is the quadrilateral around vertex1,
                // piece2 the pentagon holding vertex2 and vertex0.
                if (edgeIJ.size() == 1)
                {
                    inter3 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(0)).floatValue());
                    
                    piece1.add(vertex1);
                    piece1.add(inter2);
                    piece1.add(cutPoint);
                    piece1.add(inter3);
                    
                    piece2.add(vertex2);
                    piece2.add(vertex0);
                    piece2.add(inter1);
                    piece2.add(cutPoint);
                    piece2.add(inter3);
                }
                // Third crossing on vertex2→vertex0 instead: the quadrilateral surrounds vertex0
                // and the pentagon holds vertex2 and vertex1. Only one of these two tests can
                // pass, since the three counts sum to 3.
                if (edgeJH.size() == 1)
                {
                    inter3 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(0)).floatValue());
                    
                    piece1.add(vertex0);
                    piece1.add(inter1);
                    piece1.add(cutPoint);
                    piece1.add(inter3);
                    
                    piece2.add(vertex2);
                    piece2.add(vertex1);
                    piece2.add(inter2);
                    piece2.add(cutPoint);
                    piece2.add(inter3);                            
                }
            } else if (edgeIJ.size() == 2)  //on ne sait pas si 0-2 ou 0-1 + 1-2
            {                    
                inter1 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(0)).floatValue());
                inter2 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(1)).floatValue());
                
                piece0.add(cutPoint);
                piece0.add(inter1);
                piece0.add(inter2);
                if (edgeJH.size() == 1)
                {
                    inter3 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(0)).floatValue());                            
                    
                    piece1.add(vertex2);
                    piece1.add(inter2);
                    piece1.add(cutPoint);
                    piece1.add(inter3);
                    
                    piece2.add(vertex0);
                    piece2.add(vertex1);
                    piece2.add(inter1);
                    piece2.add(cutPoint);
                    piece2.add(inter3);
                }
                if (edgeHI.size() == 1)
                {
                    inter3 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(0)).floatValue());                            
                    
                    piece1.add(vertex1);
                    piece1.add(inter1);
                    piece1.add(cutPoint);
                    piece1.add(inter3);
                    
                    piece2.add(vertex0);
                    piece2.add(vertex2);
                    piece2.add(inter2);
                    piece2.add(cutPoint);
                    piece2.add(inter3);
                }
            } else if (edgeJH.size() == 2)  //On ne sait pas si 0-2 ou 0-1 + 1-2
            {
                // Same layout with the double crossing on vertex2→vertex0, inter1 nearer vertex2.
                inter1 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(0)).floatValue());
                inter2 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(1)).floatValue());
                
                piece0.add(cutPoint);
                piece0.add(inter1);
                piece0.add(inter2);
                if (edgeHI.size() == 1)
                {
                    inter3 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(0)).floatValue());
                    
                    piece1.add(vertex0);
                    piece1.add(inter2);
                    piece1.add(cutPoint);
                    piece1.add(inter3);
                    
                    piece2.add(vertex1);
                    piece2.add(vertex2);
                    piece2.add(inter1);
                    piece2.add(cutPoint);
                    piece2.add(inter3);
                }
                if (edgeIJ.size() == 1)
                {
                    inter3 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(0)).floatValue());                            
                    
                    piece1.add(vertex2);
                    piece1.add(inter1);
                    piece1.add(cutPoint);
                    piece1.add(inter3);
                    
                    piece2.add(vertex1);
                    piece2.add(vertex0);
                    piece2.add(inter2);
                    piece2.add(cutPoint);
                    piece2.add(inter3);
                }                        
            } else  //On a une droite qui intersecte les 3 cotes
            {                    
                // One crossing on each edge: every vertex gets a quadrilateral made of itself, its
                // two neighbouring crossings and the ray point.
                inter1 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(0)).floatValue());
                inter2 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(0)).floatValue());
                inter3 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(0)).floatValue());
                
                piece0.add(vertex0);
                piece0.add(inter1);
                piece0.add(cutPoint);
                piece0.add(inter3);
                
                piece1.add(vertex1);
                piece1.add(inter2);
                piece1.add(cutPoint);
                piece1.add(inter1);
                
                piece2.add(vertex2);
                piece2.add(inter3);
                piece2.add(cutPoint);
                piece2.add(inter2);
            }
            
            return 3;
            
        } else if (edgeCrossings == 4 )
        {
            // Four crossings with no ray point. For counts 2-1-1 the vertices at both ends of the
            // doubly crossed edge get triangles and the third vertex a pentagon; for 2-2 the
            // vertex shared by the two doubly crossed edges gets a triangle, the four crossings
            // form a middle quadrilateral, and the other two vertices share a quadrilateral.
            if ((edgeHI.size() == 2) && (edgeIJ.size() == 1))
            {
                inter1 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(0)).floatValue());
                inter2 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(1)).floatValue());
                // With counts 2 and 1 already seen and a total of 4, edgeJH holds exactly one
                // fraction here, so get(0) is present.
                inter3 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(0)).floatValue());
                inter4 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(0)).floatValue());
                
                piece0.add(vertex0);
                piece0.add(inter3);
                piece0.add(inter1);
                
                piece1.add(vertex1);
                piece1.add(inter4);
                piece1.add(inter2);
                
                piece2.add(vertex2);
                piece2.add(inter3);
                piece2.add(inter1);
                piece2.add(inter2);
                piece2.add(inter4);
                return 3;
            }
            else if ((edgeHI.size() == 2) && (edgeIJ.size() == 2))
            {
                // inter2 and inter3 are the crossings nearest vertex1, which gets the triangle;
                // inter1 and inter4 lie nearest vertex0 and vertex2.
                inter1 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(0)).floatValue());
                inter2 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(1)).floatValue());
                inter3 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(0)).floatValue());
                inter4 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(1)).floatValue());
                
                piece0.add(vertex0);
                piece0.add(inter1);
                piece0.add(inter4);
                piece0.add(vertex2);
                
                piece1.add(vertex1);
                piece1.add(inter3);
                piece1.add(inter2);
                
                piece2.add(inter1);
                piece2.add(inter2);
                piece2.add(inter3);
                piece2.add(inter4);
                
                return 3;
                
            } else if ((edgeHI.size() == 2) && (edgeJH.size() == 2))
            {
                // Both doubly crossed edges touch vertex0, whose triangle uses inter1 and inter4;
                // vertex1 and vertex2 share the quadrilateral.
                inter1 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(0)).floatValue());
                inter2 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(1)).floatValue());
                inter3 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(0)).floatValue());
                inter4 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(1)).floatValue());
                
                piece0.add(vertex1);
                piece0.add(inter2);
                piece0.add(inter3);
                piece0.add(vertex2);
                
                piece1.add(vertex0);
                piece1.add(inter1);
                piece1.add(inter4);
                
                piece2.add(inter1);
                piece2.add(inter2);
                piece2.add(inter3);
                piece2.add(inter4);
                
                return 3;
                
            }
            
            // The remaining branches repeat the layouts above with the double crossing on
            // vertex1→vertex2, then on vertex2→vertex0.
            if ((edgeIJ.size() == 2) && (edgeJH.size() == 1))
            {
                inter1 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(0)).floatValue());
                inter2 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(1)).floatValue());
                inter3 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(0)).floatValue());
                inter4 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(0)).floatValue());

                piece0.add(vertex1);
                piece0.add(inter3);
                piece0.add(inter1);
                
                piece1.add(vertex2);
                piece1.add(inter4);
                piece1.add(inter2);
                
                piece2.add(vertex0);
                piece2.add(inter3);
                piece2.add(inter1);
                piece2.add(inter2);
                piece2.add(inter4);
                return 3;
                
            } else if ((edgeIJ.size() == 2) && (edgeJH.size() == 2))
            {
                inter1 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(0)).floatValue());
                inter2 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(1)).floatValue());
                inter3 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(0)).floatValue());
                inter4 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(1)).floatValue());
                
                piece0.add(vertex1);
                piece0.add(inter1);
                piece0.add(inter4);
                piece0.add(vertex0);
                
                piece1.add(vertex2);
                piece1.add(inter3);
                piece1.add(inter2);
                
                piece2.add(inter1);
                piece2.add(inter2);
                piece2.add(inter3);
                piece2.add(inter4);
                
                return 3;
                
            } else if ((edgeIJ.size() == 2) && (edgeHI.size() == 2))
            {
                inter1 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(0)).floatValue());
                inter2 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(1)).floatValue());
                inter3 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(0)).floatValue());
                inter4 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(1)).floatValue());
                
                piece0.add(vertex2);
                piece0.add(inter2);
                piece0.add(inter3);
                piece0.add(vertex0);
                
                piece1.add(vertex1);
                piece1.add(inter1);
                piece1.add(inter4);
                
                piece2.add(inter1);
                piece2.add(inter2);
                piece2.add(inter3);
                piece2.add(inter4);
                
                return 3;
                
            }
            
            // The branches of this last group do not return inside; they end at the shared return
            // 3 below.
            if ((edgeJH.size() == 2) && (edgeHI.size() == 1))
            {
                inter1 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(0)).floatValue());
                inter2 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(1)).floatValue());
                inter3 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(0)).floatValue());
                inter4 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(0)).floatValue());
                
                piece0.add(vertex2);
                piece0.add(inter3);
                piece0.add(inter1);
                
                piece1.add(vertex0);
                piece1.add(inter4);
                piece1.add(inter2);
                
                piece2.add(vertex1);
                
                piece2.add(inter3);
                piece2.add(inter1);
                piece2.add(inter2);
                piece2.add(inter4);
            } else if ((edgeJH.size() == 2) && (edgeHI.size() == 2))
            {
                inter1 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(0)).floatValue());
                inter2 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(1)).floatValue());
                inter3 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(0)).floatValue());
                inter4 = interpolate(vertex0, vertex1, ((Float)edgeHI.get(1)).floatValue());
                
                piece0.add(vertex2);
                piece0.add(inter1);
                piece0.add(inter4);
                piece0.add(vertex1);
                
                piece1.add(vertex0);
                piece1.add(inter3);
                piece1.add(inter2);
                
                piece2.add(inter1);
                piece2.add(inter2);
                piece2.add(inter3);
                piece2.add(inter4);
                
            } else if ((edgeJH.size() == 2) && (edgeIJ.size() == 2))
            {
                inter1 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(0)).floatValue());
                inter2 = interpolate(vertex2, vertex0, ((Float)edgeJH.get(1)).floatValue());
                inter3 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(0)).floatValue());
                inter4 = interpolate(vertex1, vertex2, ((Float)edgeIJ.get(1)).floatValue());
                
                piece0.add(vertex0);
                piece0.add(inter2);
                piece0.add(inter3);
                piece0.add(vertex1);

                piece1.add(vertex2);
                piece1.add(inter1);
                piece1.add(inter4);
                
                piece2.add(inter1);
                piece2.add(inter2);
                piece2.add(inter3);
                piece2.add(inter4);
            }
            return 3;
        }

        // Reached for three crossings without exactly one ray hit and for five or more crossings;
        // the piece lists are left empty.
        return 0;
    }

    /**
     * Appends to params the fractions along v0→v1 where the edge crosses a boundary, trying the
     * coordinate pairs (x, y − planeY), (y − planeY, z) and (z, x), each with the remaining
     * coordinate as the one that must be smaller. It then sorts and dedupes the list and returns
     * its size; params must be empty on entry for that count to cover this edge alone.
     */
    private int collectEdgeParams(Point3f v0, Point3f v1, Vector params)
    {
      // y is shifted by planeY in every call, which places the boundaries around (0, planeY, 0)
      // rather than the origin.
      addEdgeCrossings(v0.getX(), v1.getX(), v0.getY() - this.planeY, v1.getY() - this.planeY, v0.getZ(), v1.getZ(), params);
      addEdgeCrossings(v0.getY() - this.planeY, v1.getY() - this.planeY, v0.getZ(), v1.getZ(), v0.getX(), v1.getX(), params);
      addEdgeCrossings(v0.getZ(), v1.getZ(), v0.getX(), v1.getX(), v0.getY() - this.planeY, v1.getY() - this.planeY, params);
      // Supprime les doublons et trie les parametres par ordre croissant
      for (int i = 0; i < params.size() - 1; i++)
        for (int j = i + 1; j < params.size(); j++)
        {
          // Fractions closer than 0.0001 count as one crossing; j is stepped back so the element
          // moved into slot j is checked too. Example: [0.5, 0.30005, 0.3] becomes [0.30005, 0.5,
          // 0.3] by a swap, then 0.3 is dropped as a duplicate, leaving [0.30005, 0.5].
          if (Math.abs(((Float)params.get(i)).floatValue() - ((Float)params.get(j)).floatValue()) < 0.0001D)
          {
            params.remove(j--);
            continue;
          }
          // Otherwise a larger value at i is swapped with the smaller one at j, so after the inner
          // loop slot i holds the smallest remaining value, giving ascending order.
          if (((Float)params.get(i)).floatValue() <= ((Float)params.get(j)).floatValue())
            continue;
          float f = ((Float)params.get(i)).floatValue();
          params.set(i, (Float)params.get(j));
          params.set(j, f);
        }

      return params.size();
    }
    
    /**
     * Treats the first two coordinates as linear along the edge, a(t) = paramForCheck1 + t·(param1
     * − paramForCheck1) and b(t) likewise, and adds each t strictly inside (0, 1) where a(t) =
     * b(t) or a(t) = −b(t) and |a(t)| exceeds the third coordinate's |c(t)|, that is where a and b
     * tie as the largest magnitude.
     */
    private static void addEdgeCrossings(float paramForCheck1, float param1, float paramForCheck2, float param2, float paramForCheck3, float param3, Vector params)
    {
      float denominator = param1 - paramForCheck1 - (param2 - paramForCheck2);
      if (Math.abs(denominator) > 1.E-008D)
      {
        // Solves a(t) = b(t). Example: a from 2 to 0, b from 0 to 2, c 0 throughout: the
        // denominator is −2 − 2 = −4, t = −2 / −4 = 0.5, and |a(0.5)| = 1 > 0, so 0.5 is added.
        float t = (paramForCheck2 - paramForCheck1) / denominator;
        if ((t > 0.0F) && (t < 1.0F) && 
          (Math.abs((1.0F - t) * paramForCheck1 + t * param1) > Math.abs((1.0F - t) * paramForCheck3 + t * param3)))
          params.add(Float.valueOf(t));
      }
      // Second case a(t) = −b(t): the denominator adds the two slopes, which in the example above
      // is −2 + 2 = 0, so no second crossing is recorded there.
      if (Math.abs(denominator = param1 - paramForCheck1 + (param2 - paramForCheck2)) > 1.E-008D)
      {
        float t = (-paramForCheck2 - paramForCheck1) / denominator;
        if ((t > 0.0F) && (t < 1.0F) && 
          (Math.abs((1.0F - t) * paramForCheck1 + t * param1) > Math.abs((1.0F - t) * paramForCheck3 + t * param3)))
          params.add(Float.valueOf(t));
      }
    }
    
    private static Point3f interpolate(Point3f v0, Point3f v1, float lambda)
    {    
        // Fraction 0 gives v0 and 1 gives v1; a new object is built on every call, so crossing
        // points in the pieces are not pooled objects.
        return new Point3f(v0.getX() + lambda * (v1.getX() - v0.getX()), v0.getY() + lambda * (v1.getY() - v0.getY()), v0.getZ() + lambda * (v1.getZ() - v0.getZ()));
    }
    
    /**
     * Returns the shared static list itself for 0, 1 or 2 and null for any other index; its
     * content changes on the next slice call on any instance, so callers that need it longer must
     * copy it.
     */
    public static Vector getPiece(int i){
    	switch (i) {
            case 0:
                return piece0;
            case 1:
                return piece1;
            case 2:
                return piece2;
            default:
                return null;
        }
    }


	/**
	 * Half the length of the vector ParticleMotion.cross builds from the two edges leaving a;
	 * slice relies on this as the area, and the temporaries go back to the pool before returning.
	 */
	private static float triangleArea(Point3f a, Point3f b, Point3f c) {
		Vector3f edge1 = Vector3f.fromPool();
		Vector3f edge2 = Vector3f.fromPool();
		Vector3f cross = Vector3f.fromPool();

		edge1.sub(b, a);
		edge2.sub(c, a);
		ParticleMotion.cross(cross, edge1, edge2);

		float area = 0.5F * cross.length();

		Vector3f.toPool(cross);
		Vector3f.toPool(edge2);
		Vector3f.toPool(edge1);

		return area;
	}
	
        
}
