/*
 * Loads everything the consume screen needs through seven lazily created TaskLoaders, then submits
 * the payment. loadAll shows the loading view and starts the consume, balance, exclusive, rebate
 * and config tasks. The discount and voucher tasks start only after the consume task succeeds,
 * because they query with the consume it returned. Each successful task writes its result into the
 * fragment's ConsumeData, and every outcome calls hideLoadingIfReady, which hides the loading view
 * once all seven are finished. startPay sends the prepared consume with the balance and exclusive
 * entities, then shows a success dialog that opens a page chosen by pay type.
 */
package com.telvovex.sdk.payment.ui.presenter;

import android.content.res.Resources;
import android.view.View;

import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.listener.ConsumeActionListener;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.config.ConfigContext;
import com.telvovex.sdk.config.callback.ConfigCallback;
import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.payment.WealthContext;
import com.telvovex.sdk.payment.callback.BalanceCallback;
import com.telvovex.sdk.payment.callback.ConsumeCallback;
import com.telvovex.sdk.payment.callback.DiscountCallback;
import com.telvovex.sdk.payment.callback.ExclusiveCallback;
import com.telvovex.sdk.payment.callback.RebateCallback;
import com.telvovex.sdk.payment.callback.VoucherCallback;
import com.telvovex.sdk.payment.ui.consume.QrCodeChecker;
import com.telvovex.sdk.payment.ui.controller.PayParams;
import com.telvovex.sdk.payment.ui.controller.PaySuccessPage;
import com.telvovex.sdk.payment.ui.controller.QrPaymentController;
import com.telvovex.sdk.payment.ui.view.ConsumeFragment;
import com.telvovex.sdk.user.UserContext;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSAppActiveConsumeRebateEntity;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSBalanceEntity;
import com.nox.client.entity.KSConsumeEntity;

import java.lang.ref.WeakReference;

public class ConsumePresenter {
    public static final String TAG = "com.telvovex.sdk.payment.ui.d.a";

    private UserContext userContext;
    private PaymentContext paymentContext;
    /**
     * A weak reference, so pending callbacks do not keep the fragment alive. Each callback checks
     * it for null before doing anything else.
     */
    private WeakReference<ConsumeFragment> fragmentRef;
    private WealthContext wealthContext;
    private ConfigContext configContext;

    /**
     * The four services are looked up once, and every later request goes through these references.
     */
    public ConsumePresenter(ConsumeFragment fragment){
        this.fragmentRef = new WeakReference<ConsumeFragment>(fragment);
        this.userContext = (UserContext)ServiceLocator.getService("user_context");
        this.paymentContext = (PaymentContext)ServiceLocator.getService("payment_context");
        this.wealthContext = (WealthContext)ServiceLocator.getService("wealth_context");
        this.configContext = (ConfigContext)ServiceLocator.getService("config_context");
    }

    /**
     * Hides the loading view once all seven tasks have finished, failed ones included. The check
     * and the UI calls run under the presenter's lock.
     */
    private synchronized void hideLoadingIfReady(){
        if (isAllFinished()){
            ConsumeFragment fragment = this.fragmentRef.get();
            // Reached only after each of the seven tasks has set STATE_FINISHED, which their
            // callbacks do only while the fragment is still reachable.
            fragment.getViewHolder().getLoadingView().setVisibility(View.GONE);
            fragment.onLoadFinished();
        }
    }

    /**
     * Needs every task to succeed. isAllFinished also counts failures, because STATE_FINISHED is set
     * on both outcomes.
     */
    public boolean isAllSucceeded(){
        return getBalanceTask().isSucceeded() && getConsumeTask().isSucceeded()
                && getConfigTask().isSucceeded() && getDiscountTask().isSucceeded() && getVoucherTask().isSucceeded()
                && getExclusiveTask().isSucceeded() && getRebateTask().isSucceeded();
    }

