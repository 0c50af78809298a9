/*
 * Runs a lighting-mode screen: a wheel picks one of the modes, a seek bar sets that mode's
 * percentage, arrow buttons step it, and four indicator views switch up to four devices on or off.
 * Every control action fills the shared DynamicSend buffer and hands it to
 * MainActivity.Dynamic_Send. onCreateView restores all state from static App fields and
 * MainActivity lookups, then starts a background thread that advances a rainbow colour each second
 * and posts to dynamicHandler. The handler repaints every connected, selected indicator through
 * the static SettingLight methods, which reach the views through static fields. onDestroy clears
 * running so the colour thread leaves its loop.
 */
package com.norrovik.jingcaiyi.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrovik.jingcaiyi.AboutUsActivity;
import com.norrovik.jingcaiyi.App;
import com.norrovik.jingcaiyi.MainActivity;
import com.norrovik.jingcaiyi.R;
import com.norrovik.jingcaiyi.util.LogUtil;
import com.norrovik.jingcaiyi.view.wheelview.OnWheelChangedListener;
import com.norrovik.jingcaiyi.view.wheelview.OnWheelClickedListener;
import com.norrovik.jingcaiyi.view.wheelview.WheelView;
import com.norrovik.jingcaiyi.view.wheelview.adapters.WheelViewAdapter;

/**
 * 动态场景
 */
public class DynamicFragment extends Fragment {

    /**
     * Built from the runtime class, so a subclass would log under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();

    private ImageView ivAbout;
    private TextView tvTitle;
    private ImageView ivRight;
    private ImageView ivDecre;
    private ImageView ivIncre;
    private WheelView wheelView;
    private TextView tvValue;
    private Button btnSound;
    private SeekBar seekBar;
    private View light1;
    private View light2;
    private View light3;
    private View light4;
    /**
     * Static so the static SettingLight and toggleLight methods can reach them without an
     * instance; each onCreateView overwrites all four with the indicators of the newest view.
     */
    private static View lightColor1;
    private static View lightColor2;
    private static View lightColor3;
    private static View lightColor4;
    private ImageView ivLightOn;
    private ImageView ivLightOff;
    private TextView tvMode;
    /**
     * Loaded from R.array.modes in onCreateView; its length is the wheel's item count, and a wheel
     * index or App.pwmmode selects the label shown in tvMode.
     */
    private String[] modes;

    private TextView ledName_One;
    private TextView ledName_Two;
    private TextView ledName_Three;
    private TextView ledName_Four;
    /**
     * Scratch value reused in turn for each of the four device names while their labels are filled
     * in.
     */
    private String ledName = null;

    /**
     * Command buffer passed to MainActivity.Dynamic_Send. Index 0 is the command code: 1 from
     * ivLightOn, 2 from ivLightOff, 4 for mode select, 5 for a step, 6 for a level change. Index 1
     * is the wheel mode. Index 2 is the step direction: 1 from ivIncre, 2 from ivDecre. Index 3 is
     * the stored percentage of the current mode. The array is reused, so bytes a command does not
     * set keep their last value.
     */
    private byte[] DynamicSend = new byte[4];

    /**
     * Loop flag for the colour thread; cleared only in onDestroy, and every thread started by
     * onCreateView reads this same field.
     */
    private boolean running = true;
    /**
     * Written by the colour thread and read by dynamicHandler on the main thread; it holds an
     * opaque ARGB value built from the current rainbow step.
     */
    private int rgbColor = 0;
    /**
     * Created with the no-argument Handler constructor inside onCreateView, so its messages are
     * handled on the thread that created the view.
     */
    private Handler dynamicHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.showMessage(TAG + " onCreateView------------");
        // Inflating with a null root means the layout's root parameters are not applied from a
        // parent; the fragment container lays the view out.
        View view = inflater.inflate(R.layout.fragment_dynamic, null);
        ivAbout = (ImageView) view.findViewById(R.id.iv_left);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ivRight = (ImageView) view.findViewById(R.id.iv_right);
        ivDecre = (ImageView) view.findViewById(R.id.iv_decre);
        ivIncre = (ImageView) view.findViewById(R.id.iv_incre);
        tvMode = (TextView) view.findViewById(R.id.tv_mode);

        btnSound = (Button) view.findViewById(R.id.btnSound);

