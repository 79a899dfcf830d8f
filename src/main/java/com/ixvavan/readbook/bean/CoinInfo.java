/*
 * Plain holder for one top-up option, filled only through setters.
 */
package com.ixvavan.readbook.bean;

/**
 * 充值套餐 (the "charge" list of /user/coin): coins bought for price yuan; select marks the chosen one.
 */
public class CoinInfo {
    private int id;
    private double coin;
    private double price;
    /**
     * select is local state, not server data. Nothing in this class keeps a single option
     * selected, so the caller clears the others.
     */
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getCoin() {
        return coin;
    }

    public void setCoin(double coin) {
        this.coin = coin;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
