package app.model;

import java.util.Vector;

import org.openmali.FastMath;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.render.RenderPass;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Light;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;

import app.scene.marker.ModelProp;
import app.ui.menu.MainFrame;

/**
 * A scene group holding lights, textures and a brightness setting.
 * 
 * 
 */
public final class LampNode extends Group {

    /**
     * The lights.
     */
	private Light[] lights;
	
	/**
	 * The type.
	 */
	private String type;
	
	/**
	 * The subtype.
	 */
	private String subtype;
	
	/**
	 * The position.
	 */
	private Vector3f position;
	
	/**
	 * The point.
	 */
	private Point3f point;
	
	/**
	 * The render pass.
	 */
	private RenderPass renderPass;
	
	/**
	 * The color.
	 */
	private Colorf color;
	
	/**
	 * The label.
	 */
	private String label = "";
	
	/**
	 * The texture array.
	 */
	private Texture[] textures;
	
    /**
     * The child group.
     */
    private Group childGroup = null;

    /**
     * The props.
     */
    private Vector props;
        
    /**
     * The brightness.
     */
    private int brightness;
    
    /**
     * Set the texture map.
     * @param textures
     */
    public final void setTextures(final Texture[] textures) {
    	// The array is stored as given, not copied, so later changes by the caller show through
    	// getTexture.
    	this.textures = textures;
    }
    
    /**
     * Returns the particular texture.
     * @param index
     * @return <B>Texture</B>
     */
    public final Texture getTexture(final int index) {
    	// The array must have been set with setTextures first, and the index must lie inside it.
    	// Otherwise this throws.
    	return textures[index];
    }
    
    /**
     * Sets the render pass.
     * @param rp
     */
    public final void setRenderPass(final RenderPass rp) {
        // A new render pass gets clipping turned off and drops any child group. Nodes added with
        // addToChildGroup before this call are no longer recolored by setBrightness.
        renderPass = rp;
        
        if (renderPass != null) {
        	renderPass.setClipperEnabled(false);
        }
        
        if (childGroup != null) {
        	childGroup = null;
        }
    }
    
    public final Group getChildGroup() {
    	return childGroup;
    }
    
    /**
     * Returns the render pass.
     * @return
     */
    public final RenderPass getRenderPass() {
    	return renderPass;
    }
    
    /**
     * Returns an array of lights.
     * @return
     */
    public final Light[] getLights() {
    	return lights;
    }
    
    /**
     * Sets an array of lights.
     * @param lights
     */
    public final void setLights(final Light[] lights) {
    	this.lights = lights;
    }
    
    /**
     * Returns the type.
     * @return <B>String</B>
     */
    public final String getType() {
        return type;
    }
    
    /**
     * Sets the name.
     * @param name
     */
    public final void setName(final String name) {
        // The name is stored in the label field, which starts as an empty string and is read back
        // by getLabel.
        label = name;
    }
    
    /**
     * Returns the label.
     * @return <B>String</B>
     */
    public final String getLabel() {
        return label;
    }
    
    /**
     * Returns the subtype.
     * @return <B>String</B>
     */
    public final String getSubtype() {
        return subtype;
    }
    
    /**
     * Create and return a new descriptor.
     * @return <B>Environment</B>
     */
    public final Environment createDescriptor() {
        // Each call builds a new Environment from the type and subtype given to the constructor.
        return new Environment(type, subtype);
    }
    
    /**
     * Return the color.
     * @return <B>Colorf</B>
     */
    public final Colorf getColor() {
    	return color;
    }
    
    /**
     * Returns the position.
     * @return <B>Vector3f</B>
     */
    public final Vector3f getPosition() {
    	return position;
    }

    /**
     * Adjust the brightness.
     * @param delta
     */
    public final void adjustBrightness(final int delta) {
        // The sum is clamped by setBrightness, so adjusting by -20 from a level of 10 gives 0, not
        // -10.
        setBrightness(brightness + delta);
    }

    /**
     * Sets the brightness, clamped to 0..100.
     * @param level
     */
    public final void setBrightness(final int level) {
        // Levels outside 0..100 are clamped. The grey is one hundredth of the level on each
        // channel, so 90 gives 0.9. The same Colorf instance is then handed to every light, every
        // shape under the render pass and the child group.
        int value = level;

        if (value > 100) {
            value = 100;
        }

        if (value < 0) {
            value = 0;
        }

        brightness = value;
        
        color.set(0.01f * brightness, 0.01f * brightness, 0.01f * brightness);

        // Lights must have been set before this runs, because the array is walked without a null
        // check.
        for (int i = 0; i < lights.length; i++) {
        	lights[i].setColor(color);
        }
        
        if (renderPass != null) {
            // Every child of the render pass branch group is cast to Shape3D and its appearance is
            // used directly. That group must therefore hold only shapes that have an appearance.
            for (int i = 0; i < renderPass.getBranchGroup().numChildren(); i++) {
            	((Shape3D)renderPass.getBranchGroup().getChild(i)).getAppearance().setColor(color);
            }
        }
        
        if (childGroup != null) {
            applyColor(childGroup);
        }
    }
    
