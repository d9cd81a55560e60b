/*
 * Manages a hotel's picture set: it loads the list, adds pictures from the camera or gallery, and
 * deletes them with confirmation. onCreate settles the hotel id mId from the arguments or from
 * ReleaseRoomActivity, and onCreateView binds the grid and starts getData. The add button opens
 * SelectPicPopupWindow, whose rows call back into onClick, which starts the camera or a chooser.
 * onActivityResult turns the result into a file for upload. A successful upload or delete calls
 * getData again, which refills mLst, the list shared by the grid adapter and by upload's cover and
 * order values.
 */
package com.zendabex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.https.OkHttpClientManager;
import com.zendabex.https.OkHttpClientManager.Param;
import com.zendabex.https.RequestUrl;
import com.zendabex.utils.OperateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Step 3 of ReleaseRoomActivity: the hotel's pictures. Lists getHotelPicture_URL, uploads a photo
 * or a gallery image through addHotelPicture_URL (the first picture becomes the cover) and deletes
 * through delHotelPicture_URL. Several instances can be attached at once, so views are looked up
 * in this fragment's own view (ids prefixed pm_).
 */
public class PictureMangerFragment extends BackHandledFragment implements View.OnClickListener {

    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    private static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    private static final int SELECT_PIC_BY_PICK_PHOTO = 2;

    private GridView pm_grid;
    private TextView pm_tv_noData;
    /**
     * Created anew on each press of the add button, and dismissed by whichever of its rows is
     * tapped.
     */
    private SelectPicPopupWindow menuWindow;
    private ProgressDialog progressDialog;

