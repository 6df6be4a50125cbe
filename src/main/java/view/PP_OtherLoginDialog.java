/*
 * Login with a username and password, using mode 2, plus guest login and switches to the main
 * login and phone-registration dialogs. onCreate builds the window, finds the views, prefills
 * credentials saved in PPLoginUtils and wires the buttons. Unlike PP_LoginDialog it does not try
 * automatic login. Every action forwards the same context, progress wheel, this dialog and
 * callback to api or to the next dialog, so the caller's callback is kept across switches.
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

import com.dalvitor.jlssc.offical.R;

import common.PP_CallBack;

import constant.PPLoginUtils;
import constant.api;

/**
 * 输入账号登陆弹框
 */

public class PP_OtherLoginDialog extends Dialog{
    
	Button login,other,new_pass_card,tourist_login;
	EditText username,password;
	/**
	 * Static and separate from PP_LoginDialog's fields of the same names; they are shared by all
	 * instances of this class.
	 */
	public static String userString = "",passString = "";
	Context context;
	String uid, errorMsg, phone_code;
	/**
	 * Passed to api.login; PP_LoginDialog passes 1 for the same call.
	 */
	int mode =2;
	Activity activity;
	PP_CallBack.PPCallBack back;
	PP_ProgressWheel pw;
	
	public PP_OtherLoginDialog(Context context) {
		super(context,R.style.PPUtilsDialog);
		this.context=context;
		activity = (Activity)context;
		
	}
	public PP_OtherLoginDialog(Context context,PP_CallBack.PPCallBack callBack) {
		super(context,R.style.PPUtilsDialog);
		this.context=context;
		activity = (Activity)context;
		back = callBack;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(false);
		this.setContentView(R.layout.pp_other_login);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = wm.getDefaultDisplay().getHeight()*2/5;
        layoutParams.width = wm.getDefaultDisplay().getWidth();
		init();
		setListener();
		
	}
	
	public void init(){		
		other=(Button)findViewById(R.id.pp_other_login);
		username = (EditText)findViewById(R.id.pp_username);
		password = (EditText)findViewById(R.id.pp_password);
		login = (Button)findViewById(R.id.pp_login);
		new_pass_card = (Button)findViewById(R.id.pp_new_pass_card);
		tourist_login = (Button)findViewById(R.id.pp_tourist_login);
		// Captured before the prefill below, so they hold the layout's initial text until the
		// login button overwrites them.
		userString = username.getText().toString();
		passString = password.getText().toString();
		pw=(PP_ProgressWheel) findViewById(R.id.pp_pw);
		pw.stopSpinning();
		// Fields are filled only when both saved values are present.
		if(PPLoginUtils.userStr != "" && PPLoginUtils.passStr !=""){
			username.setText(PPLoginUtils.userStr);
			password.setText(PPLoginUtils.passStr);
		}
	}
	public void setListener(){
		tourist_login.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				api.fastLogin(context,pw,PP_OtherLoginDialog.this,back);				
			}
			
		});
		other.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {				
				// Switching back opens a fresh PP_LoginDialog, which runs its own auto-login check
				// in onCreate.
				new PP_LoginDialog(activity,back).show();
				PP_OtherLoginDialog.this.dismiss();
			}
			
		});
		new_pass_card.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view1) {
				new PP_PhoneDialog(activity,back).show();
				PP_OtherLoginDialog.this.dismiss();				
			}
			
		});
		login.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {	
				userString = username.getText().toString();
				passString = password.getText().toString();
				// The final false argument is passed unchanged; PP_LoginDialog passes the same
				// value.
				api.login(context,userString,passString,mode,PP_OtherLoginDialog.this,pw,back,false);	
				
			}
			
		});
		
	}
}
