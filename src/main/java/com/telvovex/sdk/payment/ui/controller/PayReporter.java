/*
 * Uploads one log line per report through the activity's LogUploader under CODE: the order id and
 * the selection's JSON text, joined as orderId=...,pay=.... A null selection appears as the text
 * null.
 */
package com.telvovex.sdk.payment.ui.controller;

import com.nox.client.entity.KSConsumeEntity;
import com.telvovex.sdk.log.LogUploader;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

import org.json.JSONObject;

/**
 * Reports what the player chose on the consume page for an order: the order id and the chosen
 * offers go to the log server under the consume page's code.
 */
public class PayReporter {
    private static final String CODE = "90";
    private NoxActivity activity;

    public static PayReporter create(NoxActivity activity) {
        PayReporter reporter = new PayReporter();
        reporter.activity = activity;
        return reporter;
    }

    public void send(KSConsumeEntity consume, JSONObject selection) {
        LogUploader.getInstance(activity).upload(CODE, "orderId=" + consume.getOrderId() + ",pay=" + selection);
    }
}
