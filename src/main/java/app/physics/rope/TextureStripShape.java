/*
 * Builds a textured triangle-strip ribbon from a flat array of vertex pairs, three floats per
 * vertex, and can split it into separate strips. The constructor derives the segment count and
 * builds one strip; setSegmentIndices turns segment indices into strip vertex counts and rebuilds.
 * Each build replaces the geometry, sets texture coordinates stretched once along the whole
 * length, and loads the rope texture from AppPaths until one load succeeds.
 */
package app.physics.rope;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

import org.jagatoo.opengl.enums.TextureBoundaryMode;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture.MipmapMode;
import org.xith3d.scenegraph.TriangleStripArray;

import app.paths.AppPaths;

public final class TextureStripShape
  extends Shape3D
{
  private int segments;
  /**
   * 1 for a single unsplit strip, otherwise the number of strips; setSegmentIndices compares it to
   * skip a redundant rebuild.
   */
  private int indexCount;
  private Appearance appearance;
  private Texture texture;
  private float[] vertices;
  
  private void build(int[] indices)
  {
    TriangleStripArray strip = null;
    if (indices == null)
    {
      strip = new TriangleStripArray(vertices.length / 3);
      indexCount = 1;
    }
    else
    {
      strip = new TriangleStripArray(vertices.length / 3, indices);
      indexCount = indices.length;
    }
    strip.setCoordinates(0, vertices);
    for (int i = 0; i <= segments; i++)
    {
      // s runs from 0 to 1 along the ribbon while t is 0 on one side and 1 on the other; with 3
      // segments s is 0, 1/3, 2/3 and 1.
      float s = (float) i / segments;
      
      strip.setTextureCoordinate(0, i * 2, s, 0.0F);
      strip.setTextureCoordinate(0, i * 2 + 1, s, 1.0F);
    }
    if (appearance == null) {
      appearance = getAppearance(true);
    }
    // If loading fails texture stays null, so the next build tries again; the stream is closed in
    // finally either way.
    if (texture == null) {
      try
      {
    	TextureLoader.getInstance().addTextureStreamLocator(AppPaths.getRopeTexturePath());
    	FileInputStream fis = new FileInputStream(AppPaths.getRopeTexturePath());
    	BufferedInputStream bis = new BufferedInputStream(fis);
    	try {
    	  texture = TextureLoader.getInstance().loadTexture(bis, MipmapMode.MULTI_LEVEL_MIPMAP);
    	} finally {
    	  bis.close();
    	}
        texture.setBoundaryModeS(TextureBoundaryMode.CLAMP_TO_BORDER);
        texture.setBoundaryModeT(TextureBoundaryMode.CLAMP_TO_BORDER);
        appearance.setTexture(texture);
      }
      catch (Exception e) {
    	  System.out.println("Problems reading " + AppPaths.getRopeTexturePath());
      } 
    }
    super.setGeometry(strip);
  }
  
  public TextureStripShape(float[] verts)
  {
    appearance = null;
    texture = null;
    vertices = verts;
    // Six floats make one vertex pair, and segments lie between pairs: 24 floats give 4 pairs and
    // 3 segments.
    segments = (verts.length / 6 - 1);
    build(null);
  }
  
  public final void setSegmentIndices(int[] indices)
  {
    int count = 1;
    if (indices != null) {
      count = indices.length + 1;
    }
    // Only a repeated return to one strip is skipped; any non-null array always rebuilds.
    if (indices == null && count == indexCount) {
      return;
    }
    int[] stripCounts = null;
    if (indices != null)
    {
      // indices must be non-empty, ascending and within 0 to segments. Counts sum to 2·segments +
      // 2, every vertex: segments 5 and indices [1,3] give 4, 4, 4, so strips cover pairs 0–1, 2–3
      // and 4–5.
      stripCounts = new int[indices.length + 1];
      stripCounts[0] = (2 * indices[0] + 2);
      for (int i = 1; i < indices.length; i++) {
        stripCounts[i] = (2 * (indices[i] - indices[(i - 1)]));
      }
      // Shift binds after subtraction, so this is 2·(segments - last index).
      stripCounts[indices.length] = (segments - indices[(indices.length - 1)] << 1);
    }
    build(stripCounts);
  }
}
