package app.settings;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

import app.mode.ConnectionState;
import app.mode.EventManager;
import app.mode.ModeListener;
import app.paths.AppPaths;

/**
 * Contains the statistics data of the flights.
 */
public final class FlightStatistics extends XmlSettings implements ModeListener
{
    /**
     * Each counter is paired with the date of its last reset. All dates are saved as epoch
     * milliseconds.
     */
    private long totalSeconds;
    private Date totalSince;
    private long crashNumber;
    private Date crashSince;
    private long ballonsNumber;
    private Date ballonsSince;
    private long ropesNumber;
    private Date ropesSince;
    private long cargoNumber;
    private Date cargoSince;
    private long cageSeconds;
    private Date cageSince;
    private long onlineSeconds;
    /**
     * Start time in milliseconds of the current online session, or -1 while not online.
     */
    private long onlineStart = -1;
    private Date onlineSince;
    private long autorotationNumber;
    private Date autorotationSince;
    private long hoverSeconds;
    private long promenadeSeconds;
    private Date hoverSince;
    private Date promenadeSince;
    private long chatNumber;
    private Date chatSince;
    private long reactionNumber;
    private long goodReactionNumber;
    private Date reactionSince;
    private Date goodReactionSince;
    private boolean showAtStart;
    private boolean showNewNewsAtStart;

    /**
     * Maps a model name to its HelicopterEntry. The map is raw, so keys must be String and values
     * HelicopterEntry for the casts in saveHelicopters to hold.
     */
    private HashMap helicopters = new HashMap();

    /**
     * Created by getInstance. The private constructor prevents any other instance from being
     * built.
     */
    private static FlightStatistics instance;

    /**
     * The constructor. Automatically loads the stored stats from file or sets 0s as values.
     */
    private FlightStatistics()
    {
        super( AppPaths.getDataDirectory() + "StatisticsSettings.xml" );

        // One timestamp serves all defaults, so every counter missing from the file gets the same
        // "since" date: the moment of this load.
        long now = Calendar.getInstance().getTime().getTime();

        totalSeconds = super.getLong( "TotalSeconds", false, 0L );
        totalSince = new Date( super.getLong( "TotalSince", false, now ) );
        crashNumber = super.getLong( "CrashNumber", false, 0L );
        crashSince = new Date( super.getLong( "CrashSince", false, now ) );
        ballonsNumber = super.getLong( "BallonsNumber", false, 0L );
        ballonsSince = new Date( super.getLong( "BallonsSince", false, now ) );
        ropesNumber = super.getLong( "RopesNumber", false, 0L );
        ropesSince = new Date( super.getLong( "RopesSince", false, now ) );
        reactionNumber = super.getLong( "ReactionNumber", false, 0L );
        goodReactionNumber = super.getLong( "GoodReactionNumber", false, 0L );
        reactionSince = new Date( super.getLong( "ReactionSince", false, now ) );
        goodReactionSince = new Date( super.getLong( "GoodReactionSince", false, now ) );
        cargoNumber = super.getLong( "CargoNumber", false, 0L );
        cargoSince = new Date( super.getLong( "CargoSince", false, now ) );
        cageSeconds = super.getLong( "CageSeconds", false, 0L );
        cageSince = new Date( super.getLong( "CageSince", false, now ) );
        onlineSeconds = super.getLong( "OnlineSeconds", false, 0L );
        onlineSince = new Date( super.getLong( "OnlineSince", false, now ) );
        autorotationNumber = super.getLong( "AutorotationNumber", false, 0L );
        autorotationSince = new Date( super.getLong( "AutorotationSince", false, now ) );
        hoverSeconds = super.getLong( "HoverSeconds", false, 0L );
        hoverSince = new Date( super.getLong( "HoverSince", false, now ) );
        promenadeSeconds = super.getLong( "PromenadeSeconds", false, 0L );
        promenadeSince = new Date( super.getLong( "PromenadeSince", false, now ) );
        chatNumber = super.getLong( "ChatNumber", false, 0L );
        chatSince = new Date( super.getLong( "ChatSince", false, now ) );
        showAtStart = super.getFlag( "ShowAtStart", true );
        showNewNewsAtStart = super.getFlag( "ShowNewNewsAtStart", true );

        // Helicopters are read from the same root element that save() clears and rebuilds.
        this.loadHelicopters( now );

        // Registered here so that onModeChanged sees connection changes. This class never
        // unregisters it.
        EventManager.getInstance().addListener( this );
    }

