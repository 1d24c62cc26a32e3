/*
 * Returns a consume's QR code only when Uri.parse finds a scheme in it, so a null order, a null
 * code and a plain string without a scheme all give null.
 */
package com.telvovex.sdk.payment.ui.consume;

import android.net.Uri;

import com.nox.client.entity.KSConsumeEntity;

/**
 * Checks the QR code that a paid QR order carries for the player to scan.
 */
public class QrCodeChecker {

    /**
     * The consume's QR code when it is a link with a scheme, else null.
     */
    public static String extractQrCode(KSConsumeEntity consume) {
        String code = consume == null ? null : consume.getQrCode();
        if (code == null || Uri.parse(code).getScheme() == null) {
            return null;
        }
        return code;
    }
}
