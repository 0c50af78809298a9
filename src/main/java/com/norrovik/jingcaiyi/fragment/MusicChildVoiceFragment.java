/*
 * Records from the microphone on a worker thread, turns each block's peak loudness into a 0–255
 * level, and sends that level out through MainActivity.Voice_Send while a ring view and a running
 * clock show progress. A switch click starts or stops the recording by setting the shared
 * isRecording flag, which the record loop polls. A once-a-second Timer and the record loop both
 * post messages to one Handler, so text and ring updates are made in handleMessage rather than on
 * the timer or recording thread. The views are static so that init_Button can reset the switch
 * from outside, but only after onCreateView has set them.
 */
package com.norrovik.jingcaiyi.fragment;

import android.app.Fragment;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovik.jingcaiyi.MainActivity;
import com.norrovik.jingcaiyi.R;
import com.norrovik.jingcaiyi.util.LogUtil;
import com.norrovik.jingcaiyi.view.RingView;

import java.util.Timer;
import java.util.TimerTask;

public class MusicChildVoiceFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
	/**
	 * Sample rate in Hz used for every AudioRecord built here, paired with mono 16-bit PCM below.
	 */
	static int frequency = 8000;
	static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

	int minBufferSize;
	public AudioRecord audioRecord;
	private static ImageView ivSwitch;
	private static View switchView;
	private static RingView ringView;
	/**
	 * Written by the click listener and read by the record loop and the clock tick; clearing it
	 * lets the loop finish its current pass and then stop.
	 */
	public static boolean isRecording = false;
	
	private int second =0 ,minute = 0 ,hour = 0;
	public TextView tv_time;
	/**
	 * Last scaled peak level, written by the record thread and read by the handler for the ring
	 * animation.
	 */
	private int Voice_Data = 0;
	private byte voiceEnable = 0;
	
	/**
	 * Click counter used as a two-state toggle: 1 means on, and any further click resets it to 0.
	 */
	public static int voicebutton = 0;
	private Timer timer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LogUtil.showMessage(TAG + " onCreateView------------");
		View view = inflater.inflate(R.layout.view_music_voice, null);

		switchView = view.findViewById(R.id.layout_switch);
		ringView = (RingView) view.findViewById(R.id.ringView);

		ivSwitch = (ImageView) view.findViewById(R.id.iv_switch);

		ivSwitch.setOnClickListener(onClickListener);
		switchView.setOnClickListener(onClickListener);
		
		tv_time = (TextView)view.findViewById(R.id.tv_time);

		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ivSwitch
				.getLayoutParams();

			// The view always starts in the off state: off background with the knob aligned right.
			switchView.setBackgroundResource(R.drawable.off_btn);
			param.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
			param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		minBufferSize = AudioRecord.getMinBufferSize(frequency,
    			channelConfiguration, audioEncoding);
    	// This recorder is only a placeholder; RecordThread releases it and builds its own before
    	// reading.
    	audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                frequency,
                channelConfiguration, 
                audioEncoding,
                minBufferSize);
    	Log.d("debuga", "minBufferSize = "+minBufferSize);
		TimerTask task = new TimerTask() {

            public void run() {

                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };

        timer = new Timer();
        // First tick after one second, then every second until onDestroyView cancels the timer.
        timer.schedule(task, 1000, 1000);
        
        Log.d("debug", "voice init----");
		return view;
	}


	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (isRecording) {
					// Seconds carry into minutes and minutes into hours, for example 00:00:59
					// becomes 00:01:00, and hours wrap back to 0 after 23.
					second++;
					if (second > 59) {
						second = 0;
						minute++;
						if (minute > 59) {
							minute = 0;
							hour++;
							if (hour > 23) {
								hour = 00;
							}
						}
					}
					// Each field is padded to two digits by printing its tens and units apart, so
					// hour 7 shows as 07.
					tv_time.setText(hour/10+""+hour%10+":"+minute/10+""
							+minute%10+":"+second/10+""+second%10);
				} else {
					// While stopped, every tick holds the clock at zero.
					second = 0;
					minute = 0;
					hour = 0;
					tv_time.setText("00:00:00");
				}
				break;
			case 2:
				ringView.startRingAnim((int) (1.411764705882353 * Voice_Data));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	class RecordThread implements Runnable {
        public void run() {
        	// The buffer is sized from minBufferSize as it stands before the recompute on the next
        	// line.
        	short[] buffer = new short[minBufferSize];
        	int adata = 0;
        	minBufferSize = AudioRecord.getMinBufferSize(frequency,
                	channelConfiguration, audioEncoding);
        	audioRecord.release();
        	audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    frequency,
                    channelConfiguration, 
                    audioEncoding,
                    minBufferSize);
        	Log.d("debuga", "minBufferSize = "+minBufferSize);
        	Log.d("debuga", "audioRecord = "+audioRecord);
        	audioRecord.startRecording();
        	while (isRecording) {
        		// res is the number of samples actually read, so only those are scanned for the
        		// peak.
        		int res = audioRecord.read(buffer, 0, minBufferSize);
        		for(int i=0; i<res; i++)  
                {  
        			if(adata < Math.abs(buffer[i]))  
                    {  
        				adata = Math.abs(buffer[i]);              
                    }  
         
                }  
        		// scale the peak amplitude (0..32768) to 0..255
        		Log.d("debugaa", "value max = "+(int)(adata*0.007781982421875));
        		// For example, a peak of 16384 gives 127.5, truncated to 127.
        		Voice_Data = (int)(adata*0.007781982421875);
        		MainActivity.Voice_Send((byte)Voice_Data, voiceEnable, (byte)4);
        		// The peak is reset so each block's level stands on its own.
        		adata = 0;
        		try {
        			// About a 20 ms pause between blocks, which paces the sends and the ring
        			// updates.
        			Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        		Message message = new Message();
                message.what = 2;
                
                handler.sendMessage(message);
        	}
        	
        	// Reached only after isRecording goes false; the recorder is stopped and released
        	// here.
        	audioRecord.stop();
        	audioRecord.release();
        }
    }

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Thread rThread = null;
			if (v == ivSwitch || v == switchView) {
				++voicebutton;
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ivSwitch
						.getLayoutParams();
				if(voicebutton == 1){ 
					// 更换各种值，然后命令变化
					switchView.setBackgroundResource(R.drawable.on_btn);
					param.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					isRecording = true;
					voiceEnable = 0x01;
					// A new recording thread starts on every switch-on; it runs until the next
					// switch-off.
					rThread = new Thread(new RecordThread());
					rThread.start();
					Log.d("debuga", "voiceThread---start");
				}
				else{
					voicebutton = 0;
					switchView.setBackgroundResource(R.drawable.off_btn);
					param.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
					param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);	
					isRecording = false;
					// Passed as the enable argument of each Voice_Send call the record thread
					// makes.
					voiceEnable = 0x02;
					second = 0;
					minute = 0;
					hour = 0;
					tv_time.setText("00:00:00");
					ringView.startRingAnim(0);
					Log.d("debuga", "voiceThread---stop");
				}
				
				// Layout parameter changes take effect only once they are set back on the knob.
				ivSwitch.setLayoutParams(param);
			}
			
		}

	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the per-second ticks so no clock messages arrive after the view is gone.
		timer.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("debuga","onDestroy");
	}
	/**
	 * Relies on onCreateView having set the static views; it returns the switch to off and zeroes
	 * the ring without touching isRecording.
	 */
	public static void init_Button(){
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ivSwitch
				.getLayoutParams();
		switchView.setBackgroundResource(R.drawable.off_btn);
		param.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivSwitch.setLayoutParams(param);
		voicebutton = 0;
		
		ringView.stopRingAnim();
		ringView.startRingAnim(0);
	}
	

}
