/*
 * Music player control page that turns button taps into broadcast intents with fixed action
 * strings and keeps the play and mode icons in step with those commands. The folder button opens
 * MusicActivity for a result, and the chosen Music's url and id go out in a start broadcast. Back,
 * play and forward only act while MusicActivity.list is non-null. The play state and the play and
 * icon views are static, so musicInit can reset the playing display from elsewhere once
 * onCreateView has set them.
 */
package com.norrovik.jingcaiyi.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.norrovik.jingcaiyi.MusicActivity;
import com.norrovik.jingcaiyi.R;
import com.norrovik.jingcaiyi.domain.Music;
import com.norrovik.jingcaiyi.util.LogUtil;

public class MusicChildMusicFragment extends Fragment {
	private final String TAG = getClass().getSimpleName();

	/**
	 * Request code checked in onActivityResult to recognise the music picker's reply.
	 */
	private static final int REQ_CODE_SELECT_MUSIC = 0;

	private ImageView ivFolder, ivMode, ivBack, ivForward;
	/**
	 * 0 means the display shows paused and 1 shows playing. It is public static so musicInit and
	 * other code can reset it, and onCreateView sets it back to 0.
	 */
	public static byte mp_playmode = 0;
	/**
	 * Position in the four-step mode cycle, from 0 to 3, reset to 0 with each new view.
	 */
	private byte mp_mode = 0;
	private static ImageView ivIcon, ivPlay;
	private RotateAnimation rotateAnimation;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == ivFolder) {
				// 打开音乐列表
				Intent intent = new Intent(getActivity(), MusicActivity.class);
				startActivityForResult(intent, REQ_CODE_SELECT_MUSIC);

			} else if (v == ivMode) {
				// 切换循环模式
				Intent i = new Intent();
				// Each tap moves one step: 0 to 1 sends mp3mode 3, 1 to 2 sends 6, 2 to 3 sends 2,
				// and 3 wraps to 0 and sends 1. Each step also sets the icon for the new position,
				// and position 0 uses the same icon onCreateView sets.
				mp_mode++;
				switch (mp_mode) {
				case 1:
					ivMode.setImageResource(R.drawable.music_moshi_danqu);
					i.setAction("com.example.easymusic.control.mode");
					i.putExtra("mp3mode", 3);
					getActivity().sendBroadcast(i);
					break;
				case 2:
					ivMode.setImageResource(R.drawable.music_moshi_suiji);
					i.setAction("com.example.easymusic.control.mode");
					i.putExtra("mp3mode", 6);
					getActivity().sendBroadcast(i);
					break;
				case 3:
					ivMode.setImageResource(R.drawable.music_moshi_shunxu);
					i.setAction("com.example.easymusic.control.mode");
					i.putExtra("mp3mode", 2);
					getActivity().sendBroadcast(i);
					break;
				case 4:
					mp_mode = 0;
					i.setAction("com.example.easymusic.control.mode");
					i.putExtra("mp3mode", 1);
					getActivity().sendBroadcast(i);
					ivMode.setImageResource(R.drawable.music_moshi_xunhuan);
					break;
				}
			} else if (v == ivBack) {

				// Sends the control.onnext action and is ignored while MusicActivity.list is null.
				if (MusicActivity.list != null) {

					Intent i = new Intent();
					i.setAction("com.example.easymusic.control.onnext");
					getActivity().sendBroadcast(i);
				} else {

				}
			} else if (v == ivPlay) {
				if (MusicActivity.list != null) {
					// From 0 the count becomes 1, which sends restart and spins the icon. From 1
					// it becomes 2, which falls to the else branch, resets it to 0, sends pause
					// and stops the spin.
					mp_playmode++;
					if (mp_playmode == 1) {
						ivPlay.setImageResource(R.drawable.music_but_stop_nor);
						Intent i = new Intent();
						i.setAction("com.example.easymusic.control.restart");
						getActivity().sendBroadcast(i);
						ivIcon.startAnimation(rotateAnimation);
					} else {
						ivPlay.setImageResource(R.drawable.music_but_stare_nor);
						mp_playmode = 0;
						Intent i = new Intent();
						i.setAction("com.example.easymusic.control.pause");
						getActivity().sendBroadcast(i);
						ivIcon.clearAnimation();
					}
				} else {

				}
			} else if (v == ivForward) {
				if (MusicActivity.list != null) {
					Intent i = new Intent();
					i.setAction("com.example.easymusic.control.next");
					getActivity().sendBroadcast(i);
				} else {

				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.showMessage(TAG + " onCreateView------------");
		View view = inflater.inflate(R.layout.view_music_music, null);

		ivFolder = (ImageView) view.findViewById(R.id.iv_folder);
		ivMode = (ImageView) view.findViewById(R.id.iv_mode);
		ivBack = (ImageView) view.findViewById(R.id.iv_back);
		ivPlay = (ImageView) view.findViewById(R.id.iv_play);
		ivForward = (ImageView) view.findViewById(R.id.iv_forward);
		ivIcon = (ImageView) view.findViewById(R.id.iv_icon);

		ivMode.setImageResource(R.drawable.music_moshi_xunhuan);
		mp_playmode = 0;
		mp_mode = 0;
		// One full turn about the icon's centre every 5000 ms at constant speed, repeating without
		// end until clearAnimation is called.
		rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setDuration(5000);

		ivMode.setOnClickListener(onClickListener);
		ivBack.setOnClickListener(onClickListener);
		ivPlay.setOnClickListener(onClickListener);
		ivForward.setOnClickListener(onClickListener);
		ivFolder.setOnClickListener(onClickListener);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and cancelled results are ignored. A successful result is expected
		// to carry a Music in the "music" extra.
		if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_SELECT_MUSIC) {
			Music m = (Music) data.getSerializableExtra("music");
			Intent i = new Intent();
			i.setAction("com.example.easymusic.control.start");
			i.putExtra("id", m.url);
			i.putExtra("num", m.musicid);
			getActivity().sendBroadcast(i);
			Log.d("debugaa", "url:" + m.url + " id = " + m.musicid);
			// The play icon and state flip to playing only if they showed paused, while the spin
			// restarts in both cases.
			if (mp_playmode == 0) {
				ivPlay.setImageResource(R.drawable.music_but_stop_nor);
				mp_playmode = 1;
			}
			ivIcon.startAnimation(rotateAnimation);

		}
	}

	/**
	 * Resets only the on-screen play state to paused and sends no broadcast. It does nothing while
	 * the list is null or the display already shows paused.
	 */
	public static void musicInit() {
		if (MusicActivity.list != null) {
			if (mp_playmode == 1) {
				mp_playmode = 0;
				ivPlay.setImageResource(R.drawable.music_but_stare_nor);
				ivIcon.clearAnimation();
			}
		}
	}
}
