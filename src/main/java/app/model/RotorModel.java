/*
 * Animates one helicopter rotor. It loads a rotor model, scales it to the blade nodes it is given,
 * and puts both under a Switch in the parent group. Each update turns the rotor by shaft speed and
 * frame time, fades emissive colors with that speed, and steps a small phase machine that shows
 * the blades, the loaded model or both. On unshared models it can also bend the normals and vertex
 * heights of specially named shapes from control inputs. After hide, reset must run before the
 * phases move again.
 */
package app.model;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.jagatoo.opengl.enums.TestFunction;
import org.openmali.FastMath;
import org.openmali.vecmath2.AxisAngle3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loaders.models.Model;
import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.TextureImage;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.TransparencyAttributes;

import app.geometry.ModelMetrics;
import app.paths.AppPaths;
import app.mesh.ColorUtil;
import app.resources.ModelCache;
import app.settings.GameOptions;
import app.settings.Settings;

public final class RotorModel {

	/**
	 * Shaft-speed limits given as fractions of the maximum rotor speed. The constructor replaces
	 * these starting values and sets start to half of full.
	 */
	private float endThreshold;
	private float fullThreshold;
	private float startThreshold;

	private boolean dynamicNormals;
	private boolean elasticRadial;
	private boolean elasticTwist;
	/**
	 * Per-shape base data, indexed like model.getShapes(). Shapes without the name marker hold an
	 * empty array, which keeps the indices aligned.
	 */
	private Vector normalBase;
	private Vector coordBase;
	private Vector radialDist;
	private Vector angles;

	/**
	 * Low alone shows only the blades, low and high together is the crossover, and high alone
	 * shows only the model. With neither flag set, after hide, the phase machine stops.
	 */
	private boolean highPhase;
	private boolean lowPhase;

	private float angle;
	private float angularSpeed;
	private AxisAngle3f axisAngle;
	private Vector children;
	private boolean shared;
	private float[] orientation;
	private TransformGroup parentGroup;
	private Model model;
	private SimObject helicopter;
	private Transform3D rotationTransform;
	private TransformGroup rotorGroup;
	private float elasticRadialGain;
	private float elasticTwistGain;
	private boolean tailRotor;
	/**
	 * Keyed by model file path. It holds the first model loaded for a shared rotor, and later
	 * shared rotors take shared instances of it.
	 */
	private static HashMap modelCache;
	private Switch switchNode;
	/**
	 * Emissive color parsed from each shape's name; update scales it by the speed factor.
	 */
	private float[][] emissiveBase;
	private float lastEmissive;
	/**
	 * The last inputs applied to normals or deformation, so unchanged inputs skip the geometry
	 * work.
	 */
	private int lastCollective;
	private int lastYaw;
	private int lastPitch;
	private int lastRoll;
	private int rotorType;
	private int spinFactor;

	public RotorModel(SimObject simObject, Vector children, TransformGroup parent, int rotorSpinFactor,
					  float[] orientationIn, AxisAngle3f newAxisAngle, Transform3D newRotationTransform,
					  TransformGroup newRotorGroup, boolean sharedIn, float maxOmega, float maxOmegaRotor,
					  float stallOmega, boolean isTail, float koaxRatio, float radialFactor, float twistFactor,
					  float bladeRatio, int rotorTypeIn) {

		this.startThreshold = 0.4f;
		this.fullThreshold = 0.75f;
		this.endThreshold = 0.85f;

		this.dynamicNormals = false;
		this.elasticRadial = false;
		this.elasticTwist = false;

		this.highPhase = false;
		this.lowPhase = false;

		this.lastEmissive = -1.0f;
		this.lastCollective = 0;
		this.lastYaw = 0;
		this.lastPitch = 0;
		this.lastRoll = 0;

		this.spinFactor = rotorSpinFactor;
		this.rotationTransform = newRotationTransform;
		this.rotorGroup = newRotorGroup;
		this.helicopter = simObject;
		this.axisAngle = newAxisAngle;
		this.children = children;
		this.parentGroup = parent;
		this.orientation = orientationIn;
		this.shared = sharedIn;
		this.tailRotor = isTail;
		this.model = null;
		this.elasticRadialGain = radialFactor;
		this.elasticTwistGain = twistFactor;
		this.rotorType = rotorTypeIn;

		this.angle = 0.0f;
		// Example: stall 60, maxOmegaRotor 120 and maxOmega 100 give full 0.5, start 0.25 and end
		// about 0.83.
		this.fullThreshold = (stallOmega / maxOmegaRotor);
		this.startThreshold = 0.5f * this.fullThreshold;
		this.endThreshold = (maxOmega / maxOmegaRotor);
		// angularSpeed is the factor that update multiplies by the shaft value. For a tail rotor
		// it also includes koaxRatio and 0.41.
		if (isTail) {
			this.angularSpeed = ((bladeRatio * koaxRatio * 2.0f * 3.1415927f * maxOmegaRotor * 0.41f * 9.0f) / 1000.0f);
		} else {
			this.angularSpeed = ((bladeRatio * 2.0f * 3.1415927f * maxOmegaRotor * 9.0f) / 1000.0f);
		}

		this.switchNode = new Switch();

		this.loadModel(isTail);
	}

