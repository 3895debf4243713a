package app.model;

import java.util.Vector;

import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.primitives.Line;

import app.heli.control.Collider;
import app.joystick.Joystick;
import app.mesh.ModelWrapper;
import app.plasma.util.HeightMap;
import app.plasma.world.HeliRenderLoop;
import app.settings.Settings;
import app.sound.SoundPlayer;

/**
 * A model in the scene (helicopter or object): its mesh, shadow and physical body.
 * The mesh follows the position and orientation of the body.
 * 
 * 
 */
public class Helicopter extends Group 
{

	/**
	 * The render loop.
	 */
	protected HeliRenderLoop renderLoop;
	
	/**
	 * The stick mode, exponential and dual rate settings of the pilot.
	 */
	protected int controlMode;
	protected int expo;
	protected int dualRate;
	
	/**
	 * Whether the model is flown by another pilot.
	 */
	protected boolean remote;
	
	/**
	 * The model file, relative to its folder.
	 */
	private String fileName;
	
	/**
	 * The type.
	 */
	private String type;
	
	/**
	 * The description.
	 */
	private HelicopterInfo info;
	
	/**
	 * The physical body.
	 */
	private Collider collider = null;
	
	/**
	 * The mesh.
	 */
	private ModelWrapper model = null;
	
	/**
	 * The shadow projection of the shadow mesh.
	 */
	private AxisTransform shadow = null;
	
	/**
	 * All shadow projections.
	 */
	private Vector shadows = new Vector();
	
	/**
	 * The sounds.
	 */
	private Vector sounds = new Vector();
	
	/**
	 * The colour and texture sets.
	 */
	private ColorSet colorSet;
	private TextureSet textureSet;
	
	/**
	 * The scale.
	 */
	private float scale = 1.0f;
	
	/**
	 * The highlight marker.
	 */
	private TransformGroup highlightGroup;
	private Switch highlightSwitch;
	private boolean highlighted = false;
	private boolean hidden = true;
	
	/**
	 * Scratch vectors.
	 */
	private Vector3f axis = new Vector3f();
	private Vector3f column = new Vector3f();
	
	/**
	 * Constructor.
	 * @param file the model file, relative to its folder
	 * @param type
	 * @param isObject
	 * @param loop
	 */
	public Helicopter(final String file, final String type, final boolean isObject, final HeliRenderLoop loop) {
		// Sets nothing up for colours or textures. Subclasses call initialize() after this
		// constructor.
		this.fileName = file;
		this.type = type;
		this.renderLoop = loop;
		this.info = new HelicopterInfo(file, type);
		
		highlightSwitch = new Switch();
		highlightSwitch.addChild(new Line(new Tuple3f(0.0f, 0.5f, 0.0f), new Tuple3f(0.0f, 3.0f, 0.0f), 3, Colorf.RED));
		// -1 shows no child, so the marker starts invisible.
		highlightSwitch.setWhichChild(-1);
		highlightGroup = new TransformGroup();
		highlightGroup.addChild(highlightSwitch);
		addChild(highlightGroup);
	}
	
	/**
	 * Creates the colour and texture sets; called once the description is known.
	 */
	protected void initialize() {
		colorSet = new ColorSet(fileName, this);
		textureSet = new TextureSet(fileName, this);
	}
	
	/**
	 * Updates the model for a frame.
	 * @param gameTime
	 * @param dt
	 * @param mode
	 */
	public void update(final long gameTime, final long dt, final TimingMode mode) {
		// Only places the mesh here. Subclasses can add more to each frame.
		prepare();
	}
	
	/**
	 * Stops the body; a complete reset also puts it back to its start position.
	 * @param complete
	 */
	public void reset(final boolean complete) {
		if (complete) {
			collider.resetState();
		}
		else {
			collider.refreshState();
		}
		prepare();
	}
	
	/**
	 * Moves the mesh, its shadows and the highlight marker to the position and orientation of the body.
	 */
	public final void prepare() {
		// Either one can still be unset while the model is built, in any order, so placing is
		// skipped until both exist.
		if (collider == null || model == null) {
			return;
		}
		
		final Vector3f position = collider.getPosition();
		final Matrix4f matrix = model.getTransformGroup().getTransform().getMatrix4f();
		// Column c becomes the body's axis c turned into world space, so the mesh takes on the
		// body's rotation without a separate rotation call.
		for (int c = 0; c < 3; c++) {
			axis.set(c == 0 ? 1.0f : 0.0f, c == 1 ? 1.0f : 0.0f, c == 2 ? 1.0f : 0.0f);
			collider.rotateToWorld(column, axis);
			matrix.set(0, c, column.getX());
			matrix.set(1, c, column.getY());
			matrix.set(2, c, column.getZ());
		}
		matrix.set(0, 3, position.getX());
		matrix.set(1, 3, position.getY());
		matrix.set(2, 3, position.getZ());
		model.getTransformGroup().updateTransform();
		
		// Shadows copy the placing transform, so they must run after updateTransform above.
		for (int i = 0; i < shadows.size(); i++) {
			((AxisTransform) shadows.get(i)).setTransformFrom(model.getTransformGroup());
		}
		
		// The marker only moves and never turns, so it stays vertical however the body leans.
		highlightGroup.getTransform().setTranslation(position);
		highlightGroup.updateTransform();
	}
	
