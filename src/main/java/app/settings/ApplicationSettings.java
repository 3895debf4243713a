package app.settings;

import javax.swing.UIManager;

import org.jagatoo.input.devices.components.KeyID;

import app.model.Environment;
import app.model.HelicopterInfo;
import app.model.HelicopterModel;
import app.ui.menu.RecentItems;
import app.paths.AppPaths;

/**
 * Contains the settings of the application.
 */
public final class ApplicationSettings extends XmlSettings
{
    /**
     * The environment and helicopter are read once at construction. setEnvironment and
     * setHelicopter only write the file, so these two fields keep their startup values for the
     * lifetime of this object.
     */
    private Environment environment;
    private HelicopterInfo helicopterToLoad;

    private WindowBounds windowSettings;
    private String language;
    private String country;
    private String lookAndFeel;
    private float hudArea;
    private float hudXSticks;
    private float hudYSticks;
    private float hudXStall;
    private float hudYStall;
    private float hudXSlip;
    private float hudYSlip;
    private float hudXSide;
    private float hudYSide;
    private float hudXWind;
    private float hudYWind;
    private float stallDisplayArea;
    private float slipDisplayArea;
    private float sideDisplayArea;
    private float windDisplayArea;
    private boolean hudSticksVisible;
    private boolean hudSlipVisible;
    private boolean hudSideVisible;
    private boolean hudWindVisible;
    private boolean statusLineVisible;
    private boolean hudStallVisible;
    /**
     * Stored as a plain format number, 0 when the file has none.
     */
    private int statusLineFormat;
    private String playerName;
    private String sessionName;
    private String portName;
    private String vBarPath;
    private int zoomInKey;
    private int zoomOutKey;
    private boolean askQuitConfirmation;
    private boolean askDisconnectConfirmation;
    private boolean showDefaultWarning;
    private int infoWindowX;
    private int infoWindowY;
    private int infoWindowWidth;
    private int infoWindowHeight;
    private int chatWindowX;
    private int chatWindowY;
    private int chatWindowWidth;
    private int chatWindowHeight;
    private String helicopterHistory;
    private String airportHistory;
    private String openGlLayer;
    private boolean showAllOptions;
    private String defaultControllerName;
    private String defaultIpName;
    /**
     * Persisted under the key "DeepViewInt", not under its own name. Renaming the key would make
     * existing files fall back to 0.
     */
    private int tiltLevel;