        wheelView = (WheelView) view.findViewById(R.id.wheelview);
        tvTitle.setText("Modes");
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.yaoyiyao_normal);
        ivRight.setOnClickListener(onClickListener);
        ivDecre.setOnClickListener(onClickListener);
        ivIncre.setOnClickListener(onClickListener);

        // App.shake is kept at 0 or 1 by the ivRight branch of onClick. When it is 1,
        // MainActivity.Init_Sensor_Init(4) is called again on every view creation.
        if (App.shake == 1) {
            ivRight.setImageResource(R.drawable.yaoyiyao_selected);
            MainActivity.Init_Sensor_Init(4);
        } else {
            ivRight.setImageResource(R.drawable.yaoyiyao_normal);
        }


        // The modes array must be loaded before the adapter is set and before modes[midIndx] is
        // read, because both rely on it.
        modes = getResources().getStringArray(R.array.modes);
        MyAdapter adapter = new MyAdapter(getActivity());
        wheelView.setViewAdapter(adapter);
        // App.pwmmode serves as the wheel index and the modes array index, so it must lie within
        // modes.length or modes[midIndx] throws.
        int midIndx = App.pwmmode;
        wheelView.setCurrentItem(midIndx);
        wheelView.addChangingListener(changedListener);
        wheelView.addClickingListener(clickedListener);
        seekBar = (SeekBar) view.findViewById(R.id.sb_feel);
        tvValue = (TextView) view.findViewById(R.id.tv_value);
        tvMode.setText(modes[midIndx]);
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

        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        btnSound.setOnClickListener(onClickListener);
        ivAbout.setOnClickListener(onClickListener);
        light1.setOnClickListener(onClickListener);
        light2.setOnClickListener(onClickListener);
        light3.setOnClickListener(onClickListener);
        light4.setOnClickListener(onClickListener);
        ivLightOn.setOnClickListener(onClickListener);
        ivLightOff.setOnClickListener(onClickListener);

        ledName_One = (TextView) view.findViewById(R.id.tv_light1);
        ledName_Two = (TextView) view.findViewById(R.id.tv_light2);
        ledName_Three = (TextView) view.findViewById(R.id.tv_light3);
        ledName_Four = (TextView) view.findViewById(R.id.tv_light4);

        // Restores the seek bar, label and DynamicSend[3] from the stored percentage of the
        // current mode; pwmmode1 to pwmmode8 belong to modes 0 to 7, and any other mode leaves all
        // three unchanged.
        switch (App.pwmmode) {
            case 0:
                DynamicSend[3] = (byte) App.pwmmode1;
                seekBar.setProgress(App.pwmmode1);
                tvValue.setText(App.pwmmode1 + "%");
                break;
            case 1:
                DynamicSend[3] = (byte) App.pwmmode2;
                seekBar.setProgress(App.pwmmode2);
                tvValue.setText(App.pwmmode2 + "%");
                break;
            case 2:
                DynamicSend[3] = (byte) App.pwmmode3;
                seekBar.setProgress(App.pwmmode3);
                tvValue.setText(App.pwmmode3 + "%");
                break;
            case 3:
                DynamicSend[3] = (byte) App.pwmmode4;
                seekBar.setProgress(App.pwmmode4);
                tvValue.setText(App.pwmmode4 + "%");
                break;
            case 4:
                DynamicSend[3] = (byte) App.pwmmode5;
                seekBar.setProgress(App.pwmmode5);
                tvValue.setText(App.pwmmode5 + "%");
                break;
            case 5:
                DynamicSend[3] = (byte) App.pwmmode6;
                seekBar.setProgress(App.pwmmode6);
                tvValue.setText(App.pwmmode6 + "%");
                break;
            case 6:
                seekBar.setProgress(App.pwmmode7);
                DynamicSend[3] = (byte) App.pwmmode7;
                tvValue.setText(App.pwmmode7 + "%");
                break;
            case 7:
                seekBar.setProgress(App.pwmmode8);
                DynamicSend[3] = (byte) App.pwmmode8;
                tvValue.setText(App.pwmmode8 + "%");
                break;
            default:
                break;
        }


        // Presets the command code to the on command; nothing is sent from here, only by the later
        // listeners.
        DynamicSend[0] = 1;
        ledName = MainActivity.getDeviceMacName(1);
        Log.d("debugaa", "ledName1 = " + ledName);
        // Null or empty names give an empty label, which makes the matching light click ignored in
        // onClick. Names of eight characters or fewer are shown as they are. A 12-character name
        // starting with the checked prefix keeps only its last four characters, e.g.
        // "MI-LIGHTAB12" becomes "AB12"; any other longer name is cut to its first eight, e.g.
        // "ABCDEFGHIJ" becomes "ABCDEFGH".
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

        //连接状态
        if (MainActivity.getNumStatus(1) == 1) {
            // Each indicator gets its fixed colour only when MainActivity reports status 1 for
            // that slot and the App select flag is set; in every other case it is cleared to
            // transparent.
            if (App.lightSelect1) {
                toggleLight(lightColor1, getResources().getColor(R.color.yellow), 1);
            } else {
                toggleLight(lightColor1, getResources().getColor(R.color.yellow), 0);
            }
        } else {
            toggleLight(lightColor1, getResources().getColor(R.color.yellow), 0);
        }

        if (MainActivity.getNumStatus(2) == 1) {
            if (App.lightSelect2) {
                toggleLight(lightColor2, getResources().getColor(R.color.green), 1);
            } else {
                toggleLight(lightColor2, getResources().getColor(R.color.green), 0);
            }
        } else {
            toggleLight(lightColor2, getResources().getColor(R.color.green), 0);
        }
        if (MainActivity.getNumStatus(3) == 1) {
            if (App.lightSelect3) {
                toggleLight(lightColor3, getResources().getColor(R.color.orange), 1);
            } else {
                toggleLight(lightColor3, getResources().getColor(R.color.orange), 0);
            }
        } else {
            toggleLight(lightColor3, getResources().getColor(R.color.orange), 0);
        }
        if (MainActivity.getNumStatus(4) == 1) {
            if (App.lightSelect4) {
                toggleLight(lightColor4, getResources().getColor(R.color.purple), 1);
            } else {
                toggleLight(lightColor4, getResources().getColor(R.color.purple), 0);
            }
        } else {
            toggleLight(lightColor4, getResources().getColor(R.color.purple), 0);
        }

        // Cycles a rainbow colour once per second and posts it to the handler
        new Thread() {
            @Override

            public void run() {
                // Resets the shared flag to true, so a new thread starting after onDestroy would
                // turn it back on.
                running = true;
                int colorData = 0;
                byte[] rgb = new byte[3];

                // Sleeps before the first step, so the first colour is posted about one second
                // after start; an interrupt is only printed and the loop goes on.
                while (running) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Steps through 15, 30, ..., 240, 255, then 0 on the next pass, giving 18
                    // steps per cycle. At 0 and at 255 no range below matches, so rgb keeps the
                    // previous step's colour.
                    colorData += 15;
                    if (colorData > 255) {
                        colorData = 0;
                    }
                    // Six ranges of 42 steps each; 6.071428571428571 times 42 is 255, so each ramp
                    // runs from 0 to about 255. At 15, green is (byte)91.07 = 91, giving red 255,
                    // green 91, blue 0. A byte of -1 stands for a full channel of 255.
                    if ((colorData > 0) && (colorData < 42)) {
                        rgb[0] = -1;
                        rgb[1] = (byte) ((colorData) * 6.071428571428571);
                        rgb[2] = 0;
                    }

                    if ((colorData >= 42) && (colorData < 84)) {
                        rgb[0] = (byte) (255 - ((colorData - 42) * 6.071428571428571));
                        rgb[1] = -1;
                        rgb[2] = 0;
                    }

                    if ((colorData >= 84) && (colorData < 126)) {
                        rgb[0] = 0;
                        rgb[1] = -1;
                        rgb[2] = (byte) ((colorData - 84) * 6.071428571428571);
                    }

                    if ((colorData >= 126) && (colorData < 168)) {
                        rgb[0] = 0;
                        rgb[1] = (byte) (255 - ((colorData - 126) * 6.071428571428571));
                        rgb[2] = -1;
                    }

                    if ((colorData >= 168) && (colorData < 210)) {
                        rgb[0] = (byte) ((colorData - 168) * 6.071428571428571);
                        rgb[1] = 0;
                        rgb[2] = -1;
                    }

                    if ((colorData >= 210) && (colorData < 255)) {
                        rgb[0] = -1;
                        rgb[1] = 0;
                        rgb[2] = (byte) (255 - ((colorData - 210) * 6.071428571428571));

                    }
                    // Masking each byte with 0xFF undoes sign extension, so a byte of -74 (182 as
                    // unsigned) adds 182 and not a negative value. At step 15 this gives
                    // 0xFFFF5B00.
                    rgbColor = 0xFF000000;
                    rgbColor |= ((0x00FF & rgb[0]) << 16);
                    rgbColor |= ((0x00FF & rgb[1]) << 8);
                    rgbColor |= (0x00FF & rgb[2]);
                    // Message 5 is only a wake-up; handleMessage ignores msg.what and reads
                    // rgbColor directly.
                    dynamicHandler.sendEmptyMessage(5);
                }
            }
        }.start();

        dynamicHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // All four calls share one colour; each skips its indicator unless that slot is
                // connected and selected, so unlit indicators stay as they are.
                SettingLight1(rgbColor);
                SettingLight2(rgbColor);
                SettingLight3(rgbColor);
                SettingLight4(rgbColor);
                super.handleMessage(msg);
            }
        };
        return view;
    }


    @Override
    public void onDestroy() {
        // The colour thread sees this after its current sleep, so it may post once more before it
        // exits.
        running = false;
        super.onDestroy();
    }

    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Changing the wheel stores the new mode in App.pwmmode, sets code 4 with the mode in
            // byte 1, and loads that mode's saved level into byte 3 and the seek bar. setProgress
            // here is not from the user, so onProgressChanged sends nothing for it.
            tvMode.setText(modes[newValue]);
            Log.d("debugaau", "DynamicSend value = " + newValue);
            App.pwmmode = (byte) newValue;
            DynamicSend[0] = 4;
            DynamicSend[1] = (byte) App.pwmmode;
            switch (App.pwmmode) {
                case 0:
                    DynamicSend[3] = (byte) App.pwmmode1;
                    seekBar.setProgress(App.pwmmode1);
                    tvValue.setText(App.pwmmode1 + "%");
                    break;
                case 1:
                    DynamicSend[3] = (byte) App.pwmmode2;
                    seekBar.setProgress(App.pwmmode2);
                    tvValue.setText(App.pwmmode2 + "%");
                    break;
                case 2:
                    DynamicSend[3] = (byte) App.pwmmode3;
                    seekBar.setProgress(App.pwmmode3);
                    tvValue.setText(App.pwmmode3 + "%");
                    break;
                case 3:
                    DynamicSend[3] = (byte) App.pwmmode4;
                    seekBar.setProgress(App.pwmmode4);
                    tvValue.setText(App.pwmmode4 + "%");
                    break;
                case 4:
                    DynamicSend[3] = (byte) App.pwmmode5;
                    seekBar.setProgress(App.pwmmode5);
                    tvValue.setText(App.pwmmode5 + "%");
                    break;
                case 5:
                    DynamicSend[3] = (byte) App.pwmmode6;
                    seekBar.setProgress(App.pwmmode6);
                    tvValue.setText(App.pwmmode6 + "%");
                    break;
                case 6:
                    DynamicSend[3] = (byte) App.pwmmode7;
                    seekBar.setProgress(App.pwmmode7);
                    tvValue.setText(App.pwmmode7 + "%");
                    break;
                case 7:
                    DynamicSend[3] = (byte) App.pwmmode8;
                    seekBar.setProgress(App.pwmmode8);
                    tvValue.setText(App.pwmmode8 + "%");
                    break;
                default:
                    break;
            }
            // Sends once per wheel change, after the buffer and seek bar are synced.
            MainActivity.Dynamic_Send(DynamicSend);

            //执行音效
            btnSound.performClick();
        }
    };

    public void onDeviceConnected(String mac) {

    }

    private OnWheelClickedListener clickedListener = new OnWheelClickedListener() {
        @Override
        public void onItemClicked(WheelView wheel, int itemIndex) {
            LogUtil.showMessage(TAG + " onItemClicked pos:" + itemIndex + " curPos:" + wheel.getCurrentItem());
            Log.d("debugaau", " onItemClicked pos:" + itemIndex + " curPos:" + wheel.getCurrentItem());
            // Only a tap on the item already at the centre acts; it resends the current mode and
            // its saved level without changing App.pwmmode.
            if (itemIndex == wheel.getCurrentItem()) {
                DynamicSend[0] = 4;
                DynamicSend[1] = (byte) App.pwmmode;
                switch (App.pwmmode) {
                    case 0:
                        DynamicSend[3] = (byte) App.pwmmode1;
                        seekBar.setProgress(App.pwmmode1);
                        tvValue.setText(App.pwmmode1 + "%");
                        break;
                    case 1:
                        DynamicSend[3] = (byte) App.pwmmode2;
                        seekBar.setProgress(App.pwmmode2);
                        tvValue.setText(App.pwmmode2 + "%");
                        break;
                    case 2:
                        DynamicSend[3] = (byte) App.pwmmode3;
                        seekBar.setProgress(App.pwmmode3);
                        tvValue.setText(App.pwmmode3 + "%");
                        break;
                    case 3:
                        DynamicSend[3] = (byte) App.pwmmode4;
                        seekBar.setProgress(App.pwmmode4);
                        tvValue.setText(App.pwmmode4 + "%");
                        break;
                    case 4:
                        DynamicSend[3] = (byte) App.pwmmode5;
                        seekBar.setProgress(App.pwmmode5);
                        tvValue.setText(App.pwmmode5 + "%");
                        break;
                    case 5:
                        DynamicSend[3] = (byte) App.pwmmode6;
                        seekBar.setProgress(App.pwmmode6);
                        tvValue.setText(App.pwmmode6 + "%");
                        break;
                    case 6:
                        DynamicSend[3] = (byte) App.pwmmode7;
                        seekBar.setProgress(App.pwmmode7);
                        tvValue.setText(App.pwmmode7 + "%");
                        break;
                    case 7:
                        DynamicSend[3] = (byte) App.pwmmode8;
                        seekBar.setProgress(App.pwmmode8);
                        tvValue.setText(App.pwmmode8 + "%");
                        break;
                    default:
                        break;
                }
                MainActivity.Dynamic_Send(DynamicSend);

                //执行音效
                btnSound.performClick();
            }
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == light1) {
                // An empty label means no device name was found for this slot, so the click is
                // ignored.
                if (!ledName_One.getText().equals("")) {
                    // The branch reads App.lightSelect1 but does not write it here, so the next
                    // click depends on what that flag holds after SettingDeviceOnoff returns.
                    if (App.lightSelect1) {
                        toggleLight(lightColor1, getResources().getColor(R.color.yellow), 0);
                        MainActivity.SettingDeviceOnoff((byte) 1, false);
                    } else {
                        toggleLight(lightColor1, getResources().getColor(R.color.yellow), 1);
                        MainActivity.SettingDeviceOnoff((byte) 1, true);
                    }
                }
            } else if (v == light2) {
                if (!ledName_Two.getText().equals("")) {
                    if (App.lightSelect2) {
                        toggleLight(lightColor2, getResources().getColor(R.color.green), 0);
                        MainActivity.SettingDeviceOnoff((byte) 2, false);
                    } else {
                        toggleLight(lightColor2, getResources().getColor(R.color.green), 1);
                        MainActivity.SettingDeviceOnoff((byte) 2, true);
                    }
                }
            } else if (v == light3) {
                if (!ledName_Three.getText().equals("")) {
                    if (App.lightSelect3) {
                        toggleLight(lightColor3, getResources().getColor(R.color.orange), 0);
                        MainActivity.SettingDeviceOnoff((byte) 3, false);
                    } else {
                        toggleLight(lightColor3, getResources().getColor(R.color.orange), 1);
                        MainActivity.SettingDeviceOnoff((byte) 3, true);
                    }
                }
            } else if (v == light4) {
                if (!ledName_Four.getText().equals("")) {
                    if (App.lightSelect4) {
                        toggleLight(lightColor4, getResources().getColor(R.color.purple), 0);
                        MainActivity.SettingDeviceOnoff((byte) 4, false);
                    } else {
                        toggleLight(lightColor4, getResources().getColor(R.color.purple), 1);
                        MainActivity.SettingDeviceOnoff((byte) 4, true);
                    }
                }
            } else if (v == ivLightOn) {
                // Only byte 0 changes; bytes 1 to 3 are sent with whatever the last command left
                // in them.
                DynamicSend[0] = 1;
                MainActivity.Dynamic_Send(DynamicSend);

            } else if (v == ivLightOff) {
                DynamicSend[0] = 2;
                MainActivity.Dynamic_Send(DynamicSend);

            } else if (v == ivAbout) {
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
            } else if (v == ivRight) {
                // Cycles App.shake between 0 and 1: from 0 it becomes 1 and Init_Sensor(4) is
                // called; from 1 it becomes 2, is reset to 0, and Clear_Sensor is called.
                App.shake++;
                if (App.shake == 1) {
                    ivRight.setImageResource(R.drawable.yaoyiyao_selected);
                    MainActivity.Init_Sensor(4);
                } else {
                    App.shake = 0;
                    ivRight.setImageResource(R.drawable.yaoyiyao_normal);
                    MainActivity.Clear_Sensor();
                }
            } else if (v == ivDecre) {
                Log.d("debugaa", "Sdec");
                // Code 5 with direction 2 here and direction 1 for ivIncre; the seek bar and label
                // are not updated by either step.
                DynamicSend[0] = 5;
                DynamicSend[2] = 2;
                MainActivity.Dynamic_Send(DynamicSend);
            } else if (v == ivIncre) {
                DynamicSend[0] = 5;
                DynamicSend[2] = 1;
                MainActivity.Dynamic_Send(DynamicSend);
                Log.d("debugaa", "Sadd");
            }
        }
    };


    /**
     * Colours indicator 1 only while slot 1 is connected and selected, otherwise leaves it
     * untouched; it uses the static lightColor1, so it repaints whichever view was created last.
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
     * The background must be a GradientDrawable or the cast throws. An onoff of 0 makes it
     * transparent, and any other value fills it with color.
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
     * Paints the indicator like toggleLight with a non-zero flag, and also records Boolean true in
     * the view's tag; closeLight clears it and records false.
     */
    private void openLight(View lightColor, int color) {
        GradientDrawable bgShape = (GradientDrawable) lightColor.getBackground();
        bgShape.setColor(color);
        lightColor.setTag(true);
    }

    private void closeLight(View lightColor) {
        GradientDrawable bgShape = (GradientDrawable) lightColor.getBackground();
        bgShape.setColor(Color.TRANSPARENT);
        lightColor.setTag(false);
    }


    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are stored and sent; programmatic setProgress calls from the wheel
            // listeners and onCreateView pass through unsent.
            if (fromUser) {
                // A level of 0 is raised to 1, so dragging to the far left shows, stores and sends
                // 1%; the seek bar itself may still sit at 0.
                if (progress == 0)
                    progress = 1;
                tvValue.setText(progress + "%");
                // Stores the level into the App slot of the current mode, so switching back to
                // that mode on the wheel restores it.
                switch (App.pwmmode) {
                    case 0:
                        App.pwmmode1 = progress;
                        break;
                    case 1:
                        App.pwmmode2 = progress;
                        break;
                    case 2:
                        App.pwmmode3 = progress;
                        break;
                    case 3:
                        App.pwmmode4 = progress;
                        break;
                    case 4:
                        App.pwmmode5 = progress;
                        break;
                    case 5:
                        App.pwmmode6 = progress;
                        break;
                    case 6:
                        App.pwmmode7 = progress;
                        break;
                    case 7:
                        App.pwmmode8 = progress;
                        break;
                    default:
                        break;
                }

                // Code 6 carries the new level in byte 3; byte 1 keeps the last mode a wheel
                // listener wrote.
                DynamicSend[0] = 6;
                DynamicSend[3] = (byte) progress;
                MainActivity.Dynamic_Send(DynamicSend);
            }
        }
    };


    /**
     * Feeds the wheel one row per entry of modes, reading the outer fragment's array directly.
     */
    private class MyAdapter implements WheelViewAdapter {

        private LayoutInflater inflater;

        MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemsCount() {
            return modes.length;
        }

        @Override
        public View getItem(int index, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in the tag, so only new rows are
            // inflated and looked up.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.list_mode_item, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String mode = modes[index];
            holder.tvName.setText(mode);
            return convertView;
        }

        @Override
        public View getEmptyItem(View convertView,
                                 ViewGroup parent) {
            // Returns no view for empty slots; what the wheel does with null here depends on
            // WheelView.
            return null;
        }

        /**
         * The mode list is fixed after onCreateView, so observers are never stored or notified.
         */
        @Override
        public void registerDataSetObserver(
                DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(
                DataSetObserver observer) {
        }

    }

    class ViewHolder {
        TextView tvName;
    }
}
