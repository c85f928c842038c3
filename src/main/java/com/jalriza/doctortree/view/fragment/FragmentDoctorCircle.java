/*
 * Hosts the doctor circle screen: three child pages (card, discussion, doctor) in a ViewPager, a
 * RadioGroup tab bar and a sliding indicator line, with tab clicks and page swipes each driving
 * the other. When the view is created it also clears the home red-dot marker by request and
 * broadcasts the change. The editor button opens a dialog that starts SendDicussAndCard for a
 * topic or a card, but only for doctors whose status is 1. Activity results reach the child pages
 * through static listeners that other classes register with the static setters.
 */
package com.jalriza.doctortree.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.adapter.CircleFragmentAdapter;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.utils.WindowHelper;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.SendDicussAndCard;
import com.jalriza.doctortree.view.fragment.circle.FragmentCircleCard;
import com.jalriza.doctortree.view.fragment.circle.FragmentCircleDicuss;
import com.jalriza.doctortree.view.fragment.circle.FragmentCircleDoctor;
import com.jalriza.doctortree.widget.DoctorInfoCirclePop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的医生圈界面
 */
public class FragmentDoctorCircle extends BaseFragment {
    private View view;
    //上一次位置
    private int currentIndx = 0;
    /**
     * Together with currentIndx, holds where the indicator line ended after the last animation, so
     * each new animation starts from there.
     */
    private float fromX = 0;
    // 我的名片和我的话题选项卡
    private RadioGroup radioGroup;
    /**
     * Found by the same id as vpCircle, so both fields refer to one pager.
     */
    private ViewPager viewPager;
    /**
     * Position of the tab last chosen through the RadioGroup; the department menu uses it to
     * choose the popup type.
     */
    private int index = 0;
    private ViewPager vpCircle;
    //滑动线条
    private ImageView imgTran;
    private LinearLayout llEditor;
    //定义切换的两个状态
    private String TYPE_DICUSS = "0";
    private String TYPE_CARD = "1";

