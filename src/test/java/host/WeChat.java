package host;

import android.app.Application;
import android.content.Intent;

import com.fensatec.libweixinpay.WeiXinPlugin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.lang.reflect.Proxy;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * The WeChat app on the device, a stand-in (WeChat itself is not here): it takes the requests
 * that the app hands to WeChat's SDK, and answers the way WeChat delivers an answer, by starting
 * the app's entry activity, which receives the response. The rest of the SDK is the real one.
 * From the start, a pay is only ever answered as cancelled.
 */
public class WeChat {
    /** The requests the app handed to WeChat, in order. */
    public final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<>());
    private final Device device;
    private final SecureRandom random = new SecureRandom();
    /** The API level this WeChat reports; one that pays unless a test sets an older one. */
    public volatile int supportedApi = 0x28000000;
    /** How many requests had been sent when the player last answered one. */
    private int answered;

    WeChat(Device device) {
        this.device = device;
    }

    /** Puts WeChat on the device: the app's SDK sends its requests here, and finds a WeChat that pays. */
    void install() {
        WeiXinPlugin.getInstance().init(RuntimeEnvironment.getApplication());
        IWXAPI sdk = WeiXinPlugin.api;
        WeiXinPlugin.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendReq":
                            sent.add((BaseReq) args[0]);
                            return true;
                        case "getWXAppSupportAPI":
                            return supportedApi;
                        default:
                            return method.invoke(sdk, args);
                    }
                });
    }

    /** A request as the start prints it: its kind and the fields the app set. */
    static String describe(BaseReq req) {
        if (req instanceof SendAuth.Req) {
            return "sign-in scope=" + ((SendAuth.Req) req).scope + " state=" + ((SendAuth.Req) req).state;
        }
        if (req instanceof PayReq) {
            return "pay prepayId=" + ((PayReq) req).prepayId + " partnerId=" + ((PayReq) req).partnerId;
        }
        if (req instanceof WXLaunchMiniProgram.Req) {
            WXLaunchMiniProgram.Req launch = (WXLaunchMiniProgram.Req) req;
            return "mini-program userName=" + launch.userName + " path=" + launch.path;
        }
        return req.getClass().getName();
    }

    /**
     * The player's answer in WeChat to the app's last request, if not yet answered: a sign-in is
     * granted with a new code, or refused; a pay is cancelled; a mini-program is left.
     */
    void answerLast(boolean refused) {
        BaseReq req = sent.size() > answered ? sent.get(sent.size() - 1) : null;
        answered = sent.size();
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.state = ((SendAuth.Req) req).state;
            auth.errCode = refused ? BaseResp.ErrCode.ERR_AUTH_DENIED : BaseResp.ErrCode.ERR_OK;
            auth.code = refused ? null : String.format("%016x", random.nextLong());
            answer(auth);
        } else if (req instanceof PayReq) {
            PayResp pay = new PayResp();
            pay.prepayId = ((PayReq) req).prepayId;
            pay.extData = ((PayReq) req).extData;
            pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            answer(pay);
        } else if (req instanceof WXLaunchMiniProgram.Req) {
            answer(new WXLaunchMiniProgram.Resp());
        } else {
            device.out.add("wechat has no request to answer");
        }
    }

    /** WeChat answers: it starts the app's entry activity (the pay one for a pay), which receives the response. */
    public void answer(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        String entry = app.getPackageName() + ".wxapi." + (resp instanceof PayResp ? "WXPayEntryActivity" : "WXEntryActivity");
        app.startActivity(new Intent().setClassName(app, entry).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        device.idle();
        ((IWXAPIEventHandler) device.front()).onResp(resp);
        device.idle();
    }
}
