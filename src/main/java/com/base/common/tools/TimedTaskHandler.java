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
		synchronized( this.timer )
		{
			final long delay = this.timer.period - SystemClock.elapsedRealtime( );
			if( 0 >= delay )
			{
				// It's now or past time
				this.timer.execute( );
			}
			else
			{
				// It's future
				if( delay < this.timer.delay )
				{
					// reissue this Message with less time remaining
					this.sendMessageDelayed( this.obtainMessage( EXECUTE ), delay );
				}
				else
				{
					final long current = SystemClock.elapsedRealtime( );
					this.timer.executeAt( delay );
					// skip whole intervals already consumed by the tick
					long delta = current + this.timer.delay - SystemClock.elapsedRealtime( );
					while( 0 > delta )
					{
						delta = delta + this.timer.delay;
					}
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
