/*
 * Builds scene objects for the simulator and debug geometry for the editor view. createEntity and
 * createBalloon load meshes through ModelCache and shade them in configureAppearance. createEntity
 * also scales them from an XmlConfig, then attaches a collider chosen by a config string, input,
 * rotors, sound and smoke emitters. The clip methods wrap a fresh ModelWrapper over an object's
 * mesh in clip-plane groups via applyClipping, add it as a child of the object, and re-add rotors
 * for helicopters each time. buildGrid and buildLineSegments draw reference lines, and
 * buildTriangleNode turns lamp facets into textured triangles cut at the height map's maximum
 * height.
 */
package app.scene.build;

import app.control.CursorTarget;
import app.geometry.ModelMetrics;
import app.joystick.AxisSettings;
import app.mesh.ColorUtil;
import app.mesh.ModelWrapper;
import app.model.Balloon;
import app.model.Helicopter;
import app.model.AxisTransform;
import app.model.LampNode;
import app.model.SimObject;
import app.heli.control.Collider;
import app.heli.model.FlightModel;
import app.physics.rope.ContactSolver;
import app.physics.rope.Plane2;
import app.physics.rope.CollisionTriangle;
import app.physics.ball.Ball;
import app.physics.body.DynamicBox;
import app.physics.body.Filter;
import app.physics.body.Heliport;
import app.physics.body.PylonBody;
import app.plasma.world.HeliRenderLoop;
import app.resources.ModelCache;
import app.resources.PathResolver;
import app.sound.SoundPlayer;
import app.paths.AppPaths;
import app.ui.menu.MainFrame;
import app.settings.GameOptions;
import app.settings.XmlConfig;
import app.plasma.util.Facet;
import app.plasma.util.HeightMap;
import app.plasma.util.Point2;
import app.plasma.util.TextureProjection;
import app.plasma.util.TriangleSlicer;

import java.io.File;
import java.net.URL;
import java.util.Vector;

import org.openmali.spatial.bodies.Plane;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loaders.models.Model;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.render.Clipper;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.TransparencyAttributes;
import org.xith3d.scenegraph.TriangleFanArray;
import org.xith3d.scenegraph.primitives.Line;

/**
 * Every member is static, so the class keeps no per-instance state.
 */
public final class ModelFactory {
	/**
	 * Scratch RGB triple that ColorUtil.parseColor fills and configureAppearance reads straight
	 * back; every call shares it, so it holds whatever colour was parsed last.
	 */
	private static float[] emissiveBuffer = new float[3];

