/*
 * Background thread that fetches one month of daily records over HTTPS and writes them into
 * TabContent02's static calendar state. run prepares the connection on the url field, then asks
 * HttpsHelper for the list using MainActivity.deviceId and TabContent02.monthStart and monthEnd.
 * When result_code is 0 it stores each entry's day of month and status, then posts INITHOLIDAY to
 * the handler. Any other code is only logged and exceptions are only printed, so the handler gets
 * no message in those cases.
 */
package com.dorrivik.HttpsUtil;

import android.os.Handler;
import android.util.Log;

import com.dorrivik.MOLN.MainActivity;
import com.dorrivik.MOLN.TabContent02;
import com.dorrivik.imageUtil.HttpsHelper;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getDailyList extends Thread {

	String response, deviceId, url, param, startTime, endTime, queryNum,
			currentPage;
	Handler handler;
	/**
	 * The what value the handler receives after a fully parsed successful response.
	 */
	private static final int INITHOLIDAY = 138;

	public getDailyList(String deviceId, String param, String startTime,
			String endTime, String queryNum, String currentPage, String url,
			Handler handler) {
		this.deviceId = deviceId;
		this.url = url;
		this.handler = handler;
		this.param = param;
		this.startTime = startTime;
		this.endTime = endTime;
		this.queryNum = queryNum;
		this.currentPage = currentPage;
	}

	@Override
	public void run() {

		HttpsHelper httpsHelper = new HttpsHelper();
		try {

			httpsHelper.prepareHttpsConnection(url);
			try {
				response = httpsHelper.getDailyList(MainActivity.deviceId,
						"thermo_temp_00",
						String.valueOf(TabContent02.monthStart),
						String.valueOf(TabContent02.monthEnd),
						"90000", "1", handler); 

				JSONObject jsonObject = new JSONObject(response);
				int resultCode = jsonObject.getInt("result_code");
				if (resultCode == 0 ) {
					JSONArray resultJsonArray = jsonObject.getJSONArray("data");
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					for (int i = 0; i < resultJsonArray.length(); i++) { // 遍历每一个对象
						JSONObject resultJsonObject = resultJsonArray.getJSONObject(i);

						String timestamp = resultJsonObject.getString("timestamp");
						Date date = sdf.parse(timestamp);

						// getDate gives the day of month, 1 to 31. For example, a record on the
						// 15th with status "2" adds 15 to day_list and sets mHolidays[15] to 3. A
						// later record for the same day overwrites that slot.
						TabContent02.day_list.add(date.getDate());
						TabContent02.mHolidays[date.getDate()] = Integer
								.valueOf(resultJsonObject.getString("status")) + 1;

					}
					// Sent only after the whole loop ends. If a timestamp fails to parse partway
					// through, the entries already stored stay in TabContent02 and this message is
					// never sent.
					handler.sendEmptyMessage(INITHOLIDAY);

				} else {					
					Log.d("ITATTT", "error:" + resultCode);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