    /**
     * This includes the discount and voucher tasks, which start later. It stays false until the
     * consume task's success or failure has settled those two.
     */
    public boolean isAllFinished(){
        return getBalanceTask().isFinished() && getConsumeTask().isFinished()
                && getConfigTask().isFinished() && getDiscountTask().isFinished() && getVoucherTask().isFinished()
                && getExclusiveTask().isFinished() && getRebateTask().isFinished();
    }

    /**
     * consume view loaded,
     * start a series request for payment
     * step 1: create payment ;
     * step 2: get all valid voucher and discount by payment
     * step 3: get sdk config
     */
    public void loadAll(){
        Logger.log(TAG,"runLoad");
        // The view stays visible until hideLoadingIfReady sees all seven tasks finished, including
        // the two started from the consume task.
        fragmentRef.get().getViewHolder().getLoadingView().setVisibility(View.VISIBLE);
        // Discount and voucher are not started here. The consume task's onSuccess starts them with
        // the server's consume, and its onFailure marks them finished instead.
        getConsumeTask().load();
        //extra tasks
        getBalanceTask().load();
        getExclusiveTask().load();

        getRebateTask().load();
        getConfigTask().load();
    }

    private TaskLoader consumeTask;
    public TaskLoader getConsumeTask(){
        // Each loader is created once and reused, so calling load again restarts the same object
        // and clears its state through onStart.
        if (consumeTask == null){
            // Every loader follows one state rule: onStart clears state, the callback sets
            // STATE_FINISHED before dispatching, and onSuccess adds STATE_SUCCESS.
            consumeTask = new TaskLoader<KSConsumeEntity>() {
                @Override
                public void load() {
                    onStart();
                    // Sends the fragment's current consume as the order to create. The reply
                    // replaces it in onSuccess.
                    paymentContext.createConsume(fragmentRef.get().getConsumeData().getConsume(),createCallback());
                }

                public void onSuccess(ResponseHolder<KSConsumeEntity> responseHolder) {
                    state |= STATE_SUCCESS;
                    // The new consume must be stored before the discount and voucher loads below,
                    // because both read it back from ConsumeData.
                    fragmentRef.get().getConsumeData().setConsume(responseHolder.getData());
                    hideLoadingIfReady();
                    getDiscountTask().load();
                    getVoucherTask().load();
                }

                public void onStart() {
                    state = 0;
                }

                public void onFailure(ResponseHolder<KSConsumeEntity> responseHolder) {
                    fragmentRef.get().getDialogHelper().showMessage(responseHolder.getMessage());
                    // With no consume to query by, discount and voucher never load. Marking them
                    // finished without success lets the loading view hide, while isAllSucceeded
                    // stays false.
                    getDiscountTask().state |= STATE_FINISHED;
                    getVoucherTask().state |= STATE_FINISHED;
                    hideLoadingIfReady();
                }

                public ConsumeCallback createCallback(){
                    return new ConsumeCallback() {
                        @Override
                        public void finish(ResponseHolder<KSConsumeEntity> responseHolder) {
                            Logger.log(TAG,"consume status:"+responseHolder.getCode());
                            // When the fragment has been collected, this returns before
                            // STATE_FINISHED is set, so the task stays unfinished. The other loaders
                            // share this behaviour.
                            if (fragmentRef.get() == null ){
                                return;
                            }
                            if (responseHolder.getCode() == 0){
                                // Finished is set before dispatch so that the hideLoadingIfReady
                                // call inside onSuccess or onFailure already counts this task.
                                state |= STATE_FINISHED;
                                onSuccess(responseHolder);
                            }else{
                                state |= STATE_FINISHED;
                                onFailure(responseHolder);
                            }
                        }
                    };
                }
            };
        }
        return consumeTask;
    }

