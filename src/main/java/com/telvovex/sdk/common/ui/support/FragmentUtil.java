package com.telvovex.sdk.common.ui.support;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * Every page and dialog is added with its class name as tag and back-stack name, so a presenter
 * can find it, or pop back to it, by that name.
 */
public class FragmentUtil {

    public static void showFragment(Activity activity, int containerId, Fragment fragment) {
        String name = fragment.getClass().getName();
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(containerId, fragment, name)
                .addToBackStack(name)
                .commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    public static void popFragment(Activity activity) {
        activity.getFragmentManager().popBackStack();
    }

    public static void show(Activity activity, DialogFragment dialog) {
        String name = dialog.getClass().getName();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.addToBackStack(name);
        dialog.show(transaction, name);
        activity.getFragmentManager().executePendingTransactions();
    }

    /**
     * The new dialog takes the old one's place: the old one is removed in the same transaction.
     */
    public static void replace(Activity activity, DialogFragment oldDialog, DialogFragment newDialog) {
        String name = newDialog.getClass().getName();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        if (oldDialog != null && oldDialog.isAdded()) {
            transaction.remove(oldDialog);
        }
        transaction.addToBackStack(name);
        newDialog.show(transaction, name);
        activity.getFragmentManager().executePendingTransactions();
    }

    public static void remove(Activity activity, Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            activity.getFragmentManager().executePendingTransactions();
        }
    }
}