    /**
     * The constructor. Automatically loads the stored settings.
     *
     * @see WindowBounds
     */
    public ApplicationSettings()
    {
        // The superclass is given the file path and must run first, so that every getter call
        // below reads from the loaded file.
        super( AppPaths.getDataDirectory() + "ApplicationSettings.xml" );

        // The environment is read before the helicopter. Both loaders swallow their errors, so a
        // missing or damaged entry yields null rather than aborting construction.
        this.environment = this.loadEnvironment();

        this.loadHelicopter();

        // Stored as one comma-separated string. When the key is absent, the four values 800, 600,
        // 0, 0 are passed to WindowBounds in that order.
        this.windowSettings = new WindowBounds( super.getIntArrayOrDefault( "WindowSettings", "," , new int[] { 800, 600, 0, 0 } ) );
        this.language = super.getStringOrDefault( "Language", false, "en" );
        this.country = super.getStringOrDefault( "Country", false, "US" );
        // Defaults to the class name of the platform's own look and feel, so a fresh file follows
        // the host system.
        this.lookAndFeel = super.getStringOrDefault( "LookAndFeel", false, UIManager.getSystemLookAndFeelClassName() );
        this.hudArea = super.getFloat( "HudArea", false, 10000 );
        this.hudXSticks = super.getFloat( "HudXSticks", false, 1 );
        this.hudYSticks = super.getFloat( "HudYSticks", false, 1 );
        this.hudSticksVisible = super.getFlag( "HudSticksVisible", false );
        this.stallDisplayArea = super.getFloat( "StallDisplayArea", false, 10000 );
        this.hudXStall = super.getFloat( "HudXStall", false, 1 );
        this.hudYStall = super.getFloat( "HudYStall", false, 1 );
        this.hudStallVisible = super.getFlag( "HudStallVisible", false );
        this.statusLineVisible = super.getFlag( "StatusLineVisible", true );
        this.statusLineFormat = super.getInt( "StatusLineFormat", false, 0 );
        this.slipDisplayArea = super.getFloat( "SlipDisplayArea", false, 10000 );
        this.sideDisplayArea = super.getFloat( "SideDisplayArea", false, 10000 );
        this.windDisplayArea = super.getFloat( "WindDisplayArea", false, 10000 );
        this.hudXSlip = super.getFloat( "HudXSlip", false, 1 );
        this.hudYSlip = super.getFloat( "HudYSlip", false, 1 );
        this.hudXSide = super.getFloat( "HudXSide", false, 1 );
        this.hudYSide = super.getFloat( "HudYSide", false, 1 );
        this.hudXWind = super.getFloat( "HudXWind", false, 1 );
        this.hudYWind = super.getFloat( "HudYWind", false, 1 );
        this.hudSlipVisible = super.getFlag( "HudSlipVisible", false );
        this.hudSideVisible = super.getFlag( "HudSideVisible", false );
        this.hudWindVisible = super.getFlag( "HudWindVisible", false );
        this.playerName = super.getStringOrDefault( "PlayerName", false, "" );
        this.sessionName = super.getStringOrDefault( "SessionName", false, "" );
        this.portName = super.getStringOrDefault( "PortName", false, "" );
        // Default keys are stored as numeric key codes, so a saved value is independent of the
        // KeyID names.
        this.zoomInKey = super.getInt( "ZoomInKey", false, KeyID.F11.getKey().getKeyCode() );
        this.zoomOutKey = super.getInt( "ZoomOutKey", false, KeyID.F12.getKey().getKeyCode() );
        this.askQuitConfirmation = super.getFlag( "AskQuitConfirmation", true );
        this.askDisconnectConfirmation = super.getFlag( "AskDisconnectConfirmation", true );
        this.showDefaultWarning = super.getFlag( "ShowDefaultWarning", false );
        this.openGlLayer = super.getStringOrDefault( "OpenGLLayer", false, "JOGL_AWT" );
        this.showAllOptions = super.getFlag( "ShowAllOptions", false );
        this.defaultControllerName = super.getStringOrDefault( "DefaultControllerName", false, "" );
        this.defaultIpName = super.getStringOrDefault( "DefaultIPname", false, "" );
        this.vBarPath = super.getStringOrDefault( "VBarPath", false, "./" );

        // Exactly four values are required, in the order x, y, width, height. A missing key or any
        // other count sets all four to 0, which the getters report as "no setting stored".
        int[] infoXY = super.getIntArray( "InfoWindow", "," );
        if ( ( infoXY != null ) && ( infoXY.length == 4 ) )
        {
            this.infoWindowX = infoXY[ 0 ];
            this.infoWindowY = infoXY[ 1 ];
            this.infoWindowWidth = infoXY[ 2 ];
            this.infoWindowHeight = infoXY[ 3 ];
        }
        else
        {
            this.infoWindowX = 0;
            this.infoWindowY = 0;
            this.infoWindowWidth = 0;
            this.infoWindowHeight = 0;
        }

        // Same four-value rule and zero fallback as the info window.
        int[] chatXY = super.getIntArray( "ChatWindow", "," );
        if ( ( chatXY != null ) && ( chatXY.length == 4 ) )
        {
            this.chatWindowX = chatXY[ 0 ];
            this.chatWindowY = chatXY[ 1 ];
            this.chatWindowWidth = chatXY[ 2 ];
            this.chatWindowHeight = chatXY[ 3 ];
        }
        else
        {
            this.chatWindowX = 0;
            this.chatWindowY = 0;
            this.chatWindowWidth = 0;
            this.chatWindowHeight = 0;
        }

        this.helicopterHistory = super.getStringOrDefault( "HelicopterHistory", false, "" );
        this.airportHistory = super.getStringOrDefault( "AirportHistory", false, "" );
        // Read from "DeepViewInt", the same key that setTiltLevel writes.
        this.tiltLevel = super.getInt( "DeepViewInt", false, 0 );
    }

    /**
     * Returns the window settings loaded in the constructor.
     *
     * @return The window settings loaded in the constructor.
     */
    public final WindowBounds getWindowBounds()
    {
        return ( this.windowSettings );
    }

    /**
     * Returns the application language.
     *
     * @return The application language.
     */
    public final String getLanguage()
    {
        return ( this.language );
    }

