/*
 * Creates an account from name, email, password, confirm password and an optional phone number.
 * Tapping txt_login, or pressing Enter in the phone field, runs the same ordered checks, stops at
 * the first failure with a toast, and otherwise starts RegisterAsyncTask. The task sends the four
 * values in the background and parses the JSON reply. On status 1 the reply is handled like a
 * login: the token and user details are saved through spm, MainActivity opens, and this screen
 * closes. Tapping rl_register just closes this screen.
 */
package com.quavito.conference.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavito.conference.R;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.SharedPreferenceManager;
import com.quavito.conference.http.RequestRegister;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Looked up once in onCreate. Only the click and key handlers read them, and each read takes a
     * fresh, trimmed copy of the text.
     */
    EditText et_name,et_email,et_password,et_cpassword,et_phonenumber;
    TextView txt_login;
    RelativeLayout rl_register;
    SharedPreferenceManager spm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Created before any task can run, because RegisterAsyncTask.onPostExecute writes the
        // session through it.
        spm = new SharedPreferenceManager(this);

        et_name=(EditText)findViewById(R.id.et_name);
        et_email=(EditText)findViewById(R.id.et_email);
        et_password=(EditText)findViewById(R.id.et_password);
        et_cpassword=(EditText)findViewById(R.id.et_cpassword);
        et_phonenumber=(EditText)findViewById(R.id.et_phonenumber);
        txt_login=(TextView)findViewById(R.id.txt_login);
        rl_register=(RelativeLayout)findViewById(R.id.rl_register);

        // Starts registration despite the view's name; rl_register below is the one that leaves
        // the screen.
        txt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every value is trimmed, so leading or trailing spaces never reach the server and
                // a field of only spaces counts as empty.
                String name = et_name.getText().toString().trim();
                String email = et_email.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                String cpassword = et_cpassword.getText().toString().trim();
                String phonenumber = et_phonenumber.getText().toString().trim();

                // Checks run top to bottom and only the first failure is reported. For example, a
                // bad email with an empty password shows only "Please enter valid email id".
                if (name.equals("")) {
                    CMethods.ShowToast(RegisterActivity.this, "Please enter full name");
                } else if (email.equals("")) {
                    CMethods.ShowToast(RegisterActivity.this, "Please enter email id");
                } else if (CMethods.isValidEmail(email) == false)
                {
                    CMethods.ShowToast(RegisterActivity.this, "Please enter valid email id");
                } else if (password.equals("")) {
                    CMethods.ShowToast(RegisterActivity.this, "Please enter password");
                } else if (cpassword.equals("")) {
                    CMethods.ShowToast(RegisterActivity.this, "Please enter confirm password");
                } else if (!cpassword.equals(password)) {
                    CMethods.ShowToast(RegisterActivity.this,
                            "Password and confirm password do not match");
                }else if (!phonenumber.equals("")) {
                    // Accepts exactly 10 characters after trimming. "98765" (5) and "98765432101"
                    // (11) both fail. Only the length is checked, not whether every character is a
                    // digit.
                    if (phonenumber.length() < 10 || phonenumber.length() > 10) {
                        CMethods.ShowToast(RegisterActivity.this, "Please enter 10 digit phone number");
                    }else
                    {
                        // The keyboard is hidden before the loader appears, so it does not cover
                        // the progress dialog.
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_phonenumber.getWindowToken(), 0);
                        RegisterAsyncTask _task = new RegisterAsyncTask(RegisterActivity.this);
                        // Order must match RequestRegister.requestInit: name, email, password,
                        // phone. The confirm password, checked above, is not sent.
                        _task.execute(name, email, password, phonenumber);
                    }
                }else
                    {
                        // Same send path as a valid 10-character number, but phonenumber is ""
                        // here.
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_phonenumber.getWindowToken(), 0);
                        RegisterAsyncTask _task = new RegisterAsyncTask(RegisterActivity.this);
                        _task.execute(name, email, password, phonenumber);
                }
            }
        });
        // Returns to the screen that opened this one, which in LoginActivity's flow is the login
        // screen.
        rl_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Lets Enter in the last field submit the form. It repeats the click handler's checks step
        // for step, so any change to the rules must be made in both places.
        et_phonenumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    String name = et_name.getText().toString().trim();
                    String email = et_email.getText().toString().trim();
                    String password = et_password.getText().toString().trim();
                    String cpassword = et_cpassword.getText().toString().trim();
                    String phonenumber = et_phonenumber.getText().toString().trim();

                    if (name.equals("")) {
                        CMethods.ShowToast(RegisterActivity.this, "Please enter full name");
                    } else if (email.equals("")) {
                        CMethods.ShowToast(RegisterActivity.this, "Please enter email id");
                    } else if (CMethods.isValidEmail(email) == false)
                    {
                        CMethods.ShowToast(RegisterActivity.this, "Please enter valid email id");
                    } else if (password.equals("")) {
                        CMethods.ShowToast(RegisterActivity.this, "Please enter password");
                    }else if (cpassword.equals("")) {
                        CMethods.ShowToast(RegisterActivity.this, "Please enter confirm password");
                    }else if (!cpassword.equals(password)) {
                        CMethods.ShowToast(RegisterActivity.this,
                                "Password and confirm password do not match");
                    }else if (!phonenumber.equals("")) {
                        if (phonenumber.length() < 10 || phonenumber.length() > 10) {
                            CMethods.ShowToast(RegisterActivity.this, "Please enter 10 digit phone number");
                        }else
                        {
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(et_phonenumber.getWindowToken(), 0);
                            RegisterAsyncTask _task = new RegisterAsyncTask(RegisterActivity.this);
                            _task.execute(name, email, password, phonenumber);
                        }

                    }else
                    {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_phonenumber.getWindowToken(), 0);
                        RegisterAsyncTask _task = new RegisterAsyncTask(RegisterActivity.this);
                        _task.execute(name, email, password, phonenumber);
                    }
                    // Enter's key-down is always consumed, even when validation fails, so the
                    // field never receives the Enter itself.
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Expects exactly four parameters in execute order. A shorter call would fail at params[3] in
     * doInBackground.
     */
    class RegisterAsyncTask extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String response;
        Context _ctx;

        public RegisterAsyncTask(Context _ctx) {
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
            RequestRegister _request = new RequestRegister(_ctx);
            response = _request.requestInit(params[0],params[1],params[2],params[3]);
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
            // An empty reply only dismisses the loader; the form stays filled in for another try.
            if(!response.equals(""))
            {
                try
                {
                    JSONObject jo = new JSONObject(response);

                    // getString coerces, so status 1 as a number or as "1" matches. Missing keys
                    // throw and are shown as a toast.
                    if(jo.getString("status").equals("1"))
                    {
                        // A successful registration returns the same token and user_detail keys as
                        // a login, so the user is signed in right away, with no separate login
                        // step.
                        String auth_key = jo.getString("token");
                        String detail = jo.getString("user_detail");

                        spm.setToken(auth_key);
                        spm.setLoginData(detail);

                        Intent intent=new Intent(RegisterActivity.this,MainActivity.class);
                        startActivity(intent);
                        // finish drops the registration screen, so Back from MainActivity does not
                        // reopen the form.
                        finish();
                    }
                    else
                    {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(RegisterActivity.this, msg);
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                    CMethods.ShowToast(RegisterActivity.this, e.toString());
                }
            }
        }
    }
}