	// Assembles a model instance with its meshes, collider, input and sound
	public static Helicopter createEntity(String p_Path, String p_Type,
			boolean p_IsObj, HeliRenderLoop p_RL, boolean p_isMuted,
			boolean p_isRemote) {
		Helicopter obj;
		String path, soundPath = null;

		// An object gets ObjectModel and the object folder; anything else becomes a SimObject from
		// the model folder with a matching engine sound file.
		if (p_IsObj) {
			obj = new app.model.ObjectModel(p_Path, p_Type, p_RL);
			path = PathResolver.getObjectPath(p_Path);
		} else {
			obj = new SimObject(p_Path, p_Type, p_RL, p_isMuted, p_isRemote);
			path = PathResolver.getModelPath(p_Path);
			soundPath = p_Path;
			// Swaps the extension for .wav under the helicopter folder, so p_Path must contain a
			// dot: "heli/Alpha.obj" becomes helicopter dir + "heli/Alpha.wav".
			soundPath = AppPaths.getHelicopterDir() + soundPath.substring(0,
					soundPath.lastIndexOf(".")) + ".wav";
		}

		// Callers must handle null, which means the resolver found no config for the path.
		if (path == null) {
			return null;
		}

		// Set up the model and its shadow
		XmlConfig config = new XmlConfig(path);
		// Both loads read the same config; the second builds the shadow copy and sets the object's
		// scale again to the same factor.
		ModelWrapper model = loadModel(p_Path, p_Type, config, obj, false, p_RL);
		obj.setModel(model);
		obj.setShadow(loadModel(p_Path, p_Type, config, obj, true, p_RL));

		// Load the physical Model part
		String physicalmodelname = config.getString("PhysicalModelName");
		// Fallback name is the config file's base name, e.g. "/data/models/Alpha.xml" gives
		// "Alpha".
		String defaultName = path.substring(path.lastIndexOf("/") + 1, path
				.lastIndexOf("."));
		String name = config.getStringOrDefault("Name", false, defaultName);
		Collider newCollider = null;
		// Each known physical model name picks its collider class and the type string later checks
		// rely on. An unknown name only prints a message and leaves the collider null.
		if (physicalmodelname.equals("Helicopter_V1_1")) {
			newCollider = new app.physics.helicopter.Helicopter(path, 1, obj,
					p_IsObj, p_isMuted, p_isRemote);
			obj.setType("Helicopter");
		} else if (physicalmodelname.equals("KoaxHelicopter_V1_1")
				|| physicalmodelname.equals("CoaxHelicopter_V1_1")) {
			newCollider = new app.physics.heli.HelicopterModel(path, 1, obj,
					p_IsObj, p_isMuted, p_isRemote);
			obj.setType("Helicopter");
		} else if (physicalmodelname.equals("QuadroCopter_V1_1")) {
			newCollider = new app.physics.heli2.HelicopterModel(path, 1, obj,
					p_IsObj, p_isMuted, p_isRemote);
			obj.setType("Helicopter");
		} else if (physicalmodelname.equals("TriCopter_V1_1")) {
			newCollider = new app.physics.heli3.Helicopter(path, 1, obj, p_IsObj,
					p_isMuted, p_isRemote);
			obj.setType("Helicopter");
		} else if (physicalmodelname.equals("HexaCopter_V1_1")) {
			newCollider = new FlightModel(path, 1, obj, p_IsObj, p_isMuted,
					p_isRemote);
			obj.setType("Helicopter");
		} else if (physicalmodelname.equals("Box")) {
			newCollider = new app.physics.body.Box(path, 1, obj);
			obj.setType("Box");
		} else if (physicalmodelname.equals("DynamicBox")) {
			newCollider = new DynamicBox(path, 1, obj);
			obj.setType("DynamicBox");
		} else if (physicalmodelname.equals("DynamicBall")) {
			newCollider = new Ball(path, 1, obj);
			obj.setType("DynamicBall");
		} else if (physicalmodelname.equals("Heliport")) {
			newCollider = new Heliport(path, 1, obj, p_IsObj);
			obj.setType("Heliport");
		} else if (physicalmodelname.equals("ActiveHeliport")) {
			newCollider = new Filter(path, 1, obj, p_IsObj);
			obj.setType("ActiveHeliport");
		} else if (physicalmodelname.equals("Pylon")) {
			newCollider = new PylonBody(path, 1, obj, p_IsObj);
			obj.setType("Pylon");
		} else {
			System.out.println("Unknown Model type");
		}

		if (newCollider != null) {
			obj.setCollider(newCollider);
			newCollider.setName(name);
		}

		// A local, live object reads the attached joystick if the render loop has one, else a
		// default AxisSettings.
		if (!p_IsObj && !p_isMuted && !p_isRemote) {
			if(p_RL.getJoystick()!=null)
				obj.setJoystick(p_RL.getJoystick());
			else
			obj.getCollider().setInput(new AxisSettings());
		}

		// Muted or remote objects always get a default AxisSettings rather than the joystick.
		if ((p_isMuted || p_isRemote)) {
			obj.getCollider().setInput(new AxisSettings());
		}

		// The casts need obj to be a SimObject and its collider a CursorTarget. Rotors are added
		// before the collider becomes the object's source.
		if (p_Type.equals("Helicopter")) {
			RotorFactory.addRotors((SimObject) obj, model, false, config,
					p_RL);
			((SimObject) obj).setSource((CursorTarget) obj.getCollider());
			// Sound is built only when the render loop reports it ready. Each volume factor
			// defaults to 1 and is clamped to [0,1], e.g. 1.4 becomes 1 and -0.2 becomes 0.
			if (p_RL.isSoundReady()) {
				float engineVolume = config.getFloat("SoundVolumeFactor", false,
						1.f);
				if (engineVolume > 1f)engineVolume = 1f;
				if (engineVolume < 0f)engineVolume = 0f;
				float tailVolume = config.getFloat("TailVolumeFactor", false, 1.f);
				if (tailVolume > 1f)tailVolume = 1f;
				if (tailVolume < 0f)tailVolume = 0f;
				float bladeVolume = config.getFloat("BladeVolumeFactor", false, 1.f);
				if (bladeVolume > 1f)bladeVolume = 1f;
				if (bladeVolume < 0f)bladeVolume = 0f;
				float crashVolume = config.getFloat("CrashVolumeFactor", false, 1.f);
				if (crashVolume > 1f)crashVolume = 1f;
				if (crashVolume < 0f)crashVolume = 0f;
				// Both branches build the player with identical arguments.
				if (obj.getCollider().isActive()) {
					obj.addSound(new SoundPlayer(soundPath, p_RL, 
							(CursorTarget) obj.getCollider(), engineVolume,
							bladeVolume, crashVolume, tailVolume, 1));
				} else {
					obj.addSound(new SoundPlayer(soundPath, p_RL, 
							(CursorTarget) obj.getCollider(), engineVolume,
							bladeVolume, crashVolume, tailVolume, 1));
				}
			}

			// Emitters refresh when the smoke option for this object's kind is on. The local check
			// comes first, then muted, then remote, so an object that is both muted and remote
			// tests the video option before the remote one.
			if(!p_isMuted&&!p_isRemote&&GameOptions.getInstance().isSmokeOwnHeli())
				((SimObject)obj).refreshEmitters();
			else if(p_isMuted&&GameOptions.getInstance().isSmokeVideoHeli())
				((SimObject)obj).refreshEmitters();
			else if(p_isRemote&&GameOptions.getInstance().isSmokeRemoteHeli())
				((SimObject)obj).refreshEmitters();
		}
		return obj;
	}

	/**
	 * Loads path1 if that file exists, otherwise path2 if given and present. Returns null when
	 * neither exists.
	 */
	public static Helicopter loadFirstExisting(String path1, String path2,
			HeliRenderLoop p_RL, boolean p_isMuted, boolean p_isRemote,
			float mass) {
		File f = new File(path1);
		Helicopter obj = null;

		if (f.exists()) {
			obj = Loader.load(path1, p_RL, p_isMuted, p_isRemote, mass);
		} else if (path2 != null) {
			f = new File(path2);
			if (f.exists()) {
				obj = Loader.load(path2, p_RL, p_isMuted, p_isRemote, mass);
			}
		}
		return obj;
	}