	/**
	 * Recomputes the shadow projections, after the light direction has changed.
	 */
	public final void refresh() {
		// Projections get the new light first, then prepare places them again.
		for (int i = 0; i < shadows.size(); i++) {
			((AxisTransform) shadows.get(i)).updateAxis();
		}
		prepare();
	}
	
	/**
	 * Sets whether the highlight marker is shown.
	 * @param highlight
	 */
	public final void setHighlight(final boolean highlight) {
		highlighted = highlight;
		// The marker is shown only when highlighted and not hidden. Since hidden starts true,
		// nothing shows until setHidden(false).
		highlightSwitch.setWhichChild(highlighted && !hidden ? 0 : -1);
	}
	
	/**
	 * Sets whether the highlight marker is hidden, whatever the highlight.
	 * @param hide
	 */
	public final void setHidden(final boolean hide) {
		hidden = hide;
		highlightSwitch.setWhichChild(highlighted && !hidden ? 0 : -1);
	}
	
	/**
	 * Puts the body on the start point, its lowest point on the point; a complete reset returns it there.
	 * @param point
	 */
	public final void setStart(final Point3f point) {
		// For example, point y 2.0 and offset 0.4 give a body at y 1.6.
		collider.setPosition(point.getX(), point.getY() - collider.getOffsetY(), point.getZ());
		// Resets after positioning, so a complete reset returns to this point.
		collider.resetState();
		prepare();
	}
	
	/**
	 * Writes the position of the body into the array.
	 * @param position
	 */
	public final void getPosition(final float[] position) {
		final Vector3f p = collider.getPosition();
		position[0] = p.getX();
		position[1] = p.getY();
		position[2] = p.getZ();
	}
	
	/**
	 * Sets the physical body.
	 * @param collider
	 */
	public final void setCollider(final Collider collider) {
		this.collider = collider;
	}
	
	/**
	 * Returns the physical body.
	 * @return <B>Collider</B>
	 */
	public final Collider getCollider() {
		return collider;
	}
	
	/**
	 * Hands the controller to the body.
	 * @param joystick
	 */
	public final void setJoystick(final Joystick joystick) {
		collider.setInput(joystick);
	}
	
	/**
	 * Returns the colour set.
	 * @return <B>ColorSet</B>
	 */
	public final ColorSet getColorSet() {
		return colorSet;
	}
	
	/**
	 * Returns the texture set.
	 * @return <B>TextureSet</B>
	 */
	public final TextureSet getTextureSet() {
		return textureSet;
	}
	
	/**
	 * Returns the description.
	 * @return <B>HelicopterInfo</B>
	 */
	public HelicopterInfo getInfo() {
		return info;
	}
	
	/**
	 * Sets the mesh, replacing the one set before.
	 * @param model
	 */
	public final void setModel(final ModelWrapper model) {
		// Removes the old mesh before adding the new one, so only one mesh is ever attached.
		if (this.model != null) {
			removeChild(this.model);
		}
		this.model = model;
		addChild(model);
		prepare();
	}
	
	/**
	 * Returns the mesh.
	 * @return <B>ModelWrapper</B>
	 */
	public final ModelWrapper getModel() {
		return model;
	}
	
	/**
	 * Sets the shadow mesh, replacing the one set before; it is projected along the light of the airport onto the ground.
	 * @param shadowModel
	 */
	public final void setShadow(final ModelWrapper shadowModel) {
		// The old shadow is removed even when shadows are off, so calling this with shadows
		// disabled leaves none.
		if (shadow != null) {
			removeChild(shadow.getObjectGroup());
			shadows.remove(shadow);
			shadow = null;
		}
		if (!Settings.getInstance().isShadowsEnabled()) {
			return;
		}
		final TransformGroup projection = new TransformGroup();
		final TransformGroup placement = new TransformGroup();
		placement.addChild(shadowModel);
		projection.addChild(placement);
		shadow = new AxisTransform(projection, placement, this, (byte) 0, (byte) 0, HeightMap.getBaseHeight(), renderLoop.getAirport().getPosition());
		// Goes through addChild(AxisTransform), which reads the mesh's transform, so the mesh must
		// be set first.
		addChild(shadow);
	}
	
	/**
	 * Adds a shadow projection.
	 * @param projection
	 */
	public final void addChild(final AxisTransform projection) {
		// The mesh must already be set, since its transform group is read below.
		shadows.add(projection);
		addChild(projection.getObjectGroup());
		projection.setTransformFrom(model.getTransformGroup());
	}
	
	/**
	 * Adds a sound.
	 * @param player
	 */
	public final void addSound(final SoundPlayer player) {
		sounds.add(player);
	}
	
	/**
	 * Sets the scale.
	 * @param scale
	 */
	public final void setScale(final float scale) {
		this.scale = scale;
	}
	
	/**
	 * Returns the scale.
	 * @return <B>float</B>
	 */
	public final float getScale() {
		return scale;
	}
	
	/**
	 * Sets the type.
	 * @param type
	 */
	public final void setType(final String type) {
		this.type = type;
	}
	
	/**
	 * Returns the type.
	 * @return <B>String</B>
	 */
	public final String getType() {
		return type;
	}
	
	/**
	 * Returns the model file, relative to its folder.
	 * @return <B>String</B>
	 */
	public final String getFileName() {
		return fileName;
	}
	
	/**
	 * Returns the render loop.
	 * @return <B>HeliRenderLoop</B>
	 */
	public final HeliRenderLoop getRenderLoop() {
		return renderLoop;
	}
	
}
