/*
 * Collects the SDK name, version, device id and OS facts once. Each time a header is needed, it
 * renders them with the current language as one URL-encoded string. The map is filled only in the
 * factory, so a built instance never changes.
 */
package com.tds.common.net;

import android.os.Build;

import com.tds.common.localize.LocalizeManager;
import com.tds.common.utils.GUIDHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK and device facts sent with every request in one header.
 */
public class XUAParams {
    /**
     * Insertion order fixes the order of the fields in the header value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    private XUAParams() {
    }

    public static XUAParams getCommonXUAParams(String sdkName, int versionCode, String versionName) {
        XUAParams xuaParams = new XUAParams();
        xuaParams.params.put("PN", sdkName);
        xuaParams.params.put("VN_CODE", String.valueOf(versionCode));
        xuaParams.params.put("VN", versionName);
        // This is null until GUIDHelper.init has run; toHeaderValue then writes DI with an empty
        // value.
        xuaParams.params.put("DI", GUIDHelper.INSTANCE.getUID());
        xuaParams.params.put("OS", "Android");
        xuaParams.params.put("OSV", Build.VERSION.RELEASE);
        return xuaParams;
    }

    /**
     * The header value: the params as a URL-encoded query string, with the current language.
     */
    public String toHeaderValue() {
        StringBuilder builder = new StringBuilder();
        // This is a copy, so LANG is looked up on every call and never stored; as a new key it
        // always comes last.
        Map<String, String> all = new LinkedHashMap<>(params);
        all.put("LANG", LocalizeManager.getPreferredLanguageString());
        try {
            for (Map.Entry<String, String> entry : all.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                // Only values are encoded, using URLEncoder's form rules, so a value a b is
                // written a+b.
                builder.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