    /**
     * Returns the only instance of this class. If there was no instance created before, a new one will be created.
     *
     * @return The only instance of this class.
     */
    public static FlightStatistics getInstance()
    {
        // The first call creates the instance, reads the file and registers the listener. Later
        // calls return the same object.
        if ( instance == null )
            instance = new FlightStatistics();

        return ( instance );
    }

    /**
     * Returns the total amount of seconds last flown.
     */
    public final long getTotalSeconds()
    {
        return ( totalSeconds );
    }

    /**
     * Returns the date of the last reset of the total seconds.
     */
    public final Date getTotalSince()
    {
        return ( totalSince );
    }

    /**
     * Returns the number of crashes.
     */
    public final long getCrashCount()
    {
        return ( crashNumber );
    }


    /**
     * Returns the date of the last reset of the number of crashes.
     */
    public final Date getCrashResetDate()
    {
        return ( crashSince );
    }

    /**
     * Returns the number of landings on baloons.
     */
    public final long getBalloonCount()
    {
        return ( ballonsNumber );
    }

    /**
     * Returns the date of the last reset of the number of landings on baloons.
     */
    public final Date getBalloonResetDate()
    {
        return ( ballonsSince );
    }

    /**
     * Returns the number of landings on ropes.
     */
    public final long getRopeCount()
    {
        return ( ropesNumber );
    }

    /**
     * Returns the date of the last reset of the number of landings on ropes.
     */
    public final Date getRopeResetDate()
    {
        return ( ropesSince );
    }

    /**
     * Returns the number of cargo flights.
     */
    public final long getCargoCount()
    {
        return ( cargoNumber );
    }

    /**
     * Returns the date of the last reset of the number cargo flights.
     */
    public final Date getCargoResetDate()
    {
        return ( cargoSince );
    }

    /**
     * Returns the number of reaction checks.
     */
    public final long getReactionCount()
    {
        return ( reactionNumber );
    }

    /**
     * Returns the number of good reaction checks.
     */
    public final long getGoodReactionCount()
    {
        return ( goodReactionNumber );
    }

    /**
     * Returns the date of the last reset of the reaction checks.
     */
    public final Date getReactionResetDate()
    {
        return ( reactionSince );
    }

    /**
     * Returns the date of the last reset of the good reaction checks.
     */
    public final Date getGoodReactionResetDate()
    {
        return ( goodReactionSince );
    }

    /**
     * Returns the total amount of seconds flown with cargo.
     */
    public final long getCageSeconds()
    {
        return ( cageSeconds );
    }

    /**
     * Returns the date of the last reset of the total cargo seconds.
     */
    public final Date getCageSince()
    {
        return ( cageSince );
    }

    /**
     * Returns the total amount of seconds last flown while being online.
     */
    public final long getOnlineSeconds()
    {
        return ( onlineSeconds );
    }

    /**
     * Returns the date of the last reset of the total online seconds.
     */
    public final Date getOnlineSince()
    {
        return ( onlineSince );
    }

    /**
     * Returns the number of autorotation successes.
     */
    public final long getAutorotationCount()
    {
        return ( autorotationNumber );
    }

    /**
     * Returns the date of the last reset of the autorotations.
     */
    public final Date getAutorotationResetDate()
    {
        return ( autorotationSince );
    }

    /**
     * Returns the total amount of seconds last flown in hover mode.
     */
    public final long getHoverSeconds()
    {
        return ( hoverSeconds );
    }

    /**
     * Returns the date of the last reset of the total hover seconds.
     */
    public final Date getHoverSince()
    {
        return ( hoverSince );
    }

    /**
     * Returns the total amount of seconds last flown in promenade mode.
     */
    public final long getPromenadeSeconds()
    {
        return ( promenadeSeconds );
    }

    /**
     * Returns the date of the last reset of the total promenade seconds.
     */
    public final Date getPromenadeSince()
    {
        return ( promenadeSince );
    }

    /**
     * Returns the number of chat messages.
     */
    public final long getChatCount()
    {
        return ( chatNumber );
    }

    /**
     * Returns the date of the last reset of the number messages.
     */
    public final Date getChatResetDate()
    {
        return ( chatSince );
    }

