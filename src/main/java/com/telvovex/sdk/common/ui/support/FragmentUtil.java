/*
 * Adds, replaces and removes pages and dialogs on an activity's fragment manager so that the back
 * stack can be unwound by class name. begin names each new back-stack entry after the current top,
 * which topName reads from the last entry's breadcrumb, and sets the new fragment's class name as
 * that entry's breadcrumb. Every add then runs the pending transactions at once, so the fragment
 * exists when the method returns.
 */
package com.telvovex.sdk.common.ui.support;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * Every page and dialog is added with its class name as tag, in a back-stack entry named after the
 * page or dialog it covers. Popping a class name with POP_BACK_STACK_INCLUSIVE therefore goes back
 * to that page or dialog, as the presenters do.
 */
public class FragmentUtil {

    /**
     * The class name of the page or dialog added last, kept as the breadcrumb of its entry.
     */
    private static String topName(FragmentManager manager) {
        int count = manager.getBackStackEntryCount();
        if (count == 0) {
            // The first page has nothing beneath it, so its entry is named null. Example: adding A
            // then B gives entries (null, A) and (A, B); popping "A" inclusive undoes B's entry
            // and leaves A showing.
            return null;
        }
        CharSequence top = manager.getBackStackEntryAt(count - 1).getBreadCrumbTitle();
        return top == null ? null : top.toString();
    }

    private static FragmentTransaction begin(Activity activity, Fragment fragment) {
        FragmentManager manager = activity.getFragmentManager();
        return manager.beginTransaction()
                .addToBackStack(topName(manager))
                .setBreadCrumbTitle(fragment.getClass().getName());
    }

    public static void showFragment(Activity activity, int containerId, Fragment fragment) {
        begin(activity, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(containerId, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
    }

    public static void popFragment(Activity activity) {
        activity.getFragmentManager().popBackStack();
    }

    public static void show(Activity activity, DialogFragment dialog) {
        dialog.show(begin(activity, dialog), dialog.getClass().getName());
        activity.getFragmentManager().executePendingTransactions();
    }

    /**
     * The new dialog takes the old one's place: the old one is removed in the same transaction.
     */
    public static void replace(Activity activity, DialogFragment oldDialog, DialogFragment newDialog) {
        FragmentTransaction transaction = begin(activity, newDialog);
        // An old dialog that is null or no longer added is simply not removed, and the new one is
        // still shown.
        if (oldDialog != null && oldDialog.isAdded()) {
            transaction.remove(oldDialog);
        }
        newDialog.show(transaction, newDialog.getClass().getName());
        activity.getFragmentManager().executePendingTransactions();
    }

    /**
     * Takes the fragment away; when it is the one added last, its back-stack entry goes with it.
     */
    public static void remove(Activity activity, Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        int count = manager.getBackStackEntryCount();
        // Popping is used only when the fragment owns the last entry. Any other fragment is
        // removed by a plain transaction, and its back-stack entry stays.
        if (count > 0 && fragment.getClass().getName().equals(topName(manager))) {
            manager.popBackStackImmediate(manager.getBackStackEntryAt(count - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }
}
