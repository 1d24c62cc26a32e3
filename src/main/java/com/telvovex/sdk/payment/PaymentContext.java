/*
 * Wraps the payment calls: each public method records what it needs, builds a NetworkTask from a
 * static factory and passes it, with its input and callback, to the inherited execute. pay and
 * bindPayResult keep the order in pending, so a later cancel() can send it to the server's cancel
 * call, and cancel then forgets it. getMyOrderList packs its paging values into a KSCommonEntity,
 * which orderTask unpacks.
 */
package com.telvovex.sdk.payment;

import android.app.Activity;

import com.nox.client.entity.KSAppActiveConsumeRebateEntity;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSBalanceEntity;
import com.nox.client.entity.KSBaseEntity;
import com.nox.client.entity.KSCommonEntity;
import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSMyOrderEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.common.context.SdkContext;
import com.telvovex.sdk.common.http.Response;
import com.telvovex.sdk.common.response.ResponseListener;
import com.telvovex.sdk.common.task.NetworkTask;
import com.telvovex.sdk.payment.callback.ConsumeCallback;
import com.telvovex.sdk.payment.callback.RebateCallback;

/**
 * In-game payment: opening an order, paying it, waiting for an outside (QR or H5) payment, and the
 * user's orders. Every call carries the user's token, so each runs as a network task through the
 * session.
 */
public class PaymentContext extends SdkContext {
    /**
     * The order being paid, which cancel() gives up.
     */
    private KSConsumeEntity pending;

    public PaymentContext(SdkContext parent) {
        super(parent);
    }

    public void createConsume(KSConsumeEntity consume, ConsumeCallback callback) {
        // Creating an order does not set pending, so cancel() before pay or bindPayResult sends
        // nothing.
        execute(createConsumeTask(this), consume, callback);
    }

    public void getConsumeRebateConfig(RebateCallback callback) {
        // The rebate rule request takes no input; null is passed and the task adds the token.
        execute(rebateTask(this), null, callback);
    }

    /**
     * Pays the order as its chosen offer left it. The server charges exclusive coins and balance
     * itself, so the held balance and exclusive coins are not sent.
     */
    public void pay(Activity activity, KSConsumeEntity consume, KSBalanceEntity balance,
                    KSAppUserExclusiveEntity exclusive, ConsumeCallback callback) {
        // pending is set before the request starts, so cancel() knows this order whatever the
        // payment's answer is.
        pending = consume;
        execute(payTask(this), consume, callback);
    }

    /**
     * Asks whether the outside payment of the order has arrived.
     */
    public void bindPayResult(KSConsumeEntity consume, ConsumeCallback callback) {
        // The order replaces any earlier pending one, so only the latest order can be cancelled.
        pending = consume;
        execute(payResultTask(this), consume, callback);
    }

    public void cancel() {
        if (pending != null) {
            // The cancel is sent with no callback, so its answer is not reported; pending is
            // cleared right after, so a second cancel() does nothing.
            execute(cancelTask(this), pending, null);
            pending = null;
        }
    }

    public void getMyOrderList(int page, int pageSize, ResponseListener<KSMyOrderEntity> callback) {
        KSCommonEntity query = new KSCommonEntity();
        // page and pageSize are stored as boxed Integer params, which orderTask casts back; e.g.
        // page 2 of size 20 is sent as those two values.
        query.setParams("page", page);
        query.setParams("pageSize", pageSize);
        execute(orderTask(this), query, callback);
    }

    // ---- network tasks (static factories, so the session can retry them) ----

    public static NetworkTask<KSConsumeEntity, KSConsumeEntity> createConsumeTask(SdkContext context) {
        return new NetworkTask<KSConsumeEntity, KSConsumeEntity>(PaymentContext.class, "createConsumeTask", context) {
            @Override
            protected Response<KSConsumeEntity> request(KSConsumeEntity value) {
                // The caller's order is sent whole, together with the token read at request time.
                return NoxServer.getInstance().createConsume(getAccessToken(), value);
            }
        };
    }

    public static NetworkTask<KSBaseEntity, KSAppActiveConsumeRebateEntity> rebateTask(SdkContext context) {
        return new NetworkTask<KSBaseEntity, KSAppActiveConsumeRebateEntity>(PaymentContext.class, "rebateTask", context) {
            @Override
            protected Response<KSAppActiveConsumeRebateEntity> request(KSBaseEntity value) {
                return NoxServer.getInstance().rebateRule(getAccessToken());
            }
        };
    }

    public static NetworkTask<KSConsumeEntity, KSConsumeEntity> payTask(SdkContext context) {
        return new NetworkTask<KSConsumeEntity, KSConsumeEntity>(PaymentContext.class, "payTask", context) {
            @Override
            protected Response<KSConsumeEntity> request(KSConsumeEntity value) {
                return NoxServer.getInstance().pay(getAccessToken(), value);
            }
        };
    }

    public static NetworkTask<KSConsumeEntity, KSConsumeEntity> payResultTask(SdkContext context) {
        return new NetworkTask<KSConsumeEntity, KSConsumeEntity>(PaymentContext.class, "payResultTask", context) {
            @Override
            protected Response<KSConsumeEntity> request(KSConsumeEntity value) {
                // Each call sends one check, and nothing in this class repeats it.
                return NoxServer.getInstance().payResult(getAccessToken(), value);
            }
        };
    }

    public static NetworkTask<KSConsumeEntity, KSConsumeEntity> cancelTask(SdkContext context) {
        return new NetworkTask<KSConsumeEntity, KSConsumeEntity>(PaymentContext.class, "cancelTask", context) {
            @Override
            protected Response<KSConsumeEntity> request(KSConsumeEntity value) {
                return NoxServer.getInstance().cancel(getAccessToken(), value);
            }
        };
    }

    public static NetworkTask<KSCommonEntity, KSMyOrderEntity> orderTask(SdkContext context) {
        return new NetworkTask<KSCommonEntity, KSMyOrderEntity>(PaymentContext.class, "orderTask", context) {
            @Override
            protected Response<KSMyOrderEntity> request(KSCommonEntity value) {
                // The casts to Integer rely on getMyOrderList having stored both params as ints,
                // which autoboxing turned into Integer.
                return NoxServer.getInstance().orders(getAccessToken(), (Integer) value.getParams("page"), (Integer) value.getParams("pageSize"));
            }
        };
    }
}
