package com.zendabex.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Bottom sheet with the rows take photo / pick from album / cancel. Each row gets the caller's
 * click listener, which switches on line_take_photo, line_pick_photo and line_cancel.
 */
public class SelectPicPopupWindow extends PopupWindow {

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        View view = context.getLayoutInflater().inflate(R.layout.popup_select_pic, null);
        view.findViewById(R.id.line_take_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.line_pick_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.line_cancel).setOnClickListener(itemsOnClick);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }
}
