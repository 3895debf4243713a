package app.scene.marker;

import app.heli.control.Collider;
import app.model.Helicopter;
import app.model.NodeEntry;
import app.plasma.registry.SceneManager;
import app.plasma.util.HeightMap;
import app.plasma.world.HeliRenderLoop;
import app.settings.AppSettings;

import java.util.LinkedList;

import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.primitives.Line;

/**
 * The flight path display: while "show flight path" is on, the selected helicopter leaves symbols behind, as the
 * flight path dialog sets them (symbol type, size, number and frequency, the variable that colours them and the
 * colour map).
 */
public final class FlightPath implements Updatable2
{

    /** seconds between two symbols: low, medium, high */
    private static final float[] INTERVALS = { 1.0f, 0.5f, 0.2f };
    /**
     * The most symbols kept, chosen by the number index.
     */
    private static final int[] NUMBERS = { 20, 50, 100, 200 };
    /** symbol size in metres: S, M, L */
    private static final float[] SIZES = { 0.2f, 0.4f, 0.8f };

    private static FlightPath instance = null;

    private final Group group = new Group();
    /** x, y, z and the value of the colouring variable of each symbol, the oldest first */
    private final LinkedList<float[]> samples = new LinkedList<float[]>();
    private final Vector3f up = new Vector3f( 0.0f, 1.0f, 0.0f );
    private final Vector3f axis = new Vector3f();
    private HeliRenderLoop world;
    private boolean shown = false;
    private float time = 0.0f;
    private float elapsed = 0.0f;

    public static FlightPath getInstance()
    {
        if (instance == null)
        {
            instance = new FlightPath();
        }
        return instance;
    }

    private FlightPath()
    {
    }

    public final void setEngine( HeliRenderLoop world )
    {
        // Runs before the world is replaced, so the group leaves the old world.
        hide();
        this.world = world;
        // Removed before added, so repeated calls register the controller only once.
        SceneManager.getInstance().removeController( this );
        SceneManager.getInstance().addController( this );
    }

    @Override
    public final void update( long tpf, TimingMode timingMode )
    {
        AppSettings settings = AppSettings.getInstance();
        Helicopter heli = world.getSelectedHelicopter();
        if (!settings.isFlightPathActive() || heli == null || heli.getCollider() == null)
        {
            hide();
            return;
        }
        if (settings.isChanged())
        {
            // new choices: the path starts again
            settings.setChanged( false );
            clear();
        }
        if (!shown)
        {
            shown = true;
            world.addRenderable( new NodeEntry( group, world.getRootBranch() ) );
        }
        float seconds = timingMode.getSecondsAsFloat( tpf );
        time += seconds;
        elapsed += seconds;
        // The first sample is taken at once, then one per interval. Leftover time is dropped when
        // elapsed is reset.
        if (!samples.isEmpty() && elapsed < INTERVALS[settings.getFrequencyIndex()])
            return;
        elapsed = 0.0f;
        samples.add( sample( heli.getCollider(), settings.getVariableIndex() ) );
        // Drops the oldest samples, so lowering the number removes several at once.
        while (samples.size() > NUMBERS[settings.getFlightPathNumberIndex()])
            samples.removeFirst();
        // All symbols are rebuilt at each new sample, so the colours follow the current range.
        draw( settings.getTypeIndex(), SIZES[settings.getFlightPathSizeIndex()], settings.getColormapIndex() );
    }

    private void hide()
    {
        if (shown)
        {
            shown = false;
            world.removeRenderable( new NodeEntry( group, world.getRootBranch() ) );
        }
        clear();
    }

    private void clear()
    {
        samples.clear();
        removeSymbols();
        time = 0.0f;
        elapsed = 0.0f;
    }

    private void removeSymbols()
    {
        while (group.numChildren() > 0)
            group.removeChild( group.getChild( 0 ) );
    }

