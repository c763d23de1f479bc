/*
 * Displays one notice, questionnaire or coupon as HTML in a web view, fetched by a POST to
 * notice/detail. onCreate reads the intent extras and adjusts the shop and project identifiers for
 * the app type. It then updates the push read state, builds the action bar, title and web view,
 * and sends the request. On load, the response handler renders the HTML, logs the view and, for
 * questionnaires, asks enqueteStatus whether to show an already-read dialog. Failure codes become
 * dialogs held in the inherited dialog field, and the web view client routes the calico, tel and
 * mailto links.
 */
package com.dalvivo.GOOSEE.top.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewActivity;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.bean.PushNumEvent;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DeviceUtil;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.login.NewLoginActivity;
import com.dalvivo.GOOSEE.push.PushStatus;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.bean.CacheNews;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.HashMap;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements RefreshWebViewInt so the custom web view can call back into refreshWebView, which
 * repeats the whole detail request.
 */
public class NewsDetailActivity extends WebViewActivity implements CustomWebView.RefreshWebViewInt {

	private static final String TAG = NewsDetailActivity.class.getSimpleName();

	@ViewInject(value = R.id.news_detail_web)
	private CustomWebView webView;

	/**
	 * Assigned only when the register button of the not-logged-in dialog is pressed, to hand the
	 * cached news to the application.
	 */
	private AppApplication myAppApplication;

	/**
	 * Value of the INTENT_FROM_PREVIOUS extra; it is sent in the view log and stored in the cached
	 * news for after login.
	 */
	private String previous;
	/**
	 * True only when INTENT_FROM_PREVIOUS equals "Top"; it picks the post-login flags when neither
	 * the shop list nor push flag is set.
	 */
	private boolean topStatus;

	/**
	 * contentType有三个值 news：提示内容 enquete ： 调查问卷 coupon ：电子票据
	 */
	private String contentType;
	/**
	 * Identifier of the item, sent to notice/detail and logged under a key chosen by contentType.
	 */
	private String contentNum;
	/**
	 * Set from the intent; when true, the projectId and projectShopNum extras replace the
	 * inherited values, as the push flag does.
	 */
	private boolean shopListStatus;
	private boolean pushStatus;

	/**
	 * Shop number from the intent, kept apart from projectShopNum because getParameters may later
	 * overwrite that field with "0".
	 */
	private String pushProjectShopNum;
	private String pushNum;

	private String currentShopNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		ViewUtil.inject(this);
		//push相关
		//如果是Push信息初始化的时候需要相应的projectshopNum，现在将projectshopNum赋值给currentNum
		currentShopNum = projectShopNum;
		getParameters();
		//判断是否正确参数执行push状态更新
		updatePushStatus();
		initActionbar();
		initDrawerLayout();
		initSummaryChialdMyListAdd(currentShopNum);
		initView();
		initTitle();

