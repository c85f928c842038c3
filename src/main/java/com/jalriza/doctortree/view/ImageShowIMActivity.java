/*
 * Full-screen image viewer that can send the shown image into a medical-record editor for one
 * patient. It reads "userId" and the part of "userName" before the first "-", then starts NewTask.
 * Loading is deferred: NewTask's response sets isHaveId from the returned "dpid" and only then
 * loads the image. A local file is decoded directly; anything else goes through
 * ImageUtils.loadImage. When isHaveId is true, the add-case button is shown and, when clicked,
 * opens EditMedicalRecordActivity1 with a data map and closes this viewer.
 */
package com.jalriza.doctortree.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.jalriza.doctortree.utils.WindowHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.DragImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageShowIMActivity extends BaseActivity {
    int ph; // 手机屏幕高度
    DragImageView image;
    private Button addCaseBt;
    private String imgContent; // 显示图片路径
    private BitmapDrawable currentBit; // 用于回收图像所用
    private String userName;
    private String userId;
    /**
     * Written only in NewTask.onResponse, and read both there and in the image-load callback,
     * which controls whether the add-case button appears.
     */
    private Boolean isHaveId = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // userId and userName are read only when the "userName" extra exists; otherwise both
            // stay null and go into the request URL and the editor data as null.
            if (getIntent().hasExtra("userName")) {
                userId = getIntent().getStringExtra("userId");
                String getName = getIntent().getStringExtra("userName");
                // "Li-Ward3" becomes "Li". A lone "-" splits to an empty array, so the length
                // check leaves userName null.
                if (getName.contains("-")) {
                    String[] names = getName.split("-");
                    if (names.length > 0) {
                        userName = names[0];
                    }
                } else {
                    userName = getName;
                }
            }

            imgContent = getIntent().getStringExtra("imgPath");

            if (imgContent == null || imgContent.equals("")) {
                finish();
            } else {
                // 必须在onCreate中设置
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // 该设置要置于setContentView之前
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                ph = dm.heightPixels;
                setContentView(R.layout.image_show_layout);
                image = (DragImageView) findViewById(R.id.show_view);
                addCaseBt = (Button) findViewById(R.id.add_case_bt);
                // The image is not loaded here; NewTask.onResponse loads it after the request
                // returns.
                requestFactory.raiseRequest(mActivity, new NewTask(), false);

                image.setmActivity(this);
                image.setScreen_H(dm.heightPixels);
                image.setScreen_W(dm.widthPixels);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes outPath within the window size and keeps it in currentBit. If decoding throws, the
     * previous value is returned, which is null the first time.
     */
    public Drawable getDrawable(String outPath) {
        try {
            Bitmap bitmap = ImageUtils.getBitmapFile(
                    outPath,
                    WindowHelper.getInstance(getApplicationContext()).getWindowWidth(),
                    WindowHelper.getInstance(getApplicationContext()).
                            getWindowHeight());
            currentBit = new BitmapDrawable(getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentBit;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentBit != null) {
            Bitmap bit = currentBit.getBitmap();
            // Frees the pixel memory of the decoded local bitmap at most once; remotely loaded
            // images never set currentBit.
            if (bit != null && !bit.isRecycled()) {
                bit.recycle();
            }
        }
    }

    // 单指拖动、双指缩放图片
    private class MyOnTouchListener implements View.OnTouchListener {
        Matrix startMatrix = new Matrix();
        Matrix endMatrix = new Matrix();
        float startD, endD;
        PointF startPoint, midPoint;
        /**
         * 0 means idle, 1 one-finger drag and 2 two-finger pinch. The drag or scale is always
         * applied on top of startMatrix, which is saved at gesture start.
         */
        int mode = 0;
        boolean flag = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                float bs;
                if (flag) {
                    image.setScaleType(ImageView.ScaleType.MATRIX);
                    flag = false;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        finish();
                        mode = 1;
                        startMatrix.set(image.getImageMatrix());
                        startPoint = new PointF(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        mode = 0;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mode = 2;
                        startD = distance(event);
                        // The 10 px threshold avoids dividing by a tiny start distance. For
                        // example, 100 px growing to 150 px gives a 1.5x scale.
                        if (startD > 10f) {
                            midPoint = mid(event);
                            startMatrix.set(image.getImageMatrix());
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float x, y;
                        if (mode == 1) {
                            x = event.getX() - startPoint.x;
                            y = event.getY() - startPoint.y;
                            endMatrix.set(startMatrix);
                            endMatrix.postTranslate(x, y);
                        } else if (mode == 2) {
                            endD = distance(event);
                            if (endD > 10f) {
                                bs = endD / startD;
                                endMatrix.set(startMatrix);
                                endMatrix.postScale(bs, bs, midPoint.x, midPoint.y);
                            }
                        }
                        break;
                }
                image.setImageMatrix(endMatrix);
                Log.i("my", "w:" + image.getWidth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;

        }

    }

    @SuppressLint("FloatMath")
    public static float distance(MotionEvent event) {
        // Reads pointer indexes 0 and 1, so it needs at least two pointers. For example, (0,0) and
        // (30,40) give 50.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return FloatMath.sqrt(x * x + y * y);
    }

    public static PointF mid(MotionEvent event) {
        float x = (event.getX(1) + event.getX(0)) / 2;
        float y = (event.getY(1) + event.getY(0)) / 2;
        return new PointF(x, y);
    }

    /**
     * Click handler for remote images. It looks up the disk-cached file for imgContent; if that
     * throws, for example because nothing is cached, intentUrl gets the raw path instead. So
     * exactly one of "intentUri" and "localFilePath" is non-empty.
     */
    private void addUrlPathOnclick() {
        addCaseBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageLoader mImageLoader = ImageLoader.getInstance();
                String nativeUri = "";
                String intentUrl = "";
                try {
                    nativeUri = mImageLoader.getDiskCache().get(imgContent).getPath();
                } catch (Exception e) {
                    intentUrl = imgContent;
                }
                Intent intent = new Intent(ImageShowIMActivity.this,
                        EditMedicalRecordActivity1.class);
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("intentUri", intentUrl);
                data.put("localFilePath", nativeUri);
                data.put("type", "1");
                data.put("isFromCom", true);
                data.put("name", userName);
                data.put("patientId", userId);
                intent.putExtra("data", data);
                startActivity(intent);
                // Closing after launching the editor means Back from the editor does not return to
                // this viewer.
                finish();
            }
        });
    }

    /**
     * Click handler for local files: imgContent is already a readable path, so it goes straight
     * into "localFilePath" and no "intentUri" key is sent.
     */
    private void addlocaUrlPathOnclick() {
        addCaseBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ImageShowIMActivity.this,
                        EditMedicalRecordActivity1.class);
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("localFilePath", imgContent);
                data.put("type", "1");
                data.put("isFromCom", true);
                data.put("name", userName);
                data.put("patientId", userId);
                intent.putExtra("data", data);
                startActivity(intent);
                finish();
            }
        });
    }

    public class NewTask extends BaseDataTask {

        @Override
        public int getHttpId() {
            return 58;
        }

        @Override
        public String getUrl() {
            // The request URL is the GET_DOCTOR_PATIENT_ID template filled with userId.
            return String.format(ConstantsValue.GET_DOCTOR_PATIENT_ID,
                    userId);
        }

        @Override
        public void onResponse(ShsResult shsResult) {

            // A failed result clears isHaveId. A successful result whose data is not a map leaves
            // its current value, which starts as false.
            if (shsResult.isRet()) {
                if (shsResult.getData() instanceof Map) {
                    HashMap<String, Object> data = (HashMap<String, Object>) shsResult
                            .getData();
                    String id = MethodUtils.getValueFormMap("dpid", "", data);
                    // For example, a "dpid" of "0" or "" gives false and "123" gives true.
                    if (id.equals("0") || TextUtils.isEmpty(id)) {
                        isHaveId = false;
                    } else {
                        isHaveId = true;
                    }

                }
            } else {
                isHaveId = false;
            }

            File file = new File(imgContent);
            // Same local-versus-remote split as the plain viewer, but here it also decides which
            // click handler the add-case button gets.
            if (file.exists() && file.length() > 0) {
                image.setImageDrawable(getDrawable(imgContent));
                if (isHaveId) {
                    addCaseBt.setVisibility(View.VISIBLE);
                    addlocaUrlPathOnclick();
                }
            } else {
                ImageUtils.loadImage(image, imgContent, R.drawable.imageloading_def, new ImageUtils.AnimateFirstDisplayListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // For remote images the button becomes visible only after loading
                        // completes, while its click handler is attached at once by
                        // addUrlPathOnclick.
                        if (isHaveId) {
                            addCaseBt.setVisibility(View.VISIBLE);
                        }
                    }
                });
                addUrlPathOnclick();
            }
        }
    }
}
