/*
 * Hosts web pages inside a NoxActivity, using one CommonWebViewFragment for every page. create
 * binds the activity, finds the header views, makes the activity's progress bar visible and builds
 * the fragment with a link back to this panel. Each show method writes the target URL into the
 * fragment's page info, and sometimes the user or a close listener too. It then sets the header
 * title and shows the fragment in fragment_root. hide clears the progress bar and the close icon
 * and pops the fragment, and the shown flag is only stored state read through isShown.
 */
package com.telvovex.sdk.share.ui.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.common.ui.listener.WebViewCloseListener;
import com.telvovex.sdk.share.ui.view.CommonWebViewFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSUserEntity;

/**
 * 分享
 */
public class ShareWebPanel {
	public static final String TAG = "com.telvovex.sdk.share.ui.a.b";
	
	private NoxActivity activity;
	private ProgressBar progressBar;
	private CommonWebViewFragment webFragment;
	/**
	 * showContainer sets this to true, and only a direct setShown call changes it here.
	 */
	private boolean shown;
	private ImageView iconBack;
	private ImageView iconClose;
	private TextView title;

	public static ShareWebPanel create(NoxActivity activity) {
		ShareWebPanel panel = new ShareWebPanel();
		panel.setActivity(activity);
		panel.initViews();
		// showProgress also fills the progressBar field that hide relies on, so create must run
		// before hide.
		panel.showProgress();
		panel.setWebFragment(CommonWebViewFragment.newInstance(panel));
		return panel;
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		RelativeLayout layout = activity.getContentLayout();
		iconBack = (ImageView) layout.findViewById(ResourceUtil.getId(activity, "icon_back"));
		iconClose = (ImageView) layout.findViewById(ResourceUtil.getId(activity, "icon_close"));
		title = (TextView) layout.findViewById(ResourceUtil.getId(activity, "title"));
	}

	private void showProgress() {
		// The progress bar comes from the activity itself, not from the content layout that
		// initViews searches.
		progressBar = activity.getProgressBar();
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示排他规则
	 */
	public void showExclusiveRules() {
		webFragment.getPageInfo().setUrl("http://events.example/sdk/rules/exclusive");
		title.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "nox_use_rule")));
		FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), webFragment);
	}

	/**
	 * @param webFragment
	 *            the webFragment to set
	 */
	public void setWebFragment(CommonWebViewFragment webFragment) {
		this.webFragment = webFragment;
	}

	/**
	 * 展示新界面
	 */
	public void showNewView(KSUserEntity user, String url, String title) {
		webFragment.getPageInfo().setUrl(url);
		webFragment.getPageInfo().setUser(user);
		this.title.setText(title);
		FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), webFragment);
		Logger.log(TAG, "onShowNewView");
	}

	/**
	 * Only the URL and title change here. Because the fragment and its page info are shared, any
	 * user or listener left by an earlier call stays as it was.
	 */
	public void showPage(String url, String h5title) {
		webFragment.getPageInfo().setUrl(url);
		title.setText(h5title);
		FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), webFragment);
	}

	public void showFragment(String url, String title, KSUserEntity user, WebViewCloseListener listener) {
		// The listener is set on the shared fragment, so it stays attached for pages shown later
		// through the other methods.
		this.webFragment.setListener(listener);
		webFragment.getPageInfo().setUrl(url);
		webFragment.getPageInfo().setUser(user);
		this.title.setText(title);
		FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), webFragment);
	}

	/**
	 * @param shown
	 *            the shown to set
	 */
	public void setShown(boolean shown) {
		this.shown = shown;
	}

	/**
	 * 显示代金券规则
	 */
	public void showTicketRules() {
		webFragment.getPageInfo().setUrl("http://events.example/sdk/rules/ticket");
		title.setText(activity.getResources()
				.getString(ResourceUtil.getStringId(activity, "nox_use_rule")));
		FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), webFragment);
	}

	/**
	 * 显示容器
	 */
	public void showContainer(KSUserEntity user, String url, String title) {
		// The content layout is made visible before the page is loaded, so the page has a visible
		// container even if the layout was hidden.
		getActivity().getContentLayout().setVisibility(View.VISIBLE);
		// 持有状态
		setShown(true);
		showNewView(user, url, title);
	}

	public void hide() {
		progressBar.setVisibility(View.GONE);
		iconClose.setVisibility(View.GONE);
		FragmentUtil.popFragment(activity);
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
	 * @return the progressBar
	 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * @return the iconBack
	 */
	public ImageView getIconBack() {
		return iconBack;
	}

	/**
	 * @return the iconClose
	 */
	public ImageView getIconClose() {
		return iconClose;
	}

	/**
	 * @return the shown
	 */
	public boolean isShown() {
		return shown;
	}
	
}
