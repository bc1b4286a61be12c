/*
 * Completion handler that frees a MediaPlayer's resources as soon as its playback ends, so that
 * player cannot be started again.
 */
package com.dalbera.tinyreminders;

import android.media.MediaPlayer;

class NotifPlaybackListener implements MediaPlayer.OnCompletionListener
{
	final Notif notif;

	NotifPlaybackListener( Notif notif )
	{
		this.notif = notif;
	}

	@Override
	public void onCompletion( MediaPlayer mp )
	{
		mp.release();
	}
}