    private TaskLoader discountTask;
    public TaskLoader getDiscountTask(){
        if (discountTask == null){
            discountTask = new TaskLoader<KSAppActiveDiscountUserEntity>() {

                private DiscountCallback createCallback(){
                    return new DiscountCallback() {
                        @Override
                        public void finish(ResponseHolder<KSAppActiveDiscountUserEntity> responseHolder) {
                            Logger.log(TAG,"getLivingDiscountList status:"+responseHolder.getCode());
                            if (fragmentRef.get() == null ){
                                return;
                            }
                            if (responseHolder.getCode() == 0){
                                state |= STATE_FINISHED;
                                onSuccess(responseHolder);
                            }else{
                                state |= STATE_FINISHED;
                                onFailure(responseHolder);
                            }
                        }
                    };
                }

                @Override
                public void load() {
                    onStart();
                    // Queries discounts for the consume stored by the consume task, so it must run
                    // after that task's onSuccess.
                    wealthContext.getLivingDiscountList(fragmentRef.get().getConsumeData().getConsume(),createCallback());
                }

                public void onSuccess(ResponseHolder<KSAppActiveDiscountUserEntity> responseHolder) {
                    state |= STATE_SUCCESS;
                    // The whole list is stored. selectDiscount and getSelectedDiscount index into
                    // this same list.
                    fragmentRef.get().getConsumeData().setDiscounts(responseHolder.getDataList());
                    hideLoadingIfReady();
                }

                public void onStart() {
                    state = 0;
                }

                public void onFailure(ResponseHolder<KSAppActiveDiscountUserEntity> responseHolder) {
                    // On failure the discount list is left as it was. If no list was ever stored,
                    // hasAvailable(DISCOUNT) returns false.
                    fragmentRef.get().getDialogHelper().showMessage(responseHolder.getMessage());
                    hideLoadingIfReady();
                }
            };
        }
        return discountTask;
    }


    private TaskLoader voucherTask;
    public TaskLoader getVoucherTask(){
        if (voucherTask == null){
            voucherTask = new TaskLoader<KSAppActiveVoucherUserEntity>() {
                private VoucherCallback createCallback(){
                    return new VoucherCallback() {
                        @Override
                        public void finish(ResponseHolder<KSAppActiveVoucherUserEntity> responseHolder) {
                            Logger.log(TAG,"getLivingVoucherList status:"+responseHolder.getCode());
                            if (fragmentRef.get() == null ){
                                return;
                            }
                            if (responseHolder.getCode() == 0){
                                state |= STATE_FINISHED;
                                onSuccess(responseHolder);
                            }else{
                                state |= STATE_FINISHED;
                                onFailure(responseHolder);
                            }
                        }
                    };

                }

                @Override
                public void load() {
                    onStart();
                    // Like the discount query, this needs the consume returned by the consume
                    // task.
                    wealthContext.getLivingVoucherList(fragmentRef.get().getConsumeData().getConsume(),createCallback());
                }

                public void onSuccess(ResponseHolder<KSAppActiveVoucherUserEntity> responseHolder) {
                    state |= STATE_SUCCESS;
                    fragmentRef.get().getConsumeData().setVouchers(responseHolder.getDataList());
                    hideLoadingIfReady();
                }

                public void onStart() {
                    state = 0;
                }

                public void onFailure(ResponseHolder<KSAppActiveVoucherUserEntity> responseHolder) {
                    // On failure the voucher list is left as it was. If no list was ever stored,
                    // hasAvailable(VOUCHER) returns false.
                    fragmentRef.get().getDialogHelper().showMessage(responseHolder.getMessage());
                    hideLoadingIfReady();
                }
            };
        }
        return voucherTask;
    }


