/*
 * Holds the state of one consume screen: the order as a consume entity, the user's balance,
 * exclusive coin, voucher and discount lists, config and rebate, and how the amount is split
 * across payment sources. selectDiscount, selectVoucher and toggleExclusive keep at most one offer
 * key on the consume by clearing the other two. Deselecting also resets the paid amount to the
 * full order coin. The three compute methods must run in order, exclusive then balance then
 * remainder, because each reads the amounts the earlier ones stored.
 */
package com.telvovex.sdk.payment.ui.consume;

import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.common.cache.CacheManager;
import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.payment.WealthContext;
import com.nox.client.entity.KSAppActiveConsumeRebateEntity;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSBalanceEntity;
import com.nox.client.entity.KSConsumeEntity;

import java.io.Serializable;
import java.util.List;

public class ConsumeData implements Serializable {
    private static final String TAG = "com.telvovex.sdk.payment.ui.c.a";
    private KSBalanceEntity balance;
    private KSAppUserExclusiveEntity exclusive;
    private KSConsumeEntity consume;
    private List<KSAppActiveVoucherUserEntity> vouchers;
    private NoxConfigEntity config;
    private KSAppActiveConsumeRebateEntity rebate;
    /**
     * Position in discounts from the last selectDiscount call. It is stored even when negative, so
     * it only means something while the consume carries a discount key.
     */
    private int discountIndex;
    private int voucherIndex;
    private List<KSAppActiveDiscountUserEntity> discounts;
    /**
     * These three are set by the compute methods below and stay 0 until those methods run.
     */
    private long exclusiveUsed;
    private long balanceUsed;
    private long remainCoin;
    /**
     * Starts as INITIAL and changes only through setMode. isModeUsed treats NONE and NOT_USED as
     * unused.
     */
    private ConsumeMode mode = ConsumeMode.INITIAL;


    public KSBalanceEntity getBalance() {
        return balance;
    }

    public void selectDiscount(int discountIndex){
        // A negative index or an empty list is the deselect path. It drops only the discount key
        // and restores the paid amount to the full order coin, leaving the voucher and exclusive
        // keys as they are.
        if (discountIndex < 0 || discounts.size() <= 0){
            this.discountIndex = discountIndex;
            consume.setDisKey(null);
            consume.setPayedMoney(consume.getOrderCoin());
            return;
        }
        this.discountIndex = discountIndex;
        WealthContext wealthContext = (WealthContext)ServiceLocator.getService("wealth_context");
        // applyDiscount returns the consume to keep. It is stored before the other keys are
        // cleared, so the clearing acts on the returned entity.
        KSConsumeEntity entity = wealthContext.applyDiscount(consume, discounts.get(discountIndex));
        setConsume(entity);
        /**
         *other select type should reset
         */
        consume.setVoucherKey(null);
        consume.setExKey(null);
    }

    public void setConfig(NoxConfigEntity config) {
        this.config = config;
    }

    public void setMode(ConsumeMode mode) {
        this.mode = mode;
    }

    public void setRebate(KSAppActiveConsumeRebateEntity rebate) {
        this.rebate = rebate;
    }

    public void setExclusive(KSAppUserExclusiveEntity exclusive) {
        this.exclusive = exclusive;
    }

    public void setBalance(KSBalanceEntity balance) {
        this.balance = balance;
        // A null balance is stored but not cached, so the cache keeps the last non-null balance.
        if (balance != null) {
            CacheManager.getInstance().put("CACHE_KEY_BALANCE",balance);
        }
    }

    public void setConsume(KSConsumeEntity consume) {
        this.consume = consume;
    }
    public void setVouchers(List<KSAppActiveVoucherUserEntity> vouchers) {
        this.vouchers = vouchers;
    }

    public void toggleExclusive(boolean useExclusive){
        // Turning exclusive off, or having no exclusive entity loaded, drops only the exclusive
        // key and leaves voucher and discount keys alone.
        if (exclusive == null || !useExclusive){
            consume.setExKey(null);
            consume.setPayedMoney(consume.getOrderCoin());
            return;
        }
        consume.setExKey(exclusive.getExKey());
        // The paid amount stays at the full order coin here. The exclusive share is worked out
        // later by computeExclusiveUsed.
        consume.setPayedMoney(consume.getOrderCoin());
        /**
         *other select type should reset
         */
        consume.setVoucherKey(null);
        consume.setDisKey(null);
    }
    public KSConsumeEntity getConsume() {
        return consume;
    }

    public void selectVoucher(int voucherIndex) {
        // Same deselect path as selectDiscount, acting on the voucher key only.
        if (voucherIndex < 0 || vouchers.size() <= 0) {
            this.voucherIndex = voucherIndex;
            consume.setVoucherKey(null);
            consume.setPayedMoney(consume.getOrderCoin());
            return;
        }
        this.voucherIndex = voucherIndex;
        WealthContext wealthContext = (WealthContext) ServiceLocator.getService("wealth_context");
        KSConsumeEntity entity = wealthContext.applyVoucher(consume, vouchers.get(voucherIndex));
        setConsume(entity);

        /**
         *other select type should reset
         */
        consume.setDisKey(null);
        consume.setExKey(null);
    }

