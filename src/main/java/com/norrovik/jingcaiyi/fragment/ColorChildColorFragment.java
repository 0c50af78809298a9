/*
 * Lets the user turn a colour wheel by dragging and set brightness with a seek bar, sending both
 * through MainActivity.Color_Send. color_send holds the angle byte in slot 0 and the brightness
 * percent in slot 1. Dragging fills slot 0 and sends with 0x04, while the seek bar fills slot 1
 * and sends with 0x05, so each send also carries the latest value of the other slot. While a
 * finger is down, a worker thread polls ang_data and sends any change. Each move also recolours
 * the middle light and the four preview lights in ColorFragment.
 */
package com.norrovik.jingcaiyi.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrovik.jingcaiyi.App;
import com.norrovik.jingcaiyi.MainActivity;
import com.norrovik.jingcaiyi.R;
import com.norrovik.jingcaiyi.util.LogUtil;
import com.norrovik.jingcaiyi.util.Utils;

public class ColorChildColorFragment extends Fragment {

    private final String TAG = getClass().getSimpleName();
    private TextView tvValue;
    private static SeekBar seekBar;
    private ImageView ivColor, ivHandler;
    private View ivMiddleLightColor;
    private float startAngle;
    private byte rgb[] = new byte[3];
    private Matrix matrix = new Matrix();
    private byte[] color_send = new byte[2]; // 角度 亮度 各一位
    /**
     * The wheel angle scaled by 255/360. Touch events write it and the polling thread reads it.
     */
    private int ang_data;

    /**
     * While it is 1 the polling thread keeps running. volatile lets that thread see the 0 written
     * by the touch handler.
     */
    private volatile byte SendFlag = 0; //控制发送
    private boolean send_pwmData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.showMessage(TAG + " onCreateView------------");
        View view = inflater.inflate(R.layout.view_color_color, null);

