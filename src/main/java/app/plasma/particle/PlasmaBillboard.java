/*
 * Draws an emitter's particles as one camera-facing textured triangle each, all within a single
 * TriangleArray sized to the emitter's pool. The constructor loads a plasma texture, sets blending
 * from the emitter's blend mode, and writes fixed texture coordinates once. Each frame,
 * updateFaceToCamera reads the view's up and right vectors, builds corners and fading colors for
 * every particle with positive life, and packs them at the front of the array. A valid-vertex
 * count hides the unused tail.
 */
package app.plasma.particle;

import app.plasma.world.HeliRenderLoop;
import app.ui.menu.MainFrame;

import java.net.URL;
import java.util.List;

import org.jagatoo.opengl.enums.PerspectiveCorrectionMode;
import org.jagatoo.opengl.enums.TestFunction;
import org.jagatoo.opengl.enums.TextureBoundaryMode;
import org.jagatoo.opengl.enums.TextureCombineMode;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.FastMath;
import org.openmali.types.twodee.Sized2iRO;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.TexCoord2f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Billboard;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TransparencyAttributes;
import org.xith3d.scenegraph.TriangleArray;
import org.xith3d.scenegraph.View;

public final class PlasmaBillboard extends Shape3D implements Billboard
{
  private ParticleEmitter emitter;
  private HeliRenderLoop world;
  private static boolean texturesLoaded = false;
  private Vector3f upDirection = new Vector3f();
  private Vector3f rightDirection = new Vector3f();
  private float red;
  private float green;
  private float blue;
  /**
   * 0.01 × the scene brightness, refreshed every frame before colors are computed.
   */
  private float scaleFactor;
  private TexCoord2f texCoordA = new TexCoord2f();
  private TexCoord2f texCoordB = new TexCoord2f();
  private TexCoord2f texCoordC = new TexCoord2f();
  private Point3f scaledUp = new Point3f();
  private Point3f scaledRight = new Point3f();
  private Point3f cornerTop = new Point3f();
  private Point3f cornerLeft = new Point3f();
  private Point3f cornerRight = new Point3f();
  private Vector3f anchorPoint = new Vector3f();
  private int particleCount;
  /**
   * Scratch buffer for one triangle's nine coordinates, in the order left, right, top, reused for
   * each particle.
   */
  private final float[] vertexCoords = new float[9];
  private final float[] colorBuffer = new float[3];
  private static final TextureAttributes textureAttributes;
  private static final RenderingAttributes renderingAttributes;

  /**
   * Runs once from the constructor and needs particleCount already set. The coordinates never
   * change afterwards.
   */
  private void setupTextureCoords()
  {
    TriangleArray triangleArray = (TriangleArray) super.getGeometry();

    // each triangle covers the texture's unit square
    for (int triangle = 0; triangle < particleCount; triangle++)
    {
      int index = triangle * 3;
      texCoordA.set(0f, 0f);
      // Texture coordinates from 0 to 2 against the corners set in computeCorners place the
      // texture's unit square on a square centered on the particle. The part of the triangle
      // outside it falls on the clamped border.
      texCoordB.set(2f, 0f);
      texCoordC.set(0f, 2f);
      triangleArray.setTextureCoordinate(0, index, texCoordA);
      triangleArray.setTextureCoordinate(0, index + 1, texCoordB);
      triangleArray.setTextureCoordinate(0, index + 2, texCoordC);
    }
  }

  /**
   * index is the triangle's first vertex, and all three vertices get the same color.
   */
  private void setParticleColor(int index, float maxLife, float life, float stretch)
  {
    // Brightness falls with the square of the remaining life. Example: half the lifetime left
    // gives 0.5 × 0.25 = 0.125 × scaleFactor.
    float percent = 0.5f * (life / maxLife) * (life / maxLife) * this.scaleFactor;

    if (stretch > 0f)
    {
      // Stretched triangles cover more area and are dimmed by 1 + 2 × stretch; a stretch of 0.5
      // halves the brightness.
      percent /= 1f + stretch * 2f;
    }

    this.colorBuffer[0] = this.red * percent;
    this.colorBuffer[1] = this.green * percent;
    this.colorBuffer[2] = this.blue * percent;
    TriangleArray triangleArray;
    triangleArray = (TriangleArray) super.getGeometry();
    triangleArray.setColor(index, this.colorBuffer);
    triangleArray.setColor(index + 1, this.colorBuffer);
    triangleArray.setColor(index + 2, this.colorBuffer);
  }

