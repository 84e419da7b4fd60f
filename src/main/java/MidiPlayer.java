/*
 * Plays one MIDI resource through the Mobile Media API, driving its Player with a state machine of
 * four stacked tracks. Track 0 holds whether the Player exists, track 1 whether it is prefetched,
 * track 2 whether a start was accepted, and track 3 whether running playback is halted. Public
 * calls and the END_OF_MEDIA callback each queue an event on track 0. Each track handles the
 * events it knows and forwards the rest to the track below, and the tracks' entry and leaving
 * handlers create, prefetch, start, stop and release the Player. Opened players share a static
 * registry, so a starting player stops the lowest-priority player that is playing, or yields if
 * every playing player outranks it. open must precede every other call, and close releases the
 * tracks from the top down.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/// An audio resource consisting of a MIDI data file
public final class MidiPlayer implements PlayerListener
{
    /**
     * Read when track 0 enters state 2 to load the stream, and cleared last in close.
     */
    private String resourcePath; // set on [open]
    /**
     * Created on entering track-0 state 2 and closed and nulled on leaving it. It stays null if
     * creation threw, which the leaving handler checks.
     */
    private Player player;

    /**
     * Set from the start request on entering track-2 state 6 and reset to Integer.MIN_VALUE on
     * leaving it. Other players read this field directly when choosing whom to stop.
     */
    private int priority;
    /**
     * Counts the END_OF_MEDIA events still expected before playback counts as finished; -1 is
     * never counted down.
     */
    private int loopCount;

    // per-track state machine data
    private int[] states;
    /**
     * Holds one scheduled transition per track. pending marks it, nextStates holds the target,
     * nextArg1 goes to the leaving handler (-2) and nextArg2 to the entering handler (-3). A
     * second scheduleNext before the transition runs overwrites the first.
     */
    private boolean[] pending;
    private int[] nextStates;
    private int[] nextArg1;
    private int[] nextArg2;
    private int[][] eventQueue;
    private int[] queueSize;
    /**
     * Set while a dispatch loop runs for that track. A nested enqueue on the same track only
     * appends its event for the outer loop, while an enqueue on another track starts that track's
     * own loop at once.
     */
    private boolean[] dispatching;

    /**
     * open fills the first null slot, or grows this array by one when no slot is free, so every
     * open player takes part in the prefetch and priority checks of the other players.
     */
    private static MidiPlayer[] instances = new MidiPlayer[0];

    /**
     * Registers the player, allocates the tracks' data, puts track 0 in state 1 and sends event 1.
     * By the time open returns, the Player has been created and, if that worked, prefetched,
     * leaving tracks 0, 1 and 2 in states 2, 4 and 5.
     */
    public final synchronized void open( String resourcePath )
    {
        this.resourcePath = resourcePath;
        // register so we see the other players
        {
            int slot = -1;
            for( int iPlayer = 0; iPlayer < instances.length; ++iPlayer )
            {
                if( instances[iPlayer] == null )
                {
                    slot = iPlayer;
                    break;
                }
            }
            if( slot == -1 )
            {
                final MidiPlayer[] grown = new MidiPlayer[instances.length + 1];
                System.arraycopy( instances, 0, grown, 0, instances.length );
                instances = grown;
                slot = instances.length - 1;
            }
            instances[slot] = this;
        }
        // set up the state machine
        {
            // Index n means track n in every array. States start at 0, which no handler case
            // matches, until setState gives a track its first state.
            states = new int[4];
            pending = new boolean[4];
            nextStates = new int[4];
            nextArg1 = new int[4];
            nextArg2 = new int[4];
            eventQueue = new int[4][8];
            queueSize = new int[4];
            dispatching = new boolean[4];
            setState( 0, 1 );
        }
        // Event 1 in state 1 schedules state 2 and queues event 10. The transition runs first, so
        // the Player exists and track 1 is in state 3 when event 10 forwards event 2, which moves
        // track 1 to state 4 and prefetches.
        enqueue( 0, 1, 0 );
    }

    public final synchronized void close()
    {
        // Event 3 moves track 0 back to state 1. Leaving state 2 releases track 1, which releases
        // track 2 and, if it is playing, track 3, so the Player is stopped, deallocated and closed
        // before the arrays are cleared.
        enqueue( 0, 3, 0 );
        {
            // release the state machine
            releaseState( 0 );
            // The arrays are dropped only after the release, because the handlers above still read
            // them; after this, only open can be called again.
            states = null;
            pending = null;
            nextStates = null;
            nextArg1 = null;
            nextArg2 = null;
            eventQueue = null;
            queueSize = null;
            dispatching = null;
            // unregister from other players
            {
                int slot = -1;
                for( int iPlayer = 0; iPlayer < instances.length; ++iPlayer )
                {
                    if( instances[iPlayer] == this )
                    {
                        slot = iPlayer;
                        break;
                    }
                }
                if( slot != -1 )
                {
                    instances[slot] = null;
                }
            }
        }
        resourcePath = null;
    }

    /**
     * Sends the start request, event 4, with the priority and the loop count (-1 loops forever)
     * packed as SoundFlags reads them.
     */
    public final synchronized void start( final int priority, final int loopCount )
    {
        // The request travels down to track 2 as event 4. If this player is already playing, it is
        // stopped and started again with the new values.
        enqueue( 0, 4, SoundFlags.pack( priority, loopCount ) );
    }

    /**
     * Called by another player that is starting. Event 7 reaches track 2 and, in state 6, returns
     * it to state 5, stopping the Player and clearing its priority.
     */
    private synchronized void stop()
    {
        enqueue( 0, 7, 0 );
    }

    private synchronized void deallocate()
    {
    	enqueue( 0, 8, 0 );
    }

    private synchronized boolean isPlaying()
    {
        // Track 2 stays in state 6 while track 3 has halted the Player, so a halted player still
        // counts as playing here.
        return (states[2] == 6);
    }

    private synchronized boolean isNotPlaying()
    {
        return !isPlaying();
    }

    private synchronized boolean isPrefetched()
    {
        // Track 1 reaches state 4 whether or not prefetch threw.
        return (states[1] == 4);
    }

    // sets the state and queues its entry event (-3)
    private void setState( final int track, final int state )
    {
        // Used for a track's first state. Unlike scheduleNext it runs no leaving handler, and
        // because the entry event is queued, it runs at once only if that track is not already
        // dispatching.
        states[track] = state;
        enqueue( track, -3, 0 );
    }

    // releases the given track and all dependent tracks
    private void releaseState( final int track )
    {
        // Runs the leaving handler with argument 0 and marks the track -1, which no case matches,
        // so events forwarded to it afterwards do nothing until setState is called again.
        handleEvent( track, states[track], -2, 0 );
        states[track] = -1;
    }

    // enqueues an event and fires it if nobody else is doing so
    private void enqueue( final int track, final int event, final int arg )
    {
        // Events are stored as pairs at 2n and 2n+1, so a row of eight ints holds at most four
        // waiting events.
        eventQueue[track][queueSize[track] << 1] = event;
        eventQueue[track][(queueSize[track] << 1) + 1] = arg;
        queueSize[track]++;
        if( !dispatching[track] )
        {
            dispatching[track] = true;
            do
            {
                // dequeue the first event and dispatch it
                final int evt = eventQueue[track][0];
                final int arg1 = eventQueue[track][1];
                queueSize[track]--;
                // Shifts the remaining pairs to the front so the oldest event is always at index
                // 0.
                System.arraycopy( eventQueue[track], 2, eventQueue[track], 0, queueSize[track] << 1 );
                {
                    // Events a handler queues on this track only append and wait; events it queues
                    // on another track are handled fully before this call returns.
                    handleEvent( track, states[track], evt, arg1 );
                    // perform scheduled transitions: leave the old state (-2), enter the new one (-3)
                    while( pending[track] )
                    {
                        // Loops because an entry handler may schedule another transition, as state
                        // 6 does when it yields. The new state is stored before -3, so isPlaying and
                        // isPrefetched already see it.
                        handleEvent( track, states[track], -2, nextArg1[track] );
                        states[track] = nextStates[track];
                        pending[track] = false;
                        handleEvent( track, states[track], -3, nextArg2[track] );
                    }
                }
            }
            while( queueSize[track] != 0 );
            dispatching[track] = false;
        }
    }

    // performs a transition based on an event; -3 enters a state, -2 leaves it
    private void handleEvent( final int track, final int state, final int event, final int arg )
    {
        // Event codes missing from a state's switch are dropped, not kept, so an event that
        // arrives in a state that does not expect it is lost.
        switch( state )
        {
        case 1:
            switch( event )
            {
            case 1:
            {
                scheduleNext( track, 2, 0, 0 );
                enqueue( track, 10, 0 );
            }
            break;
            // A start request in state 1 builds the Player first. Event 11 is queued behind the
            // transition, so it is handled in state 2 and forwarded as event 4.
            case 4:
            {
                scheduleNext( track, 2, 0, 0 );
                enqueue( track, 11, arg );
            }
            break;
            }
            break;
        case 2:
            switch( event )
            {
            case -3:
            {
                final InputStream in = getClass().getResourceAsStream( resourcePath );
                try
                {
                    player = Manager.createPlayer( in, "audio/midi" );
                    player.addPlayerListener( this );
                    // Track 1 starts in state 3, not yet prefetched; without a player it stays
                    // unset, so later events stop at track 0.
                    setState( track + 1, 3 );
                }
                catch( Exception ex )
                {
                }
            }
            break;
            case -2:
            {
                // Track 1 is released before the Player is closed, so its handlers can still stop
                // and deallocate it. The null check covers a Player that could not be created.
                releaseState( track + 1 );
                if( player == null )
                {
                    break;
                }
                player.removePlayerListener( this );
                player.close();
                player = null;
            }
            break;
            case 10:
                enqueue( track + 1, 2, 0 );
                break;
            // Event 3 is sent by close. Scheduling state 1 runs the -2 handler above.
            case 3:
                scheduleNext( track, 1, 0, 0 );
                break;
            // These events belong to the tracks below and are passed down unchanged.
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
                enqueue( track + 1, event, arg );
                break;
            case 7:
                enqueue( track + 1, event, arg );
                break;
            // Event 11 is a start carried over from state 1, and it goes down as an ordinary event
            // 4.
            case 11:
                enqueue( track + 1, 4, arg );
            }
            break;
        case 3:
            switch( event )
            {
            case 2:
                scheduleNext( track, 4, 0, 0 );
                break;
            // A start request while not prefetched first prefetches. Event 12 is queued behind the
            // transition, so state 4 forwards it as event 4 after track 2 has been set to state 5.
            case 4:
                scheduleNext( track, 4, 0, 0 );
                enqueue( track, 12, arg );
                break;
            }
            break;
        case 4:
            switch( event )
            {
            case -3:
            {
                int prefetched = 0;
                for( int iPlayer = 0; iPlayer < instances.length; ++iPlayer )
                {
                    if( (instances[iPlayer] != null) && (instances[iPlayer].isPrefetched()) )
                    {
                        ++prefetched;
                    }
                }
                boolean mayPrefetch;
                if( prefetched - 1 < Integer.MAX_VALUE )
                {
                    mayPrefetch = true;
                }
                else
                {
                    MidiPlayer idle = null;
                    for( int iPlayer = 0; iPlayer < instances.length; ++iPlayer )
                    {
                        if( (instances[iPlayer] != null) && (instances[iPlayer] != this) && (instances[iPlayer].isPrefetched()) && (!instances[iPlayer].isPlaying()) )
                        {
                            idle = instances[iPlayer];
                            break;
                        }
                    }
                    if( idle == null )
                    {
                        mayPrefetch = false;
                    }
                    else
                    {
                        idle.deallocate();
                        mayPrefetch = true;
                    }
                }
                if( mayPrefetch )
                {
                    try
                    {
                        player.prefetch();
                    }
                    catch( MediaException ex )
                    {
                    }
                    // Track 2 is set to state 5 even if prefetch threw, so a later start request
                    // still reaches the Player.
                    setState( track + 1, 5 );
                }
                else
                {
                    scheduleNext( track, 3, 0, 0 );
                }
            }
            break;
            // Track 2 is released first, which stops playback if it is running, and only then is
            // the Player deallocated.
            case -2:
                releaseState( track + 1 );
                player.deallocate();
                break;
            case 4:
            case 5:
            case 6:
            case 9:
                enqueue( track + 1, event, arg );
                break;
            case 7:
                enqueue( track + 1, event, arg );
                break;
            // Returning to state 3 runs the -2 handler above, which deallocates the Player. A
            // later start request then prefetches again through event 12.
            case 8:
                scheduleNext( track, 3, 0, 0 );
                break;
            case 12:
                enqueue( track + 1, 4, arg );
            }
            break;
        case 5:
            switch( event )
            {
            case 4:
            {
                // The request's packed argument travels as nextArg2, so the entry handler of state
                // 6 receives it.
                scheduleNext( track, 6, 0, arg );
            }
            }
            break;
        case 6:
            switch( event )
            {
            case -3:
            {
                priority = SoundFlags.getPriority( arg );
                loopCount = SoundFlags.getLoopCount( arg );
                int playing = 0;
                for( int iPlayer = 0; iPlayer < instances.length; ++iPlayer )
                {
                    if( (instances[iPlayer] != null) && (instances[iPlayer].isPlaying()) )
                    {
                        ++playing;
                    }
                }
                boolean mayStart;
                // The count includes this player, already in state 6, so playing - 1 > 0 means
                // another player is playing. Among those with priority at most ours, the lowest is
                // sent event 7 via stop() and stops; if every other one is higher, this player
                // yields.
                if( playing - 1 > 0 )
                {
                    MidiPlayer lowest = null;
                    for( int iPlayer = 0; iPlayer < instances.length; ++iPlayer )
                    {
                        // On equal priorities the first one found is kept, since the comparison
                        // with lowest is strict.
                        if( (instances[iPlayer] != null) && (instances[iPlayer] != this) && (!instances[iPlayer].isNotPlaying()) && (instances[iPlayer].priority <= priority) && ((lowest == null) || (instances[iPlayer].priority < lowest.priority)) )
                        {
                            lowest = instances[iPlayer];
                        }
                    }
                    if( lowest == null )
                    {
                        mayStart = false;
                    }
                    else
                    {
                        lowest.stop();
                        mayStart = true;
                    }
                }
                else
                {
                    mayStart = true;
                }
                if( mayStart )
                {
                    player.setLoopCount( loopCount );
                    try
                    {
                        player.start();
                    }
                    catch( MediaException ex )
                    {
                    }
                    // Track 3 starts only after start has been called, so halting and resuming act
                    // on a running Player.
                    setState( track + 1, 7 );
                }
                else
                {
                    // Yielding leaves state 6 with argument 2, so the -2 handler below skips
                    // player.stop, since nothing was started.
                    scheduleNext( track, 5, 2, 0 );
                }
            }
            break;
            case -2:
            {
                releaseState( track + 1 );
                // Argument 1 means the media ended and argument 2 means the start was refused;
                // both leave the Player as it is. Any other exit, such as event 7 or close, stops
                // the Player.
                if( (arg != 1) && (arg != 2) )
                {
                    try
                    {
                        loopCount = 0;
                        player.stop();
                    }
                    catch( Exception ex )
                    {
                    }
                }
                this.priority = Integer.MIN_VALUE;
                this.loopCount = 0;
            }
            break;
            // Both events wait behind the current one on this track, so the player first returns
            // to state 5 and then starts again with the new priority and loop count.
            case 4:
            {
                enqueue( track, 7, 0 );
                enqueue( track, 4, arg );
            }
            break;
            case 5:
            case 6:
                enqueue( track + 1, event, arg );
                break;
            case 7:
                scheduleNext( track, 5, 0, 0 );
                break;
            // For example, with a loop count of 2 the first event 9 leaves 1. The second reaches 0
            // and returns to state 5 with argument 1, so stop is not called on a Player that
            // already reached the end.
            case 9:
            {
                if( loopCount != -1 ) // -1 loops forever
                {
                    if( --loopCount <= 0 )
                    {
                        scheduleNext( track, 5, 1, 0 );
                    }
                }
            }
            }
            break;
        case 7:
            switch( event )
            {
            case 5:
                // Event 5 halts playback by entering state 8; event 6 returns to state 7 with
                // leaving argument 1, and only then does leaving state 8 start the player again.
                scheduleNext( track, 8, 0, 0 );
                break;
            }
            break;
        case 8:
            switch( event )
            {
            // Track 2 stays in state 6, so a stop request or close still goes through the state-6
            // leaving handler. That handler releases this track with argument 0, so the Player is
            // not restarted.
            case -3:
                {
                    try
                    {
                        player.stop();
                    }
                    catch( Exception ex )
                    {
                    }
                }
                break;
            case -2:
                if( arg == 1 )
                {
                    try
                    {
                        player.start();
                    }
                    catch( MediaException ex )
                    {
                    }
                }
                break;
            case 6:
                scheduleNext( track, 7, 1, 0 );
            }
            break;
        }
    }

    // schedules the next transition, performed after the current event has been handled
    private void scheduleNext( final int track, final int nextState, final int arg1, final int arg2 )
    {
        // Only one transition can wait per track. enqueue runs it after the current handler
        // returns and before the next queued event.
        this.pending[track] = true;
        this.nextStates[track] = nextState;
        this.nextArg1[track] = arg1;
        this.nextArg2[track] = arg2;
    }

    public final synchronized void playerUpdate( final Player player, final String event, final Object eventData )
    {
        // Every other Player event is ignored. END_OF_MEDIA becomes event 9, which counts down the
        // loops of track 2 in state 6, and since this method is synchronized, it cannot run while
        // a public call is dispatching.
        if( event.equals( PlayerListener.END_OF_MEDIA ) )
        {
            enqueue( 0, 9, 0 );
        }
    }
}
