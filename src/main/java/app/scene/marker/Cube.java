/*
 * Places a scaled cube model in the scene, recolors its twelve named edge shapes from a per-axis
 * turns state, and moves it by a velocity set through setVelocity with an expiry time. setPosition
 * fixes a home point on the height map, and reset returns the cube there and turns every edge
 * blue. setTurns and refreshColors paint edges green, yellow or red. Each update advances location
 * by velocity times the frame time, reports to the ObjectTraining listener, and copies the
 * transform into the shadow copy when one exists.
 */
package app.scene.marker;

import app.model.AxisTransform;
import app.plasma.util.HeightMap;
import app.plasma.world.HeliRenderLoop;
import app.resources.ModelCache;
import app.mesh.ModelWrapper;
import app.settings.Settings;
import app.training.ui.ObjectTraining;
import app.ui.menu.MainFrame;
import app.paths.AppPaths;

import java.net.URL;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loaders.models.Model;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.TransparencyAttributes;

public final class Cube extends Group implements Updatable2
{

    /**
     * Holds the cube model; its scale is half of offsetHeight, and its translation is set from
     * location on each update.
     */
    private TransformGroup transform;
    private Model model;
    private ModelWrapper modelGroup;
    /**
     * Null when shadows are disabled in Settings; update checks this before copying the transform.
     */
    private AxisTransform shadow;

    private HeliRenderLoop world;
    /**
     * Home point from setPosition, with y lifted above the terrain; reset copies it back into
     * location.
     */
    private float[] position;
    private Vector3f velocity;
    /**
     * Current point, moved by velocity in update and handed out live by getLocation.
     */
    private Point3f location;
    /**
     * Negative half of offsetHeight; subtracting it in setPosition raises the cube by half its
     * height above the terrain.
     */
    private float groundOffset;

    /**
     * Accumulated converted frame time since construction or the last reset.
     */
    private float elapsed;
    /**
     * Value of elapsed at which the current move ends; starting at -1 means elapsed already
     * exceeds it on the first update.
     */
    private float expiry;

    /**
     * One entry per axis X, Y, Z: -99 in the first entry shows all edges blue, 1 or -1 and 2 or -2
     * pick one of two edge groups for that axis in yellow or red, and any other value leaves the
     * edges green.
     */
    private int[] turns;

    private ObjectTraining listener;

    /**
     * Maps twelve fixed slots to shape indices in the model; indexEdges fills it and every
     * coloring method reads it.
     */
    private int[] edgeIndices = new int[12];

    public Cube( HeliRenderLoop world, float offsetHeight, ObjectTraining listener )
    {
        position = new float[3];
        velocity = new Vector3f();
        turns = new int[3];
        location = new Point3f();

        this.world = world;
        this.listener = listener;
        // Example: offsetHeight 2 gives groundOffset -1 and a scale of 1 below.
        groundOffset = -( offsetHeight / 2 );
        transform = new TransformGroup();
        addChild( transform );

        transform.getTransform().setScale( 0.5f * offsetHeight );

        ModelCache.getInstance();
        model = ModelCache.loadModel( AppPaths.getCubeModelPath() );
        modelGroup = new ModelWrapper( model );
        transform.addChild( modelGroup );

        if (Settings.getInstance().isShadowsEnabled())
            createShadow();
        else
            shadow = null;

        elapsed = 0;
        expiry = -1f;
        turns[0] = 0;
        turns[1] = 0;
        turns[2] = 0;
        // Edge indices must be filled before refreshColors reads them; turns starts at zero, so
        // every edge begins green.
        indexEdges();
        refreshColors();
    }

    /**
     * Looks up each shape by name and stores its index in the slot for that name. Unmatched names
     * are skipped, and a name the model lacks leaves its slot at 0, so that slot colors shape 0.
     */
    private void indexEdges()
    {
        int numShapes = modelGroup.getShapes().length;
        for (int i = 0; i < numShapes; ++i)
        {
            final String name = modelGroup.getShapes()[i].getName();
            if (name.equals( "XY" ))
                edgeIndices[0] = i;
            else if (name.equals( "Xy" ))
                edgeIndices[1] = i;
            else if (name.equals( "xY" ))
                edgeIndices[2] = i;
            else if (name.equals( "xy" ))
                edgeIndices[3] = i;
            else if (name.equals( "YZ" ))
                edgeIndices[4] = i;
            else if (name.equals( "Yz" ))
                edgeIndices[5] = i;
            else if (name.equals( "yZ" ))
                edgeIndices[6] = i;
            else if (name.equals( "yz" ))
                edgeIndices[7] = i;
            else if (name.equals( "ZX" ))
                edgeIndices[8] = i;
            else if (name.equals( "Zx" ))
                edgeIndices[9] = i;
            else if (name.equals( "zX" ))
                edgeIndices[10] = i;
            else if (name.equals( "zx" ))
                edgeIndices[11] = i;
        }
    }

