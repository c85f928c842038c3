/*
 * Renders the signed-in doctor's card: portrait, name, title, hospital, department, appointment
 * info, speciality, the id text and QR images. It also configures a share panel pointing at the
 * doctor's card page. `onCreate` binds the views before `initData` fills them. The share button
 * only opens the panel that `initData` set up at its end.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.domain.CDoctor;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.ShareUtils;

public class ShareCardActivity extends BaseActivity {

    private TextView nameView;
    private Button shareBut;
    private TextView zhiCView;
    private TextView yiHView;
    private TextView keSView;
    private ImageView photoView;

    private ShareUtils shareUtils;
    private ImageView ivQrCode;
    private TextView chuZSJ;
    private TextView zhuanC;
    private TextView yaoQM;
    private ImageView erWM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_card);

        shareUtils = new ShareUtils(this);

        // Must precede `initData`, which writes into every bound view.
        initView();

        initData();
    }

    private void initData() {
        CDoctor doctor = getDoctor(this);
        ImageUtils.loadImageShortPath(doctor.getPortrait(), photoView);

        // The QR URL comes from formatting `Doctor_code` with the doctor id. `erWM` below loads
        // the same URL through the original-size loader.
        ImageUtils.loadImage(ivQrCode,
                String.format(ConstantsValue.Doctor_code, doctor.getId()));

        nameView.setText(doctor.getName());
        zhiCView.setText(doctor.getProfessional());
        yiHView.setText(doctor.getHospital());
        keSView.setText(doctor.getDepartment());
        chuZSJ.setText(doctor.getAppoint());
        zhuanC.setText(doctor.getSpeciality());
        // The `yaoQM` field shows the raw doctor id.
        yaoQM.setText(doctor.getId());
        ImageUtils.loadImageOriginalShortPath(erWM, String.format(ConstantsValue.Doctor_code, doctor.getId()));

        shareBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareUtils.openShare();
            }
        });

        // The empty title, the shared text and the `Doctor_Card_Shared` URL for this id are set
        // after the button listener. A click can only open the panel once this setup has run.
        shareUtils.initShared("",getString(R.string.shared_context),String.format(ConstantsValue.Doctor_Card_Shared, doctor.getId()),R.drawable.app_launcher);

    }

    private void initView() {
        ivQrCode = (ImageView) findViewById(R.id.ivQrCode);

        photoView = (ImageView) findViewById(R.id.iv_portrait);
        nameView = (TextView) findViewById(R.id.tvName);
        zhiCView = (TextView) findViewById(R.id.tvProfessionalTitle);
        yiHView = (TextView) findViewById(R.id.tvHospital);
        keSView = (TextView) findViewById(R.id.tvDepartment);
        shareBut = (Button) findViewById(R.id.shareBut);
        chuZSJ = (TextView) findViewById(R.id.chuZSJ);
        zhuanC = (TextView) findViewById(R.id.zhuanC);
        yaoQM = (TextView) findViewById(R.id.yaoQM);
        erWM = (ImageView) findViewById(R.id.erWM);

    }

}
