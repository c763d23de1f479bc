/*
 * Confirmation screen shown after a reset request succeeds. Both its button and the back key go to
 * UserLoginActivity in a cleared task.
 */
package com.dalvivo.GOOSEE.login.changepwd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.login.UserLoginActivity;

public class ChangePWDSucceedActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwdsucceed);
        initActionbar();
        initView();
    }

    private void initView() {
        Button loginOut = (Button) findViewById(R.id.ib_loginout);
        drawerSwitch.setVisibility(View.INVISIBLE);
        titleTV.setText(R.string.changepwd_title);
        titleTV.setVisibility(View.VISIBLE);
        loginOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intentToLoginActivity();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it goes to the login screen like the button
        // does.
        intentToLoginActivity();
    }

    private void intentToLoginActivity() {
        Intent intent = new Intent(this, UserLoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task, this one
        // included, so no finish call is needed and the login screen starts a fresh back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