    /**
     * Returns show statistics at start flag.
     */
    public final boolean isShowAtStart()
    {
        return ( showAtStart );
    }

    /**
     * Returns show new news at start flag.
     */
    public final boolean isShowNewNewsAtStart()
    {
        return ( showNewNewsAtStart );
    }

    /**
     * Resets the total amount of seconds flown.
     */
    public final void resetTotal()
    {
        // Resets change memory only. The new date and the zero reach the file on the next save();
        // the same holds for every reset method below.
        this.totalSince = Calendar.getInstance().getTime();
        this.totalSeconds = 0L;
    }

    /**
     * Resets the number of crashes.
     */
    public final void resetCrashes()
    {
        this.crashSince = Calendar.getInstance().getTime();
        this.crashNumber = 0L;
    }

    /**
     * Resets the number of baloon landings.
     */
    public final void resetBalloons()
    {
        this.ballonsSince = Calendar.getInstance().getTime();
        this.ballonsNumber = 0L;
    }

    /**
     * Resets the number of rope landings.
     */
    public final void resetRopes()
    {
        this.ropesSince = Calendar.getInstance().getTime();
        this.ropesNumber = 0L;
    }

    /**
     * Resets the number of cargo flights.
     */
    public final void resetCargo()
    {
        this.cargoSince = Calendar.getInstance().getTime();
        this.cargoNumber = 0L;
    }

    /**
     * Resets the number of reaction checks.
     */
    public final void resetReactions()
    {
        this.reactionSince = Calendar.getInstance().getTime();
        this.reactionNumber = 0L;
    }

    /**
     * Resets the number of good reaction checks.
     */
    public final void resetGoodReactions()
    {
        this.goodReactionSince = Calendar.getInstance().getTime();
        this.goodReactionNumber = 0L;
    }

    /**
     * Resets the total amount of seconds flown with cargo.
     */
    public final void resetCage()
    {
        this.cageSince = Calendar.getInstance().getTime();
        this.cageSeconds = 0L;
    }

    /**
     * Resets the total amount of seconds flown online.
     */
    public final void resetOnline()
    {
        this.onlineSince = Calendar.getInstance().getTime();
        this.onlineSeconds = 0L;
    }

    /**
     * Resets the number of the autorotations.
     */
    public final void resetAutorotations()
    {
        this.autorotationSince = Calendar.getInstance().getTime();
        this.autorotationNumber = 0L;
    }

    /**
     * Resets the total amount of seconds in hover mode.
     */
    public final void resetHover()
    {
        this.hoverSince = Calendar.getInstance().getTime();
        this.hoverSeconds = 0L;
    }

    /**
     * Resets the total amount of seconds in promenade mode.
     */
    public final void resetPromenade()
    {
        this.promenadeSince = Calendar.getInstance().getTime();
        this.promenadeSeconds = 0L;
    }

    /**
     * Resets the total amount of chat messages.
     */
    public final void resetChats()
    {
        this.chatSince = Calendar.getInstance().getTime();
        this.chatNumber = 0L;
    }

    /**
     * Takes effect on disk only after save().
     */
    public final void setShowAtStart( boolean value )
    {
        this.showAtStart = value;
    }

    public final void setShowNewNewsAtStart( boolean value )
    {
        this.showNewNewsAtStart = value;
    }

