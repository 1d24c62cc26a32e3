package com.telvovex.sdk.noxpay.ui.view;

import android.app.Fragment;

/**
 * The user center page, where the wallet pages are opened from.
 */
public class UserCenterFragment extends Fragment {
}