    /**
     * Sets ambient, diffuse and specular color: level 0 green, 1 yellow, 2 red, -99 blue; any
     * other level leaves the material unchanged.
     */
    private static void applyLevelColor( Material mat, int level )
    {
        switch (level)
        {
            case 0:
                mat.setAmbientColor( 0.0f, 0.65f, 0.0f );
                mat.setDiffuseColor( 0.14f, 0.7f, 0.14f );
                mat.setSpecularColor( 0.65f, 0.65f, 0.65f );
                break;
            case 1:
                mat.setAmbientColor( 0.65f, 0.65f, 0.0f );
                mat.setDiffuseColor( 0.7f, 0.7f, 0.14f );
                mat.setSpecularColor( 0.65f, 0.65f, 0.65f );
                break;
            case 2:
                mat.setAmbientColor( 0.65f, 0.0f, 0.0f );
                mat.setDiffuseColor( 0.7f, 0.14f, 0.14f );
                mat.setSpecularColor( 0.65f, 0.65f, 0.65f );
                break;
            case -99:
                mat.setAmbientColor( 0.0f, 0.0f, 0.65f );
                mat.setDiffuseColor( 0.14f, 0.14f, 0.7f );
                mat.setSpecularColor( 0.65f, 0.65f, 0.65f );
                break;
        }
    }

    /**
     * Colors the group used when turns[0] is 1 or 2, slots 0, 1, 8 and 10. Groups share slots, so
     * later calls in refreshColors can overwrite an edge.
     */
    private void colorGroupA( int level )
    {
        final int x1 = edgeIndices[0];
        final int x2 = edgeIndices[1];
        final int y1 = edgeIndices[8];
        final int y2 = edgeIndices[10];
        Material mat = modelGroup.getShapes()[x1].getAppearance().getMaterial();
        applyLevelColor( mat, level );

        mat = modelGroup.getShapes()[x2].getAppearance().getMaterial();
        applyLevelColor( mat, level );

        mat = modelGroup.getShapes()[y1].getAppearance().getMaterial();
        applyLevelColor( mat, level );

        mat = modelGroup.getShapes()[y2].getAppearance().getMaterial();
        applyLevelColor( mat, level );
    }

    /**
     * Group for turns[0] of -1 or -2: slots 2, 3, 9 and 11, none shared with group A.
     */
    private void colorGroupB( int level )
    {
        final int x1 = edgeIndices[2];
        final int x2 = edgeIndices[3];
        final int y1 = edgeIndices[9];
        final int y2 = edgeIndices[11];
        Material mat = modelGroup.getShapes()[x1].getAppearance().getMaterial();
        applyLevelColor( mat, level );

        mat = modelGroup.getShapes()[x2].getAppearance().getMaterial();
        applyLevelColor( mat, level );

        mat = modelGroup.getShapes()[y1].getAppearance().getMaterial();
        applyLevelColor( mat, level );

        mat = modelGroup.getShapes()[y2].getAppearance().getMaterial();
        applyLevelColor( mat, level );
    }

    /**
     * Group for a positive turns[1]: slots 4, 5, 0 and 2, sharing slot 0 with group A and slot 2
     * with group B.
     */
    private void colorGroupC( int level )
    {
        final int x1 = edgeIndices[4];
        final int x2 = edgeIndices[5];
        final int y1 = edgeIndices[0];
        final int y2 = edgeIndices[2];
        Material mat = modelGroup.getShapes()[x1].getAppearance().getMaterial();
        applyLevelColor( mat, level );

        mat = modelGroup.getShapes()[x2].getAppearance().getMaterial();
        applyLevelColor( mat, level );

        mat = modelGroup.getShapes()[y1].getAppearance().getMaterial();
        applyLevelColor( mat, level );

        mat = modelGroup.getShapes()[y2].getAppearance().getMaterial();
        applyLevelColor( mat, level );
    }