    /**
     * Returns the application country.
     *
     * @return The application country.
     */
    public final String getCountry()
    {
        return ( this.country );
    }

    /**
     * Returns the hud area.
     *
     * @return The hud area.
     */
    public final float getHudArea()
    {
        return ( this.hudArea );
    }

    /**
     * Returns the display area of the stall.
     *
     * @return The display area of the stall.
     */
    public final float getStallArea()
    {
        return ( this.stallDisplayArea );
    }

    /**
     * Returns the display area of the slip.
     *
     * @return The display area of the slip.
     */
    public final float getSlipArea()
    {
        return ( this.slipDisplayArea );
    }

    /**
     * Returns the display area of the side.
     *
     * @return The display area of the side.
     */
    public final float getSideArea()
    {
        return ( this.sideDisplayArea );
    }

    /**
     * Returns the display area of the wind.
     *
     * @return The display area of the wind.
     */
    public final float getWindArea()
    {
        return ( this.windDisplayArea );
    }

    /**
     * Returns the x position of the sticks in the hud.
     *
     * @return The x position of the sticks in the hud.
     */
    public final float getHudXSticks()
    {
        return ( this.hudXSticks );
    }

    /**
     * Returns the y position of the sticks in the hud.
     *
     * @return The y position of the sticks in the hud.
     */
    public final float getHudYSticks()
    {
        return ( this.hudYSticks );
    }

    /**
     * Returns the x position of the stall in the hud.
     *
     * @return The x position of the stall in the hud.
     */
    public final float getHudXStall()
    {
        return ( this.hudXStall );
    }

    /**
     * Returns the y position of the stall in the hud.
     *
     * @return The y position of the stall in the hud.
     */
    public final float getHudYStall()
    {
        return ( this.hudYStall );
    }

    /**
     * Returns the x position of the slip in the hud.
     *
     * @return The x position of the slip in the hud.
     */
    public final float getHudXSlip()
    {
        return ( this.hudXSlip );
    }

    /**
     * Returns the y position of the slip in the hud.
     *
     * @return The y position of the slip in the hud.
     */
    public final float getHudYSlip()
    {
        return ( this.hudYSlip );
    }

    /**
     * Returns the x position of the side in the hud.
     *
     * @return The x position of the side in the hud.
     */
    public final float getHudXSide()
    {
        return ( this.hudXSide );
    }

    /**
     * Returns the y position of the side in the hud.
     *
     * @return The y position of the side in the hud.
     */
    public final float getHudYSide()
    {
        return ( this.hudYSide );
    }

    /**
     * Returns the x position of the wind in the hud.
     *
     * @return The x position of the wind in the hud.
     */
    public final float getHudXWind()
    {
        return ( this.hudXWind );
    }

    /**
     * Returns the y position of the wind in the hud.
     *
     * @return The y position of the wind in the hud.
     */
    public final float getHudYWind()
    {
        return ( this.hudYWind );
    }

    /**
     * Returns the visibility of the hud sticks.
     *
     * @return The visibility of the hud sticks.
     */
    public final boolean isHudSticksVisible()
    {
        return ( this.hudSticksVisible );
    }

    /**
     * Returns the visibility of the hud slip display.
     *
     * @return The visibility of the hud slip display.
     */
    public final boolean isHudSlipVisible()
    {
        return ( this.hudSlipVisible );
    }

    /**
     * Returns the visibility of the hud side display.
     *
     * @return The visibility of the hud side display.
     */
    public final boolean isHudSideVisible()
    {
        return ( this.hudSideVisible );
    }

    /**
     * Returns the visibility of the hud wind display.
     *
     * @return The visibility of the hud wind display.
     */
    public final boolean isHudWindVisible()
    {
        return ( this.hudWindVisible );
    }

    /**
     * Returns the visibility of the stall display.
     *
     * @return The visibility of the stall display.
     */
    public final boolean isHudStallVisible()
    {
        return ( this.hudStallVisible );
    }

    /**
     * Returns the visibility status of the status line.
     *
     * @return The visibility status of the status line.
     */
    public final boolean isStatusLineVisible()
    {
        return ( this.statusLineVisible );
    }

    /**
     * Returns the format number of the status line.
     *
     * @return The format number of the status line.
     */
    public final int getStatusLineFormat()
    {
        return ( this.statusLineFormat );
    }