	/**
	 * Adds an unclipped copy of the mesh: all six planes are default and disabled. Mode bytes are
	 * 0, the plane height is the height map minimum, and there is no obstacle.
	 */
	public static void clipAllRegions(Helicopter p_Object, String type) {
		HeliRenderLoop p_RL = p_Object.getRenderLoop();

		ModelWrapper heli = new ModelWrapper(p_Object.getModel().getModel());
		Plane[] maxminXY = new Plane[6];
		for (int i = 0; i < 6; i++) {
			maxminXY[i] = new Plane();
		}
		boolean[] enablePlanesAll = new boolean[6];
		applyClipping((byte) 0, (byte) 0, null, HeightMap.getMinHeight(), heli,
				p_Object, maxminXY, enablePlanesAll, p_RL);

		if (p_Object.getType().equals("Helicopter")) {
			XmlConfig config;
			// type decides which folder the config is read from, but rotors are added only when
			// the object itself is typed Helicopter.
			if ("Helicopter".equals(type))
				config = new XmlConfig(PathResolver.getModelPath(p_Object
						.getFileName()));
			else
				config = new XmlConfig(
						PathResolver.getObjectPath(p_Object
								.getFileName()));
			RotorFactory.addRotors((SimObject) p_Object, heli, true, config, p_RL);
		}
	}

	// Clips the object against every box of the height map, by height only
	public static void clipToBoxes(Helicopter p_Object) {
		// One array is reused for every box because clipRegion copies its values into planes and
		// floats, keeping no reference. Layout is minX, maxX, minY, maxY, minZ, maxZ.
		float[] boundingBox = new float[6];
		Vector boxes = HeightMap.getBoxes();

		for (int i = 0; i < boxes.size(); i++) {
			boundingBox[0] = ((Point2) boxes.get(i)).minX;
			boundingBox[1] = ((Point2) boxes.get(i)).maxX;
			boundingBox[2] = 0.0f;
			boundingBox[3] = ((Point2) boxes.get(i)).top;
			boundingBox[4] = ((Point2) boxes.get(i)).minZ;
			boundingBox[5] = ((Point2) boxes.get(i)).maxZ;
			// clipHeight true with MatchShape false and no obstacle runs only the height branch of
			// clipRegion.
			clipRegion(p_Object, null, true, false, boundingBox);
		}
	}

	/**
	 * Clips p_Object against each of the obstacle's boxes after moving them into world space. With
	 * clipHeight it adds a height-limited copy, and with MatchShape it adds side-limited copies.
	 */
	public static void clipToRegions(Helicopter p_Object,
			Helicopter p_obstacle, boolean clipHeight, boolean MatchShape) {
		float[] boundingBox = new float[6];
		float[] offset = new float[3];
		float[][] bb = p_obstacle.getModel().getBoxes();
		p_obstacle.getPosition(offset);

		for (int i = 0; i < bb.length; i++) {
			// Local box corners plus the obstacle position, e.g. an x range of [-1,1] with the
			// obstacle at x=5 becomes [4,6].
			boundingBox[0] = bb[i][0] + offset[0];
			boundingBox[1] = bb[i][1] + offset[0];
			boundingBox[2] = bb[i][2] + offset[1];
			boundingBox[3] = bb[i][3] + offset[1];
			boundingBox[4] = bb[i][4] + offset[2];
			boundingBox[5] = bb[i][5] + offset[2];
			clipRegion(p_Object, p_obstacle, clipHeight, MatchShape,
					boundingBox);
		}
	}

