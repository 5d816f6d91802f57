/*
 * Background loop that plays a requested short sound within about 100 ms, then ignores further
 * requests for six ticks, throttling bursts. request hands the id over through synchronized
 * accessors and volatile flags, and start must be called for run to act.
 */
package app.ui;

public final class TimerThread extends Thread
{
	private int pendingId;
    private volatile boolean hasPending = false;
    private boolean running = true;
    private volatile boolean active;
    private int ticks;

    public TimerThread()
    {
        pendingId = -1;
    }

    public final void request(int id)
    {
        if (active)
        {
            return;
        }
        setPending(id);
        hasPending = true;
        active = true;
        ticks = 0;
    }

    private synchronized int getPending()
    {
        return pendingId;
    }

    private synchronized void setPending(int id)
    {
        pendingId = id;
    }

    public final void run()
    {
        while (running)
        {
            if (hasPending)
            {
                SoundPlayer.playShortSound(getPending());
                hasPending = false;
            }
            if (active)
            {
                ticks++;
                // Six sleeps of 100 ms give roughly 600 ms before request accepts again.
                if (ticks >= 6)
                {
                    active = false;
                }
            }
            try
            {
                sleep(100L);
            }
            catch (Exception exc)
            {
                exc.printStackTrace();
            }
        }
    }
}
