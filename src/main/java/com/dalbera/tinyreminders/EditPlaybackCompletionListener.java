/*
 * When playback ends on the edit screen, simulates a tap on its stop button so the same stop
 * handling runs as for a user tap.
 */
package com.dalbera.tinyreminders;

import android.media.MediaPlayer;

import com.muse.dsg606.R;

class EditPlaybackCompletionListener implements MediaPlayer.OnCompletionListener
{
	final Edit edit;

	EditPlaybackCompletionListener( Edit edit )
	{
		this.edit = edit;
	}

	@Override
	public void onCompletion( MediaPlayer mp )
	{
		edit.onClick( edit.findViewById( R.id.btnStop ) );
	}
}
