/*
 * Shows a music and voice-control screen for up to four lights. onCreateView labels each light
 * from MainActivity's device names and paints its indicator from its status, then sets up a
 * two-page pager and starts a thread that moves through hues once per second. That thread writes
 * the shared color field and signals dynamicHandler, which repaints every online, selected light
 * through the static SettingLight methods. MusicFragment_id records the current page and decides
 * whether the on/off buttons and shake mode target the music or the voice feature, while App.shake
 * and App.lightSelect1..4 hold state beyond this fragment.
 */
package com.norrovik.jingcaiyi.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovik.jingcaiyi.AboutUsActivity;
import com.norrovik.jingcaiyi.App;
import com.norrovik.jingcaiyi.MainActivity;
import com.norrovik.jingcaiyi.MusicActivity;
import com.norrovik.jingcaiyi.R;
import com.norrovik.jingcaiyi.util.LogUtil;
import com.viewpagerindicator.TabPageIndicator;

public class MusicFragment extends Fragment {
	private final String TAG = getClass().getSimpleName();
	private TextView tvTitle;
	private ImageView ivLeft, ivRight;
	private ViewPager viewPager;
	private View light1, light2, light3, light4;
	/**
	 * Static so the static SettingLight methods can reach them; they always refer to the views of
	 * the most recently created layout.
	 */
	private static View lightColor1, lightColor2, lightColor3, lightColor4;
	private ImageView ivLightOn, ivLightOff;
	private TextView ledName_One, ledName_Two, ledName_Three, ledName_Four;
	/**
	 * 0 is the music page and 1 the voice page; only onPageSelected changes it.
	 */
	private int MusicFragment_id = 0;
	private String ledName = null;
	private Handler dynamicHandler;
	/**
	 * The colour thread loops while this is true; onDestroy clears it.
	 */
	private boolean running = true;
	/**
	 * Written by the colour thread and read by dynamicHandler on the main thread.
	 */
	private int color = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.showMessage(TAG + " onCreateView------------");
		View view = inflater.inflate(R.layout.fragment_music, null);
		ivLeft = (ImageView) view.findViewById(R.id.iv_left);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		ivRight = (ImageView) view.findViewById(R.id.iv_right);
		tvTitle.setText("Music");
		ivRight.setVisibility(View.VISIBLE);
		ivRight.setImageResource(R.drawable.yaoyiyao_normal);
		ivRight.setOnClickListener(onClickListener);
		light1 = view.findViewById(R.id.layout_light1);
		light2 = view.findViewById(R.id.layout_light2);
		light3 = view.findViewById(R.id.layout_light3);
		light4 = view.findViewById(R.id.layout_light4);
		lightColor1 = view.findViewById(R.id.light1_color);
		lightColor2 = view.findViewById(R.id.light2_color);
		lightColor3 = view.findViewById(R.id.light3_color);
		lightColor4 = view.findViewById(R.id.light4_color);
		ivLightOn = (ImageView) view.findViewById(R.id.iv_on);
		ivLightOff = (ImageView) view.findViewById(R.id.iv_off);

		// Shake mode survives view recreation through App.shake. Sensor mode 2 goes with the
		// music page and 3 with the voice page.
		if (App.shake == 1) {
			ivRight.setImageResource(R.drawable.yaoyiyao_selected);
			if (MusicFragment_id==0) {
				MainActivity.Init_Sensor_Init(2);
			}
			else {
				MainActivity.Init_Sensor_Init(3);
			}
		}
		else {
			ivRight.setImageResource(R.drawable.yaoyiyao_normal);
		}

		ledName_One = (TextView) view.findViewById(R.id.tv_light1);
		ledName_Two = (TextView) view.findViewById(R.id.tv_light2);
		ledName_Three = (TextView) view.findViewById(R.id.tv_light3);
		ledName_Four = (TextView) view.findViewById(R.id.tv_light4);
		
		// Long names are cut to fit the label: "MI-LIGHT1234" (12 characters, prefix matches)
		// becomes "1234", a 10-character name keeps its first 8, and names of 8 or fewer stay
		// whole. An empty label later makes clicks on that light do nothing.
		ledName = MainActivity.getDeviceMacName(1);
		Log.d("debugaa", "ledName1 = "+ledName);
		if (ledName!=null && !ledName.equals("")) {
			if (ledName.length()>8) {
				if (ledName.length()==12) {
					if (ledName.substring(0, 8).equals("MI-LIGHT")) {
						ledName = ledName.substring(8, 12);
					}
					else {
						ledName = ledName.substring(0, 8);
					}
				}
				else {
					ledName = ledName.substring(0, 8);
				}
			}
			ledName_One.setText(ledName);
		}
		else {
			ledName_One.setText("");
		}
		