    /**
     * Group for a negative turns[1]: slots 6, 7, 1 and 3.
     */
    private void colorGroupD( int level )
    {
        final int x1 = edgeIndices[6];
        final int x2 = edgeIndices[7];
        final int y1 = edgeIndices[1];
        final int y2 = edgeIndices[3];
        Material mat = modelGroup.getShapes()[x1].getAppearance().getMaterial();
        applyLevelColor( mat, level );

        mat = modelGroup.getShapes()[x2].getAppearance().getMaterial();
        applyLevelColor( mat, level );

        mat = modelGroup.getShapes()[y1].getAppearance().getMaterial();
        applyLevelColor( mat, level );

        mat = modelGroup.getShapes()[y2].getAppearance().getMaterial();
        applyLevelColor( mat, level );
    }

    /**
     * Group for a positive turns[2]: slots 8, 9, 4 and 6.
     */
    private void colorGroupE( int level )
    {
        final int x1 = edgeIndices[8];
        final int x2 = edgeIndices[9];
        final int y1 = edgeIndices[4];
        final int y2 = edgeIndices[6];
        Material mat = modelGroup.getShapes()[x1].getAppearance().getMaterial();
        applyLevelColor( mat, level );

        mat = modelGroup.getShapes()[x2].getAppearance().getMaterial();
        applyLevelColor( mat, level );

        mat = modelGroup.getShapes()[y1].getAppearance().getMaterial();
        applyLevelColor( mat, level );

        mat = modelGroup.getShapes()[y2].getAppearance().getMaterial();
        applyLevelColor( mat, level );
    }

    /**
     * Group for a negative turns[2]: slots 10, 11, 5 and 7.
     */
    private void colorGroupF( int level )
    {
        final int x1 = edgeIndices[10];
        final int x2 = edgeIndices[11];
        final int y1 = edgeIndices[5];
        final int y2 = edgeIndices[7];
        Material mat = modelGroup.getShapes()[x1].getAppearance().getMaterial();
        applyLevelColor( mat, level );

        mat = modelGroup.getShapes()[x2].getAppearance().getMaterial();
        applyLevelColor( mat, level );

        mat = modelGroup.getShapes()[y1].getAppearance().getMaterial();
        applyLevelColor( mat, level );

        mat = modelGroup.getShapes()[y2].getAppearance().getMaterial();
        applyLevelColor( mat, level );
    }

    /**
     * Walks all twelve slots, so every named edge gets the same level.
     */
    private void colorAllFaces( int level )
    {
        final int numShapes = 12;
        for (int i = 0; i < numShapes; ++i)
        {
            Material mat = modelGroup.getShapes()[edgeIndices[i]].getAppearance().getMaterial();
            applyLevelColor( mat, level );
        }
    }

    /**
     * Repaints from scratch: all green, then every level-1 group, then every level-2 group, so red
     * wins over yellow on a shared edge. Example: turns {1, 2, 0} paints A yellow, then C red,
     * leaving slot 0 red. Only turns[0] is checked for -99.
     */
    private void refreshColors()
    {
        if (turns[0] == -99)
        {
            colorAllFaces( -99 );
            return;
        }
        else
            colorAllFaces( 0 );

        // X axis
        if (turns[0] == 1)
            colorGroupA( 1 );
        else if (turns[0] == -1)
            colorGroupB( 1 );
        // Y axis
        if (turns[1] == 1)
            colorGroupC( 1 );
        else if (turns[1] == -1)
            colorGroupD( 1 );
        // Z axis
        if (turns[2] == 1)
            colorGroupE( 1 );
        else if (turns[2] == -1)
            colorGroupF( 1 );

        // X axis
        if (turns[0] == 2)
            colorGroupA( 2 );
        else if (turns[0] == -2)
            colorGroupB( 2 );
        // Y axis
        if (turns[1] == 2)
            colorGroupC( 2 );
        else if (turns[1] == -2)
            colorGroupD( 2 );
        // Z axis
        if (turns[2] == 2)
            colorGroupE( 2 );
        else if (turns[2] == -2)
            colorGroupF( 2 );
    }