	private void loadModel(boolean isTailRotor) {

		// Drops the last four characters of the helicopter file name, keeps the directory up to
		// the last '/', and appends the rotor file name.
		String modelFilePath = this.helicopter.getFileName().substring(0, this.helicopter.getFileName().length() - 4);
		if (isTailRotor) {
			modelFilePath = AppPaths.getHelicopterDir()
					+ modelFilePath.substring(0, modelFilePath.lastIndexOf("/")) + "/" + "Tailrotor.obj";
		} else {
			// Types 1 to 6 pick a main rotor file. Any other type keeps the path without its
			// extension, so the check below uses the default rotor unless that file exists.
			switch (this.rotorType) {
				case 1:
					modelFilePath = AppPaths.getHelicopterDir()
							+ modelFilePath.substring(0, modelFilePath.lastIndexOf("/")) + "/" + "Mainrotor.obj";
					break;
				case 2:
					modelFilePath = AppPaths.getHelicopterDir()
							+ modelFilePath.substring(0, modelFilePath.lastIndexOf("/")) + "/" + "Main2rotor.obj";
					break;
				case 3:
					modelFilePath = AppPaths.getHelicopterDir()
							+ modelFilePath.substring(0, modelFilePath.lastIndexOf("/")) + "/" + "Main3rotor.obj";
					break;
				case 4:
					modelFilePath = AppPaths.getHelicopterDir()
							+ modelFilePath.substring(0, modelFilePath.lastIndexOf("/")) + "/" + "Main4rotor.obj";
					break;
				case 5:
					modelFilePath = AppPaths.getHelicopterDir()
							+ modelFilePath.substring(0, modelFilePath.lastIndexOf("/")) + "/" + "Main5rotor.obj";
					break;
				case 6:
					modelFilePath = AppPaths.getHelicopterDir()
							+ modelFilePath.substring(0, modelFilePath.lastIndexOf("/")) + "/" + "Main6rotor.obj";
				}
		}

		if (!new File(modelFilePath).exists())
			modelFilePath = AppPaths.getDefaultModelRoot() + "Rotor.obj";

		// A non-shared rotor always loads its own copy and never reads or fills the cache.
		if (this.shared) {
			if (RotorModel.modelCache.containsKey(modelFilePath)) {
				this.model = ((Model) RotorModel.modelCache.get(modelFilePath)).getSharedInstance();
			} else {
				this.model = ModelCache.getInstance().loadModel(modelFilePath);
				RotorModel.modelCache.put(modelFilePath, this.model);
			}
		} else {
			this.model = ModelCache.getInstance().loadModel(modelFilePath);
		}

		final float childExtent = ModelMetrics.extent(this.children);

		// Scales the loaded model so its extent matches the blade nodes; blades of extent 10 and a
		// model of extent 2 give a scale of 5.
		float scaleFromDimension = childExtent / ModelMetrics.extent(this.model.getShapes());

		final float radius = ModelMetrics.getInnerRadius() * scaleFromDimension;

		// Tail rotors and type 2 report their range in slot 1, all others in slot 0.
		if (isTailRotor || this.rotorType == 2) {
			this.helicopter.setRange(1, childExtent / 2.0f, radius);
		} else {
			this.helicopter.setRange(0, childExtent / 2.0f, radius);
		}
		this.switchNode.setWhichChild(-2);

		// modelGroup becomes switch child 0 and elasticGroup child 1; these are the indices the
		// phase code selects.
		final TransformGroup modelGroup = new TransformGroup();
		modelGroup.addChild(this.model);
		this.switchNode.addChild(modelGroup);

		// Rotates by the orientation degrees about Y, then X, then Z. It then offsets by the
		// negated parent translation and applies the scale.
		Transform3D orientationTransform = modelGroup.getTransform();
		Transform3D rotation = new Transform3D();
		rotation.rotY((float) Math.toRadians(this.orientation[1]));
		orientationTransform.mul(rotation);
		rotation.setIdentity();
		rotation.rotX((float) Math.toRadians(this.orientation[0]));
		orientationTransform.mul(rotation);
		rotation.setIdentity();
		rotation.rotZ((float) Math.toRadians(this.orientation[2]));
		orientationTransform.mul(rotation);

		Vector3f translation = this.parentGroup.getTransform().getTranslation();
		translation.negate();
		orientationTransform.setTranslation(translation);

		orientationTransform.setScale(scaleFromDimension);
		modelGroup.setTransform(orientationTransform);

		Group elasticGroup = new Group();
		for (int i = 0; i < this.children.size(); ++i) {
			elasticGroup.addChild((Node) this.children.get(i));
		}
		this.switchNode.addChild(elasticGroup);

		this.parentGroup.addChild(this.switchNode);

		// setupAppearance fills emissiveBase, the next two build the base data, and reset comes
		// last because it reads that data.
		this.setupAppearance();
		this.setupDynamicNormals();
		this.setupElastic();

		this.reset();
	}

