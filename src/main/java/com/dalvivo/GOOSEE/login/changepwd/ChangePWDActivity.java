/*
 * Lets a member ask the server to reset their password by entering their member mail. A tap on the
 * button checks the network and the input, then request shows a loading dialog and posts the mail
 * and projectShopNum to "resetpwd". ChangePwdResponse receives the reply. It dismisses that dialog
 * and either opens ChangePWDSucceedActivity, shows the inline error text, or shows a server error
 * dialog for status 503. The dialog field is shared: request stores it and every callback
 * dismisses it, so request must run before any callback.
 */
package com.dalvivo.GOOSEE.login.changepwd;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChangePWDActivity extends BaseActivity{
    private static final String TAG = "ChangePWDActivity";
    /**
     * The mail field is read again on every tap. Its window token is also used to hide the
     * keyboard when going back.
     */
    private EditText inputmemberMail;
    private Button changePwd;
    /**
     * Shown for empty input, a null reply, a non-"ok" status and any failure other than 503. Each
     * new request hides it again.
     */
    private TextView errorText;
    /**
     * A new loading dialog is made on every request and stored here, so each callback dismisses
     * the dialog of the latest request.
     */
    private Dialog dialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        initActionbar();
        initView();
        // Runs after initView because the listeners are attached to the views that initView looks
        // up; in the other order changePwd would still be null.
        setOnClickListener();
    }
    
    private void initView() {
        inputmemberMail = (EditText) findViewById(R.id.et_inputmemberMail);
        changePwd = (Button) findViewById(R.id.ib_changpwd);
        errorText = (TextView) findViewById(R.id.tv_input_error);
        // Made visible here because setOnClickListener wires it to close the screen.
        backTV.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.changepwd_title);   
        titleTV.setVisibility(View.VISIBLE);
        drawerSwitch.setVisibility(View.INVISIBLE);
    }
    
    private void setOnClickListener() {

        changePwd.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String memberMail = inputmemberMail.getText().toString();
                // Without a network, a tap does nothing in this method: no error text is shown and
                // no request is sent.
                if (isAvailableNet()) {
                    // Only a zero-length string is rejected. Whitespace such as " " passes and is
                    // sent to the server.
                    if (TextUtils.isEmpty(memberMail)) {
                        errorText.setVisibility(View.VISIBLE);
                    }else {
                        request(memberMail);
                    }
                }
            }
        });
        
        backTV.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
                // Set after finish so the closing screen slides out to the right.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
     }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputmemberMail.getWindowToken(), 0);
    }

    private void request(String memberMail) {
        // Clears the error left from the previous attempt before the new one starts.
        errorText.setVisibility(View.INVISIBLE);
        dialog = DialogUtil.createLoadingDialog(this, null);
        dialog.show();
        
        ChangePwdResponse response = new ChangePwdResponse();
        RequestParams params = new RequestParams();
        params.put("memberMail", memberMail);
        // The shop number comes from a string resource, so each build sends its own value.
        params.put("projectShopNum", getString(R.string.projectShopNum));
        // The reply arrives later through the callbacks of ChangePwdResponse, not as a return
        // value.
        RestClient.post(this, "resetpwd", params, response);        
    }
    
    /**
     * Turns the server reply into navigation or an error display. Every callback dismisses the
     * loading dialog first.
     */
    class ChangePwdResponse extends JsonHttpResponseHandler{
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            dialog.dismiss();
            // A successful call without a JSON body counts as a failure.
            if (response == null) {
                errorText.setVisibility(View.VISIBLE);
            } else {
                // optString returns "" when the key is missing, so a reply without a status also
                // takes the error branch.
                String status = response.optString("status");
                if (TextUtils.equals(status, "ok")) {
                    Intent intent = new Intent(ChangePWDActivity.this,ChangePWDSucceedActivity.class);
                    startActivity(intent);
                    // Finished so that going back from the success screen does not return to this
                    // form.
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }else {
                    errorText.setVisibility(View.VISIBLE);
                }
            }
            
        }
        
        @Override
        public void onFailure(int statusCode, Header[] headers,
                String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            LogUtil.i(TAG, "statusCode : " + statusCode );
            dialog.dismiss();
            // Only 503 shows a dialog, with the raw response text. Every other code, for example
            // 404 or 500, shows the inline error.
            if (statusCode == 503) {
                DialogUtil.showServerErrDialog(ChangePWDActivity.this, responseString);
            }else {
                errorText.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        public void onFailure(int statusCode, Header[] headers,
                Throwable throwable, JSONObject errorResponse) {
            // This overload covers failures whose body was parsed as JSON. It passes the JSON text
            // to the server error dialog, or null when there is no body.
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogUtil.i(TAG, "statusCode : " + statusCode );
            dialog.dismiss();
            if (statusCode == 503) {
                DialogUtil.showServerErrDialog(ChangePWDActivity.this,
                        errorResponse != null ? errorResponse.toString() : null);
            }else {
                errorText.setVisibility(View.VISIBLE);
            }
        }
    }
}
