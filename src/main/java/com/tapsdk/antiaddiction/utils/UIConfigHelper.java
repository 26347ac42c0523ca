/*
 * The single enum instance holds the three prompts in public, mutable fields, so a change made to
 * one is seen by every later reader of INSTANCE.
 */
package com.tapsdk.antiaddiction.utils;

import com.tapsdk.antiaddiction.entities.Prompt;

/**
 * The dialogs' texts. #{gameName}#, #{userName} and #{userIdCard} are filled in by the dialog.
 */
public enum UIConfigHelper {
    INSTANCE;

    public Prompt tapAuthorizationTipsPrompt = new Prompt(
            "使用 TapTap 实名信息",
            "<p>#{gameName}# 需要确认你的实名信息，是否使用你在 TapTap 登记的实名信息？</p>",
            "同意使用",
            "手动填写");

    /**
     * Its description holds both placeholders, one for the player's name and one for the id card.
     */
    public Prompt tapAuthorizationInfoPrompt = new Prompt(
            "确认实名信息",
            "<p>姓名：#{userName}</p><p>身份证号：#{userIdCard}</p>",
            "确认使用",
            null);

    public Prompt noTapAuthorizationInfoPrompt = new Prompt(
            "没有实名信息",
            "<p>你的 TapTap 账号还没有实名信息，请手动填写。</p>",
            "去填写",
            null);
}