	/**
	 * Shows only the blades and enters the low phase. It sets normals to phase 0 and returns
	 * vertices to their base coordinates. lastEmissive is kept, so emissive colors are rewritten
	 * only once the factor differs from it.
	 */
	public final void reset() {
		this.switchNode.setWhichChild(1);
		this.lowPhase = true;
		this.highPhase = false;

		if (this.elasticRadial || this.elasticTwist) {
			this.applyDeformation(0.0f, 0.0f, 0.0f);
		}
		if (this.dynamicNormals) {
			this.applyNormals(0.0f);
		}

		this.lastCollective = 0;
		this.lastYaw = 0;
		this.lastPitch = 0;
		this.lastRoll = 0;
	}

	private void setupDynamicNormals() {
		this.dynamicNormals = false;

		if (!GameOptions.getInstance().isDynamicBladeNormals()) {
			return;
		}

		final Shape3D[] shapeList = this.model.getShapes();
		this.normalBase = new Vector();

		float[][] normalVectors;
		for (int i = 0; i < shapeList.length; ++i) {
			normalVectors = null;

			// Only unshared shapes whose name contains "dynamic_normal" get their normals copied.
			// When the option is off, no shape is scanned.
			if (shapeList[i].getName().contains("dynamic_normal") && !this.shared) {
				this.dynamicNormals = true;

				int nrVertices = shapeList[i].getGeometry().getVertexCount();
				normalVectors = new float[nrVertices][3];
				for (int j = 0; j < nrVertices; ++j) {
					shapeList[i].getGeometry().getNormal(j, normalVectors[j]);
				}

			} else {
				normalVectors = new float[0][3];
			}

			this.normalBase.add(normalVectors);
		}
	}

