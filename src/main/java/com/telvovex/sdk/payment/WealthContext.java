/*
 * Reaches the user's wallet on the Nox server: coin balance, exclusive coins and their log,
 * discounts, vouchers, messages and the coin deal log. Each public query builds an input value
 * (often a KSCommonEntity with page, pageSize and filter params from pageOf) and hands it, with a
 * task from one of the static factories, to execute, which reports to the callback. Each task's
 * request reads those params back and calls NoxServer with the access token. applyDiscount and
 * applyVoucher work locally on a copy of an order. The deal log is the only shared state: dealList
 * fills deals, and queryDealLog pages through it afterwards, so dealList must run first.
 */
package com.telvovex.sdk.payment;

import com.nox.client.entity.KSAppActiveDiscountUserEntity;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.nox.client.entity.KSAppMsgEntity;
import com.nox.client.entity.KSAppMsgUcEntity;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSAppUserExclusiveLogEntity;
import com.nox.client.entity.KSBalanceEntity;
import com.nox.client.entity.KSBaseEntity;
import com.nox.client.entity.KSCommonEntity;
import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSDealLogEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.common.context.SdkContext;
import com.telvovex.sdk.common.http.Response;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.task.NetworkTask;
import com.telvovex.sdk.payment.callback.AppMsgCallback;
import com.telvovex.sdk.payment.callback.AppMsgSyncCallback;
import com.telvovex.sdk.payment.callback.BalanceCallback;
import com.telvovex.sdk.payment.callback.DealLogCallback;
import com.telvovex.sdk.payment.callback.DiscountCallback;
import com.telvovex.sdk.payment.callback.ExclusiveCallback;
import com.telvovex.sdk.payment.callback.ExclusiveLogCallback;
import com.telvovex.sdk.payment.callback.VoucherCallback;
import com.telvovex.sdk.payment.model.PageQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's wealth: coin balance, exclusive coins, discounts and vouchers, messages and the coin
 * deal log. Every call carries the user's token, so each runs as a network task through the
 * session. Page numbers start at 1.
 */
public class WealthContext extends SdkContext {
    /**
     * The deal log as last synced by dealList; queryDealLog pages through it.
     */
    private List<KSDealLogEntity> deals = new ArrayList<KSDealLogEntity>();

    public WealthContext(SdkContext parent) {
        super(parent);
    }

    public void getBalance(BalanceCallback callback) {
        // The balance task ignores its input value, so null is passed; the same holds for every
        // task here whose input type is KSBaseEntity.
        execute(balanceTask(this), null, callback);
    }

    public void exclusiveBalanceList(ExclusiveCallback callback) {
        execute(exclusiveListTask(this), null, callback);
    }

    /**
     * The exclusive coins of this game (0 coins when there are none).
     */
    public void getExclusiveBalance(ExclusiveCallback callback) {
        // Unlike exclusiveBalanceList, this task also sends the context's app id, so only this
        // game's exclusive coins come back.
        execute(exclusiveBalanceTask(this), null, callback);
    }

    public void selectWallet(KSAppUserExclusiveEntity wallet) {
        // Only the wallet's exKey reaches the server. With no callback, the caller never hears the
        // result. The wallet must not be null, since the task reads its key.
        execute(selectWalletTask(this), wallet, null);
    }

    public void exclusiveDealLog(String exKey, int pageSize, int page, ExclusiveLogCallback callback) {
        // The page query is extended with exKey, which exclusiveLogTask reads back under the same
        // key name.
        KSCommonEntity query = pageOf(page, pageSize);
        query.setParams("exKey", exKey);
        execute(exclusiveLogTask(this), query, callback);
    }

    public void getShowDiscountList(int page, int pageSize, DiscountCallback callback) {
        KSCommonEntity query = pageOf(page, pageSize);
        // The usable flag is all that separates this list from getHistoryDiscountList; both run
        // the same discountTask.
        query.setParams("usable", Boolean.TRUE);
        execute(discountTask(this), query, callback);
    }

    public void getHistoryDiscountList(int page, int pageSize, DiscountCallback callback) {
        KSCommonEntity query = pageOf(page, pageSize);
        query.setParams("usable", Boolean.FALSE);
        execute(discountTask(this), query, callback);
    }

