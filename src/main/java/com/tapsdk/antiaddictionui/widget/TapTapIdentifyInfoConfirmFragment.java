/*
 * Shows a confirmation dialog for identity details obtained from TapTap and, on confirmation,
 * submits them for identity authentication. newInstance stores every input string in the arguments
 * bundle and keeps the click callback on the instance. getContentView reads the bundle back into
 * fields and builds the body, and the button events read their labels from the same bundle. The
 * positive button calls authIdentify, which sends the stored clientId, userIdentifier and code
 * through AntiAddictionKit and closes the dialog only when the result reports success.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.Callback;
import com.tapsdk.antiaddiction.entities.response.IdentifyResult;
import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.utils.ActivityUtils;
import com.tapsdk.antiaddictionui.utils.ToastUtils;
import com.tapsdk.antiaddictionui.utils.UIUtil;

public class TapTapIdentifyInfoConfirmFragment extends AbstractAlertDialogFragment {

    /**
     * Argument bundle keys: newInstance writes each one, and getContentView and the button events
     * read them back, so a key changed here must match on both sides.
     */
    private static final String TITLE = "identify_info_confirm_title";
    private static final String DESCRIPTION = "authorization_description";
    private static final String NAME = "identify_info_taptap_name";
    private static final String IDCARD = "identify_info_taptap_id_card";
    private static final String TAPTAP_CLIENT_ID = "identify_info_taptap_client_id";
    private static final String TAPTAP_CODE = "identify_info_taptap_code";
    private static final String TAPTAP_USER_IDENTIFIER = "identify_info_user_identifier";
    private static final String NEGATIVE_BUTTON = "negative_button";
    private static final String POSITIVE_BUTTON = "positive_button";

    public static String TAG = "IdentifyInfoConfirmFragment";

    private String clientId;
    private String userIdentifier;
    private String code;
    private String name;
    private String idCard;


    /**
     * Set directly by newInstance rather than carried in the bundle, so it exists only on the
     * instance the factory built; both buttons skip the callback when it is null.
     */
    private AlertClickCallback mCallback;

    /**
     * Parameter order matters to callers: leftButton becomes the negative button label and
     * rightButton the positive one, and null strings are stored as given.
     */
    public static TapTapIdentifyInfoConfirmFragment newInstance(String clientId, String userIdentifier, String code, String title, String description,
            String name, String idCard, String leftButton,
            String rightButton, AlertClickCallback callback) {
        TapTapIdentifyInfoConfirmFragment fragment = new TapTapIdentifyInfoConfirmFragment();
        fragment.mCallback = callback;
        Bundle bundle = new Bundle();
        bundle.putString(TAPTAP_CLIENT_ID, clientId);
        bundle.putString(TAPTAP_USER_IDENTIFIER, userIdentifier);
        bundle.putString(TAPTAP_CODE, code);
        bundle.putString(NAME, name);
        bundle.putString(IDCARD, idCard);
        bundle.putString(TITLE, title);
        bundle.putString(DESCRIPTION, description);
        bundle.putString(NEGATIVE_BUTTON, leftButton);
        bundle.putString(POSITIVE_BUTTON, rightButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View getContentView() {
        Activity activity = getActivity();
        // When the activity is gone this returns null before reading the bundle; when the
        // arguments are missing it also dismisses the dialog.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return null;
        }
        Bundle bundle = getArguments();
        if (bundle == null) {
            dismiss();
            return null;
        }
        // These fields are filled only here, so authIdentify sees real values only after the
        // content view has been built.
        clientId = bundle.getString(TAPTAP_CLIENT_ID);
        userIdentifier = bundle.getString(TAPTAP_USER_IDENTIFIER);
        code = bundle.getString(TAPTAP_CODE);
        name = bundle.getString(NAME);
        idCard = bundle.getString(IDCARD);

        View root = LayoutInflater.from(activity)
                .inflate(R.layout.antiaddictionui_view_confirm_identify_info_content, null, false);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Replaces the WRAP_CONTENT height with a fixed 335dp height.
        params.height = UIUtil.dp2px(activity, 335);
        root.setLayoutParams(params);

        TextView confirmIdentifyInfoTitleTextView = root.findViewById(R.id.confirmIdentifyInfoTitleTextView);
        confirmIdentifyInfoTitleTextView.setText(bundle.getString(TITLE));

        TextView confirmIdentifyInfoDescTextView = root.findViewById(R.id.confirmIdentifyInfoDescTextView);
        // Appends the name and ID card to the description: with description "D", name "A" and
        // idCard "1" the text reads "D name:A idCard:1", and a null value shows as the word null.
        confirmIdentifyInfoDescTextView.setText(bundle.getString(DESCRIPTION) + " name:"+name + " idCard:"+idCard);
        return root;
    }

    @Override
    public int[] getLayoutParams() {
        // Index 0 holds the width and index 1 the height; if the activity is gone, both stay 0.
        int[] size = new int[2];
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return size;
        }
        size[0] = UIUtil.dp2px(activity, 335);
        //默认高度
        size[1] = UIUtil.dp2px(activity, 75);
        return size;
    }

    @Override
    public AbstractAlertDialogFragment.Event leftEvent() {
        // A left click notifies the callback with an empty string, then dismisses whether or not a
        // callback was set.
        return new AbstractAlertDialogFragment.Event(getArguments().getString(NEGATIVE_BUTTON), view -> {
            if (mCallback != null) {
                mCallback.onLeftClick("");
            }
            dismiss();
        });
    }

    @Override
    public AbstractAlertDialogFragment.Event rightEvent() {
        // A right click never dismisses here; authIdentify runs only when a callback exists, and
        // the dialog closes later only on a successful result.
        return new AbstractAlertDialogFragment.Event(getArguments().getString(POSITIVE_BUTTON), view -> {
            if (mCallback != null) {
                mCallback.onRightClick("");
                authIdentify();
            }
        });
    }


    private void authIdentify() {
        // An empty or null code stops before any request, shows an error toast and leaves the
        // dialog open.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.safeToast(getActivity(), "用户实名信息异常");
            return;
        }
        AntiAddictionKit
                .authIdentityFromTapTap(clientId, userIdentifier, code, new Callback<IdentifyResult>() {
                    @Override
                    public void onSuccess(IdentifyResult identifyResult) {
                        // State 0 means success and closes the dialog; state 1 means in progress
                        // and any other value means failure, and both of those keep the dialog
                        // open so the positive button can be pressed again.
                        if (identifyResult.identifyState == 0) {
                            safeToast("实名成功");
                            dismiss();
                        } else if (identifyResult.identifyState == 1) {
                            safeToast("实名中...");
                        } else {
                            safeToast("实名失败");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        safeToastError(throwable);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