  /**
   * Fills coords with a triangle around the particle's world position, built from the current
   * view's right and up vectors.
   */
  private void computeCorners(float[] coords, Particle particle)
  {
    float rightScale = 0.25f;
    float upScale = 0.25f;
    this.anchorPoint.set(particle.position);
    // Particle positions are relative to the emitter's group, so they are moved by this shape's
    // world transform.
    this.getWorldTransform().transform(this.anchorPoint);

    float particleSize = particle.size;

    if (particle.stretch > 0f)
    {
      // stretch the triangle along the particle's axis as seen from the camera
      float rightDot = this.rightDirection.dot(particle.axis);
      // rightDot and upDot are the axis projected onto the screen plane.
      float upDot = this.upDirection.dot(particle.axis);
      // A zero length means the axis points along the view direction, and the triangle is left
      // unstretched.
      float axisLength = FastMath.sqrt((rightDot * rightDot) + (upDot * upDot));

      if (axisLength > 0f)
      {
        // cos and sin are set so that (cos, −sin) lies along the projected axis, up to sign.
        float cos = Math.abs(rightDot / axisLength);
        float sin = -Math.signum(upDot * rightDot) * FastMath.sqrt(1f - (cos * cos));

        // The two basis vectors are scaled by 1 + amount along the axis's on-screen direction and
        // left unchanged across it. Example: an axis along right with stretch 0.5 makes right 1.5
        // times longer and leaves up as it is.
        float amount = axisLength * particle.stretch;
        this.scaledRight.setX(this.rightDirection.getX() * (1f + (amount * cos * cos)) - (amount * cos * sin * this.upDirection.getX()));
        this.scaledRight.setY(this.rightDirection.getY() * (1f + (amount * cos * cos)) - (amount * cos * sin * this.upDirection.getY()));
        this.scaledRight.setZ(this.rightDirection.getZ() * (1f + (amount * cos * cos)) - (amount * cos * sin * this.upDirection.getZ()));
        this.scaledUp.setX(this.upDirection.getX() * (1f + (amount * sin * sin)) - (amount * cos * sin * this.rightDirection.getX()));
        this.scaledUp.setY(this.upDirection.getY() * (1f + (amount * sin * sin)) - (amount * cos * sin * this.rightDirection.getY()));
        this.scaledUp.setZ(this.upDirection.getZ() * (1f + (amount * sin * sin)) - (amount * cos * sin * this.rightDirection.getZ()));
      }
      else
      {
        this.scaledUp.set(this.upDirection);
        this.scaledRight.set(this.rightDirection);
      }
    }
    else
    {
      this.scaledUp.set(this.upDirection);
      this.scaledRight.set(this.rightDirection);
    }

    // A particle of size 1 thus spans a textured square 0.25 units wide.
    this.scaledUp.scale(upScale);
    this.scaledRight.scale(rightScale);
    // In right and up units, the corners are top (−0.5, 1.5), left (−0.5, −0.5) and right (1.5,
    // −0.5), a triangle whose inscribed square is centered on the anchor.
    this.cornerTop.setX(1.5f * this.scaledUp.getX() - 0.5f * this.scaledRight.getX());
    this.cornerTop.setY(1.5f * this.scaledUp.getY() - 0.5f * this.scaledRight.getY());
    this.cornerTop.setZ(1.5f * this.scaledUp.getZ() - 0.5f * this.scaledRight.getZ());
    this.cornerLeft.setX(-0.5f * this.scaledUp.getX() - 0.5f * this.scaledRight.getX());
    this.cornerLeft.setY(-0.5f * this.scaledUp.getY() - 0.5f * this.scaledRight.getY());
    this.cornerLeft.setZ(-0.5f * this.scaledUp.getZ() - 0.5f * this.scaledRight.getZ());
    this.cornerRight.setX(-0.5f * this.scaledUp.getX() + 1.5f * this.scaledRight.getX());
    this.cornerRight.setY(-0.5f * this.scaledUp.getY() + 1.5f * this.scaledRight.getY());
    this.cornerRight.setZ(-0.5f * this.scaledUp.getZ() + 1.5f * this.scaledRight.getZ());
    // Particle size scales the offsets only, not the anchor.
    this.cornerRight.scale(particleSize);
    this.cornerLeft.scale(particleSize);
    this.cornerTop.scale(particleSize);
    // The order left, right, top must match texture coordinates (0,0), (2,0) and (0,2) from
    // setupTextureCoords.
    coords[0] = this.cornerLeft.getX() + this.anchorPoint.getX();
    coords[1] = this.cornerLeft.getY() + this.anchorPoint.getY();
    coords[2] = this.cornerLeft.getZ() + this.anchorPoint.getZ();
    coords[3] = this.cornerRight.getX() + this.anchorPoint.getX();
    coords[4] = this.cornerRight.getY() + this.anchorPoint.getY();
    coords[5] = this.cornerRight.getZ() + this.anchorPoint.getZ();
    coords[6] = this.cornerTop.getX() + this.anchorPoint.getX();
    coords[7] = this.cornerTop.getY() + this.anchorPoint.getY();
    coords[8] = this.cornerTop.getZ() + this.anchorPoint.getZ();
  }


