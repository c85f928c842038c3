/*
 * Sets up a social share controller so one title, text, URL and image go to WeChat friends, WeChat
 * moments and Sina Weibo, then opens a platform board or posts straight to one platform.
 * initShared must run before openShare, performShare or directShare, because those send whatever
 * content was last set on mController. initShared first removes TENCENT, QQ and QZONE from the
 * board, then registers each remaining platform's handler and content object through addToShared
 * and setShareContent.
 */
package com.jalriza.doctortree.utils;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUtils{
	
    /**QQ应用唯一标识AppID**/     
    public static final String q_appId="YOUR_QQ_APP_ID";    
    /**QQ应用的Key**/     
    public static final String q_appSecret="YOUR_QQ_APP_SECRET";
    
    /**微博应用ID**/   
	public static final String sina_appId="YOUR_SINA_APP_ID";
	/**微博应用appSecret（App Secret）***/
	public static final String sina_appSecret="YOUR_SINA_APP_SECRET";
	
    /**微信应用ID**/  
    public static final String wx_appId="YOUR_WX_APP_ID";
    /**微信分享应用appSecret（App Secret）**/
    public static final String wx_appSecret="YOUR_WX_APP_SECRET";
    
    Activity activity=null;
    /**封装好的SDK在使用时需要创建一个controller对象，通过该对象来进行获取登录数据、获取分享内容、分享内容到平台等操作**/
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    
    public ShareUtils(Activity act) {
		this.activity=act;
	}
    
    public void initShared(String shareTitle,String shareContent,String shareUrl,int shareImageId) {
    	initShared(shareTitle, shareContent, shareUrl, shareImageId, null);
	}
    
	/**
	 * Wraps the drawable resource id in a UMImage bound to the activity.
	 */
	public void initShared(String shareTitle,String shareContent,String shareUrl,int shareImageId,SocializeListeners.UMShareBoardListener listener) {
		UMImage mUMImgBitmap = new UMImage(activity, shareImageId);
		initShared(shareTitle, shareContent, shareUrl, mUMImgBitmap, listener);
	}
	
    public void initShared(String shareTitle,String shareContent,String shareUrl,UMImage umImg,SocializeListeners.UMShareBoardListener listener) {
		try{
			//移除腾讯微博、QQ和QQ空间平台
			mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT, SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE);
			addToShared(SHARE_MEDIA.WEIXIN,shareTitle,shareContent,shareUrl,umImg);
			addToShared(SHARE_MEDIA.WEIXIN_CIRCLE,shareTitle,shareContent,shareUrl,umImg);
			
			// Weibo receives the title followed directly by the URL as its text; title "Tips" and
			// URL "u" give "Tipsu".
			addToShared(SHARE_MEDIA.SINA,shareTitle,shareTitle+shareUrl,shareUrl,umImg);
			//分享平台选择窗口监听
			if(listener!=null)
				mController.setShareBoardListener(listener);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Each if matches one platform: it registers that platform's handler with its app id and
	 * secret and picks the matching content type. A platform outside the five listed leaves
	 * shareContents null, so nothing is set.
	 */
	public void addToShared(SHARE_MEDIA media,String shareTitle,String shareContent,String shareUrl,UMImage umImg){
		BaseShareContent shareContents=null;
		try{
			if(SHARE_MEDIA.WEIXIN.equals(media)){
				// 添加微信平台
				UMWXHandler wxHandler = new UMWXHandler(activity,wx_appId,wx_appSecret);
				wxHandler.addToSocialSDK();
				shareContents=new WeiXinShareContent();
			}
			if(SHARE_MEDIA.WEIXIN_CIRCLE.equals(media)){
				UMWXHandler wxCircleHandler = new UMWXHandler(activity,wx_appId,wx_appSecret);
				wxCircleHandler.setToCircle(true);
				wxCircleHandler.addToSocialSDK();
				shareContents=new CircleShareContent();
			}
			if(SHARE_MEDIA.QQ.equals(media)){//分享到qq好友
				// 添加QQ支持
				UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,q_appId, q_appSecret);
				qqSsoHandler.addToSocialSDK();
				shareContents = new QQShareContent();
			}
			if(SHARE_MEDIA.QZONE.equals(media)){//分享到qq空间
				QZoneSsoHandler qZoneSsoHandler=new QZoneSsoHandler(activity,q_appId, q_appSecret);
				qZoneSsoHandler.addToSocialSDK();
				shareContents=new QZoneShareContent();
			}

			if(SHARE_MEDIA.SINA.equals(media)){//分享到新浪微博
				SinaSsoHandler sinaHandler = new SinaSsoHandler();
				sinaHandler.addToSocialSDK();
				shareContents=new SinaShareContent();
			}
			
			if(shareContents!=null)
				setShareContent(shareContents, shareTitle, shareContent, shareUrl, umImg);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 设置分享内容
	 */
	public void setShareContent(BaseShareContent shareContents,String shareTitle,String shareContent,String shareUrl,UMImage umImg) {
		if(shareContents!=null){
			shareContents.setTitle(shareTitle);
			shareContents.setShareContent(shareContent);
			// A null or empty URL leaves the target URL and app website unset, and a null image is
			// skipped; the content object is then registered with the controller.
			if(shareUrl!=null&&!"".equals(shareUrl)){
				shareContents.setTargetUrl(shareUrl);
				shareContents.setAppWebSite(shareUrl);
			}
			if(umImg!=null)
				shareContents.setShareImage(umImg);
			mController.setShareMedia(shareContents);
		}
	}
	
	/**打开分享*/
	public void openShare(){
		try{
			mController.openShare(activity,false);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**第三方代码指定分享到某个平台,要初始化内容后才能分享**/
	public void performShare(SHARE_MEDIA share_MEDIA){
		// Posts the current content to one platform; the result is only logged by mShareListener.
		try{
			mController.postShare(activity,share_MEDIA,mShareListener);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public UMSocialService getmController() {
		return mController;
	}
	
	/**
	 * Logs the result code and entity on completion; onStart does nothing.
	 */
	private SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
				Log.i("my", "code : " + eCode + "\n" + entity.toString());
			}
	};

	
	/***
	 * 直接分享到指定平台
	 * @param media media取值有：
	 	WEIXIN：微信好友
		WEIXIN_CIRCLE：微信朋友圈
		QZONE：QZone
		QQ：QQ好友
		SINA:新浪微博
	 */
	public void directShare(SHARE_MEDIA media){
		// Shares to the named platform through the controller with the same logging listener,
		// using content set earlier by initShared.
		try {
			mController.directShare(activity, media, mShareListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