    private TaskLoader balanceTask;
    public TaskLoader getBalanceTask(){
        if (balanceTask == null){
            balanceTask = new TaskLoader<KSBalanceEntity>() {
                private BalanceCallback createCallback(){
                    return new BalanceCallback() {
                        @Override
                        public void finish(ResponseHolder<KSBalanceEntity> responseHolder) {
                            Logger.log(TAG,"balance status:"+responseHolder.getCode());
                            if (fragmentRef.get() == null ){
                                return;
                            }
                            if (responseHolder.getCode() == 0){
                                state |= STATE_FINISHED;
                                onSuccess(responseHolder);
                            }else{
                                state |= STATE_FINISHED;
                                onFailure(responseHolder);
                            }
                        }
                    };
                }

                @Override
                public void load() {
                    onStart();
                    // Balance and exclusive need no consume, so they run alongside the consume
                    // task from loadAll.
                    wealthContext.getBalance(createCallback());
                }

                public void onSuccess(ResponseHolder<KSBalanceEntity> responseHolder) {
                    state |= STATE_SUCCESS;
                    // setBalance also caches a non-null balance. The fragment is notified only
                    // after the value is stored, so onBalanceLoaded can read it from ConsumeData.
                    fragmentRef.get().getConsumeData().setBalance(responseHolder.getData());
                    fragmentRef.get().onBalanceLoaded();
                    hideLoadingIfReady();
                }

                public void onStart() {
                    state = 0;
                }

                public void onFailure(ResponseHolder<KSBalanceEntity> responseHolder) {
                    // A balance that was never stored stays null, and computeBalanceUsed then
                    // yields 0.
                    fragmentRef.get().getDialogHelper().showMessage(responseHolder.getMessage());
                    hideLoadingIfReady();
                }
            };
        }
        return balanceTask;
    }



    private TaskLoader exclusiveTask;
    public TaskLoader getExclusiveTask(){
        if (exclusiveTask == null){
            exclusiveTask = new TaskLoader<KSAppUserExclusiveEntity>() {
                private ExclusiveCallback createCallback(){
                    return new ExclusiveCallback() {
                        @Override
                        public void finish(ResponseHolder<KSAppUserExclusiveEntity> responseHolder) {
                            Logger.log(TAG,"exclusiveBalance status:"+responseHolder.getCode());
                            if (fragmentRef.get() == null ){
                                return;
                            }
                            if (responseHolder.getCode() == 0){
                                state |= STATE_FINISHED;
                                onSuccess(responseHolder);
                            }else{
                                state |= STATE_FINISHED;
                                onFailure(responseHolder);
                            }
                        }
                    };
                }

                @Override
                public void load() {
                    onStart();
                    wealthContext.getExclusiveBalance(createCallback());
                }

                public void onSuccess(ResponseHolder<KSAppUserExclusiveEntity> responseHolder) {
                    state |= STATE_SUCCESS;
                    // hasAvailable(EXCLUSIVE), toggleExclusive and computeExclusiveUsed all read
                    // this entity from ConsumeData.
                    fragmentRef.get().getConsumeData().setExclusive(responseHolder.getData());
                    hideLoadingIfReady();
                }

                public void onStart() {
                    state = 0;
                }

                public void onFailure(ResponseHolder<KSAppUserExclusiveEntity> responseHolder) {
                    // An exclusive entity that was never stored stays null, so toggleExclusive can
                    // only clear the key and computeExclusiveUsed yields 0.
                    fragmentRef.get().getDialogHelper().showMessage(responseHolder.getMessage());
                    hideLoadingIfReady();
                }
            };
        }
        return exclusiveTask;
    }

    private TaskLoader configTask;
    public TaskLoader getConfigTask(){
        if (configTask == null){
            configTask = new TaskLoader<NoxConfigEntity>() {
                private ConfigCallback createCallback(){
                    return new ConfigCallback() {
                        @Override
                        public void finish(ResponseHolder<NoxConfigEntity> responseHolder) {
                            Logger.log(TAG,"findSDKConfig status:"+responseHolder.getCode());
                            if (fragmentRef.get() == null ){
                                return;
                            }
                            // Config and rebate set STATE_FINISHED before branching, with the same
                            // result as the other loaders.
                            state |= STATE_FINISHED;
                            if (responseHolder.getCode() == 0){
                                onSuccess(responseHolder);
                            }else{
                                onFailure(responseHolder);
                            }
                        }
                    };

                }

                @Override
                public void load() {
                    onStart();
                    configContext.findSdkConfig(createCallback());
                }

                public void onSuccess(ResponseHolder<NoxConfigEntity> responseHolder) {
                    state |= STATE_SUCCESS;
                    fragmentRef.get().getConsumeData().setConfig(responseHolder.getData());
                    // The config is stored first so onConfigLoaded can read it from ConsumeData.
                    fragmentRef.get().onConfigLoaded();
                    hideLoadingIfReady();
                }

                public void onStart() {
                    state = 0;
                }

                public void onFailure(ResponseHolder<NoxConfigEntity> responseHolder) {
                    fragmentRef.get().getDialogHelper().showMessage(responseHolder.getMessage());
                    hideLoadingIfReady();
                }
            };
        }
        return configTask;
    }

