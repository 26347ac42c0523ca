/*
 * Runs a two-panel authorization dialog. The first panel shows tips with agree and disagree
 * buttons; the second shows fetched identity info with a single confirm button. Agree fetches
 * identity info for clientId, and both success and failure switch to the info panel, filled from
 * either the info prompt or the no-info prompt, while setting isIdentifyInfoResultEnable. Confirm
 * then either submits the fetched code with clientId and userIdentifier, or hands off to manual
 * identification through AuthorizationCallback. Both requests run on the io scheduler and deliver
 * on the main thread, and their subscriptions are cancelled before each new request and in
 * onDestroy.
 */
package com.tapsdk.antiaddictionui.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tapsdk.antiaddiction.entities.Prompt;
import com.tapsdk.antiaddiction.entities.response.IdentifyResult;
import com.tapsdk.antiaddiction.models.IdentityModel;
import com.tds.common.reactor.Subscriber;
import com.tds.common.reactor.Subscription;
import com.tds.common.reactor.functions.Action1;
import com.tds.common.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tds.common.reactor.schedulers.Schedulers;
import com.tapsdk.antiaddiction.utils.UIConfigHelper;
import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.entities.response.TapTapIdentifyInfoResult;
import com.tapsdk.antiaddictionui.model.TapTapModel;
import com.tapsdk.antiaddictionui.utils.ToastUtils;

/**
 * 展示taptap登陆授权提示
 * */
public class DialogTapAuthorization extends AbsBaseDialogFragment implements View.OnClickListener {

	public static final String TAG = "DialogTapAuthorization";

	private String clientId;
	private String gameName;
	private String userIdentifier;

	/**
	 * True only after a fetch returned info that passes checkIdentifyInfoValid; the confirm button
	 * uses it to choose between submitting and manual identification.
	 */
	private boolean isIdentifyInfoResultEnable = false;
	/**
	 * Holds the last fetched result even when it fails validation; its code is what
	 * uploadTapTapAuthorizationInfo sends.
	 */
	private TapTapIdentifyInfoResult identifyInfoResult;
	private final TapTapModel tapTapModel = new TapTapModel();
	private final IdentityModel identityModel = new IdentityModel();

	/**
	 * Kept so that a repeated request or onDestroy can cancel a pending one.
	 */
	private Subscription fetchTapTapInfoSubscription;
	private Subscription identifyFromTapTapSubscription;


	private ImageView ivBack, ivClose;

	private TextView tvTitle;

	private LinearLayout llUseTapRealNameTips;

	private WebView webContent;

	private WebView webUserRealNameInfo;

	private TextView tvAgreeUseButton, tvDisagreeUseButton;

	private TextView tvUseTapAuthorizationConfirmButton;

	/**
	 * Set only by getInstance and not stored in the arguments, so a fragment rebuilt from saved
	 * state has it null; every use checks for null first.
	 */
	private AuthorizationCallback authorizationCallback;

	/**
	 * The three strings go into the arguments, where handleArgumentsData reads them back under the
	 * same keys; the callback is attached directly to the instance.
	 */
	public static DialogTapAuthorization getInstance(String clientId , String gameName ,String userIdentifier , AuthorizationCallback callback) {
		DialogTapAuthorization fragment = new DialogTapAuthorization();
		Bundle args = new Bundle();
		args.putString("client_id", clientId);
		args.putString("game_name", gameName);
		args.putString("user_identifier", userIdentifier);
		fragment.setArguments(args);
		fragment.authorizationCallback = callback;
		return fragment;
	}




	@Override
	public int layoutResId() {
		return R.layout.antiaddictionui_dialog_tap_authorization;
	}

