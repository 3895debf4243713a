package app.scene.build;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.openmali.vecmath2.AxisAngle3f;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.AmbientLight;
import org.xith3d.scenegraph.DirectionalLight;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Light;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.primitives.Rectangle;

import app.dialog.ProgressListener;
import app.model.LampNode;
import app.paths.AppPaths;
import app.physics.rope.ContactSolver;
import app.plasma.util.HeightMap;
import app.plasma.world.HeliRenderLoop;
import app.scene.marker.ModelProp;

/**
 * Builds an airport from its file:
 * <pre>
 * &lt;Airport&gt;
 *   &lt;Name&gt;label&lt;/Name&gt;
 *   &lt;SkyBox type="SkyBox"&gt;six &lt;Texture&gt;image&lt;/Texture&gt;: +z, +x, -z, -x, up, down&lt;/SkyBox&gt;
 *   &lt;Sun x="" y="" z=""/&gt;                       direction of the light
 *   &lt;Start x="" y="" z=""/&gt;                     start point on the ground
 *   &lt;Ground height="" eyeHeight="" maxDistance="" maxGroundDistance=""/&gt;
 *                                            ground level, pilot eye height above it, how far cameras may fly and walk
 *   &lt;Prop model="" x="" y="" z="" yaw="" shadow="" rotates="" collision="" grip="" depth="" offsetY="" touchable=""/&gt;
 * &lt;/Airport&gt;
 * </pre>
 * The file is the airport folder + the airport's name (AppPaths.getAirportFile) + ".xml"; images and models are named
 * relative to it. The sky box of the requested type is used, else the first one.
 * 
 * 
 */
public final class AirportLoader 
{

	/**
	 * Half the edge of the sky box.
	 */
	private static final float SKY_SIZE = 300.0f;
	
	/**
	 * Loads the airport: its label, sky, lights, start point and props, with the ground and
	 * the collision data of the props in the height map and the contact solver.
	 * @param airportFile the airport, relative to the airport folder, without extension
	 * @param envType SkyBox, SkyBox1024, SkyBoxHD or Scene3D
	 * @param loop
	 * @param listener told the progress, may be null
	 * @param progressShare the progress the loading adds up to
	 * @return <B>LampNode</B> the airport, or null if the file can't be read
	 */
	public static LampNode load(final String airportFile, final String envType, final HeliRenderLoop loop,
			final ProgressListener listener, final int progressShare) {
		final Element root;
		try {
			root = new SAXBuilder().build(new File(AppPaths.getAirportDir() + airportFile + ".xml")).getRootElement();
		}
		catch (JDOMException e) {
			System.out.println("Can't read airport " + airportFile);
			return null;
		}
		catch (IOException e) {
			System.out.println("Can't read airport " + airportFile);
			return null;
		}
		
		// The part of the name up to its last "/", e.g. "alps/valley" gives the airport folder +
		// "alps/". Without a "/" it is the airport folder itself.
		final String folder = AppPaths.getAirportDir() + airportFile.substring(0, airportFile.lastIndexOf("/") + 1);
		final LampNode lamp = new LampNode(airportFile, envType);
		lamp.setName(root.getChildTextTrim("Name"));
		
		// sun and lights
		final Element sun = root.getChild("Sun");
		// The default sun points straight down, and the same vector is the direction of the
		// directional light.
		lamp.setPosition(new Vector3f(getFloat(sun, "x", 0.0f), getFloat(sun, "y", -1.0f), getFloat(sun, "z", 0.0f)));
		lamp.setLights(new Light[] {new AmbientLight(Colorf.WHITE), new DirectionalLight(Colorf.WHITE, lamp.getPosition())});
		
		// start point and ground
		final Element start = root.getChild("Start");
		lamp.setPoint(new Point3f(getFloat(start, "x", 0.0f), getFloat(start, "y", 0.0f), getFloat(start, "z", 0.0f)));
		
		final Element ground = root.getChild("Ground");
		final float groundHeight = getFloat(ground, "height", 0.0f);
		// Absolute height, e.g. ground 2 plus eye height 1.7 gives 3.7.
		final float eyeHeight = groundHeight + getFloat(ground, "eyeHeight", 1.7f);
		HeightMap.configure(groundHeight, eyeHeight, groundHeight, eyeHeight, getFloat(ground, "maxDistance", 100.0f),
				getFloat(ground, "maxGroundDistance", 50.0f));
		
		// sky box
		final List skyBoxes = root.getChildren("SkyBox");
		// Needs at least one SkyBox. If several have the requested type, the last one wins.
		Element skyBox = (Element) skyBoxes.get(0);
		for (int i = 0; i < skyBoxes.size(); i++) {
			if (envType.equals(((Element) skyBoxes.get(i)).getAttributeValue("type"))) {
				skyBox = (Element) skyBoxes.get(i);
			}
		}
		final List images = skyBox.getChildren("Texture");
		final Texture[] textures = new Texture[6];
		// Each sky box needs six textures, in the order buildSkyBox expects.
		for (int i = 0; i < 6; i++) {
			try {
				textures[i] = TextureLoader.getInstance().loadTexture(new File(folder + ((Element) images.get(i)).getTextTrim()).toURI().toURL(),
						Texture.MipmapMode.MULTI_LEVEL_MIPMAP);
			}
			catch (MalformedURLException e) {
				System.out.println("Can't read sky texture " + ((Element) images.get(i)).getTextTrim());
				// One unreadable texture path drops the whole airport.
				return null;
			}
		}
		lamp.setTextures(textures);
		lamp.addToChildGroup(buildSkyBox(textures, eyeHeight));
		lamp.addChild(lamp.getChildGroup());
		lamp.setBrightness(lamp.getBrightness());
		
		if (listener != null) {
			// Half after the sky and the rest after the props, so odd shares still add up: 7 gives
			// 3, then 4.
			listener.advance(progressShare / 2);
		}
		
		// ground plane and props
		final ContactSolver solver = ContactSolver.getInstance();
		// The previous airport's planes, meshes and contacts go before the new ground plane, which
		// lies at ground height and faces up.
		solver.clearPlanes();
		solver.clearMeshes();
		solver.clearContacts();
		solver.addPlane(0.0f, groundHeight, 0.0f, 0.0f, 1.0f, 0.0f);
		
		// Shared by all props of this airport.
		final HashMap modelCache = new HashMap();
		final HashMap visualModelCache = new HashMap();
		final List props = root.getChildren("Prop");
		for (int i = 0; i < props.size(); i++) {
			final Element element = (Element) props.get(i);
			// A prop without y stands at ground height.
			final ModelProp prop = new ModelProp(loop, getFloat(element, "x", 0.0f), getFloat(element, "y", groundHeight), getFloat(element, "z", 0.0f),
					getFloat(element, "yaw", 0.0f), getBoolean(element, "shadow"), getBoolean(element, "rotates"),
					folder + element.getAttributeValue("model"), getBoolean(element, "collision"), getFloat(element, "grip", 1.0f),
					getFloat(element, "depth", 1.0f), getFloat(element, "offsetY", 0.0f), getBoolean(element, "touchable"), lamp,
					modelCache, visualModelCache, null, null, 0, "", false);
			// Only props marked for collision whose model loaded enter the solver, with their
			// bounds computed first.
			if (getBoolean(element, "collision") && prop.getRootGroup() != null) {
				prop.calculateBounds();
				solver.addMesh(prop);
			}
			lamp.addProp(prop);
		}
		
		// Built after all meshes are in, so the height map covers every colliding prop.
		HeightMap.build(solver.getContacts(), solver.getPlanes(), solver.getMeshes());
		
		if (listener != null) {
			listener.advance(progressShare - progressShare / 2);
		}
		
		return lamp;
	}
	
