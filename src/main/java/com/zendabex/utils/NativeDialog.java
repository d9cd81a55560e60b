/*
 * Builds one clickable row for each navigation app that is installed and sends the chosen app a
 * driving-route Intent. onCreate fills the list from PackageManager lookups; a row's click calls
 * navigate with that package name. navigate builds an app-specific URI from the two Locations,
 * converting coordinates only for Amap, then starts the activity and closes the dialog.
 */
package com.zendabex.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendabex.model.Location;
import com.zendabex.view.R;

/**
 * Chooser of the installed navigation apps (Baidu Map, Amap); a tap starts driving directions
 * from "now" to "dest" in that app. Coordinates are Baidu's bd09ll.
 */
public class NativeDialog extends Dialog {

    private static final String BAIDU = "com.baidu.BaiduMap";
    private static final String AMAP = "com.autonavi.minimap";

    /**
     * Both points are held for the dialog's life and read only when a row is tapped.
     */
    private final Location now;
    private final Location dest;

    public NativeDialog(Context context, Location now, Location dest) {
        super(context);
        this.now = now;
        this.dest = dest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择导航应用");
        setContentView(R.layout.dialog_native);
        LinearLayout lineApps = (LinearLayout) findViewById(R.id.line_apps);
        PackageManager pm = getContext().getPackageManager();
        // Rows appear in this order, Baidu first; an app that is not installed throws
        // NameNotFoundException and gets no row.
        for (final String pak : new String[]{BAIDU, AMAP}) {
            ApplicationInfo info;
            try {
                info = pm.getApplicationInfo(pak, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            TextView row = new TextView(getContext());
            // Shows the label PackageManager reports for the app, not a fixed string.
            row.setText(pm.getApplicationLabel(info));
            row.setTextSize(16);
            row.setGravity(Gravity.CENTER);
            // Converts 48 dp to pixels, e.g. density 3.0 gives a minimum of 144 px.
            row.setMinHeight((int) (48 * getContext().getResources().getDisplayMetrics().density));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigate(pak);
                }
            });
            lineApps.addView(row);
        }
        // With neither app installed the list stays empty, so the tv_none view is made visible
        // instead.
        if (lineApps.getChildCount() == 0) {
            findViewById(R.id.tv_none).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void navigate(String pak) {
        Intent intent;
        if (BAIDU.equals(pak)) {
            // Baidu Map receives the bd09ll values unconverted; the origin name and the
            // destination address are URI-encoded so separators inside them do not break the
            // query.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=latlng:"
                    + now.getLatitude() + "," + now.getLongitude() + "|name:" + Uri.encode("我的位置")
                    + "&destination=latlng:" + dest.getLatitude() + "," + dest.getLongitude()
                    + "|name:" + Uri.encode(dest.getAddress()) + "&mode=driving"));
        } else {
            // Amap takes GCJ-02 coordinates (dev=0: no further offset), so bd09ll is converted.
            double[] s = bd09ToGcj02(now.getLatitude(), now.getLongitude());
            double[] d = bd09ToGcj02(dest.getLatitude(), dest.getLongitude());
            // This app's own label is sent as sourceApplication, encoded like the names.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://route?sourceApplication="
                    + Uri.encode(getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()).toString())
                    + "&slat=" + s[0] + "&slon=" + s[1] + "&sname=" + Uri.encode("我的位置")
                    + "&dlat=" + d[0] + "&dlon=" + d[1] + "&dname=" + Uri.encode(dest.getAddress())
                    + "&dev=0&t=0"));
        }
        // Pinning the package sends the Intent to the chosen app rather than any app that handles
        // the scheme.
        intent.setPackage(pak);
        getContext().startActivity(intent);
        // The dialog closes only after startActivity returns.
        dismiss();
    }

    private static double[] bd09ToGcj02(double lat, double lng) {
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000 / 180);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000 / 180);
        // Returns {latitude, longitude}: the sine term is the y (latitude) component and the
        // cosine term is the x (longitude) component, matching how s[0] and s[1] are read above.
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }
}