    /**
     * Saves the current settings to file.
     */
    public final void save()
    {
        // All children are removed first. This keeps Helicopter elements from being appended
        // twice, and drops removed helicopters and any key not written below.
        super.root.removeContent();

        super.setValue( "TotalSeconds", "" + totalSeconds );
        // Dates are written as epoch milliseconds, matching the getLong reads in the constructor.
        super.setValue( "TotalSince", "" + totalSince.getTime() );
        super.setValue( "CrashNumber", "" + crashNumber );
        super.setValue( "CrashSince", "" + crashSince.getTime() );
        super.setValue( "BallonsNumber", "" + ballonsNumber );
        super.setValue( "BallonsSince", "" + ballonsSince.getTime() );
        super.setValue( "RopesNumber", "" + ropesNumber );
        super.setValue( "RopesSince", "" + ropesSince.getTime() );
        super.setValue( "ReactionNumber", "" + reactionNumber );
        super.setValue( "GoodReactionNumber", "" + goodReactionNumber );
        super.setValue( "ReactionSince", "" + reactionSince.getTime() );
        super.setValue( "GoodReactionSince", "" + goodReactionSince.getTime() );
        super.setValue( "CargoNumber", "" + cargoNumber );
        super.setValue( "CargoSince", "" + cargoSince.getTime() );
        super.setValue( "CageSeconds", "" + cageSeconds );
        super.setValue( "CageSince", "" + cageSince.getTime() );
        super.setValue( "OnlineSeconds", "" + onlineSeconds );
        super.setValue( "OnlineSince", "" + onlineSince.getTime() );
        super.setValue( "AutorotationNumber", "" + autorotationNumber );
        super.setValue( "AutorotationSince", "" + autorotationSince.getTime() );
        super.setValue( "HoverSeconds", "" + hoverSeconds );
        super.setValue( "HoverSince", "" + hoverSince.getTime() );
        super.setValue( "PromenadeSeconds", "" + promenadeSeconds );
        super.setValue( "PromenadeSince", "" + promenadeSince.getTime() );
        super.setValue( "ChatNumber", "" + chatNumber );
        super.setValue( "ChatSince", "" + chatSince.getTime() );
        // Flags are written as the strings "true" or "false".
        super.setValue( "ShowAtStart", "" + showAtStart );
        super.setValue( "ShowNewNewsAtStart", "" + showNewNewsAtStart );

        // Helicopter elements must be added after the clear and before the file is written.
        this.saveHelicopters();

        super.saveToFile();
    }

    /**
     * Adds the specified amount of seconds to the total amount.
     *
     * @param amount The amount to add (seconds flown).
     */
    public final void addTotalSeconds( long amount )
    {
        // No range check here or in the other add methods: a negative amount lowers the value.
        this.totalSeconds += amount;
    }

    /**
     * Adds the specified amount of seconds to the hover amount.
     *
     * @param amount The amount to add (seconds in hover).
     */
    public final void addHoverSeconds( long amount )
    {
        this.hoverSeconds += amount;
    }

    /**
     * Adds the specified amount of seconds to the promenade amount.
     *
     * @param amount The amount to add (seconds in promenade).
     */
    public final void addPromenadeSeconds( long amount )
    {
        this.promenadeSeconds += amount;
    }

    /**
     * Adds the specified amount to the ballon landings.
     *
     * @param amount The amount to add (number of ballon landings).
     */
    public final void addBallonsNumber( long amount )
    {
        this.ballonsNumber += amount;
    }

    /**
     * Adds the specified amount to the rope landings.
     *
     * @param amount The amount to add (number of rope landings).
     */
    public final void addRopesNumber( long amount )
    {
        this.ropesNumber += amount;
    }

    /**
     * Adds the specified amount to the autorotations.
     *
     * @param amount The amount to add (number of autorotations).
     */
    public final void addAutorotationNumber( long amount )
    {
        this.autorotationNumber += amount;
    }

    /**
     * Adds the specified amount to the cargo flights.
     *
     * @param amount The amount to add (number of cargo flights).
     */
    public final void addCargoNumber( long amount )
    {
        this.cargoNumber += amount;
    }

    /**
     * Adds the specified amount to the reaction checks.
     *
     * @param amount The amount to add (number of reaction checks).
     */
    public final void addReactionNumber( long amount )
    {
        this.reactionNumber += amount;
    }

    /**
     * Adds the specified amount to the good reaction checks.
     *
     * @param amount The amount to add (number of good reaction checks).
     */
    public final void addGoodReactionNumber( long amount )
    {
        this.goodReactionNumber += amount;
    }

    /**
     * Increments the number of crashes by 1.
     */
    public final void incrementCrashNumber()
    {
        this.crashNumber++;
    }

    /**
     * Adds the specified amount of seconds to the cargo seconds.
     *
     * @param amount The amount to add (seconds in cargo).
     */
    public final void addCageSeconds( long amount )
    {
        this.cageSeconds += amount;
    }

    /**
     * Increments the number of chat messages by 1.
     */
    public final void incrementChatNumber()
    {
        this.chatNumber++;
    }

