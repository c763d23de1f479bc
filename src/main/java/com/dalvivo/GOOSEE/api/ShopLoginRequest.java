/*
 * Sends a shop login to the "shoplogin" endpoint and, on a successful reply, saves the shop's
 * appearance, menu and search settings to shared preferences and to fields of AppApplication. A
 * subclass supplies the four abstract callbacks, and the anonymous TextResponse routes each reply
 * to one of them as a server error, a failed login, a success or an HTML page. When the dialog
 * flag is set, showLoadingDialog stores a dialog in loadingDialog before the post, and each reply
 * path dismisses it. On success all preference writes finish before onShopLoginSuccess runs, so
 * the callback can read the new values.
 */
package com.dalvivo.GOOSEE.api;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.drawer.AppShopLogo;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ShopLoginRequest {

	private Context context;
	/**
	 * Shared across calls. It holds the most recent loading dialog, or null if none was created or
	 * DialogUtil returned null.
	 */
	Dialog loadingDialog;

	public ShopLoginRequest(Context context) {
		this.context = context;
	}

	/**
	 * Shows the loading dialog by default.
	 */
	public void shopLogin(String projectId, String projectShopNum,
			String appType, String memberPwd, String memberMail) {
		shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail,
				true);
	}

	public void shopLogin(String projectId, String projectShopNum,
			String appType, String memberPwd, String memberMail,
			final boolean isShowDialog) {

		if (isShowDialog) {
			showLoadingDialog();
		}
		RequestParams params = new RequestParams();
		params.put("projectShopNum", projectShopNum);
		params.put("projectId", projectId);
		params.put("appType", appType);
		params.put("memberPwd", memberPwd);
		params.put("memberMail", memberMail);
		if (context.getResources().getBoolean(R.bool.isSampleAppli)) {
			params.put("from_sample", "1");
		}
		RestClient.post(context, "shoplogin", params, new TextResponse() {

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				super.onFailure(statusCode, error, content);
				LogUtil.i("ShopLoginRequest", "onFailure statusCode"
						+ statusCode);
				// On both failure paths the subclass callback runs before the dialog is dismissed.
				onShopLoginServerError(statusCode, content);
				if (isShowDialog) {
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(JSONObject info) {
				super.onFailure(info);
				LogUtil.i("ShopLoginRequest", "onFailure info" + info.toString());
				onShopLoginFailed(info);
				if (isShowDialog) {
					dismissLoadingDialog();
				}
			}

			@Override
			public void onSuccess(JSONObject info) {
				super.onSuccess(info);
				LogUtil.i("ShopLoginRequest", "onSuccess info" + info.toString());
				// Recycles the bitmap held by the AppShopLogo singleton before the new logourl is
				// stored.
				AppShopLogo.getInstance().recyleBitmap();

				// optString yields an empty string for a missing key, so a reply without a field
				// still overwrites the stored value with an empty string; menuinfo becomes null
				// when it is absent or not an array.
				final String color = info.optString("color");
				final String logourl = info.optString("logourl");
				final String shopname = info.optString("shopname");
				final JSONArray menuinfo = info.optJSONArray("menuinfo");
				final String shareUrl = info.optString("shareUrl");
				final String inMylist = info.optString("in_mylist");
				final String btnColor = info.optString("btnColor");
				final String shopintro = info.optString("shopintro");
				final String shopsearch = info.optString("shopsearch");
				// 将一网相关的信息存入sharedPreference中
				SPUtil.put(context, "shopintro", shopintro);
				SPUtil.put(context, "btnColor", btnColor);
				SPUtil.put(context, "shareUrl", shareUrl);
				SPUtil.put(context, "menuinfo", menuinfo);
				SPUtil.put(context, "color", color);
				SPUtil.put(context, "shopname", shopname);
				SPUtil.put(context, "logourl", logourl);
				final AppApplication application = (AppApplication) context
						.getApplicationContext();
				// Reads shopintro back from storage, falling back to the shop_details_page string,
				// and trims it so the application field mirrors the stored text.
				application.shopintroList = String.valueOf(
						SPUtil.get(context, "shopintro", context.getResources()
								.getString(R.string.shop_details_page))).trim();
				// Writing in_mylist only when it is non-empty keeps an earlier stored value when
				// the reply lacks it.
				if (!TextUtils.isEmpty(inMylist)) {
					// 将取得的inmylist信息存入sharedPreference中
					SPUtil.put(context, "inmylist", inMylist);
				}
				// If it can successfully logged in, delete the "pregooseeshopnum".
				SPUtil.remove(context, "pregooseeshopnum");
				// In a custom summary app, only a login to the built-in projectShopNum also saves
				// menuinfo as menuinfosummary and updates shopsearch and shopsearchList. Logins to
				// other shops leave both unchanged. Other builds always store shopsearch but never
				// touch shopsearchList.
				if ("custom".equals(context.getResources().getString(
						R.string.appType))
						&& context.getResources().getBoolean(
								R.bool.isSummaryApp)) {
					if (context.getResources().getString(
							R.string.projectShopNum).equals(projectShopNum)) {
						SPUtil.put(context, "menuinfosummary", menuinfo);
						SPUtil.put(context, "shopsearch", shopsearch);
						application.shopsearchList = String
								.valueOf(
										SPUtil.get(
												context,
												"shopsearch",
												context.getResources()
														.getString(
																R.string.shop_list_page)))
								.trim();
					}
				} else {
					SPUtil.put(context, "shopsearch", shopsearch);
				}
				onShopLoginSuccess();
				if (isShowDialog) {
					dismissLoadingDialog();
				}
			}

			@Override
			public void loadHtml(String html) {
				super.loadHtml(html);
				LogUtil.i("ShopLoginRequest", "onSuccess loadHtml");
				// Unlike the other three paths, this one dismisses the dialog before the callback
				// runs.
				if (isShowDialog) {
					dismissLoadingDialog();
				}
				onServerReturnHtml(html);
			}
		});
	}

	/**
	 * 登录成功时的回调
	 */
	public abstract void onShopLoginSuccess();

	/**
	 * 登录失败时的回调
	 */
	public abstract void onShopLoginFailed(JSONObject errorResponse);

	/**
	 * 服务端返回html时的回调
	 */
	public abstract void onServerReturnHtml(String html);

	/**
	 * 服务端校验失败回调
	 */
	public abstract void onShopLoginServerError(int statusCode, String responseString);

	/**
	 * Replaces loadingDialog with a new dialog on each call; nothing is shown if DialogUtil
	 * returns null.
	 */
	public void showLoadingDialog() {
		loadingDialog = DialogUtil.createLoadingDialog(context, "");
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	/**
	 * Does nothing when no dialog was created.
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

}
