package com.netease.android.cloudgame.plugin.export.data;

/** A recharge option as the server lists it. */
public class RechargeInfo {
    public String id;
    public String name;
    public String price;
}