	private final void setupAppearance() {

		Shape3D shape;
		Appearance app;

		final Shape3D[] shapeList = this.model.getShapes();
		this.emissiveBase = new float[shapeList.length][3];

		int j;

		// Each unshared shape gets alpha-test rendering attributes, back-face culling and the
		// emissive color parsed from its name. Shapes whose texture has no alpha channel also get
		// blended transparency with source ONE, destination SRC_ALPHA and transparency 0.
		if (!this.shared) {
			for (j = 0; j < shapeList.length; ++j) {

				shape = shapeList[j];

				boolean transps = false;
				app = shape.getAppearance();
				final Texture tex = app.getTexture();
				app.setRenderingAttributes(new RenderingAttributes(true, false, 0.001f, TestFunction.GREATER));
				TextureImage ti = null;
				if (tex != null && (ti = tex.getImage(0)) != null && ti.hasAlpha()) {
					transps = true;
				}

				final Material mat = app.getMaterial();

				if (!transps) {
					final TransparencyAttributes trp = app.getTransparencyAttributes(true);
					trp.setMode(TransparencyAttributes.BLENDED);
					trp.setSrcBlendFunction(TransparencyAttributes.BLEND_ONE);
					trp.setDstBlendFunction(TransparencyAttributes.BLEND_SRC_ALPHA);
					trp.setTransparency(0.0f);
				}

				app.setPolygonAttributes(new PolygonAttributes(PolygonAttributes.POLYGON_FILL,
						PolygonAttributes.CULL_BACK));

				ColorUtil.parseColor(shape.getName(), this.emissiveBase[j]);
				mat.setEmissiveColor(this.emissiveBase[j][0], this.emissiveBase[j][1], this.emissiveBase[j][2]);
			}
			return;
		}

		// Shared rotors keep their cached appearance, except in low detail, where each shape gets
		// a new untextured, nearly black material.
		if (!Settings.getInstance().isLowDetail()) {
			return;
		}
		for (j = 0; j < shapeList.length; ++j) {

			shape = shapeList[j];
			app = new Appearance();
			shape.setAppearance(app);

			final Material mat = app.getMaterial(true);
			app.setTexture(null);

			mat.setAmbientColor(0.02f, 0.02f, 0.02f);
			mat.setDiffuseColor(0.0f, 0.0f, 0.0f);
			mat.setSpecularColor(0.0f, 0.0f, 0.0f);
			mat.setEmissiveColor(0.0f, 0.0f, 0.0f);

			final TransparencyAttributes trp2 = app.getTransparencyAttributes(true);
			trp2.setMode(TransparencyAttributes.BLENDED);
			trp2.setSrcBlendFunction(TransparencyAttributes.BLEND_ONE);
			trp2.setDstBlendFunction(TransparencyAttributes.BLEND_SRC_ALPHA);
			trp2.setTransparency(0.0f);
		}
	}

