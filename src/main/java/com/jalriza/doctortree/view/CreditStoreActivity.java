/*
 * Runs the point-store home screen: a banner item, the user's point total and a paged grid of
 * goods. Each is loaded by its own request every time the screen resumes. Pull-down reloads page 1
 * and replaces the grid, while pull-up asks for the next page and appends it. Each list reply
 * compares the rows held with the server's total count to allow or stop further pull-up. The point
 * total and the banner's goods id are kept in fields so a tap on a grid item or the banner can
 * open CommodityDetailsActivity with both values.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.adapter.GoodsListAdapter;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 积分商城
 */
public class CreditStoreActivity extends BaseActivity{

    /**
     * Rows requested per page; together with page it fills the GOODS_LISTS format.
     */
    private static final int PAGESIZE = 10;

    private GoodsListAdapter adapter;

    /**
     * 1-based number of the last page requested; raised before a load-more request and lowered
     * again if that request fails.
     */
    private int page = 1;

    private CNavigationBar cb;

    private ImageView bannerView;

    //当前积分
    private TextView tvCredit;

    //兑换记录
    private TextView tvExchaneRecord;

    //商品列表
    private PullToRefreshGridView gv;

    /**
     * Shared with the adapter, so changes here show only after notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> list = new ArrayList();

    /**
     * Stays 0 until the score reply arrives, and is passed as-is to the details screen.
     */
    private int totalScore;

    /**
     * Server-reported number of goods; compared with currentCount to decide whether more pages
     * exist.
     */
    private int totalCount;

    private int currentCount;

    //商品id
    private String goodsId;

    private String image;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditstore);
        setUpView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fillData();
    }

    private void setUpView(){
        cb = (CNavigationBar) findViewById(R.id.cnb_titlebar);
        bannerView = (ImageView) findViewById(R.id.bannerView);
        tvCredit = (TextView) findViewById(R.id.tvCredit);
        tvExchaneRecord = (TextView) findViewById(R.id.tvExchaneRecord);
        gv = (PullToRefreshGridView) findViewById(R.id.gv);
        //加载更多
        gv.getLoadingLayoutProxy(false, true).setPullLabel("加载更多...");
        gv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载...");
        gv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        gv.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        gv.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");
        gv.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        adapter = new GoodsListAdapter(this,list);
        gv.setAdapter(adapter);
    }

    private void setListener(){

        // 兑换说明
        cb.setOnItemclickListner(4, 2, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreditStoreActivity.this, CommonWebViewActivity.class);
                HashMap<String, Object> data = new HashMap<>();
                data.put("url", ConstantsValue.SCORE_EXPLAIN);
                data.put("title", getString(R.string.score_explain));
                intent.putExtra("data", data);
                startActivity(intent);
            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CreditStoreActivity.this,CommodityDetailsActivity.class);
                // Each grid row is a map whose goodsId value is a String.
                String goodsId = (String) ((HashMap<String,Object>)parent.getItemAtPosition(position)).get("goodsId");
                intent.putExtra(CommodityDetailsActivity.GOODSID,goodsId);
                intent.putExtra(CommodityDetailsActivity.TOTAL_SCORE,totalScore);
                startActivity(intent);
            }
        });

        tvExchaneRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreditStoreActivity.this,ExchangeRecordActivity.class);
                startActivity(intent);
            }
        });

        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goodsId is filled only by a successful banner reply, so taps before that do
                // nothing.
                if (!TextUtils.isEmpty(goodsId)){
                    Intent intent = new Intent(CreditStoreActivity.this,CommodityDetailsActivity.class);
                    intent.putExtra(CommodityDetailsActivity.GOODSID,goodsId);
                    intent.putExtra(CommodityDetailsActivity.TOTAL_SCORE,totalScore);
                    startActivity(intent);
                }
            }
        });

        gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                page = 1;
                getGoodsList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Incremented before the request because getUrl reads page at request time; on a
                // failed reply getGoodsList steps it back so the next pull asks for the same page
                // again.
                page ++;
                getGoodsList(false);
            }
        });
    }

    private void fillData(){
        getBannerView();
        getScoreTotal();
        // Reset so a return to this screen always starts again from the first page.
        page = 1;
        getGoodsList(true);
    }

    /**
     * 商品列表
     */
    private void getGoodsList(final boolean isRefresh){
        requestFactory.raiseRequest(this, true, false, new BaseDataTask() {
            @Override
            public String getUrl() {
                return String.format(ConstantsValue.GOODS_LISTS,page ,PAGESIZE);
            }

            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet()){
                    @SuppressWarnings("unchecked")
                    HashMap<String,Object> dataMap = (HashMap<String, Object>) shs.getData();
                    String count = (String) dataMap.get("count");
                    if (!TextUtils.isEmpty(count)){
                        // An empty count keeps the previous totalCount.
                        totalCount = Integer.parseInt(count);
                    }
                    @SuppressWarnings("unchecked")
                    List<HashMap<String,Object>> tempList = (List<HashMap<String, Object>>) dataMap.get("list");
                    // The list is cleared only when the new rows arrive, so old rows stay on
                    // screen while a refresh is in flight.
                    if (isRefresh){
                        list.clear();
                        currentCount = 0;
                    }
                    list.addAll(tempList);
                    currentCount += tempList.size();
                    adapter.notifyDataSetChanged();
                    // Example: totalCount 25 with 10 rows per page gives currentCount 10, then 20,
                    // then 25; the first two replies keep both pull directions and the third
                    // leaves only pull-down.
                    if (currentCount < totalCount){
                        gv.setMode(PullToRefreshBase.Mode.BOTH);
                    }else {
                        gv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    // Called on both branches to stop the indicator started by the pull gesture.
                    gv.onRefreshComplete();
                }else {
                    if (!isRefresh){
                        page--;
                    }
                    gv.onRefreshComplete();
                }
            }
        });
    }

    /**
     * 获取用户总积分
     */
    private void getScoreTotal(){
        requestFactory.raiseRequest(this, true, false, new BaseDataTask() {
            @Override
            public String getUrl() {
                return ConstantsValue.SCORE_TOTAL;
            }

            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet()){
                    // The data is a numeric string that is shown as-is and parsed into totalScore;
                    // an empty value keeps the previous total.
                    String data = (String) shs.getData();
                    tvCredit.setText(data);
                    if (!TextUtils.isEmpty(data)){
                        totalScore = Integer.parseInt(data);
                    }
                }
            }
        });
    }

    /**
     * 获取banner页面
     */
    private void getBannerView(){
        requestFactory.raiseRequest(CreditStoreActivity.this, true, false, new BaseDataTask() {
            @Override
            public String getUrl() {
                return ConstantsValue.GET_BANNERS;
            }

            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet()){
                    @SuppressWarnings("unchecked")
                    HashMap<String,String> dataMap = (HashMap<String, String>) shs.getData();
                    goodsId = dataMap.get("goodsId");
                    image = dataMap.get("picture");
                    ImageUtils.loadImage(bannerView,ImageUtils.getImgUrl(image), R.drawable.viewpager_default_bg);
                }
            }
        });
    }
}
