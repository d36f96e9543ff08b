package com.base.common.tools;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

class TimedTaskHandler extends Handler {
	/**
	 * Message.what of the scheduled tick
	 */
	static final int EXECUTE = 1;

	final TimedTask timer;

	TimedTaskHandler( final TimedTask timedTask )
	{
		timer = timedTask;
	}

	@Override
	public void handleMessage( final Message msg )
	{
		// Locks on the timer so endTime, interval and running are read consistently with other
		// code that holds the same lock.
		synchronized( this.timer )
		{
			// elapsedRealtime is monotonic, so changes to the wall clock do not shift the
			// schedule.
			final long remaining = this.timer.endTime - SystemClock.elapsedRealtime( );
			if( 0 >= remaining )
			{
				// It's now or past time
				this.timer.execute( );
			}
			else
			{
				// It's future
				if( remaining < this.timer.interval )
				{
					// reissue this Message with less time remaining
					this.sendMessageDelayed( this.obtainMessage( EXECUTE ), remaining );
				}
				else
				{
					final long current = SystemClock.elapsedRealtime( );
					// current is taken before the tick so that the time spent in executeAt counts
					// against the next delay.
					this.timer.executeAt( remaining );
					// skip whole intervals already consumed by the tick
					long delta = current + this.timer.interval - SystemClock.elapsedRealtime( );
					// Example: interval 100 and a 250 ms tick give delta -150, then -50, then 50.
					// Missed ticks are skipped, not replayed.
					while( 0 > delta )
					{
						delta = delta + this.timer.interval;
					}
					// Rescheduling happens only while running, so stopping the timer inside
					// executeAt ends the ticks.
					if( this.timer.running )
					{
						// schedule the next tick
						this.sendMessageDelayed( this.obtainMessage( EXECUTE ), delta );
					}
				}
			}
		}
	}
}
