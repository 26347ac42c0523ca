/*
 * Collects a name and an ID card number and submits them for manual identification. newInstance
 * puts the title, clientId, userId and both button labels into the arguments, and getContentView
 * inflates the form and copies clientId and userId into fields. The left button sends the two
 * entered texts with those ids through AntiAddictionKit.authIdentityManually, passes any result to
 * IdentifyCallback and leaves the dialog open. The right button only dismisses.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.Callback;
import com.tapsdk.antiaddiction.entities.IdentificationInfo;
import com.tapsdk.antiaddiction.entities.response.IdentifyResult;
import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.utils.ActivityUtils;
import com.tapsdk.antiaddictionui.utils.UIUtil;

/**
 * 手动认证提交
 * */
public class IdentifyDialogFragment extends AbstractAlertDialogFragment {
	
	public static final String TAG = "IdentifyDialog";

	private static final String IDENTIFY_TITLE = "identify_title";
	private static final String CONFIRM_NEGATIVE = "CONFIRM_NEGATIVE";
	private static final String CONFIRM_POSITIVE = "CONFIRM_POSITIVE";
	private static final String CLIENT_ID_EXTRA_PARAM = "client_id_extra_param";
	private static final String USER_ID_EXTRA_PARAM = "user_id_extra_param";

	
	/**
	 * Set only in newInstance and not stored in the arguments; while it is null, the left button
	 * submits nothing.
	 */
	IdentifyCallback mCallback;


	private Gson gson = new GsonBuilder().create();

	/**
	 * Filled in getContentView, so submission depends on the content view having been built first.
	 */
	private String clientId;
	private String userId;

	EditText userNameEditText;
	EditText idCardEditText;
	TextView userIdTextView;

	public static IdentifyDialogFragment newInstance(String title, String userId, String clientId, String negative, String positive, IdentifyCallback callback){
		IdentifyDialogFragment fragment = new IdentifyDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(IDENTIFY_TITLE, title);
		bundle.putString(CLIENT_ID_EXTRA_PARAM, clientId);
		bundle.putString(USER_ID_EXTRA_PARAM, userId);
		bundle.putString(CONFIRM_NEGATIVE, negative);
		bundle.putString(CONFIRM_POSITIVE, positive);
		fragment.mCallback = callback;
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View getContentView() {
		Activity activity = getActivity();
		if (ActivityUtils.isActivityNotAlive(activity)) {
			return null;
		}
		Bundle arguments = getArguments();
		if (arguments == null) {
			dismiss();
			return null;
		}

		View contentView = LayoutInflater.from(activity).inflate(R.layout.antiaddictionui_view_identify_content, null, false);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Fixes the body at 250dp, replacing the WRAP_CONTENT passed above.
		layoutParams.height = UIUtil.dp2px(activity ,250);
		contentView.setLayoutParams(layoutParams);
		
		TextView textView = contentView.findViewById(R.id.tv_alert_confirm_title);
		textView.setText(arguments.getString(IDENTIFY_TITLE));

		userIdTextView = contentView.findViewById(R.id.userIdTextView);
		// Shows the user id after a fixed label; the same argument is also kept in userId for
		// submission.
		userIdTextView.setText("\u7528\u6237ID:"+arguments.getString(USER_ID_EXTRA_PARAM));
		userId = arguments.getString(USER_ID_EXTRA_PARAM);
		clientId = arguments.getString(CLIENT_ID_EXTRA_PARAM);

		userNameEditText = contentView.findViewById(R.id.userNameEditText);
		idCardEditText = contentView.findViewById(R.id.idCardEditText);


		//示例用户数据只作提示，不作输入提交
		userNameEditText.setHint("\u5f20\u4e09");
		idCardEditText.setHint("110101199001010000");

		
		return contentView;
	}

	@Override
	public Event leftEvent() {
		// Does not dismiss; whoever receives onIdentifyResult decides whether the dialog closes.
		return new Event(getArguments().getString(CONFIRM_NEGATIVE), v->{
			if(mCallback != null) {

				IdentificationInfo identificationInfo = new IdentificationInfo();

				if (!TextUtils.isEmpty(userNameEditText.getText())){
					identificationInfo.name = userNameEditText.getText().toString();
				}
				if (!TextUtils.isEmpty(idCardEditText.getText())){
					identificationInfo.idCard = idCardEditText.getText().toString();
				}

				// Sends the raw field texts, with no format check here; an empty field goes as an
				// empty string.
				AntiAddictionKit.authIdentityManually(clientId,
						userId,
						userNameEditText.getText().toString(),
						idCardEditText.getText().toString(),
						new Callback<IdentifyResult>() {
							@Override
							public void onSuccess(IdentifyResult result) {
								if (mCallback != null) {
									mCallback.onIdentifyResult(result);
								}
							}

							@Override
							public void onError(Throwable throwable) {
								// On failure a toast is shown and the form stays open for
								// correction; mCallback is not called.
								safeToastError(throwable);
							}
						});


			}
		});
	}

	@Override
	public Event rightEvent() {
		// Closes without submitting anything or notifying mCallback.
		return new Event(getArguments().getString(CONFIRM_POSITIVE), v -> dismiss());
	}

	/**
	 * Same sizes as GotoManualIdentifyFragment: 335 and 75 passed through UIUtil.dp2px, or {0, 0}
	 * when the activity is gone.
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


	/**
	 * Called only after a successful submission; errors never reach it.
	 */
	public interface IdentifyCallback {
		void onIdentifyResult(IdentifyResult result);
	}
}