    private String mId;
    /**
     * Rows of the last successful getData response. This list backs PictureAdapter directly, and
     * upload derives cover and orders from its size.
     */
    private List<JSONObject> mLst = new ArrayList<JSONObject>();
    private PictureAdapter adapter = new PictureAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An id passed in the arguments wins. ReleaseRoomActivity's addId is used when there are
        // no arguments or the id is empty.
        mId = getArguments() == null ? null : getArguments().getString("id");
        if (TextUtils.isEmpty(mId)) {
            mId = ReleaseRoomActivity.getInstance().addId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture_manger, container, false);
        pm_grid = (GridView) view.findViewById(R.id.pm_grid);
        pm_tv_noData = (TextView) view.findViewById(R.id.pm_tv_noData);
        view.findViewById(R.id.pm_btn_add).setOnClickListener(this);
        view.findViewById(R.id.pm_btn_next).setOnClickListener(this);
        pm_grid.setAdapter(adapter);
        // The list is fetched on every view creation, so returning to this step reloads it from
        // the server.
        getData();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pm_btn_add:
                // The popup's rows come back into this switch.
                menuWindow = new SelectPicPopupWindow(getActivity(), this);
                menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.pm_btn_next:
                ReleaseRoomActivity.getInstance().switchContent(2, 3);
                break;
            case R.id.line_take_photo:
                // The popup is dismissed before the camera activity starts, so it is not left over
                // the fragment on return.
                menuWindow.dismiss();
                // No output Uri: the camera returns its picture in the "data" extra.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), SELECT_PIC_BY_TACK_PHOTO);
                break;
            case R.id.line_pick_photo:
                menuWindow.dismiss();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "选择图片"), SELECT_PIC_BY_PICK_PHOTO);
                break;
            case R.id.line_cancel:
                menuWindow.dismiss();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data returns silently, with no upload and no
        // message.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
            // Only the small bitmap from the "data" extra is available. It is written as JPEG at
            // quality 90 to one fixed cache file, which each photo overwrites.
            Bitmap bitmap = (Bitmap) data.getExtras().getParcelable("data");
            File file = new File(getActivity().getCacheDir(), "hotel_picture.jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // The stream is closed before upload so that the file is fully written when it is
                // sent.
                out.close();
                upload(file);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "选择图片文件出错", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
            Uri uri = data.getData();
            if (uri == null) {
                Toast.makeText(getActivity(), "选择图片文件出错", Toast.LENGTH_SHORT).show();
                return;
            }
            // The content Uri is resolved to a file path with OperateUtils.getPath before upload.
            upload(new File(OperateUtils.getPath(getActivity(), uri)));
        }
    }

    private void getData() {
        OkHttpClientManager.postAsyn(RequestUrl.getInstance().getHotelPicture_URL, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getActivity(), "加载图片失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        JSONArray results = json.getJSONArray("results");
                        // The list is cleared before refilling, so the reloads after upload and
                        // delete replace the rows rather than appending duplicates.
                        mLst.clear();
                        for (int i = 0; i < results.length(); i++) {
                            mLst.add(results.getJSONObject(i));
                        }
                        adapter.notifyDataSetChanged();
                        // The empty-state text is shown only when the server returned no pictures.
                        pm_tv_noData.setVisibility(mLst.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Param("hotelId", mId));
    }

    /** A new picture (id ""), the cover when the hotel has none yet, ordered after the others. */
    private void upload(File file) {
        progressDialog = ProgressDialog.show(getActivity(), "正在上传图片...", "请等待...", true, false);
        try {
            // cover and orders come from mLst as last loaded. With 0 pictures this sends cover
            // "true" and orders "1"; with 2 pictures it sends cover "false" and orders "3".
            OkHttpClientManager.postAsyn(RequestUrl.getInstance().addHotelPicture_URL, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "上传图片失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(response);
                        // The server's msg is shown for success and for failure alike. Only
                        // success triggers a reload, which picks up the new picture's id and cover
                        // flag.
                        Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                        if (json.getBoolean("success")) {
                            getData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new File[]{file}, new String[]{"pic"},
                    new Param("hotel", mId),
                    new Param("id", ""),
                    new Param("cover", String.valueOf(mLst.isEmpty())),
                    new Param("orders", String.valueOf(mLst.size() + 1)),
                    new Param("rootPath", "hotelPicture"));
        } catch (IOException e) {
            // This file-posting overload of postAsyn can throw IOException, so the dialog is
            // closed here or it would stay up.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * The picture id is sent only after the user confirms. On success the list is reloaded from
     * the server rather than edited locally.
     */
    private void delete(final String id) {
        new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确定删除这张图片吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OkHttpClientManager.postAsyn(RequestUrl.getInstance().delHotelPicture_URL, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                Toast.makeText(getActivity(), "删除图片失败！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                                    if (json.getBoolean("success")) {
                                        getData();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Param("id", id));
                    }
                }).show();
    }

    /**
     * Reads mLst directly, so every change to the list must be followed by notifyDataSetChanged,
     * as getData does.
     */
    class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mLst.size();
        }

        @Override
        public Object getItem(int position) {
            return mLst.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so the child views are looked up again and rebound on every
            // call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.picture_manger_item, parent, false);
            }
            ImageView pm_iv_pic = (ImageView) convertView.findViewById(R.id.pm_iv_pic);
            TextView pm_tv_cover = (TextView) convertView.findViewById(R.id.pm_tv_cover);
            Button pm_btn_del = (Button) convertView.findViewById(R.id.pm_btn_del);
            final JSONObject picture = mLst.get(position);
            try {
                // path is a relative path joined onto RequestUrl._URL to form the image address.
                ImageLoader.getInstance().displayImage(RequestUrl._URL + picture.getString("path"), pm_iv_pic,
                        Global.getInstance().options);
                pm_tv_cover.setVisibility(picture.getBoolean("cover") ? View.VISIBLE : View.GONE);
                // The listener is replaced on every bind, so a recycled row deletes the picture it
                // currently shows, not an earlier one.
                final String id = picture.getString("id");
                pm_btn_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete(id);
                    }
                });
            } catch (JSONException e) {
                // A row with a missing key is left partly bound, and that row's delete button
                // keeps the listener it last had.
                e.printStackTrace();
            }
            return convertView;
        }
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }
}