	/**
	 * Each enabled branch makes its own ModelWrapper over the same mesh, so one box can add up to
	 * three clipped copies, plus rotors for each on helicopters.
	 */
	private static void clipRegion(Helicopter p_Object,
			Helicopter p_obstacle, boolean clipHeight, boolean MatchShape,
			float[] boundingBox) {

		HeliRenderLoop p_RL = p_Object.getRenderLoop();
		Plane[] maxminXY = new Plane[6];
		boolean enablePlanes[];

		XmlConfig config = null;
		// Config is needed only to add rotors to the clipped helicopter copies.
		if (p_Object.getType().equals("Helicopter")) {
			config = new XmlConfig(PathResolver.getModelPath(p_Object.getFileName()));
		}

		// Height clipping is skipped when the box top reaches the map's maximum height. Otherwise
		// the copy is bounded by the box's X and Z faces and the plane height sits just above its
		// top.
		if (clipHeight && HeightMap.getMaxHeight() > boundingBox[3]) {
			for (int i = 0; i < 6; i++) {
				maxminXY[i] = new Plane();
			}
			enablePlanes = new boolean[6];
			ModelWrapper heli = new ModelWrapper(p_Object.getModel()
					.getModel());
			// XZ
			maxminXY[0].set(1f, 0f, 0f, -boundingBox[0]);
			maxminXY[1].set(-1f, 0f, 0f, +boundingBox[1]);

			maxminXY[4].set(0f, 0f, 1f, -boundingBox[4]);
			maxminXY[5].set(0f, 0f, -1f, +boundingBox[5]);

			enablePlanes[0] = true;
			enablePlanes[1] = true;
			enablePlanes[4] = true;
			enablePlanes[5] = true;
			applyClipping((byte) 2, (byte) 1, p_obstacle, boundingBox[3]
					+ 0.001f, heli, p_Object, maxminXY,
					enablePlanes, p_RL);
			if (p_Object.getType().equals("Helicopter")) {
				RotorFactory
						.addRotors((SimObject) p_Object, heli, true, config, p_RL);
			}
		}

		if (MatchShape) {
			Vector3f normal = p_RL.getNormal();
			ModelWrapper heli;
			// The box centre's sign picks the near X face. Clipping happens only if the box lies
			// wholly on that side of x=0 and the render loop normal's X has the same sign.
			// Example: x in [2,4] with normal.x 0.5 gives sum 6, 2-0.001≥0 and normal>0, so it
			// clips. A box [-1,3] never clips. The non-short-circuit | evaluates both tests.
			boolean clipX =	((boundingBox[0] + boundingBox[1])
					> 0)?!((boundingBox[0] - 0.001f < 0) | (normal.getX() <= 0)):
					!((boundingBox[1] + 0.001f > 0)
							| (normal.getX() >= 0));
			if (clipX) {
				// YZ
				heli = new ModelWrapper(p_Object.getModel().getModel());
				maxminXY = new Plane[6];
				for (int i = 0; i < 6; i++) {
					maxminXY[i] = new Plane();
				}
				maxminXY[2].set(0f, 1f, 0f, -boundingBox[2]);
				maxminXY[3].set(0f, -1f, 0f, +boundingBox[3]);
				
				maxminXY[4].set(0f, 0f, 1f, -boundingBox[4]);
				maxminXY[5].set(0f, 0f, -1f, +boundingBox[5]);

				enablePlanes = new boolean[6];
				enablePlanes[2] = true;
				enablePlanes[3] = true;
				enablePlanes[4] = true;
				enablePlanes[5] = true;
				// The cut plane sits 0.001 outside the near X face: minX-0.001 for boxes right of
				// centre, maxX+0.001 for those left of it.
				applyClipping(
						(byte) 1,
						(byte) 2,
						p_obstacle,					
						(boundingBox[0] + boundingBox[1])
								> 0 ? boundingBox[0] - 0.001f
								: boundingBox[1] + 0.001f, heli,
						p_Object, maxminXY, enablePlanes, p_RL);
				if (p_Object.getType().equals("Helicopter")) {
					RotorFactory.addRotors((SimObject) p_Object, heli, true, config,
							p_RL);
				}
			}
			// Same test as clipX on the Z faces and the normal's Z component, e.g. z in [-5,-3]
			// with normal.z -1 clips at -5+... no, at maxZ+0.001 = -2.999.
			boolean clipZ = ((boundingBox[4] + boundingBox[5]) > 0) ? !((boundingBox[4] - 0.001f < 0) | (normal.getZ() <= 0))
					: !((boundingBox[5] + 0.001f > 0) | (normal.getZ() >= 0));
			if (clipZ) {
				// XY
				heli = new ModelWrapper(p_Object.getModel().getModel());
				maxminXY = new Plane[6];
				for (int i = 0; i < 6; i++) {
					maxminXY[i] = new Plane();
				}
				maxminXY[0].set(1f, 0f, 0f, -boundingBox[0]);
				maxminXY[1].set(-1f, 0f, 0f, +boundingBox[1]);

				maxminXY[2].set(0f, 1f, 0f, -boundingBox[2]);
				maxminXY[3].set(0f, -1f, 0f, +boundingBox[3]);

				enablePlanes = new boolean[6];
				enablePlanes[0] = true;
				enablePlanes[1] = true;
				enablePlanes[2] = true;
				enablePlanes[3] = true;
				applyClipping(
						(byte) 3,
						(byte) 2,
						p_obstacle,
						(boundingBox[4] + boundingBox[5]) > 0 ?
								boundingBox[4] - 0.001f
								: boundingBox[5] + 0.001f, heli,
						p_Object, maxminXY, enablePlanes, p_RL);
				if (p_Object.getType().equals("Helicopter")) {
					RotorFactory.addRotors((SimObject) p_Object, heli, true, config,
							p_RL);
				}
			}
		}
	}

	/**
	 * Builds tg (carrying the Clipper, in world coordinates) wrapping transform, which wraps the
	 * model. AxisTransform receives both groups, the obstacle, the two mode bytes, the plane
	 * height and the airport position, and becomes a child of p_Object. Both arrays need at least
	 * six entries.
	 */
	private static void applyClipping(byte useFirst, byte useSecond,
			Helicopter object, float planeHeight, ModelWrapper model,
			Helicopter p_Object, Plane[] maxminXY,
			boolean[] enablePlanes, HeliRenderLoop p_RL) {
		TransformGroup tg = new TransformGroup();
		TransformGroup transform = new TransformGroup();
		Clipper minmax = new Clipper();
		for (int i = 0; i < 6; i++) {
			minmax.setPlane(i, maxminXY[i]);
			minmax.setPlaneEnabled(i, enablePlanes[i]);
		}
		minmax.setUseWorldCoordinateSystem(true);
		tg.setClipper(minmax);
		transform.addChild(model);
		tg.addChild(transform);
		AxisTransform at = new AxisTransform(tg, transform,
				object, useFirst, useSecond,
				planeHeight, p_RL.getAirport().getPosition());
		p_Object.addChild(at);
	}