    /**
     * Copies only entries that differ and repaints only when one changed; newturns needs at least
     * three entries and is not kept.
     */
    public final void setTurns( int[] newturns )
    {
        boolean refresh = false;
        for (int n = 0; n < 3; ++n)
        {
            if (turns[n] != newturns[n])
            {
                refresh = true;
                turns[n] = newturns[n];
            }
        }

        if (refresh)
            refreshColors();
    }

    /**
     * y is the height map value at (x, z) minus groundOffset; the point is stored as the reset
     * home and applied to the transform at once.
     */
    public final void setPosition( float x, float z )
    {
        position[0] = x;
        position[1] = HeightMap.heightAt( x, z ) - groundOffset;
        position[2] = z;
        location.set( x, position[1], z );
        transform.getTransform().setTranslation( location );
    }

    /**
     * Restores location to the home point without touching the transform, which picks it up on the
     * next update. Turns of -99 turn every edge blue, so any later setTurns value other than -99
     * triggers a repaint.
     */
    public final void reset()
    {
        location.setX( position[0] );
        location.setY( position[1] );
        location.setZ( position[2] );
        elapsed = 0;
        expiry = -1f;
        velocity.setZero();
        turns[0] = -99;
        turns[1] = -99;
        turns[2] = -99;
        refreshColors();
    }

    /**
     * Builds a second cube model whose shapes use the shadow texture with blending, no depth
     * writes and no material. It wraps that model in an AxisTransform given the base height and
     * the airport position. transform must already exist for copyTransformFrom.
     */
    private void createShadow()
    {
        ModelCache.getInstance();
        Model model = ModelCache.loadModel( AppPaths.getCubeModelPath() );
        ModelWrapper shadowModel = new ModelWrapper( model );

        Shape3D[] shapes = shadowModel.getShapes();
        for (int i = 0; i < shapes.length; ++i)
        {
            Appearance ap = shapes[i].getAppearance( true );
            ap.getRenderingAttributes( true ).setDepthBufferWriteEnabled( false );

            URL url = MainFrame.class.getResource( "/shadow.png" );
            ap.setTexture( TextureLoader.getInstance().loadTexture( url, Texture.MipmapMode.MULTI_LEVEL_MIPMAP ) );
            ap.setTransparencyAttributes( new TransparencyAttributes( TransparencyAttributes.BLENDED, 0.1f, TransparencyAttributes.BLEND_ZERO, TransparencyAttributes.BLEND_ONE_MINUS_SRC_ALPHA ) );
            ap.setMaterial( null );
        }

        TransformGroup mainGroup = new TransformGroup();
        TransformGroup baseGroup = new TransformGroup();
        baseGroup.addChild( shadowModel );
        mainGroup.addChild( baseGroup );
        shadow = new AxisTransform( mainGroup, baseGroup, null, (byte) 0, (byte) 0, HeightMap.getBaseHeight(), world.getAirport().getPosition() );
        shadow.copyTransformFrom( transform );
        addChild( shadow.getObjectGroup() );
    }

    @Override
    public final void update( long tpf, TimingMode timingMode )
    {
        // Converts frame time by the timing mode's divisor; with a divisor of 1000, tpf 16 gives
        // 0.016.
        float itpf = (float) tpf / (float) timingMode.getDivisor();
        elapsed += itpf;
        location.addX( velocity.getX() * itpf );
        location.addY( velocity.getY() * itpf );
        location.addZ( velocity.getZ() * itpf );
        // Fires on every frame in which elapsed is past expiry, including each frame after
        // construction or reset until setVelocity sets a later expiry.
        if (elapsed > expiry)
            listener.onMoveFinished();
        transform.getTransform().setTranslation( location );
        transform.updateTransform();

        // The shadow follows the cube's updated transform each frame.
        if (shadow != null)
            shadow.setTransformFrom( transform );
        // tick receives the converted frame time, after onMoveFinished when that fires.
        listener.tick( itpf );
    }

    /**
     * Starts a move lasting seconds from the current elapsed time. Example: elapsed 5 and seconds
     * 2 give expiry 7, so onMoveFinished fires once elapsed passes 7.
     */
    public final void setVelocity( Vector3f vel, float seconds )
    {
        expiry = elapsed + seconds;
        velocity.set( vel );
    }

    /**
     * Returns the live Point3f, so changes made by the caller move the cube on the next update.
     */
    public final Point3f getLocation()
    {
        return location;
    }

}
