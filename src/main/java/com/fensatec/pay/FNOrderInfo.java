/*
 * Holds one order the game asks to pay for; FNOrderResult.startNewPay keeps it as the pay in
 * progress, and toString formats every field for logs.
 */
package com.fensatec.pay;

/**
 * 订单信息
 */
public class FNOrderInfo {
    public String Pid;                          // 商品ID
    /**
     * Amount is in fen, so 600 means 6.00 yuan; toString prints the raw integer through %d.
     */
    public int Amount;                          // 金额, 分
    public String Params;                       // 透传参数
    public String Title;                        // 商品标题
    public String Desc;                         // 商品描述
    public String ModelId;                      // 计费点位ID
    public String ContentType;                  // 商品类型

    public FNOrderInfo(String pid, int amount, String params, String title, String desc, String modelId, String contentType) {
        Pid = pid;
        Amount = amount;
        Params = params;
        Title = title;
        Desc = desc;
        ModelId = modelId;
        ContentType = contentType;
    }

    @Override
    public String toString() {
        return String.format("Pid:%s, Amount:%d, Params:%s, Title:%s, Desc:%s, ModelId:%s, ContentType:%s",
                Pid, Amount, Params, Title, Desc, ModelId, ContentType);
    }
}
