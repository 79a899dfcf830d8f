/*
 * Plain holder for one bill line: when it happened, what it was and the coin change. It is filled
 * only through setters.
 */
package com.ixvavan.readbook.bean;

/**
 * 账单明细 (GetDetailBillListAsync): coin is the change of the balance, negative when spent.
 */
public class BillInfo {
    private int id;
    private String datetime;
    private String content;
    /**
     * A double, so fractional coin changes are kept as they are.
     */
    private double coin;

    public void setId(int id) {
        this.id = id;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getCoin() {
        return coin;
    }

    public void setCoin(double coin) {
        this.coin = coin;
    }
}
