/*
 * Shows the account screen: the login entry and avatar, order counts in three states, business
 * sales figures, and rows for orders, room management, publishing, about, feedback, password
 * change, update and logout. The shared user model in Global drives the branches: isLogin gates
 * navigation, and getFlag values 1 and 2 pick the personal or business screens, endpoints and
 * counters. onActivityCreated binds the views and starts the version check, onResume refreshes
 * name, avatar and counts, and onPause cancels the delayed business refresh. The version response
 * fills vCode and updateContent, which the update row reads later, and exit clears login state
 * both locally and on the server.
 */
package com.zendabex.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.RequestUrl;
import com.zendabex.update.CheckVersionTask;
import com.zendabex.utils.OperateUtils;
import com.zendabex.utils.SharedPrefsUtils;
import com.zendabex.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener {
	TextView tv_logRst, tv_sales, tv_salesAmount; // 姓名
	LinearLayout linear_logRst, linear_order, linear_about, linear_update,
			linear_clear, linear_exit,linear_busin,linear_roomManager,
			linear_release;
	/**
	 * Tapping each of these images opens the order list filtered by one status, in the same order
	 * as the counters tv_tips1 to tv_tips3.
	 */
	ImageView iv_dai_fukuang, iv_dai_ruzhu, iv_dai_dianping;
	Button btn_exit;
	CircleImageView civ_pic;
	private TextView tv_tips1, tv_tips2, tv_tips3;
	/**
	 * Set by checkVersion to the server version as counted by versionNumber, and read when the
	 * update row is tapped.
	 */
	private int vCode = 0;
	/**
	 * The update text from the same response, used as the dialog message when vCode is newer than
	 * the installed code.
	 */
	private String updateContent;
	
	private LinearLayout line_update;
	private Button btn_modify;
	private TextView  tv_new;
	
	/**
	 * Request code sent with every LoginActivity launch; onActivityResult only forwards to super,
	 * so the screen refreshes after login through onResume, which runs on return.
	 */
	public static final int ISLOGIN = 1;
	public static final int BUSINLOG = 2;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment.
	 * dispatchMessage only forwards to super and no handleMessage is defined, so it runs posted
	 * Runnables such as runnableTask; it is also handed to CheckVersionTask.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
		}
	};

	public MyFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching to the fragment manager, which adds the returned view to
		// container itself.
		return inflater.inflate(R.layout.fragment_my, container, false);

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are bound after onCreateView and before onResume reads btn_modify, tv_logRst and
		// the business views. They are looked up through the activity, so the ids must already be
		// in the activity's hierarchy here.
		initWidget();
		//检查版本
		new Thread() {

			@Override
			public void run() {
				// The thread only issues the request, because checkVersion hands the work to
				// OkHttpClientManager.getAsyn and returns.
				checkVersion();
			}
		}.start();
	}

	private void initWidget() {
		tv_logRst = (TextView) getActivity().findViewById(R.id.tv_logRst);
		linear_logRst = (LinearLayout) getActivity().findViewById(
				R.id.linear_logRst);
		linear_logRst.setOnClickListener(this);

		linear_order = (LinearLayout) getActivity().findViewById(
				R.id.linear_order);
		linear_order.setOnClickListener(this);

		iv_dai_fukuang = (ImageView) getActivity().findViewById(
				R.id.iv_dai_fukuang);
		iv_dai_fukuang.setOnClickListener(this);

		iv_dai_ruzhu = (ImageView) getActivity().findViewById(
				R.id.iv_dai_ruzhu);
		iv_dai_ruzhu.setOnClickListener(this);

		iv_dai_dianping = (ImageView) getActivity().findViewById(
				R.id.iv_dai_dianping);
		iv_dai_dianping.setOnClickListener(this);

		linear_about = (LinearLayout) getActivity().findViewById(
				R.id.linear_about);
		linear_about.setOnClickListener(this);

		linear_update = (LinearLayout) getActivity().findViewById(
				R.id.linear_update);

		linear_clear = (LinearLayout) getActivity().findViewById(
				R.id.linear_clear);
		linear_clear.setOnClickListener(this);

		linear_exit = (LinearLayout) getActivity().findViewById(
				R.id.linear_exit);
		linear_exit.setOnClickListener(this);

		btn_exit = (Button) getActivity().findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);

		civ_pic = (CircleImageView) getActivity().findViewById(R.id.civ_pic);
		civ_pic.setOnClickListener(this);

		tv_tips1 = (TextView) getActivity().findViewById(R.id.tv_tips1);
		tv_tips2 = (TextView) getActivity().findViewById(R.id.tv_tips2);
		tv_tips3 = (TextView) getActivity().findViewById(R.id.tv_tips3);
		
		line_update = (LinearLayout) getActivity().findViewById(
				R.id.line_update);
		line_update.setOnClickListener(this);
		
		//商家
		tv_sales = (TextView) getActivity().findViewById(R.id.tv_sales);
		tv_salesAmount = (TextView) getActivity().findViewById(R.id.tv_salesAmount);
		// linear_busin gets no listener; it is a container that onResume shows for flag 2 and exit
		// hides.
		linear_busin =  (LinearLayout) getActivity().findViewById(R.id.linear_busin);
		linear_roomManager = (LinearLayout) getActivity().findViewById(R.id.linear_roomManager);
		linear_release = (LinearLayout) getActivity().findViewById(R.id.linear_release);
		btn_modify = (Button) getActivity().findViewById(R.id.btn_modify);

		tv_new = (TextView) getActivity().findViewById(R.id.tv_new);
		linear_roomManager.setOnClickListener(this);
		linear_release.setOnClickListener(this);
		btn_modify.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		// Each case reads the shared user model at tap time, so a login or logout between taps
		// changes where the same view leads.
		switch (view.getId()) {
		case R.id.civ_pic:
			// The avatar and the name row below behave alike. Logged-out users go to LoginActivity
			// with ISLOGIN; logged-in users open PersonaInfolActivity for flag 1 or
			// BusinessInfoActivity for flag 2, passing the id and userName. Any other flag value
			// opens nothing.
			if (!Global.getInstance().userModel.isLogin()) {
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.setAction("android.intent.action.VIEW");
				startActivityForResult(intent, ISLOGIN);
			} else {
				if(1==Global.getInstance().userModel.getFlag()){
					intent = new Intent(getActivity(),PersonaInfolActivity.class);
					//传值
					intent.putExtra("id", Global.getInstance().userModel.getId());
					intent.putExtra("userName", Global.getInstance().userModel.getUserName());
					startActivity(intent);
				} else if(2==Global.getInstance().userModel.getFlag()){
					intent = new Intent(getActivity(),BusinessInfoActivity.class);
					//传值
					intent.putExtra("id", Global.getInstance().userModel.getId());
					intent.putExtra("userName", Global.getInstance().userModel.getUserName());
					startActivity(intent);
				}
			}
			break;
		// Reachable once onResume has made btn_modify visible for a logged-in user; exit hides it
		// again.
		case R.id.btn_modify:
			startActivity(new Intent(getActivity(),ModifyPwdActivity.class));
			break;
		case R.id.linear_logRst:
			if (!Global.getInstance().userModel.isLogin()) {
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.setAction("android.intent.action.VIEW");
				startActivityForResult(intent, ISLOGIN);
			} else {
				if(1==Global.getInstance().userModel.getFlag()){
					intent = new Intent(getActivity(),PersonaInfolActivity.class);
					//传值
					intent.putExtra("id", Global.getInstance().userModel.getId());
					intent.putExtra("userName", Global.getInstance().userModel.getUserName());
					startActivity(intent);
				} else if(2==Global.getInstance().userModel.getFlag()){
					intent = new Intent(getActivity(),BusinessInfoActivity.class);
					//传值
					intent.putExtra("id", Global.getInstance().userModel.getId());
					intent.putExtra("userName", Global.getInstance().userModel.getUserName());
					startActivity(intent);
				}
			}
			break;

		case R.id.linear_roomManager:
			//房间管理
			startActivity(new Intent(getActivity(),RoomManagerActivity.class));
			break;
		case R.id.linear_release:
			//发布产品
			startActivity(new Intent(getActivity(),RoomListActivity.class));
			break;
			
		case R.id.linear_order:
			// The four order entries share one pattern: login is required, flag 1 opens
			// OrderListActivity and every other flag opens BusinOrderListActivity, and only the
			// status extra differs.
			if (Global.getInstance().userModel.isLogin()) {
				Intent orderAll = new Intent();
				if(1==Global.getInstance().userModel.getFlag()){
					orderAll.setClass(getActivity(), OrderListActivity.class);
				} else {
					//商家
					orderAll.setClass(getActivity(), BusinOrderListActivity.class);
				}
				// This entry passes an empty status; the three image entries below pass waitPay,
				// waitCheckin and waitComment.
				orderAll.putExtra("status", "");
				startActivity(orderAll);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.setAction("android.intent.action.VIEW");
				startActivityForResult(intent, ISLOGIN);
			}
			break;

		case R.id.iv_dai_fukuang:
			if (Global.getInstance().userModel.isLogin()) {
				Intent orderAll = new Intent();
				if(1==Global.getInstance().userModel.getFlag()){
					orderAll.setClass(getActivity(), OrderListActivity.class);
				} else {
					//商家
					orderAll.setClass(getActivity(), BusinOrderListActivity.class);
				}
				orderAll.putExtra("status", "waitPay");
				startActivity(orderAll);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.setAction("android.intent.action.VIEW");
				startActivityForResult(intent, ISLOGIN);
			}
			break;

		case R.id.iv_dai_ruzhu:
			if (Global.getInstance().userModel.isLogin()) {
				Intent orderAll = new Intent();
				if(1==Global.getInstance().userModel.getFlag()){
					orderAll.setClass(getActivity(), OrderListActivity.class);
				} else {
					//商家
					orderAll.setClass(getActivity(), BusinOrderListActivity.class);
				}
				orderAll.putExtra("status", "waitCheckin");
				startActivity(orderAll);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.setAction("android.intent.action.VIEW");
				startActivityForResult(intent, ISLOGIN);
			}
			break;

		case R.id.iv_dai_dianping:
			if (Global.getInstance().userModel.isLogin()) {
				Intent orderAll = new Intent();
				if(1==Global.getInstance().userModel.getFlag()){
					orderAll.setClass(getActivity(), OrderListActivity.class);
				} else {
					//商家
					orderAll.setClass(getActivity(), BusinOrderListActivity.class);
				}
				orderAll.putExtra("status", "waitComment");
				startActivity(orderAll);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.setAction("android.intent.action.VIEW");
				startActivityForResult(intent, ISLOGIN);
			}
			break;
		case R.id.linear_about:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.line_update:
			// For example, a server code of 1.3 gives vCode 1003000, so an installed value of
			// 1002000 opens the update dialog, while an equal or larger one shows the up-to-date
			// notice.
			int oldVersion = OperateUtils.getVersionCode(getActivity());
			if (vCode > oldVersion ) {
				showUpdataDialog(updateContent);
			} else {
				// The button listener does nothing, so tapping it just closes the notice.
				AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage("您已经是最新版本！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialoginterface,
											int i) {

									}
								}).show();
			}
			break;

		case R.id.linear_clear:
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
			break;
		// The row and the button both open the same logout confirmation.
		case R.id.linear_exit:
			exit();
			break;
		case R.id.btn_exit:
			exit();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取订单的数量
	 */
	private void getOrderQuantity() {
		// Fills the personal counters: on success the three counts in data are shown as strings in
		// tv_tips1 to tv_tips3. A failed request, success false or a parse error leaves the
		// previous counts on screen.
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().orderQuantity_URL,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(com.squareup.okhttp.Request request,
							Exception e) {
					}

					@Override
					public void onResponse(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							boolean flag = jsonObject.getBoolean("success");
							if (flag) {
								JSONObject jsonObject2 = jsonObject
										.getJSONObject("data");
								tv_tips1.setText(jsonObject2
										.getString("waitingPayment"));
								tv_tips2.setText(jsonObject2
										.getString("waitingCheckin"));
								tv_tips3.setText(jsonObject2
										.getString("waitingComment"));

							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	//商家中心
	/**
	 * 获取订单的数量
	 */
	private void getBusinOrderQuantity() {
		// Business counterpart of getOrderQuantity, using the CountLong keys and also writing the
		// sales amount; failures likewise leave the old values.
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().businCenter_URL,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(com.squareup.okhttp.Request request,
							Exception e) {
					}

					@Override
					public void onResponse(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							boolean flag = jsonObject.getBoolean("success");
							if (flag) {
								JSONObject jsonObject2 = jsonObject
										.getJSONObject("data");
								tv_tips1.setText(jsonObject2
										.getString("waitingPaymentCountLong"));
								tv_tips2.setText(jsonObject2
										.getString("waitingCheckinCountLong"));
								tv_tips3.setText(jsonObject2
										.getString("waitingCommentCountLong"));
								// The amount is read as a double and formatted by bigDecimal, so
								// 1234.5 shows as 1234.50 followed by 元.
								tv_salesAmount.setText(bigDecimal(jsonObject2.getDouble("salesAmount"))+"元");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 金额处理
	 * 
	 * @param money
	 *            double
	 * @return String
	 */
	public  String bigDecimal(double money){
		// Rounds half-up to two places, then formats with two fixed decimals. For example, 12.5
		// becomes "12.50" and 3.14159 becomes "3.14". The BigDecimal is built from the double's
		// shortest decimal form, so 1.005 becomes "1.01".
		double total = BigDecimal.valueOf(money).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		// The value is already rounded, so this pattern only forces two decimals with no grouping
		// separators, e.g. 1234567.0 prints as 1234567.00.
		DecimalFormat df =new DecimalFormat("0.00");
		return df.format(total);
	}

	
	/**
	 * Posted once by startTask and removed by stopTask; it runs on mHandler's thread and repeats
	 * the business counter request.
	 */
	private Runnable runnableTask = new Runnable() {
		public void run() {
			getBusinOrderQuantity();//查看运营数据
		}
	};
	private void initPic() {
		// The URL is RequestUrl._URL joined with the user's head portrait path. Success shows the
		// bitmap, failure falls back to the touxiang image, and the load repeats on every onResume
		// while logged in.
		ImageLoader.getInstance().loadImage(
				RequestUrl._URL
						+ Global.getInstance().userModel
								.getHeadPortrait(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view,
								loadedImage);
						civ_pic.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingFailed(String imageUri,
							View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view,
								failReason);
						civ_pic.setImageResource(R.mipmap.touxiang);
					}
				});
	}
	
	/*
	 * 服务器最新版本号
	 */
	public void checkVersion() {

		// A failed request changes nothing; success false toasts the server's msg. Otherwise vCode
		// and updateContent are stored and tv_new is revealed when the server is newer.
		OkHttpClientManager.getAsyn(RequestUrl.getInstance().versionCode_URL,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(com.squareup.okhttp.Request request,
							Exception e) {
					}

					@Override
					public void onResponse(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							boolean flag = jsonObject.getBoolean("success");
							if (flag) {
								JSONObject jsonObject2 = jsonObject
										.getJSONObject("data");
								String code = jsonObject2.getString("code");
								// The server's version name, counted as the installed versionCode is.
								int newVersion = versionNumber(code);
								// This is stored in a field so the later tap on line_update can
								// compare against it. Until this response arrives, vCode stays 0
								// and the tap always reports the latest version.
								vCode = newVersion;
								// Same comparison as the update tap in onClick, so the tv_new
								// badge and the dialog agree.
								int oldVersion = OperateUtils.getVersionCode(getActivity());
								updateContent = jsonObject2
										.getString("updateContent");
								// 发现新版本，提示用户更新
								if (newVersion > oldVersion ) {
									tv_new.setVisibility(View.VISIBLE);
								} 
							} else {
								Toast.makeText(getActivity(),
										jsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
	
	/** Version "a.b.c" as a*1000000 + b*1000 + c, missing parts 0, as the manifest's versionCode counts it. */
	private static int versionNumber(String version) {
		// Appending .0.0 pads short versions: 2 gives parts 2,0,0 and 2000000, 1.2 gives 1002000,
		// 1.2.3 gives 1002003. Parts after the third are ignored, and a non-numeric part makes
		// parseInt throw NumberFormatException.
		String[] part = (version + ".0.0").split("\\.");
		// Ordering holds only while minor and patch stay below 1000, e.g. 1.999.0 is 1999000 below
		// 2.0.0 at 2000000; a major of 2148 or more exceeds the int range.
		return Integer.parseInt(part[0]) * 1000000 + Integer.parseInt(part[1]) * 1000 + Integer.parseInt(part[2]);
	}

	/**
	 * Confirming starts CheckVersionTask.downLoadApk on download_URL with mHandler; cancelling
	 * just closes the dialog.
	 */
	public void showUpdataDialog(String description) {
		AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
		builer.setTitle("版本升级");
		builer.setMessage(description);
        
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new CheckVersionTask(getActivity(), mHandler)
						.downLoadApk(RequestUrl.getInstance().download_URL);
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}


	/**
	 * Nothing changes until the positive button is pressed.
	 */
	private void exit() {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("确认退出吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The stored isLogin preference, default false, decides whether a
								// session is ended, not the in-memory user model.
								boolean isLog = (Boolean) SharedPrefsUtils
										.getParam(getActivity(),
												"isLogin", false);
								if (isLog) {
									// The logout endpoint is chosen from the flag before the flag
									// is reset to 0 below; in the reverse order no logout request
									// would be sent.
									if(1==Global.getInstance().userModel.getFlag()){
										logout(RequestUrl.getInstance().logout_URL);
									} else if(2==Global.getInstance().userModel.getFlag()){
										logout(RequestUrl.getInstance().businLogout_URL);
									}
									Global.getInstance().userModel.setFlag(0);
									SharedPrefsUtils.setParam(getActivity(),
											"isLogin", false);
									Global.getInstance().userModel
											.setLogin(false);
									// Restores the logged-out look: default avatar, login prompt,
									// hidden business section and password button, and zero
									// counts.
									civ_pic.setImageResource(R.mipmap.touxiang);
									tv_logRst.setText("点击登录/注册");
									linear_busin.setVisibility(View.GONE);
									btn_modify.setVisibility(View.GONE);
									tv_tips1.setText("0");
									tv_tips2.setText("0");
									tv_tips3.setText("0");
								} else {
									Toast.makeText(getActivity(), "您已经退出登录",
											Toast.LENGTH_SHORT).show();
								}
							}
						})
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * 退出登录
	 * 
	 * @param url
	 */
	private void logout(String url) {
		Log.d("MyFragment", "----退出登录----");
		// Local state is already cleared when this runs, so a failure only shows a toast; a JSON
		// response logs its msg and opens LoginActivity with ISLOGIN.
		OkHttpClientManager.postAsyn(url,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						Log.d("MyFragment", e.getMessage());
						Toast.makeText(getActivity(), "退出登录失败，请检查网络",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String result) {
						try {
							Log.d("MyFragment", new JSONObject(result).getString("msg"));
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.setAction("android.intent.action.VIEW");
							startActivityForResult(intent, ISLOGIN);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	private void startTask(){  
        // This runs once after 3 seconds and is never rescheduled, so it gives a single delayed
        // refresh rather than polling. onPause removes a pending refresh.
        mHandler.postDelayed(runnableTask, 3000);//延迟3秒执行task
    }  
      
    private void stopTask(){  
        // Drops the delayed refresh if it has not run yet; a refresh already running is not
        // affected.
        mHandler.removeCallbacks(runnableTask);  
    }  
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When logged out, no view is touched here; only exit resets them.
		if (Global.getInstance().userModel.isLogin()) {
			btn_modify.setVisibility(View.VISIBLE);
			tv_logRst.setText(Global.getInstance().userModel.getRealName());
			// 显示头像
			initPic();
			if(1==Global.getInstance().userModel.getFlag()){
				getOrderQuantity();
			} else if(2==Global.getInstance().userModel.getFlag()){
				// Business users get the business section, an immediate counter request and one
				// more after 3 seconds through startTask.
				linear_busin.setVisibility(View.VISIBLE);
				getBusinOrderQuantity();
				startTask();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Without this, the delayed refresh could still fire after the fragment has paused.
		stopTask();
	}
}
