/*
 * Lets the user share the app's home page link to four channels: a WeChat chat, the WeChat
 * timeline, Sina Weibo and QQ. onCreateInit picks the share text from the launching intent and
 * creates one SDK client per channel; each button in onBtnClick then builds that channel's request
 * from the shared name, text and icon. Results return by two routes: QQ through onActivityResult
 * into the anonymous listener, and Weibo through onNewIntent or a recreated activity into
 * onResponse. The decoded icon bitmap is cached in a field and recycled in onDestroy.
 */
package com.ixnenia.customer.module.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.FileHelper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 邀请好友页面
 */
public class TellFriendsActivity extends TitleActivity implements IWeiboHandler.Response {
  /**
   * Log tag taken from the runtime class name.
   */
  final String TAG = getClass().getSimpleName();
  
  /**
   * Values for the "type" intent extra; onCreateInit only compares against TYPE_SHARE_APP, so any
   * other value selects the order text.
   */
  public static final int TYPE_SHARE_ORDER = 1;
  public static final int TYPE_SHARE_APP = 2;
  
  private IWXAPI mWeixinApi;
  private Tencent mTencent;
  private IWeiboShareAPI mWeiboShareAPI;
  /**
   * Set when Weibo registration fails or the Weibo app is missing, so the next Weibo click builds
   * a fresh API object before trying again.
   */
  private boolean mNeedUpdateWeiboApi;
  private String mAppName;
  private String mShareContent;
  /**
   * Lazily decoded by getIconBmp and shared by the Weibo thumbnail and the WeChat timeline
   * thumbnail.
   */
  private Bitmap mIconBmp;
  
  @Override
  public int getLayoutId() {
    return R.layout.activity_tell_friends;
  }

