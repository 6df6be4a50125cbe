/*
 * Wraps a given view in a full-width popup, shows it at the top of the activity's window, and
 * dismisses it after SHOW_TIME milliseconds (2 s).
 */
package view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 在屏幕顶部显示提示，几秒后自动消失
 */
public class PP_PopupWindowHelper {
	private static final int SHOW_TIME = 2000;
	private final PopupWindow popupWindow;

	public PP_PopupWindowHelper(View popView, String hint) {
		// The hint is set only as a content description; the visible text is whatever popView
		// already shows.
		popView.setContentDescription(hint);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void showFromTop(View view) {
		// The view's context must be an Activity, or this cast throws ClassCastException.
		View parent = ((Activity) view.getContext()).getWindow().getDecorView();
		popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				popupWindow.dismiss();
			}
		}, SHOW_TIME);
	}
}
