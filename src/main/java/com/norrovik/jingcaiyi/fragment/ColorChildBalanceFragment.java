/*
 * Turns phone tilt into a ball position on a round colour picker, and turns that position into a
 * direction and distance that are sent to the device. Tilt broadcasts reach the receiver, which
 * snaps each axis to a fixed step and calls updateViewLocation. That method moves and clamps the
 * ball, keeps it inside the circle, derives angle and distance, sends them while the switch is on,
 * and paints the four preview lights in a matching colour. The switch listener starts or stops the
 * sensor through MainActivity, and handler message 1 recentres the ball. Views and ball state are
 * static, so the static handler, receiver and BalanceInit all act on the views from the latest
 * onCreateView.
 */
package com.norrovik.jingcaiyi.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrovik.jingcaiyi.MainActivity;
import com.norrovik.jingcaiyi.R;
import com.norrovik.jingcaiyi.util.LogUtil;

public class ColorChildBalanceFragment extends Fragment {

    private final String TAG = getClass().getSimpleName();
    /**
     * Ball centre in pixels, measured from the picker's top-left corner. Both coordinates start at
     * Radius when the ball is centred.
     */
    public static int ball_x, ball_y;
    private static boolean onoff = false; // 是否开
    /**
     * Set by the handler to half the picker size. It serves as both coordinates of the centre and
     * as the largest distance reported.
     */
    public static int Radius = 0;
    private IntentFilter mIntentFilter;
    /**
     * Distance of the ball from the centre. It is capped at Radius before it is sent.
     */
    public static float R_sendData = 0;
    private static View switchView;
    private static ImageView ivSwitch, ball;
    private static View ivColorpicker;
    private static int angle = 0; //传感器发送数据的角度
    /**
     * Also the last distance sent; updateViewLocation compares against it to skip repeat sends.
     */
    private static byte SendDistance = 0; //传感器发送数据 距离
    private static int SendAngle = 0; // the angle last sent
    /**
     * Scratch RGB channels for the preview colour, rebuilt on every update.
     */
    private static byte rgb[] = new byte[3];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.showMessage(TAG + " onCreateView------------");
        View view = inflater.inflate(R.layout.view_color_balance, null);

        // 获取控件
        switchView = view.findViewById(R.id.layout_switch);
        ivSwitch = (ImageView) view.findViewById(R.id.iv_switch);

        // Shows the switch as off by moving the knob rule from the left edge to the right edge.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ivSwitch.getLayoutParams();
        switchView.setBackgroundResource(R.drawable.off_btn);
        param.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


        ivColorpicker = view.findViewById(R.id.iv_colorpicker);

        // 绑定事件

        switchView.setOnClickListener(onClickListener);
        ivSwitch.setOnClickListener(onClickListener);
        ball = (ImageView) view.findViewById(R.id.ball);