    private TaskLoader rebateTask;
    public TaskLoader getRebateTask(){
        if (rebateTask == null){
            rebateTask = new TaskLoader<KSAppActiveConsumeRebateEntity>() {
                private RebateCallback createCallback(){
                    return new RebateCallback() {
                        @Override
                        public void finish(ResponseHolder<KSAppActiveConsumeRebateEntity> responseHolder) {
                            Logger.log(TAG,"getConsumeRebateConfig status:"+responseHolder.getCode());
                            if (fragmentRef.get() == null ){
                                return;
                            }
                            state |= STATE_FINISHED;
                            if (responseHolder.getCode() == 0){
                                onSuccess(responseHolder);
                            }else{
                                onFailure(responseHolder);
                            }
                        }
                    };

                }

                @Override
                public void load() {
                    onStart();
                    // The rebate config is fetched without a consume, alongside the other tasks
                    // started by loadAll.
                    paymentContext.getConsumeRebateConfig(createCallback());
                }

                public void onSuccess(ResponseHolder<KSAppActiveConsumeRebateEntity> responseHolder) {
                    state |= STATE_SUCCESS;
                    fragmentRef.get().getConsumeData().setRebate(responseHolder.getData());
                    // The rebate is stored first so onRebateLoaded can use hasRebateRule on it.
                    fragmentRef.get().onRebateLoaded();
                    hideLoadingIfReady();
                }

                public void onStart() {
                    state = 0;
                }

                public void onFailure(ResponseHolder<KSAppActiveConsumeRebateEntity> responseHolder) {
                    fragmentRef.get().getDialogHelper().showMessage(responseHolder.getMessage());
                    hideLoadingIfReady();
                }
            };
        }
        return rebateTask;
    }


    /**
     * The pay task is not one of the seven loading tasks, so its outcome never affects
     * isAllFinished or the loading view.
     */
    public void startPay(){
        getPayTask().load();
    }

