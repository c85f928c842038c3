/*
 * Loads and shows the details of one phone consultation: patient portrait, name, sex, age,
 * description, price, duration, call status and attached pictures. The consultation id and patient
 * id arrive as "tid" and "pid" extras. onCreate reads them, binds the views and listeners, then
 * requests the details by tid. updateView fills the views from the response map, and when both
 * picture lists are present it splits them into the arrays that the grid adapter and the grid
 * click handler share. Tapping the portrait opens the patient's own detail screen with the pid.
 */
package com.jalriza.doctortree.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CircleImageView;
import com.jalriza.doctortree.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @function 电话患者的详细信息
 */
public class PhonePatientDetailsActivity extends BaseActivity {
	/**
	 * Intent extra keys callers use to pass the consultation id and patient id.
	 */
	public static final String TID = "tid";
	public static final String PID = "pid";
	private String tid;
	private String pid;
	private CircleImageView ivPortrait;
	private TextView tvName;
	private TextView tvAgent;
	private TextView tvAge;
	private TextView tvIllDescriptionContent;
	private NoScrollGridView gridView;
	private TextView tvServicePrice;
	private TextView tvHoldingTime;
	private TextView tvCallingState;
	//保存状态和状态名的映射关系
	public static HashMap<Integer, String> statusMap = new HashMap<Integer, String>();
	/**
	 * Stay null until a response with both picture lists arrives; the grid adapter treats null as
	 * zero pictures.
	 */
	private String[] imageThumUrlsArrays;
	private String[] imageBigUrlsArrays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_patient_details);
		
		doBefore();
		setUpView();
		setListener();
		fillData();
	}

	private void doBefore() {
		tid = getIntent().getStringExtra(TID);
		pid = getIntent().getStringExtra(PID);
		statusMap.put(-1, getString(R.string.all));
		statusMap.put(1, getString(R.string.to_be_call));
		statusMap.put(3, getString(R.string.cancled));
		statusMap.put(4, getString(R.string.completed));
		statusMap.put(5, getString(R.string.call_failed));
	}

	private void setUpView() {
		ivPortrait = (CircleImageView) findViewById(R.id.iv_portrait);
		tvName = (TextView) findViewById(R.id.tvName);
		tvAgent = (TextView) findViewById(R.id.tvAgent);
		tvAge = (TextView) findViewById(R.id.tvAge);
		tvIllDescriptionContent = (TextView) findViewById(R.id.tvIllDescriptionContent);
		
		gridView = (NoScrollGridView) findViewById(R.id.gvImgs);
		tvServicePrice = (TextView) findViewById(R.id.tvServicePrice);
		tvHoldingTime = (TextView) findViewById(R.id.tvHoldingTime);
		tvCallingState = (TextView) findViewById(R.id.tvCallingState);
		
	}

	private void setListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, ImagePagerActivity.class);
                ArrayList<String> imageBigUrlsList = new ArrayList<String>();
                // Copies the full-size URLs into an ArrayList for the "image_urls" extra, with the
                // tapped grid position as the starting index, so the full-size list has to follow
                // the thumbnail order.
                for(String imageBigUrl : imageBigUrlsArrays){
                	imageBigUrlsList.add(imageBigUrl);
                }
                
                intent.putExtra("image_urls", imageBigUrlsList);
                intent.putExtra("image_index", position);
                startActivity(intent);
            }
        });
        

		ivPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhonePatientDetailsActivity.this,
						MyPatientDetailsActivity.class);
				intent.putExtra("pId", pid);
				startActivity(intent);
			}
		});
	}
	
	private void fillData() {
		getData();
		
	}
	
	/**
	 * 获取电话聊天详情
	 */
	private void getData(){
		requestFactory.raiseRequest(this, true, false, new BaseDataTask() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ShsResult shs) {
				if(shs.isRet() && shs.getData() instanceof Map){
					HashMap<String, Object> map = (HashMap<String, Object>) shs.getData();
					updateView(map);
				}
			}
			
			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("tid", tid);
				return map;
			}
			
			@Override
			public String getUrl() {
				return ConstantsValue.TEL_CONSULT_DETAILS;
			}
		});
	}
	
	/**
	 * 更新TextView填充数据,填充图片到GridView
	 * 
	 * @param map
	 */
	@SuppressWarnings("unchecked")
	protected void updateView(HashMap<String, Object> map) {
		String portraitUrl = MethodUtils.getValueFormMap("portrait", "", map);
		if(TextUtils.isEmpty(portraitUrl)){
			// An empty portrait string is passed on as null, and huan_zhe_head is the placeholder
			// image given to the loader.
			portraitUrl = null;
		}
		ImageUtils.loadImage(ivPortrait,
				ImageUtils.getImgUrl(portraitUrl), R.drawable.huan_zhe_head);

		tvName.setText(MethodUtils.getValueFormMap("name", "", map));
		String agent = MethodUtils.getValueFormMap("sex", "", map);
		// Only "0" shows female; any other value, including a missing sex, shows male.
		tvAgent.setText("0".equals(agent) ? getString(R.string.female)
				: getString(R.string.male));
		tvAge.setText(MethodUtils.getValueFormMap("age", "", map));
		String addition = MethodUtils.getValueFormMap("addition", "", map);
		tvIllDescriptionContent.setText(TextUtils.isEmpty(addition) ? "暂无描述"
				: addition);
		String price = MethodUtils.getValueFormMap("price", "", map);
		tvServicePrice.setText(price);

		String duration = MethodUtils.getValueFormMap("duration", "", map);
		tvHoldingTime.setText(duration);
		
		String statusStr = MethodUtils.getValueFormMap("status", "", map);
		if (TextUtils.isEmpty(statusStr)) {
			tvCallingState.setText("");
		} else {
			// The status text must be an integer or parseInt throws. For example, "4" shows the
			// completed label, and a status with no entry in statusMap gets empty text.
			int status = Integer.parseInt(statusStr);
			// 待接听 ；已取消；已完成；未接通
			tvCallingState.setText(statusMap.get(status));
			// Statuses outside the listed cases keep the view's current text colour.
			switch (status) {
			case 0:
				tvCallingState.setTextColor(Color.parseColor("#888888"));
				break;
			case 1:
				tvCallingState.setTextColor(Color.parseColor("#f04c62"));
				break;
			case 3:
			case 4:
			case 5:
				tvCallingState.setTextColor(Color.parseColor("#888888"));
				break;
			}
			
			// The picture lists are read only in this branch, so a response without a status shows
			// no pictures.
			String imageBigUrls = MethodUtils.getValueFormMap("imageBigUrls", "", map);
			String imageThumUrls = MethodUtils.getValueFormMap("imageThumUrls", "", map);
			// Both lists are needed: if either is empty, no arrays are set and the grid keeps
			// whatever adapter it had.
			if(TextUtils.isEmpty(imageBigUrls) || TextUtils.isEmpty(imageThumUrls)){
				return;
			}
			
			// Each list is a comma-separated string, so "a.jpg,b.jpg" gives two entries, one per
			// grid cell.
			imageBigUrlsArrays = imageBigUrls.split(",");
			imageThumUrlsArrays = imageThumUrls.split(",");
			
			showImg();
		}
	}
	
	private void showImg(){
		// A new adapter is set on every successful update, so the grid picks up the freshly split
		// arrays.
		gridView.setAdapter(new PicShowAdapter(this));
	}
	
	/**
	 * 用于显示病历缩略图GridView的适配器
	 */
	class PicShowAdapter extends BaseAdapter {
        private Context ctx;

        public PicShowAdapter(Context ctx) {
           this.ctx = ctx;
         }

        @Override
        public int getCount() {
            return imageThumUrlsArrays == null? 0 :imageThumUrlsArrays.length;
        }

        @Override
        public Object getItem(int position) {
            return imageThumUrlsArrays[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every cell is inflated anew and the passed convertView is ignored, so cells are not
            // recycled.
            View view = View.inflate(ctx, R.layout.item_gridview, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
            
            // Thumbnails use default_pic_pic as the placeholder image.
            ImageUtils.loadImage(imageView, ImageUtils.getImgUrl(imageThumUrlsArrays[position]), R.drawable.default_pic_pic);

            return view;
        }
    }
}