        // 获取控件
        ivColor = (ImageView) view.findViewById(R.id.iv_colorpicker);
        ivHandler = (ImageView) view.findViewById(R.id.iv_colorpicker_handler);
        ivMiddleLightColor = view.findViewById(R.id.iv_middle_light_color);
        seekBar = (SeekBar) view.findViewById(R.id.sb_feel);
        tvValue = (TextView) view.findViewById(R.id.tv_value);
        // The brightness slot starts from the saved App.pwm_color, so the first colour send
        // already carries it.
        color_send[1] = (byte) App.pwm_color;
        // 绑定事件
        startAngle = 0;
        setMiddleLightColor(Color.RED);
        // setProgress runs before the seek bar listener is attached, so restoring the saved
        // brightness sends nothing. Touch on the wheel is enabled only after this 10 ms delay.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                send_pwmData = false;
                setProgress(App.pwm_color);
                tvValue.setText(App.pwm_color + "%");
                ivHandler.setOnTouchListener(onTouchListener);
                seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

            }
        }, 10);
        return view;
    }

    /**
     * The background must be a GradientDrawable, otherwise the cast throws ClassCastException.
     */
    private void setMiddleLightColor(int color) {
        GradientDrawable bgShape = (GradientDrawable) ivMiddleLightColor.getBackground();
        bgShape.setColor(color);
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            // The centre of the touched view is the pivot for both the angle and the rotation.
            float x = v.getWidth() / 2f;
            float y = v.getHeight() / 2f;
            float touchX = event.getX();
            float touchY = event.getY();
            int action = event.getAction();// 移动状态
            float angle = 0;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Stops parent views from intercepting the drag while the finger is down.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // While the finger is down, a background thread checks every 100 ms and sends
                    // the angle byte only when it has changed. It stops once ACTION_UP or
                    // ACTION_CANCEL clears SendFlag.
                    SendFlag = 1;
                    new Thread() {
                        @Override
                        public void run() {
                            while (SendFlag == 1) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Log.d("debugas", "Thread  Start!!!");
                                if ((byte) ang_data != color_send[0]) {
                                    color_send[0] = (byte) ang_data;
                                    MainActivity.Color_Send(color_send, (byte) 0x04);
                                }
                            }
                        }
                    }.start();
                    Log.d("debugas", "ACTION_DOWN");
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    SendFlag = 0;
                    // The send on release or cancel always goes out, even when the angle is unchanged.
                    color_send[0] = (byte) ang_data;
                    MainActivity.Color_Send(color_send, (byte) 0x04);
                    Log.d("debugas", "MotionEvent.ACTION_UP");
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d("debugas", "ACTION_MOVE");
                    // 旋转图片
                    angle = Utils.getAngle(x, y, touchX, touchY);
                    float diff = angle - startAngle;
                    if (Math.abs(diff) > 0.0f) {
                        matrix.set(ivColor.getImageMatrix());
                        matrix.postRotate(diff, x, y);
                        ivColor.setImageMatrix(matrix);
                    }
                    // Keeping the last angle makes the next move rotate only by the difference.
                    // The angle is also stored as the view's tag.
                    startAngle = angle;
                    v.setTag(startAngle);

                    // 90 degrees gives (int)63.75 = 63.
                    ang_data = (int) (0.7083333333333334 * startAngle);

                    // 显示颜色
                    int rgb_color;
                    int rgb1;
                    // This is the same value as ang_data. The bands match those in the balance
                    // fragment, but here they use the angle directly rather than 360 - angle. 63
                    // falls in the 42..84 band: red 255 - 6.07*21 ≈ 127, green 255, blue 0.
                    rgb1 = (int) (0.7083333333333334 * startAngle);

                    if (rgb1 >= 0 && rgb1 < 42) {
                        rgb[0] = (byte) 0xFF;
                        rgb[1] = (byte) (rgb1 * 6.071428571428571);
                        rgb[2] = (byte) 0;
                    }
                    if (rgb1 >= 42 && rgb1 < 84) {
                        rgb[0] = (byte) (255 - 6.071428571428571 * (rgb1 - 42));
                        rgb[1] = (byte) 0XFF;
                        rgb[2] = (byte) 0;
                    }
                    if (rgb1 >= 84 && rgb1 < 126) {
                        rgb[0] = (byte) 0;
                        rgb[1] = (byte) 0XFF;
                        rgb[2] = (byte) (6.071428571428571 * (rgb1 - 84));
                    }
                    if (rgb1 >= 126 && rgb1 < 168) {
                        rgb[0] = (byte) 0;
                        rgb[1] = (byte) (255 - 6.071428571428571 * (rgb1 - 126));
                        rgb[2] = (byte) 0XFF;
                    }
                    if (rgb1 >= 168 && rgb1 < 210) {
                        rgb[0] = (byte) (6.071428571428571 * (rgb1 - 168));
                        rgb[1] = (byte) 0;
                        rgb[2] = (byte) 0XFF;
                    }
                    // The last band spans 46 steps, so a ramp past 255 sets blue to 0 instead.
                    if (rgb1 >= 210 && rgb1 <= 255) {
                        rgb[0] = (byte) 0XFF;
                        rgb[1] = (byte) 0;
                        if (6.071428571428571 * (rgb1 - 210) > 255) {
                            rgb[2] = (byte) 0;
                        } else {
                            rgb[2] = (byte) (255 - 6.071428571428571 * (rgb1 - 210));
                        }
                    }
                    // Packs into opaque 0xAARRGGBB; & 0xFF keeps a negative byte from spilling
                    // into the other channels.
                    rgb_color = 0xff000000;
                    rgb_color |= ((rgb[0] & 0xFF) << 16);
                    rgb_color |= ((rgb[1] & 0xFF) << 8);
                    rgb_color |= (rgb[2] & 0xFF);
                    ColorFragment.SettingLight1(rgb_color);
                    ColorFragment.SettingLight2(rgb_color);
                    ColorFragment.SettingLight3(rgb_color);
                    ColorFragment.SettingLight4(rgb_color);
                    setMiddleLightColor(rgb_color);

                    Log.d("debugaau", " move-------colorData:" + rgb1);
                    LogUtil.showMessage(TAG + " move startAngle:" + startAngle + " angle:" + angle);
                    // Setting this on every move starts no thread; only ACTION_DOWN starts the
                    // polling thread.
                    SendFlag = 1;
                    break;
            }
            return true;
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.d("debugaau", "onStartTrackingTouch = " + seekBar.getProgress());
        }

        // A value of 0 is raised to 1, so brightness is never sent as 0. The value is saved in
        // App.pwm_color for the next onCreateView, and it is sent on every change, including
        // programmatic ones, because fromUser is not checked.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress == 0) {
                progress = 1;
            }
            App.pwm_color = progress;
            tvValue.setText(progress + "%");
            color_send[1] = (byte) progress;
            send_pwmData = true;
            MainActivity.Color_Send(color_send, (byte) 0x05);
            send_pwmData = true;
            Log.d("debugas", "color onProgressChanged");

        }
    };

    private void setProgress(int progress) {
        seekBar.setProgress(progress);
    }
}
