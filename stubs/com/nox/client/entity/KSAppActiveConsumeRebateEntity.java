package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's KSAppActiveConsumeRebateEntity: the rebate rule of consumption. Plain data, called members only.
 */
public class KSAppActiveConsumeRebateEntity extends KSBaseEntity {
    private String rule;

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }
}