  /**
   * Rebuilds the whole triangle array for this frame from the emitter's shared particle list.
   */
  public final void updateFaceToCamera(Matrix3f viewRotation, long frameId, long gameTime, long frameTime)
  {
    View view = this.world.getView();
    this.updateBounds(false);
    view.getUpDirection(this.upDirection);
    view.getRightDirection(this.rightDirection);
    List list = this.emitter.getParticles();
    Particle particle = null;
    int index = 0;

    // The scene brightness scales every particle's color this frame.
    this.scaleFactor = 0.01f * this.world.getAirport().getBrightness();

    // only living particles are written; the rest of the array is left out of the valid range
    for (int i = 0; i < list.size(); i++)
    {
      // Only particles with positive life are drawn; live ones are packed densely, so index counts
      // the triangles written. The list has as many entries as the array has triangles, so it
      // cannot overflow.
      if ((particle = (Particle) list.get(i)).life > 0f)
      {
        this.computeCorners(this.vertexCoords, particle);
        // The vertex index is triangle index × 3, the same for color and coordinates.
        this.setParticleColor(index * 3, particle.lifetime, particle.life, particle.stretch);
        ((TriangleArray) super.getGeometry()).setCoordinates(index * 3, this.vertexCoords);
        index++;
      }
    }

    ((TriangleArray) super.getGeometry()).setInitialVertexIndex(0);
    ((TriangleArray) super.getGeometry()).setValidVertexCount(index * 3);
  }

  public final Sized2iRO getSizeOnScreen()
  {
    return null;
  }

  /**
   * total should equal emitter.getParticleCount(), because the geometry is sized from the emitter
   * while the texture loop uses total.
   */
  public PlasmaBillboard(int total, HeliRenderLoop renderLoop, ParticleEmitter emitter,
                  float red, float green, float blue, int textureNumber)
  {
    this.particleCount = total;
    this.world = renderLoop;
    this.emitter = emitter;

    int count = this.emitter.getParticleCount();
    final TriangleArray tri;

    (tri = new TriangleArray(count * 3)).setOptimization(Geometry.Optimization.NONE);
    this.setGeometry(tri);

    // Numbers outside 0 to 5 are clamped with a console message rather than rejected.
    if (textureNumber < 0)
    {
      System.out.println("Texture number " + textureNumber + " too small. Using 0");
      textureNumber = 0;
    }

    if (textureNumber > 5)
    {
      System.out.println("Texture number " + textureNumber + " too large. Using 5");
      textureNumber = 5;
    }

    // The leading slash resolves the image from the classpath root.
    URL textureUrl = MainFrame.class.getResource("/plasma" + textureNumber + ".png");

    Texture texture;

    (texture = TextureLoader.getInstance().loadTexture(textureUrl, Texture.MipmapMode.MULTI_LEVEL_MIPMAP)).setBoundaryModeS(TextureBoundaryMode.CLAMP_TO_BORDER);
    // With clamp-to-border on both axes, texture coordinates beyond 1 show only the border, so
    // each triangle displays just its centered square.
    texture.setBoundaryModeT(TextureBoundaryMode.CLAMP_TO_BORDER);

    TransparencyAttributes transparencyAttributes;
    (transparencyAttributes = new TransparencyAttributes(TransparencyAttributes.BLENDED, 0.1f, this.emitter.getSourceBlend(), this.emitter.getDestinationBlend())).setEnabled(true);
    // Blending uses the emitter's blend pair, and transparent shapes are depth-sorted.
    transparencyAttributes.setSortEnabled(true);

    Appearance appearance;
    (appearance = new Appearance()).setTexture(texture);
    // The texture and rendering attributes are static and shared by every billboard.
    appearance.setTextureAttributes(textureAttributes);
    appearance.setRenderingAttributes(renderingAttributes);
    appearance.setTransparencyAttributes(transparencyAttributes);
    this.setAppearance(appearance);

    // Must come after the geometry and particleCount are set.
    this.setupTextureCoords();

    // The color is stored last because it is only read in per-frame updates.
    this.red = red;
    this.green = green;
    this.blue = blue;
  }

  /**
   * MODULATE multiplies the texture by the fading vertex color, while the alpha combine REPLACE
   * takes alpha from the texture.
   */
  static
  {
    (textureAttributes = new TextureAttributes(TextureMode.MODULATE, null, null, PerspectiveCorrectionMode.FASTEST)).setCombineAlphaMode(TextureCombineMode.REPLACE);
    // The arguments mean depth test on, depth writes off, and an alpha test that passes only
    // fragments with alpha above 0.0000001.
    renderingAttributes = new RenderingAttributes(true, false, 0.0000001F, TestFunction.GREATER);
  }

  /**
   * Returns the geometry cast to TriangleArray, which throws if any other geometry type has been
   * set.
   */
  @Override
  public final Geometry getGeometry()
  {
    return (TriangleArray) super.getGeometry();
  }
}
