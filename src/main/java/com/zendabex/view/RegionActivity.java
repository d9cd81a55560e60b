/*
 * Lets the user pick a city from the server's list and returns that choice to the caller. getData
 * fills three parallel lists from city_URL once, the ListView shows the full names, and a tap
 * sends back the short name and id at the same position with result code 1.
 */
package com.zendabex.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.OkHttpClientManager.ResultCallback;
import com.zendabex.https.RequestUrl;
import com.squareup.okhttp.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择页面: lists city_URL; a tap returns result code 1 with cityName and cityId.
 */
public class RegionActivity extends BaseActivity {

	private ListView lstv_city;
	private TextView tv_noData;
	/**
	 * ids, names and fullNames are parallel: index i in each holds the same city, so a ListView
	 * position maps straight back to its id and name.
	 */
	private List<String> ids = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();
	private List<String> fullNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		lstv_city = (ListView) findViewById(R.id.lstv_city);
		tv_noData = (TextView) findViewById(R.id.tv_noData);

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lstv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("cityName", names.get(position));
				data.putExtra("cityId", ids.get(position));
				// Result code 1 marks a chosen city. Pressing back finishes without calling
				// setResult.
				setResult(1, data);
				finish();
			}
		});
		getData();
	}

	private void getData() {
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().city_URL,
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						Log.d("RegionActivity", e.getMessage());
						toast("城市加载失败，请检查网络", Toast.LENGTH_SHORT);
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getBoolean("success")) {
								JSONArray results = jsonObject.getJSONArray("results");
								// The lists are appended to, not cleared, which relies on getData
								// being called only once, from onCreate.
								for (int i = 0; i < results.length(); i++) {
									JSONObject city = results.getJSONObject(i);
									ids.add(city.getString("id"));
									names.add(city.getString("name"));
									fullNames.add(city.getString("fullName"));
								}
								lstv_city.setAdapter(new ArrayAdapter<String>(RegionActivity.this,
										android.R.layout.simple_list_item_1, fullNames));
								// The empty-state text is shown when the server returned no
								// cities.
								tv_noData.setVisibility(ids.isEmpty() ? View.VISIBLE : View.GONE);
							} else {
								toast(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
