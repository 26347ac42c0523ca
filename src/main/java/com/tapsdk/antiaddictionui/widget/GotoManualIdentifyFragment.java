/*
 * Shows a confirmation alert whose title, description and two button labels all come from the
 * arguments set in newInstance. Either button reports to AlertClickCallback with an empty string
 * and then dismisses, leaving the next step to the caller. The body is fixed at 335dp high, and
 * getLayoutParams supplies 335 by 75 dp converted through UIUtil.dp2px.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.utils.ActivityUtils;
import com.tapsdk.antiaddictionui.utils.UIUtil;

/**
 * TapTap实名认证失败，进入手动认证得到弹窗
 * */
public class GotoManualIdentifyFragment extends AbstractAlertDialogFragment {

	private static final String GOTO_MANUAL_IDENTIFY_TITLE = "goto_manual_identify_title";
	private static final String GOTO_MANUAL_IDENTIFY_DESCRIPTION = "goto_manual_identify_description";
	private static final String NEGATIVE_BUTTON = "negative_button";
	private static final String POSITIVE_BUTTON = "positive_button";

	/**
	 * Set only in newInstance and not stored in the arguments, so after the fragment is rebuilt
	 * from saved state it is null and the buttons only dismiss.
	 */
	private AlertClickCallback mCallback;

	public static String TAG = "GotoManualIdentify";


	public static GotoManualIdentifyFragment newInstance(String title, String description, String negativeButton, String positiveButton, AlertClickCallback callback){
		GotoManualIdentifyFragment fragment = new GotoManualIdentifyFragment();
		fragment.mCallback = callback;
		Bundle bundle = new Bundle();
		bundle.putString(GOTO_MANUAL_IDENTIFY_TITLE, title);
		bundle.putString(GOTO_MANUAL_IDENTIFY_DESCRIPTION, description);
		bundle.putString(NEGATIVE_BUTTON, negativeButton);
		bundle.putString(POSITIVE_BUTTON, positiveButton);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View getContentView(){
		Activity activity = getActivity();
		// Returns no view when the activity is gone. Missing arguments also dismiss the dialog,
		// since there is nothing to show.
		if (ActivityUtils.isActivityNotAlive(activity)) {
			return null;
		}
		Bundle arguments = getArguments();
		if (arguments == null) {
			dismiss();
			return null;
		}

		View contentView = LayoutInflater.from(activity).inflate(R.layout.antiaddictionui_view_goto_manual_identify_content, null, false);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// This height replaces the WRAP_CONTENT passed above, fixing the body at 335dp converted
		// to pixels for the activity.
		layoutParams.height = UIUtil.dp2px(activity ,335);
		contentView.setLayoutParams(layoutParams);

		TextView tvTitle = contentView.findViewById(R.id.gotoManualIdentifyTitleTextView);
		tvTitle.setText(arguments.getString(GOTO_MANUAL_IDENTIFY_TITLE));

		TextView tvDescription = contentView.findViewById(R.id.gotoManualIdentifyDescTextView);
		tvDescription.setText(arguments.getString(GOTO_MANUAL_IDENTIFY_DESCRIPTION));

		return contentView;
	}


	@Override
	public Event leftEvent() {
		// The label is read from the same arguments as the title; the callback is notified before
		// the dialog dismisses.
		return new Event(getArguments().getString(NEGATIVE_BUTTON), v->{
			if(mCallback != null) {
				mCallback.onLeftClick("");
			}
			dismiss();
		});
	}

	@Override
	public Event rightEvent() {
		return new Event(getArguments().getString(POSITIVE_BUTTON), v->{
			if(mCallback != null) {
				mCallback.onRightClick("");
			}
			dismiss();
		});
	}

	/**
	 * Returns 335 and 75 passed through UIUtil.dp2px, or {0, 0} when the activity is no longer
	 * alive.
	 */
	public int[] getLayoutParams() {
		int[] layoutParams = new int[2];
		Activity activity = getActivity();
		if (ActivityUtils.isActivityNotAlive(activity)) {
			return layoutParams;
		}
		layoutParams[0] = UIUtil.dp2px(activity, 335);
		layoutParams[1] = UIUtil.dp2px(activity, 75);
		return layoutParams;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
