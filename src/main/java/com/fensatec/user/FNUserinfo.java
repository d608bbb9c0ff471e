package com.fensatec.user;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息. Device fields come from the /app/account reply, user fields from the /app/login
 * reply, the role from the game's reports.
 */
public class FNUserinfo {
    private static FNUserinfo smInstance = new FNUserinfo();

    public String FnUid;
    public String Openid;
    public String MiniOpenid;
    public String UnionId;
    public String ChannelId;
    public String FnDeviceId;
    public String Token;
    public String Nick;
    public String Avatar;
    public int LoginType;
    public boolean IsNewDevice;
    public boolean IsNewUser;
    public boolean IsReportedOpenid;
    public boolean IsBindTel;
    public boolean IsBindWx;

    /**
     * Every request sends the role, so a blank one stands until the game reports its own.
     */
    private FNRoleinfo role = new FNRoleinfo(0, "", 0, "", false, "", "", 0);

    public static FNUserinfo getInstance() {
        return smInstance;
    }

    public static FNRoleinfo getRoleinfo() {
        return smInstance.role;
    }

    public void initDeviceinfo(String fnDeviceId, String accountToken, boolean isNewDevice) {
        FnDeviceId = fnDeviceId;
        Token = accountToken;
        IsNewDevice = isNewDevice;
    }

    /**
     * fn_uid and login_type are required; the other keys keep their value when absent.
     */
    public void initUserInfo(JSONObject data) throws JSONException {
        FnUid = data.getString("fn_uid");
        LoginType = data.getInt("login_type");
        Openid = data.optString("openid", Openid);
        UnionId = data.optString("union_id", UnionId);
        MiniOpenid = data.optString("mini_openid", MiniOpenid);
        // The login's session token replaces the device's account_token.
        Token = data.optString("token", Token);
        Nick = data.optString("nick", Nick);
        Avatar = data.optString("avatar", Avatar);
        IsNewUser = data.optBoolean("is_new_user", IsNewUser);
        IsBindTel = data.optBoolean("is_bind_tel", IsBindTel);
        IsBindWx = data.optBoolean("is_bind_wx", IsBindWx);
    }

    public void initRole(FNRoleinfo roleinfo) {
        initRoleInfo(roleinfo);
    }

    /**
     * Returns false when there is no role to keep.
     */
    public boolean initRoleInfo(FNRoleinfo roleinfo) {
        if (roleinfo == null) {
            return false;
        }
        role = roleinfo;
        return true;
    }

    public void LevelUp(int level) {
        role.Level = level;
    }
}
