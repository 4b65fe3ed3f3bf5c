/*
 * Loads a click clip and a siren clip into one SoundPool of at most two streams at construction.
 * It plays them on demand at the music-stream volume captured at that time. release frees the pool
 * and sets it to null; later play calls then fail inside their try blocks and are swallowed.
 */
package com.pridelin.flashlight.ctrl;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;

import com.pridelin.flashlight.R;

/**
 * Plays a click sound and a siren sound through a shared SoundPool.
 */
public class SoundEffectHandler extends Handler {
	final String TAG="SoundHandler";
	
	final int MSG_PLAY=100;
	
	final int MSG_STOP=101;
	
	Context context;
	
	SoundPool soundPool;
	
	int clickSoundId;
	
	int loopSoundId;
	
	int streamId;
	
	/**
	 * Read once in the constructor, so later changes to the device's music volume are not picked
	 * up.
	 */
	int volume;
	
	int state;
	
	static Object lock = new Object();
	
	public SoundEffectHandler(Context context){	
		this.context=context;
		
		soundPool=new SoundPool(2,AudioManager.STREAM_MUSIC,0);
		clickSoundId=soundPool.load(this.context, R.raw.btn1, 1);		
		loopSoundId=soundPool.load(this.context, R.raw.siren, 1);	
		
    	state=0;
    	
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);        
        
	}
	
	public void release() {
		if (soundPool!=null){
		     soundPool.release();	
		     soundPool = null;
		}
	}

	public void playClick(){

        try {
            soundPool.play(clickSoundId, volume, volume, 1, 0, 1f);
        }catch(Exception exp){
            LogUtil.log(TAG, "error:" + exp.toString());
        }
    }
	
	/**
	 * Passing true starts the siren with loop count 0 and keeps its stream id. Passing false
	 * pauses the stream from the latest start.
	 */
	public void setPlaying(boolean play) {
        try {
	        if(play){
	        	streamId=soundPool.play(loopSoundId, volume, volume, 1, 0, 1f);
	
	        }else{
	            soundPool.pause(streamId);
	        }
        }
        catch(Exception e){
        }
    }
	
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

}
