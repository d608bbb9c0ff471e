package com.fensatec.framework.core.plugin;

import java.util.Map;

/**
 * getPluginName is the key used for bridge registration and for lookup by name.
 */
public interface IFNPlugin {
    String getPluginName();

    // 初始化插件
    void initialize(Map<String, String> metaDataConfigs);

    /**
     * 记录登录事件
     * @param isRegister 是否注册
     * @param uid 用户id
     */
    void onPlayerLogin(boolean isRegister, String uid, Map<String, Object> extraData);

    /**
     * 记录登出事件
     */
    void onPlayerLogout();

    String[] getRequiredPermissions(); // 必要权限

    String[] getOptionalPermissions(); // 非必要权限
}