    private TaskLoader payTask;
    public TaskLoader getPayTask(){
        if (payTask == null){
            payTask = new TaskLoader<KSConsumeEntity>() {
                private ConsumeCallback createCallback(){
                    return new ConsumeCallback() {
                        @Override
                        public void finish(ResponseHolder<KSConsumeEntity> responseHolder) {
                            Logger.log(TAG,"pay status:"+responseHolder.getCode());
                            if (fragmentRef.get() == null ){
                                return;
                            }
                            ConsumeFragment fragment = fragmentRef.get();
                            // Resources come from the host activity for the QR error message
                            // below.
                            Resources resources = fragment.getViewHolder().getHostActivity().getResources();

                            // Codes 0 and 6 both count as accepted. A QR order is accepted only if
                            // a code can be extracted from the server's consume in the response.
                            // Otherwise the message is swapped and the order falls through to
                            // onFailure.
                            if (responseHolder.getCode() == 0
                                    || responseHolder.getCode() == 6){
                                // a QR pay order must carry a usable QR code
                                if (!fragment.getConsumeData().isQrPayType() || QrCodeChecker.extractQrCode(responseHolder.getData()) != null){
                                    onSuccess(responseHolder);
                                    return;
                                }
                                // The replaced message is what onFailure shows, because codes 0
                                // and 6 are not among the codes that switch to the description.
                                responseHolder.setMessage(resources.getString(ResourceUtil.getStringId(fragment.getViewHolder().getHostActivity(),
                                        "nox_error_qrcode_illegal")));
                            }
                            // Any code other than 0 or 6 arrives here with the server's own
                            // message.
                            onFailure(responseHolder);
                        }
                    };
                }

                @Override
                public void load() {
                    ConsumeFragment fragment = fragmentRef.get();
                    // onStart shows the paying dialog before the request. It is dismissed either
                    // in onFailure or in the success dialog's confirm handler.
                    onStart();

                    Logger.log(TAG,"getKsConsumeEntity="+fragment.getConsumeData().getConsume()
                            +",getKsBalanceEntity="+fragment.getConsumeData().getBalance()
                            +",getKsAppUserExclusiveEntity="+fragment.getConsumeData().getExclusive());
                    // The balance and exclusive entities are sent as currently held. Either is
                    // still null if its loader has never succeeded.
                    paymentContext.pay(fragment.getViewHolder().getHostActivity(),
                            fragment.getConsumeData().getConsume(),fragment.getConsumeData().getBalance(),
                            fragment.getConsumeData().getExclusive(),createCallback());
                }

                public void onSuccess(final ResponseHolder<KSConsumeEntity> responseHolder) {
                    ConsumeFragment fragment = fragmentRef.get();
                    // The server's consume replaces the local one, so the pay-type checks in the
                    // confirm handler read the response's pay type.
                    fragment.getConsumeData().setConsume(responseHolder.getData());
                    //成功后展示
                    fragment.getDialogHelper().showSuccess(new ConsumeActionListener() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onConfirm() {
                            ConsumeFragment fragment = fragmentRef.get();

                            // QR types are checked first, then type 27, and every other type goes
                            // to the success page. Each page receives remainCoin, which holds
                            // whatever computeRemainCoin last stored.
                            if (fragment.getConsumeData().isQrPayType()){
                                //进入扫码页面
                                Logger.log(TAG,"进入扫码页面");
                                QrPaymentController.create(fragment.getViewHolder().getHostActivity())
                                        .showQrPayment(fragment.getConsumeData().getConsume(),fragment.getConsumeData().getRemainCoin());

                            }else if (fragment.getConsumeData().isWechatPayType()){
                                Logger.log(TAG,"进入微信支付页面");
                                PayParams payParams = PayParams.create(fragment.getViewHolder().getHostActivity());
                                fragment.setKeepAlive(true);
                                fragment.setPendingPage(payParams.getPage());
                                payParams.show(fragment.getConsumeData().getConsume(),fragment.getConsumeData().getRemainCoin());
                            }else{
                                Logger.log(TAG,"进入支付成功页面");
                                PaySuccessPage.create(fragment.getViewHolder().getHostActivity())
                                        .show(fragment.getConsumeData().getRemainCoin(),fragment.getConsumeData().getConsume());
                            }

                            // After the page is opened, the dialog is dismissed and the activity
                            // receives the same response holder that onSuccess was given.
                            fragment.getDialogHelper().dismiss();
                            fragment.getViewHolder().getHostActivity().onPayResult(responseHolder);
                        }
                    });
                }

                public void onStart() {
                    ConsumeFragment fragment = fragmentRef.get();
                    Resources resources =  fragment.getViewHolder().getHostActivity().getResources();

                    fragment.getDialogHelper().showLoading(resources.getString(
                            ResourceUtil.getStringId(fragment.getViewHolder().getHostActivity(),"nox_msg_paying")
                    ));
                }

                public void onFailure(ResponseHolder<KSConsumeEntity> responseHolder) {
                    String msg;
                    // For codes 10162, 10163 and 10164 the response's description is shown. Every
                    // other failure, including the QR case above, shows the message.
                    if (responseHolder.getCode() != 10162
                            && responseHolder.getCode() != 10163
                            && responseHolder.getCode() != 10164){
                        msg = responseHolder.getMessage();
                    }else{
                        msg = responseHolder.getDescription();
                    }

                    fragmentRef.get().getDialogHelper().showMessage(msg);
                    // The activity receives the failed response as well, so it hears about every
                    // failed pay, not only confirmed successes.
                    fragmentRef.get().getDialogHelper().dismiss();
                    fragmentRef.get().getViewHolder().getHostActivity().onPayResult(responseHolder);
                }
            };
        }
        return payTask;
    }

}
