/*
 * Main login dialog, offering username/password login, guest login and switches to the other login
 * and phone-registration dialogs. onCreate builds the window, finds the views and prefills saved
 * credentials from PPLoginUtils, wires the buttons, then tries api.autoLogin unless
 * PPLoginUtils.LOGOUT is set. Every action passes the same context, progress wheel, this dialog
 * and callback into api, so the callback given here follows the user through each dialog it opens.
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
 * 登录弹框
 */

public class PP_LoginDialog extends Dialog{
	
	Button tourist_login,login,phone_pass_card,phoneNum;
	/**
	 * Static, so shared by every instance; each login tap overwrites them and the last typed
	 * values stay readable by other code.
	 */
	public static String userString ="", passString ="";
	EditText username ,password ;
	Context context;
	String uid,errorMsg, phone_code;
	/**
	 * Sent as the mode argument of api.login; PP_OtherLoginDialog sends 2 for the same call.
	 */
	int mode = 1;
	Activity activity;
	PP_CallBack.PPCallBack back;
	PP_ProgressWheel pw;
	public PP_LoginDialog(Context context) {
		super(context,R.style.PPUtilsDialog);
		this.context=context;
		activity = (Activity)context;
	}

	public PP_LoginDialog(Context context,PP_CallBack.PPCallBack callBack) {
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
		this.setContentView(R.layout.pp_phone_login);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = wm.getDefaultDisplay().getHeight()*2/5;
        layoutParams.width = wm.getDefaultDisplay().getWidth();
		init();
		setListener();
		// Runs after init so pw is already bound when autoLogin receives it.
		if(!PPLoginUtils.LOGOUT){
			api.autoLogin(context,this,pw,back);
		}
	}
	
	public void init(){		
		phoneNum =(Button)findViewById(R.id.pp_phone_login);
		username = (EditText)findViewById(R.id.pp_username);
		password = (EditText)findViewById(R.id.pp_password);
		login = (Button)findViewById(R.id.pp_login);
		phone_pass_card = (Button)findViewById(R.id.pp_phone_pass_card);
		tourist_login = (Button)findViewById(R.id.pp_tourist_login);
		pw=(PP_ProgressWheel) findViewById(R.id.pp_pw);
		pw.stopSpinning();
		if(PPLoginUtils.userStr != "" && PPLoginUtils.passStr !=""){
			username.setText(PPLoginUtils.userStr);
			password.setText(PPLoginUtils.passStr);
		}
	}
	public void setListener(){
		tourist_login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				api.fastLogin(context,pw,PP_LoginDialog.this,back);			
			}
		});
		phoneNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The next dialog is shown before this one is dismissed, and receives the same
				// callback.
				new PP_OtherLoginDialog(activity,back).show();
				PP_LoginDialog.this.dismiss();
			}
		});
		phone_pass_card.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view1) {
				new PP_PhoneDialog(activity,back).show();
				PP_LoginDialog.this.dismiss();
			}
			
		});
		login.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				userString = username.getText().toString();
				passString = password.getText().toString();
				// Reads the fields at tap time, so edits after the prefill are what get sent.
				api.login(context,userString,passString,mode,PP_LoginDialog.this,pw,back,false);			
			}			
		});
		

	
	}
	
}
