/*
 * Picks a hue and an alpha byte from a 2-D picker pad, and a saturation level from a seek bar.
 * Each touch on the pad clamps and moves the handler, schedules a throttled
 * MainActivity.Saturation send with mode byte 4, then reads the handler's center back as a 0..255
 * point. Its x picks a spot on a six-segment hue wheel and its y sets the top byte of the color
 * sent to ColorFragment's four lights. Seek bar changes store the level in App.pwm_Saturation and
 * send at once with mode byte 5. The handler's layout params are the shared state:
 * updateViewLocation writes them and getTouchPoint reads them, so it must run first.
 */
package com.norrovik.jingcaiyi.fragment;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrovik.jingcaiyi.App;
import com.norrovik.jingcaiyi.MainActivity;
import com.norrovik.jingcaiyi.R;
import com.norrovik.jingcaiyi.util.LogUtil;

public class ColorChildSaturationFragment extends Fragment {
	private final String TAG = getClass().getSimpleName();
	/**
	 * Static, so every instance shares the views that the latest onCreateView assigned.
	 */
	private static View vPicker;
	private static ImageView ivHandler;
	private SeekBar seekBar;
	private TextView tvValue;
	   
	// 色彩运算。
	private byte[] rgb=new byte[3];
	/**
	 * The last point from getTouchPoint, reused by the seek bar send.
	 */
	private int global_x,global_y;
	private int process;
	/**
	 * The last clamped 0..255 handler position from updateViewLocation; the delayed send reads it
	 * when it runs, so it sends the newest position.
	 */
	private int axx,ayy;
	
    /**
     * Set while a delayed send is pending and cleared by that posted runnable.
     */
    private byte SendFlag=0;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	LogUtil.showMessage(TAG + " onCreateView------------");
        View view = inflater.inflate(R.layout.view_color_saturation,null);
        vPicker = view.findViewById(R.id.layout_colorpicker); // 颜色选择View
        ivHandler = (ImageView) view.findViewById(R.id.iv_handler); // 饱和度圆点游标
        seekBar = (SeekBar) view.findViewById(R.id.sb_feel); // 饱和度seekBar
        tvValue = (TextView) view.findViewById(R.id.tv_value); // seekBar数值
        