    /**
     * The discounts that can be used on this order.
     */
    public void getLivingDiscountList(KSConsumeEntity consume, DiscountCallback callback) {
        // Asks for page 1 with Integer.MAX_VALUE as the page size, so all usable discounts come
        // back in one answer through getShowDiscountList.
        getShowDiscountList(1, Integer.MAX_VALUE, callback);
    }

    public void getMyVoucherList(int page, int pageSize, VoucherCallback callback) {
        // Vouchers have no usable filter: the query carries only paging.
        execute(voucherTask(this), pageOf(page, pageSize), callback);
    }

    /**
     * The vouchers that can be used on this order.
     */
    public void getLivingVoucherList(KSConsumeEntity consume, VoucherCallback callback) {
        // Uses the same one-page request as getLivingDiscountList, here through getMyVoucherList.
        getMyVoucherList(1, Integer.MAX_VALUE, callback);
    }

    public void selectVoucher(KSAppActiveVoucherUserEntity voucher) {
        // Only the voucher's key is sent, and no callback is given.
        execute(selectVoucherTask(this), voucher, null);
    }

    /**
     * A copy of the order to pay the discount's share of the order coins (rounded down), with the
     * discount's key.
     */
    public KSConsumeEntity applyDiscount(KSConsumeEntity consume, KSAppActiveDiscountUserEntity discount) {
        // The listed fields are copied first, so the caller's order is left as it was.
        KSConsumeEntity applied = copy(consume);
        // Pays the discount percent of the order coins: 200 coins at 85 gives 200*85/100 = 170,
        // and 199 coins at 85 gives 16915/100 = 169. The base is always getOrderCoin, never an
        // earlier payedMoney. So applying a voucher to this result replaces this price rather than
        // stacking on it, while the copy still carries the disKey.
        applied.setPayedMoney(consume.getOrderCoin() * discount.getDiscount() / 100);
        applied.setDisKey(discount.getDisKey());
        return applied;
    }

    /**
     * A copy of the order to pay the order coins less the voucher's coins (not below 0), with the
     * voucher's key.
     */
    public KSConsumeEntity applyVoucher(KSConsumeEntity consume, KSAppActiveVoucherUserEntity voucher) {
        KSConsumeEntity applied = copy(consume);
        // Math.max stops the price at 0: a 100-coin order with a 30-coin voucher pays 70, and with
        // a 150-coin voucher pays 0, not -50.
        applied.setPayedMoney(Math.max(0L, consume.getOrderCoin() - voucher.getVoucherCoin()));
        applied.setVoucherKey(voucher.getVoucherKey());
        return applied;
    }

    public void appMsgList(int page, int pageSize, AppMsgCallback callback) {
        // Messages are asked for with paging only.
        execute(messageTask(this), pageOf(page, pageSize), callback);
    }

    public void readAppMsg(List<KSAppMsgEntity> messages, AppMsgCallback callback) {
        KSCommonEntity read = new KSCommonEntity();
        List<String> ids = new ArrayList<String>();
        // Ids are collected in list order; an empty list sends an empty msgIds list.
        for (KSAppMsgEntity message : messages) {
            ids.add(message.getMsgId());
        }
        read.setParams("msgIds", ids);
        execute(readMessageTask(this), read, callback);
    }

    /**
     * The unread counts by business type; the callback may be null.
     */
    public void syncAppMsgUcList(AppMsgSyncCallback callback) {
        execute(unreadCountTask(this), null, callback);
    }

    /**
     * Syncs the whole deal log from the server and keeps it for queryDealLog.
     */
    public void dealList(final DealLogCallback callback) {
        // The caller's callback is wrapped so that the cache is updated before the caller sees the
        // response.
        execute(dealTask(this), null, new DealLogCallback() {
            @Override
            public void finish(ResponseHolder<KSDealLogEntity> response) {
                // Only code 0 replaces the cache. On any other code the deals of the last good
                // sync stay, and queryDealLog keeps answering from them.
                if (response.getCode() == 0) {
                    // A new ArrayList is made so the cache is its own list rather than the
                    // response's.
                    deals = new ArrayList<KSDealLogEntity>(response.getDataList());
                }
                // Called on success and failure alike, after the cache update, so the callback may
                // call queryDealLog at once. The callback must be non-null, since it is called
                // unconditionally.
                callback.finish(response);
            }
        });
    }