	public final void update(long frameTime, TimingMode timingMode) {
		final float shaftSpeed = this.helicopter.getSourceValue(this.rotorType);
		final float currentRPM = this.angularSpeed * shaftSpeed;

		// The angle advances by angularSpeed times shaft value times spinFactor times elapsed
		// seconds. The sign of spinFactor therefore sets the turning direction.
		this.angle += (currentRPM * this.spinFactor) * timingMode.getSecondsAsFloat(frameTime);

		// Keeps the angle within [-π, π]; for example 3.5 becomes 3.5 - 2π ≈ -2.78.
		while (this.angle > Math.PI) {
			this.angle -= 6.283185307179586;
		}
		while (this.angle < -Math.PI) {
			this.angle += 6.283185307179586;
		}

		this.axisAngle.setAngle(this.angle);
		this.rotationTransform.setRotation(this.axisAngle);
		this.rotorGroup.setTransform(this.rotationTransform);

		// The emissive factor is 0 below start, 1 at or above end, and linear in between. With
		// start 0.25 and end 0.83, a shaft value of 0.5 gives about 0.43.
		float value = 1.0f;

		if (shaftSpeed < this.startThreshold) {
			value = 0.0f;
		}
		if (shaftSpeed >= this.startThreshold && shaftSpeed < this.endThreshold) {
			value = (shaftSpeed - this.startThreshold) / (this.endThreshold - this.startThreshold);
		}

		// Materials are rewritten only when the factor changes, and never on shared models, whose
		// emissiveBase stays zero.
		if (value != this.lastEmissive && !this.shared) {
			Shape3D shape;
			Appearance app;

			final Shape3D[] shapeList = this.model.getShapes();
			for (int i = 0; i < shapeList.length; ++i) {

				shape = shapeList[i];

				app = shape.getAppearance();
				final Material mat = app.getMaterial();
				mat.setEmissiveColor(this.emissiveBase[i][0] * value, this.emissiveBase[i][1] * value,
						this.emissiveBase[i][2] * value);
			}
			this.lastEmissive = value;
		}

		// Choose which switch children are shown, depending on the shaft speed
		if (!this.lowPhase && this.highPhase) {
			// From the model-only state, dropping below full returns to the crossover. Unshared
			// rotors then show both children, and shared ones do so only in low detail.
			if (shaftSpeed < this.fullThreshold) {
				if (!this.shared) {
					this.switchNode.setWhichChild(-2);
					this.lowPhase = true;
				} else {
					if (Settings.getInstance().isLowDetail()) {
						this.switchNode.setWhichChild(-2);
					} else {
						this.switchNode.setWhichChild(1);
					}
					this.lowPhase = true;
				}
			}
		} else if (this.lowPhase && !this.highPhase) {
			// From blades only, reaching start enters the crossover. In high detail a shared rotor
			// shows nothing here.
			if (shaftSpeed >= this.startThreshold) {
				if (!this.shared) {
					this.switchNode.setWhichChild(-2);
					this.highPhase = true;
				} else {
					if (Settings.getInstance().isLowDetail()) {
						this.switchNode.setWhichChild(-2);
					} else {
						this.switchNode.setWhichChild(-1);
					}
					this.highPhase = true;
				}
			}
		} else if (this.lowPhase && this.highPhase) {
			// In the crossover, reaching full shows only the loaded model. Falling to start or
			// below shows only the blades again.
			if (shaftSpeed >= this.fullThreshold) {
				if (!this.shared) {
					this.switchNode.setWhichChild(0);
					this.lowPhase = false;
				} else {
					if (Settings.getInstance().isLowDetail()) {
						this.switchNode.setWhichChild(0);
					} else {
						this.switchNode.setWhichChild(-1);
					}
					this.lowPhase = false;
				}
			} else if (shaftSpeed <= this.startThreshold) {
				this.switchNode.setWhichChild(1);
				this.highPhase = false;
			}
		}

		// Normals change only in the high phase and only when collective changed. The phase is
		// sign(c)·sqrt(|0.1c|), so c = 4 gives about 0.63. The y factor sqrt(1 - phase²) stays
		// real only while |c| ≤ 10.
		if (this.dynamicNormals && this.highPhase) {
			boolean update = false;
			final int currentCollective = this.helicopter.getSourceCollective(this.tailRotor);

			if (currentCollective != this.lastCollective) {
				this.lastCollective = currentCollective;
				update = true;
			}

			if (update) {
				value = Math.signum(this.lastCollective)
						* FastMath.sqrt(Math.abs(0.1f * this.lastCollective));
				this.applyNormals(value);
			}
		}

		// Blade bending runs only for a main rotor in the model-only state.
		if (!this.tailRotor & this.highPhase & !this.lowPhase) {
			if (this.elasticTwist | this.elasticRadial) {
				boolean update = false;

				int currentYaw = 0;

				if (this.elasticRadial) {
					if ((currentYaw = this.helicopter.getSourceCollective(false)) != this.lastYaw) {
						this.lastYaw = currentYaw;
						update = true;
					}
				}

				int currentRoll = 0;
				int currentPitch = 0;

				// Twist inputs also trigger on any nonzero value, because the bend depends on the
				// rotor angle, which moves every frame. The radial term only needs recomputing
				// when its input changes.
				if (this.elasticTwist) {
					if ((currentRoll = this.helicopter.getSourceTotal()) != this.lastRoll || currentRoll != 0) {
						this.lastRoll = currentRoll;
						update = true;
					}
					if ((currentPitch = this.helicopter.getSourceNick()) != this.lastPitch || currentPitch != 0) {
						this.lastPitch = currentPitch;
						update = true;
					}
				}

				if (update) {
					this.applyDeformation(this.lastYaw, this.lastPitch, this.lastRoll);
				}
			}
		}
	}

	public final boolean isTailRotor() {
		return this.tailRotor;
	}

	/**
	 * Hides both switch children and clears both phase flags, so update changes no phase until
	 * reset.
	 */
	public final void hide() {
		this.switchNode.setWhichChild(-1);
		this.highPhase = false;
		this.lowPhase = false;
	}