	// Loads the mesh from the folder matching the model type
	private static ModelWrapper loadModel(String p_Path, String p_Type,
			XmlConfig p_File, Helicopter obj, boolean p_Shadow,
			HeliRenderLoop p_RL) {
		// The folder follows the type, and everything that is not a Helicopter is shaded as an
		// object, balloons included.
		Model model;
		if (p_Type.equals("Helicopter")) {
			model = ModelCache.getInstance().loadModel(
					AppPaths.getHelicopterDir() + p_Path);
		} else if (p_Type.equals("Balloon")) {
			model = ModelCache.getInstance().loadModel(
					AppPaths.getBalloonDir() + p_Path);
		} else {
			model = ModelCache.getInstance().loadModel(
					AppPaths.getObjectDir() + p_Path);
		}
		ModelWrapper modelWrapper = new ModelWrapper(model);
		configureAppearance(p_File, obj, modelWrapper, p_Shadow, !p_Type
				.equals("Helicopter"));
		return modelWrapper;
	}

	// Get shapes of given model and configure appearance for proper look
	private static void configureAppearance(XmlConfig p_File, Helicopter obj,
			ModelWrapper modelWrapper, boolean p_Shadow, boolean isObject) {
		Shape3D[] shapes = modelWrapper.getShapes();

		// Helicopter shadows become flat grey with no texture or blending. Object shadows instead
		// draw shadow.png without writing depth. The ZERO / ONE_MINUS_SRC_ALPHA blend only darkens
		// the pixels beneath by the texture's alpha.
		if (p_Shadow) {
			for (int i = 0; i < shapes.length; i++) {
				Appearance shadowAppearance = shapes[i].getAppearance(true);
				if (!isObject) {
					Material mat = shadowAppearance.getMaterial(true);
					mat.setAmbientColor(org.openmali.vecmath2.Colorf.GRAY90);
					mat.setDiffuseColor(org.openmali.vecmath2.Colorf.BLACK);
					mat.setSpecularColor(org.openmali.vecmath2.Colorf.BLACK);
					mat.setEmissiveColor(org.openmali.vecmath2.Colorf.BLACK);
					shadowAppearance.setTexture(null);
					shadowAppearance.setTransparencyAttributes(null);
				} else {
					shadowAppearance.getRenderingAttributes(true)
							.setDepthBufferWriteEnabled(false);
					URL textureUrl = MainFrame.class.getResource("/shadow.png");
					Texture texture = TextureLoader.getInstance().loadTexture(
							textureUrl, Texture.MipmapMode.MULTI_LEVEL_MIPMAP);
					shadowAppearance.setTexture(texture);
					shadowAppearance.setTransparencyAttributes(new TransparencyAttributes(
							TransparencyAttributes.BLENDED, 0.1f,
							TransparencyAttributes.BLEND_ZERO,
							TransparencyAttributes.BLEND_ONE_MINUS_SRC_ALPHA));
					shadowAppearance.setMaterial(null);
				}
			}
		} else {
			// One TransparencyAttributes instance is shared by every transparent shape in this
			// model.
			TransparencyAttributes trans = new TransparencyAttributes(
					TransparencyAttributes.BLENDED, 0.f,
					TransparencyAttributes.BLEND_ONE,
					TransparencyAttributes.BLEND_SRC_ALPHA);
			TextureAttributes tattr = new TextureAttributes();
			tattr.setTextureMode(TextureAttributes.MODULATE);
			tattr.setPerspectiveCorrectionMode(TextureAttributes.NICEST);
			for (int i = 0; i < shapes.length; i++) {
				Shape3D shape = shapes[i];
				Appearance shapeAppearance = shape.getAppearance();
				if (shapeAppearance != null) {
					// A shape name ending in _transparent enables blending. A name ending in
					// _night_transparent also takes an emissive colour from a name prefix, applied
					// only if parsing succeeds.
					if (shape.getName().endsWith("_transparent")) {
						shapeAppearance.setTransparencyAttributes(trans);
						if (shape.getName().endsWith("_night_transparent")) {
							// Cuts one character before the last underscore, e.g.
							// "red_night_transparent" has its last "_" at index 9, giving
							// substring(0,8) = "red_nigh".
							String colorName = shape.getName().substring(0,
									shape.getName().lastIndexOf("_") - 1);
							if (ColorUtil.parseColor(colorName, emissiveBuffer)) {
								shapeAppearance.getMaterial().setEmissiveColor(
										emissiveBuffer[0], emissiveBuffer[1],
										emissiveBuffer[2]);
							}
						}
					} else {
						Material mat = shapeAppearance.getMaterial();
						mat.setShininess(100.0f);
						mat.setLightingEnabled(true);
						mat.setSpecularColor(org.openmali.vecmath2.Colorf.WHITE);
						// The parse result is not checked, so the emissive colour is whatever the
						// buffer holds after the call.
						ColorUtil.parseColor(shape.getName(), emissiveBuffer);
						mat.setEmissiveColor(emissiveBuffer[0],
								emissiveBuffer[1], emissiveBuffer[2]);
					}
				}
			}
		}

		float factor;
		// A null config, as balloons pass, means scale 1. Otherwise a non-zero "Scale" wins, else
		// the named part's measured size is matched to SizeOfScaleDeterminantPart. If no shape has
		// that name the factor stays 0.
		if (p_File == null)
			factor = 1;
		else {
			factor = p_File.getFloat("Scale", false, 0.0f);
			if (factor == 0.0f) {
				String part = p_File
						.getString("ScaleDeterminantPartName");
				float size = p_File.getFloat("SizeOfScaleDeterminantPart",
						true, 0.0f);
				for (int i = 0; i < shapes.length; i++) {
					if (shapes[i].getName().equals(part)) {
						factor = ModelMetrics.computeScale(shapes[i], size);
						break;
					}
				}
			}
		}
		obj.setScale(factor);
		modelWrapper.setScale(factor);
	}

