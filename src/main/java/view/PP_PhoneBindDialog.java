/*
 * Binds a phone number and password to an existing guest uid. onCreate builds the window, binds
 * the views and wires three buttons. One requests an SMS code through api.getCode, one submits
 * through api.bindPhone, and one closes the dialog. No callback is passed here, so api.getCode and
 * api.bindPhone receive only the context, the typed values, the uid and the progress wheel.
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

import constant.api;

/**
 * 绑定手机号
 */
public class PP_PhoneBindDialog extends Dialog {
	EditText user_phone,pass_phone,phone_code;
	Button get_code,bind_cancle,bind_as_phone;
	Context context;
	Activity activity;
	String mobile,passStr,uid;
	TextView hint;
	PP_ProgressWheel pw;
	/**
	 * Casts context to Activity, so a non-Activity context throws ClassCastException.
	 */
	public PP_PhoneBindDialog(Context context,String uid) {
		super(context,R.style.PPUtilsDialog);
		this.context =context;
		this.uid= uid;
		activity = (Activity)context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(false);
		this.setContentView(R.layout.pp_bind_view);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Two fifths of the screen height by the full width, matching the other login dialogs.
        layoutParams.height = wm.getDefaultDisplay().getHeight()*2/5;
        layoutParams.width = wm.getDefaultDisplay().getWidth();
		init();
		setListener();
		
		
	}
	public void init(){
		hint = (TextView) findViewById(R.id.pp_password_hint);
		user_phone = (EditText) findViewById(R.id.pp_user_phone);
		pass_phone = (EditText) findViewById(R.id.pp_pass_phone);
		phone_code = (EditText) findViewById(R.id.pp_phone_code);
		get_code = (Button) findViewById(R.id.pp_get_code);
		bind_cancle = (Button) findViewById(R.id.pp_bind_cancle);
		bind_as_phone = (Button) findViewById(R.id.pp_bind_as_phone);
		pw=(PP_ProgressWheel) findViewById(R.id.pp_pw);
		pw.stopSpinning();
		
	}
	public void setListener(){
		bind_cancle.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Cancel only closes this dialog and opens no other.
				PP_PhoneBindDialog.this.dismiss(); 
			}
			
		});
		get_code.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
			String mobile =	user_phone.getText().toString();
			// An empty number sends nothing; otherwise the button is disabled before the request,
			// so further taps are ignored.
			if(!mobile.isEmpty()){
				get_code.setEnabled(false);
				api.getCode(context,mobile,pw);
				
			}
				
			}
			
		});
		bind_as_phone.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				String code =phone_code.getText().toString();
				String pass = pass_phone.getText().toString();
				String mobile=  user_phone.getText().toString();
				// The password must be 6 to 12 characters inclusive: 5 or 13 shows the hint, 8
				// passes on.
				if(pass.length()>12 || pass.length()<6){
					hint.setVisibility(View.VISIBLE);
				}else{
					// With a valid length but an empty code or number nothing happens, and the
					// hint keeps its current visibility.
					if(!code.isEmpty() && !mobile.isEmpty()){
						hint.setVisibility(View.INVISIBLE);
						api.bindPhone(context,mobile,uid, pass,code,pw);
					}
				}	
			}
			
		});
		
	}
	

}