	private final void setupElastic() {
		this.elasticRadial = false;
		this.elasticTwist = false;

		// Only main rotors get base data, and only when a pitch or cyclic elastic option is on and
		// at least one gain is positive.
		if (this.tailRotor) {
			return;
		}

		if (!GameOptions.getInstance().isElasticBladesPitch() && !GameOptions.getInstance().isElasticBladesCyclic()) {
			return;
		}

		if (this.elasticRadialGain <= 0.0f && this.elasticTwistGain <= 0.0f) {
			return;
		}

		final float[] coord = new float[3];

		final Shape3D[] shapeList = this.model.getShapes();
		this.coordBase = new Vector();
		this.radialDist = new Vector();
		this.angles = new Vector();

		float[] coordinates = null;
		float[] distances = null;
		float[] angleValues = null;

		for (int i = 0; i < shapeList.length; ++i) {
			coordinates = null;
			distances = null;
			angleValues = null;

			// On unshared models, shapes named with "elastic" store three values per vertex. These
			// are the base coordinates, the distance from the hub axis in the XZ plane, and the
			// angle atan2(x, z). A gain of zero leaves its mode off.
			if (shapeList[i].getName().contains("elastic") && !this.shared) {
				if (this.elasticTwistGain > 0.0f) {
					this.elasticTwist = true;
				}
				if (this.elasticRadialGain > 0.0f) {
					this.elasticRadial = true;
				}

				final Geometry g = shapeList[i].getGeometry();
				final int nrVertices = g.getVertexCount();

				coordinates = new float[nrVertices * 3];
				distances = new float[nrVertices];
				angleValues = new float[nrVertices];

				for (int j = 0; j < nrVertices; ++j) {
					g.getCoordinate(j, coord);
					coordinates[j * 3] = coord[0];
					coordinates[j * 3 + 1] = coord[1];
					coordinates[j * 3 + 2] = coord[2];
					distances[j] = FastMath.sqrt(coord[0] * coord[0] + coord[2] * coord[2]);
					angleValues[j] = FastMath.atan2(coord[0], coord[2]);
				}

			} else {
				coordinates = new float[0];
				distances = new float[0];
				angleValues = new float[0];
			}

			this.coordBase.add(coordinates);
			this.radialDist.add(distances);
			this.angles.add(angleValues);
		}
	}

	/**
	 * Rebuilds each stored normal with x and z scaled by phase and y by sqrt(1 - phase²). Phase 0
	 * gives (0, ny, 0), and phase 0.6 scales by 0.6, 0.8 and 0.6. Shapes with an empty base are
	 * skipped.
	 */
	private void applyNormals(float phase) {
		final float[] coord = new float[3];

		float[][] normalSet = null;

		Shape3D shape;
		final Shape3D[] shapeList = this.model.getShapes();

		for (int i = 0; i < shapeList.length; ++i) {

			shape = shapeList[i];

			final Geometry g = shape.getGeometry();
			if ((normalSet = (float[][]) this.normalBase.get(i)).length <= 0) {
				continue;
			}
			for (int j = 0; j < g.getVertexCount(); ++j) {
				coord[0] = normalSet[j][0] * phase;
				coord[1] = normalSet[j][1] * FastMath.sqrt(1.0f - phase * phase);
				coord[2] = normalSet[j][2] * phase;
				g.setNormal(j, coord);
			}
		}
	}

	/**
	 * Each call recomputes y from the stored base, so bends do not add up: y' = y +
	 * dist·0.003·(radialGain·collective + twistGain·(-sin(α+angle)·fwd - cos(α+angle)·side)). With
	 * dist 2, radialGain 1, collective 10 and no cyclic input, y rises by 0.06. Shapes with empty
	 * bases have nr 0 and keep their geometry.
	 */
	private void applyDeformation(float collective, float headFwd, float headSide) {

		Shape3D shape;
		final Shape3D[] shapeList = this.model.getShapes();

		for (int i = 0; i < shapeList.length; ++i) {

			shape = shapeList[i];

			final Geometry g = shape.getGeometry();
			final float[] coord = (float[]) this.coordBase.get(i);
			final float[] dist = (float[]) this.radialDist.get(i);
			final float[] alpha = (float[]) this.angles.get(i);

			final int nr = dist.length;

			for (int j = 0; j < nr; ++j) {
				g.setCoordinate(
						j,
						coord[j * 3],
						coord[j * 3 + 1] + dist[j]
								* 0.03f * 0.1f
								* (this.elasticRadialGain * collective + this.elasticTwistGain
										* (-FastMath.sin(alpha[j] + this.angle)
												* headFwd - FastMath.cos(alpha[j] + this.angle)
												* headSide)), coord[j * 3 + 2]);
			}
		}
	}

	static {
		// Created once when the class loads and used by every instance.
		RotorModel.modelCache = new HashMap();
	}
}
