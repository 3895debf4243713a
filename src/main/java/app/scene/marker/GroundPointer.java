/*
 * Keeps one flat textured quad on the ground under the selected helicopter while switched on.
 * activate adds the quad to the world's root branch and registers with SceneManager, so update
 * runs each frame and moves the quad to the helicopter's x and z at a fixed height; deactivate
 * reverses both steps. The active flag makes repeated calls do nothing. Both methods also set the
 * state of the menu check item, which setToggleItem must supply first.
 */
package app.scene.marker;

import app.model.Helicopter;
import app.model.NodeEntry;
import app.plasma.registry.SceneManager;
import app.plasma.util.HeightMap;
import app.plasma.world.HeliRenderLoop;
import app.ui.menu.MainFrame;

import java.awt.CheckboxMenuItem;
import java.net.URL;

import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.scenegraph.StaticTransform;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.primitives.Rectangle;

public final class GroundPointer implements Updatable2
{

    /**
     * Created lazily by getInstance on its first call.
     */
    private static GroundPointer instance = null;

    private TransformGroup group;
    private HeliRenderLoop world;

    /**
     * Stays 0 until activate sets it just above the base height.
     */
    private float height = 0;
    private float[] position;
    private boolean active;
    private CheckboxMenuItem toggleItem;

    public static GroundPointer getInstance()
    {
        if (instance == null)
        {
            instance = new GroundPointer();
        }
        return instance;
    }

    private GroundPointer()
    {
        position = new float[3];
        toggleItem = null;

        URL url = MainFrame.class.getResource( "/groundpointer.png" );
        Texture2D quadTexture = TextureLoader.getInstance().loadTexture( url, Texture.MipmapMode.MULTI_LEVEL_MIPMAP );

        Rectangle quad = new Rectangle( 1, 1, quadTexture );
        // lay the quad flat on the ground
        StaticTransform.rotateX( quad, 1.5707964f );

        group = new TransformGroup();
        Transform3D trans = new Transform3D();
        trans.setTranslation( 0, height, 0 );

        group.addChild( quad );

        active = false;
    }

    public final void activate( HeliRenderLoop world )
    {
        if (!active)
        {
            active = true;
            this.world = world;

            // The 0.001 lift keeps the quad above the ground surface and higher than the start
            // pointer's 0.0005.
            height = HeightMap.getBaseHeight() + 0.0010f;
            world.addRenderable( new NodeEntry( group, world.getRootBranch() ) );
            SceneManager.getInstance().addController( this );
            toggleItem.setState( true );
        }
    }

    public final void deactivate()
    {
        if (active)
        {
            active = false;
            world.removeRenderable( new NodeEntry( group, world.getRootBranch() ) );
            SceneManager.getInstance().removeController( this );
            toggleItem.setState( false );
        }
    }

    @Override
    public final void update( long tpf, TimingMode timingMode )
    {
        // getPosition fills the x and z used below; with no selected helicopter the quad goes to
        // the origin.
        Helicopter heli = world.getSelectedHelicopter();
        if (heli != null)
            heli.getPosition( position );
        else
        {
            position[0] = 0;
            position[2] = 0;
        }

        group.getTransform().setTranslation( position[0], height, position[2] );
        group.updateTransform();
    }

    public final boolean isActive()
    {
        return active;
    }

    public final void setToggleItem( CheckboxMenuItem item )
    {
        toggleItem = item;
    }

}