    /**
     * Returns the current look and feel.
     *
     * @return The current look and feel.
     */
    public final String getLookAndFeel()
    {
        return ( this.lookAndFeel );
    }

    /**
     * Returns the stored player name.
     *
     * @return The stored player name.
     */
    public final String getPlayerName()
    {
        return ( this.playerName );
    }

    /**
     * Returns the stored port name.
     *
     * @return The stored port name.
     */
    public final String getPortName()
    {
        return ( this.portName );
    }

    /**
     * Returns the stored session name.
     *
     * @return The stored session name.
     */
    public final String getSessionName()
    {
        return ( this.sessionName );
    }

    /**
     * Returns the id of the zoom in key.
     *
     * @return The id of the zoom in key.
     */
    public final int getZoomInKey()
    {
        return ( this.zoomInKey );
    }

    /**
     * Returns the id of the zoom out key.
     *
     * @return The id of the zoom out key.
     */
    public final int getZoomOutKey()
    {
        return ( this.zoomOutKey );
    }

    /**
     * Returns a value that contains whether the user should be asked to confirm quitting the client or not.
     *
     * @return This value indicates whether the user should be asked to confirm quitting the client or not.
     */
    public final boolean isAskQuitConfirmation()
    {
        return ( this.askQuitConfirmation );
    }

    /**
     * Returns a value that contains whether the user should be asked to confirm disconnect or not.
     *
     * @return This value indicates whether the user should be asked to confirm disconnect or not.
     */
    public final boolean isAskDisconnectConfirmation()
    {
        return ( this.askDisconnectConfirmation );
    }

    /**
     * Returns a value indicating whether the user should be informed about default settings when starting the client.
     *
     * @return This value indicates whether the user should be informed about default settings when starting the client.
     */
    public final boolean isShowDefaultWarning()
    {
        return ( this.showDefaultWarning );
    }

    /**
     * Returns a value indicating which openGL mode should be rendered at the rendering panel.
     *
     * @return This value identifies openGL mode to be rendered at the rendering panel.
     */
    public final String getOpenGLLayer()
    {
        return ( this.openGlLayer );
    }

    /**
     * Returns a value indicating whether the user interface should be shown with all available options.
     *
     * @return This value indicates whether the user interface should be shown with all available options.
     */
    public final boolean isShowAllOptions()
    {
        return ( this.showAllOptions );
    }

    /**
     * Returns the name of the default controller to use as string.
     *
     * @return The name of the default controller to use as string.
     */
    public final String getDefaultControllerName()
    {
        return ( this.defaultControllerName );
    }

    /**
     * Returns the default IP to use as string.
     *
     * @return The default IP to use as string.
     */
    public final String getDefaultIPName()
    {
        return ( this.defaultIpName );
    }

    /**
     * Returns the x-position for the console info window to be set to at startup.
     *
     * @return The info window's x-position or 0 if no setting is stored.
     */
    public final int getHudX()
    {
        return ( this.infoWindowX );
    }

    /**
     * Returns the y-position for the console info window to be set to at startup.
     *
     * @return The info window's y-position or 0 if no setting is stored.
     */
    public final int getHudY()
    {
        return ( this.infoWindowY );
    }

    /**
     * Returns the width for the console info window to be set to at startup.
     *
     * @return The info window's width or 0 if no setting is stored.
     */
    public final int getHudWidth()
    {
        return ( this.infoWindowWidth );
    }

    /**
     * Returns the height for the console info window to be set to at startup.
     *
     * @return The info window's height or 0 if no setting is stored.
     */
    public final int getHudHeight()
    {
        return ( this.infoWindowHeight );
    }

    /**
     * Returns the x-position for the console chat window to be set to at startup.
     *
     * @return The chat window's x-position or 0 if no setting is stored.
     */
    public final int getChatX()
    {
        return ( this.chatWindowX );
    }

    /**
     * Returns the y-position for the console chat window to be set to at startup.
     *
     * @return The chat window's y-position or 0 if no setting is stored.
     */
    public final int getChatY()
    {
        return ( this.chatWindowY );
    }

    /**
     * Returns the width for the console chat window to be set to at startup.
     *
     * @return The chat window's width or 0 if no setting is stored.
     */
    public final int getChatWidth()
    {
        return ( this.chatWindowWidth );
    }

