/*
 * Shows the device's audio files in a list and returns the tapped one to its caller as the
 * activity result. LoadMusicTask queries the media store off the main thread, then hands the rows
 * to MusicAdapter.setData, which stores them in the static list that the adapter reads and
 * LocalService indexes by track number. The list stays null until loading ends, so the adapter
 * reports no rows before then.
 */
package com.norrovik.jingcaiyi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovik.jingcaiyi.domain.Music;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MusicActivity extends Activity {

	private final String TAG = getClass().getSimpleName();

	private ImageView ivBack;
	private TextView tvTitle;
	private ListView listView;
	private LayoutInflater inflater;
	private MusicAdapter adapter;
	private DecimalFormat decimalF = new DecimalFormat("0.00");
	/**
	 * Static so LocalService can read tracks by position; replaced whole on each load.
	 */
	public static ArrayList<Music> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_music);
		inflater = getLayoutInflater();
		ivBack = (ImageView) findViewById(R.id.iv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.list);

		tvTitle.setText("Music List");

		ivBack.setOnClickListener(onClickListener);

		adapter = new MusicAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);

		new LoadMusicTask().execute();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		};
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Music m = adapter.getItem(position);
			// The row position is stored in the item so the caller gets the same index the service
			// uses into list.
			m.musicid = position;

			Intent data = new Intent();
			data.putExtra("music", m);
			setResult(RESULT_OK, data);
			finish();
		};
	};
	
	

	/**
	 * time is in milliseconds; e.g. 3725000 gives 3725 s, that is 1 h, 2 min and 5 s, shown as
	 * 01:02:05.
	 */
	private String formatDuration(int time) {
		int temp = time / 1000;
		int hour = temp / 3600;
		int minute = (temp % 3600) / 60;
		int second = temp % 60;
		return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
	}

	/**
	 * Converts bytes to megabytes with two decimals, e.g. 1572864 gives 1.50 MB.
	 */
	private String formatSize(int size) {
		float f = size / 1024f / 1024f;
		StringBuilder sb = new StringBuilder(String.valueOf(decimalF.format(f)));
		return sb.append(" MB").toString();
	}

	class LoadMusicTask extends AsyncTask<Void, Void, ArrayList<Music>> {
		private ProgressDialog dialog;

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MusicActivity.this);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle("提示");
			dialog.setMessage("正在加载...");
			dialog.show();
			// Tells the list view its current rows are no longer valid while the new ones load.
			adapter.notifyDataSetInvalidated();
		};

		@Override
		protected ArrayList<Music> doInBackground(Void... params) {
			// Rows are sorted by file path; the indices read below follow this projection: 0 id, 2
			// duration, 3 artist, 5 display name, 6 path, 7 size.
			Cursor c = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media._ID, Media.TITLE, Media.DURATION, Media.ARTIST,
							Media.ALBUM, Media.DISPLAY_NAME, Media.DATA, Media.SIZE }, null, null, Media.DATA);
			ArrayList<Music> list = new ArrayList<Music>();
			// A null cursor yields an empty list rather than an error.
			if (null != c) {
				while (c.moveToNext()) {
					Music m = new Music();
					m.id = c.getInt(0);
					m.name = c.getString(5);
					m.artist = c.getString(3);
					m.duration = c.getInt(2);
					m.url = c.getString(6);
					m.size = c.getInt(7);
					list.add(m);
				}
				c.close();
			}
			return list;
		}

		protected void onPostExecute(ArrayList<Music> result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the dialog and adapter can be touched here.
			dialog.dismiss();
			adapter.setData(result);
		}
	}

	class MusicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Music getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0; positions, not IDs, identify tracks here.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new one is inflated only when none is offered, and its child
			// views are cached in a ViewHolder tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_music_item, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
				holder.tvSize = (TextView) convertView.findViewById(R.id.tv_size);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Music item = getItem(position);
			holder.tvName.setText(item.name);
			holder.tvDuration.setText(formatDuration(item.duration));
			holder.tvSize.setText(formatSize(item.size));
			return convertView;
		}

		public void setData(ArrayList<Music> list) {
			MusicActivity.list = list;
			this.notifyDataSetChanged();
		}
	}

	final class ViewHolder {
		TextView tvName;
		TextView tvDuration;
		TextView tvSize;
	}
}
