/*
 * Plays sound effects through a fixed array of six MediaPlayer slots held in static fields.
 * getInstance must run once to store the context and create the array; until then, and while
 * soundEnabled is false, playSound does nothing. Each slot creates its player on first use and
 * keeps it for reuse.
 */
package com.engine.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.mr.doodle.momark.Doodle_MoMark;
import com.mr.doodle.momark.R;

public class SoundManager {
   
	private SoundManager(Context context) {
		SoundManager.context = context;
		maxSounds = 6;
		players = new MediaPlayer[6];
	}

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager(Doodle_MoMark.instance);
		}

		return instance;
	}

	public static void stopEffect( int resId ){
		// Acts on slot 4 only, and only while it is playing; the slot is then released and
		// emptied, so the next playSound there creates a fresh player.
		if( players!=null&&players[ 4 ]!=null&&players[ 4 ].isPlaying() ){
			players[ 4 ].stop();
	        players[ 4 ].release();
	        players[ 4 ] = null;
		}
	}
	
	public static void playSound(int resourceId,int loop) {
		if ((players != null) && (soundEnabled)) {
			if (players[resourceId] == null) {
	          // The raw id is a fixed base plus resourceId, one higher for R.raw.opening_sound.
	          if(resourceId == R.raw.opening_sound){
	        	  players[resourceId] = MediaPlayer.create(context, 2130968576 + resourceId + 1);
	          }else{
	        	  players[resourceId] = MediaPlayer.create(context, 2130968576 + resourceId);
	          }
			}
			// A sound that is already playing is left alone rather than restarted; loop -1
			// repeats, and any other value plays once.
			if (!players[resourceId].isPlaying()) {
			  if(loop == -1){
				players[resourceId].setLooping(true);
			  }else{
				players[resourceId].setLooping(false); 
			  }
			  try {
				  players[resourceId].start();
			  } catch (Exception e) {
				  
			  }
			}
		}
	}
	
	private static SoundManager instance;
	private static Context context;
	private static MediaPlayer[] players;
	private static int maxSounds;
	private static final String TAG = SoundManager.class.getName();

	public static boolean soundEnabled = false;
	public static boolean musicEnabled = false;
}
