/*
 * Account registration with a username and password. onCreate builds the window, binds the views,
 * stops the progress wheel and wires the three buttons. Submitting calls api.register with mode 2
 * and an empty code. The phone button switches to PP_PhoneDialog, and cancel returns to
 * PP_LoginDialog. The callback received at construction is handed on to each dialog opened from
 * here.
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

import constant.api;

/**
 * 账号注册
 */

public class PP_OtherDialog extends Dialog {
	
	Button phone_login,new_cancle,new_as_phone;
	EditText username,password;
	String userStr , passStr , uid;
	/**
	 * Passed to api.register; PP_PhoneDialog passes 1 and a real code for the same call.
	 */
	int mode = 2;
	PP_ProgressWheel pw;
	Context context;
	Activity activity;
	PP_CallBack.PPCallBack back;
	/**
	 * Casts context to Activity and leaves back null, so dialogs opened from here also get a null
	 * callback.
	 */
	public PP_OtherDialog(Context context) {
		super(context,R.style.PPUtilsDialog);
		this.context=context;
		activity = (Activity)context;

	}
	
	public PP_OtherDialog(Context context,PP_CallBack.PPCallBack callBack) {
		super(context,R.style.PPUtilsDialog);
		this.context=context;
		activity = (Activity)context;
		back = callBack;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCancelable(false);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.pp_other_new);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Two fifths of the screen height by the full width, e.g. 1920 px tall gives 768.
        layoutParams.height = wm.getDefaultDisplay().getHeight()*2/5;
        layoutParams.width = wm.getDefaultDisplay().getWidth();
		init();
		setListener();
	}

	public void init(){
		phone_login = (Button) findViewById(R.id.pp_phone_login);		
		new_cancle = (Button) findViewById(R.id.pp_new_cancle);
		new_as_phone = (Button) findViewById(R.id.pp_new_as_phone);
		username = (EditText) findViewById(R.id.pp_username);
		password = (EditText) findViewById(R.id.pp_password);
		pw=(PP_ProgressWheel) findViewById(R.id.pp_pw);
		pw.stopSpinning();
		
	}
	public void setListener(){
		phone_login.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				PP_PhoneDialog dialog = new PP_PhoneDialog(activity,back);
				dialog.show();
				PP_OtherDialog.this.dismiss();				
			}
			
		});
		new_cancle.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Cancel dismisses before showing the login dialog, the reverse of the order used
				// by the phone button.
				PP_OtherDialog.this.dismiss();
				new PP_LoginDialog(context,back).show();
			}
			
		});
		new_as_phone.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				userStr = username.getText().toString();
				passStr = password.getText().toString();
				// Sends the fields as typed, with no length check like the 6 to 12 one in the
				// phone forms, and "" as the code.
				api.register(context,userStr,passStr,mode,"",PP_OtherDialog.this,pw,back);				
			}			
		});
	}

}