    /**
     * Returns the height for the console chat window to be set to at startup.
     *
     * @return The chat window's height or 0 if no setting is stored.
     */
    public final int getChatHeight()
    {
        return ( this.chatWindowHeight );
    }

    /**
     * Returns the current V.Bar file path.
     *
     * @return The current V.Bar file path.
     */
    public final String getVBarPath()
    {
        return ( this.vBarPath );
    }

    /**
     * Returns the deep view value.
     */
    public final int getTiltLevel()
    {
        return ( this.tiltLevel );
    }

    /**
     * Sets the current player name.
     *
     * @param name This value contains the current player name.
     */
    public final void setPlayerName( String name )
    {
        // The name is trimmed before storing, so "  Pilot  " is saved as "Pilot". A null name
        // throws NullPointerException before anything is written.
        this.playerName = name.trim();

        super.setValue( "PlayerName", this.playerName );
    }

    /**
     * Sets the current session name.
     *
     * @param name This value contains the name of the session
     */
    public final void setSessionName( String name )
    {
        this.sessionName = name.trim();

        super.setValue( "SessionName", this.sessionName );
    }

    /**
     * Sets the current port name.
     *
     * @param name This value contains the name of the port
     */
    public final void setPortName( String name )
    {
        this.portName = name.trim();

        super.setValue( "PortName", this.portName );
    }

    /**
     * Applies the current value for the "show all options" setting to the persistent settings file.
     */
    public final void saveShowAllOptions()
    {
        // This class has no setter for the flag, so this writes back the value read at
        // construction.
        super.setBoolean( "ShowAllOptions", this.showAllOptions );
    }

    /**
     * Sets the the current V.Bar file path
     *
     * @param path This value contains the current V.Bar file path.
     */
    public final void setVBarPath( String path )
    {
        // Unlike the name setters, the path is stored untrimmed.
        this.vBarPath = path;

        super.setValue( "VBarPath", this.vBarPath );
    }

    /**
     * Sets the deep view value
     */
    public final void setTiltLevel( int value )
    {
        this.tiltLevel = value;

        super.setInt( "DeepViewInt", this.tiltLevel );
    }

    /**
     * Sets the info window bounds for the default setting to be loaded at startup.
     *
     * @param x This value contains the info window's x-position
     * @param y This value contains the info window's y-position
     * @param width This value contains the info window's width
     * @param height This value contains the info window's height
     */
    public final void setHudBounds( int x, int y, int width, int height )
    {
        this.infoWindowX = x;
        this.infoWindowY = y;
        this.infoWindowWidth = width;
        this.infoWindowHeight = height;

        this.saveInfoWindow();
    }

    private void saveInfoWindow()
    {
        // Written in the same x, y, width, height order the constructor parses. For example,
        // bounds (10, 20, 300, 200) become "10,20,300,200".
        super.setValue( "InfoWindow", "" + infoWindowX + "," + infoWindowY + "," + infoWindowWidth + "," + infoWindowHeight );
    }

    /**
     * Sets the chat window bounds for the default setting to be loaded at startup.
     *
     * @param x This value contains the chat window's x-position
     * @param y This value contains the chat window's y-position
     * @param width This value contains the chat window's width
     * @param height This value contains the chat window's height
     */
    public final void setChatBounds( int x, int y, int width, int height )
    {
        this.chatWindowX = x;
        this.chatWindowY = y;
        this.chatWindowWidth = width;
        this.chatWindowHeight = height;

        this.saveChatWindow();
    }

    private void saveChatWindow()
    {
        // Same format as the info window, read back from "ChatWindow".
        super.setValue( "ChatWindow", "" + chatWindowX + "," + chatWindowY + "," + chatWindowWidth + "," + chatWindowHeight );
    }

    /**
     * Sets the named value to the strings stored in the RecentItems instance passed as an argument.
     *
     * @param items The RecentItems instance to store.
     * @param name The name of the array to store under.
     */
    public final void setHistory( RecentItems items, String name )
    {
        // An empty RecentItems produces an empty string.
        String listValue = "";

        // Keys are joined with commas and no trailing separator, so three keys a, b, c become
        // "a,b,c".
        for ( int i = 0, num = items.getCount(); i < num; i++ )
        {
            listValue += items.getKey( i );
            if ( i < num - 1 )
            {
                listValue += ",";
            }
        }

        // Only the file value changes. The helicopterHistory and airportHistory fields keep the
        // strings read at construction.
        super.setValue( name, listValue );
    }