    /**
     * Takes the position and the value of the variable: height over the ground, speed, rate of climb, tilt in
     * degrees, horizontal speed or time.
     */
    private float[] sample( Collider collider, int variable )
    {
        Vector3f position = collider.getPosition();
        Vector3f velocity = collider.getLinearVelocity();
        float value;
        switch (variable)
        {
            case 0:
                // Height above the height map at the helicopter's x and z.
                value = position.getY() - HeightMap.heightAt( position.getX(), position.getZ() );
                break;
            case 1:
                value = velocity.length();
                break;
            case 2:
                value = velocity.getY();
                break;
            case 3:
                collider.rotateToWorld( axis, up );
                // Angle between the helicopter's up axis and the vertical. The clamp keeps acos
                // within its domain against rounding, e.g. y 0.5 gives 60 degrees.
                value = (float)Math.toDegrees( Math.acos( Math.max( -1.0f, Math.min( 1.0f, axis.getY() ) ) ) );
                break;
            case 4:
                value = (float)Math.sqrt( velocity.getX() * velocity.getX() + velocity.getZ() * velocity.getZ() );
                break;
            default:
                // Seconds since the path last started.
                value = time;
        }
        return new float[] { position.getX(), position.getY(), position.getZ(), value };
    }

    /**
     * Draws the symbols: bars, crosses or a line through the samples, coloured from the lowest value shown to the
     * highest.
     */
    private void draw( int type, float size, int colormap )
    {
        removeSymbols();
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (float[] s : samples)
        {
            min = Math.min( min, s[3] );
            max = Math.max( max, s[3] );
        }
        // Bars and crosses are size long, reaching h to each side.
        float h = size / 2.0f;
        float[] previous = null;
        for (float[] s : samples)
        {
            // The value is scaled to 0 to 1 over the shown range. With all values equal, or only
            // one sample, every symbol gets 0.
            Colorf color = colour( colormap, max > min ? (s[3] - min) / (max - min) : 0.0f );
            if (type == 0)
            {
                group.addChild( new Line( new Point3f( s[0], s[1] - h, s[2] ), new Point3f( s[0], s[1] + h, s[2] ), 2, color ) );
            }
            else if (type == 1)
            {
                group.addChild( new Line( new Point3f( s[0] - h, s[1], s[2] ), new Point3f( s[0] + h, s[1], s[2] ), 2, color ) );
                group.addChild( new Line( new Point3f( s[0], s[1] - h, s[2] ), new Point3f( s[0], s[1] + h, s[2] ), 2, color ) );
                group.addChild( new Line( new Point3f( s[0], s[1], s[2] - h ), new Point3f( s[0], s[1], s[2] + h ), 2, color ) );
            }
            else if (previous != null)
            {
                // Line width is ten times the symbol size, e.g. 0.4 gives 4.
                group.addChild( new Line( new Point3f( previous[0], previous[1], previous[2] ), new Point3f( s[0], s[1], s[2] ), size * 10.0f, color ) );
            }
            previous = s;
        }
    }

    /**
     * The colour of a value from 0 to 1 in the colour map Jet, Hot, Spring, Autumn or Gray.
     */
    private static Colorf colour( int colormap, float t )
    {
        switch (colormap)
        {
            case 0:
                // E.g. t = 0.5 gives red 0.5, green 1, blue 0.5.
                return new Colorf( clamp( 1.5f - Math.abs( 4.0f * t - 3.0f ) ), clamp( 1.5f - Math.abs( 4.0f * t - 2.0f ) ), clamp( 1.5f - Math.abs( 4.0f * t - 1.0f ) ) );
            case 1:
                // E.g. t = 0.5 gives red 1, green 0.5, blue 0.
                return new Colorf( clamp( 3.0f * t ), clamp( 3.0f * t - 1.0f ), clamp( 3.0f * t - 2.0f ) );
            case 2:
                return new Colorf( 1.0f, t, 1.0f - t );
            case 3:
                return new Colorf( 1.0f, t, 0.0f );
            default:
                return new Colorf( t, t, t );
        }
    }

    private static float clamp( float value )
    {
        return Math.max( 0.0f, Math.min( 1.0f, value ) );
    }
}
