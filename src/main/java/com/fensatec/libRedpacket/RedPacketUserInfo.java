package com.fensatec.libRedpacket;

/**
 * The player's red-packet account, as the last server reply gave it. Amounts are in fen.
 */
public class RedPacketUserInfo {
    public boolean isBindWx = false;
    // 红包余额
    public long redPacket = 0L;
    // 累计提现
    public long cashOut = 0L;
    // 可提现
    public long canCashOut = 0L;
}
