/*
 * The payment method screen: it shows the current order's amount from FNOrderResult and starts a
 * WeChat or Alipay order for it, recording the chosen method on the same FNOrderResult. Closing by
 * the close icon, by back or through onClose cancels the order through FNOrderMgr. The live
 * instance is kept in a static field so that close() can dismiss the screen from elsewhere.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatec.FNContext;
import com.fensatec.pay.FNOrderMgr;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.util.ResourceUtil;

public class FNPayActivity extends Activity {

    private static String Tag = FNPayActivity.class.getSimpleName();
    static FNPayActivity instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Tag,"onCreate");

        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_pay"));

        instance = this;
        ImageView close = (ImageView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "zhifu_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(Tag,"close clicked");
                FNPayActivity.this.finish();
                payCanceled();
            }
        });

        TextView txt = (TextView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "zhifu_price"));

        try {
            // The amount is read as hundredths: the last two digits become decimals, and trailing
            // zero decimals are dropped.
            String price = FNOrderResult.getInstance().info.Amount + "";

            Log.d(Tag,price+","+price.length());

            String priceInt = "0";
            // Amounts below 100 have no whole part and show 0 before the point.
            if(price.length() > 2){
                priceInt = price.substring(0,(price.length() - 2));
            }
            String priceFl1 = "";
            String priceFl2= "";
            if (price.length()==1){
                // 单位数金额：十分位为 0
                priceFl1 = "0";
                priceFl2 = price;
            }else{
                priceFl1 = price.substring(price.length() - 2, price.length() - 1);
                priceFl2 = price.substring(price.length() - 1, price.length());
            }

            String priceAll = priceInt;
            // Traced: 1990 gives 19.9, 100 gives 1, 50 gives 0.5 and 5 gives 0.05.
            if ("0".equals(priceFl2)) {
                if(!"0".equals(priceFl1)) {
                    priceAll = priceAll + "." + priceFl1;
                }
            } else {
                priceAll = priceAll + "." + priceFl1 + priceFl2;
            }
            txt.setText(priceAll);

            Log.d(Tag, "price:" + priceAll);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onWeixinPay(View view) {
        Log.d(Tag,"weixin close clicked");
        // The method is recorded before the order starts; this screen stays open.
        FNOrderResult.getInstance().payMethod = "wechat";
        WeiXinPlugin.getInstance().init(FNContext.getInstance().getGameActivity());
        WeiXinPlugin.getInstance().order("APP");
    }

    public void onAliPay(View view) {
        Log.d(Tag,"ali close clicked");
        FNOrderResult.getInstance().payMethod = "alipay";
        Alipay.getInstance().order();
    }

    @Override
    public void finish() {
        instance = null;
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void payCanceled(){
        FNOrderMgr.Cancel();
    }

    public static void close() {
        if (instance != null) {
            instance.finish();
        }
    }

    public void onClose(View view) {
        FNPayActivity.close();
        FNOrderMgr.Cancel();
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen, and then the order is cancelled, the same as with the close
        // icon.
        super.onBackPressed();
        Log.d(Tag,"onBackPressed");
        payCanceled();
    }
}
