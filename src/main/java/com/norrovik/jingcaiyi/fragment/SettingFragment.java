/*
 * Lists the saved LED devices with their connection state and lets the user scan for new ones over
 * Bluetooth LE, connect, rename, change their four-character codes and delete them. onCreateView
 * loads the records from dbData into `list`. Each later change (scan hits posted through
 * myHandler, connect and disconnect callbacks from App, edits and deletions) mutates that same
 * list and then calls notifyDataSetChanged on the adapter. Every connect path walks MainActivity
 * slots 1 to 4, taking the first empty slot or stopping at the slot that already holds the MAC.
 * The flags scan_start_off, scan_boolean and del_boolean keep scans and row clicks from
 * overlapping.
 */
package com.norrovik.jingcaiyi.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovik.jingcaiyi.AboutUsActivity;
import com.norrovik.jingcaiyi.App;
import com.norrovik.jingcaiyi.MainActivity;
import com.norrovik.jingcaiyi.R;
import com.norrovik.jingcaiyi.bluetooth.BluetoothLeService;
import com.norrovik.jingcaiyi.bluetooth.Conversion;
import com.norrovik.jingcaiyi.domain.Light;
import com.norrovik.jingcaiyi.leddevice.LedDevice;
import com.norrovik.jingcaiyi.leddevice.dbData;
import com.norrovik.jingcaiyi.util.ActivityUtil;
import com.norrovik.jingcaiyi.util.LogUtil;
import com.norrovik.jingcaiyi.view.MyLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SettingFragment extends Fragment implements App.OnDeviceConnectListener {
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Request code for the enable-Bluetooth prompt, matched in onActivityResult, where a cancelled
	 * prompt finishes the host activity.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	private TextView tvTitle;
	private ImageView ivAbout;
	private ImageView ivSearch;
	private MyLayout myLayout;
	private ListView listView;
	private LightAdapter adapter;
	/**
	 * The same list object is passed to LightAdapter, so adds and removes made here show up once
	 * notifyDataSetChanged is called.
	 */
	private List<Light> list = new ArrayList<Light>();
	/**
	 * Set to 1 only while a scan window is open; onLeScan drops results unless it is 1, so
	 * resetting it to 0 discards callbacks that arrive late.
	 */
	private int scan_start_off = 0;
	/**
	 * True for the whole five-second scan window, so a second tap on the search icon cannot start
	 * an overlapping scan.
	 */
	private boolean scan_boolean = false;
	/**
	 * True while a row click's delayed connect runnable is pending, so repeated taps are ignored;
	 * the delete button also checks it.
	 */
	private boolean del_boolean = false;
	private App mApplication;
	private BluetoothAdapter mBluetoothAdapter;
	private dbData deviceService;
	private ArrayList<LedDevice> devices;

	/**
	 * Bound to the looper of the thread that constructs the fragment. What 1 carries a scanned
	 * Light from onLeScan. What 2 is sent from a Timer thread by ServiceRightDelayed and
	 * reconnects saved devices.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte connectCount;
			switch (msg.what) {
			case 1: {
				list.add((Light) msg.obj);
				adapter.notifyDataSetChanged();
				Log.d("debuga", "handleMessage");
				break;
			}
			case 2: {
				devices = deviceService.getMyDevices();
				if (devices != null) {
					// The loop counter is 1-based, so each access uses i - 1.
					for (int i = 1; i <= devices.size(); i++) {
						// Only records whose stored status is 1 are reconnected; editStatus sets
						// that value when a device is connected from this screen.
						if (devices.get(i - 1).status == 1) {
							try {
								// The 200 ms pause runs on the handler's own thread before each
								// reconnect.
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Example: slot 1 holds device A and slot 2 is empty. Device B fails
							// the checks on slot 1, finds slot 2 null and is connected there.
							// Device A stops at slot 1 without a new connect. When all four slots
							// hold other MACs, nothing happens.
							for (connectCount = 1; connectCount < 5; connectCount++) {
								String device = MainActivity
										.getDeviceMac(connectCount);
								if (device == null) {
									Log.d("debugaa", "null=== connect count = "
											+ connectCount);
									MainActivity.connectDeviceMac(
											devices.get(i - 1).mac,
											devices.get(i - 1).devicenum,
											connectCount);
									MainActivity.SettingMacName(
											devices.get(i - 1).mac,
											devices.get(i - 1).name);
									break;
								}
								if (devices.get(i - 1).mac.equals(device)) {
									Log.d("debugaa", "same === connect count = "
											+ connectCount);
									break;
								}
							}
						}
					}
				}
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.showMessage(TAG + " onCreateView------------");
		// The layout is inflated with no parent, so its root takes no layout params from the
		// container.
		View view = inflater.inflate(R.layout.fragment_setting, null);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		ivAbout = (ImageView) view.findViewById(R.id.iv_left);
		ivSearch = (ImageView) view.findViewById(R.id.iv_right);
		myLayout = (MyLayout) view.findViewById(R.id.mylayout);
		listView = (ListView) view.findViewById(R.id.list);
		tvTitle.setText(R.string.settings);
		ivSearch.setVisibility(View.VISIBLE);
		ivSearch.setOnClickListener(clickListener);
		ivAbout.setOnClickListener(clickListener);

		// On devices without BLE, the code shows a toast and finishes the activity, but the rest
		// of this method still runs.
		if (!getActivity().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(getActivity(), "ble_not_supported",
					Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}

		final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(getActivity(), "error_bluetooth_not_supported",
					Toast.LENGTH_SHORT).show();
		} else if (!mBluetoothAdapter.isEnabled()) {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// The user's answer comes back through onActivityResult with REQUEST_ENABLE_BT.
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		}

		mApplication = (App) getActivity().getApplication();
		// Registering here lets App call onDeviceConnected, onDeviceDisconnected, ServiceRight and
		// SetblePassword on this fragment.
		mApplication.setDeviceConnectListener(this);

		deviceService = new dbData(getActivity());
		devices = deviceService.getMyDevices();
		Log.d("debuga", "oncreat == device!");
		if (devices != null) {
			// Row ids are 1-based. Row status comes from MainActivity's live connection state, not
			// from the stored status field.
			for (int i = 1; i <= devices.size(); i++) {
				Light item = new Light();
				item.id = i;
				item.name = devices.get(i - 1).name;
				item.mac = devices.get(i - 1).mac;
				item.cpassword = devices.get(i - 1).cpassword;
				item.password = devices.get(i - 1).password;
				if (MainActivity.getDeviceStatus(item.mac) == 1) {
					item.status = 1;
				} else {
					item.status = 0;
				}
				list.add(item);
			}
		}

		adapter = new LightAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		myLayout.setScrollEvent(listView);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (del_boolean == false) {
					del_boolean = true;

					// Scanning stops before connecting. Clearing scan_start_off makes onLeScan
					// drop further hits, while scan_boolean stays set until the pending
					// five-second stop runnable clears it.
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					if (scan_start_off == 1) {
						scan_start_off = 0;
					}
					// Rows without a MAC do nothing, and del_boolean stays true in that case.
					if (list.get(position).mac != null) {
						// The 100 ms delay runs the connect after the scan stop has been issued.
						// The record is then re-read, because the row may have been deleted in the
						// meantime.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (deviceService
										.isDeviceExists(list.get(position).mac)) {
									byte connectCount;
									LedDevice led = deviceService
											.getMyDevice(list.get(position).mac);
									Log.d("debugaa", "led num = " + led.devicenum);
									// When the first four characters of password and cpassword
									// match, the device connects directly. Otherwise the user is
									// prompted through ShowInputPassword. Scanned devices are
									// stored with cpassword as eight zeros, so they prompt unless
									// their decoded password starts with the same four characters.
									if (led.password.substring(0, 4).equals(
											led.cpassword.substring(0, 4))) {
										// When all four slots are full: if this MAC is already in
										// one, the runnable clears del_boolean and returns.
										// Otherwise the toast is shown and the slot loop below
										// finds neither an empty nor a matching slot, so no
										// connect happens.
										if (MainActivity.getDeviceMac(1) != null
												&& MainActivity.getDeviceMac(2) != null
												&& MainActivity.getDeviceMac(3) != null
												&& MainActivity.getDeviceMac(4) != null) {
											if (MainActivity.getDeviceMac(1)
													.equals(led.mac)
													|| MainActivity
															.getDeviceMac(2)
															.equals(led.mac)
													|| MainActivity
															.getDeviceMac(3)
															.equals(led.mac)
													|| MainActivity
															.getDeviceMac(4)
															.equals(led.mac)) {
												del_boolean = false;
												return;
											}
											Toast toast = Toast
													.makeText(
															getActivity()
																	.getApplicationContext(),
															"Please, delete device!",
															Toast.LENGTH_LONG);
											toast.setGravity(Gravity.CENTER, 0,
													0);
											toast.show();
										}
										// Filling the first empty slot also writes status 1 to the
										// database, so ServiceRight and handler case 2 reconnect
										// this device later.
										for (connectCount = 1; connectCount < 5; connectCount++) {
											String device = MainActivity
													.getDeviceMac(connectCount);
											if (device == null) {
												Log.d("debugaa",
														"null=== connect count = "
																+ connectCount);
												deviceService.editStatus(
														led.mac, 1);
												MainActivity.connectDeviceMac(
														led.mac, led.devicenum,
														connectCount);
												MainActivity.SettingMacName(
														led.mac, led.name);
												break;
											}
											if (led.mac.equals(device)) {
												Log.d("debugaa",
														"same === connect count = "
																+ connectCount);
												// For a device already in a slot, the connect is
												// issued again only on API 18. On other versions
												// only the name is refreshed.
												if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
													MainActivity
															.connectDeviceMac(
																	led.mac,
																	led.devicenum,
																	connectCount);
												}
												MainActivity.SettingMacName(
														led.mac, led.name);
												break;
											}
										}
									} else {
										ShowInputPassword(
												list.get(position).mac, led.password.substring(0, 4),led.cpassword.substring(0, 4),led.devicenum,led.name);
									}
								}
								// Reached on every path except the early return, which clears the
								// flag itself, so the next row click is accepted.
								del_boolean = false;
							}
						}, 100);
						Log.d("debuga",
								"Device.name = " + list.get(position).name
										+ "   Device.mac = "
										+ list.get(position).mac);
					}
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancelled enable request finishes the activity; other results fall through to the
		// superclass.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
			getActivity().finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves both title-bar icons and tells them apart by view identity.
			if (v == ivAbout) {
				Intent intent = new Intent(getActivity(), AboutUsActivity.class);
				startActivity(intent);
			} else if (v == ivSearch) {
				// 开始蓝牙扫描
				if (scan_boolean == false) {
					// Any running scan is stopped first. The new scan starts after 100 ms and is
					// stopped, with both flags cleared, after 5000 ms, so one tap scans for about
					// 4.9 seconds.
					scan_boolean = true;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					scan_start_off = 1;
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Log.d("debugas", "startLeScan");
							mBluetoothAdapter.startLeScan(mLeScanCallback);
						}
					}, 100);

					new Handler().postDelayed(new Runnable() {
						public void run() {
							mBluetoothAdapter.stopLeScan(mLeScanCallback);
							scan_start_off = 0;
							scan_boolean = false;
							Log.d("debugas", "stopLeScan");
						}
					}, 5000);
				}
			}
		}
	};

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			if (scan_start_off == 1) {

				// the name carries the device number and an encoded code up to index 19
				if (device.getName() != null
						&& device.getName().length() >= 19) {
					String deviceName = device.getName();
					// Only names starting with "M" are considered. Characters 1 to 4 become the
					// device number, and characters 5 to 18 are 14 hex digits that fill the 7-byte
					// array.
					if (deviceName.substring(0, 1).equals("M")) {
						byte[] securityCode = new byte[7];
						byte[] DecodingCode = new byte[4];
						Conversion.hexStringtoByte(
								deviceName.substring(5, 19), securityCode);
						// Subtraction binds tighter than XOR, so each value is computed as (byte
						// minus constant) XOR byte 0. Bytes 2 to 5 give the four-byte
						// DecodingCode, and byte 1 is overwritten with a check value.
						securityCode[1] = (byte) (securityCode[1] - 53 ^ securityCode[0]);
						DecodingCode[0] = (byte) (securityCode[2] - 87 ^ securityCode[0]);
						DecodingCode[1] = (byte) (securityCode[3] - 36 ^ securityCode[0]);
						DecodingCode[2] = (byte) (securityCode[4] - 163 ^ securityCode[0]);
						DecodingCode[3] = (byte) (securityCode[5] - 90 ^ securityCode[0]);
						// Known MACs are skipped, so repeated advertisements during one window do
						// not add duplicate records or rows.
						if (!deviceService.isDeviceExists(device.getAddress())) {
							Log.d("debugaau",
									"DeviceName " + device.getName());
							Log.d("debugaau",
									"securityCode = "
											+ deviceName.substring(5, 19));
							// A device is added only when the transformed byte 1 equals 0xa1; all
							// other results are dropped.
							if ((securityCode[1] & 0xff) == 0xa1) {
								LedDevice led = new LedDevice();
								led.name = "MI-LIGHT"
										+ deviceName.substring(1, 5);
								led.mac = device.getAddress();
								// The hex form of DecodingCode becomes the stored password, whose
								// first four characters the row click compares against cpassword.
								led.password = BluetoothLeService
										.bytesToHexString(DecodingCode);
								led.cpassword = "00000000";
								led.devicenum = deviceName.substring(1, 5);
								led.devicetimeon = "20:00";
								led.devicetimeoff = "22:00";
								led.onoff = 0;
								led.status = 0;
								deviceService.addDevice(led);
								Light item = new Light();
								item.name = led.name;
								item.mac = device.getAddress();
								item.status = 0;
								// The row is passed to myHandler, so `list` and the adapter are
								// changed on the handler's thread rather than in the scan
								// callback.
								Message message = new Message();
								message.what = 1;
								message.obj = item;
								myHandler.sendMessage(message);
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Each row is wider than the screen. The content view is set to exactly the screen width, and
	 * the holder view adds its measured width beyond the right edge.
	 */
	private class LightAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		private List<Light> list;

		private final int screenWidth;
		/**
		 * Measured once, from the first freshly inflated row, and reused for every later row.
		 */
		private int itemWidth = 0;
		/**
		 * A single endless one-second spin around the icon's centre, shared by the status icons of
		 * all disconnected rows.
		 */
		private RotateAnimation animation;

		public LightAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
			screenWidth = ActivityUtil.getScreenWidth(context);

			animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(1000);
			animation.setRepeatCount(Animation.INFINITE);
			animation.setInterpolator(new LinearInterpolator());
		}

		public LightAdapter(Context context, List<Light> list) {
			this(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list reports zero rows instead of failing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Light getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_light_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView
						.getLayoutParams();
				// Views inflated with no parent may have no layout params, so new ones are created
				// before the width is set.
				if (params == null) {
					params = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.WRAP_CONTENT,
							AbsListView.LayoutParams.WRAP_CONTENT);
				}
				LinearLayout.LayoutParams pams = (LinearLayout.LayoutParams) holder.contentView
						.getLayoutParams();
				pams.width = screenWidth;
				holder.contentView.setLayoutParams(pams);
				if (itemWidth == 0) {
					// 测量出holderview的实际宽度
					ActivityUtil.measureView(holder.holderView);
					itemWidth = screenWidth + holder.holderView.getMeasuredWidth();
				}
				params.width = itemWidth;
				convertView.setLayoutParams(params);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Light item = getItem(position);
			// Status 0 shows a spinning loading icon with grey text, and status 1 shows a still
			// icon with blue text. Any other value keeps whatever a recycled view showed before.
			if (item.status == 0) {
				holder.ivStatus.setImageResource(R.drawable.loading);
				holder.ivStatus.startAnimation(animation);
				holder.tvName.setTextColor(mContext.getResources().getColor(
						R.color.text_color_gray));
			} else if (item.status == 1) {
				holder.ivStatus.setImageResource(R.drawable.line_on_pic);
				holder.ivStatus.clearAnimation();
				holder.tvName.setTextColor(mContext.getResources().getColor(
						R.color.text_color_blue));
			}
			holder.tvName.setText(item.name);

			// Listeners are reattached on every bind, so they capture the item and position this
			// view currently shows.
			holder.ivEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editLight(item, position);
				}
			});

			holder.ivDel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion is skipped while a row click is pending. Otherwise the scan is
					// stopped and, 100 ms later, the record is deleted from the database, the MAC
					// is disconnected and the row is removed from the shared list.
					if (del_boolean == false) {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						if (scan_start_off == 1) {
							scan_start_off = 0;
						}
						new Handler().postDelayed(new Runnable() {
							public void run() {
								deviceService.delDevice(item.mac);
								MainActivity.disconnectDeviceMac(item.mac);
								list.remove(item);
								adapter.notifyDataSetChanged();
							}
						}, 100);
					}

				}
			});

			LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) holder.contentView
					.getLayoutParams();
			// The left margin is reset to 0 on every bind, so a recycled row always shows its
			// content from the left edge.
			contentParams.leftMargin = 0;
			holder.contentView.setLayoutParams(contentParams);

			return convertView;
		}

		private final class ViewHolder {
			View contentView;
			View holderView;
			ImageView ivStatus;
			TextView tvName;
			ImageView ivEdit;
			ImageView ivDel;

			ViewHolder(View view) {
				contentView = view.findViewById(R.id.contentview);
				holderView = view.findViewById(R.id.holderview);
				ivStatus = (ImageView) view.findViewById(R.id.iv_status);
				tvName = (TextView) view.findViewById(R.id.tv_name);
				ivEdit = (ImageView) view.findViewById(R.id.iv_edit);
				ivDel = (ImageView) view.findViewById(R.id.iv_del);
			}
		}

		/**
		 * Opens the rename and code dialog. If the device is connected, MainActivity.Setting is
		 * sent with 0x01 on open, and with 0x02 on a cancel or on an OK that sent no new password.
		 */
		private void editLight(final Light light, final int position) {
			final Dialog dialog = new Dialog(mContext, R.style.EditLightDialog);
			final View view = inflater.inflate(R.layout.dialog_edit_light,null);
			final EditText etName = (EditText) view.findViewById(R.id.et_name);
			final EditText etOldPwd = (EditText) view.findViewById(R.id.et_old_pwd);
			final EditText etNewPwd = (EditText) view.findViewById(R.id.et_new_pwd);
			Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
			Button btnOK = (Button) view.findViewById(R.id.btn_ok);
			if (MainActivity.getDeviceStatus(light.mac) == 1) {
				MainActivity.Setting((byte) 0x01, light.mac);
			}

			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel also refuses to close while the name field is empty.
					if (etName.getText().toString().length() == 0) {
						Toast toast = Toast.makeText(getActivity()
								.getApplicationContext(),
								"ERROR! Name is NULL", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						if (MainActivity.getDeviceStatus(light.mac) == 1) {
							MainActivity.Setting((byte) 0x02, light.mac);
						}
						dialog.dismiss();
					}
				}
			});
			btnOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					byte send_flag = 0;

					// Both fields must hold four characters. The new code is parsed as four hex
					// digits into two bytes, and the old code must match the first four characters
					// of the stored password. If only one field is filled, a length error is
					// shown. If both are empty, the password is left unchanged.
					if (etOldPwd.getText().toString().length() == 4
							&& etNewPwd.getText().toString().length() == 4) {
						byte[] password = new byte[2];
						Conversion.hexStringtoByte(etNewPwd.getText().toString(),
								password);
						LedDevice led = deviceService.getMyDevice(light.mac);
						if (led.password.substring(0, 4).equals(
								etOldPwd.getText().toString())) {
							if (MainActivity.getDeviceStatus(light.mac) == 1) {
								MainActivity.SendPassword(password, light.mac);
								Log.d("debugaa", "发送密码");
								// send_flag keeps the closing Setting 0x02 from being sent after a
								// password was sent.
								send_flag = 1;
							}
						} else {
							Toast toast = Toast.makeText(getActivity()
									.getApplicationContext(),
									"old Password error!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} else if (etOldPwd.getText().toString().length() != 0
							|| etNewPwd.getText().toString().length() != 0) {
						Toast toast = Toast.makeText(getActivity()
								.getApplicationContext(),
								"Password lenght error!", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					// The name is checked and saved after the password branch, whatever that
					// branch did. An empty name keeps the dialog open.
					if (etName.getText().toString().length() == 0) {
						Toast toast = Toast.makeText(getActivity()
								.getApplicationContext(),
								"ERROR! Name is NULL", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						deviceService.editName(light.mac, etName.getText()
								.toString());
						MainActivity.SettingMacName(light.mac, etName.getText()
								.toString());
						// Uses the position captured at bind time to update the shared row and
						// redraw the list.
						list.get(position).name = etName.getText().toString();
						adapter.notifyDataSetChanged();
						if ((MainActivity.getDeviceStatus(light.mac) == 1)
								&& send_flag == 0) {
							MainActivity.Setting((byte) 0x02, light.mac);
						}
						dialog.dismiss();
					}

				}
			});
			etName.setText(light.name);
			etName.setSelection(etName.length());

			dialog.setContentView(view);
			dialog.show();
		}
	}

	/**
	 * Marks every row with this MAC as connected and redraws the list.
	 */
	@Override
	public void onDeviceConnected(String mac) {
		Log.d("debugaa", "onDeviceConnected = " + mac);
		byte i;
		for (i = 0; i < list.size(); i++) {
			if (mac.equals(list.get(i).mac)) {
				list.get(i).status = 1;
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDeviceDisconnected(String mac) {
		Log.d("debugaa", "onDeviceDisconnected = " + mac);
		byte i;
		for (i = 0; i < list.size(); i++) {
			if (mac.equals(list.get(i).mac)) {
				list.get(i).status = 0;
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Prompts for a device's code and compares the entry with `password`, the first four
	 * characters of the stored password. On a match, the device connects through the slot loop
	 * (issuing the connect again even when it already holds a slot) and the code is stored as
	 * cpassword, so the check in the row click passes next time. On a mismatch, a toast is shown.
	 * Either way the dialog closes.
	 */
	public void ShowInputPassword(final String mac, final String password, final String cpassword,
			final String deviceNum , final String deviceName) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final Dialog dialog = new Dialog(getActivity(), R.style.EditLightDialog);
		final View view = inflater.inflate(R.layout.activity_password,null);
		final EditText etNewPwd = (EditText) view.findViewById(R.id.et_new_pwd);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btnOK = (Button) view.findViewById(R.id.btn_ok);

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(etNewPwd.getText().toString().equals(password)){
					Log.d("debugaa", "Right!!!!!!");
					byte connectCount;
					for (connectCount = 1; connectCount < 5; connectCount++) {
						String device = MainActivity
								.getDeviceMac(connectCount);
						if (device == null) {
							Log.d("debugaa", "null=== connect count = "
									+ connectCount);
							deviceService.editStatus(mac,
									1);
							MainActivity.connectDeviceMac(
									mac, deviceNum,
									connectCount);
							MainActivity.SettingMacName(
									mac, deviceName);
							break;
						}
						if (mac.equals(device)) {
							Log.d("debugaa", "same === connect count = "
									+ connectCount);
							MainActivity.connectDeviceMac(
									mac, deviceNum,
									connectCount);
							MainActivity.SettingMacName(
									mac, deviceName);
							break;
						}
					}
					deviceService.editcPassword(mac, password);
				}else{
					Toast toast = Toast.makeText(getActivity()
							.getApplicationContext(),
							"Password error!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}

	@Override
	public void ServiceRight() {
		devices = deviceService.getMyDevices();
		if (devices != null) {
			for (int i = 1; i <= devices.size(); i++) {
				if (devices.get(i - 1).status == 1) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					byte connectCount;
					for (connectCount = 1; connectCount < 5; connectCount++) {
						String device = MainActivity
								.getDeviceMac(connectCount);
						if (device == null) {
							Log.d("debugaa", "null=== connect count = "
									+ connectCount);
							MainActivity.connectDeviceMac(
									devices.get(i - 1).mac,
									devices.get(i - 1).devicenum, connectCount);
							MainActivity.SettingMacName(
									devices.get(i - 1).mac,
									devices.get(i - 1).name);
							break;
						}
						if (devices.get(i - 1).mac.equals(device)) {
							Log.d("debugaa", "same === connect count = "
									+ connectCount);
							MainActivity.connectDeviceMac(
									devices.get(i - 1).mac,
									devices.get(i - 1).devicenum, connectCount);
							MainActivity.SettingMacName(
									devices.get(i - 1).mac,
									devices.get(i - 1).name);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Each call creates a new Timer whose thread sends what 2 once, after 10000 ms, so the
	 * reconnect itself runs in myHandler.
	 */
	public void ServiceRightDelayed() {
		TimerTask TimeOutTest = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 2;
				myHandler.sendMessage(message);
			}
		};
		Timer timer = new Timer();
		timer.schedule(TimeOutTest, 10000);
	}

	@Override
	public void SetblePassword(String mac, String password) {
		deviceService.editPassword(mac, password);
		Log.d("debugaa", "biaohe setpassword mac = " + mac);
	}
}
