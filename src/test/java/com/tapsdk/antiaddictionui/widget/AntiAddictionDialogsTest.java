/*
 * Robolectric tests for the anti-addiction dialogs. Each test signs in an account through Host,
 * shows a dialog in a real activity, clicks its views, and reads what its WebViews loaded through
 * their shadows. Callbacks append short tags to calls, and each test compares the whole list, so
 * both which callbacks ran and their order are checked. Host.until is used wherever a click's
 * result is awaited rather than read at once.
 */
package com.tapsdk.antiaddictionui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.tapsdk.antiaddiction.entities.response.IdentifyResult;
import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.entities.response.TapTapIdentifyInfoResult;
import com.tapsdk.antiaddictionui.model.TapTapModel;
import com.tapsdk.friends.Host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionDialogsTest {
    /**
     * toString renders the list as, for example, [left, right] for the assertions.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Host.init();
        // A fresh activity for each test, taken through its lifecycle to visible by setup().
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private <T extends DialogFragment> T show(T dialog) {
        dialog.show(activity.getFragmentManager(), "dialog");
        // Runs the show transaction now, so getView() is non-null as soon as this returns. Without
        // it, the next findViewById would meet a null view.
        activity.getFragmentManager().executePendingTransactions();
        return dialog;
    }

    private static void click(DialogFragment dialog, int id) {
        // performClick runs the view's click listener at once on the test thread.
        dialog.getView().findViewById(id).performClick();
    }

    private static String shown(DialogFragment dialog, int webViewId) {
        // Reads the data of the last loadDataWithBaseURL call recorded by the shadow. For a
        // WebView never loaded that way this is null, and the test fails here.
        return shadowOf((WebView) dialog.getView().findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
    }

    private DialogTapAuthorization authorization() {
        // Every callback adds a tag; a success adds its identifyState, so state 0 becomes success
        // 0.
        return show(DialogTapAuthorization.getInstance("client0123", "Loop Game", "player-1",
                new DialogTapAuthorization.AuthorizationCallback() {
                    @Override
                    public void navigateToRealName() {
                        calls.add("manual");
                    }

                    @Override
                    public void navigateToUnderReview() {
                        calls.add("review");
                    }

                    @Override
                    public void onRealNameSuccess(IdentifyResult result) {
                        calls.add("success " + result.identifyState);
                    }

                    @Override
                    public void onCloseRealName() {
                        calls.add("close");
                    }
                }));
    }

    private final AlertClickCallback buttons = new AlertClickCallback() {
        @Override
        public void onLeftClick(String text) {
            calls.add("left");
        }

        @Override
        public void onRightClick(String text) {
            calls.add("right");
        }
    };

    @Test
    public void tapAuthorizationConfirmsTheFetchedRealNameInfo() {
        Host.login("tap-1001");
        DialogTapAuthorization dialog = authorization();
        // The game name passed to getInstance must appear in the agreement page.
        assertTrue(shown(dialog, R.id.web_content).contains("Loop Game"));
        click(dialog, R.id.tv_agree_use_button);
        // After agreeing, the fetched real-name info appears in its own WebView. The test waits
        // for it to become visible, then checks that the account's name and id number are there.
        Host.until(() -> dialog.getView().findViewById(R.id.web_user_real_name_info).getVisibility() == View.VISIBLE);
        assertTrue(shown(dialog, R.id.web_user_real_name_info).contains("林青"));
        assertTrue(shown(dialog, R.id.web_user_real_name_info).contains("11010519491231002X"));

        click(dialog, R.id.tv_use_tap_authorization_confirm_button);
        Host.until(() -> !calls.isEmpty() && !dialog.isAdded());
        // Confirming must end with exactly one success callback and the dialog removed.
        assertEquals("[success 0]", calls.toString());
    }

    @Test
    public void tapAuthorizationGoesToManualIdentifyOrCloses() {
        Host.login("tap-1003");
        DialogTapAuthorization noInfo = authorization();
        click(noInfo, R.id.tv_agree_use_button);
        // This account has no real-name info, so only the confirm button becoming visible is
        // awaited; confirming then leads to manual identify.
        Host.until(() -> noInfo.getView().findViewById(R.id.tv_use_tap_authorization_confirm_button).getVisibility() == View.VISIBLE);
        click(noInfo, R.id.tv_use_tap_authorization_confirm_button);
        DialogTapAuthorization disagreed = authorization();
        click(disagreed, R.id.tv_disagree_use_button);
        DialogTapAuthorization closed = authorization();
        click(closed, R.id.iv_close);
        Host.until(() -> !noInfo.isAdded() && !disagreed.isAdded() && !closed.isAdded());
        // Confirming without info and disagreeing both call navigateToRealName, while the close
        // icon calls onCloseRealName; every dialog must also be gone.
        assertEquals("[manual, manual, close]", calls.toString());
    }

    @Test
    public void identifyDialogSubmitsAndStaysOpenOnAWrongIdCard() {
        Host.login("tap-1002");
        IdentifyDialogFragment dialog = show(IdentifyDialogFragment.newInstance("实名认证", "player-1", "client0123",
                "提交", "取消", result -> calls.add("result " + result.identifyState)));
        EditText name = dialog.getView().findViewById(R.id.userNameEditText);
        // The name field starts empty.
        assertEquals("", name.getText().toString());
        click(dialog, R.id.tv_alert_left);
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // Submitting empty fields must show the id-card format-error toast and leave the dialog
        // open.
        assertEquals("身份证号格式错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        name.setText("张三");
        ((EditText) dialog.getView().findViewById(R.id.idCardEditText)).setText("110101199003074477");
        click(dialog, R.id.tv_alert_left);
        Host.until(() -> !calls.isEmpty());
        // A well-formed name and id must reach the result callback with state 0.
        assertEquals("[result 0]", calls.toString());
        // The right button must close the dialog.
        click(dialog, R.id.tv_alert_right);
        Host.until(() -> !dialog.isAdded());
    }

    @Test
    public void confirmFragmentSendsTheTapTapCodeOnlyWhenThereIsOne() {
        Host.login("tap-1001");
        AtomicReference<TapTapIdentifyInfoResult> info = new AtomicReference<>();
        // info is read straight after subscribe, so the test needs the fetch to deliver during
        // that call. Errors are ignored, so a failed fetch shows up as a NullPointerException
        // below.
        new TapTapModel().fetchTapTapIdentifyInfo("client0123").subscribe(info::set, error -> {
        });
        TapTapIdentifyInfoConfirmFragment withoutCode = show(TapTapIdentifyInfoConfirmFragment.newInstance("client0123",
                "player-1", "", "确认实名信息", "将使用", "", "", "取消", "确认", buttons));
        click(withoutCode, R.id.tv_alert_right);
        // An empty code gives the error toast and keeps the dialog open, yet the right-button
        // callback still fires. That is why two rights are expected at the end.
        assertEquals("用户实名信息异常", ShadowToast.getTextOfLatestToast());
        assertTrue(withoutCode.isAdded());

        TapTapIdentifyInfoConfirmFragment dialog = show(TapTapIdentifyInfoConfirmFragment.newInstance("client0123",
                "player-1", info.get().code, "确认实名信息", "将使用", info.get().name, info.get().idCard, "取消", "确认", buttons));
        click(dialog, R.id.tv_alert_right);
        Host.until(() -> !dialog.isAdded());
        // With the fetched code, the confirm succeeds, shows the success toast and dismisses.
        assertEquals("实名成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[right, right]", calls.toString());
    }

    @Test
    public void gotoManualIdentifyButtonsReachTheirCallbacksAndDismiss() {
        GotoManualIdentifyFragment left = show(GotoManualIdentifyFragment.newInstance("认证失败", "请手动填写", "手动填写", "取消", buttons));
        click(left, R.id.tv_alert_left);
        GotoManualIdentifyFragment right = show(GotoManualIdentifyFragment.newInstance("认证失败", "请手动填写", "手动填写", "取消", buttons));
        click(right, R.id.tv_alert_right);
        Host.until(() -> !left.isAdded() && !right.isAdded());
        // Each button reaches its own callback and dismisses its own dialog.
        assertEquals("[left, right]", calls.toString());
    }
}
