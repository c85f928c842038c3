/*
 * Shows one point-store item and decides which of two buttons to show. The item is fetched by the
 * goods id passed in the launching intent and checked against the user's point total, which comes
 * in the same intent. onCreate reads the extras, binds views and wires listeners. Each onResume
 * reloads the item, and the reply fills the texts, the banner images and the fields goodsName,
 * isAvailable and nScore. The exchange button forwards these values to UpdateOrderActivity; the
 * other button opens a dialog whose message uses the same nScore, totalScore and isAvailable
 * checks that chose the button.
 */
package com.jalriza.doctortree.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.DensityUtil;
import com.jalriza.doctortree.widget.BannerView;

import java.util.HashMap;

/**
 * 商品详情
 */
public class CommodityDetailsActivity extends BaseActivity{

    /**
     * Intent extra key for the caller's point total; CreditStoreActivity sends it together with
     * GOODSID.
     */
    public static final String TOTAL_SCORE = "total_score";

    public static final String GOODSID = "goodsId";

    //商品id
    public String goodsId;

    //商品名称
    private String goodsName;

    //是否可兑换
    //0表示库存不足，不可兑换
    private String isAvailable;

    //商品所需积分
    private int nScore;

    /**
     * Sized in setUpView to the full screen width with a 3:2 width-to-height ratio.
     */
    private BannerView bannerView;

    //所需积分
    private TextView tvPoints;

    //商品介绍
    private TextView tvGoodsIntro;

    //商品备注
    private TextView tvGoodsNote;

    //兑换积分
    private TextView tv_price;

    //立即兑换
    private Button btExchange;

    //积分不足
    private Button btPointsNotEnough;

    //兑换详情
    private TextView tvGoodsDetails;