    /**
     * Answers the query's page of the deal log kept by the last dealList.
     */
    public PageQuery<KSDealLogEntity> queryDealLog(PageQuery<?> query) {
        PageQuery<KSDealLogEntity> answer = new PageQuery<KSDealLogEntity>();
        // The answer echoes the requested page and size, even when no item falls in that range.
        answer.setPage(query.getPage());
        answer.setPageSize(query.getPageSize());
        // This is the first index of the page: page 3 of size 10 starts at 20. Page 0 or below
        // gives a negative start, which max turns into 0, so it is answered like page 1.
        int from = Math.max(0, (query.getPage() - 1) * query.getPageSize());
        // Stops at the end of the cache or after pageSize items: with 25 deals, page 3 of size 10
        // yields indexes 20 to 24, and page 4 yields none.
        for (int i = from; i < deals.size() && i < from + query.getPageSize(); i++) {
            answer.getItems().add(deals.get(i));
        }
        return answer;
    }

    /**
     * Stores page and pageSize, boxed as Integer, under the keys that page() and pageSize() read
     * back.
     */
    private static KSCommonEntity pageOf(int page, int pageSize) {
        KSCommonEntity query = new KSCommonEntity();
        query.setParams("page", page);
        query.setParams("pageSize", pageSize);
        return query;
    }

    /**
     * Casts and unboxes, so the query must hold an Integer under "page"; every paged task gets one
     * from pageOf.
     */
    private static int page(KSCommonEntity query) {
        return (Integer) query.getParams("page");
    }

    private static int pageSize(KSCommonEntity query) {
        return (Integer) query.getParams("pageSize");
    }

    /**
     * Copies the ten order fields one by one into a new entity; any field not listed here is left
     * at its default on the copy.
     */
    private static KSConsumeEntity copy(KSConsumeEntity consume) {
        KSConsumeEntity copy = new KSConsumeEntity();
        copy.setOrderId(consume.getOrderId());
        copy.setProductName(consume.getProductName());
        copy.setOrderCoin(consume.getOrderCoin());
        copy.setPayedMoney(consume.getPayedMoney());
        copy.setPayedType(consume.getPayedType());
        copy.setExKey(consume.getExKey());
        copy.setDisKey(consume.getDisKey());
        copy.setVoucherKey(consume.getVoucherKey());
        copy.setQrCode(consume.getQrCode());
        copy.setPayUrl(consume.getPayUrl());
        return copy;
    }

    // ---- network tasks (static factories, so the session can retry them) ----

    public static NetworkTask<KSBaseEntity, KSBalanceEntity> balanceTask(SdkContext context) {
        // Every factory returns an anonymous NetworkTask named by this class and by the factory's
        // own method name. Its request calls NoxServer with the task's access token. The input
        // type is KSBaseEntity wherever the request ignores its value.
        return new NetworkTask<KSBaseEntity, KSBalanceEntity>(WealthContext.class, "balanceTask", context) {
            @Override
            protected Response<KSBalanceEntity> request(KSBaseEntity value) {
                return NoxServer.getInstance().balance(getAccessToken());
            }
        };
    }

    public static NetworkTask<KSBaseEntity, KSAppUserExclusiveEntity> exclusiveListTask(SdkContext context) {
        return new NetworkTask<KSBaseEntity, KSAppUserExclusiveEntity>(WealthContext.class, "exclusiveListTask", context) {
            @Override
            protected Response<KSAppUserExclusiveEntity> request(KSBaseEntity value) {
                return NoxServer.getInstance().exclusiveList(getAccessToken());
            }
        };
    }

    public static NetworkTask<KSBaseEntity, KSAppUserExclusiveEntity> exclusiveBalanceTask(SdkContext context) {
        return new NetworkTask<KSBaseEntity, KSAppUserExclusiveEntity>(WealthContext.class, "exclusiveBalanceTask", context) {
            @Override
            protected Response<KSAppUserExclusiveEntity> request(KSBaseEntity value) {
                // The app id comes from the context given to the factory, and the token from the
                // task.
                return NoxServer.getInstance().exclusiveOfApp(getAccessToken(), context.getAppId());
            }
        };
    }

    public static NetworkTask<KSAppUserExclusiveEntity, KSAppUserExclusiveEntity> selectWalletTask(SdkContext context) {
        return new NetworkTask<KSAppUserExclusiveEntity, KSAppUserExclusiveEntity>(WealthContext.class, "selectWalletTask", context) {
            @Override
            protected Response<KSAppUserExclusiveEntity> request(KSAppUserExclusiveEntity value) {
                // value is the wallet handed to selectWallet.
                return NoxServer.getInstance().selectWallet(getAccessToken(), value.getExKey());
            }
        };
    }

