/*
 * Abstract base for order detail screens; subclasses provide the status, the confirm button's
 * label and action, and extra views. onCreateInit colors the progress bar by status, registers a
 * receiver for notification clicks, sets up the confirm button, and reads the order id from the
 * intent. It then posts a status request. On success it fills the shared fields, loads the goods
 * image on a worker thread, and hands the parsed order to the subclass's onAddView. The order id,
 * the image file and the decoded bitmap are shared between the request callbacks, the click
 * handler and onDestroy, where the bitmap is freed.
 */
package com.ixnenia.customer.controller.order;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.nan.util.FileUtil;
import com.android.tools.Util;
import com.ixnenia.customer.R;
import com.ixnenia.customer.controller.TitleActivity;
import com.ixnenia.customer.model.Goods;
import com.ixnenia.customer.model.HttpConst;
import com.ixnenia.customer.model.MyHistory;
import com.ixnenia.customer.model.OrderBasic;
import com.ixnenia.customer.model.Pay;
import com.ixnenia.customer.model.Receiver;
import com.ixnenia.customer.model.SQLOpenHelper;
import com.ixnenia.customer.model.Sender;
import com.ixnenia.framework.FileHelper;
import com.ixnenia.framework.activity.PictureActivity;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OrderDetailBaseActivity extends TitleActivity{
	
	
	/**
	 * Set from the "orderid" extra, or -1 when the extra is missing; subclasses use it in their
	 * own requests.
	 */
	protected int orderId;
	/**
	 * Registered in onCreateInit and unregistered in onDestroy.
	 */
	private BroadcastReceiver handleNotiReceiver;
	/**
	 * Written on the image worker thread and read by onBtnClick when the picture button is
	 * pressed.
	 */
	private File mGoodsImgFile;
	private Bitmap mGoodsBmp;
	
	@Override
	public final int getLayoutId() {
		return R.layout.activity_order_detail_costeff;
	}

	@Override
	public final void onCreateInit(Bundle savedInstanceState) {
		
		// The cases run on without breaks: 400 colors reg_04, reg_03 and reg_02; 300 colors only
		// reg_02; 100 colors nothing. Any other status hides the progress bar and its labels.
		int status = getStatus();
		switch (status) {
		case 400:
			findViewById(R.id.reg_04).setBackgroundColor(getResources().getColor(R.color.blue));
			findViewById(R.id.reg_03).setBackgroundColor(getResources().getColor(R.color.blue));
		case 300:// 已接单
			findViewById(R.id.reg_02).setBackgroundColor(getResources().getColor(R.color.blue));
		case 100:// 新建
			
			break;

		default:
			findViewById(R.id.layout_progress).setVisibility(View.GONE);
			findViewById(R.id.layout_progress_text).setVisibility(View.GONE);
			break;
		}
		
		handleNotiReceiver = new HandleNotiReceiver();
		// Only broadcasts carrying exactly this action string reach HandleNotiReceiver.
		registerReceiver(handleNotiReceiver, new IntentFilter("com.android.kuaidi.client.action.njb_handle_umeng_message"));//注册处理通知broadcast
	
		
		String confirmBtnStr = getConfirmBtnStr();
		Log.i(TAG, "confirmBtnStr:" + confirmBtnStr);
		
		// A null or empty label hides the confirm button instead of showing a blank one.
		if (confirmBtnStr == null || confirmBtnStr.isEmpty()) {
			setConfirmBtnVisible(false);
		}else {
			((Button)findViewById(R.id.btn_confirm)).setText(confirmBtnStr);
		}
		
		
		Intent intentData = getIntent();
		if (intentData != null) {
			orderId = intentData.getIntExtra("orderid", -1);
			// When the id saved under "orderidNoti" matches this order, cancelAll removes all of
			// the app's notifications, not only this order's.
			int notiOrderId = getSharedPreferences().getInt("orderidNoti", -1);
			if (notiOrderId == orderId) {// 消除订单对应的notification
				NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancelAll();
			}
			// With no order id, a toast shows -1 and no request is made, so the detail fields stay
			// unfilled.
			if (orderId == -1) {
				Toast.makeText(this, "orderId:" + orderId, Toast.LENGTH_SHORT).show();
			}else {
				getOrderStatus();
			}
		}
	}

	/**
	 * 获取订单状态,在onCreate中调用
	 */
	private void getOrderStatus() {
		Account acount = SQLOpenHelper.getInstance(this).getAccount();
		// Unlike the subclass actions, a missing account here also closes this screen after
		// opening login.
		if (acount == null) {// 帐号为空,去登陆
			Util.startLoginActivity(this);
			finish();
		}else {//调用接口
			RequestParams params = Util.createReqParams(acount);
			params.put("orderid", orderId);
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(10000);
			showProgressDialog();
			Log.i(TAG, "getStatus params:" + params);
			client.post(HttpConst.RequestOrder.ACTION_GET_STATUS, params, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					dismissProgressDialog();
					try {
						Log.i(TAG, "getStatus onSuccess:" + response.toString());
						if (response.getInt("errno") == 1) {
							JSONObject jsonOrder = response.getJSONObject("data");
							MyHistory history = new MyHistory(jsonOrder);
							OrderBasic orderBasic = history.getOrderBasic();
							Sender sender = orderBasic.getSender();
							Receiver receiver = orderBasic.getReceiver();
							Goods goods = orderBasic.getGoods();
							Pay pay = history.getPay();
							// 订单号
							((TextView)findViewById(R.id.tv_subway_id)).setText(String.valueOf(history.getOrderId()));
							// 提交时间
							((TextView)findViewById(R.id.tv_sub_time)).setText(history.getFormatCTime());
							((TextView)findViewById(R.id.tv_first_price)).setText(String.valueOf(pay.getFirstPrice()));
							((TextView)findViewById(R.id.tv_second_price)).setText(String.valueOf(pay.getSecondPrice()));
							((TextView)findViewById(R.id.tv_sender_name)).setText(sender.getName());
							((TextView)findViewById(R.id.tv_sender_phone)).setText(sender.getPhone());
							((TextView)findViewById(R.id.tv_sender_address)).setText(sender.getAddress());
							((TextView)findViewById(R.id.tv_recipient_name)).setText(receiver.getName());
							((TextView)findViewById(R.id.tv_recipient_phone)).setText(receiver.getPhone());
							((TextView)findViewById(R.id.tv_recipient_address)).setText(receiver.getAddress());
							((TextView)findViewById(R.id.tv_obj_name)).setText(goods.getName());
							
							// 支付
							float money = pay.getMoney();
							// The amount is shown only when positive. The regex drops a trailing
							// dot and zeros, so 12.0 becomes "12" while 12.5 stays "12.5".
							if (0 < money) {
								((TextView) findViewById(R.id.tv_pay_money)).setText(String.valueOf(pay.getMoney()).replaceAll("[.]0*$", ""));
								TableRow tableRow = (TableRow) findViewById(R.id.tr_pay_money);
								tableRow.setVisibility(View.VISIBLE);
							}
							
							// 备注
							if (Util.legalStr(orderBasic.getComment())) {
								((TextView)findViewById(R.id.tv_comment)).setText(orderBasic.getComment());
							}else {
								((TextView)findViewById(R.id.tv_comment)).setText("无");
							}
							
							// 商品图片
							if (orderBasic.getImgId() > 0) {
								// Loading runs off the main thread; without an image id, a text
								// placeholder is shown instead.
								updateImg(orderBasic.getImgId(), orderBasic.getImgUrl());
							}else {
								findViewById(R.id.tv_goods_pic).setVisibility(View.VISIBLE);
							}
							
							// 动态添加控件
							onAddView((LinearLayout) findViewById(R.id.layout_add_content), history);
						}else if (response.getInt("errno") == 103101001) {
							// The auth-failure errno is handled the same way as in the subclass
							// requests.
							Util.onAuthFailLogin(OrderDetailBaseActivity.this);
						}else{
							Toast.makeText(OrderDetailBaseActivity.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(OrderDetailBaseActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					dismissProgressDialog();
					Log.i(TAG, "onFailure:" + errorResponse);
					Toast.makeText(OrderDetailBaseActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// Routes a non-JSON failure body to the JSON overload with null, so the same
					// toast and cleanup run.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
				
			});
		}
	}
	
	/**
	 * 更新物品，商品大图优先从本地读取,本地没有则下载
	 * 
	 * @param imgId
	 *            商品大图对应的orderImgId
	 * @param imgUrl
	 *            商品大图url
	 */
	private void updateImg(final int imgId, final String imgUrl) {

		// File checks, the download and bitmap decoding all run on this thread, away from the UI
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 1.检查本地是否存在
				File imgFile = new File(FileHelper.getOrderImagePath(imgId));
				// The file path comes from imgId, so a download happens only the first time an
				// image id is seen; download errors are only logged.
				if (!imgFile.exists()) {// 若本地不存在，则从网络获取
					Log.i(TAG, imgFile.getPath() + " not exists.");
					try {
						FileUtil.downLoadFile(imgUrl, imgFile);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Runs even when the download failed; decoding then gives no bitmap and the button
				// stays hidden.
				asyncSetImgFile(imgFile);
			}
		}).start();
		
	}
	
	/**
	 * 设置商品图片
	 * @param imgFile
	 */
	private void asyncSetImgFile(final File imgFile) {
		// Still on the worker thread; only the view update is moved to the UI thread.
		mGoodsImgFile = imgFile;
		mGoodsBmp = BitmapFactory.decodeFile(imgFile.getPath());
		// decodeFile returns null for a missing or unreadable file, leaving the picture button
		// hidden.
		if (mGoodsBmp != null) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ImageButton goodsIv = (ImageButton) findViewById(R.id.ib_goods_pic);
					goodsIv.setVisibility(View.VISIBLE);
					goodsIv.setImageBitmap(mGoodsBmp);
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		// The receiver is always registered in onCreateInit, so this unregister call has a
		// matching registration.
		unregisterReceiver(handleNotiReceiver);//注销receiver
		
		if (mGoodsBmp != null) {
			// Frees the bitmap's pixel memory and clears the field so it is not used again.
			mGoodsBmp.recycle();
			mGoodsBmp = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 动态添加控件
	 * @param layout
	 */
	public abstract void onAddView(LinearLayout layout, MyHistory history);
	
	
	/**
	 * 获取当前状态
	 * 
	 * @return
	 */
	public abstract int getStatus();
	
	@Override
	public final String getTitleStr() {
		// Statuses not listed below keep this default title.
		String titleStr = "订单详情";
		int category = getStatus();
		switch (category) {
		case 100:
			titleStr = "新建";
			break;
		case 300:// 已接单
			titleStr = "已接单";
			break;
		case 400:// 已上门
			titleStr = "已上门";
			break;
		// Statuses 450, 550 and 600 share one title.
		case 450:
		case 550:
		case 600:
			titleStr = "确认取件";
			break;
		case 700:// 已取消
			titleStr = "已取消";
			break;
		}
		
		return titleStr;
	}
	
	@Override
	public void onLeftBtnClick() {
		//返回我的历史订单
		startActivity(new Intent(this, OrderListActivity.class));
		// Back opens the order list and closes this screen, rather than returning to whatever
		// screen came before.
		finish();
	}

	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			onConfirmBtnClick();
			break;
		case R.id.ib_goods_pic:
			Intent intent = new Intent(this, PictureActivity.class);
			// Passes the cached goods image file to PictureActivity as a URI string in the
			// "pictureUri" extra.
			Uri uri = Uri.fromFile(mGoodsImgFile);
			if (uri != null) {
				intent.putExtra("pictureUri", uri.toString());
				startActivity(intent);
			}
			break;
		default:
			// Other ids are handled by TitleActivity.
			super.onBtnClick(v);
			break;
		}
	}
	
	/**
	 * 获取确认按钮名
	 * @return
	 */
	public abstract String getConfirmBtnStr();
	
	/**
	 * 确认按钮点击响应函数
	 */
	public abstract void onConfirmBtnClick();
	
	/**
	 * 是否显示确认按钮
	 * @param visible
	 */
	public void setConfirmBtnVisible(boolean visible ){
		// GONE also removes the button's space from the layout.
		if(visible){
			findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
		}else{
			//隐藏按钮
			findViewById(R.id.btn_confirm).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 处理推送点击事件Handler
	 *
	 */
	private class HandleNotiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			Log.i(TAG, "HandleNotiReceiver:" + intent.getAction());
			if(intent == null){
				return;
			}
			// Broadcasts with any other action are ignored.
			if("com.android.kuaidi.client.action.njb_handle_umeng_message".equals(intent.getAction())){//处理通知点击事件
				try {
					// The "data" extra is parsed as JSON, and its orderid is compared with this
					// screen's order; parse errors are only logged.
					JSONObject msgBody = new JSONObject(intent.getStringExtra("data"));
					int notifyOrderId = msgBody.getInt("orderid");
					
					if (notifyOrderId == orderId) {//如果通知的orderId为当前界面的orderId,则需要取消掉通知
						NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancelAll();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}
	
}