    public void setDiscounts(List<KSAppActiveDiscountUserEntity> discounts) {
        this.discounts = discounts;
    }

    public boolean hasAvailable(ConsumeMode mode){
        switch (mode){
            case VOUCHER:
                if (vouchers != null && vouchers.size() > 0){
                    return true;
                }
                break;
            case DISCOUNT:
                if (discounts != null && discounts.size()>0){
                    return true;
                }
                break;
            case EXCLUSIVE:
                // A loaded exclusive entity with 0 coin does not count as available.
                if (exclusive!= null && exclusive.getExCoin()>0){
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public ConsumeMode getMode() {
        return mode;
    }

    public boolean isModeUsed(){
        // True for INITIAL, VOUCHER, DISCOUNT and EXCLUSIVE.
        return mode!= ConsumeMode.NOT_USED && mode != ConsumeMode.NONE;
    }

    public List<KSAppActiveVoucherUserEntity> getVouchers() {
        return vouchers;
    }

    public List<KSAppActiveDiscountUserEntity> getDiscounts() {
        return discounts;
    }

    public KSAppUserExclusiveEntity getExclusive() {
        return exclusive;
    }

    public NoxConfigEntity getConfig() {
        return config;
    }

    public KSAppActiveConsumeRebateEntity getRebate() {
        return rebate;
    }

    public int getDiscountIndex() {
        return discountIndex;
    }

    public int getVoucherIndex() {
        return voucherIndex;
    }

    public void computeExclusiveUsed(){
        // No consume, no exclusive entity, or no exclusive key on the consume all give 0.
        if (consume == null || exclusive == null || consume.getExKey() == null) {
            exclusiveUsed = 0;
            return;
        }
        if (exclusive.getExCoin() > 0){
            // The share is capped at the order coin. With an order coin of 500, an exclusive coin
            // of 300 gives 300 and an exclusive coin of 800 gives 500.
            exclusiveUsed = exclusive.getExCoin()>=consume.getOrderCoin()?consume.getOrderCoin():exclusive.getExCoin();
        }else{
            exclusiveUsed = 0;
        }
    }

    public void computeBalanceUsed(){
        if (balance == null || consume == null){
            balanceUsed = 0;
            return;
        }
        // The balance covers what remains of the paid amount after the exclusive share, up to the
        // balance held. With paid 500 and exclusive 300, a balance of 150 gives 150 and a balance
        // of 1000 gives 200.
        long afterExclusive = consume.getPayedMoney()-exclusiveUsed;
        balanceUsed = balance.getBalanceCoin() < afterExclusive?balance.getBalanceCoin():afterExclusive;
    }

    public void computeRemainCoin(){
        remainCoin = consume.getPayedMoney()-exclusiveUsed-balanceUsed;
        // Results below zero are clamped to 0. Continuing the example, 500 − 300 − 150 leaves 50,
        // and a balance of 1000 leaves 0.
        remainCoin = remainCoin<=0?0:remainCoin;
    }

    public long getExclusiveUsed() {
        return exclusiveUsed;
    }

    public long getBalanceUsed() {
        return balanceUsed;
    }

    public long getRemainCoin() {
        return remainCoin;
    }

    public boolean isQrPayType(){
        return  consume.getPayedType() == 25 || consume.getPayedType() == 26;
    }


    public boolean isWechatPayType(){
        return consume.getPayedType() == 27;
    }

    /**
     * The voucher whose key the consume carries, or null when none is chosen.
     */
    public KSAppActiveVoucherUserEntity getSelectedVoucher() {
        // The voucherIndex from the last selectVoucher call is used, so the list must not have
        // changed since that selection.
        return consume == null || consume.getVoucherKey() == null ? null : vouchers.get(voucherIndex);
    }

    /**
     * The discount whose key the consume carries, or null when none is chosen.
     */
    public KSAppActiveDiscountUserEntity getSelectedDiscount() {
        return consume == null || consume.getDisKey() == null ? null : discounts.get(discountIndex);
    }

    /**
     * The key the consume carries for the mode's offer, or null when that offer is not chosen.
     */
    public String getSelection(ConsumeMode mode) {
        switch (mode) {
            case VOUCHER:
                return consume.getVoucherKey();
            case DISCOUNT:
                return consume.getDisKey();
            case EXCLUSIVE:
                return consume.getExKey();
            default:
                return null;
        }
    }

    public boolean hasRebateRule(){
        // A rule counts only when it is non-null and non-empty.
        return rebate!= null && rebate.getRule()!= null && rebate.getRule().length()>0;
    }

    public enum ConsumeMode{
        INITIAL,
        VOUCHER,
        DISCOUNT,
        EXCLUSIVE,
        NONE,
        NOT_USED

    }
}