    /**
     * Called when the connection state changes
     *
     * @param value The new connection state.
     */
    public final void onModeChanged( ConnectionState value )
    {
        // Both online states share one timer. Switching between client and server keeps the
        // original start, because the start is only set while it is -1.
        if ( ( value == ConnectionState.ONLINE_CLIENT ) || ( value == ConnectionState.ONLINE_SERVER ) )
        {
            if ( this.onlineStart < 0 )
            {
                this.onlineStart = Calendar.getInstance().getTime().getTime();
            }
        }
        else
        {
            if ( this.onlineStart >= 0 )
            {
                // Only finished sessions are counted, and save() does not add a session still
                // running. Milliseconds are truncated to whole seconds, so 90 500 ms adds 90 s and
                // drops the 500 ms.
                long elapsed = Calendar.getInstance().getTime().getTime() - this.onlineStart;
                this.onlineSeconds += elapsed / 1000L;

                // Back to -1, so the next online state starts a new session and a repeated offline
                // state adds nothing.
                this.onlineStart = -1;
            }
        }
    }

    private void saveHelicopters()
    {
        Element helicopterElement;
        Set keys = helicopters.keySet();
        Iterator iter = keys.iterator();
        String heliModel;
        HelicopterEntry entry;

        // Order follows HashMap iteration, so element order in the file can differ between saves.
        while ( iter.hasNext() )
        {
            heliModel = ( String )iter.next();
            entry = ( HelicopterEntry )helicopters.get( heliModel );

            helicopterElement = new Element( "Helicopter" );
            // Time is in seconds; Since is in epoch milliseconds.
            helicopterElement.setAttribute( "Time", entry.time + "" );
            helicopterElement.setAttribute( "Since", entry.since.getTime() + "" );
            helicopterElement.setText( heliModel );

            super.root.addContent( helicopterElement );
        }
    }

    private void loadHelicopters( long defaultDate )
    {
        List helicopterList = super.root.getChildren( "Helicopter" );
        Element helicopterElement;
        HelicopterEntry heliEntry;
        String heliName;
        int i = 0;

        for ( i = 0; i < helicopterList.size(); i++ )
        {
            helicopterElement = ( Element )helicopterList.get( i );
            // The element text is the model name, trimmed before it is used as the key.
            heliName = helicopterElement.getValue();

            if ( heliName != null )
            {
                long time = 0L;
                long since = defaultDate;
                try
                {
                    // A missing attribute (NullPointerException) or an unparsable number is
                    // ignored. If Time fails, both keep their defaults: 0 and the load time. If
                    // only Since fails, the parsed time is kept.
                    time = Long.parseLong( helicopterElement.getAttribute( "Time" ).getValue() );
                    since = Long.parseLong( helicopterElement.getAttribute( "Since" ).getValue() );
                }
                catch ( Exception e )
                {
                }

                heliEntry = new HelicopterEntry( this );
                heliEntry.time = time;
                heliEntry.since = new Date( since );
                // A duplicate name overwrites the earlier entry, so only the last element per name
                // survives.
                helicopters.put( heliName.trim(), heliEntry );
            }
        }
    }

    /**
     * Returns the HashMap with all helicopter entries
     */
    public final HashMap getHelicopters()
    {
        // Returns the internal map itself, not a copy. Changes made through it are written by the
        // next save().
        return ( helicopters );
    }

    /**
     * Returns the number of stored helicopter entries
     */
    public final int getHelicopterCount()
    {
        return ( helicopters.size() );
    }

    /**
     * Increments the flight time for the specified helicopter
     */
    public final void addHelicopterTime( String heliModel, long seconds )
    {
        // The key is used as given, while loaded keys are trimmed. A name with surrounding spaces
        // therefore gets an entry separate from the loaded one.
        if ( helicopters.containsKey( heliModel ) )
        {
            ( ( HelicopterEntry )helicopters.get( heliModel ) ).time += seconds;
        }
        else
        {
            HelicopterEntry entry = new HelicopterEntry( this );
            entry.time = seconds;
            // A new model's "since" date is the moment it is first flown, not the load time.
            entry.since = Calendar.getInstance().getTime();

            helicopters.put( heliModel, entry );
        }
    }

    /**
     * Removes the specified helicopter from the list
     */
    public final void removeHelicopter( String heliModel )
    {
        // The removal reaches the file on the next save(), which rebuilds all Helicopter elements.
        if ( helicopters.containsKey( heliModel ) )
        {
            helicopters.remove( heliModel );
        }
    }
}