    public static NetworkTask<KSCommonEntity, KSAppUserExclusiveLogEntity> exclusiveLogTask(SdkContext context) {
        return new NetworkTask<KSCommonEntity, KSAppUserExclusiveLogEntity>(WealthContext.class, "exclusiveLogTask", context) {
            @Override
            protected Response<KSAppUserExclusiveLogEntity> request(KSCommonEntity value) {
                // Reads back exKey, page and pageSize as set by exclusiveDealLog.
                return NoxServer.getInstance().exclusiveLog(getAccessToken(), (String) value.getParams("exKey"), page(value), pageSize(value));
            }
        };
    }

    public static NetworkTask<KSCommonEntity, KSAppActiveDiscountUserEntity> discountTask(SdkContext context) {
        return new NetworkTask<KSCommonEntity, KSAppActiveDiscountUserEntity>(WealthContext.class, "discountTask", context) {
            @Override
            protected Response<KSAppActiveDiscountUserEntity> request(KSCommonEntity value) {
                // The usable flag set by the caller picks current or history discounts.
                return NoxServer.getInstance().discounts(getAccessToken(), (Boolean) value.getParams("usable"), page(value), pageSize(value));
            }
        };
    }

    public static NetworkTask<KSCommonEntity, KSAppActiveVoucherUserEntity> voucherTask(SdkContext context) {
        return new NetworkTask<KSCommonEntity, KSAppActiveVoucherUserEntity>(WealthContext.class, "voucherTask", context) {
            @Override
            protected Response<KSAppActiveVoucherUserEntity> request(KSCommonEntity value) {
                return NoxServer.getInstance().vouchers(getAccessToken(), page(value), pageSize(value));
            }
        };
    }

    public static NetworkTask<KSAppActiveVoucherUserEntity, KSAppActiveVoucherUserEntity> selectVoucherTask(SdkContext context) {
        return new NetworkTask<KSAppActiveVoucherUserEntity, KSAppActiveVoucherUserEntity>(WealthContext.class, "selectVoucherTask", context) {
            @Override
            protected Response<KSAppActiveVoucherUserEntity> request(KSAppActiveVoucherUserEntity value) {
                return NoxServer.getInstance().selectVoucher(getAccessToken(), value.getVoucherKey());
            }
        };
    }

    public static NetworkTask<KSCommonEntity, KSAppMsgEntity> messageTask(SdkContext context) {
        return new NetworkTask<KSCommonEntity, KSAppMsgEntity>(WealthContext.class, "messageTask", context) {
            @Override
            protected Response<KSAppMsgEntity> request(KSCommonEntity value) {
                return NoxServer.getInstance().messages(getAccessToken(), page(value), pageSize(value));
            }
        };
    }

    public static NetworkTask<KSCommonEntity, KSAppMsgEntity> readMessageTask(SdkContext context) {
        return new NetworkTask<KSCommonEntity, KSAppMsgEntity>(WealthContext.class, "readMessageTask", context) {
            @Override
            @SuppressWarnings("unchecked")
            protected Response<KSAppMsgEntity> request(KSCommonEntity value) {
                // The unchecked cast matches the List<String> that readAppMsg stores under msgIds.
                return NoxServer.getInstance().readMessages(getAccessToken(), (List<String>) value.getParams("msgIds"));
            }
        };
    }

    public static NetworkTask<KSBaseEntity, KSAppMsgUcEntity> unreadCountTask(SdkContext context) {
        return new NetworkTask<KSBaseEntity, KSAppMsgUcEntity>(WealthContext.class, "unreadCountTask", context) {
            @Override
            protected Response<KSAppMsgUcEntity> request(KSBaseEntity value) {
                return NoxServer.getInstance().unreadCounts(getAccessToken());
            }
        };
    }

    public static NetworkTask<KSBaseEntity, KSDealLogEntity> dealTask(SdkContext context) {
        return new NetworkTask<KSBaseEntity, KSDealLogEntity>(WealthContext.class, "dealTask", context) {
            @Override
            protected Response<KSDealLogEntity> request(KSBaseEntity value) {
                // The deal log comes back whole, with no paging, which is why dealList keeps it
                // and queryDealLog pages it locally.
                return NoxServer.getInstance().deals(getAccessToken());
            }
        };
    }
}
