/*
 * Shows a title bar, four device slots, play on/off buttons, a shake icon and a tabbed pager whose
 * pages are the color, balance, kelvin and saturation child fragments. Taps on a slot repaint its
 * round indicator and send an on/off command for device 1 to 4 through MainActivity. The on, off
 * and shake actions choose their MainActivity call from the selected page index, which the
 * indicator's page listener keeps up to date. The indicator views and the shake icon are static,
 * so the static SettingLight methods and yaocance act on whatever views the latest onCreateView
 * found, and they need it to have run first.
 */
package com.norrovik.jingcaiyi.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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
import com.norrovik.jingcaiyi.R;
import com.norrovik.jingcaiyi.util.LogUtil;
import com.viewpagerindicator.TabPageIndicator;

public class ColorFragment extends Fragment {
	private final String TAG = getClass().getSimpleName();
	/**
	 * Static so yaocance can reset the icon from outside; it is null until onCreateView has run.
	 */
	private static ImageView ivRight;
	private ImageView ivAbout;
	private TextView tvTitle;
	private TextView ledName_One, ledName_Two, ledName_Three, ledName_Four;
	private View light1, light2, light3, light4;
	/**
	 * Static so SettingLight1 to SettingLight4 can recolor the indicators; each points at the view
	 * from the latest onCreateView.
	 */
	private static View lightColor1, lightColor2, lightColor3, lightColor4;
	private ImageView ivLightOn, ivLightOff;
	private ViewPager viewPager;
	/**
	 * Index of the selected page, 0 to 3 in the adapter's title order; it starts at 0 and only
	 * onPageSelected changes it.
	 */
	private int ColorFragment_id = 0;
	/**
	 * Scratch value reused in turn for the four device names in onCreateView.
	 */
	private String ledName = null;
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A slot's name is set blank in onCreateView when no device name exists, so taps on it
			// do nothing; otherwise App.lightSelect1 picks the branch, and this handler does not
			// change that flag itself.
			if (v == light1) {
				if (ledName_One.getText().equals("")) {

				} else if (App.lightSelect1) {
					toggleLight(lightColor1, getResources().getColor(R.color.yellow), 0);
					MainActivity.SettingDeviceOnoff((byte) 1, false);

				} else {
					toggleLight(lightColor1, getResources().getColor(R.color.yellow), 1);
					MainActivity.SettingDeviceOnoff((byte) 1, true);

				}
			} else if (v == light2) {
					if (ledName_Two.getText().equals("")) {

					} else if (App.lightSelect2) {
						toggleLight(lightColor2, getResources().getColor(R.color.green), 0);
						MainActivity.SettingDeviceOnoff((byte) 2, false);

					} else {
						toggleLight(lightColor2, getResources().getColor(R.color.green), 1);
						MainActivity.SettingDeviceOnoff((byte) 2, true);

					}
			} else if (v == light3) {
					if (ledName_Three.getText().equals("")) {

					} else if (App.lightSelect3) {
						toggleLight(lightColor3, getResources().getColor(R.color.orange), 0);
						MainActivity.SettingDeviceOnoff((byte) 3, false);

					} else {
						toggleLight(lightColor3, getResources().getColor(R.color.orange), 1);
						MainActivity.SettingDeviceOnoff((byte) 3, true);
						
					}

			} else if (v == light4) {
					if (ledName_Four.getText().equals("")) {

					} else if (App.lightSelect4) {
						toggleLight(lightColor4, getResources().getColor(R.color.purple), 0);
						MainActivity.SettingDeviceOnoff((byte) 4, false);
						
					} else {
						toggleLight(lightColor4, getResources().getColor(R.color.purple), 1);
						MainActivity.SettingDeviceOnoff((byte) 4, true);
					}
			} else if (v == ivLightOn) {
				// The page decides which command is sent: 0 Color, 1 Balance, 2 Kelvin, 3
				// Saturation, with byte 1 for on and byte 2 for off.
				if (ColorFragment_id == 0) {
					MainActivity.Color_onoff((byte) 1);
				} else if (ColorFragment_id == 2) {
					MainActivity.Kelvin_onoff((byte) 1);
				} else if (ColorFragment_id == 3) {
					MainActivity.Saturation_onoff((byte) 1);
				} else if (ColorFragment_id == 1) {
					MainActivity.Balance_onoff((byte) 1);
				}
			} else if (v == ivLightOff) {
				if (ColorFragment_id == 0) {
					MainActivity.Color_onoff((byte) 2);
				} else if (ColorFragment_id == 2) {
					MainActivity.Kelvin_onoff((byte) 2);
				} else if (ColorFragment_id == 3) {
					MainActivity.Saturation_onoff((byte) 2);
				} else if (ColorFragment_id == 1) {
					MainActivity.Balance_onoff((byte) 2);
				}
			} else if (v == ivAbout) {
				// 关于我们
					Intent intent = new Intent(getActivity(), AboutUsActivity.class);
					startActivity(intent);
			} else if (v == ivRight) {
				// While GensorMode is 9 the shake icon ignores taps and App.shake is left as it
				// is.
				if (MainActivity.GensorMode == 9) {
				} else {
					// App.shake is 1 while shake is active, and a second tap resets it to 0. The
					// sensor mode is the page index plus 5, so Color is 5, Balance 6, Kelvin 7 and
					// Saturation 8.
					App.shake++;
					if (App.shake == 1) {
						ivRight.setImageResource(R.drawable.yaoyiyao_selected);
						switch (ColorFragment_id) {
						case 0:
							MainActivity.Init_Sensor(5);
							break;
						case 3:
							MainActivity.Init_Sensor(8);
							break;
						case 1:
							MainActivity.Init_Sensor(6);
							break;
						case 2:
							MainActivity.Init_Sensor(7);
							break;
						default:
							break;
						}
					} else {
						App.shake = 0;
						ivRight.setImageResource(R.drawable.yaoyiyao_normal);
						MainActivity.Clear_Sensor();
					}
				}
			}
		}

	};
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Page 1 re-initialises the balance page, and every other page clears the ball sensor.
			ColorFragment_id = arg0;
			if (ColorFragment_id == 0) {
				MainActivity.Clear_Sensor_BALL();
			}
			if (ColorFragment_id == 1) {
				ColorChildBalanceFragment.BalanceInit();

			}
			if (ColorFragment_id == 2) {
				MainActivity.Clear_Sensor_BALL();
			}
			if (ColorFragment_id == 3) {
				MainActivity.Clear_Sensor_BALL();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.showMessage(TAG + " onCreateView------------");
		View view = inflater.inflate(R.layout.fragment_color, null);
		ivRight = (ImageView) view.findViewById(R.id.iv_right);
		ivAbout = (ImageView) view.findViewById(R.id.iv_left);

		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText("Color circle");

		ivRight.setVisibility(View.VISIBLE);

		ivRight.setImageResource(R.drawable.yaoyiyao_normal);
		ivRight.setOnClickListener(onClickListener);
		// When the view is rebuilt while shake is active, the icon and the sensor mode for the
		// current page are restored through Init_Sensor_Init, with App.shake left unchanged.
		if (App.shake == 1) {
			ivRight.setImageResource(R.drawable.yaoyiyao_selected);
			switch (ColorFragment_id) {
			case 0:
				MainActivity.Init_Sensor_Init(5);
				break;
			case 3:
				MainActivity.Init_Sensor_Init(8);
				break;
			case 1:
				MainActivity.Init_Sensor_Init(6);
				break;
			case 2:
				MainActivity.Init_Sensor_Init(7);
				break;
			default:
				break;
			}
		} else {
			ivRight.setImageResource(R.drawable.yaoyiyao_normal);
		}

		light1 = view.findViewById(R.id.layout_light1);
		light2 = view.findViewById(R.id.layout_light2);
		light3 = view.findViewById(R.id.layout_light3);
		light4 = view.findViewById(R.id.layout_light4);

		ledName_One = (TextView) view.findViewById(R.id.tv_light1);
		ledName_Two = (TextView) view.findViewById(R.id.tv_light2);
		ledName_Three = (TextView) view.findViewById(R.id.tv_light3);
		ledName_Four = (TextView) view.findViewById(R.id.tv_light4);

		lightColor1 = view.findViewById(R.id.light1_color);
		lightColor2 = view.findViewById(R.id.light2_color);
		lightColor3 = view.findViewById(R.id.light3_color);
		lightColor4 = view.findViewById(R.id.light4_color);
		ivLightOn = (ImageView) view.findViewById(R.id.iv_on);
		ivLightOff = (ImageView) view.findViewById(R.id.iv_off);
		// Fragment页面
		MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
		// Swiping is disabled; pages change only through the indicator
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		// The listener is attached to the indicator rather than the pager, which the indicator
		// drives after setViewPager.
		indicator.setOnPageChangeListener(pageChangeListener);
		ivAbout.setOnClickListener(onClickListener);
		light1.setOnClickListener(onClickListener);
		light2.setOnClickListener(onClickListener);
		light3.setOnClickListener(onClickListener);
		light4.setOnClickListener(onClickListener);
		ivLightOn.setOnClickListener(onClickListener);
		ivLightOff.setOnClickListener(onClickListener);
		
		// 设置显示设备id
		ledName = MainActivity.getDeviceMacName(1);
		Log.d("debugaa", "ledName1 = " + ledName);
		// Names up to 8 characters are shown whole. A 12-character name that starts with the
		// checked 8-character prefix keeps only its last four characters (indices 8 to 11), and
		// any other name longer than 8 is cut to its first 8. A null or empty name leaves the slot
		// blank, so the slot ignores taps.
		if (ledName != null && !ledName.equals("")) {
			if (ledName.length() > 8) {
				if (ledName.length() == 12) {
					if (ledName.substring(0, 8).equals("MI-LIGHT")) {
						ledName = ledName.substring(8, 12);
					} else {
						ledName = ledName.substring(0, 8);
					}
				} else {
					ledName = ledName.substring(0, 8);
				}
			}
			ledName_One.setText(ledName);
		} else {
			ledName_One.setText("");
		}

		// Lightid2
		ledName = MainActivity.getDeviceMacName(2);
		Log.d("debugaa", "ledName2 = " + ledName);
		if (ledName != null && !ledName.equals("")) {
			if (ledName.length() > 8) {
				if (ledName.length() == 12) {
					if (ledName.substring(0, 8).equals("MI-LIGHT")) {
						ledName = ledName.substring(8, 12);
					} else {
						ledName = ledName.substring(0, 8);
					}
				} else {
					ledName = ledName.substring(0, 8);
				}
			}
			ledName_Two.setText(ledName);
		} else {
			ledName_Two.setText("");
		}

		// Lightid3
		ledName = MainActivity.getDeviceMacName(3);
		if (ledName != null && !ledName.equals("")) {
			if (ledName.length() > 8) {
				if (ledName.length() == 12) {
					if (ledName.substring(0, 8).equals("MI-LIGHT")) {
						ledName = ledName.substring(8, 12);
					} else {
						ledName = ledName.substring(0, 8);
					}
				} else {
					ledName = ledName.substring(0, 8);
				}
			}
			ledName_Three.setText(ledName);
		} else {
			ledName_Three.setText("");
		}

		// Lightid4
		ledName = MainActivity.getDeviceMacName(4);
		if (ledName != null && !ledName.equals("")) {
			if (ledName.length() > 8) {
				if (ledName.length() == 12) {
					if (ledName.substring(0, 8).equals("MI-LIGHT")) {
						ledName = ledName.substring(8, 12);
					} else {
						ledName = ledName.substring(0, 8);
					}
				} else {
					ledName = ledName.substring(0, 8);
				}
			}
			ledName_Four.setText(ledName);
		} else {
			ledName_Four.setText("");
		}

		// An indicator is painted red only when the device status is 1 and its select flag is set.
		// In every other case it is cleared, and the color passed is then ignored.
		if (MainActivity.getNumStatus(1) == 1) {
			if (App.lightSelect1) {
				toggleLight(lightColor1,Color.RED,1);
			} else {
				toggleLight(lightColor1, getResources().getColor(R.color.yellow), 0);
			}
		} else {
			toggleLight(lightColor1, getResources().getColor(R.color.yellow), 0);
		}
		
		if (MainActivity.getNumStatus(2) == 1) {
			if (App.lightSelect2) {
				toggleLight(lightColor2,Color.RED,1);
			} else {
				toggleLight(lightColor2, getResources().getColor(R.color.green), 0);
			}
		} else {
			toggleLight(lightColor2, getResources().getColor(R.color.green), 0);
		}
		
		if (MainActivity.getNumStatus(3) == 1) {
			if (App.lightSelect3) {
				toggleLight(lightColor3,Color.RED,1);
			} else {
				toggleLight(lightColor3, getResources().getColor(R.color.orange), 0);
			}
		} else {
			toggleLight(lightColor3, getResources().getColor(R.color.orange), 0);
		}		
		
		if (MainActivity.getNumStatus(4) == 1) {
			if (App.lightSelect4) {
				toggleLight(lightColor4,Color.RED,1);
			} else {
				toggleLight(lightColor4, getResources().getColor(R.color.purple), 0);
			}
		} else {
			toggleLight(lightColor4, getResources().getColor(R.color.purple), 0);
		}
		return view;
	}

	/**
	 * Expects the view's background to be a GradientDrawable, otherwise the cast throws. An onoff
	 * of 0 makes it transparent, and any other value fills it with color.
	 */
	private static void toggleLight(View lightColor, int color, int onoff) {
		GradientDrawable bgShape = (GradientDrawable) lightColor.getBackground();
		if (onoff == 0) {
			bgShape.setColor(Color.TRANSPARENT);
		} else {
			bgShape.setColor(color);
		}
	}


	/**
	 * Supplies four pages whose positions match the titles array and the page indices used in the
	 * click handlers.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {

		private String[] titles = { "Color", "Balance", "Kelvin", "Saturation" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside 0 to 3 would return null, but getCount limits the pager to those
			// four.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new ColorChildColorFragment();
				break;
			case 1:
				fragment = new ColorChildBalanceFragment();
				break;
			case 2:
				fragment = new ColorChildKelvinFragment();
				break;
			case 3:
				fragment = new ColorChildSaturationFragment();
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

	public void ServiceRight() {
	}

	/**
	 * Repaints indicator 1 only when device 1 has status 1 and is selected; otherwise it does
	 * nothing. The static view must already be set by onCreateView. The other three methods follow
	 * the same rule.
	 */
	public static void SettingLight1(int color) {

		if (MainActivity.getNumStatus(1) == 1) {
			if (App.lightSelect1) {
				toggleLight(lightColor1, color, 1);
			}
		}
	}

	public static void SettingLight2(int color) {
		if (MainActivity.getNumStatus(2) == 1) {
			if (App.lightSelect2) {
				toggleLight(lightColor2, color, 1);
			}
		}
	}

	public static void SettingLight3(int color) {

		
		if (MainActivity.getNumStatus(3) == 1) {
			if (App.lightSelect3) {
				toggleLight(lightColor3, color, 1);
			}
		}
	}

	public static void SettingLight4(int color) {

		if (MainActivity.getNumStatus(4) == 1) {
			if (App.lightSelect4) {
				toggleLight(lightColor4, color, 1);
			}
		}
	}

	/**
	 * Only resets the icon. App.shake and the sensor state are not touched.
	 */
	public static void yaocance() {
		ivRight.setImageResource(R.drawable.yaoyiyao_normal);
	}

	@Override
	public void onDestroy() {
		// Clears the ball sensor when this fragment is destroyed, matching what page changes do
		// for pages 0, 2 and 3.
		MainActivity.Clear_Sensor_BALL();
		super.onDestroy();
	}

}
