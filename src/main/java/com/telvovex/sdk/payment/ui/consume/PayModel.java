/*
 * A plain holder with no logic: each setter stores a value that the page reads back unchanged.
 * PayParams.show fills consume, remainCoin and url from the paid order before the web view opens.
 * remainCoin is a long count of coins, and countdown is an int that stays 0 until it is set.
 */
package com.telvovex.sdk.payment.ui.consume;

import com.nox.client.entity.KSConsumeEntity;

/**
 * What a page that waits for an outside (QR or H5) payment holds: the paid consume, the coins the
 * outside payment covers (what ConsumeData counts as remaining), the H5 pay URL and the seconds
 * left of the paying prompt.
 */
public class PayModel {
    private KSConsumeEntity consume;
    private long remainCoin;
    private String url;
    private int countdown;

    public KSConsumeEntity getConsume() {
        return consume;
    }

    public void setConsume(KSConsumeEntity consume) {
        this.consume = consume;
    }

    public long getRemainCoin() {
        return remainCoin;
    }

    public void setRemainCoin(long remainCoin) {
        this.remainCoin = remainCoin;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }
}