	@Override
	public void initView(View view) {
		View titleBar = view.findViewById(R.id.include_title_bar);

		ivBack = titleBar.findViewById(R.id.iv_back);
		tvTitle = titleBar.findViewById(R.id.tv_title);
		ivClose = titleBar.findViewById(R.id.iv_close);

		llUseTapRealNameTips = view.findViewById(R.id.ll_use_tap_real_name_tips);
		webContent = view.findViewById(R.id.web_content);
		webUserRealNameInfo = view.findViewById(R.id.web_user_real_name_info);

		tvAgreeUseButton = view.findViewById(R.id.tv_agree_use_button);
		tvDisagreeUseButton = view.findViewById(R.id.tv_disagree_use_button);

		tvUseTapAuthorizationConfirmButton = view.findViewById(R.id.tv_use_tap_authorization_confirm_button);

		ivBack.setOnClickListener(this);
		// Close is made visible and wired here. Back is wired here too, but
		// showFetchTapTapIdentifyInfoResult switches its visibility with the panels.
		ivClose.setVisibility(View.VISIBLE);
		ivClose.setOnClickListener(this);
		tvAgreeUseButton.setOnClickListener(this);
		tvDisagreeUseButton.setOnClickListener(this);
		tvUseTapAuthorizationConfirmButton.setOnClickListener(this);

		// With no configured prompt, the title, body and button texts stay as the layout sets
		// them.
		Prompt prompt = UIConfigHelper.INSTANCE.tapAuthorizationTipsPrompt;
		if (prompt!=null){
			tvTitle.setText(prompt.title);
			String description = prompt.description;
			// A null description loads as an empty page. Otherwise each "#{gameName}#" is
			// replaced, e.g. "Play #{gameName}#" with gameName "Foo" becomes "Play Foo". gameName
			// must be non-null in that case, since String.replace rejects a null replacement.
			if (description ==null) description="";
			else if (description.contains("#{gameName}#")){
				description = description.replace("#{gameName}#", gameName);
			}
			// Loaded as HTML with no base URL, so the prompt text can carry markup.
			webContent.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);

			tvAgreeUseButton.setText(prompt.positiveButton);
			tvDisagreeUseButton.setText(prompt.negativeButton);
		}

	}

	@Override
	public void handleArgumentsData() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			clientId = arguments.getString("client_id");
			gameName = arguments.getString("game_name");
			userIdentifier = arguments.getString("user_identifier");
		}
	}

	/**
	 * 拉取TapTap主体登陆信息
	 * */
	private void fetchTapTapIdentifyInfo(){
		// Cancels an earlier fetch still in flight, so repeated agree taps leave only the latest
		// response updating the views.
		if (fetchTapTapInfoSubscription != null && !fetchTapTapInfoSubscription.isUnsubscribed()) {
			fetchTapTapInfoSubscription.unsubscribe();
		}

		// The request runs on the io scheduler and the callbacks run on the main thread, where the
		// views may be changed.
		fetchTapTapInfoSubscription = tapTapModel.fetchTapTapIdentifyInfo(clientId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<TapTapIdentifyInfoResult>() {
					@Override
					public void call(TapTapIdentifyInfoResult tapTapIdentifyInfoResult) {
						identifyInfoResult= tapTapIdentifyInfoResult;
						// The enable flag and the panel content follow checkIdentifyInfoValid; in
						// both cases the info panel is shown afterwards.
						if (checkIdentifyInfoValid(tapTapIdentifyInfoResult)){
							isIdentifyInfoResultEnable = true;
							showTapTapIdentifyInfo(tapTapIdentifyInfoResult);
						}else {
							isIdentifyInfoResultEnable = false;
							showNoTapTapIdentifyInfo();
						}
						showFetchTapTapIdentifyInfoResult(true);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// A failed fetch is handled like invalid info: the no-info prompt appears,
						// and confirm will lead to manual identification.
						isIdentifyInfoResultEnable = false;
						showNoTapTapIdentifyInfo();
						showFetchTapTapIdentifyInfoResult(true);
					}
				});

	}

	/**
	 * 提交TapTap确认授权信息名称
	 * */
	private void uploadTapTapAuthorizationInfo(){
		// Guards the code lookup below; shows a fixed message and sends nothing.
		if (identifyInfoResult== null){
			ToastUtils.safeToast(getActivity() , "\u7528\u6237\u5b9e\u540d\u4fe1\u606f\u5f02\u5e38");
			return;
		}
		if (identifyFromTapTapSubscription != null && !identifyFromTapTapSubscription.isUnsubscribed()) {
			identifyFromTapTapSubscription.unsubscribe();
		}

		// Submits the code from the fetched info; the reply reaches processIdentifyResult on the
		// main thread.
		identifyFromTapTapSubscription = identityModel.identifyUserFromTapTap(clientId, userIdentifier , identifyInfoResult.code)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<IdentifyResult>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// Toasts the message taken from the error, or a fixed fallback text, and
						// leaves the dialog open for another attempt.
						String errorMsg = ToastUtils.fetchErrorMessage(e, "\u8ba4\u8bc1\u672a\u901a\u8fc7\uff0c\u8bf7\u63d0\u4ea4\u771f\u5b9e\u4fe1\u606f");
						ToastUtils.safeToast(getActivity() , errorMsg);

					}

					@Override
					public void onNext(IdentifyResult identifyResult) {
						processIdentifyResult(identifyResult);
					}
				});


	}

	/**
	 * 处理TapTap授权后返回结果
	 * */
	private void processIdentifyResult(IdentifyResult identifyResult){
		// A null result closes the dialog without any callback. identifyState 0 closes with a
		// success toast and onRealNameSuccess. State 1 closes and calls navigateToUnderReview. Any
		// other value keeps the dialog open and shows a toast.
		if (identifyResult == null) {
			dismissAllowingStateLoss();
			return;
		}
		if (identifyResult.identifyState == 0) {
			ToastUtils.safeToast(getActivity(), "\u63d0\u4ea4\u6210\u529f");
			dismissAllowingStateLoss();
			if(authorizationCallback != null) {
				authorizationCallback.onRealNameSuccess(identifyResult);
			}
		} else if (identifyResult.identifyState == 1) {
			dismissAllowingStateLoss();
			if(authorizationCallback != null) {
				authorizationCallback.navigateToUnderReview();
			}
		} else {
			AntiToastManager.instance().show(getActivity(), "\u8ba4\u8bc1\u672a\u901a\u8fc7\uff0c\u8bf7\u63d0\u4ea4\u771f\u5b9e\u4fe1\u606f", Toast.LENGTH_SHORT);
		}

	}

	/**
	 * 展示主体账号注册信息
	 * */
	private void showTapTapIdentifyInfo(TapTapIdentifyInfoResult identifyInfoResult){
		// Only reached after checkIdentifyInfoValid passed, so name and idCard are non-empty and
		// replace never receives null, e.g. "Name: #{userName}" with name "A" becomes "Name: A".
		Prompt prompt = UIConfigHelper.INSTANCE.tapAuthorizationInfoPrompt;
		if (prompt != null) {
			String description = prompt.description;
			if (description ==null){
				description = "";
			}else {
				if (description.contains("#{userName}")){
					description = description.replace("#{userName}", identifyInfoResult.name);
				}
				if (description.contains("#{userIdCard}")){
					description = description.replace("#{userIdCard}", identifyInfoResult.idCard);
				}
			}

			webUserRealNameInfo.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
			tvUseTapAuthorizationConfirmButton.setText(prompt.positiveButton);
		}
	}

	private void showNoTapTapIdentifyInfo(){
		// The no-info text is loaded as it is, without placeholder replacement.
		Prompt prompt = UIConfigHelper.INSTANCE.noTapAuthorizationInfoPrompt;
		if (prompt != null) {
			webUserRealNameInfo.loadDataWithBaseURL(null, prompt.description, "text/html", "utf-8", null);
			tvUseTapAuthorizationConfirmButton.setText(prompt.positiveButton);
		}
	}

	/**
	 * true shows the info panel with the confirm button and back icon; false restores the tips
	 * panel with agree and disagree. Every view's visibility is set in both branches, so switching
	 * back and forth fully restores either state.
	 */
	private void showFetchTapTapIdentifyInfoResult(boolean isMatch){

		if (isMatch){
			llUseTapRealNameTips.setVisibility(View.GONE);
			ivBack.setVisibility(View.VISIBLE);
			webUserRealNameInfo.setVisibility(View.VISIBLE);
			tvAgreeUseButton.setVisibility(View.GONE);
			tvDisagreeUseButton.setVisibility(View.GONE);
			tvUseTapAuthorizationConfirmButton.setVisibility(View.VISIBLE);

		}else {
			llUseTapRealNameTips.setVisibility(View.VISIBLE);
			ivBack.setVisibility(View.GONE);
			webUserRealNameInfo.setVisibility(View.GONE);
			tvAgreeUseButton.setVisibility(View.VISIBLE);
			tvDisagreeUseButton.setVisibility(View.VISIBLE);
			tvUseTapAuthorizationConfirmButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 检查是否拉取TapTap 注册信息有效
	 * */
	private boolean checkIdentifyInfoValid(TapTapIdentifyInfoResult identifyInfoResult) {
		// All three fields must be non-empty: name and idCard fill the info prompt, and code is
		// what gets submitted.
		return identifyInfoResult!=null && !TextUtils.isEmpty(identifyInfoResult.idCard)
				&&  !TextUtils.isEmpty(identifyInfoResult.name)
				&& !TextUtils.isEmpty(identifyInfoResult.code);
	}

	/**
	 * 跳转到手动认证
	 * */
	private void navigateToManualIdentify(){
		// Shared by the disagree button and by confirm when no valid info was fetched; the
		// callback runs before the dialog is dismissed.
		if(authorizationCallback != null) {
			authorizationCallback.navigateToRealName();
		}
		dismissAllowingStateLoss();
	}



	/**
	 * Routes out of this dialog: manual identification, pending review, success carrying the
	 * server result, or the user closing it.
	 */
	public interface AuthorizationCallback {
		void navigateToRealName();

		void navigateToUnderReview();

		void onRealNameSuccess(IdentifyResult result);

		void onCloseRealName();  //关闭实名
	}

	@Override
	public void onClick(View v) {
		// Back returns to the tips panel without clearing identifyInfoResult or the enable flag. A
		// later agree refetches and overwrites both.
		int id = v.getId();
		if (id ==R.id.iv_close){
			if(authorizationCallback != null) {
				authorizationCallback.onCloseRealName();
			}
			dismissAllowingStateLoss();

		}else if (id == R.id.iv_back){
			showFetchTapTapIdentifyInfoResult(false);
		}else if (id ==R.id.tv_agree_use_button){
			fetchTapTapIdentifyInfo();

		}else if (id==R.id.tv_disagree_use_button){
			navigateToManualIdentify();

		}else if (id == R.id.tv_use_tap_authorization_confirm_button){
			if (isIdentifyInfoResultEnable){
				uploadTapTapAuthorizationInfo();
			}else {
				navigateToManualIdentify();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending requests so their callbacks no longer update views or dismiss after the
		// fragment is destroyed.
		if (fetchTapTapInfoSubscription!=null){
			fetchTapTapInfoSubscription.unsubscribe();
		}
		if (identifyFromTapTapSubscription!=null){
			identifyFromTapTapSubscription.unsubscribe();
		}
	}
}
