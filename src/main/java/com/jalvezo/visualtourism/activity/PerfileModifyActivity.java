/*
 * Lets the signed-in user edit their profile: avatar, nickname, signature, gender, birthday and
 * city. Each edit goes through modifyUserInfo, which sends one field and value to DataManager and
 * hands the server's statusCode to a per-edit Handler. Status 200 applies the new value to the
 * view, and usually to MyApplication.userBean. Status 202 only shows a "pending review" toast. The
 * avatar path chains steps: pick or capture, crop to 200x200, save, upload, then
 * modifyUserInfo("avatar", uploadedPath). Text edits round-trip through editor activities and
 * return in the "value" extra.
 */
package com.jalvezo.visualtourism.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.bean.UpTokenResponse;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.ToastUtils;
import com.jalvezo.visualtourism.utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jsc.kit.datetimepicker.widget.DateTimePicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in the bound views, the shared MyApplication.userBean, and fileUri, which
 * carries the camera target from captureImage to onActivityResult.
 */
public class PerfileModifyActivity extends BaseActivity {


    /**
     * Bound once in initView. The tv_* views show the current values, and the rl_* rows and the
     * avatar are the click targets that start each edit.
     */
    RoundedImageView riv_avatar;
    TextView tv_fullName;
    TextView tv_introduction;
    TextView tv_gender;
    TextView tv_birthday;
    TextView tv_position;
    RelativeLayout rl_position;
    RelativeLayout rl_birthday;
    RelativeLayout rl_gender;
    RelativeLayout rl_fullName;
    RelativeLayout rl_introduction;
    RelativeLayout iv_back_rl;
    /**
     * Log prefix passed to LogF and Utils.writeLog so messages identify this screen.
     */
    private String log_from = PerfileModifyActivity.class.getSimpleName();

