/*
 * Drives a light's color temperature from a rotary picker and a brightness seek bar. Dragging the
 * handler rotates the color ring image, turns the angle into KelvinData1, and builds a
 * yellow-to-white color that goes to ColorFragment's four lights and the middle swatch. While a
 * finger is down, a background thread resends KelvinData1 and KelvinData2 through
 * MainActivity.Kelvin every 100 ms with mode byte 4. Seek bar moves store the level in
 * App.pwm_Kelvin and KelvinData2 and send once with mode byte 5. Both data fields are written on
 * the UI thread and read by that sender thread.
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

public class ColorChildKelvinFragment extends Fragment{
	private final String TAG = getClass().getSimpleName();
    private View ivMiddleLightColor;
    private SeekBar seekBar;
    private TextView tvValue;
    
    /// rgb灯头
    private ImageView ivColor;
    private ImageView ivHandler;

    /**
     * Reloaded from ivColor's current image matrix on each move, so the small rotations add up
     * across moves.
     */
    private Matrix matrix = new Matrix();

    /**
     * Kept across gestures, so each move rotates only by the change in angle; it is also the
     * source of KelvinData1.
     */
    private float startAngle;
    /**
     * Scratch color bytes; when no range branch matches, the previous values stay.
     */
    private byte[] rgb=new byte[3];
    
	/**
	 * Volatile because the touch handler writes it on the UI thread and the sender thread polls
	 * it.
	 */
	private volatile byte SendFlag=0;
    private int KelvinData1,KelvinData2;
    	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	LogUtil.showMessage(TAG + " onCreateView------------");
        View view = inflater.inflate(R.layout.view_color_kelvin,null);
        
        // 获取控件
        ivMiddleLightColor = view.findViewById(R.id.iv_middle_light_color); // 显示光的颜色
        seekBar = (SeekBar) view.findViewById(R.id.sb_feel); // seekBar
        tvValue = (TextView) view.findViewById(R.id.tv_value); // 显示seekBar状态

        ivColor = (ImageView)view.findViewById(R.id.iv_colorpicker);
        ivHandler = (ImageView)view.findViewById(R.id.iv_colorpicker_handler);
        
        ivHandler.setOnTouchListener(onTouchListener);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        
        startAngle = 0;// 刚开始色环滑动的角度
        // Seeded from the saved level, so a drag before any seek bar change still sends that
        // level.
        KelvinData2 = App.pwm_Kelvin;
        setMiddleLightColor(Color.YELLOW);// 设置初始开灯颜色
        
		// A progress set from code reports fromUser as false, so restoring the bar does not send
		// anything.
		new Handler().postDelayed(new Runnable() {
		// 延迟100ms后,恢复seekBar进度及显示
			@Override
			public void run() {
				setProgress(App.pwm_Kelvin);
                tvValue.setText(App.pwm_Kelvin+"%");
				}
		}, 100);
		
        return view;
    }

	// 触摸DRB灯头
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float centerX = v.getWidth() / 2f; // 根据香蕉圈View的中心点计算出相对角度
            float centerY = v.getHeight() / 2f;
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) { 
            case MotionEvent.ACTION_DOWN: {       
            	// Stops the parent from taking over the drag as a scroll.
            	v.getParent().requestDisallowInterceptTouchEvent(true);
            	// While SendFlag stays 1, this thread sends every 100 ms. ACTION_UP or ACTION_CANCEL
            	// clears the flag, and the loop ends after its current sleep. Each ACTION_DOWN starts
            	// a new thread.
            	SendFlag = 1;
            	// 按下期间每100ms连续发送一次
            	new Thread(){
            		public void run() {
            			while(SendFlag == 1)
            			{
                    		try {
    							sleep(100);
    						} catch (InterruptedException e) {
    							e.printStackTrace();
    						}
								// The byte casts keep the low 8 bits, so a KelvinData1 of 200 goes
								// out as byte -56 with the same bit pattern.
								MainActivity.Kelvin((byte) KelvinData1,(byte) KelvinData2,(byte)4);
            			}
            		};
            	}.start();		
            }           	
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            		// Clearing the flag during a sleep still lets that loop pass send once more,
            		// with the latest values.
            		SendFlag = 0;        		
            	break;
            case MotionEvent.ACTION_MOVE:{           		
            		float currentAngle = Utils.getAngle(centerX, centerY, x, y);
                    float rotateAngle = currentAngle - startAngle;
                    // This sets the flag but starts no thread; only ACTION_DOWN starts a sender.
                    SendFlag = 1;
                    if (Math.abs(rotateAngle) > 0) { // 角度无变化时无需旋转
                        matrix.set(ivColor.getImageMatrix());
                        // Rotates about the center of the touched handler view, not of ivColor.
                        matrix.postRotate(rotateAngle, centerX, centerY);
                        ivColor.setImageMatrix(matrix);
                    }    
                    startAngle = currentAngle; // 重新给开始角度赋值
                    v.setTag(startAngle);
                    // Maps 0..360 degrees to 0..255, e.g. 180 gives 127.5, stored as 127.
                    KelvinData1 = (int) (startAngle*(255/360.0));
                    int colorData = (int) startAngle;
                    // In the first half, blue rises while red and green stay full, e.g. 90 gives
                    // (255,255,127) and 180 gives data 255, which is white.
                    if(colorData>=0 && colorData<=180)
                    {
                    	double data = 255/180.0*colorData;
                    	if (data >= 255) {
                    		rgb[0]=(byte) 0xff;
                    		rgb[1]=(byte) 0xff;
                    		rgb[2]=(byte) 0xff;
                    	}else {
                    		rgb[0]=(byte) 0xff;
                    		rgb[1]=(byte) 0xff;
                    		rgb[2]=(byte) (255/180.0*colorData);
						}

                    }
                    
                    // In the second half, blue falls again, e.g. 270 gives 255 - 127.5, stored as
                    // 127, and values near 360 approach yellow.
                    if(colorData>180 && colorData <= 360 )
                    {
                    	double data = 255/180.0*(colorData-180);
                    	if (data >= 255) {
                    		rgb[0]=(byte) 0xff;
                    		rgb[1]=(byte) 0xff;
                    		rgb[2]=(byte) 0xff;
                    	}else {
                    		rgb[0]=(byte) 0xff;
                    		rgb[1]=(byte) 0xff;
                    		rgb[2]=(byte) (255 - 255/180.0*(colorData-180));
						}

                    }

                    int color = 0xff000000;                 
                    // Masking with 0xff undoes the sign extension of bytes above 127 before
                    // shifting; the alpha byte is fully opaque.
                    color |= (rgb[0]&0xff) << 16;
                    color |= (rgb[1]&0xff) << 8;
                    color |= (rgb[2]&0xff);

                    ColorFragment.SettingLight1(color);
                    ColorFragment.SettingLight2(color);
                    ColorFragment.SettingLight3(color);
                    ColorFragment.SettingLight4(color);
                    
                    setMiddleLightColor(color); // 设置灯光颜色
                    Log.d("debugaa", " move" + "-------colorData:"+colorData
                    		+ "  startAngle = " +startAngle);
                }
                break;
            }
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
            	if (progress == 0) {
					progress = 1;//颜色界面时亮度不能是0
				}
            	App.pwm_Kelvin = progress;

                tvValue.setText(progress+"%");
                KelvinData2 = progress;
               
    			// Sends on every user change, with the current KelvinData1 and mode byte 5.
    			MainActivity.Kelvin((byte) KelvinData1, (byte) KelvinData2, (byte) 5 );
            }
        }
    };
	
    // 设置中间灯光颜色预览
    private void setMiddleLightColor(int color) {
        // The cast requires the swatch's background to be a GradientDrawable; any other drawable
        // throws ClassCastException.
        GradientDrawable bgShape = (GradientDrawable) ivMiddleLightColor
                .getBackground();
        bgShape.setColor(color);
    }
	
    private void setProgress(int progress) {

    	seekBar.setProgress(progress);

    }

}