    /**
     * Returns the brightness.
     * @return <B>int</B>
     */
    public final int getBrightness() {
    	return brightness;
    }
    
    /**
     * Sets the position.
     * @param position
     */
    public final void setPosition(final Vector3f position) {
        // The vector is kept by reference, and rotate changes it in place, so the caller's vector
        // moves too.
        this.position = position;
    }
    
    /**
     * Returns the point.
     * @return <B>Point3f</B>
     */
    public final Point3f getPoint() {
    	return point;
    }
    
    /**
     * Sets the point.
     * @param point3f
     */
    public final void setPoint(final Point3f point3f) {
        // Unlike setPosition, the point is copied, so later changes to the caller's instance do
        // not reach this node.
        this.point = new Point3f(point3f);
    }
    
    /**
     * Applies color to the particular graph nodes.
     * @param node
     */
    private void applyColor(final Node node) {
        // Walks the subtree recursively. Shapes without an appearance are skipped, and nodes that
        // are neither shapes nor groups are ignored.
        if (node instanceof Shape3D) {
        	final Shape3D shape = (Shape3D) node;
            if (shape.getAppearance() != null) {
                shape.getAppearance().setColor(color);
            }
        }
        
        else if (node instanceof Group) {
            final Group group = (Group) node;
            for (int i = 0; i < group.numChildren(); i++) {
                applyColor(group.getChild(i));
            }
        }
    }



    /**
     * Rotates the direction vector by the given pitch and yaw deltas, clamping the pitch.
     * @param pitchDelta
     * @param yawDelta
     */
    public final void rotate(final float pitchDelta, final float yawDelta) {
    	// The position is treated as a direction. Its pitch and yaw are taken, shifted by the
    	// deltas and written back as a unit vector, so its original length is lost.
    	final float x = position.getX();
        final float y = position.getY();
        final float z = position.getZ();
        float pitch = FastMath.atan2(y, FastMath.sqrt(x * x + z * z));
        float yaw = FastMath.atan2(x, z);
 
        pitch += pitchDelta;
        yaw += yawDelta;

        // Pitch is kept between -pi/2 and -0.1 radians, so the direction always points downward.
        // At -pi/2 the result is (0, -1, 0), and at -0.1 y is about -0.0998.
        final float MINIMUM_PITCH = -(float) (Math.PI / 2);
        final float MAXIMUM_PITCH = -0.1f;

        if (pitch < MINIMUM_PITCH) {
            pitch = MINIMUM_PITCH;
        }
        
        if (pitch >= MAXIMUM_PITCH) {
            pitch = MAXIMUM_PITCH;
        }

        final float y1 = FastMath.sin(pitch);
        final float z1 = FastMath.cos(yaw) * FastMath.cos(pitch);
        final float x1 = FastMath.sin(yaw) * FastMath.cos(pitch);
        
        position.setX(x1);
        position.setY(y1);
        position.setZ(z1);
    }
    
    /**
     * Add a node to the child group, creating the group if needed.
     * @param node
     */
    public final void addToChildGroup(final Node node) {
        // The group is created on first use and is not attached to this node here.
        if (childGroup == null) {
        	childGroup = new Group();
        }
        
        childGroup.addChild(node);
    }

    /**
     * Add a prop.
     * @param prop
     */
    public final void addProp(final ModelProp prop) {
        props.add(prop);
    }
    
    /**
     * Returns the props vector.
     * @return <B>Vector</B>
     */
    public final Vector getProps() {
    	return props;
    }

    /**
     * Constructor.
     * @param type
     * @param subtype
     */
	public LampNode(final String type, final String subtype) {
		this.type = type;
		this.subtype = subtype;

		props = new Vector();
		// Starts at 90, which gives a grey of 0.9 on each channel.
		brightness = 90;
		
        color = new Colorf(0.01f * brightness, 0.01f * brightness, 0.01f * brightness);

        if (MainFrame.isDebugMode()) {
			new Material(Colorf.WHITE, Colorf.BLACK, Colorf.BLACK, Colorf.BLACK, 0.0f);
		}
	}

}