		ledName = MainActivity.getDeviceMacName(2);
		Log.d("debugaa", "ledName2 = "+ledName);
		if (ledName!=null && !ledName.equals("")) {
			if (ledName.length()>8) {
				if (ledName.length()==12) {
					if (ledName.substring(0, 8).equals("MI-LIGHT")) {
						ledName = ledName.substring(8, 12);
					}
					else {
						ledName = ledName.substring(0, 8);
					}
				}
				else {
					ledName = ledName.substring(0, 8);
				}
			}
			ledName_Two.setText(ledName);
		}
		else {
			ledName_Two.setText("");
		}
		
		ledName = MainActivity.getDeviceMacName(3);
		if (ledName!=null && !ledName.equals("")) {
			if (ledName.length()>8) {
				if (ledName.length()==12) {
					if (ledName.substring(0, 8).equals("MI-LIGHT")) {
						ledName = ledName.substring(8, 12);
					}
					else {
						ledName = ledName.substring(0, 8);
					}
				}
				else {
					ledName = ledName.substring(0, 8);
				}
			}
			ledName_Three.setText(ledName);
		}
		else {
			ledName_Three.setText("");
		}
		
		ledName = MainActivity.getDeviceMacName(4);
		if (ledName!=null && !ledName.equals("")) {
			if (ledName.length()>8) {
				if (ledName.length()==12) {
					if (ledName.substring(0, 8).equals("MI-LIGHT")) {
						ledName = ledName.substring(8, 12);
					}
					else {
						ledName = ledName.substring(0, 8);
					}
				}
				else {
					ledName = ledName.substring(0, 8);
				}
			}
			ledName_Four.setText(ledName);
		}
		else {
			ledName_Four.setText("");
		}
		
		// A light is painted in its colour only when its status is 1 and it is selected in App;
		// every other case paints it transparent.
		if (MainActivity.getNumStatus(1)==1) {
			if (App.lightSelect1) {
				toggleLight(lightColor1, getResources().getColor(R.color.yellow), 1);
			}
			else {
				toggleLight(lightColor1, getResources().getColor(R.color.yellow), 0);
			}
		}
		else {
			toggleLight(lightColor1, getResources().getColor(R.color.yellow), 0);
		}
		if (MainActivity.getNumStatus(2)==1) {
			if (App.lightSelect2) {
				toggleLight(lightColor2, getResources().getColor(R.color.green), 1);
			}
			else {
				toggleLight(lightColor2, getResources().getColor(R.color.green), 0);
			}
		}
		else {
			toggleLight(lightColor2, getResources().getColor(R.color.green), 0);
		}
		if (MainActivity.getNumStatus(3)==1) {
			if (App.lightSelect3) {
				toggleLight(lightColor3, getResources().getColor(R.color.orange), 1);
			}
			else {
				toggleLight(lightColor3, getResources().getColor(R.color.orange), 0);
			}
		}
		else {
			toggleLight(lightColor3, getResources().getColor(R.color.orange), 0);
		}
		if (MainActivity.getNumStatus(4)==1) {
			if (App.lightSelect4) {
				toggleLight(lightColor4, getResources().getColor(R.color.purple), 1);
			}
			else {
				toggleLight(lightColor4, getResources().getColor(R.color.purple), 0);
			}
		}
		else {
			toggleLight(lightColor4, getResources().getColor(R.color.purple), 0);
		}
		
		MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
		// Consuming every touch blocks swiping, so pages change only through the tab indicator.
		viewPager.setOnTouchListener(new View.OnTouchListener(){
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			        return true;
			    }
		});
		
		TabPageIndicator indicator = (TabPageIndicator) view
				.findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(pageChangeListener);
		
		ivLeft.setOnClickListener(onClickListener);
		light1.setOnClickListener(onClickListener);
		light2.setOnClickListener(onClickListener);
		light3.setOnClickListener(onClickListener);
		light4.setOnClickListener(onClickListener);
		ivLightOn.setOnClickListener(onClickListener);
		ivLightOff.setOnClickListener(onClickListener);
		
		// Step through the hue wheel once per second and push the colour to the active lights
		new Thread(){
			@Override
			public void run() {
				running = true;
				int i = 0;
				byte[] rgb = new byte[3];
				while(running){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					i+=15;
					// At i == 0 and i == 255 no segment below matches, because the first range
					// needs i > 0 and the last i < 255, so rgb keeps its previous values for that
					// tick.
					if(i>255){
						i=0;
					}
					if(i>0&&i<42){
						rgb[0] = (byte)0xff;
						// Example: i = 30 gives green 255*30/42 = 182.1, truncated to 182, so the
						// colour is red 255, green 182, blue 0.
						rgb[1] = (byte)(255d*i/42);
						rgb[2] = (byte)0;
					}
					if(i>=42&&i<84){
						// Example: i = 45 gives red 255 - 255*3/42 = 236.8, truncated to 236, with
						// green at 255.
						rgb[0] = (byte)(255d-255d*(i-42)/42);
						rgb[1] = (byte)0xff;
						rgb[2] = (byte)0;
					}
					if(i>=84&&i<126){
						rgb[0] = (byte)0;
						rgb[1] = (byte)0xff;
						rgb[2] = (byte)(255d*(i-84)/42);
					}
					if(i>=126&&i<168){
						rgb[0] = (byte)0;
						rgb[1] = (byte)(255d-255d*(i-126)/42);
						rgb[2] = (byte)0xff;
					}
					if(i>=168&&i<210){
						rgb[0] = (byte)(255d*(i-168)/42);
						rgb[1] = (byte)0;
						rgb[2] = (byte)0xff;
					}
					if(i>=210&&i<255){
						rgb[0] = (byte)0xff;
						rgb[1] = (byte)0;
						rgb[2] = (byte)(255d-255d*(i-210)/42);
					}
					// Packs an opaque ARGB int; the & 0xff undoes the sign extension of bytes
					// above 127, so 236 stays 0xEC and is not read as negative.
					color = 0xff << 24;  
					color = color |((rgb[0] & 0xff) << 16);  
					color = color |((rgb[1] & 0xff) << 8);  
					color = color |(rgb[2] & 0xff);
					// dynamicHandler is assigned just after the thread starts, and the first send
					// comes only after the initial one-second sleep.
					dynamicHandler.sendEmptyMessage(0x05);
				}
			}
		}.start();
		// The no-argument Handler binds to the calling thread's Looper, here the main thread, so
		// handleMessage may touch views.
		dynamicHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				// Each SettingLight call recolours only a light that is online and selected, so
				// unselected lights stay transparent.
				SettingLight1(color);
				SettingLight2(color);
				SettingLight3(color);
				SettingLight4(color);
				super.handleMessage(msg);
			}
		};
		
		return view;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == light1) {
				// Lights with an empty label have no device name and are ignored. Otherwise the
				// indicator flips according to App.lightSelect1 and the matching on/off command
				// goes out with channel byte 1 to 4.
				if (!ledName_One.getText().equals("")) {
					if (App.lightSelect1) {
						toggleLight(lightColor1, getResources().getColor(R.color.yellow), 0);
						MainActivity.SettingDeviceOnoff((byte) 0x01, false);
					} else {
						toggleLight(lightColor1, getResources().getColor(R.color.yellow), 1);
						MainActivity.SettingDeviceOnoff((byte) 0x01, true);
					}
				}
			} else if (v == light2) {
				if (!ledName_Two.getText().equals("")) {
					if (App.lightSelect2) {
						toggleLight(lightColor2, getResources().getColor(R.color.green), 0);
						MainActivity.SettingDeviceOnoff((byte) 0x02, false);
					} else {
						toggleLight(lightColor2, getResources().getColor(R.color.green), 1);
						MainActivity.SettingDeviceOnoff((byte) 0x02, true);
					}
				}
			} else if (v == light3) {
				if (!ledName_Three.getText().equals("")) {
					if (App.lightSelect3) {
						toggleLight(lightColor3, getResources().getColor(R.color.orange), 0);
						MainActivity.SettingDeviceOnoff((byte) 0x03, false);
					} else {
						toggleLight(lightColor3, getResources().getColor(R.color.orange), 1);
						MainActivity.SettingDeviceOnoff((byte) 0x03, true);
					}
				}
			} else if (v == light4) {
				if (!ledName_Four.getText().equals("")) {
					if (App.lightSelect4) {
						toggleLight(lightColor4, getResources().getColor(R.color.purple), 0);
						MainActivity.SettingDeviceOnoff((byte) 0x04, false);
					} else {
						toggleLight(lightColor4, getResources().getColor(R.color.purple), 1);
						MainActivity.SettingDeviceOnoff((byte) 0x04, true);
					}
				}
			} else if (v == ivLightOn){
				// Both buttons send 1 for on and 2 for off, to the music or the voice feature
				// chosen by the current page.
				if (MusicFragment_id==0) {
					MainActivity.Music_onoff((byte)1);
				}
				else {
					MainActivity.Voice_onoff((byte)1);
				}
			}  else if (v == ivLightOff){
				if (MusicFragment_id==0) {
					MainActivity.Music_onoff((byte)2);
				}
				else {
					MainActivity.Voice_onoff((byte)2);
				}
			} else if (v == ivLeft) {
				Intent intent = new Intent(getActivity(),
						AboutUsActivity.class);
				startActivity(intent);
			} else if (v == ivRight) {
				// 启动或停止摇一摇
				App.shake++;
				if (App.shake == 1) {
					ivRight.setImageResource(R.drawable.yaoyiyao_selected);
					if (MusicFragment_id==0) {
						MainActivity.Init_Sensor(2);
					}
					else {
						MainActivity.Init_Sensor(3);
					}
				} else {
					App.shake = 0;
					ivRight.setImageResource(R.drawable.yaoyiyao_normal);
					MainActivity.Clear_Sensor();
				}
			}
		}
	};

	/**
	 * onoff 0 paints the fill transparent; any other value paints colorIndex. The
	 * view's background must be a GradientDrawable, or the cast throws.
	 */
	private static void toggleLight(View lightColor, int colorIndex, int onoff) {
		GradientDrawable bgShape = (GradientDrawable) lightColor.getBackground();
		if (onoff == 0) {
			bgShape.setColor(Color.TRANSPARENT);
		} else {
			bgShape.setColor(colorIndex);
		}
	}

	/**
	 * Like toggleLight, but also stores the on or off state as a Boolean tag on the view.
	 */
	private void openLight(View lightColor, int colorIndex) {
		GradientDrawable bgShape = (GradientDrawable) lightColor.getBackground();
		bgShape.setColor(colorIndex);
		lightColor.setTag(true);
	}

	private void closeLight(View lightColor) {
		GradientDrawable bgShape = (GradientDrawable) lightColor.getBackground();
		bgShape.setColor(Color.TRANSPARENT);
		lightColor.setTag(false);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			Log.d("debugaa", "onPageSelected" + arg0);
			
			ivRight.setImageResource(R.drawable.yaoyiyao_normal);
			if (App.shake == 1) {
				App.shake = 0;
				MainActivity.Clear_Sensor();
			}
			MusicFragment_id = arg0;
			// Switching to the music page while the voice page is recording resets its button and
			// recording flag.
			if(arg0==0&&MusicChildVoiceFragment.isRecording){
				MusicChildVoiceFragment.init_Button();
				MusicChildVoiceFragment.isRecording = false;
				
			}
			// Switching to the voice page while a music list exists resets the music page and
			// broadcasts the pause action, so playback does not continue behind voice control.
			if (arg0==1&&MusicActivity.list!=null) {
				MusicChildMusicFragment.musicInit();
				Intent i = new Intent();
    			i.setAction("com.example.easymusic.control.pause");
    			getActivity().sendBroadcast(i);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Has two pages, music and voice control; getCount comes from titles, so titles and the cases
	 * in getItem must stay in step, and getItem returns null for any other position.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		private String[] titles = { "Music", "Voice Control" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment fragment = null;
			switch (pos) {
			case 0:
				fragment = new MusicChildMusicFragment();
				break;
			case 1:
				fragment = new MusicChildVoiceFragment();
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
	
	public void ServiceRight(){
		
	}
	
	@Override
	public void onDestroy() {
		Log.d("debugaa", "onDestroy");
		// Pauses music and clears the voice recording state so that static flags do not outlive
		// this fragment.
		if (MusicActivity.list!=null) {
			Intent i = new Intent();
			i.setAction("com.example.easymusic.control.pause");
			getActivity().sendBroadcast(i);
		}
		if (MusicChildVoiceFragment.isRecording) {
			MusicChildVoiceFragment.isRecording = false;
			MusicChildVoiceFragment.voicebutton = 0;
		}
		// The colour thread sees this only after its current sleep ends, so it may send one more
		// message after destruction.
		running = false;
		super.onDestroy();
	}
	
	/**
	 * Static so code without a fragment instance can recolour a light, provided its status is 1
	 * and App.lightSelect1 is set.
	 */
	public static void SettingLight1(int color){
		if (MainActivity.getNumStatus(1)==1 && App.lightSelect1) {
			toggleLight(lightColor1, color, 1);
		}
	}
	
	public static void SettingLight2(int color){
		if (MainActivity.getNumStatus(2)==1 && App.lightSelect2) {
			toggleLight(lightColor2, color, 1);
		}
	}
	
	public static void SettingLight3(int color){
		if (MainActivity.getNumStatus(3)==1 && App.lightSelect3) {
			toggleLight(lightColor3, color, 1);
		}
	}
	
	public static void SettingLight4(int color){
		if (MainActivity.getNumStatus(4)==1 && App.lightSelect4) {
			toggleLight(lightColor4, color, 1);
		}
	}
}
