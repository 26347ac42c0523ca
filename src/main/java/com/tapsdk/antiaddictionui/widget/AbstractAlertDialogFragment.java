/*
 * Fills the shared alert layout for its subclasses: initView places the content view and wires
 * both buttons, and onStart sizes the window. getLayoutParams is called twice, once in each
 * method, so it should give the same array both times, with at least two entries.
 */
package com.tapsdk.antiaddictionui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.utils.ToastUtils;

/**
 * An alert: getContentView() above a row of two buttons made from leftEvent() and rightEvent().
 * getLayoutParams() gives the dialog's width and the button row's height, in px.
 */
public abstract class AbstractAlertDialogFragment extends AbsBaseDialogFragment {

    public abstract View getContentView();

    public abstract Event leftEvent();

    public abstract Event rightEvent();

    public abstract int[] getLayoutParams();

    @Override
    public int layoutResId() {
        return R.layout.antiaddictionui_dialog_alert;
    }

    @Override
    public void handleArgumentsData() {
    }

    @Override
    public void initView(View alert) {
        View content = getContentView();
        // A null content view leaves the frame empty.
        if (content != null) {
            ((FrameLayout) alert.findViewById(R.id.fl_alert_content)).addView(content);
        }
        // Both events must be non-null, since bind reads their text directly.
        bind(alert.findViewById(R.id.tv_alert_left), leftEvent());
        bind(alert.findViewById(R.id.tv_alert_right), rightEvent());
        int[] size = getLayoutParams();
        // Zero or less keeps the layout's own button height; for example, {600, 0} sets only the
        // width.
        if (size[1] > 0) {
            alert.findViewById(R.id.ll_alert_buttons).getLayoutParams().height = size[1];
        }
    }

    private static void bind(View button, Event event) {
        ((TextView) button).setText(event.text);
        button.setOnClickListener(event.listener);
    }

    @Override
    public void onStart() {
        super.onStart();
        int[] size = getLayoutParams();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        // Runs after super.onStart, when the dialog window exists; getDialog is null when the
        // fragment is not shown as a dialog, and then nothing is sized.
        if (window != null && size[0] > 0) {
            window.setLayout(size[0], ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    protected void safeToast(String text) {
        ToastUtils.safeToast(getActivity(), text);
    }

    protected void safeToastError(Throwable throwable) {
        // Shows the server's error text if there is one, else the request-failed string.
        safeToast(ToastUtils.fetchErrorMessage(throwable, getString(R.string.antiaddictionui_request_failed)));
    }

    /**
     * A button: its text and what a click does.
     */
    public static class Event {
        final String text;
        final View.OnClickListener listener;

        public Event(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }
}