    //当前积分
    private int totalScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commoditydetails);
        beforeInit();
        setUpView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the price and stock each time the screen returns to the
        // foreground, such as back from UpdateOrderActivity; totalScore is not reloaded and keeps
        // the intent value.
        fillData();
    }

    private void beforeInit(){
        goodsId = getIntent().getStringExtra(GOODSID);
        // Defaults to 0 when the extra is absent, so any item with a positive price then shows the
        // not-enough button.
        totalScore = getIntent().getIntExtra(TOTAL_SCORE,0);
    }

    private void setUpView(){
        bannerView = (BannerView) findViewById(R.id.goodsDetailsBanner);
        tvPoints = (TextView) findViewById(R.id.tvPoints);
        tvGoodsIntro = (TextView) findViewById(R.id.tvGoodsIntro);
        tvGoodsNote = (TextView) findViewById(R.id.tvGoodsNote);
        tv_price = (TextView) findViewById(R.id.tv_price);
        btExchange = (Button) findViewById(R.id.btExchange);
        btPointsNotEnough = (Button) findViewById(R.id.btPointsNotEnough);
        tvGoodsDetails = (TextView) findViewById(R.id.tvGoodsDetails);
        int screenWidth = DensityUtil.getWindowWidth(this);
        // Height is the width divided by 1.5 and truncated, e.g. a 1080-pixel width gives 720.
        int height = (int)((double)screenWidth /1.5);
        ViewGroup.LayoutParams layoutParams =
                bannerView.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = height;
        // Reassigning the params makes the view lay out again with the new size.
        bannerView.setLayoutParams(layoutParams);
    }

    private void setListener(){
        btExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommodityDetailsActivity.this,UpdateOrderActivity.class);
                // Despite its name this holds the displayed point price, which is forwarded under
                // needScore.
                String fromName = tvPoints.getText().toString().trim();
                String note = tvGoodsNote.getText().toString().trim();
                // goodsName is set only by a successful detail reply, so a tap before that reply
                // shows the busy toast instead of opening the order screen.
                if (!TextUtils.isEmpty(goodsId) && !TextUtils.isEmpty(goodsName) && !TextUtils.isEmpty(goodsId) && !TextUtils.isEmpty(goodsId)){
                    intent.putExtra("goodsId",goodsId);
                    intent.putExtra("goodsName",goodsName);
                    intent.putExtra("needScore",fromName);
                    intent.putExtra("note",note);
                    startActivity(intent);
                }else {
                    toast("网络繁忙，请稍后再试");
                }
            }
        });

        btPointsNotEnough.setOnClickListener(new View.OnClickListener() {

            // Kept on the listener across clicks so the confirm handler can dismiss the dialog
            // most recently shown.
            private AlertDialog dialog;

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CommodityDetailsActivity.this);
                View view = View.inflate(CommodityDetailsActivity.this,R.layout.points_not_enough,null);
                TextView tvPromptContent = (TextView) view.findViewById(R.id.tvPromptContent);
                // Checks run in the same order as in fillData, points before stock, so an item
                // that is both too costly and out of stock reports the points message; when
                // neither holds, the layout's own prompt text stays.
                if (totalScore < nScore){
                    tvPromptContent.setText("抱歉,您的积分不足,赶快去医生圈赚积分吧~");
                }else {
                    if ("0".equals(isAvailable)){
                        tvPromptContent.setText("哦no，商品被抢光了，去看看其他的吧~");
                    }
                }

                view.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ( dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                });

                builder.setView(view);
                // builder.show() both creates and displays the dialog, and the returned dialog is
                // the one the confirm button dismisses.
                dialog = builder.show();

            }
        });
    }

    private void fillData(){
        requestFactory.raiseRequest(this, true, false, new BaseDataTask() {
            @Override
            public String getUrl() {
                // goodsId is read when the request is made, so it must already be set by
                // beforeInit.
                return String.format(ConstantsValue.GOODS_DETAILS,goodsId);
            }

            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet()){
                    @SuppressWarnings("unchecked")
                    HashMap<String,String> dataMap = (HashMap<String, String>) shs.getData();
                    String needScore = dataMap.get("needScore");
                    String image = dataMap.get("image");
                    String note = dataMap.get("note");
                    String introduction = dataMap.get("introduction");
                    goodsName = dataMap.get("goodsName");
                    isAvailable = dataMap.get("isAvailable");
                    tvPoints.setText(needScore);
                    tvGoodsIntro.setText(introduction);
                    tvGoodsNote.setText(note);
                    tv_price.setText(needScore);
                    tvGoodsDetails.setText(goodsName);
                    // Reset first so an empty or missing needScore means a price of 0, not the
                    // previous reply's price; a non-empty value must be a plain integer for
                    // parseInt.
                    nScore = 0;
                    if (!TextUtils.isEmpty(needScore)){
                        nScore = Integer.parseInt(needScore);
                    }
                    // Example: totalScore 50 with needScore "80" shows the points-short label;
                    // totalScore 100, needScore "80" and isAvailable "0" shows the out-of-stock
                    // label; any other isAvailable value, null included, shows the exchange
                    // button.
                    if (totalScore < nScore){
                        btPointsNotEnough.setText("积分不足");
                        btExchange.setVisibility(View.GONE);
                        btPointsNotEnough.setVisibility(View.VISIBLE);
                    }else {
                        if ("0".equals(isAvailable)){
                            btPointsNotEnough.setText("库存不足");
                            btExchange.setVisibility(View.GONE);
                            btPointsNotEnough.setVisibility(View.VISIBLE);
                        }else {
                            btExchange.setVisibility(View.VISIBLE);
                            btPointsNotEnough.setVisibility(View.GONE);
                        }
                    }
                    if (!TextUtils.isEmpty(image)){
                        String[] imgs;
                        // A comma-separated value such as "a.jpg,b.jpg" becomes two banner pages
                        // and a single value a one-element array; an empty image leaves the banner
                        // as it was.
                        if (image.contains(",")){
                            imgs = image.split(",");
                        }else {
                            imgs = new String[]{image};
                        }
                        bannerView.setData(imgs);
                    }
                }
            }
        });
    }
}
