/*
 * Shows a single 2 by 2 ground quad at a chosen point, swapping between a green and a red texture
 * to mark highlighting. show moves and scales the quad on every call, but adds it to the world
 * only when it is detached, and keeps that world for hide. hide removes the quad. highlight and
 * unhighlight swap textures only when the flag changes.
 */
package app.scene.marker;

import app.model.NodeEntry;
import app.plasma.util.HeightMap;
import app.plasma.world.HeliRenderLoop;
import app.ui.menu.MainFrame;

import java.net.URL;

import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.StaticTransform;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.primitives.Rectangle;

public final class StartPointer
{

    private static StartPointer instance = null;

    private Texture redTexture;
    private Texture greenTexture;
    private Rectangle quad;
    private TransformGroup group;
    private HeliRenderLoop world;

    private float height = 0;
    private boolean attached;
    private boolean highlighted;

    /**
     * Created lazily on its first call; both textures load in the constructor.
     */
    public static StartPointer getInstance()
    {
        if (instance == null)
        {
            instance = new StartPointer();
        }
        return instance;
    }

    private StartPointer()
    {
        URL url = MainFrame.class.getResource( "/startpointergreen.png" );
        greenTexture = TextureLoader.getInstance().loadTexture( url, Texture.MipmapMode.MULTI_LEVEL_MIPMAP );

        url = MainFrame.class.getResource( "/startpointerred.png" );
        redTexture = TextureLoader.getInstance().loadTexture( url, Texture.MipmapMode.MULTI_LEVEL_MIPMAP );

        // Starts green, matching highlighted being false.
        quad = new Rectangle( 2, 2, greenTexture );
        // lay the quad flat on the ground
        StaticTransform.rotateX( quad, 1.5707964f );

        group = new TransformGroup();
        Transform3D trans = new Transform3D();
        trans.setTranslation( 0, height, 0 );

        group.addChild( quad );

        attached = false;
        highlighted = false;
    }

    public final void show( HeliRenderLoop world, float x, float z, float scale )
    {
        // Base height plus 0.0005 sits just above the ground and below the ground pointer's 0.001
        // lift.
        height = HeightMap.getBaseHeight() + 0.0005f;
        group.getTransform().setTranslation( x, height, z );
        group.getTransform().setScale( scale );
        // A different world passed while attached is ignored; the quad only moves and rescales.
        if (!attached)
        {
            attached = true;
            this.world = world;
            world.addRenderable( new NodeEntry( group, world.getRootBranch() ) );
        }
    }

    public final void hide()
    {
        if (attached)
        {
            attached = false;
            world.removeRenderable( new NodeEntry( group, world.getRootBranch() ) );
        }
    }

    public final void highlight()
    {
        if (highlighted)
            return;

        quad.setTexture( redTexture );
        highlighted = true;
    }

    public final void unhighlight()
    {
        if (!highlighted)
            return;

        quad.setTexture( greenTexture );
        highlighted = false;
    }

}