  @Override
  public void onCreateInit(Bundle savedInstanceState) {
    // The app name becomes the title for every channel.
    mAppName = getString(R.string.app_name);
    Intent intent = getIntent();
    // A missing intent or missing extra falls back to TYPE_SHARE_APP; for example type=1, or even
    // type=7, gives the order text and type=2 gives the app text.
    if (intent == null || intent.getIntExtra("type", TYPE_SHARE_APP) == TYPE_SHARE_APP) {
      mShareContent = getString(R.string.share_app_desc);
    }
    else {
      mShareContent = getString(R.string.share_order_desc);
    }
    // 以下2个必须使用同一个appId
    mWeixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
    mWeixinApi.registerApp("YOUR_WEIXIN_APP_ID");
    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    //weibo 
    mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(TellFriendsActivity.this, "YOUR_WEIBO_APP_KEY");
    // Starts false so the first Weibo click uses the object created just above.
    mNeedUpdateWeiboApi = false;
    // When the activity is rebuilt after being killed, the Weibo result may arrive in the
    // launching intent, so it is passed to onResponse here.
    if (savedInstanceState != null) {
      mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (mTencent != null) {
      // QQ delivers its share result through this callback; forwarding it is what triggers the
      // IUiListener set up in shareToQq.
      mTencent.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  @Override
  protected void onResume() {
    // Page start and end are paired with onPause so time on the share page is measured per visit.
    MobclickAgent.onPageStart("share_page");
    MobclickAgent.onResume(this);
    super.onResume();
  }

  @Override
  protected void onPause() {
    MobclickAgent.onPageEnd("share_page");
    MobclickAgent.onPause(this);
    super.onPause();
  }
  
  @Override
  protected void onDestroy() {
    // Recycling is skipped when the bitmap is already recycled.
    if (mIconBmp != null && !mIconBmp.isRecycled()) {
      mIconBmp.recycle();
    }
    mIconBmp = null;
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent == null) {
      return;
    }
    // Weibo returns to this activity with this action; other new intents are ignored.
    if ("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY".equals(intent.getAction())) {
      mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
  }

  @Override
  public String getRightBtnStr() {
    return null;
  }

  @Override
  public String getTitleStr() {
    return getString(R.string.tell_friends);
  }

  @Override
  public void onRightBtnClick() {
  }

  @Override
  public void onBtnClick(View v) {
    switch (v.getId()) {
    case R.id.btn_weixin_friends:
      // Each button records its own analytics event before starting the share.
      MobclickAgent.onEvent(this, "share_click_wx_hy");
      shareWeixinFriend();
      break;

    case R.id.btn_friends_circle:
      MobclickAgent.onEvent(this, "share_click_wx_pyq");
      shareWeixinCircle();
      break;

    case R.id.btn_sina_weibo:
      MobclickAgent.onEvent(this, "share_click_sina");
      shareToWeibo();
      break;
      
    case R.id.btn_qq:
      MobclickAgent.onEvent(this, "share_click_qq");
      shareToQq();
      break;
      
    default:
      // Any view id not handled here is passed on to the base title activity.
      super.onBtnClick(v);
      break;
    }
  }
  
  private Bitmap getIconBmp() {
    // Decodes again if onDestroy or anything else recycled the cached bitmap, so callers never get
    // a recycled bitmap from here.
    if (mIconBmp == null || mIconBmp.isRecycled()) {
      mIconBmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
    }
    return mIconBmp;
  }
  
  private String getLocalImagePath() {
    // QQ and Weibo take a file path for the image, so the bundled icon is copied from assets to a
    // file once and reused on later calls.
    File file = new File(FileHelper.getIconPath());
    if (file == null || !file.exists()) {
      // 从assets中复制图标到本地文件
      InputStream is = null;
      OutputStream os = null;
      try {
        is = getResources().getAssets().open("icon.png");
        // The file is created before writing, and the loop copies 4096 bytes at a time until read
        // returns no more data.
        file.createNewFile();
        os = new FileOutputStream(file);
        byte[] buffer = new byte[4096];
        int len = 0;
        while ((len = is.read(buffer)) > 0) {
            os.write(buffer, 0, len);
        }
    } catch (IOException e) {
        e.printStackTrace();
    } finally {
        // Both streams are closed separately so a failure closing one does not keep the other
        // open.
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    }
    Log.v(TAG, "file:" + file.getPath());
    
    // Returns the path whether or not the copy above succeeded.
    return file == null ? null : file.getPath();
  }
  
  private void shareToQq() {
     // Keys follow the QQ share API; req_type 1 requests a link share, combining title, summary,
     // local image and target URL.
     final Bundle params = new Bundle();
     params.putString("title", mAppName); 
     params.putString("summary",  mShareContent);  
     params.putString("appName", mAppName);
     params.putString("imageLocalUrl", getLocalImagePath());
     params.putString("targetUrl", getString(R.string.url_homepage));
     params.putInt("req_type", 1);
     mTencent.shareToQQ(this, params, new IUiListener() {
      
      @Override
      public void onError(UiError error) {
        // Shows the fail prefix followed by the SDK's error message.
        Toast.makeText(TellFriendsActivity.this, getString(R.string.fail_prefix)+ error.errorMessage, Toast.LENGTH_SHORT).show();
        Log.i(TAG, "shareToQQ onError:"+ error);
      }
      
      @Override
      public void onComplete(Object response) {
        Toast.makeText(TellFriendsActivity.this, R.string.share_succ, Toast.LENGTH_SHORT).show();
        Log.i(TAG, "shareToQQ onComplete:"+ response);
      }
      
      @Override
      public void onCancel() {
        Toast.makeText(TellFriendsActivity.this, R.string.cancel, Toast.LENGTH_SHORT).show();
        Log.i(TAG, "shareToQQ onCancel");
      }
    });
  }
  
  private void shareToWeibo() {
    // Rebuilds the Weibo API only after a previous attempt set the flag.
    if (mNeedUpdateWeiboApi) {
      mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(TellFriendsActivity.this, "YOUR_WEIBO_APP_KEY");
      mNeedUpdateWeiboApi = false;
    }
    if (!mWeiboShareAPI.registerApp()) {
      mNeedUpdateWeiboApi = true;
      Toast.makeText(this, "Weibo register App fail.", Toast.LENGTH_SHORT).show();
      return ;
    }

    if (!mWeiboShareAPI.isWeiboAppInstalled()) {
      mNeedUpdateWeiboApi = true;
      Toast.makeText(this, "Weibo App not indtalled.", Toast.LENGTH_SHORT).show();
      return ;
    }
    
    // Environment and API support failures show a toast but leave the flag unset, so the existing
    // API object is kept.
    if(!mWeiboShareAPI.checkEnvironment(true)){
      Toast.makeText(this, "Weibo App Environment not ok.", Toast.LENGTH_SHORT).show();
      return ;
    }
    if (!mWeiboShareAPI.isWeiboAppSupportAPI()) {
      Toast.makeText(this, "Weibo App not support.", Toast.LENGTH_SHORT).show();
      return ;
    }
    sendWeiboMultiMsg();
  }
  
  private void sendWeiboMultiMsg() {
    ImageObject imgObj = new ImageObject();
    imgObj.title = mAppName;
    imgObj.description = mShareContent;
    // The local image file, a page object with the icon thumbnail and a text object are all
    // attached to one multi-message request.
    imgObj.imagePath = getLocalImagePath();

    WebpageObject webpageObj = new WebpageObject();
    webpageObj.actionUrl = getString(R.string.url_homepage);
    webpageObj.defaultText = mShareContent;
    // Each page object gets a fresh GUID as its identifier.
    webpageObj.identify = Utility.generateGUID();
    webpageObj.title = mAppName;
    webpageObj.description = mShareContent;
    webpageObj.setThumbImage(getIconBmp());

    TextObject textObj = new TextObject();
    textObj.actionUrl = getString(R.string.url_homepage);
    textObj.text = mShareContent;
    textObj.description = mShareContent;
    textObj.title = mAppName;

    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
    weiboMessage.imageObject = imgObj;
    weiboMessage.mediaObject = webpageObj;
    weiboMessage.textObject = textObj;

    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
    request.multiMessage = weiboMessage;
    request.packageName = getPackageName();
    // The current time in milliseconds, as a string, labels the request.
    request.transaction = String.valueOf(System.currentTimeMillis());
    // Success here only means the request was handed to Weibo; the user's final outcome arrives
    // later in onResponse.
    boolean isSendSucc = mWeiboShareAPI.sendRequest(request);
    if (isSendSucc) {
      Log.i(TAG, "weibo sendRequest succ.");
    }
    else {
      Toast.makeText(this, R.string.operation_fail, Toast.LENGTH_SHORT).show();
    }
  }
  
  /**
   * Chat share carries title, description and link but no thumbnail.
   */
  private void shareWeixinFriend() {
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = getString(R.string.url_homepage);
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.mediaObject = webpage;
    msg.title = mAppName;
    msg.description = mShareContent;
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.scene = SendMessageToWX.Req.WXSceneSession;
    req.transaction = String.valueOf(System.currentTimeMillis());
    req.message = msg;
    mWeixinApi.sendReq(req);
  }
  
  private void shareWeixinCircle() {
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = getString(R.string.url_homepage);
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.mediaObject = webpage;
    // For the timeline the name and share text are joined into the title, e.g. "AppName\nShare
    // text", while the description holds only the app name.
    msg.title = mAppName + "\n" + mShareContent;   //指定为分享标题.
    msg.description = mAppName;
    //指定微信微信朋友圈元素显示的缩略图
    Bitmap thumb = getIconBmp();
    // The cached icon is converted to bytes for the WeChat thumbnail.
    msg.thumbData = Util.bitmap2Bytes(thumb);
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.scene = SendMessageToWX.Req.WXSceneTimeline;
    req.transaction = String.valueOf(System.currentTimeMillis());
    req.message = msg;
    mWeixinApi.sendReq(req);
  }
  
  /**
   * 微博分享结果的处理
   */
  @Override
  public void onResponse(BaseResponse baseResp) {
    // Code 1 shows the cancel text, 2 shows the fail prefix plus the SDK message, 0 shows success;
    // any other code shows nothing.
    switch (baseResp.errCode) {
    case 1:
      Toast.makeText(this, R.string.cancel, Toast.LENGTH_SHORT).show();
      break;
    case 2:
      Toast.makeText(this, getString(R.string.fail_prefix)+ baseResp.errMsg, Toast.LENGTH_SHORT).show();
      break;
    case 0:
      Toast.makeText(this, R.string.share_succ, Toast.LENGTH_SHORT).show();
      break;
    }
  }
}
