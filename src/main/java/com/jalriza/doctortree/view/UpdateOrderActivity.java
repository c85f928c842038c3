/*
 * Collects delivery details for redeeming goods with points and submits the exchange. onCreate
 * reads the goods name, points, note and id from the launching Intent, binds the views, installs
 * the submit listener and then shows the name, points and note. On submit the fields are checked
 * and the phone number validated, then updateInfo posts the order to
 * ConstantsValue.EXCHANGE_GOODS; a successful reply opens OrderDetailsActivity with the returned
 * order id and closes this screen.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdateOrderActivity extends BaseActivity {
	/**
	 * Intent extra keys a caller must use when starting this screen; beforeInit reads each one
	 * back.
	 */
	public static final String GOODS_NAME="goodsName";
	public static final String NEED_SCORE="needScore";
	public static final String NOTE="note";
	public static final String GOODS_ID="goodsId";

	
	
	private EditText etGoodsInfo;//要兑换的商品
	private EditText etConsumePoints;//消耗积分
	private EditText etAddress;//收货地址
	private EditText etLinkman;//收货联系人
	private EditText etContactNum;//联系号码
	

    private TextView tvNote;
	
	/**
	 * Filled from the Intent in beforeInit; getStringExtra yields null for a missing key, so any
	 * of these may be null.
	 */
	private String goodsName;
	private String needScore;
	private String note;
	private String goodsId;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updateorder);
		// Extras must be read and views bound before fillData, which sets the views' text from the
		// extras.
		beforeInit();
		setUpView();
		setListener();
		fillData();
	}

	 /**
	  *处理初始化前的一些项
	  * */
	private void beforeInit() {
		 goodsName=getIntent().getStringExtra(GOODS_NAME);
		 needScore=getIntent().getStringExtra(NEED_SCORE);
		 note=getIntent().getStringExtra(NOTE);
		 goodsId=getIntent().getStringExtra(GOODS_ID);
		 
	}
	
	
	private void setListener() {
		findViewById(R.id.btCommit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String address=etAddress.getText().toString().trim();
				String linkman=etLinkman.getText().toString().trim();
				String contactNum=etContactNum.getText().toString().trim();
				// goodsName and needScore are the extras, not the edit boxes; a delivery field
				// containing only spaces counts as empty after trim.
				if(TextUtils.isEmpty(goodsName)||TextUtils.isEmpty(needScore)||TextUtils.isEmpty(address)||TextUtils.isEmpty(linkman)||TextUtils.isEmpty(contactNum)){
					
					toast("信息填写不完整");
					return;
				}
				
				// updateInfo runs only when MethodUtils.isPhone accepts the trimmed number;
				// otherwise a toast asks for a correct phone number.
				boolean ret=MethodUtils.isPhone(contactNum);
				
				if(ret){
					updateInfo();
					
				}else{
					toast("请输入正确的手机号码");
				}
				
				
			}
		});
		
	}


	private void setUpView() {
		etGoodsInfo= (EditText) findViewById(R.id.etGoodsInfo);
		etConsumePoints= (EditText) findViewById(R.id.etConsumePoints);
		etAddress= (EditText) findViewById(R.id.etAddress);
		etLinkman= (EditText) findViewById(R.id.etLinkman);
		etContactNum= (EditText) findViewById(R.id.etContactNum);
		tvNote= (TextView) findViewById(R.id.tvNote);
		
	}
	private void fillData() {
		etGoodsInfo.setText(goodsName);
		etConsumePoints.setText(needScore);
		tvNote.setText(note);
		
	}
	private void updateInfo() {

		requestFactory.raiseRequest(this, true, false, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
                // On success the reply's data is cast to String and passed on as the order id
                // along with the goods name; finish takes this form off the back stack so Back
                // skips it. When isRet is false nothing happens here.
                if(shs.isRet()){
                	String result= (String) shs.getData();
                	Intent inten=new Intent(UpdateOrderActivity.this, OrderDetailsActivity.class);
                	inten.putExtra("orderId", result);
                	inten.putExtra("goodsInfo",goodsName);
                	startActivity(inten);
                	finish();
                	
                }
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				// Delivery values are read again when the request is built, trimmed as in the
				// click check; goodsId and needScore go out unchanged from the extras.
				Map<String, String> param=new HashMap<String, String>();
				param.put("goodsId",goodsId);
				param.put("needScore", needScore);
				param.put("contactMan", etLinkman.getText().toString().trim());
				param.put("contactPhone", etContactNum.getText().toString().trim());
				param.put("receiveAddress",etAddress.getText().toString().trim());
				
				return param;
			}

			@Override
			public String getUrl() {
				return ConstantsValue.EXCHANGE_GOODS;
			}
		});
		
	}
	
}
