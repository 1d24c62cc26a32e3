/*
 * Inflates nox_fragment_qr_download, wires the panel's back icon to panel.close, and starts the
 * download-URL lookup through the share_context service each time the view is created. The
 * PayCallback then fills the image from the base64 qrCode param and the text from the url param,
 * or puts an error text in the URL view instead.
 */
package com.telvovex.sdk.share.ui.view;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nox.client.entity.KSCommonEntity;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.support.WebViewUtils;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.share.ShareContext;
import com.telvovex.sdk.share.callback.PayCallback;
import com.telvovex.sdk.share.ui.page.QrDownloadPanel;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * The QR download page: the QR code of the game's download page and its URL, fetched from the
 * share context when the page is shown; a failed fetch or an undecodable code shows its message
 * instead. The bar's back icon closes it through the panel.
 */
public class QrDownloadFragment extends Fragment {
    /**
     * Set only through newInstance and read in onCreateView, so the fragment has to be made with
     * newInstance.
     */
    private QrDownloadPanel panel;
    private ImageView qrView;
    private TextView urlView;

    public static QrDownloadFragment newInstance(QrDownloadPanel panel) {
        QrDownloadFragment fragment = new QrDownloadFragment();
        fragment.panel = panel;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "nox_fragment_qr_download"), container, false);
        qrView = (ImageView) root.findViewById(ResourceUtil.getId(getActivity(), "iv_qr_code"));
        urlView = (TextView) root.findViewById(ResourceUtil.getId(getActivity(), "tv_download_url"));
        panel.getIconBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.close();
            }
        });
        // The locator returns the service by name, and the cast requires that share_context is
        // registered as a ShareContext.
        ShareContext shareContext = (ShareContext) ServiceLocator.getService("share_context");
        shareContext.findAppDownloadUrl(new PayCallback() {
            @Override
            public void finish(ResponseHolder<KSCommonEntity> response) {
                // Any non-zero code counts as a failure; its message replaces the URL text and the
                // image stays empty.
                if (response.getCode() != 0) {
                    urlView.setText(response.getMessage());
                    return;
                }
                Bitmap qrCode = WebViewUtils.decodeBase64Bitmap((String) response.getData().getParams("qrCode"));
                // A null bitmap shows the nox_error_qrcode_illegal string in place of the URL and
                // leaves the image empty.
                if (qrCode == null) {
                    urlView.setText(getString(ResourceUtil.getStringId(getActivity(), "nox_error_qrcode_illegal")));
                    return;
                }
                // The URL is set only after the image has decoded, so the code and its URL always
                // appear together.
                qrView.setImageBitmap(qrCode);
                urlView.setText((String) response.getData().getParams("url"));
            }
        });
        return root;
    }
}
