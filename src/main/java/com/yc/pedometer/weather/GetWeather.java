/*
 * Fetches a weather forecast for one city code over HTTPS on a background thread and parses the
 * JSON reply. It stores today's and tomorrow's values in the app's settings SharedPreferences,
 * then asks the BLE command writer to send the weather forecast. run drives requestWeather, which
 * executes the GET with a fresh client from getClient and hands a 200 body to parseWeather.
 * parseWeather writes through the editor created in the constructor. A non-200 status, a network
 * error or a missing JSON key ends in a logged message and a null result, and run ignores the
 * result either way.
 */
package com.yc.pedometer.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.yc.peddemo.sdk.WriteCommandToBLE;
import com.yc.peddemo.utils.GlobalVariable;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWeather extends Thread {
	/**
	 * Appended as-is to the end of the request URL path, with no encoding.
	 */
	private String cityCode;
	private Context context;
	private SharedPreferences settings;
	/**
	 * Obtained once in the constructor; parseWeather puts all nine values on it and commits them
	 * together.
	 */
	private SharedPreferences.Editor editor;
	
	public GetWeather(String cityCode,Context context) {
		this.cityCode = cityCode;
		this.context = context;
		settings = context.getSharedPreferences(GlobalVariable.SettingSP, 
				Context.MODE_PRIVATE);
		editor = settings.edit();
		
	}

	/**
	 * Returns the parsed list only for an HTTP 200 reply; any other status code falls through to
	 * null without reading the body. The finally block shuts down this call's connection manager
	 * on every path, including the early return with parseWeather's result.
	 */
	private ArrayList<WeatherInfo> requestWeather() {
		String url = "https://api.example/ci3/index.php/weather/getweatherforglobal/"
				+ cityCode;
		HttpGet mHttpGet = new HttpGet(url);
		String strResult = null;
		HttpClient client = getClient();
		try {
			HttpResponse httpResponse = client.execute(mHttpGet);
			int code = httpResponse.getStatusLine().getStatusCode();
			Log.i("sss", "code=" + code);
			if (code == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.i("sss", "strResult=" + strResult);
				return parseWeather(strResult);
			}

		} catch (ClientProtocolException e) {
			Log.i("sss", "e1=" + e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("sss", "e2=" + e);
			e.printStackTrace();
		} catch (Exception e) {
			Log.i("sss", "e3=" + e);
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;

	}

	/**
	 * Only the first element of "list" is read, and the method returns inside the first loop pass,
	 * so an empty list yields null. Each nested value such as aqi, city, now and cond is fetched
	 * with getString and re-parsed as a new JSONObject or JSONArray. Every key is read before
	 * anything is put on the editor, so a missing key throws JSONException, nothing is committed,
	 * and null is returned.
	 */
	private ArrayList<WeatherInfo> parseWeather(String strResult) {
		try {
			JSONObject response = new JSONObject(strResult);

			String string_list = response.getString("list");

			Log.i("sss", "json2=" + string_list);

			JSONArray list = new JSONArray(string_list);
			for (int i = 0; i < list.length(); i++) {
				if (i == 0) {
					JSONObject item = list.getJSONObject(i);
					String string_aqi = item.getString("aqi");
					Log.i("sss", "aqi=" + string_aqi);
					String string_city = new JSONObject(string_aqi)
							.getString("city");
					Log.i("sss", "city=" + string_city);
					JSONObject cityAqi = new JSONObject(string_city);
					String aqi_city = cityAqi.getString("aqi");
					String string_pm25 = cityAqi.getString("pm25");
					Log.i("sss", "aqi_city=" + aqi_city + ",pm25=" + string_pm25);

					String string_now = item.getString("now");
					JSONObject now = new JSONObject(string_now);
					String string_cond = now.getString("cond");
					JSONObject nowCond = new JSONObject(string_cond);
					String weatherDescribe = nowCond.getString("code");
					String describe = nowCond.getString("txt");
					String now_tmp = now.getString("tmp");
					Log.i("sss", "weatherDescribe=" + weatherDescribe
							+ describe + "now_tmp=" + now_tmp);

					String string_daily_forecast = item
							.getString("daily_forecast");
					JSONArray dailyForecast = new JSONArray(
							string_daily_forecast);
					// These stay null when daily_forecast has too few entries (none for today's,
					// fewer than two for tomorrow's), and are then passed on as null to the editor
					// and the WeatherInfo.
					String today_tmp_max = null;
					String today_tmp_min = null;
					String tommorow_tmp_min = null;
					String tommorow_tmp_max = null;
					String tomorow_weather = null;
					String tow_describe = null;

					// Entry 0 fills the today max/min, and entry 1 fills the tomorrow max/min plus
					// the daytime condition fields code_d and txt_d; any later entries are
					// ignored.
					for (int k = 0; k < dailyForecast.length(); k++) {
						if (k == 0) {
							String string_tmp = dailyForecast.getJSONObject(k)
									.getString("tmp");
							JSONObject todayTmp = new JSONObject(string_tmp);

							today_tmp_max = todayTmp.getString("max");
							today_tmp_min = todayTmp.getString("min");

						} 
						if (k == 1) {
							JSONObject tomorrow = dailyForecast.getJSONObject(k);
							String string_tomrrow_tmp = tomorrow
									.getString("tmp");
							JSONObject tomorrowTmp = new JSONObject(
									string_tomrrow_tmp);
							tommorow_tmp_max = tomorrowTmp.getString("max");
							tommorow_tmp_min = tomorrowTmp.getString("min");
							
							String string_tomrrow_cond = tomorrow
									.getString("cond");
							JSONObject tomorrowCond = new JSONObject(
									string_tomrrow_cond);
							tomorow_weather = tomorrowCond.getString("code_d");
							// tow_describe, like describe above, is only logged; just the
							// condition codes are stored.
							tow_describe = tomorrowCond.getString("txt_d");
						}
					}
					Log.i("sss", "today_tmp_max="+today_tmp_max+",today_tmp_min="+today_tmp_min);
					Log.i("sss", "tommorow_tmp_max="+tommorow_tmp_max+",tommorow_tmp_min="+tommorow_tmp_min
							+",tomorow_weather="+tomorow_weather+tow_describe);
					editor.putString("todayWeather", weatherDescribe);
					editor.putString("todayCurrentTmp", now_tmp);
					editor.putString("todayTmpMax", today_tmp_max);
					editor.putString("todayTmpMin", today_tmp_min);
					editor.putString("todayPM25", string_pm25);
					editor.putString("todayAqi", aqi_city);
					editor.putString("tommorrowWeather", tomorow_weather);
					editor.putString("tommorrowTmpMax", tommorow_tmp_max);
					editor.putString("tommorrowTmpMin", tommorow_tmp_min);
					// commit writes the values synchronously, so they are already in preferences
					// when sendKeyWeatherForecast runs below.
					editor.commit();

					ArrayList<WeatherInfo> infoList = new ArrayList<WeatherInfo>();
					WeatherInfo weatherInfo = new WeatherInfo();
					weatherInfo.setTodayWeather(weatherDescribe);
					weatherInfo.setTodayCurrentWeather(now_tmp);
					weatherInfo.setTodayTmpMax(today_tmp_max);
					weatherInfo.setTodayTmpMin(today_tmp_min);
					weatherInfo.setTodayPM25(string_pm25);
					weatherInfo.setTodayAqi(aqi_city);
					weatherInfo.setTommorrowWeather(tomorow_weather);
					weatherInfo.setTommorrowTmpMax(tommorow_tmp_max);
					weatherInfo.setTommorrowTmpMin(tommorow_tmp_min);
					infoList.add(weatherInfo);
					WriteCommandToBLE.getInstance(context).sendKeyWeatherForecast();
					return infoList;
				}
			}
			
			
		} catch (JSONException e) {
			Log.i("sss", "ee=" + e);
			e.printStackTrace();
		}

		return null;
	}

	

	/**
	 * Builds a new client with its own connection pool on each call, which requestWeather shuts
	 * down when the request is done; only https on port 443 is registered, so plain http URLs
	 * cannot be executed.
	 */
	public static HttpClient getClient() {
			HttpParams params = new BasicHttpParams();

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
			
			HttpProtocolParams.setUseExpectContinue(params, true);

			// 采用ssl配置
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("https", SslSocketFactoryProvider.getSocketFactory(), 443));
			

			// 用连接池配置客户端实例
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			return new DefaultHttpClient(conMgr, params);
		}
	/**
	 * Runs requestWeather on this thread once start() is called. The returned list is discarded,
	 * so the outcome shows only through the stored preferences and the BLE send.
	 */
	public void run() {
		requestWeather();
		super.run();
	}

	
}