        // Recentring is queued instead of done here, because the handler reads the picker's size,
        // and getWidth and getHeight stay zero until the view has been laid out.
        mHandler.sendEmptyMessage(1);
        //注册广播
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.irain.gensor.boll");
        // Registered here and unregistered in onDestroyView, so tilt updates only arrive while
        // this view exists.
        getActivity().registerReceiver(mgensorReceiver, mIntentFilter);
        // Zeroed now; the queued message 1 later sets them to the centre.
        ball_x = 0;
        ball_y = 0;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mgensorReceiver);
    }

    /**
     * Message 1 recentres the ball: ball_x comes from the picker height/2 and ball_y from its
     * width/2, and Radius copies ball_x. With a 400 px picker this gives the ball (200, 200) and
     * Radius 200. onoff is cleared first, so the zero move that follows repositions and recolours
     * the ball but sends nothing.
     */
    static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ball_x = ivColorpicker.getHeight() / 2;
                    ball_y = ivColorpicker.getWidth() / 2;
                    Radius = ball_x;
                    onoff = false;
                    updateViewLocation(0, 0);
                    Log.d("debugaa", "ball_x = " + ball_x + "  ball_y = " + ball_y);

                    break;


                default:
                    break;
            }
        }
    };
    /**
     * Toggles the switch. Turning it on moves the knob left and asks MainActivity to start the
     * ball sensor with 9. Turning it off clears the sensor, moves the knob right and queues a
     * recentre, which also resets the preview colour.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == ivSwitch || v == switchView) {
                LogUtil.showMessage(TAG + " onClick onoff:" + onoff);
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ivSwitch.getLayoutParams();
                if (!onoff) {
                    //开
                    onoff = true;
                    switchView.setBackgroundResource(R.drawable.on_btn);
                    param.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    MainActivity.Init_Sensor_BALL(9);

                } else {
                    // 关
                    onoff = false;
                    MainActivity.Clear_Sensor_BALL();
                    switchView.setBackgroundResource(R.drawable.off_btn);
                    param.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    mHandler.sendEmptyMessage(1);
                }

                // The rule changes made above only take effect once the params are set back on the
                // view.
                ivSwitch.setLayoutParams(param);
            }
        }
    };

    /**
     * Adds the offset to the ball, clamps it to the picker, and measures its distance and angle
     * from the centre. If it lies outside the inner circle it is pulled back onto it, then it is
     * sent and recoloured.
     */
    private static void updateViewLocation(int xa, int ya) {


        ball_x = ball_x + xa;

        ball_y = ball_y + ya;

        // Keeps the ball half its height away from every edge of the picker square; with a width
        // of 400 and a 40 px ball, x stays within 20..380.
        if (ball_x > (ivColorpicker.getWidth() - ball.getHeight() / 2)) {
            ball_x = ivColorpicker.getWidth() - ball.getHeight() / 2;
        }
        if (ball_y > (ivColorpicker.getHeight() - ball.getHeight() / 2)) {
            ball_y = ivColorpicker.getHeight() - ball.getHeight() / 2;
        }
        if (ball_x < (ball.getHeight() / 2)) {
            ball_x = ball.getHeight() / 2;
        }
        if (ball_y < (ball.getHeight() / 2)) {
            ball_y = ball.getHeight() / 2;
        }
        Log.d("debugaa", "x轴 = " + (ball_x - Radius) + "  y轴 = " + (ball_y - Radius));
        // Measured before any pull-back below, so it can exceed the inner circle. Offsets of 30
        // and 40 give 50.
        R_sendData = (float) Math.sqrt(Math.abs(ball_x - Radius) * Math.abs(ball_x - Radius) + Math.abs(ball_y - Radius) * Math.abs(ball_y - Radius)); // 距离中心点距离

        if ((ball_x - Radius) > 0 && (ball_y - Radius) > 0) // 第一象限
        {
            // Each quadrant's angle is a base plus 90 times one offset divided by the distance,
            // which is a linear share rather than a trig function. Offsets 30 and 40 at distance
            // 50 give 90*40/50+90 = 162.
            angle = (int) (90.0 * (ball_y - Radius) / R_sendData + 90.0);
            Log.d("debugaa", "tanxxx = " + angle);
            // Pulls the ball back along the same direction onto the circle of radius Radius minus
            // half the ball. With Radius 200 and a 40 px ball that circle is 180; offsets 180 and
            // 180 give distance 254.6, so each offset becomes (int)(180*180/254.6) = 127 from the
            // width/2 centre.
            if (R_sendData > (Radius - ball.getHeight() / 2)) {
                ball_x = ((int) (((Radius - ball.getHeight() / 2) * 1.0 * (ball_x - Radius) / R_sendData))) + ivColorpicker.getWidth() / 2;
                ball_y = ((int) (((Radius - ball.getHeight() / 2) * 1.0 * (ball_y - Radius) / R_sendData))) + ivColorpicker.getWidth() / 2;
                Log.d("debugaa", "boll_xxxx = " + ball_x + "boll_y_xxx =" + ball_y);

            }
        }
        // The other quadrants use their own bases: third 270 plus the y share, fourth 0 plus the x
        // share, second 180 plus the x share.
        if ((ball_x - Radius) < 0 && (ball_y - Radius) < 0) // 第三象限
        {
            angle = (int) (90.0 * Math.abs(ball_y - Radius) / R_sendData + 270.0);
            Log.d("debugaa", "tan = " + angle);
            if (R_sendData > (Radius - ball.getHeight() / 2)) {
                ball_x = -((int) (((Radius - ball.getHeight() / 2) * 1.0 * Math.abs((ball_x - Radius)) / R_sendData))) + ivColorpicker.getWidth() / 2;
                ball_y = -((int) (((Radius - ball.getHeight() / 2) * 1.0 * Math.abs((ball_y - Radius)) / R_sendData))) + ivColorpicker.getWidth() / 2;
            }
        }
        if ((ball_x - Radius) > 0 && (ball_y - Radius) < 0) // 第四象限
        {
            angle = (int) (90.0 * Math.abs(ball_x - Radius) / R_sendData);
            Log.d("debugaa", "tan = " + angle);
            if (R_sendData > (Radius - ball.getHeight() / 2)) {
                ball_x = ((int) (((Radius - ball.getHeight() / 2) * 1.0 * Math.abs((ball_x - Radius)) / R_sendData))) + ivColorpicker.getWidth() / 2;
                ball_y = -((int) (((Radius - ball.getHeight() / 2) * 1.0 * Math.abs((ball_y - Radius)) / R_sendData))) + ivColorpicker.getWidth() / 2;
            }
        }
        if ((ball_x - Radius) < 0 && (ball_y - Radius) > 0) // 第二象限
        {
            angle = (int) (90.0 * Math.abs(ball_x - Radius) / R_sendData + 180.0);
            Log.d("debugaa", "tan = " + angle);
            if (R_sendData > (Radius - ball.getHeight() / 2)) {
                ball_x = -((int) (((Radius - ball.getHeight() / 2) * 1.0 * Math.abs((ball_x - Radius)) / R_sendData))) + ivColorpicker.getWidth() / 2;
                ball_y = ((int) (((Radius - ball.getHeight() / 2) * 1.0 * Math.abs((ball_y - Radius)) / R_sendData))) + ivColorpicker.getWidth() / 2;
            }
        }
        // A position lying on an axis matches none of the quadrant tests, so these set fixed
        // angles: 90 and 270 for the two x directions, 0 for smaller y, 180 for larger y, and 0 at
        // the centre.
        if (((ball_y - Radius) == 0) && (ball_x - Radius) > 0) {
            angle = 90;
        }
        if (((ball_y - Radius) == 0) && (ball_x - Radius) < 0) {
            angle = 270;
        }
        if (((ball_x - Radius) == 0) && (ball_y - Radius) < 0) {
            angle = 0;
        }
        if (((ball_x - Radius) == 0) && (ball_y - Radius == 0)) {
            angle = 0;
        }
        if (((ball_x - Radius) == 0) && (ball_y - Radius > 0)) {
            angle = 180;
        }
        // Caps the reported distance at Radius, so the scaled distance below tops out near 100.
        if (R_sendData > Radius) {
            R_sendData = Radius;
        }


        Log.d("debugaa", "R_sendData = " + R_sendData);
        Log.d("debugaa", "angle = " + angle);
        // The ball sits in an AbsoluteLayout, so its top-left corner is its centre minus half its
        // size.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) ball.getLayoutParams();
        params.x = ball_x - ball.getHeight() / 2;
        params.y = ball_y - ball.getWidth() / 2;
        ball.setLayoutParams(params);
        if (onoff) {
            // Sent only when the distance byte or the angle changes, so repeated sensor ticks at
            // one spot send nothing. The angle is scaled by 255/360 to fit a byte, so 180 becomes
            // 127.
            if (SendDistance != (byte) ((100.0 / (ivColorpicker.getWidth() / 2)) * R_sendData) || SendAngle != angle) {
                // Half the picker width maps to 100. A width of 400 and a distance of 50 give 25.
                SendDistance = (byte) ((100.0 / (ivColorpicker.getWidth() / 2)) * R_sendData);
                SendAngle = angle;
                MainActivity.Balance((byte) (angle * 0.7083333333333334), SendDistance, (byte) 0x04);
            }

        }
        int rgb1;
        // The preview hue runs the other way from the sent angle: 360 - angle is scaled into
        // 0..255. An angle of 300 gives (int)42.5 = 42, which is yellow (255, 255, 0).
        rgb1 = (int) (0.7083333333333334 * (360 - angle));

        // There are six bands of 42 steps each, and each band ramps one channel by 255/42 ≈ 6.07
        // per step: red, yellow, green, cyan, blue, magenta, then red again.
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
        // The last band spans 46 steps, so its ramp can pass 255; blue is then set to 0. For
        // example, 255 gives 45*6.07 ≈ 273, so blue becomes 0.
        if (rgb1 >= 210 && rgb1 <= 255) {
            rgb[0] = (byte) 0XFF;
            rgb[1] = (byte) 0;
            if (6.071428571428571 * (rgb1 - 210) > 255) {
                rgb[2] = (byte) 0;
            } else {
                rgb[2] = (byte) (255 - 6.071428571428571 * (rgb1 - 210));
            }
        }

        // Packs the channels into opaque 0xAARRGGBB. The & 0xFF stops negative bytes from
        // sign-extending into the higher channels.
        int rgb1_color = 0xff000000;
        rgb1_color |= ((rgb[0] & 0xFF) << 16);
        rgb1_color |= ((rgb[1] & 0xFF) << 8);
        rgb1_color |= (rgb[2] & 0xFF);
        // The same colour goes to all four preview lights.
        ColorFragment.SettingLight1(rgb1_color);
        ColorFragment.SettingLight2(rgb1_color);
        ColorFragment.SettingLight3(rgb1_color);
        ColorFragment.SettingLight4(rgb1_color);

    }

    /**
     * Public reset to the off state plus a recentre. It uses the static views captured by
     * onCreateView, so it needs that method to have run first.
     */
    public static void BalanceInit() {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ivSwitch.getLayoutParams();
        switchView.setBackgroundResource(R.drawable.off_btn);
        param.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mHandler.sendEmptyMessage(1);
        onoff = false;
    }

    /**
     * Reads the tilt extras, which default to -1 when missing. Magnitudes of 2 or more snap to ±8,
     * while 0 and ±1 pass through unchanged, so 5 becomes 8 and -3 becomes -8. x is negated before
     * the move.
     */
    private static final BroadcastReceiver mgensorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.irain.gensor.boll".equals(action)) {
                int xx = intent.getIntExtra("gensor_x", -1);
                int yy = intent.getIntExtra("gensor_y", -1);

                if (Math.abs(xx) >= 2) {
                    if (xx > 0) {
                        xx = 8;
                    } else if (xx < 0) {
                        xx = -8;
                    }
                }
                if (Math.abs(yy) >= 2) {
                    if (yy > 0) {
                        yy = 8;
                    } else if (yy < 0) {
                        yy = -8;
                    }
                }
                updateViewLocation(-xx, yy);
                Log.d("debugaau", "mgensorReceiver x = " + xx + "   y = " + yy);

            }
        }
    };

}