        vPicker.setOnTouchListener(onTouchListener);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        global_x = 0;global_y = 0;
        // Seeded so pad touches before any seek bar change use the saved level.
        process = App.pwm_Saturation;
		new Handler().postDelayed(new Runnable() {
		// 延迟100ms后,把游标放到左下角并恢复seekBar进度
			@Override
			public void run() {
				// View sizes read 0 until layout, so the bottom-left position is worked out inside
				// the delayed runnable.
				int x,y; x= 0; y=vPicker.getHeight()-ivHandler.getHeight();
				AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) ivHandler.getLayoutParams();
				params.x = x;
				params.y = y;
	            ivHandler.setLayoutParams(params);
				setProgress(App.pwm_Saturation);
				tvValue.setText(App.pwm_Saturation+"%");
				}
		}, 100);

        return view;
    }

	private Point getTouchPoint() {
		Point point = new Point();
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) ivHandler
				.getLayoutParams();
		float curX = params.x + ivHandler.getWidth() / 2f; // 加上色彩圆点的一半宽高就是当前圆点的中心点位置，这个中心点相对于色彩View自身来说的
		float curY = params.y + ivHandler.getHeight() / 2f
				- vPicker.getHeight(); // HSL取值范围是x：0-255，y：0-255，所以这里利用相对于自身View的比例来计算点坐标

		// Example: a 510 px pad with a 20 px handler at params.x 245 gives curX 255 and point.x
		// 127.
		point.x = (int) (curX / vPicker.getWidth() * 255);
		// The negation makes higher mean larger: at params.y 0, curY is 10 - 510 = -500, giving
		// 250; at params.y 490, curY is -10, giving 5.
		point.y = (int) (-(curY / vPicker.getHeight()) * 255);
		return point;
	}

	// 触摸颜色选择View回调
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int x = (int) event.getX(); // 最小为0，最大为色彩View的宽度
			int y = (int) event.getY(); // 最小为0，最大为色彩View的高度
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
			}
			Log.d("debugaa", " touch" + " aaa" + " x:"+x+" y:"+y);
			// Must run before getTouchPoint, which reads the params set here.
			updateViewLocation(x, y); // 更新游标位置
			Point point = getTouchPoint(); // 获得游标实际取值范围的点坐标x:(0~255),y:(0~255)
			LogUtil.showMessage(TAG +" touch point x:"+ point.x + " y:" + point.y);
			Log.d("debugaa", " touch" + " point x:"+point.x+" y:"+point.y);
			Log.d("debugaa", " getWidth x:"+ivHandler.getWidth()+"  getHeight y:"+ivHandler.getHeight());
			global_x = point.x;
			global_y = point.y;
			
			// A higher handler gives a larger global_y and a smaller top byte, e.g. y 242 gives 13.
			int global_y_bianhao = 255-(global_y & 0x000000ff);
            // Reversed, so the left edge gives high values, e.g. global_x 127 gives 128, which
            // falls in the cyan-to-blue range as (0,242,255).
            int colorData = 255-global_x;
            colorData &= 0x000000ff;
            
            // 红 -> 黄
            if(colorData>0 && colorData <42)
            {
            	rgb[0]=(byte) 0xff;
            	// Each segment is 42 wide with slope 255/42; 0 and 255 match no branch, so rgb
            	// keeps its previous values. The double cast keeps the low 8 bits, e.g. 40 gives
            	// 242.86, stored as byte -14.
            	rgb[1] = (byte) (6.071428571428571*colorData);
            	rgb[2]=(byte) 0x00;
            }
            
            // 黄 -> 绿
            if(colorData>=42 && colorData <84)
            {
            	rgb[0] = (byte) (255 - 6.071428571428571*(colorData-42));
            	rgb[1]=(byte) 0xff;
            	rgb[2]=(byte) 0x00;
            }
            
            // 绿 -> 青
            if(colorData>=84 && colorData<126)
            {             	
            	rgb[0]=(byte) 0x00;
            	rgb[1] = (byte) 0xff;
            	rgb[2] = (byte) (6.071428571428571*(colorData-84));
             }
            
            // 青 -> 蓝
            if(colorData >= 126 && colorData<168)
            {

            	rgb[0]=(byte) 0x00;
            	rgb[1] = (byte) (255 - 6.071428571428571*(colorData-126));
            	rgb[2]=(byte) 0xff;
            	
            }
        
            // 蓝 -> 紫红
            if(colorData >= 168 && colorData<210)
            {
            	rgb[0] = (byte) (6.071428571428571*(colorData-168));
            	rgb[1]=(byte) 0x00;
            	rgb[2]=(byte) 0xff;
            }
            // 紫红 -> 红
            if(colorData >= 210 && colorData<255 )
            {
            	rgb[0]=(byte) 0xff;
            	rgb[1]=(byte) 0x00;
            	rgb[2] = (byte) (255 - 6.071428571428571*(colorData-210));
            }
            
            int color = 0x00000000;
            // The y byte becomes the alpha byte, e.g. point.y 5 gives 250.
            color |= global_y_bianhao << 24;
            color |= (rgb[0]&0xff) << 16;
            color |= (rgb[1]&0xff) << 8;
            color |= (rgb[2]&0xff);

            
            ColorFragment.SettingLight1(color);
            ColorFragment.SettingLight2(color);
            ColorFragment.SettingLight3(color);
            ColorFragment.SettingLight4(color);
			return true;
		}
	};
    
    
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
            	// Progress 0 is raised to 1, so the stored and sent level is never 0.
            	if (progress == 0) {
					progress = 1;//颜色界面时亮度不能是0
				}
				tvValue.setText(progress+"%");
				// The send below uses global_x and global_y from the last touch, with last argument
				// 5.
				process = progress;	
				App.pwm_Saturation = process;
					MainActivity.Saturation((byte)global_x,(byte)global_y,(byte)process, (byte) 5);
				
			}
		}
	};

	// 更新游标坐标
	private void updateViewLocation(int x, int y) {
		// 处理边缘溢出问题
		if (x <= 0)
			x = 0;
		// Keeps the whole handler inside the pad; x and y are its top-left corner.
		if (x >= vPicker.getWidth() - ivHandler.getWidth())
			x = vPicker.getWidth() - ivHandler.getWidth();

		if (y <= 0)
			y = 0;
		if (y >= vPicker.getHeight() - ivHandler.getHeight())
			y = vPicker.getHeight() - ivHandler.getHeight();

		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) ivHandler
				.getLayoutParams();
		params.x = x;
		params.y = y;
		ivHandler.setLayoutParams(params);
		Log.d("debugaa", "biaohe x ="+255/(double)(vPicker.getWidth() - ivHandler.getWidth())*x
				+"biaohe y = "+255/(double)(vPicker.getHeight() - ivHandler.getHeight())*y);
		// Maps the handler's left edge over its travel range, so 0..travel becomes 0..255; for a
		// 490 px travel, x 245 gives 127. This differs from getTouchPoint's center-based value.
		int ax = (int) (255/(double)(vPicker.getWidth() - ivHandler.getWidth())*x);
		int ay = (int) (255/(double)(vPicker.getHeight() - ivHandler.getHeight())*y);
	            if (ax>=255) {
	            	ax=255;
				}
	            if (ay>=255) {
	            	ay=255;
				}

	            axx = ax;
	            ayy = ay;
	            // At most one send is pending at a time, so several touches within 100 ms become
	            // one send of the latest position.
	            if(SendFlag == 0)
				{
					SendFlag = 1;
					new Handler().postDelayed(new Runnable() {
						// 延迟100ms后,控制灯头  
							@Override
							public void run() {
								// 255 - ayy flips the axis, so the top of the pad gives 255, the
								// same direction as getTouchPoint.
								MainActivity.Saturation((byte)axx,(byte)(255-ayy),(byte)process, (byte) 4);
							    SendFlag = 0;

								Log.d("debugas", "postDelayed!!!!" );
								}
					}, 100);
				}
	}
	
    private void setProgress(int progress) {
    	// A progress set from code reports fromUser as false, so this does not send.
    	seekBar.setProgress(progress);

    }
    
}
