/*
 * Shows a QR code for the pending payment and the coins it still covers, and lets the player
 * report it paid or cancel it. newInstance builds the presenter, pay parameters and loading prompt
 * from the controller's activity, and the presenter fills the shared PayModel and PayParams
 * through the getters. The paid button shows a loading prompt and asks the presenter to bind the
 * result; onPaySuccess and onPayFailure only close that prompt, so it stays up until one of them
 * is called. Cancel tells the presenter first, then asks the controller to close the page.
 */
package com.telvovex.sdk.payment.ui.view;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvovex.sdk.common.ui.support.PromptManager;
import com.telvovex.sdk.payment.ui.consume.PayModel;
import com.telvovex.sdk.payment.ui.consume.QrCodeChecker;
import com.telvovex.sdk.payment.ui.controller.PayParams;
import com.telvovex.sdk.payment.ui.controller.QrPaymentController;
import com.telvovex.sdk.payment.ui.presenter.QrPaymentPresenter;
import com.telvovex.sdk.share.ui.support.ShareFormatUtils;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * The QR pay page: the paid order's QR code to scan and the coins it covers. "Paid" asks for the
 * result, which opens the success page; cancel gives the order up and goes back.
 */
public class QrPaymentFragment extends Fragment {
    /**
     * The QR side in density-independent pixels, which onCreateView scales to device pixels.
     */
    private static final int QR_SIZE_DP = 200;

    private final PayModel payModel = new PayModel();
    private QrPaymentController controller;
    private QrPaymentPresenter presenter;
    private PayParams payParams;
    private PromptManager loadingView;

    public static QrPaymentFragment newInstance(QrPaymentController controller) {
        QrPaymentFragment fragment = new QrPaymentFragment();
        fragment.controller = controller;
        fragment.presenter = new QrPaymentPresenter(fragment);
        fragment.payParams = PayParams.create(controller.getActivity());
        fragment.loadingView = PromptManager.create(controller.getActivity());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final NoxActivity activity = controller.getActivity();
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "nox_fragment_qr_payment"), container, false);
        controller.getTitleView().setText(ResourceUtil.getStringId(activity, "nox_qr_pay_title"));
        // Converts dp to pixels: at density 2.0 the 200 dp code becomes a 400 by 400 bitmap, and
        // the int cast drops any fraction.
        int size = (int) (QR_SIZE_DP * activity.getResources().getDisplayMetrics().density);
        ((ImageView) view.findViewById(ResourceUtil.getId(activity, "iv_qr_code")))
                .setImageBitmap(encode(QrCodeChecker.extractQrCode(payModel.getConsume()), size));
        ((TextView) view.findViewById(ResourceUtil.getId(activity, "tv_qr_amount"))).setText(activity.getString(
                ResourceUtil.getStringId(activity, "nox_consume_remain"), ShareFormatUtils.formatMoney(activity, payModel.getRemainCoin())));
        view.findViewById(ResourceUtil.getId(activity, "btn_qr_paid")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.showLoading(activity.getString(ResourceUtil.getStringId(activity, "nox_msg_paying")));
                presenter.bindPayResult();
            }
        });
        view.findViewById(ResourceUtil.getId(activity, "btn_qr_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancel();
                controller.dismissQrPayment();
            }
        });
        return view;
    }

    /**
     * The QR code as a black on white image of size by size pixels, or null if it can't be drawn.
     */
    private static Bitmap encode(String code, int size) {
        try {
            // The writer is asked for exactly size by size, so the matrix bounds match the loops
            // below.
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major order puts pixel (x, y) at y * size + x, the layout
                    // Bitmap.createBitmap reads with a row width of size.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }

    public void onPaySuccess() {
        loadingView.dismissLoading();
    }

    public void onPayFailure() {
        loadingView.dismissLoading();
    }

    public PayModel getPayModel() {
        return payModel;
    }

    public PayParams getPayParams() {
        return payParams;
    }

    public PromptManager getLoadingView() {
        return loadingView;
    }
}
