/*
 * Builds and drives the QR download page inside a NoxActivity. create binds the activity, finds
 * the header views in its content layout and builds a QrDownloadFragment that holds a reference
 * back to this panel. show puts the localized title into the header and displays that fragment in
 * the fragment_root container, and close pops the top fragment through FragmentUtil. create must
 * run first, since the views and the fragment are all set there.
 */
package com.telvovex.sdk.share.ui.page;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.share.ui.view.QrDownloadFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * 二维码下载
 */
public class QrDownloadPanel {
	@SuppressWarnings("unused")
	private static final String TAG = "com.telvovex.sdk.share.ui.a.f";
	private NoxActivity activity;
	private ImageView iconBack;
	private ProgressBar progressBar;
	private TextView title;
	private QrDownloadFragment qrFragment;

	/**
	 * The order matters: initViews reads the activity field, so setActivity has to come first. The
	 * fragment is built last, so it receives a panel whose views are already found.
	 */
	public static QrDownloadPanel create(NoxActivity activity) {
		QrDownloadPanel panel = new QrDownloadPanel();
		panel.setActivity(activity);
		panel.initViews();
		panel.setQrFragment(QrDownloadFragment.newInstance(panel));
		return panel;
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// Views are looked up by resource name through ResourceUtil, so each name must exist in
		// the layout the activity has loaded.
		RelativeLayout layout = activity.getContentLayout();
		iconBack = (ImageView) layout.findViewById(ResourceUtil.getId(activity, "icon_back"));
		progressBar = (ProgressBar) layout.findViewById(ResourceUtil.getId(activity, "progress_bar"));
		title = (TextView) layout.findViewById(ResourceUtil.getId(activity, "title"));
	}

	/**
	 * Shows the QR download page in the activity's fragment_root, under its title.
	 */
	public void show() {
		title.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "nox_qr_download")));
		FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), qrFragment);
	}

	public void close() {
		FragmentUtil.popFragment(activity);
	}

	/**
	 * @param qrFragment
	 *            the qrFragment to set
	 */
	public void setQrFragment(QrDownloadFragment qrFragment) {
		this.qrFragment = qrFragment;
	}

	/**
	 * @return the activity
	 */
	public NoxActivity getActivity() {
		return activity;
	}

	/**
	 * @param activity
	 *            the activity to set
	 */
	public void setActivity(NoxActivity activity) {
		this.activity = activity;
	}

	/**
	 * @return the iconBack
	 */
	public ImageView getIconBack() {
		return iconBack;
	}

	/**
	 * @return the title
	 */
	public TextView getTitle() {
		return title;
	}
}