	/**
	 * Draws a 40 by 40 unit cage centred on the origin from the minimum height up 20 units. It has
	 * 1-unit grid lines on the floor, the lid and all four walls, a red outline at the maximum
	 * height and blue traces of the contact planes.
	 */
	public static Group buildGrid() {
		Group g = new Group();
		float lowHeight = HeightMap.getMinHeight();
		float highHeight = lowHeight + 20;
		float maxHeight = HeightMap.getMaxHeight();

		// frame
		g.addChild(new Line(new Tuple3f(-20, lowHeight,
				-20), new Tuple3f(20,
				lowHeight, -20), 6, Colorf.BLACK));
		g.addChild(new Line(new Tuple3f(-20, lowHeight,
				20), new Tuple3f(20,
				lowHeight, 20), 6, Colorf.BLACK));
		g.addChild(new Line(new Tuple3f(-20, lowHeight,
				-20), new Tuple3f(-20,
				lowHeight, 20), 6, Colorf.BLACK));
		g.addChild(new Line(new Tuple3f(20, lowHeight,
				-20), new Tuple3f(20,
				lowHeight, 20), 6, Colorf.BLACK));

		g.addChild(new Line(new Tuple3f(-20, highHeight,
				-20), new Tuple3f(20,
				highHeight, -20), 6, Colorf.BLACK));
		g.addChild(new Line(new Tuple3f(-20, highHeight,
				20), new Tuple3f(20,
				highHeight, 20), 6, Colorf.BLACK));
		g.addChild(new Line(new Tuple3f(-20, highHeight,
				-20), new Tuple3f(-20,
				highHeight, 20), 6, Colorf.BLACK));
		g.addChild(new Line(new Tuple3f(20, highHeight,
				-20), new Tuple3f(20,
				highHeight, 20), 6, Colorf.BLACK));

		g.addChild(new Line(
				new Tuple3f(20, lowHeight, -20),
				new Tuple3f(20, highHeight, -20),
				6, Colorf.BLACK));
		g.addChild(new Line(
				new Tuple3f(20, lowHeight, 20),
				new Tuple3f(20, highHeight, 20),
				6, Colorf.BLACK));

		g.addChild(new Line(new Tuple3f(-20, lowHeight,
				-20), new Tuple3f(-20,
				highHeight, -20), 6, Colorf.BLACK));
		g.addChild(new Line(new Tuple3f(-20, lowHeight,
				20), new Tuple3f(-20,
				highHeight, 20), 6, Colorf.BLACK));

		// grids

		for (int i = -19; i < 20; i++) {
			g.addChild(new Line(new Tuple3f(-20, lowHeight, i),
					new Tuple3f(20, lowHeight, i), 3,
					Colorf.BLACK));
			g.addChild(new Line(new Tuple3f(i, lowHeight, -20),
					new Tuple3f(i, lowHeight, 20), 3,
					Colorf.BLACK));
		}
		for (int i = -19; i < 20; i++) {
			g.addChild(new Line(new Tuple3f(-20, highHeight, i),
					new Tuple3f(20, highHeight, i), 3,
					Colorf.BLACK));
			g.addChild(new Line(new Tuple3f(i, highHeight, -20),
					new Tuple3f(i, highHeight, 20), 3,
					Colorf.BLACK));
		}

		for (int i = 1; i < 20; i++) {
			g.addChild(new Line(new Tuple3f(-20, lowHeight + i, 20),
					new Tuple3f(20, lowHeight + i, 20),
					3, Colorf.BLACK));
			g.addChild(new Line(new Tuple3f(-20, lowHeight + i, -20),
					new Tuple3f(20, lowHeight + i, -20),
					3, Colorf.BLACK));
			g.addChild(new Line(new Tuple3f(-20, lowHeight + i, -20),
					new Tuple3f(-20, lowHeight + i, 20),
					3, Colorf.BLACK));
			g.addChild(new Line(new Tuple3f(20, lowHeight + i, -20),
					new Tuple3f(20, lowHeight + i, 20),
					3, Colorf.BLACK));
		}

		for (int i = -19; i < 20; i++) {
			g.addChild(new Line(new Tuple3f(-20, lowHeight, i),
					new Tuple3f(-20, highHeight, i), 3,
					Colorf.BLACK));
			g.addChild(new Line(new Tuple3f(20, lowHeight, i),
					new Tuple3f(20, highHeight, i), 3,
					Colorf.BLACK));
			g.addChild(new Line(new Tuple3f(i, lowHeight, -20),
					new Tuple3f(i, highHeight, -20), 3,
					Colorf.BLACK));
			g.addChild(new Line(new Tuple3f(i, lowHeight, 20),
					new Tuple3f(i, highHeight, 20), 3,
					Colorf.BLACK));
		}

		// draw maximum height as red lines
		g.addChild(new Line(new Tuple3f(-20, maxHeight,
				-20), new Tuple3f(20, maxHeight,
				-20), 6, Colorf.RED));
		g.addChild(new Line(new Tuple3f(-20, maxHeight,
				20), new Tuple3f(20, maxHeight,
				20), 6, Colorf.RED));
		g.addChild(new Line(new Tuple3f(-20, maxHeight,
				-20), new Tuple3f(-20, maxHeight,
				20), 6, Colorf.RED));
		g.addChild(new Line(new Tuple3f(20, maxHeight,
				-20), new Tuple3f(20, maxHeight,
				20), 6, Colorf.RED));

		Vector planes = ContactSolver.getInstance().getPlanes();
		for (int i = 0; i < planes.size(); i++) {
			Vector3f normal = ((Plane2) planes.elementAt(i)).getNormal();
			float constant = ((Plane2) planes.elementAt(i)).getOffset();
			// l2 is the squared horizontal length of the normal; horizontal planes (l2 = 0) have
			// no trace at floor level and are skipped.
			float l2 = normal.getX() * normal.getX() + normal.getZ()
					* normal.getZ();
			if (l2 > 0) {
				// t·(nx, lowHeight, nz) satisfies nx·x + ny·y + nz·z = offset. The segment runs
				// from that foot by ±t·(nz,-nx). Example: normal (1,0,0), offset 5, low 0 gives
				// t=5 and a line from (5,0,-5) to (5,0,5). A plane through the origin yields a
				// zero-length line.
				float t = (constant - lowHeight * normal.getY()) / l2;
				g.addChild(new Line(new Tuple3f(t * normal.getX() + t
						* normal.getZ(), lowHeight, t * normal.getZ() - t
						* normal.getX()), new Tuple3f(t * normal.getX() - t
						* normal.getZ(), lowHeight, t * normal.getZ() + t
						* normal.getX()), 12, Colorf.BLUE));
			}
		}

		return g;
	}

