/*
 * Runs a MediaPlayer over the shared MusicActivity.list, driven by broadcasts that
 * ServiceBroadcast maps to play, pause and track-step calls. play loads and starts a track and,
 * whenever the player's audio session changes, attaches a new Visualizer and Equalizer; the
 * Visualizer broadcasts each waveform frame's peak amplitude. When a track ends, mp_play_mode is
 * posted to myHandler as the message code, and that code picks the next track, so the mode
 * broadcast decides how playback goes on. MusicActivity.list must be loaded before any play
 * request, since every track index refers to it.
 */
package com.norrovik.jingcaiyi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.File;

public class LocalService extends Service implements MediaPlayer.OnCompletionListener {
	MediaPlayer mp;
	private Visualizer mVisualizer;  
	private Equalizer mEqualizer;
	ServiceBroadcast sb;
	/**
	 * Last audio session seen by play; resetting mp_idold to 0 forces play to build a new
	 * Visualizer and Equalizer.
	 */
	private int mp_idnew=0;
	private int mp_idold=0;
	private int mp_play_id=0;
	/**
	 * Posted as the message code when a track completes; onCreate starts it at 1, which steps to
	 * the next track and wraps to the first.
	 */
	private int mp_play_mode=0;
	Handler myHandler;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	 
	@Override
	public void onCreate() {
		super.onCreate();
	    mp = new MediaPlayer();
	    mp.setOnCompletionListener(this);
	    mp_play_mode=1;
	    init();
	    myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Log.d("debugaa", "mp play over next");
					mp_play_id++;
					if (mp_play_id >= MusicActivity.list.size())
						mp_play_id = 0;
					play(mp_play_id, -1);
				}else if (msg.what == 2) {
					mp_play_id++;
					if (mp_play_id >= MusicActivity.list.size()){
						mp_play_id = 0;
					}else{
						play(mp_play_id, -1);
					}
				}else if (msg.what == 3) {
					play(mp_play_id, -1);
				}else if (msg.what == 4) {
					mp_play_id++;
					if (mp_play_id >= MusicActivity.list.size())
						mp_play_id = 0;
					play(mp_play_id, -1);
				}else if (msg.what == 5) {
					mp_play_id--;
					if (mp_play_id < 0)
						mp_play_id = MusicActivity.list.size() - 1;
					play(mp_play_id, -1);
				}else if (msg.what == 6) {
					// Math.random() is in [0,1), so the index runs from 0 to size-1.
					mp_play_id=(int) (Math.random()*MusicActivity.list.size());
					play(mp_play_id, -1);
				}
			}
		};
	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.i("Service", "onStartCommand开启前台服务");
		return super.onStartCommand(intent, flags, startId);

	}
	Runnable updateThread=null;
	public void init(){
		IntentFilter inf=new IntentFilter();
		inf.addAction("com.example.easymusic.control.start");
		inf.addAction("com.example.easymusic.control.pause");
		inf.addAction("com.example.easymusic.control.next");
		inf.addAction("com.example.easymusic.control.restart");
		inf.addAction("com.example.easymusic.control.onnext");
		inf.addAction("com.example.easymusic.seekto");
		inf.addAction("com.example.easymusic.control.mode");
		sb=new ServiceBroadcast();
		registerReceiver(sb, inf);
	}
	
    /**
     * When id is not 0, the source is reloaded from list[playid]. When id is 0, playid is never
     * read and the current source is started again; one that is playing goes on.
     */
    private void play(int playid,int id){
	    // Any non-zero id reloads; every caller here passes -1 except the restart broadcast.
	    if (id != 0 && mp.isPlaying()) {
		    mp.stop();  
		}
	    try {
	    	if(id!=0){
				  mp.reset();  
				  try {
	    		  mp.setDataSource(this,
	                          Uri.fromFile(new File(MusicActivity.list.get(playid).url)));
	    		  mp.prepare();
				  } catch (Exception e) {
					  // A track that can't be loaded leaves the player unprepared, so it isn't started.
					  e.printStackTrace();
					  return;
				  }
	    		}
	    	mp_idnew=mp.getAudioSessionId();
	        Log.d("debugaa","ID:"+mp_idnew);
	        // An unchanged session keeps the Visualizer and Equalizer from before, so they are
	        // reused.
	        if(mp_idnew!=mp_idold){
	        	mp_idold=mp_idnew;
				mVisualizer = new Visualizer(mp.getAudioSessionId());
				// Uses the smallest capture size the device supports for each waveform frame.
				mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
				mVisualizer.setDataCaptureListener(
						new Visualizer.OnDataCaptureListener() {
							public void onWaveFormDataCapture(Visualizer v, byte[] bytes,
									int samplingRate) {
								  // Samples are masked to 0..255, so e.g. bytes 0x10 and 0xF0 give
								  // a peak of 240, sent as an int extra.
								  int max_data=0;
								  for(int i=0;i<bytes.length;i++){
									  if(max_data<(bytes[i]&0xff))
										  max_data=bytes[i]&0xff;
								  }

								Intent i = new Intent();
								i.setAction("ti.android.ble.common.ACTION_DATA_MUSIC");
								i.putExtra("ti.android.ble.common.EXTRA_MUSIC_DATA", max_data);
								sendBroadcast(i);

							}

							public void onFftDataCapture(Visualizer arg0, byte[] arg1,
									int arg2) {

							}
						}, Visualizer.getMaxCaptureRate() / 2, true, false);
				if (mEqualizer != null) mEqualizer.release();
				mEqualizer = new Equalizer(0, mp.getAudioSessionId());  
				mEqualizer.setEnabled(true);
				mVisualizer.setEnabled(true);
	        	// Replaces the service's own completion listener set in onCreate, so after the
	        	// first play only this one runs.
	        	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.d("debugaa","mp play over");
						// Zeroed because the Visualizer is released next, so the following play
						// must attach a new one.
						mp_idold=0;
						mVisualizer.release();
						myHandler.sendEmptyMessage(mp_play_mode);
					}
				});
	        }
		} catch (Exception e) {
			 e.printStackTrace();  
		}
		Log.i("Service", "\ufffd\ufffd\ufffd\u05bf\ufffd\ufffd\ufffd");
		mp.start();
		
    }
    /**
     * Releases the Visualizer and clears mp_idold, so resuming through play attaches a new one to
     * the session.
     */
    private void pause(){
    	if(mp!=null){
	    	mp.pause();
		    mp_idold=0;
			if (mVisualizer != null) mVisualizer.release();
	    }
	    System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u047e\ufffd\ufffd\ufffd\u0363");
    }
    private void stop(){
    	if(mp!=null){
	        mp.stop();
	        // Re-prepares after stop so the player can start again from position 0; any failure is
	        // printed and the rest is skipped.
	        try {  
	            mp.prepare();  
	            mVisualizer.setEnabled(false);
			    mp_idold=0;
	            mp.seekTo(0);  
	        } catch (IllegalStateException e) {  
	            e.printStackTrace();  
	        } catch (Exception e) {  
            e.printStackTrace();  
	        }} 
	    System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u047e\ufffd\u0363\u05b9");
	    // Drops a pending code-1 message so a queued wrap-around step does not fire after
	    // stopping.
	    myHandler.removeMessages(1);
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		stop();
		if (myHandler != null) {
			myHandler = null;
		}
		// The receiver was registered in init during onCreate and is removed here.
		unregisterReceiver(sb);
		mp.release();
		if (mVisualizer != null) mVisualizer.release();
		if (mEqualizer != null) mEqualizer.release();
		Log.i("Service", "onDestory\u01f0\u0328\ufffd\ufffd\ufffd\ufffd\u0631\ufffd");
	}
    
    public class ServiceBroadcast extends BroadcastReceiver
    {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("com.example.easymusic.control.start")){
				// The num extra is the list index; a missing extra gives -1.
				mp_play_id=intent.getIntExtra("num", -1);
				play(mp_play_id,-1);
			}else if(action.equals("com.example.easymusic.control.pause")){
				pause();
			}else if(action.equals("com.example.easymusic.control.restart")){
				// Resumes the current source after a pause; mp_play_id keeps its value for later
				// steps.
				play(22,0);
			}
			else if(action.equals("com.example.easymusic.control.next")){
				myHandler.sendEmptyMessage(4);
			}
			else if(action.equals("com.example.easymusic.control.onnext")){
				myHandler.sendEmptyMessage(5);
			}
			else if(action.equals("com.example.easymusic.control.mode")){
				// Only stored, and used at the next track completion as the handler code; a
				// missing extra gives -1, which matches no code, so nothing follows that track.
				mp_play_mode=intent.getIntExtra("mp3mode", -1);
			}
		}
    	
    }

	
	@Override
	public void onCompletion(MediaPlayer mp) {
	
		Log.i("debugaa", "onCompletion +MediaPlayer mp");
		}
	
}
