/*
 * Phone-number registration: the user requests an SMS code, then registers with number, password
 * and code using mode 1. The code button calls api.getCode and the submit button checks the
 * password length before api.register. Cancel returns to PP_LoginDialog and the account button
 * switches to PP_OtherDialog. The callback given at construction goes to api.register and to each
 * dialog opened from here.
 */
package view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvitor.jlssc.offical.R;

import common.PP_CallBack;

import constant.api;

/**
 *  手机注册
 */


public class PP_PhoneDialog extends Dialog{
	static String URL;
	Button get_code,other_login,new_as_phone,new_cancle;
	EditText user_phone,pass_phone,phone_code;
	String code,mobile,passwordStr;
	/**
	 * Passed to api.register; PP_OtherDialog passes 2 with an empty code.
	 */
	int mode = 1;
	Context context;
	TextView hint;
	PP_ProgressWheel pw;
	Activity activity;
	PP_CallBack.PPCallBack back;

	/**
	 * Leaves back null, so registration and the dialogs opened from here receive a null callback.
	 */
	public PP_PhoneDialog(Context context) {
		super(context,R.style.PPUtilsDialog);
		this.context=context;
		activity = (Activity)context;
	}
/**
 * Casts context to Activity, so a non-Activity context throws ClassCastException.
 */
public PP_PhoneDialog(Context context,PP_CallBack.PPCallBack callback) {
	super(context,R.style.PPUtilsDialog);
	this.context=context;
	activity = (Activity)context;
	back = callback;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCancelable(false);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.pp_phone_new);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = wm.getDefaultDisplay().getHeight()*2/5;
        // Full screen width and two fifths of its height, e.g. 1080 by 1920 gives 1080 by 768.
        layoutParams.width = wm.getDefaultDisplay().getWidth();
		init();
		setListener();
	}

	public void init(){
		hint = (TextView) findViewById(R.id.pp_password_hint);
		other_login = (Button) findViewById(R.id.pp_phone_login);		
		get_code = (Button) findViewById(R.id.pp_get_code);
		new_cancle = (Button) findViewById(R.id.pp_new_cancle);
		new_as_phone = (Button) findViewById(R.id.pp_new_as_phone);
		user_phone = (EditText) findViewById(R.id.pp_user_phone);
		pass_phone = (EditText) findViewById(R.id.pp_pass_phone);
		phone_code = (EditText) findViewById(R.id.pp_phone_code);
		pw=(PP_ProgressWheel) findViewById(R.id.pp_pw);
		pw.stopSpinning();
		
	}
	public void setListener(){
		get_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobile = user_phone.getText().toString();
				// An empty number sends nothing; otherwise the button is disabled before
				// requesting, so repeat taps are ignored.
				if(!mobile.isEmpty()){
					get_code.setEnabled(false);
					api.getCode(context, mobile, pw);
				}
			}
		});
		new_as_phone.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				code = phone_code.getText().toString();
				String pass = pass_phone.getText().toString();
				mobile = user_phone.getText().toString();
				// The password must be 6 to 12 characters: 5 or 13 shows the hint, 6 through 12
				// continue.
				if(pass.length()>12 || pass.length()<6){
					hint.setVisibility(View.VISIBLE);
				}else{
					// Registration needs both the SMS code and the number; if either is empty,
					// nothing is sent and the hint keeps its current state.
					if(!code.isEmpty() && !mobile.isEmpty()){
						hint.setVisibility(View.INVISIBLE);
						api.register(context, mobile, pass, mode, code,PP_PhoneDialog.this,pw,back);
					
					}
				}
			}
			
		});
		new_cancle.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Dismisses before showing the login dialog, which then runs its own auto-login
				// check.
				PP_PhoneDialog.this.dismiss();
				new PP_LoginDialog(context,back).show();
			}
			
		});
		other_login.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The id this button is found by suggests login, but it opens the account
				// registration dialog.
				PP_OtherDialog dialog =new PP_OtherDialog(activity,back);
				dialog.show();
				PP_PhoneDialog.this.dismiss();
			}
			
		});
	}
	
	
	}
