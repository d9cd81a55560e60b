/*
 * Hosts a four-tab editor whose tabs are fragments sharing one container. onCreate builds the
 * fragments, passes the incoming id to the first one and shows it. Tab taps go through
 * switchContent, which refuses every tab but the first until addId is non-empty, then shows the
 * chosen fragment and hides the others. The save button is visible only on the fourth tab. Back
 * presses go first to the fragment registered through setSelectedFragment, then to the fragment
 * back stack.
 */
package com.zendabex.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 *  发布或修改房屋页面
 *
 */
public class ReleaseRoomActivity extends FragmentActivity implements BackHandledInterface, OnClickListener{

	/**
	 * The field holds the most recent instance created by the system, until it is destroyed.
	 * getInstance falls back to a bare constructor, which gives an activity with no views if the
	 * field is null.
	 */
	private static ReleaseRoomActivity mInstance;
	private BackHandledFragment mBackHandedFragment;
	
	private LinearLayout linear_tab;
	private TextView tv_tab1,tv_tab2,tv_tab3,tv_tab4;
	private int  currentTab=0;
	public ImageView iv_back;
	public Button btn_save_rt;
	
	/**
	 * Index 0 to 3 matches tv_tab1 to tv_tab4 and the indexes both switchContent methods use.
	 */
	public List<Fragment> fragments=new ArrayList<Fragment>();
	
	private String id;	//添加或修改的ID
	private ProgressDialog progressDialog;	//进度条
	/**
	 * Nothing in this class assigns it; while it is null or empty, only tab 0 can be opened.
	 */
	public String addId;  //保存后所有Fragement的ID
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No fragments are restored from saved state: the screen starts again from the first tab
		// below, as addId and the fragment list are not saved either.
		super.onCreate(null);
		setContentView(R.layout.activity_release_room);
		
		mInstance=this;
		id=getIntent().getStringExtra("id");
		
		initFragment();
		Bundle bundle=new Bundle();
		bundle.putString("id", id);
		// The id (null when the intent carries none) reaches only the first fragment, and is set
		// before that fragment is added.
		fragments.get(0).setArguments(bundle);
	
		FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
		// Added without addToBackStack, so the back stack starts empty.
		fragmentTransaction.add(R.id.containerFragment, fragments.get(0)).commit();
		
	}
	
	private void initFragment(){
		
		linear_tab=(LinearLayout) findViewById(R.id.linear_tab);
		btn_save_rt=(Button)findViewById(R.id.btn_save_rt);
		iv_back=(ImageView)findViewById(R.id.iv_back);
		tv_tab1=(TextView) findViewById(R.id.tv_tab1);
		tv_tab2=(TextView) findViewById(R.id.tv_tab2);
		tv_tab3=(TextView) findViewById(R.id.tv_tab3);
		tv_tab4=(TextView) findViewById(R.id.tv_tab4);
		
		tv_tab1.setOnClickListener(this);
		tv_tab2.setOnClickListener(this);
		tv_tab3.setOnClickListener(this);
		tv_tab4.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		
		fragments.add(new HotelInfoFragment());
		fragments.add(new ExtendFragment());
		fragments.add(new PictureMangerFragment());
		fragments.add(new RoomTypeInfoFragment());
		
	}

	/**
	 * Replaces the container's content and records the change on the back stack so onBackPressed
	 * can pop it.
	 */
	public void loadFragment(BackHandledFragment fragment) {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.containerFragment, fragment, "container");
		transaction.addToBackStack("tag");
		
		transaction.commit();
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.mBackHandedFragment = selectedFragment;
		
	}

	@Override
	public void onBackPressed() {
		
		// The selected fragment may consume the press. Otherwise, with zero or one back-stack
		// entries the activity closes, so after a single loadFragment a back press finishes rather
		// than returning.
		if(mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()){
			if(getSupportFragmentManager().getBackStackEntryCount() <= 1){
				finish();
			}else{
				getSupportFragmentManager().popBackStack();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points at this instance, so a newer activity's registration
		// survives.
		if (mInstance == this) {
			mInstance = null;
		}
	}

	public static ReleaseRoomActivity getInstance()
	{
		if(mInstance == null)
		 {
			mInstance = new ReleaseRoomActivity();
		}
	  return mInstance;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			
			finish();
			break;
		case R.id.tv_tab1:
			currentTab=0;
			switchContent(currentTab);
			break;
		case R.id.tv_tab2:
			currentTab=1;
			switchContent(currentTab);
			break;
		case R.id.tv_tab3:
			currentTab=2;
			switchContent(currentTab);
			break;
		case R.id.tv_tab4:
			currentTab=3;
			switchContent(currentTab);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Every child of linear_tab must be a TextView or the cast throws; the child whose id matches
	 * gets the highlight color and the rest get the default.
	 */
	private void selTabColor(int id){
		
		for (int i = 0; i < linear_tab.getChildCount(); i++) {
			TextView tv=(TextView) linear_tab.getChildAt(i);
			if(id==tv.getId()){
				
				tv.setTextColor(0xFFF06262);
			}else{
				
				tv.setTextColor(0xFF333333);
			}
		}
	}
	
	/**
	 * from and to must be 0 to 3. Unlike switchContent(int), it skips the addId check and touches
	 * only these two fragments, adding to first if needed.
	 */
	public void switchContent(int from ,int to) {   
     
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();  
        if (!fragments.get(to).isAdded()) {    // 先判断是否被add过
        	
            transaction.hide(fragments.get(from)).add(R.id.containerFragment, fragments.get(to)).show(fragments.get(to)).commit(); // 隐藏当前的fragment，add下一个到Activity中
        } else {  
            transaction.hide(fragments.get(from)).show(fragments.get(to)).commit(); // 隐藏当前的fragment，显示下一个  
        }
        if(to==3){
        	
        	btn_save_rt.setVisibility(View.VISIBLE);
        }else{
        	
        	btn_save_rt.setVisibility(View.GONE);
        }
        
        switch(to){
		case 0:
			
			selTabColor(R.id.tv_tab1);
			break;
		case 1:
			
			selTabColor(R.id.tv_tab2);
			break;
		case 2:
			
			selTabColor(R.id.tv_tab3);
			
			break;
		case 3:
			
			selTabColor(R.id.tv_tab4);
			break;
		}
    }  
	
	/**
	 * 判断页面展现与保存提交
	 */
	public void switchContent(int currentTab) {
		
		// The parameter hides the field of the same name; onClick has already stored the same
		// value there.
		if(TextUtils.isEmpty(addId)&&currentTab!=0){ //基本信息未保存提交，提示不允许tab；
			
			new  AlertDialog.Builder(this).setTitle("提示").setMessage("请先添加保存基本信息！").setPositiveButton("确定", null).show();
			
		}else{
		
			if(currentTab==3){
	        	
	        	btn_save_rt.setVisibility(View.VISIBLE);
	        }else{
	        	
	        	btn_save_rt.setVisibility(View.GONE);
	        }
			// One transaction per fragment: the chosen one is added if needed and shown, and every
			// other is hidden. Its onResume and the others' onPause are also called directly,
			// besides any calls the framework makes.
			for (int i = 0; i < fragments.size(); i++) {
				
				 FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
				 if(currentTab==i){
					 
					 fragments.get(i).onResume();
					 if (!fragments.get(i).isAdded()) {    // 先判断是否被add过
			        	
				           
			            transaction.add(R.id.containerFragment, fragments.get(i)).show(fragments.get(i)).commit(); // add到Activity中并显示
			        } else {  
			            transaction.show(fragments.get(i)).commit(); // 显示当前的fragment
			        }
				   
				 }else{
					 
					 transaction.hide(fragments.get(i)).commit();
					 fragments.get(i).onPause();
				 }
				
			}
			 switch(currentTab){
			case 0: 
				selTabColor(R.id.tv_tab1);
				break;
			case 1: 
				selTabColor(R.id.tv_tab2);
				break;
			case 2:
				selTabColor(R.id.tv_tab3);
				break;
			case 3: 
				selTabColor(R.id.tv_tab4);
				break;
			}
		}
	}
	
}