	/**
	 * Builds the sky box around the pilot's eye: one textured square on each side, facing inward.
	 * @param textures +z, +x, -z, -x, up, down
	 * @param eyeHeight
	 * @return <B>Group</B>
	 */
	private static Group buildSkyBox(final Texture[] textures, final float eyeHeight) {
		final float[][] axes = {{0, 1, 0}, {0, 1, 0}, {0, 1, 0}, {0, 1, 0}, {1, 0, 0}, {1, 0, 0}};
		final float[] angles = {(float) Math.PI, -(float) Math.PI / 2, 0.0f, (float) Math.PI / 2, (float) Math.PI / 2, -(float) Math.PI / 2};
		// Each square is 2 * SKY_SIZE wide and SKY_SIZE from the centre, so the six meet at their
		// edges: 600 wide at 300.
		final float[][] centers = {{0, 0, SKY_SIZE}, {SKY_SIZE, 0, 0}, {0, 0, -SKY_SIZE}, {-SKY_SIZE, 0, 0}, {0, SKY_SIZE, 0}, {0, -SKY_SIZE, 0}};
		
		final Group sky = new Group();
		for (int i = 0; i < 6; i++) {
			final Transform3D transform = new Transform3D();
			transform.setRotation(new AxisAngle3f(axes[i][0], axes[i][1], axes[i][2], angles[i]));
			// The box is centred at the eye height, not at the origin.
			transform.setTranslation(centers[i][0], eyeHeight + centers[i][1], centers[i][2]);
			final TransformGroup side = new TransformGroup();
			side.setTransform(transform);
			side.addChild(new Rectangle(2.0f * SKY_SIZE, 2.0f * SKY_SIZE, textures[i]));
			sky.addChild(side);
		}
		return sky;
	}
	
	/**
	 * Returns a float attribute of the element, or the default if the element or attribute is missing.
	 */
	private static float getFloat(final Element element, final String name, final float defaultValue) {
		if (element == null || element.getAttributeValue(name) == null) {
			return defaultValue;
		}
		// A value that is not a number throws NumberFormatException, which load does not catch.
		return Float.parseFloat(element.getAttributeValue(name));
	}
	
	/**
	 * Returns a boolean attribute of the element: true only if it says true.
	 */
	private static boolean getBoolean(final Element element, final String name) {
		// A missing attribute gives false, and "true" is matched ignoring case.
		return Boolean.valueOf(element.getAttributeValue(name)).booleanValue();
	}
	
}
