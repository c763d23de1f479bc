/*
 * Gives fragments the same preference-backed member, shop and UUID fields as the activity base.
 * These are loaded in onCreateView, which runs after onAttach has set mActivity, the context
 * initData reads from. getShopParams bundles those fields into request parameters. isAvailableNet
 * guards network calls with an offline dialog, and a reusable loading dialog is shown and hidden
 * through a pair of methods.
 */
package com.dalvivo.GOOSEE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import java.util.UUID;

public class BaseFragment extends Fragment {

    private final static String TAG = BaseFragment.class.getSimpleName();

    public Activity mActivity;
    protected String facebookId;
    protected String appType, projectShopNum, memberMail, memberPwd, projectId, shareUrl, uuid;
    /**
     * Created lazily by loadingDialogShow and cleared on dismiss, so the next show after a dismiss
     * builds a new dialog.
     */
    Dialog dialogLoading;
    protected AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initData runs on every view creation, so the fields are reread from preferences whenever
        // the fragment's view is rebuilt.
        initData();
        // The base Fragment returns no view; subclasses override this and call super to get the
        // fields loaded.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    private void initData(){
        appType = getString(R.string.appType);
        memberMail = String.valueOf(SPUtil.get(mActivity, "memberMail", ""));
        String summaryChildShopNum = (String)SPUtil.get(mActivity, "summarychildshopnum", "");

        // A stored summary child shop number overrides the build's projectShopNum string; an empty
        // value falls back to the resource.
        if(TextUtils.isEmpty(summaryChildShopNum)){
            projectShopNum = getString(R.string.projectShopNum);
        }else{
            projectShopNum = summaryChildShopNum;
        }

        facebookId = (String) SPUtil.get(mActivity, "facebookId", "");

        memberPwd = String.valueOf(SPUtil.get(mActivity, "memberPwd", ""));

        shareUrl = "" + SPUtil.get(mActivity, "shareUrl", "");
        if ("custom".equals(appType)) {
            projectId = "";
        } else if ("combination".equals(appType)) {
            projectId = String.valueOf(SPUtil.get(mActivity, "projectId", ""));
            shareUrl = SPUtil.get(mActivity, "shareUrl", "") + " 店舗ID " + projectId + " で登録";
        }
        //get UUID
        uuid = (String) SPUtil.get(mActivity, "uuid", "");
        assert uuid != null;
        // An empty stored value gets a fresh random UUID, which is saved for later reads.
        if (uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            SPUtil.put(mActivity, "uuid", uuid);
        }
    }

    /** The member and the shop, as the server identifies them. */
    protected RequestParams getShopParams() {
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("appType", appType);
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        // projectId is null here when appType is neither custom nor combination.
        params.put("projectId", projectId);
        params.put("uuid", uuid);
        return params;
    }

    protected boolean isAvailableNet(){
        boolean isAvailable = true;
        if(!NetUtil.isConnected(mActivity)) {
            DialogUtil.showErrorDialog(mActivity, getString(R.string.net_offline_message));
            isAvailable = false;
        }
        return isAvailable;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Dismissed on pause, so a dialog assigned to this field does not outlive the visible
        // fragment.
        if(dialog!=null&& dialog.isShowing()){
            dialog.dismiss();
        }
    }

    public void loadingDialogShow(){
        if(dialogLoading == null){
            dialogLoading = DialogUtil.createLoadingDialog(mActivity, "");
        }
        dialogLoading.show();
    }

    public void loadingDialogDismiss(){
        if(dialogLoading != null){
            dialogLoading.dismiss();
            dialogLoading = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
