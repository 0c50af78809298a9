package com.norrovik.jingcaiyi.util;

import android.app.Fragment;

import com.norrovik.jingcaiyi.R;
import com.norrovik.jingcaiyi.fragment.ColorFragment;
import com.norrovik.jingcaiyi.fragment.DynamicFragment;
import com.norrovik.jingcaiyi.fragment.MusicFragment;
import com.norrovik.jingcaiyi.fragment.SettingFragment;

public class FragmentFactory {

	/**
	 * A new fragment for the tab whose radio button has this id.
	 */
	public static Fragment getFragmentById(int id) {
		switch (id) {
		case R.id.rb_color:
			return new ColorFragment();
		case R.id.rb_dynamic:
			return new DynamicFragment();
		case R.id.rb_music:
			return new MusicFragment();
		default:
			return new SettingFragment();
		}
	}
}
