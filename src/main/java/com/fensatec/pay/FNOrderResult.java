package com.fensatec.pay;

/**
 * The pay in progress. One pay at a time: canPay is false from startNewPay until FNOrderMgr
 * reports its outcome.
 */
public class FNOrderResult {
    static final String STATUS_ORDERED = "ordered";
    static final String STATUS_SUCCESS = "success";
    static final String STATUS_FAIL = "fail";
    static final String STATUS_CANCEL = "cancel";

    private static FNOrderResult smInstance = new FNOrderResult();

    public FNOrderInfo info;
    public String orderid;
    public String payId;
    public String payMethod;
    public String status;
    private boolean isPaying = false;

    public static FNOrderResult getInstance() {
        return smInstance;
    }

    public synchronized boolean canPay() {
        return !isPaying;
    }

    public synchronized void startNewPay(FNOrderInfo orderInfo) {
        info = orderInfo;
        orderid = null;
        payId = null;
        payMethod = null;
        status = null;
        isPaying = true;
    }

    /**
     * Called by FNOrderMgr with each outcome; only "ordered" keeps the pay going.
     */
    synchronized void setStatus(String newStatus) {
        status = newStatus;
        isPaying = STATUS_ORDERED.equals(newStatus);
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    @Override
    public String toString() {
        return "info:{" + info + "}, orderid:" + orderid + ", payId:" + payId + ", payMethod:" + payMethod + ", status:" + status;
    }
}
