/*
 * A listener with one method per alert button, each given a text.
 */
package com.tapsdk.antiaddictionui.widget;

public interface AlertClickCallback {
    void onLeftClick(String text);

    void onRightClick(String text);
}