	/**
	 * Draws every contact as grey outline edges, three for a triangle and four for a quad.
	 */
	public static Group buildLineSegments() {
		Group g = new Group();
		Vector contacts = ContactSolver.getInstance().getContacts();

		for (int i = 0; i < contacts.size(); i++) {
			CollisionTriangle p = (CollisionTriangle) contacts.elementAt(i);
			g.addChild(new Line(p.getVertexA(), p.getVertexB(),
					4, Colorf.GRAY60));
			g.addChild(new Line(p.getVertexA(), p.getVertexC(),
					4, Colorf.GRAY60));
			if (p.isQuad()) {
				// The quad's fourth corner completes the parallelogram B + C − A, e.g. A(0,0,0),
				// B(1,0,0), C(0,0,1) give (1,0,1). The pooled point is returned after both lines
				// are added.
				Point3f p4 = Point3f.fromPool();
				p4.setX(p.getVertexC().getX() + p.getVertexB().getX()
						- p.getVertexA().getX());
				p4.setY(p.getVertexC().getY() + p.getVertexB().getY()
						- p.getVertexA().getY());
				p4.setZ(p.getVertexC().getZ() + p.getVertexB().getZ()
						- p.getVertexA().getZ());
				g.addChild(new Line(p.getVertexC(), p4, 4, Colorf.GRAY60));
				g.addChild(new Line(p.getVertexB(), p4, 4, Colorf.GRAY60));
				Point3f.toPool(p4);
			} else {
				g.addChild(new Line(p.getVertexC(),
						p.getVertexB(), 4, Colorf.GRAY60));
			}
		}

		return g;
	}

	/**
	 * Loads intact and destroyed meshes, each with a shadow. The null config gives scale 1. The
	 * collider takes the start position and radius instead of a config path.
	 */
	public static Balloon createBalloon(String p_Path, HeliRenderLoop p_RL,
			float x, float y, float z, float radius) {
		Balloon obj = new Balloon(p_Path, p_RL);
		obj.setModel(loadModel(p_Path, "Balloon", null, obj, false, p_RL));
		obj.setDestroyedModel(loadModel("BalloonDestroyed.obj", "Balloon", null,
				obj, false, p_RL));
		obj.setShadow(loadModel(p_Path, "Balloon", null, obj, true, p_RL));
		obj.setDestroyedShadow(loadModel("BalloonDestroyed.obj", "Balloon",
				null, obj, true, p_RL));
		Collider newCollider;

		newCollider = new app.physics.heli4.Helicopter(null, 1, obj, x, y, z, radius);
		obj.setType("Balloon");

		obj.setCollider(newCollider);
		newCollider.setName("Balloon");
		return obj;
	}

	public static Node buildTriangleNode(Facet p_Facet, LampNode p_Lamps) {
		// Facets smaller than 0.1 are dropped. The size is also passed on as the transparency
		// value.
		if (p_Facet.getSize() < 0.1f) {
			return null;
		}

		Point3f[] v = new Point3f[3];
		v[0] = p_Facet.getP0();
		v[1] = p_Facet.getP1();
		v[2] = p_Facet.getP2();
		Node n0 = buildTriangleGroup(v, p_Lamps, p_Facet.getSize());

		if (n0 == null) {
			return null;
		}

		if (!p_Facet.hasFourth()) {
			return n0;
		}

		Group g = new Group();
		g.addChild(n0);
		// The second triangle keeps P1 and P2 and swaps P3 in as its first vertex, so a four-point
		// facet yields a group of up to two nodes.
		v[0] = p_Facet.getP3();
		Node n1 = buildTriangleGroup(v, p_Lamps, p_Facet.getSize());
		if (n1 != null) {
			g.addChild(n1);
		}
		return g;
	}

