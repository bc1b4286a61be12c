/*
 * When audio playback on the main list finishes, sets the button that started it back to the play
 * image; main.playingButton must point at that button.
 */
package com.dalbera.tinyreminders;

import android.media.MediaPlayer;

import com.muse.dsg606.R;

class MainPlaybackCompletionListener implements MediaPlayer.OnCompletionListener
{
	final Main main;

	MainPlaybackCompletionListener( Main main )
	{
		this.main = main;
	}

	@Override
	public void onCompletion( MediaPlayer mp )
	{
		main.playingButton.setImageResource( R.mipmap.img_play_list );
	}
}
