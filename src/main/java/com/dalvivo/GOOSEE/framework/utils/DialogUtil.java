package com.dalvivo.GOOSEE.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.login.LoginActivity;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

public class DialogUtil {

    public static Dialog createLoadingDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        return dialog;
    }

    /** Built, not yet shown. */
    public static AlertDialog showAlertDialog(Context context, String message) {
        return build(context, message, null);
    }

    public static AlertDialog showErrorDialog(Context context, String message) {
        return show(build(context, message, null));
    }

    public static AlertDialog showServerErrDialog(Context context, String message) {
        AlertDialog dialog = build(context, message, null);
        dialog.setTitle(R.string.server_error_title);
        return show(dialog);
    }

    /** The stored member is unknown to the server: it is forgotten and the login screen opens. */
    public static AlertDialog showNoMemberDialog(Activity activity) {
        return showRestartDialog(activity, activity.getString(R.string.no_member), LoginActivity.class,
                "memberMail", "memberPwd", "facebookId");
    }

    /** The stored shop is unknown to the server: it is forgotten and the shop list opens. */
    public static AlertDialog showNoProjectIdDialog(Activity activity, String message) {
        return showRestartDialog(activity, message, ShopListActivity.class, "projectId");
    }

    /** The child shop is gone: it is forgotten and the top screen opens again. */
    public static AlertDialog showNoShopDialog(Activity activity, String message) {
        return showRestartDialog(activity, message, TopActivity.class, "summarychildshopnum");
    }

    /** The content can't be shown: OK closes the screen. */
    public static AlertDialog showContentNotFoundDialog(final Activity activity, String message) {
        return show(build(activity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }));
    }

    /** A message with an OK button that closes the dialog, then runs onOk when given. */
    private static AlertDialog build(Context context, String message, final DialogInterface.OnClickListener onOk) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onOk != null) {
                            onOk.onClick(dialog, which);
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private static AlertDialog show(AlertDialog dialog) {
        dialog.show();
        return dialog;
    }

    /** OK forgets the stored keys and opens the screen as the only one of the task. */
    private static AlertDialog showRestartDialog(final Activity activity, String message, final Class<?> screen,
                                                 final String... forget) {
        return show(build(activity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (String key : forget) {
                    SPUtil.remove(activity, key);
                }
                Intent intent = new Intent(activity, screen);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        }));
    }
}
