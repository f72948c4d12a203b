/*
 * List screen showing up to one query's worth of stored temperature records for the location key
 * passed in the launching Intent. onCreate binds a SimpleAdapter to the empty list and starts an
 * asynchronous history query. The callback builds one map per record in listset, then posts
 * REFRESH_UI, and the handler copies listset into the adapter's list and refreshes it. Failures
 * with a readable error message become a toast through ERROR_TOAST.
 */
package com.dorrivik.MOLN;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITAQueryDeviceArgumentsHistoryByTimeResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyTempRecord extends ListActivity {
	List<Map<String, Object>> listset;
	SimpleAdapter adapter;
	Map<String, Object> show_map;
	String baby_location = "";

	public static final int ERROR_TOAST = 106;
	String errorLog = "";
	List<Map<String, Object>> list;
	Toast toast = null;
	MyHandler mHandler;

	public static final int REFRESH_UI = 110;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new MyHandler();
		listset = new ArrayList<>();
		// The launching Intent must carry extras containing baby_location. The same string is the
		// queried argument name and the key read from each returned Bundle.
		baby_location = getIntent().getExtras().getString("baby_location");
		List<String> queryList = new ArrayList<>();
		queryList.add(baby_location);
		// With no device bound, no query runs and the list stays empty.
		if (!MainActivity.deviceId.equals("None_Device")) {
			ITAMachine.queryDeviceArgumentsHistoryById(
					MainActivity.deviceId,
					queryList,
					"0",
					"1",
					"40",
					new ITAQueryDeviceArgumentsHistoryByTimeResultCallback() {
						public void onSuccess(String id, List<Bundle> params) {
							for (int i = 0; i < params.size(); i++) {
								// 每条记录单独一个map
								show_map = new HashMap<String, Object>();
								JSONObject json_log = null;
								if (params.get(i).getString(baby_location) != null) {
									try {
										json_log = new JSONObject(params.get(i)
												.getString(baby_location));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									try {
										if (json_log != null && json_log
												.has("timestamp")) {
											// The timestamp is in seconds, so it is multiplied by
											// 1000 for milliseconds. For example, 60 becomes 60000
											// ms and is shown as "yyyy-MM-dd HH:mm" in the device
											// time zone.
											Date date = new Date(
													json_log.getLong("timestamp") * 1000L);
											SimpleDateFormat format1 = new SimpleDateFormat(
													"yyyy-MM-dd");
											String YMD = format1.format(date);
											SimpleDateFormat format2 = new SimpleDateFormat(
													"HH:mm");
											String HM = format2.format(date);
											show_map.put("temp_time", YMD + " " + HM);
										}
										if (json_log != null && json_log.has("temp") &&
												json_log.getString("temp").length() > 0 ) {
											show_map.put("temp", json_log.getString("temp"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								listset.add(show_map);
							}
							// Rows are built in listset and handed over all at once. The adapter
							// reads only list, so nothing shows until REFRESH_UI is handled.
							mHandler.sendEmptyMessage(REFRESH_UI);
						}

						public void onFail(String id, int errorCode) {
							if (ErrorCodeReturn.ErrorCodeReturn(errorCode) != null
									&& !ErrorCodeReturn.ErrorCodeReturn(
											errorCode).equals("null")) {
								errorLog = "错误信息："
										+ ErrorCodeReturn
												.ErrorCodeReturn(errorCode);
								mHandler.sendEmptyMessage(ERROR_TOAST);
							}
						}
					});
		}

		list = new ArrayList<>();
		adapter = new SimpleAdapter(this, list,
				R.layout.baby_temp_list, new String[] { "temp",
						"temp_time" }, new int[] { R.id.baby_temp, R.id.baby_temp_time });
		setListAdapter(adapter);
	}

	class MyHandler extends Handler {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case REFRESH_UI:
				// Appends every row of listset, so the list grows by one full batch each time
				// REFRESH_UI arrives.
				list.addAll(listset);
				adapter.notifyDataSetChanged();
				break;

			case ERROR_TOAST:
				if (toast == null) {
					// Uses MainActivity.context rather than this activity for the toast.
					toast = Toast.makeText(MainActivity.context, errorLog,
							Toast.LENGTH_SHORT);
				} else {
					toast.setText(errorLog);
				}
				toast.show();
				break;

			}

		}
	}

}
