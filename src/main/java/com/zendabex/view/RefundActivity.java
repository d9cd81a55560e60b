/*
 * Collects a refund request for a booked stay. onCreate reads the booking from the launching
 * intent, sets the refund date to the day before check-out, and fills in the day count and amount.
 * The date picker recomputes both whenever a new date is chosen. refund_onclick checks the amount
 * and reason fields and asks for confirmation; saveData then posts the request and closes the
 * screen when the server reports success. refundDate and day are shared between the picker, the
 * displayed totals and the submitted request.
 */
package com.zendabex.view;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.OkHttpClientManager.Param;
import com.zendabex.https.OkHttpClientManager.ResultCallback;
import com.zendabex.https.RequestUrl;
import com.zendabex.utils.DateTimeUtils;
import com.zendabex.utils.OperateUtils;
import com.squareup.okhttp.Request;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退订
 *
 */
public class RefundActivity extends BaseActivity{
	
	private TextView tv_roomName,tv_inTime,tv_refundTime,tv_dayCount,tv_money;
	private EditText et_refundMoney,et_reason;
	private LinearLayout line_refundDate;
	private Calendar calendar;
	/**
	 * Initial picker date taken from the calendar; mMonth stays zero-based as Calendar gives it,
	 * which is what DatePickerDialog expects.
	 */
	private int mYear,mMonth,mDay;
	/**
	 * Days between the chosen refund date and check-out, as computed by
	 * DateTimeUtils.differDateToDay; every amount shown is derived from it.
	 */
	private long day;
	
	private String mId;
	/**
	 * refundDate is what gets sent as stopDate; it starts as the day before eDate and is replaced
	 * by each picker choice.
	 */
	private String sDate,eDate,rooms,price,refundDate;
	private ProgressDialog progressDialog = null ;

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		
		tv_roomName=(TextView) findViewById(R.id.tv_roomName);
		tv_inTime=(TextView) findViewById(R.id.tv_inTime);
		tv_refundTime=(TextView) findViewById(R.id.tv_refundTime);
		tv_dayCount=(TextView) findViewById(R.id.tv_dayCount);
		tv_money=(TextView) findViewById(R.id.tv_money);
		et_refundMoney=(EditText) findViewById(R.id.et_refundMoney);
		et_reason=(EditText) findViewById(R.id.et_reason);
		line_refundDate=(LinearLayout) findViewById(R.id.line_refundDate);
		
		Intent intent=getIntent();
		
		mId=intent.getStringExtra("id");
		sDate=DateTimeUtils.formatData(intent.getStringExtra("sDate"));
		eDate=DateTimeUtils.formatData(intent.getStringExtra("eDate"));
		// price must parse as a double and rooms as an int, or the amount calculations below
		// throw.
		price=intent.getStringExtra("price");
		rooms=intent.getStringExtra("rooms");
		tv_roomName.setText(intent.getStringExtra("roomName"));
		tv_inTime.setText(sDate+"至"+eDate);
		
		
		calendar=	DateTimeUtils.getCalendarByDataStr(eDate);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);//退房的前一天
		
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH); 
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		//默认为退房的前一天
		refundDate=DateTimeUtils.getNextDay(eDate, "-1");
		
		tv_refundTime.setText(refundDate);
		day=DateTimeUtils.differDateToDay(refundDate, eDate);
		tv_dayCount.setText(day+"");
		// Amount is days × rooms × price as a double, e.g. 1 day, rooms "2", price "150" gives
		// "300.0". The editable field starts with the same value so the user can adjust it.
		tv_money.setText(day*Integer.parseInt(rooms)*Double.parseDouble(price)+"");
		et_refundMoney.setText(day*Integer.parseInt(rooms)*Double.parseDouble(price)+"");
		
		//退房日期
		line_refundDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dateDialog();
			}
		});
	}
	
	
	private   void dateDialog() {   
		 
		DatePickerDialog dialog=new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				
				// monthOfYear is zero-based, so 1 is added: picking March puts month 3 in the
				// string that is later sent.
				refundDate=year+"-"+OperateUtils.strFormat(monthOfYear+1)+"-"+OperateUtils.strFormat(dayOfMonth);
				day=DateTimeUtils.differDateToDay(refundDate, eDate);
				tv_dayCount.setText(day+"");
				tv_money.setText(day*Integer.parseInt(rooms)*Double.parseDouble(price)+"");
				et_refundMoney.setText(day*Integer.parseInt(rooms)*Double.parseDouble(price)+"");
				tv_refundTime.setText(refundDate);
			}
			
		},mYear,mMonth,mDay);
		
		DatePicker picker = dialog.getDatePicker();
		// One day is 86,400,000 ms, which fits in an int, so the picker allows only dates strictly
		// after check-in and strictly before check-out.
		picker.setMinDate(DateTimeUtils.getDate(sDate)+3600*1000*24);
		picker.setMaxDate(DateTimeUtils.getDate(eDate)-3600*1000*24);
	
	       dialog.show();   
	   } 
	
	/**
	 * 退订保存
	 */
	private void saveData(){
		
		// Not cancelable, so it stays until one of the callbacks dismisses it.
		progressDialog = ProgressDialog.show(RefundActivity.this, "数据正在加载中...", "请等待...", true, false);
		// Posts id, stopDate (refundDate), refundsPrice and cancelReason, with the two text fields
		// read when saveData runs, i.e. after the user confirms.
		OkHttpClientManager.postAsyn(RequestUrl.getInstance().unsubscribe_URL, new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				
				Log.d("RefundActivity", e.getMessage());
				progressDialog.dismiss();
				toast("退订失败！", Toast.LENGTH_LONG);
			}

			@Override
			public void onResponse(String response) {
				
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					boolean success = jsonObject.getBoolean("success");
					// The server's msg is shown either way; only success closes the screen.
					if(success){
						toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
						finish();
					}else{
						toast(jsonObject.getString("msg"), Toast.LENGTH_LONG);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					toast(e.getMessage(), Toast.LENGTH_SHORT);
				} catch (Exception e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}
		}, new Param("id", mId),
				new Param("stopDate", refundDate),
				new Param("refundsPrice",et_refundMoney.getText().toString()),
				new Param("cancelReason",et_reason.getText().toString()));
	}

    public void refund_onclick(View view){
    	
    	
    	// Amount is checked before reason; the first empty one is reported and nothing is sent.
    	if(TextUtils.isEmpty(et_refundMoney.getText().toString())){
    		
    		toast("请填写退订金额", Toast.LENGTH_LONG);
    	}else if(TextUtils.isEmpty(et_reason.getText().toString())){
    		
    		toast("请填写退订原因", Toast.LENGTH_LONG);
    	}else{
    		
    		 // Only the positive button submits; the negative one has no listener and just closes
    		 // the dialog.
    		 Builder builder=new AlertDialog.Builder(this).setTitle("确认").setMessage("您确定了吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
 				
 				@Override
 				public void onClick(DialogInterface dialogInterface, int which) {
 					
 						saveData();
 					
 				}
 			}).setNegativeButton("否", null);
 			builder.show();
    	}
    }
    
   	public void back_onclick(View view){
		finish();
	}
}
