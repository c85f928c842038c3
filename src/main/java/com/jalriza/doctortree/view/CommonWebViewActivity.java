/*
 * Shows a URL, passed in the intent's "data" map, in a WebView under a title bar, and can offer
 * sharing in two independent ways. When "showShareButton" is "true", tapping the right item
 * fetches share details from the server for the map's "uuid" and opens the share panel. When
 * "befrom" is "yes", every report of full load progress binds that item to share the loaded page's
 * own title and URL, or disables it on one activity page. mUrl is updated by the WebViewClient and
 * read by that progress check. The back item walks WebView history before closing, and share
 * logins return through onActivityResult.
 */
package com.jalriza.doctortree.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.DLog;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.utils.ShareUtils;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 浏览器的webview，有分享功能
 */
@SuppressLint("JavascriptInterface")
public class CommonWebViewActivity extends BaseActivity {
    /**
     * The field's name matches its class. In expression position, the variable takes precedence
     * over the type, so every "WebView." call below acts on this instance.
     */
    private WebView WebView;
    private CNavigationBar cnb_titlebar;
    /**
     * Read in onCreate and read again later by the share request's getParam for "uuid".
     */
    private HashMap<String, Object> toMeData;
    int fromType = -1;
    // 分享相关
    private ShareUtils shareUtils;
    /**
     * Share controller used only in onActivityResult, to find the SSO handler for a returned
     * request code.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Starts as the launched url, then follows each URL seen by shouldOverrideUrlLoading and
     * onPageStarted.
     */
    private String mUrl;
    /**
     * Value of "befrom"; only the exact string "yes" enables per-page sharing in
     * onProgressChanged.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup is wrapped as a whole, so an exception is printed and the rest of setup is skipped
        // instead of crashing the activity. An example is Integer.valueOf on a non-numeric
        // "fromType".
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_common_webview);
            toMeData = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
            // For example, "3" becomes 3, while "abc" throws NumberFormatException and lands in
            // the catch below.
            fromType = Integer.valueOf(MethodUtils.getValueFormMap("fromType", "-1", toMeData));
            flag = MethodUtils.getValueFormMap("befrom", "", toMeData);
            String url = MethodUtils.getValueFormMap("url", "", toMeData);
            String title = MethodUtils.getValueFormMap("title", "", toMeData);

            // finish() does not end onCreate, but the else branch is skipped, so no views beyond
            // the layout are set up for a null or empty url.
            if (url == null || url.equals("")) {
                finish();
            } else {
                mUrl = url;
                cnb_titlebar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
                cnb_titlebar.setCenterText(title);

                // 需要显示分享按钮时，先请求分享信息再分享
                if (toMeData.containsKey("showShareButton") && Boolean.parseBoolean((String) toMeData.get("showShareButton"))) {
                    cnb_titlebar.setRightImage(R.drawable.share);
                    shareUtils = new ShareUtils(CommonWebViewActivity.this);
                    cnb_titlebar.setOnItemclickListner(3, 2, new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // 请求分享信息
                            requestFactory.raiseRequest(mActivity, new BaseDataTask() {

                                @Override
                                public void onResponse(ShsResult shs) {
                                    // 如果成功
                                    if (shs.isRet()) {
                                        HashMap<String, Object> data = (HashMap<String, Object>) shs.getData();

                                        DLog.showLog(data.toString());

                                        String title = (String) data.get("title");
                                        String content = (String) data.get("content");
                                        String imgUrl = ImageUtils.getImgUrl((String) data.get("imageUri"));

                                        // The link is BASE, then "/doctortree-doctor", then the
                                        // returned advertUrl. For example, "/a.htm" gives BASE +
                                        // "/doctortree-doctor/a.htm", and a missing advertUrl
                                        // becomes the text "null".
                                        String shareUrl = ConstantsValue.BASE + "/doctortree-doctor"+ (String) data.get("advertUrl");

                                        DLog.showLog("title = " + title);
                                        DLog.showLog("content = " + content);
                                        DLog.showLog("imgUrl = " + imgUrl);
                                        DLog.showLog("shareUrl = " + shareUrl);

                                        // The share image is always the bundled app icon, decoded
                                        // to a bitmap here.
                                        shareUtils.initShared(title, content, shareUrl,
                                                new UMImage(mActivity, BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon)), null);
                                        shareUtils.openShare();
                                    }
                                }

                                // 请求分享信息
                                @Override
                                public String getUrl() {
                                    return ConstantsValue.GET_SHARE_ARTILR_INFO;
                                }

                                @Override
                                public Map<String, ? extends Object> getParam() {
                                    // The key is read as lowercase "uuid" but sent as "UUID".
                                    // Without it, an empty parameter map is sent.
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    // 如果拿到值
                                    if (toMeData.containsKey("uuid")) {
                                        params.put("UUID", (String) toMeData.get("uuid"));
                                    }
                                    return params;
                                }
                            });
                        }
                    });
                }

                // webview
                WebView = (WebView) findViewById(R.id.webView);
                WebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        mUrl = url;
                        // Returning false lets this WebView load the link itself instead of
                        // handing it to another app.
                        return false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        mUrl = url;
                        super.onPageStarted(view, url, favicon);
                    }
                });

                WebSettings webSettings = WebView.getSettings();
                // Zoom and wide viewport are off, while JavaScript and DOM storage are on for the
                // loaded pages' scripts.
                webSettings.setSupportZoom(false);
                webSettings.setDomStorageEnabled(true);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setUseWideViewPort(false);
                webSettings.setAllowFileAccess(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAppCacheEnabled(true);
                // From API 16, pages loaded from file URLs cannot read other files or other
                // origins, while setAllowFileAccess above still lets file URLs load.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    webSettings.setAllowFileAccessFromFileURLs(false);
                    webSettings.setAllowUniversalAccessFromFileURLs(false);
                }
                // On API 11 through 16, this removes the interfaces the platform itself registers,
                // so page scripts cannot reach them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    WebView.removeJavascriptInterface("searchBoxJavaBridge_");
                    WebView.removeJavascriptInterface("accessibility");
                    WebView.removeJavascriptInterface("accessibilityTraversal");
                }

                WebView.loadUrl(url);

                // 注册JS交互对象（仅暴露带@JavascriptInterface注解的方法）
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Below API 17, nothing is registered, so the activity is exposed only where
                    // just annotated methods are visible.
                    WebView.addJavascriptInterface(CommonWebViewActivity.this, "webObject");
                }

                // 设置由谁来响应WebView的动作
                WebView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        // Title and URL are captured at this report, so a later tap shares the
                        // page that was current when the listener was bound.
                        final String title = view.getTitle();
                        final String url = view.getUrl();

                        // This runs whenever progress reaches 100, which may happen more than once
                        // per page, and each time it binds item (3, 2) again. It is independent of
                        // the "showShareButton" binding above.
                        if (progress == 100 && flag.equals("yes")) {
                            // 如果当前页面为活动页面，不显示分享
                            if (mUrl.equals(ConstantsValue.BASE_URL + "resource/shsapp2/active.htm")) {
                                cnb_titlebar.setRightDisable();
                            } else {
                                cnb_titlebar.setRightImage(R.drawable.share);
                                // A new ShareUtils is created for each completed load.
                                shareUtils = new ShareUtils(mActivity);
                                cnb_titlebar.setOnItemclickListner(3, 2, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        // The page title is passed both as the share title and as
                                        // its content.
                                        shareUtils.initShared(title, title, url, new UMImage(mActivity, R.drawable.ic_icon),
                                                null);

                                        shareUtils.openShare();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the back item bound in setContentView. It steps back one history entry and
     * closes the activity only when there is none.
     */
    private void goback() {
        if (WebView.canGoBack()) {
            WebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * The back item is bound right after inflation, so any layout with a CNavigationBar under
     * cnb_titlebar gets this back behaviour before the rest of onCreate runs.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View view = this.findViewById(R.id.cnb_titlebar);
        if (view != null && view instanceof CNavigationBar) {
            CNavigationBar bar = (CNavigationBar) view;
            bar.setOnItemclickListner(3, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goback();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The handler is null for request codes that do not belong to a share login, and then only
        // the super call handles the result.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
