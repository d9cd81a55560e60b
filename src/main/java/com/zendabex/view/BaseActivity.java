package com.zendabex.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.zendabex.model.AppInfo;
import com.zendabex.utils.DateTimeUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Common base of the app's activities: toasts, a main-thread handler that hands worker-thread
 * results to callHandler, and small formatting and spinner helpers.
 */
public class BaseActivity extends FragmentActivity {

    /** Every message is passed to callHandler(msg.what, (String) msg.obj) on the main thread. */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            callHandler(msg.what, (String) msg.obj);
        }
    };

    /** Hook for results sent through mHandler; does nothing by default. */
    public void callHandler(int flag, String str) {
    }

    public void toast(String msg, int duration) {
        if (msg != null) {
            Toast.makeText(this, msg, duration).show();
        }
    }

    /** Rounds half-up to two places and formats with two decimals, e.g. 12.5 gives "12.50". */
    public String bigDecimal(double money) {
        double total = BigDecimal.valueOf(money).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return new DecimalFormat("0.00").format(total);
    }

    /** Display form yyyy-MM-dd of a server date or date-time. */
    public String dateFormat(String date) {
        return DateTimeUtils.formatData(date);
    }

    public void bindSP(Context cx, String[] array, Spinner sp) {
        sp.setAdapter(new ArrayAdapter<String>(cx, android.R.layout.simple_spinner_item, array));
    }

    /** Selects the item whose text equals selVal; keeps the selection when none does. */
    public void selSP(Spinner sp, String selVal) {
        Adapter adapter = sp.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (selVal.equals(adapter.getItem(i).toString())) {
                    sp.setSelection(i);
                }
            }
        }
    }

    /** The installed app with this package name, or null when it is not installed. */
    public AppInfo getAppInfoByPak(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return new AppInfo();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
