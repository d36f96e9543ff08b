/*
 * Shows the soft keyboard for an EditText after a delay. It sleeps on a background thread, then on
 * the UI thread focuses the field and asks the input method to show.
 */
package com.base.common.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class ShowKeyboardTask extends AsyncTask<Void, Void, Void> {
	final int		delay;
	final Context	context;
	final EditText	editText;

	ShowKeyboardTask( final int delay, final Context context, final EditText editText )
	{
		this.delay = delay;
		this.context = context;
		this.editText = editText;
	}

	@Override
	protected Void doInBackground( final Void... voids )
	{
		try
		{
			// The delay is in milliseconds. An interrupt ends the sleep early, and the keyboard is
			// still shown.
			Thread.sleep( this.delay );
		}
		catch( final InterruptedException e )
		{
			// Interruption is ignored
		}
		return null;
	}

	@Override
	protected void onPostExecute( final Void i )
	{
		final InputMethodManager imm = (InputMethodManager) this.context.getSystemService( Context.INPUT_METHOD_SERVICE );
		// Focus is requested first, so that showSoftInput targets the view that now has focus.
		this.editText.requestFocus( );
		imm.showSoftInput( this.editText, InputMethodManager.SHOW_IMPLICIT );
	}
}