		// Last, because the request uses the identifiers adjusted above and the web view wired in
		// initView.
		getDetialpageData();
	}

	private void getParameters() {
		// 获取参数
		Intent intent = getIntent();
		contentType = intent.getStringExtra("contentType");
		contentNum = intent.getStringExtra("contentNum");

		previous = intent.getStringExtra("INTENT_FROM_PREVIOUS");
		
		//添加push状态表示，pushStatus只有在push时为true，其余为false
		shopListStatus = intent.getBooleanExtra("shopListStatus", false);
		// Shop-list launches reuse the push extras for the project and shop but carry no pushNum.
		if(shopListStatus == true){
			projectId = intent.getStringExtra("projectId");
			pushProjectShopNum = intent.getStringExtra("projectShopNum");
			projectShopNum = pushProjectShopNum;
		}
		
		pushStatus = intent.getBooleanExtra("push_status", false);
		// A launch with both flags set runs both blocks; the push block runs second and also takes
		// pushNum.
		if (pushStatus == true) {
			projectId = intent.getStringExtra("projectId");
			pushProjectShopNum = intent.getStringExtra("projectShopNum");
			projectShopNum = pushProjectShopNum;
			pushNum = intent.getStringExtra("pushNum");
			LogUtil.i(TAG, "projectId :" + projectId + "pushprojectShopNum: " + projectShopNum + "pushNum :" + pushNum);
		}

		String top = intent.getStringExtra("INTENT_FROM_PREVIOUS");
		if ("Top".equals(top)) {
			topStatus = true;
		}

		// 如果是combination，则将projectShopNum置为0，如果是shop则将projectId置为空
		if (appType.equals("combination")) {
			projectShopNum = "0";
		} else {
			projectId = "";
		}
	}
	/**
	 * 更新push标志信息
	 */
	private void updatePushStatus() {
		boolean isIntentFromPushDetailActivity = getIntent().getBooleanExtra("INTENT_FROM_PUSHDETAIL", false);
		LogUtil.i(TAG, "pushStatus : " + pushStatus + "fromPushDetail : " + isIntentFromPushDetailActivity);
		// Skipped when opened from the push detail screen, so the badge is decremented only once
		// per push. For example, a stored count of 3 becomes 2, and PushNumEvent tells subscribers
		// to refresh.
		if (pushStatus && !isIntentFromPushDetailActivity) {
			int badgeNum = (Integer) SPUtil.get(this, "PushBadgerNum", 0);
			//更新badge数
			SPUtil.put(this, "PushBadgerNum", badgeNum - 1);
			//更新push状态
			PushStatus pushstatus = new PushStatus(this, pushNum, pushProjectShopNum);
			pushstatus.updateStatus();
			EventBus.getDefault().post(new PushNumEvent());
		}
	}
	//异步数据获取
	private void getDetialpageData() {
		// Runs on each refresh as well, rebinding the web view before the new request.
		setWebView(webView);

		RequestParams params = new RequestParams();
		params.put("projectShopNum", projectShopNum);
		params.put("appType", appType);
		params.put("contentType", contentType);
		params.put("contentNum", contentNum);
		params.put("projectId", projectId);
		if (TextUtils.isEmpty(memberMail)) {
			params.put("uuid", uuid);
		}

		// Built before the member mail and password are added below, so the URL kept on the web
		// view carries the uuid only for guests and never the credentials.
		String url = AppConstants.BASE_URL + "notice/detail?" + params.toString();
		webView.setCurrentUrl(url);

		if (!TextUtils.isEmpty(memberMail)) {
			params.put("memberMail", memberMail);
			params.put("memberPwd", memberPwd);
		}

		RestClient.post(this, "notice/detail", params, new TextResponse(webView) {
			//请求失败进行的处理方法
			@Override
			public void onFailure(JSONObject jObj) {
				super.onFailure(jObj);
				String msg = jObj.optString("msg");
				// Unmatched messages show no dialog here; only the base handling from super runs.
				switch (msg) {
				case "noMember":
					dialog = DialogUtil.showNoMemberDialog(NewsDetailActivity.this);
					break;
				case "guestUser":
					// Passes true, so choosing the stay-as-guest button also closes this page.
					userNotLoginDialog(NewsDetailActivity.this, getString(R.string.user_not_login_dialog), true).show();
					break;
				case "server":
					showContentNotFoundDialog(getString(R.string.content_not_found_msg));
					break;
				case "projectId":
					DialogUtil.showNoProjectIdDialog(NewsDetailActivity.this, getString(R.string.net_error_message));
					break;
				case "noPermission":
					showContentNotFoundDialog(getString(R.string.permission_denied));
					break;
				case "noShop":
					DialogUtil.showNoShopDialog(NewsDetailActivity.this, getString(R.string.no_shop));
					break;
				default:
					break;
				}
			}
			//获取到信息之后进行的处理方法
			@Override
			public void loadHtml(String html) {
				super.loadHtml(html);

				// Both run only after the HTML has been handed to the web view, so the status
				// check and the view log follow a successful load.
				getEnqueteStatus();
				sendLog(false);
			}
		});
	}
	
	/**
	 *  没有登录或真实登录状态
	 *  isExitPage为true时，点击取消按钮后关闭当前页面
	 */
	public Dialog userNotLoginDialog(final Activity activity, String message, final boolean isExitPage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);

		builder.setNegativeButton(R.string.regist_user, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				myAppApplication = (AppApplication) getApplication();
				
				// Caches the current item in the application so that the login screen has what it
				// needs to reopen it.
				CacheNews cacheNews = new CacheNews(contentNum, contentType, previous, projectId, projectShopNum, pushNum);
				
				myAppApplication.setCacheNews(cacheNews);
				
				// The flags are chosen by priority: shop list first, then push, then Top,
				// otherwise news. A push launch that is also a shop-list launch is therefore
				// stored as the list type.
				if (shopListStatus == true) {
					SPUtil.put(activity, "newstonewlogintype", "newstonewlogintype_list");
				} else if (pushStatus == true) {
					SPUtil.put(activity, "fromtopshoppage", "top_push");
					SPUtil.put(activity, "newstonewlogintype", "newstonewlogintype_push");
				}else if(topStatus == true){
				    SPUtil.put(activity, "fromtopshoppage", "top_home");
                    SPUtil.put(activity, "newstonewlogintype", "newstonewlogintype_home");
				} else{
					SPUtil.put(activity, "fromtopshoppage", "top_news");
					SPUtil.put(activity, "newstonewlogintype", "newstonewlogintype_new");
				}

				Intent intent = new Intent(activity, NewLoginActivity.class);
				activity.startActivity(intent);
				// This page is finished before login; it comes back only through the cached news.
				activity.finish();
				activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		builder.setPositiveButton(R.string.now_notcare, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (isExitPage) {
					activity.finish();
				}
			}
		});
		Dialog dialog = builder.create();
		// Only outside touches are blocked; the back key can still cancel this dialog.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	/**
	 * 内容找不到或者没有权限进行的操作
	 */
	public void showContentNotFoundDialog(String msg) {
		// Dismisses and forgets any earlier dialog so that the shared field tracks one open dialog
		// at a time.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// Accepting the message always closes the page, since it has no content to show.
				NewsDetailActivity.this.finish();
				NewsDetailActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}

		});
		dialog = alertDialogBuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void initTitle() {
		// Reads the extra again instead of the contentType field; any value other than the three
		// below leaves the title view visible with its existing text.
		String title = getIntent().getStringExtra("contentType");
		titleTV.setVisibility(View.VISIBLE);
		if (title.equals("news")) {
			titleTV.setText(getString(R.string.news));
		}
		if (title.equals("enquete")) {
			titleTV.setText(getString(R.string.enquete));
		}
		if (title.equals("coupon")) {
			titleTV.setText(getString(R.string.coupon));
		}
	}

	private void initView() {
		webView.setWebViewClient(new CustomWebViewClient());
		// Lets the custom web view trigger refreshWebView, which re-posts notice/detail.
		webView.refreshWebViewInt = this;
		backTV = (TextView) getActionBar().getCustomView().findViewById(R.id.back_imageView);
		backTV.setVisibility(View.VISIBLE);
		backTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeviceUtil.hideKeyboard(NewsDetailActivity.this);
				onBack();
			}
		});
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	/**
	 * The application's activities list decides the route: when this is the only entry, Top is
	 * started with clear-task flags so that back does not leave an empty task; otherwise this page
	 * simply finishes.
	 */
	private void onBack() {
		AppApplication appApplication=(AppApplication) getApplication();
		if(appApplication.activities.size() == 1){
			//只剩当前页面时，返回到Top页面
			Intent intent = new Intent(this,TopActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}else{
			finish();
		}
	}

	/**
	 * 发送浏览日志
	 */
	private void sendLog(boolean fromPush2Shop) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Stays empty when contentType is none of the three known values, and is then sent as is.
		String logType = "";
		if (TextUtils.equals(contentType, "news")) {
			logType = "4020";
			hashMap.put("newsNum", contentNum);
		} else if (TextUtils.equals(contentType, "enquete")) {
			logType = "4040";
			hashMap.put("enqueteNum", contentNum);
		} else if (TextUtils.equals(contentType, "coupon")) {
			logType = "4030";
			hashMap.put("couponNum", contentNum);
		}
		hashMap.put("previous", previous);

		// A jump from the page to Top or the shop list replaces the type with "4050" but keeps the
		// per-type number key added above.
		if (fromPush2Shop) {
			logType = "4050";
		}
		// Uses the shop number from the intent, because projectShopNum may have been reset to "0"
		// in a combination app.
		if(pushStatus || shopListStatus){
			hashMap.put("projectShopNum", pushProjectShopNum);		//这里是使用的是push的projectShopNum
		}
		SendLogUtil.sendLog(this, logType, hashMap);
	}

	/**
	 * 如果是调查问卷,请求其状态
	 */
	private void getEnqueteStatus() {
		LogUtil.i(TAG, "pushStatus" + pushStatus + "contentType" + contentType);
		// Only questionnaires have a read status; for other types this method does nothing.
		if (TextUtils.equals(contentType, "enquete")) {
			RequestParams requestParams = new RequestParams();
			requestParams.put("appType", appType);
			requestParams.put("memberMail", memberMail);
			requestParams.put("memberPwd", memberPwd);
			requestParams.put("facebookId", facebookId);
			// A push-opened questionnaire is identified by pushNum and the push shop number.
			// Otherwise it is identified by enqueteNum and the shop, with projectId added only in
			// combination apps.
			if (pushStatus) {
				requestParams.put("pushNum", pushNum);
				requestParams.put("projectShopNum", pushProjectShopNum);
			} else {
				requestParams.put("projectShopNum", projectShopNum);
				if ("combination".equals(appType)) {
					requestParams.put("projectId", projectId);
				}
				requestParams.put("enqueteNum", contentNum);
			}
			GetEnqueteStatusJsonHandler getEnqueteStatusJsonHandler = new GetEnqueteStatusJsonHandler();
			RestClient.post(this, "enqueteStatus", requestParams, getEnqueteStatusJsonHandler);
		}
	}

	private class CustomWebViewClient extends BaseWebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i(TAG, "url : " + url);

			// Checked before the general calico prefix because it shares that prefix; the target
			// is the url query parameter, opened outside the app.
			if (url.startsWith("calico:///show_ad")) {
				openUrlUseBrowser(url);
			} else if (url.startsWith("calico:///")) {
				String path = url.substring(10);
				if(path.equals("top_news")){		//跳转到Top页面或商家列表页
					sendLog(true);
					// A local variable that shadows the projectId field: it holds the value saved
					// in preferences, not the one from the intent.
					String projectId = (String) SPUtil.get(NewsDetailActivity.this, "projectId", "");
					Intent intent = null;
					//如果projectId为空，则转到商家列表页
					if(appType.equals("combination") && TextUtils.isEmpty(projectId)){
						intent = new Intent(NewsDetailActivity.this, ShopListActivity.class);
						// The shop list replaces the whole task, while the Top route only finishes
						// this page.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					}else{						//如果projectId不为空或者为shop，则转到Top页面
						intent = new Intent(NewsDetailActivity.this, TopActivity.class);
					}
					startActivity(intent);
					finish();
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				} else {
					// Any other calico path is loaded in this same web view.
					webView.loadUrl(path);
				}
			}else if (url.startsWith("tel:")) { //拨打电话
				String telFlag = ":";
				String[] telArray = url.split(telFlag);
				// Splits on every colon, so a number is dialed only when the link holds exactly
				// one; for example, "tel:0312345678" gives the two parts "tel" and "0312345678".
				if (telArray.length == 2) {
					String phone = telArray[1];
					Uri uri = Uri.parse("tel:" + phone);// 跳转到拨号界面，同时传递电话号码
					try {
						Intent call = new Intent();
						call.setAction(Intent.ACTION_DIAL);
						call.setData(uri);
						startActivity(call);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			} else if (url.startsWith("mailto:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(NewsDetailActivity.this, getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
				}
			}else if (!url.startsWith("http://www.youtube.com/watch") && !url.startsWith("https://www.youtube.com/watch")) {
				//YouTube链接不在此页面加载
				if (url.startsWith("http") && TextUtils.equals(contentType, "enquete")) {
					return false;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			// Reached for the calico, tel, mailto and YouTube watch links, so the web view does
			// not load them itself.
			return true;
		}
	}

	class GetEnqueteStatusJsonHandler extends JsonHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			LogUtil.i(TAG, "onSuccess" + response.toString());
			// A status of 1 means the questionnaire shows as already read, and the blocking dialog
			// is shown.
			if (response.optInt("status") == 1) {
				showPushIsReadDialog();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			LogUtil.i(TAG, "onFailure: statusCode" + statusCode);
		}
	}

	private void showPushIsReadDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(R.string.push_is_read_msg);

		alertDialogBuilder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				onBack();
			}

		});
		dialog = alertDialogBuilder.create();
		// Consuming the back key, together with the blocked outside touches, leaves the OK button
		// as the only way out, and it runs onBack.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 错误刷新时重新请求数据
	 */
	@Override
	public void refreshWebView() {
		// Called by the custom web view; it rebuilds the parameters and posts again with the
		// current fields.
		getDetialpageData();
	}

	/**
	 * 用浏览器打开url参数中的链接
	 * 
	 * @param url
	 */
	private void openUrlUseBrowser(String url) {
		Uri uri = Uri.parse(url);
		// Takes the target from the url query parameter of the calico link, not from the link
		// itself.
		String myUrl = uri.getQueryParameter("url");
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(myUrl));
			// The browser is started as a new task, separate from this app's stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtil.e(TAG, e.getMessage());
			Toast.makeText(this, getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
		}
	}
}