    private static final int REQUEST_CODE_TAKE_PICTURE = 0;
    /**
     * Used as the permission request code in captureImage, not as an activity request code;
     * onRequestPermissionsResult matches it to retry the capture.
     */
    private static final int REQUEST_CODE_CROP_PICTURE = 1;
    /**
     * Permission request code for the album path; a grant makes onRequestPermissionsResult call
     * getImage again.
     */
    private static final int REQUEST_CODE_PERMISSION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfile_modify);

        // Guarded so that recreating the screen does not register twice. The subscription feeds
        // teenagerTimeUp and is removed in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initView();
    }

    private void initView() {
        riv_avatar = findViewById(R.id.riv_avatar);
        tv_fullName = findViewById(R.id.tv_fullName);
        tv_introduction = findViewById(R.id.tv_introduction);
        tv_gender = findViewById(R.id.tv_gender);
        tv_birthday = findViewById(R.id.tv_birthday);
        tv_position = findViewById(R.id.tv_position);

        rl_position = findViewById(R.id.rl_position);
        rl_birthday = findViewById(R.id.rl_birthday);
        rl_gender = findViewById(R.id.rl_gender);
        rl_fullName = findViewById(R.id.rl_fullName);
        rl_introduction = findViewById(R.id.rl_introduction);
        iv_back_rl = findViewById(R.id.iv_back_rl);


        // The views are filled from the global bean once. This requires userBean and its avatar to
        // be non-null. Later edits refresh a view only from a modify callback.
        UserBean bean = MyApplication.userBean;
        tv_fullName.setText(bean.fullName);
        tv_introduction.setText(bean.introduction);
        tv_gender.setText(bean.getGender());
        tv_birthday.setText(bean.birthday);
        tv_position.setText(bean.position);

        // With an empty avatar path Glide is not called, so the view keeps the drawable set by the
        // layout.
        if (!bean.avatar.isEmpty()) {
            Glide.with(this).load(Utils.getUrl(bean.avatar)).into(riv_avatar);
        }


        rl_position.setOnClickListener(view -> {    //修改所在城市
            goGetPoi();
        });
        rl_birthday.setOnClickListener(view -> {    //修改生日
            showDatePicker();
        });
        rl_gender.setOnClickListener(view -> {      //修改性别
            showGenderSelectDialog();
        });

        iv_back_rl.setOnClickListener(view -> {     //返回我的界面
            finish();
        });

        riv_avatar.setOnClickListener(view -> {    //修改头像
            final String[] items = {"拍照", "相册", "取消"};
            AlertDialog.Builder build = new AlertDialog.Builder(PerfileModifyActivity.this);
            // Dialog indexes match the items array: 0 captures, 1 picks from the album. Index 2
            // matches no case, so choosing it just closes the dialog.
            build.setItems(items, (dialog, which) -> {
                switch (which) {
                    case 1:
                        getImage();
                        break;
                    case 0:
                        captureImage();
                        break;
                }
            });
            build.show();
        });

        rl_introduction.setOnClickListener(view -> {    //修改个性签名
            Intent intent = new Intent(PerfileModifyActivity.this, EditSignActivity.class);
            // The current text is passed so the editor can prefill it. The edited text comes back
            // in onActivityResult under CODE_PERFILE_INTRODUCTION.
            intent.putExtra("sign", tv_introduction.getText());
            startActivityForResult(intent, Config.CODE_PERFILE_INTRODUCTION);
        });

        rl_fullName.setOnClickListener(view -> {    //修改呢称
            Intent intent = new Intent(PerfileModifyActivity.this, EditNameActivity.class);
            intent.putExtra("nickName", tv_fullName.getText());
            startActivityForResult(intent, Config.CODE_PERFILE_FULLNAME);
        });
    }

    /**
     * Set by captureImage and read when REQUEST_IMAGE_CAPTURE returns, because the camera writes
     * to this URI instead of returning it.
     */
    Uri fileUri;

    /**
     * Asks for storage permission first and returns. The picker opens only on a later call, from
     * onRequestPermissionsResult, once the permission is granted.
     */
    void getImage() {
        if (ContextCompat.checkSelfPermission(PerfileModifyActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PerfileModifyActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_PERMISSION);
        } else {
            // Create an implicit intent, for image pick.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

            // Check if there is an application that respond to this intent.
            if (intent.resolveActivity(getPackageManager()) != null) {
                // resolveActivity is checked first because starting an intent nobody handles would
                // throw ActivityNotFoundException.
                startActivityForResult(intent, Config.REQUEST_IMAGE_GET);
            } else {
                Toast.makeText(PerfileModifyActivity.this, "未找到图片查看器", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 拍照获得图片
    void captureImage() {
        // Only CAMERA is checked, but both camera and storage are requested. The retry in
        // onRequestPermissionsResult looks only at the first result, the camera one.
        if (ContextCompat.checkSelfPermission(PerfileModifyActivity.this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PerfileModifyActivity.this,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_CROP_PICTURE);
        } else {
            // Create an implicit intent, for image capture.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The read and write grants let the camera app open the FileProvider URI passed in
            // EXTRA_OUTPUT.
            intent.setFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            File path = new File(getFilesDir(), "");
            // The authority must match a provider declared for this app. The fixed file name means
            // each capture overwrites the previous default_image.jpg in the app files dir.
            fileUri = FileProvider.getUriForFile(this, "com.jalvezo.visualtourism",
                    new File(path, "default_image.jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            startActivityForResult(intent, Config.REQUEST_IMAGE_CAPTURE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("VisualTourism_log", "onRequestPermissionsResult: " + requestCode);
        switch (requestCode) {
            case REQUEST_CODE_CROP_PICTURE:
                // 请求被取消时grantResults为空
                boolean cameraGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (cameraGranted) {
                    captureImage();
                } else {
                    ToastUtils.s(PerfileModifyActivity.this, "请开启应用拍照权限");
                }
                break;
            case REQUEST_CODE_PERMISSION:
                boolean storageGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (storageGranted) {
                    getImage();
                } else {
                    ToastUtils.s(PerfileModifyActivity.this, "请开启应用相册权限");
                }
                break;
        }
        // The base class still receives every result after the local retry or toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Hands the image URI to a crop activity. The result arrives as REQUEST_SMALL_IMAGE_CUTTING
     * and continues in setPicToView.
     */
    public void startSmallPhotoZoom(Uri imageUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // 设置裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        // 1:1 aspect, so the crop is square, matching the 200x200 output below.
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);

        // return-data makes the crop activity put the bitmap in the "data" extra, which
        // setPicToView reads. The "output" file small.jpg is what uploadImage later sends.
        intent.putExtra("return-data", true);
        intent.putExtra("output", Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg"));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, Config.REQUEST_SMALL_IMAGE_CUTTING);
    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void setPicToView(Intent picdata) {
        // With no extras nothing is saved locally, but the upload below still runs.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap bm = extras.getParcelable("data");
            // The copy is written only while external storage is mounted. A failed mkdirs is only
            // logged, and the write below then lands in the catch.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String storage = Environment.getExternalStorageDirectory().getPath();
                File dirFile = new File(storage + "/smallIcon");
                if (!dirFile.exists()) {
                    if (!dirFile.mkdirs()) {
                        LogF.d("VisualTourism_log", log_from + " " + "文件夹创建失败");
                    }
                }
                // A millisecond timestamp name, e.g. 1700000000000.jpg, keeps each saved crop
                // distinct.
                File myCaptureFile = new File(dirFile, System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream fos = new FileOutputStream(myCaptureFile);
                    // Quality 100 keeps the JPEG at maximum quality. Any exception, including a
                    // null bitmap, is printed and skipped.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The upload runs regardless of whether the local copy was written.
        uploadImage();
    }

    /**
     * Uploads small.jpg, the file named as the crop "output", not the timestamped copy in
     * smallIcon. On success the returned upToken.path becomes the new avatar value.
     */
    private void uploadImage() {
        DataManager.uploadImage(PerfileModifyActivity.this,
                Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg"),
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The raw response is re-serialized with toString and parsed by Gson. Only
                        // upToken.path is used afterwards.
                        final UpTokenResponse upTokenResponse = new Gson().fromJson(response.toString(), UpTokenResponse.class);
                        modifyUserInfo("avatar", upTokenResponse.upToken.path, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // 200 means the change is applied: the global bean takes the new
                                // path and Glide reloads the avatar from Utils.getUrl. 202 only
                                // informs the user that the change awaits review. Any other code
                                // changes nothing.
                                if ((Integer) msg.obj == 200) {
                                    MyApplication.userBean.avatar = upTokenResponse.upToken.path;

                                    Glide.with(PerfileModifyActivity.this).load(Utils.getUrl(MyApplication.userBean.avatar)).into(riv_avatar);
                                }

                                if ((Integer) msg.obj == 202) {
                                    Toast.makeText(PerfileModifyActivity.this, "信息已修改，请等待审核", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }, error -> {
                    Utils.writeLog(error, log_from);
                    Utils.formatError(error, this);
                });
    }

    /**
     * Every field edit on this screen goes through here. The caller's Handler receives the server
     * statusCode as an Integer in Message.obj and decides what to update.
     */
    private void modifyUserInfo(String field, String value, Handler handler) {
        DataManager.modifyUserInfo(field, value, PerfileModifyActivity.this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogF.d("VisualTourism_log", "PerfileModifyActivity change user info res = " + response.toString());
                try {
                    // If statusCode is missing, getInt throws JSONException and the handler is
                    // never called, so no view changes.
                    int statusCode = response.getInt("statusCode");
                    Message msg = new Message();
                    msg.obj = statusCode;
                    // The Handler was created on the thread that built it, so the caller's
                    // handleMessage runs there.
                    handler.sendMessage(msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, error -> {
            Utils.writeLog(error, log_from);
            // Network errors are logged and formatted for the user; the caller's handler is not
            // called.
            Utils.formatError(error, this);
        });
    }

    /**
     * Shows a day-level picker bounded from 1 November 1949 00:00 up to the current moment.
     */
    private void showDatePicker() {
        final Calendar calendar_min = Calendar.getInstance();
        calendar_min.set(Calendar.YEAR, 1949);      //最小值
        calendar_min.set(Calendar.MONTH, Calendar.NOVEMBER);
        calendar_min.set(Calendar.DAY_OF_MONTH, 1);
        calendar_min.set(Calendar.HOUR_OF_DAY, 0);
        calendar_min.set(Calendar.MINUTE, 0);
        Date minDate = calendar_min.getTime();

        final Calendar calendar_unset = Calendar.getInstance();
        // This is the date shown when no birthday is set, not an upper bound. The upper bound is
        // new Date().
        calendar_unset.set(Calendar.YEAR, 2000);      //未设置生日时的默认选中值
        calendar_unset.set(Calendar.MONTH, Calendar.FEBRUARY);
        calendar_unset.set(Calendar.DAY_OF_MONTH, 1);
        calendar_unset.set(Calendar.HOUR_OF_DAY, 0);
        calendar_unset.set(Calendar.MINUTE, 0);
        Date unsetBirthdayDate = calendar_unset.getTime();

        DateTimePicker.Builder builder = new DateTimePicker.Builder(this)
                .setTitle("")
                .setCancelTextColor(Color.parseColor("#f73b5f"))
                .setOkTextColor(Color.parseColor("#f73b5f"))
                .setSelectedTextColor(Color.parseColor("#000000"))
                .setTextColor(Color.parseColor("#a4000000"))
                .setKeepLastSelected(true)
                .setShowYMDHMLabel(true)
                .setShowType(DateTimePicker.ShowType.DAY);
        DateTimePicker picker = new DateTimePicker(this, new DateTimePicker.ResultHandler() {
            @Override
            public void handle(Date date) {
                // A chosen date of 5 March 1990 becomes "1990-03-05", the same pattern used below
                // to read the current value back.
                final String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
                // The global bean takes the new birthday before the server answers. The text view
                // changes only on status 200, so a rejected change leaves the bean and the view
                // different.
                MyApplication.userBean.birthday = dateStr;
                modifyUserInfo("birthday", dateStr, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (((Integer) msg.obj) == 200) {
                            tv_birthday.setText(dateStr);
                        }
                    }
                });
            }
        }, minDate, new Date(), builder);

        // The picker opens on the shown birthday when there is one, otherwise on 1 February 2000.
        Date defaultDate = unsetBirthdayDate;
        if (!tv_birthday.getText().toString().isEmpty()) {
            String currentDateStr = tv_birthday.getText().toString();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // If the text does not parse as yyyy-MM-dd, defaultDate keeps the unset fallback.
                defaultDate = format.parse(currentDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        picker.show(defaultDate);
    }

    /**
     * A single-choice gender dialog. The preselected row comes from the display label returned by
     * getGender.
     */
    private void dialogChoice() {
        final String items[] = {"男", "女", "保密"};
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        int which;
        switch (MyApplication.userBean.getGender()) {
            case "男": which = 0; break;
            case "女": which = 1; break;
            case "保密": which = 2; break;
            // Any unrecognized label preselects index 0.
            default: which = 0; break;
        }
        // Tapping a row sends the change at once. The OK button below only closes the dialog.
        alertBuilder.setSingleChoiceItems(items, which, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int idx) {
                MyApplication.userBean.setGender(items[idx]);
                modifyUserInfo("gender", MyApplication.userBean.gender, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (((Integer) msg.obj) == 200) {
                            tv_gender.setText(MyApplication.userBean.getGender());
                        }
                    }
                });
            }
        });
        alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Custom gender dialog. The current choice is highlighted by setActivated plus white text, and
     * each option sends the change and closes.
     */
    private void showGenderSelectDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_gender_select, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();

        TextView name = view.findViewById(R.id.gender_dialog_name);
        if (MyApplication.userBean != null) {
            name.setText(MyApplication.userBean.fullName);
        }
        TextView male = view.findViewById(R.id.gender_male);
        TextView female = view.findViewById(R.id.gender_female);
        TextView secret = view.findViewById(R.id.gender_secret);
        TextView cancel = view.findViewById(R.id.gender_cancel);

        if (MyApplication.userBean != null) {
            // Compares the raw gender field against "MALE", "FEMALE" and "UNKNOWN", while
            // changeGender passes the display labels to setGender. A value matching none of these
            // leaves all three options unhighlighted.
            if (MyApplication.userBean.gender.equals("MALE")) {
                male.setActivated(true);
                male.setTextColor(Color.WHITE);
            } else if (MyApplication.userBean.gender.equals("FEMALE")) {
                female.setActivated(true);
                female.setTextColor(Color.WHITE);
            } else if (MyApplication.userBean.gender.equals("UNKNOWN")) {
                secret.setActivated(true);
                secret.setTextColor(Color.WHITE);
            }
        }

        // The highlight is switched locally before the server answers. The dialog is then
        // dismissed, so the user sees the result only through tv_gender on status 200.
        male.setOnClickListener(v -> {
            changeGender("男");
            male.setActivated(true);
            female.setActivated(false);
            secret.setActivated(false);
            male.setTextColor(Color.WHITE);
            female.setTextColor(Color.parseColor("#f73b5f"));
            secret.setTextColor(Color.parseColor("#f73b5f"));
            dialog.dismiss();
        });

        female.setOnClickListener(v -> {
            changeGender("女");
            male.setActivated(false);
            female.setActivated(true);
            secret.setActivated(false);
            male.setTextColor(Color.parseColor("#f73b5f"));
            female.setTextColor(Color.WHITE);
            secret.setTextColor(Color.parseColor("#f73b5f"));
            dialog.dismiss();
        });

        secret.setOnClickListener(v -> {
            changeGender("保密");
            male.setActivated(false);
            female.setActivated(false);
            secret.setActivated(true);
            male.setTextColor(Color.parseColor("#f73b5f"));
            female.setTextColor(Color.parseColor("#f73b5f"));
            secret.setTextColor(Color.WHITE);
            dialog.dismiss();
        });

        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
        // The width is set after show(). Integer division runs before the multiply, so a 1081 px
        // display gives 1081/4=270, then 270*3=810.
        dialog.getWindow().setLayout(Utils.DisplayWdith(this) / 4 * 3,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The global bean takes the new gender first. The request then sends its raw gender field, and
     * tv_gender shows getGender only on status 200.
     */
    private void changeGender(String gender) {
        MyApplication.userBean.setGender(gender);
        modifyUserInfo("gender", MyApplication.userBean.gender, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (((Integer) msg.obj) == 200) {
                    tv_gender.setText(MyApplication.userBean.getGender());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so backing out of any editor or picker changes
        // nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == Config.REQUEST_CITYNAME) {
                // Requires a non-null data Intent carrying a "value" extra; only the crop branch
                // below checks data for null.
                final String value = data.getExtras().getString("value");
                modifyUserInfo("position", value, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (((Integer) msg.obj) == 200) {
                            tv_position.setText(value);
                            MyApplication.userBean.position = value;
                            showToast("修改所属城市成功");
                        }
                    }
                });

            }

            if (requestCode == Config.CODE_PERFILE_FULLNAME) {
                final String value = data.getExtras().getString("value");
                // An unchanged nickname skips the network call. A change updates the view and the
                // bean only on 200, and shows the review toast on 202.
                if (!MyApplication.userBean.fullName.equals(value)) {
                    modifyUserInfo("fullName", value, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (((Integer) msg.obj) == 200) {
                                tv_fullName.setText(value);
                                MyApplication.userBean.fullName = value;
                                showToast("修改呢称成功");
                            }

                            if ((Integer) msg.obj == 202) {
                                Toast.makeText(PerfileModifyActivity.this, "信息已修改，请等待审核", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            if (requestCode == Config.REQUEST_SMALL_IMAGE_CUTTING) {
                if (data != null) {
                    setPicToView(data);
                }
            }

            if (requestCode == Config.CODE_PERFILE_INTRODUCTION) {
                final String value = data.getExtras().getString("value");
                // As with the nickname, only a changed signature is sent.
                if (!MyApplication.userBean.introduction.equals(value)) {
                    modifyUserInfo("introduction", value, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (((Integer) msg.obj) == 200) {
                                tv_introduction.setText(value);
                                MyApplication.userBean.introduction = value;
                                showToast("修改个性签名成功");
                            }

                            if ((Integer) msg.obj == 202) {
                                Toast.makeText(PerfileModifyActivity.this, "信息已修改，请等待审核", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            if (requestCode == Config.REQUEST_IMAGE_GET) {
                // The album result carries the picked image's URI in data, which goes straight to
                // cropping.
                startSmallPhotoZoom(data.getData());
            }

            if (requestCode == Config.REQUEST_IMAGE_CAPTURE) {
                // The camera result does not carry the URI, so the one stored by captureImage is
                // cropped.
                startSmallPhotoZoom(fileUri);
            }
        }
    }

    /**
     * Opens the area picker. Its "value" result is sent as position in onActivityResult.
     */
    private void goGetPoi() {
        Intent intent = new Intent();
        intent.setClass(PerfileModifyActivity.this, AreaCountryActivity.class);
        startActivityForResult(intent, Config.REQUEST_CITYNAME);
    }

    /**
     * Delivered on the main thread. The Boolean payload is ignored: any Boolean event shows the
     * teenager-mode dialog, but only while isFront is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean bool) {
        if (isFront) {
            showTeenagerPassDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so no events are delivered to the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