	private static Node buildTriangleGroup(Point3f[] triangle,
			LampNode p_Lamps, float alpha) {
		TriangleSlicer slicer = new TriangleSlicer();
		Group group = null;
		Shape3D mesh = null;
		int pieces;
		// The slicer cuts at the maximum height. A group is made only for more than one piece, and
		// one piece returns its mesh directly. Zero pieces returns null.
		if ((pieces = slicer.slice(triangle[0], triangle[1], triangle[2],
				HeightMap.getMaxHeight())) > 1) {
			group = new Group();
		}

		for (int i = 0; i < pieces; i++) {
			Vector vertices = TriangleSlicer.getPiece(i);
			mesh = makeFanShape(vertices);

			// Centroid from the first three piece vertices, with 0.3333 approximating one third.
			float x = (((Point3f) vertices.get(0)).getX()
					+ ((Point3f) vertices.get(1)).getX() + ((Point3f) vertices
					.get(2)).getX())
					* 0.3333f;
			float y = (((Point3f) vertices.get(0)).getY()
					+ ((Point3f) vertices.get(1)).getY() + ((Point3f) vertices
					.get(2)).getY())
					* 0.3333f;
			float z = (((Point3f) vertices.get(0)).getZ()
					+ ((Point3f) vertices.get(1)).getZ() + ((Point3f) vertices
					.get(2)).getZ())
					* 0.3333f;
			float absX, absY, absZ;
			absX = Math.abs(x);
			absY = Math.abs(y - HeightMap.getMaxHeight());
			absZ = Math.abs(z);

			// The face is picked by the centroid's largest offset from (0, maxHeight, 0): X gives
			// 1 or 3, Z gives 0 or 2, otherwise Y gives 4 above or 5 below. Ties favour X, then Z.
			// Example: centroid (5, max+1, -2) has absX 5 largest and x>0, so side 1.
			int side;
			if ((absX >= absY) && (absX >= absZ)) {
				if (x > 0) {
					side = 1;
				} else {
					side = 3;
				}
			} else {
				if ((absZ >= absX) && (absZ >= absY)) {
					if (z > 0) {
						side = 0;
					} else {
						side = 2;
					}
				} else {
					if (y > HeightMap.getMaxHeight()) {
						side = 4;
					} else {
						side = 5;
					}
				}
			}

			TextureProjection t = new TextureProjection(p_Lamps.getTexture(side));
			applyProjection(alpha, p_Lamps, side, mesh, t);
			if (pieces > 1) {
				group.addChild(mesh);
			}
		}
		if (pieces > 1) {
			return group;
		}
		return mesh;
	}

	// Projects the lamp texture of the given side onto the mesh
	private static void applyProjection(float alpha, LampNode p_Lamps, int side,
			Shape3D mesh, TextureProjection t) {
		// Each side loads a fixed 4x4 matrix built from ±1 entries and the maximum height. A side
		// outside 0–5 leaves the matrix untouched.
		switch (side) {
		case 0:
			t.getMatrix().set(1f, 0f, 0f, 0f, 0f, 1f, 0f,
					-HeightMap.getMaxHeight(), 0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f);
			break;
		case 1:
			t.getMatrix().set(0f, 0f, -1f, 0f, 0f, 1f, 0f,
					-HeightMap.getMaxHeight(), 1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f);
			break;
		case 2:
			t.getMatrix()
					.set(1f, 0f, 0f, 0f, 0f, -1f, 0f, HeightMap.getMaxHeight(),
							0f, 0f, 1f, 0f, 0f, 0f, 1f, 0f);
			break;
		case 3:
			t.getMatrix().set(0f, 0f, -1f, 0f, 0f, -1f, 0f,
					HeightMap.getMaxHeight(), 1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f);
			break;
		case 4:
			t.getMatrix().set(1f, 0f, 0f, 0f, 0f, 0f, -1f, 0f, 0f, 1f, 0f, 0f,
					0f, 1f, 0f, -HeightMap.getMaxHeight());
			break;
		case 5:
			t.getMatrix().set(-1f, 0f, 0f, 0f, 0f, 0f, -1f, 0f, 0f, 1f, 0f, 0f,
					0f, 1f, 0f, -HeightMap.getMaxHeight());
			break;
		}
		// A texture with alpha always gets sorted blending at transparency 0. Without alpha, only
		// facets smaller than 0.9 blend, using their size, e.g. 0.5 gives transparency 0.5.
		if (p_Lamps.getTexture(side).getImage(0).hasAlpha()) {
			mesh.getAppearance().setColor(p_Lamps.getColor());
			TransparencyAttributes transp = new TransparencyAttributes(
					TransparencyAttributes.NICEST, 0.f);
			transp.setEnabled(true);
			transp.setSortEnabled(true);
			mesh.getAppearance().setTransparencyAttributes(transp);
		}

		else {
			mesh.getAppearance().setColor(p_Lamps.getColor());
			if (alpha < 0.9f) {
				TransparencyAttributes transp = new TransparencyAttributes(
						TransparencyAttributes.NICEST, alpha);
				transp.setEnabled(true);
				transp.setSortEnabled(true);
				mesh.getAppearance().setTransparencyAttributes(transp);
			}
		}

		mesh.getAppearance().setTextureUnit(0, t);
		t.apply();
	}

	/**
	 * Pieces with fewer than three vertices yield null. Otherwise a triangle fan pivots on the
	 * first vertex, and its empty Appearance is filled later by applyProjection.
	 */
	private static Shape3D makeFanShape(Vector vertices) {
		if (vertices.size() < 3) {
			return null;
		}

		TriangleFanArray a = new TriangleFanArray(vertices.size());
		for (int j = 0; j < vertices.size(); j++) {
			a.setCoordinate(j, (Tuple3f) vertices.get(j));
		}
		a.calculateFaceNormals();
		Appearance app = new Appearance();
		return new Shape3D(a, app);
	}

}
