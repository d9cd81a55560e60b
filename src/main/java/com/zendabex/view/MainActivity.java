package com.zendabex.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.zendabex.utils.OperateUtils;

/**
 * Start screen: a bottom bar switching between the recommendation list (推荐) and the personal
 * centre (我的), and a search entry that opens the hotel list. Both fragments are added once and
 * then shown or hidden; they look their views up through this activity.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final int SELECTED = Color.parseColor("#F06262");
    private static final int NORMAL = Color.parseColor("#333333");

    private TextView tv_home, tv_my;
    private Fragment recommendFragment, myFragment;

    /** Reloads the registered screen when the network comes back. */
    private BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered on registration is the current state, not a return.
            if (isInitialStickyBroadcast()) {
                return;
            }
            if (OperateUtils.isNetworkAvailable(context) && Global.connectionListeners != null) {
                Global.connectionListeners.restartLoad();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_my = (TextView) findViewById(R.id.tv_my);
        tv_home.setOnClickListener(this);
        tv_my.setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        recommendFragment = fm.findFragmentByTag("recommend");
        myFragment = fm.findFragmentByTag("my");
        if (recommendFragment == null) {
            recommendFragment = new RecommendFragment();
            myFragment = new MyFragment();
            fm.beginTransaction()
                    .add(R.id.main_container, recommendFragment, "recommend")
                    .add(R.id.main_container, myFragment, "my")
                    .commit();
        }
        selectTab(0);

        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_home:
                selectTab(0);
                break;
            case R.id.tv_my:
                selectTab(1);
                break;
            case R.id.tv_search:
                startActivity(new Intent(this, ListFilterActivity.class));
                break;
        }
    }

    private void selectTab(int tab) {
        getSupportFragmentManager().beginTransaction()
                .show(tab == 0 ? recommendFragment : myFragment)
                .hide(tab == 0 ? myFragment : recommendFragment)
                .commit();
        tv_home.setTextColor(tab == 0 ? SELECTED : NORMAL);
        tv_my.setTextColor(tab == 1 ? SELECTED : NORMAL);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(netReceiver);
        super.onDestroy();
    }
}