    private String currentState = TYPE_DICUSS;
    /**
     * Request code for the SendDicussAndCard editor, kept apart from the request codes defined in
     * the child fragments.
     */
    private int TYPE_OPEN_EDIT = 100;
    public SharedPreferencesHelper sharedHelper = null;
    /**
     * Static, so a registered listener outlives any single instance of this fragment, and each
     * call to a setter replaces the previous listener.
     */
    private static OnDetailDicuss ondetail;
    private static OnDetailCard ondetailCard;
    private static OnEditChange onEditChange;
    private static OnEditChangeCard onEditChangeCard;
    //当前viewpager的位置
    public static int currentIndex = 0;
    //科室选择view
    private RelativeLayout rlMenu;
    private DoctorInfoCirclePop mDoctorInfoCirclePop;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shared = SharedPreferencesHelper.getInstance(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_doctor_circle, container, false);
        llEditor = (LinearLayout) view.findViewById(R.id.ll_editor);
        vpCircle = (ViewPager) view.findViewById(R.id.circle_vp);
        imgTran = (ImageView) view.findViewById(R.id.circle_img_tra);
        viewPager = (ViewPager) view.findViewById(R.id.circle_vp);
        radioGroup = (RadioGroup) view.findViewById(R.id.circle_radioGroup);
        rlMenu= (RelativeLayout) view.findViewById(R.id.rl_doc_menu);
        // initData1 checks the first tab before addLis installs the tab listener, so that first
        // check does not move the pager, which starts on page 0 anyway.
        initData1();
        CancleRed();
        addLis();
        return view;
    }

    //清除小红点
    private void CancleRed(){
        // The final false argument is passed through to the request factory together with the
        // task.
        requestFactory.raiseRequest(getActivity(), new BaseDataTask() {
            @Override
            public String getUrl() {
                return ConstantsValue.HOME_SET_READ_RED;
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "3");
                return params;
            }

            @Override
            public void onResponse(ShsResult shs) {
                try{
                    // On success, stores 0 under the red-dot preference key and broadcasts
                    // "unpdate_home_red_data" so the hosting activity can refresh its marker; if
                    // the fragment has already detached, getActivity() is null and the resulting
                    // exception is caught and printed.
                    if (shs.isRet()){
                        shared.put("unpdate_home_doc_center_red_data", 0);
                        Intent intent = new Intent("unpdate_home_red_data");
                        getActivity().sendBroadcast(intent);  // 向activity中发送广播

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, false);
    }

    private void initData1() {
        ArrayList<Fragment> fList = new ArrayList<Fragment>();
        Fragment cardFragment = new FragmentCircleCard();
        Fragment dicussFragment = new FragmentCircleDicuss();
        Fragment docFragment = new FragmentCircleDoctor();
        // List order fixes the page positions: card is 0, discussion is 1 and doctor is 2. These
        // must match the RadioGroup child order, because tab i selects page i and the menu treats
        // index 0 as card and 1 as discussion.
        fList.add(cardFragment);
        fList.add(dicussFragment);
        fList.add(docFragment);
        //获取fragment的管理者
        CircleFragmentAdapter fAdapter = new CircleFragmentAdapter(getChildFragmentManager(), fList);
        vpCircle.setAdapter(fAdapter);
        initImgLocation();
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
    }

    /**
     * 设置动画效果的位置
     */
    private void initImgLocation() {
        int winWidth = WindowHelper.getInstance(getActivity()).getWindowWidth();
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.label_slide_line);
        int imgWidth = b.getWidth();
        // Centres the indicator line within one third of the window, one third per tab; for
        // example, a 1080-wide window and a 120-wide image give (360 - 120) / 2 = 120.
        int offSet = (winWidth / 3 - imgWidth) / 2;
        Matrix m = new Matrix();
        m.postTranslate(offSet, 0);
        imgTran.setImageMatrix(m);
    }

    private void addLis() {
        llEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出发表话题或名片的选择框
                View view = View.inflate(getActivity(), R.layout.pop_circle_select, null);
                // The custom view is set on the window after show(), so it replaces the default
                // AlertDialog content that is built when the dialog is first shown.
                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.setCancelable(true);

                final LinearLayout toDicuss = (LinearLayout) view.findViewById(R.id.ll_toDicuss);
                final LinearLayout toCard = (LinearLayout) view.findViewById(R.id.ll_toCard);
                toDicuss.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only doctors with status 1 may open the editor; everyone else gets a
                        // toast, and the dialog closes in both cases.
                        if (BaseActivity.getDoctor(getActivity()).getStatus() == 1) {//认证
                            Intent intent = new Intent(getActivity(), SendDicussAndCard.class);
                            intent.putExtra("card1", TYPE_DICUSS);
                            startActivityForResult(intent, TYPE_OPEN_EDIT);
                        }else
                            toast(getString(R.string.unauthorized_reminder));
                        dialog.dismiss();
                    }
                });

                toCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BaseActivity.getDoctor(getActivity()).getStatus() == 1) {//认证
                            Intent intent = new Intent(getActivity(), SendDicussAndCard.class);
                            intent.putExtra("card1", TYPE_CARD);
                            startActivityForResult(intent, TYPE_OPEN_EDIT);
                        }else
                            toast(getString(R.string.unauthorized_reminder));
                        dialog.dismiss();
                    }
                });

                dialog.show();
                dialog.getWindow().setContentView(view);
            }
        });
        // The two listeners call each other, but the loop stops: a page change checks its tab, and
        // the tab listener then calls setCurrentItem on the page that is already current, which
        // does not select it again.
        viewPager.setOnPageChangeListener(new PageChangeLis());
        // 点击事件 切换动画
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Converts the checked view id into its child position; any child that is not a
                // RadioButton still counts toward that position.
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    if (radioGroup.getChildAt(i).getId() == checkedId) {
                        viewPager.setCurrentItem(i);
                        index = i;
                    }
                }
            }
        });
        //科室选择的相关处理代码
        mDoctorInfoCirclePop=new DoctorInfoCirclePop(getActivity(),(String) shared.get("serach_interest_division_name", ""));
        rlMenu.setOnClickListener(new View.OnClickListener() {
            private String typeStr="";
            @Override
            public void onClick(View v) {
                // typeStr is a field of this listener and is not reset, so on the doctor tab
                // (index 2) it keeps the previous tab's value, or "" if no tab has been used yet.
                if(index==0)  {typeStr="card";}
                else if(index==1) { typeStr="dicuss";}
                mDoctorInfoCirclePop.showAsDropDown(view.findViewById(R.id.view_line), 0, 0);
                TextView tv = mDoctorInfoCirclePop.getTextView();
                if (tv != null) {
                    // Re-read on every opening because the saved department name may have changed
                    // since the popup was built.
                    tv.setText( (String) shared.get("serach_interest_division_name", ""));
                }
                mDoctorInfoCirclePop.setType(typeStr);
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TYPE_OPEN_EDIT) {
            if (resultCode == this.getActivity().RESULT_OK) {

                // A missing extra counts as a discussion; the matching tab is checked, which moves
                // the pager, and its listener is told that an edit has finished.
                Boolean isDicuss = data.getBooleanExtra("isDicuss", true);
                if (isDicuss) {
                    ((RadioButton) radioGroup.getChildAt(1)).setChecked(true);
                    onEditChange.editChangeDicuss(true);
                } else {
                    ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
                    onEditChangeCard.editChangeCard(true);
                }
            }
        }
        // Results for the request codes defined in the child fragments are passed on, as the
        // "afterData" map, to whichever listener is currently registered; nothing happens if none
        // is set.
        if (requestCode == FragmentCircleDicuss.TYPE_OPEN_DICUSS) {
            if (resultCode == this.getActivity().RESULT_OK) {
                if (ondetail != null) {
                    HashMap<String, Object> infoDetail = (HashMap<String, Object>) data.getSerializableExtra("afterData");
                    ondetail.detail(infoDetail);
                }
            }
        }
        if (requestCode == FragmentCircleCard.TYPE_OPEN_CARD) {
            if (resultCode == this.getActivity().RESULT_OK) {
                if (ondetailCard != null) {
                    HashMap<String, Object> infoDetail = (HashMap<String, Object>) data.getSerializableExtra("afterData");
                    ondetailCard.detailCard(infoDetail);
                }
            }
        }
    }

    class PageChangeLis implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {

            // Assumes tabs of equal width and moves by one tab width per page of distance. For
            // example, with a tab width of 360, fromX 0 and currentIndx 0, selecting page 2 gives
            // toXDelta 720, which then becomes the next fromX.
            int rbWidth = radioGroup.getChildAt(0).getWidth();
            float toXDelta = fromX + rbWidth * (position - currentIndx);

            TranslateAnimation animation = new TranslateAnimation(fromX, toXDelta, 0, 0);
            animation.setDuration(200);
            // Keeps the line at its end position after the animation, because the view itself is
            // never moved.
            animation.setFillAfter(true);

            imgTran.startAnimation(animation);
            fromX = toXDelta;
            currentIndx = position;

            ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
        }

    }

    /**
     * 调用该方法，设置fragment--FragmentDicuss 中点击跳转
     */
    public static void setOnDetailListener(OnDetailDicuss ondetail) {
        // Called from outside this class (the javadoc names FragmentDicuss); only the last
        // registration is kept, and it is invoked from onActivityResult.
        FragmentDoctorCircle.ondetail = ondetail;
    }

    /**
     * 调用该方法，设置fragment--FragmentCard 中点击跳转
     */
    public static void setOnDetailCardListener(OnDetailCard ondetail) {
        FragmentDoctorCircle.ondetailCard = ondetail;
    }

    /**
     * 调用该方法，设置编辑话题完成后的回调
     */
    public static void setOnEditChange(OnEditChange ondetail) {
        FragmentDoctorCircle.onEditChange = ondetail;
    }

    /**
     * Registers the callback used after a card is published through the editor; onActivityResult
     * calls it once it has switched to the card tab.
     */
    public static void setOnEditChangeCard(OnEditChangeCard ondetail) {
        FragmentDoctorCircle.onEditChangeCard = ondetail;
    }

    public interface OnDetailDicuss {
        /**
         * Receives the "afterData" map returned for FragmentCircleDicuss.TYPE_OPEN_DICUSS.
         */
        void detail(HashMap<String, Object> infoDetail);
    }

    public interface OnDetailCard {
        /**
         * Receives the "afterData" map returned for FragmentCircleCard.TYPE_OPEN_CARD.
         */
        void detailCard(HashMap<String, Object> infoDetail);
    }

    public interface OnEditChange {
        /**
         * Called with true after a topic is published through the editor.
         */
        void editChangeDicuss(Boolean isChecked);
    }

    public interface OnEditChangeCard {
        /**
         * Called with true after a card is published through the editor.
         */
        void editChangeCard(Boolean isChecked);
    }

}