    /**
     * Returns the helicopter history stored.
     *
     * @return The helicopter history stored.
     */
    public final String getHelicopterHistory()
    {
        return ( this.helicopterHistory );
    }

    /**
     * Returns the airport history stored.
     *
     * @return The airport history stored.
     */
    public final String getAirportHistory()
    {
        return ( this.airportHistory );
    }

    /**
     * Calls the save method of every setting.
     */
    public final void writeDefaults()
    {
        // Rewrites the current values. Each name passes through its setter again, and trimming an
        // already trimmed value leaves it unchanged. The tilt level, histories, environment and
        // helicopter are not rewritten here.
        this.saveShowAllOptions();
        this.setPlayerName( this.playerName );
        this.setSessionName( this.sessionName );
        this.setPortName( this.portName );
        this.saveInfoWindow();
        this.saveChatWindow();
    }

    /**
     * Checks if the specified value is set or not in the XML file.
     *
     * @param value The value to check.
     * @return Whether the specified value is set or not in the XML file.
     */
    @Override
    public final boolean hasTag( String value )
    {
        return ( super.hasTag( value ) );
    }

    /**
     * Sets the environment to load at startup.
     */
    public final void setEnvironment( Environment environment )
    {
        // A null environment is stored as an empty string. loadEnvironment cannot split that, so
        // it reads back as null.
        String envString = "";

        if ( environment != null )
        {
            // Stored as "file,type". loadEnvironment splits at the first comma, so any later
            // commas end up in the type.
            envString = environment.getFile() + "," + environment.getType();
        }

        super.setValue( "EnvironmentToLoad", envString );
    }

    /**
     * Returns the selected Environment at application start.
     *
     * @return environment selected Environment to load at startup.
     */
    public final Environment getLastEnvironment()
    {
        return ( this.environment );
    }

    private void loadHelicopter()
    {
        String heliPath = null;

        // Cleared first, so that every early return and the catch leave the field null.
        this.helicopterToLoad = null;

        try
        {
            heliPath = super.getStringOrDefault( "HelicopterToLoad", false, null );

            if ( heliPath == null )
            {
                return;
            }

            // Only a stored value ending in ".obj" becomes a model. An empty value, as written by
            // setHelicopter(null), or any other ending loads nothing.
            if ( !heliPath.endsWith( ".obj" ) )
            {
                return;
            }

            // If the model constructor throws, the field stays null and only a console line is
            // printed.
            this.helicopterToLoad = new HelicopterModel( heliPath, false, false );
        }
        catch ( Exception e )
        {
            System.out.println( "Problems while reading heli" );
        }
    }

    private Environment loadEnvironment()
    {
        Environment env = null;

        // Null when the key is absent. The NullPointerException this causes below is caught, and
        // no environment is returned.
        String environmentPath = super.getStringOrDefault( "EnvironmentToLoad", false, null );

        try
        {
            // Splits at the first comma and trims both parts, so " field.env , day " gives file
            // "field.env" and type "day". Without a comma, indexOf returns -1, substring throws,
            // and null is returned.
            String file = environmentPath.substring( 0, environmentPath.indexOf( "," ) ).trim();
            String type = environmentPath.substring( environmentPath.indexOf( "," ) + 1 ).trim();

            env = new Environment( file, type );
        }
        catch ( Exception e )
        {
            // no valid environment stored: none is loaded
        }

        return ( env );
    }

    /**
     * Returns the selected Helicopter to load at application start
     *
     * @return The helicopter selected to load at startup.
     */
    public final HelicopterInfo getLastHelicopter()
    {
        return ( this.helicopterToLoad );
    }

    /**
     * Sets the Helicopter to load at startup.
     */
    public final void setHelicopter( HelicopterInfo heliSelected )
    {
        if ( heliSelected != null )
        {
            // The name is stored as returned. On the next start it only becomes a model if it ends
            // in ".obj".
            super.setValue( "HelicopterToLoad", heliSelected.getName() );
        }
        else
        {
            // An empty value makes the next start load no helicopter.
            super.setValue( "HelicopterToLoad", "" );
        }
    }
}
