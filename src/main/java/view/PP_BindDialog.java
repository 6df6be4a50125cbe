/*
 * Dialog that lets a guest either bind a phone number or keep playing as a guest. onCreate builds
 * the window, finds the views, shows the guest id and wires the buttons, in that order, since
 * setText and setListener use views found in init. Binding hands the uid to PP_PhoneBindDialog and
 * closes this dialog. Skipping calls api.fastLogin with this dialog's progress wheel, the dialog
 * itself and the stored callback.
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
 * 绑定手机号的弹框
 */
public class PP_BindDialog extends Dialog {

	EditText et_bind;
	Button no_bind,bind_phone;
	String userStr;
	Activity activity;
	Context context;
	PP_CallBack.PPCallBack back;
	String uid;
	PP_ProgressWheel pw;


	/**
	 * Every constructor casts context to Activity, so a non-Activity context throws
	 * ClassCastException; this one and the next leave back null.
	 */
	public PP_BindDialog(Context context,String uid) {
		super(context,R.style.PPUtilsDialog);
		activity =(Activity) context;
		this.context =context;
		this.uid = uid;
	}
	
	public PP_BindDialog(Context context,String uid,Dialog mDialog) {
		super(context,R.style.PPUtilsDialog);
		activity =(Activity) context;
		this.context =context;
		this.uid = uid;
		// The passed dialog is dismissed as soon as this one is constructed, before show is
		// called.
		mDialog.dismiss();
	}
	public PP_BindDialog (Context context,String uid,PP_CallBack.PPCallBack callback) {
		super(context,R.style.PPUtilsDialog);
		activity =(Activity) context;
		this.context =context;
		this.uid = uid;
		back= callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCancelable(false);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.pp_bind_login);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Height is two fifths of the screen height (1920 px gives 768) and width is the full
        // screen width.
        layoutParams.height = wm.getDefaultDisplay().getHeight()*2/5;
        layoutParams.width = wm.getDefaultDisplay().getWidth();
		init();
		setText();
		setListener();
				
	}
	public void init(){
		et_bind = (EditText) findViewById(R.id.pp_et_bind);
		no_bind = (Button) findViewById(R.id.pp_no_bind);
		bind_phone = (Button) findViewById(R.id.pp_bind_phone);
		pw = (PP_ProgressWheel) findViewById(R.id.pp_pw);
		pw.stopSpinning();
		
	}
	public void setText(){
		// A null uid is not equal to "", so it would be shown as "游客@null".
		if(!"".equals(uid)){
			et_bind.setText("游客@"+uid);
		}
	}
	public void setListener(){
		bind_phone.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				PP_PhoneBindDialog dialog = new PP_PhoneBindDialog(context, uid);
				dialog.show();
				PP_BindDialog.this.dismiss();
				
			}
			
		});
		no_bind.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				api.fastLogin(context, pw, PP_BindDialog.this, back);
				
			}
			
		});
	}
		

}
