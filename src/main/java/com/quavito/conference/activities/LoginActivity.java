/*
 * Signs a user in by email and password, and can request a password reset for the entered email.
 * The login button and the Enter key on the password field both run validateFields, which copies
 * the inputs into str_email and str_password before LoginAsyncTask sends them. Each background
 * task shows a non-cancelable loader, makes its request off the UI thread, keeps the raw reply in
 * its response field, and parses it as JSON in onPostExecute. On a login reply with status 1 the
 * token and user details are saved through spm, and the screen is replaced by MainActivity.
 */
package com.quavito.conference.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavito.conference.R;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.SharedPreferenceManager;
import com.quavito.conference.http.RequestForgotPassword;
import com.quavito.conference.http.RequestLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    RelativeLayout rl_register;
    EditText et_email,et_password;
    TextView txt_login,txt_forgotpassword;
    SharedPreferenceManager spm;

    /**
     * Written by validateFields, and by the forgot-password handler for the email only. They hold
     * what is passed to LoginAsyncTask.execute, so validateFields must run before each login task
     * starts.
     */
    String str_email,str_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
        // status bar is not translucent, so both flags are set first. The API check keeps the
        // block off devices older than Lollipop, which lack these calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }

        spm = new SharedPreferenceManager(this);

        txt_login=(TextView)findViewById(R.id.txt_login);
        et_email=(EditText)findViewById(R.id.et_email);
        et_password=(EditText)findViewById(R.id.et_password);
        rl_register=(RelativeLayout)findViewById(R.id.rl_register);
        txt_forgotpassword=(TextView)findViewById(R.id.txt_forgotpassword);

        txt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window token is shared by every view in the window, so the email field's
                // token also closes a keyboard opened from the password field.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0);
                // No task starts when validation fails; validateFields has already shown the
                // reason as a toast.
                if(validateFields())
                {
                    LoginAsyncTask _task = new LoginAsyncTask(LoginActivity.this);
                    _task.execute(str_email, str_password);
                }
            }
        });
        et_password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down of Enter triggers a login, so a single press starts one task,
                // not two.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0);
                    if(validateFields())
                    {
                        LoginAsyncTask _task = new LoginAsyncTask(LoginActivity.this);
                        _task.execute(str_email, str_password);
                    }
                    // Returning true consumes the Enter key-down so the password field does not
                    // handle it. Every other key returns false and types normally.
                    return true;
                }
                return false;
            }
        });
        rl_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        txt_forgotpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is checked only for emptiness here, not trimmed or format-checked. A
                // single space passes and is sent as it is.
                str_email = et_email.getText().toString();
                if (str_email.equals("")) {
                    CMethods.ShowToast(LoginActivity.this, "Please enter email id");
                } else
                    {
                    ForgotPasswordAsyncTask _task = new ForgotPasswordAsyncTask(LoginActivity.this);
                    _task.execute(str_email);
                }
            }
        });
    }
    /**
     * Returns true only when both fields are non-empty, and shows at most one toast. The email is
     * checked first, so with both fields empty only the email message appears. Values are not
     * trimmed, so "  " counts as filled in.
     */
    public boolean validateFields()
    {
        boolean flag = true;
        str_email = et_email.getText().toString();
        str_password = et_password.getText().toString();

        if(str_email.equals(""))
        {
            flag = false;
            CMethods.ShowToast(LoginActivity.this, "Please enter your registered email address");
        }
        else if(str_password.equals(""))
        {
            flag = false;
            CMethods.ShowToast(LoginActivity.this, "Please enter password");
        }
        return flag;
    }
    /**
     * Sends the entered email to RequestForgotPassword. The outcome is shown as an alert on status
     * 1, and otherwise as a toast with the server's msg.
     */
    class ForgotPasswordAsyncTask extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String response;
        Context _ctx;

        public ForgotPasswordAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            // Non-cancelable, so Back cannot dismiss the loader while the request is in flight.
            // onPostExecute is the only place it is dismissed.
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestForgotPassword _request = new RequestForgotPassword(_ctx);
            // The reply is stored in the field, not returned, which is why onPostExecute ignores
            // its result argument and reads response.
            response = _request.requestInit(params[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // An empty reply dismisses the loader and shows nothing else.
            if(!response.equals(""))
            {
                try
                {
                    JSONObject jo = new JSONObject(response);

                    // getString coerces, so a status of 1 sent as a number or as "1" both match. A
                    // missing status or msg key throws and is shown as a toast.
                    if(jo.getString("status").equals("1"))
                    {
                        CMethods.showAlertDialogueOK(LoginActivity.this,"Success","Password sent to your email id.");
                    }
                    else
                    {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(LoginActivity.this, msg);
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                    // The exception text, not a friendly message, is what the user sees when the
                    // reply is not valid JSON.
                    CMethods.ShowToast(LoginActivity.this, e.toString());
                }
            }
        }
    }
    /**
     * Sends the email and password in execute order (params[0], params[1]). On success it stores
     * the session and moves on to the main screen.
     */
    class LoginAsyncTask extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String response;
        Context _ctx;

        public LoginAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestLogin _request = new RequestLogin(_ctx);
            response = _request.requestInit(params[0],params[1]);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if(!response.equals(""))
            {
                try
                {
                    JSONObject jo = new JSONObject(response);

                    if(jo.getString("status").equals("1"))
                    {
                        String auth_key = jo.getString("token");
                        String detail = jo.getString("user_detail");

                        // token and user_detail are read as strings and saved through spm before
                        // MainActivity starts. If either key is missing, getString throws first,
                        // and nothing is saved or started.
                        spm.setToken(auth_key);
                        spm.setLoginData(detail);

                        Intent intent=new Intent(LoginActivity.this,MainActivity.class);
                        startActivity(intent);
                        // finish removes the login screen, so Back from MainActivity does not
                        // return here.
                        finish();
                    }
                    else
                    {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(LoginActivity.this, msg);
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                    CMethods.ShowToast(LoginActivity.this, e.toString());
                }
            }
        }
    }
}
