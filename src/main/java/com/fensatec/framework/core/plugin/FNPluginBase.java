/*
 * Base for plugins that double as JS bridge destinations. initialize runs the subclass's
 * onInitialize and, only when that returns true, registers the plugin with the bridge under
 * getPluginName and lets the subclass fill functionMap. Later bridge calls land in onInvoke, which
 * picks a handler from functionMap by the params' method field. The permission helpers check
 * getRequiredPermissions and getOptionalPermissions against the application context's grants.
 * checkAndRequestRequiredPermissions asks for missing required ones through the Cocos activity and
 * remembers whether it has asked before.
 */
package com.fensatec.framework.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.FNJSBridge;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 所有Plugin都应继承该类
 */
public abstract class FNPluginBase implements IFNPlugin, FNJSBridge.INativeDestination {

    /**
     * Each plugin instance gets its own logger, keyed by the instance rather than the class.
     */
    protected IFNLogger logger = FNLogger.getLogger(this);
    // 存储函数（Cocos会调用这个）的Map
    private Map<String, FNJSBridge.INativeDestination> functionMap = new HashMap<>();
    // Android gives no rationale for a permission never asked, so until the first request every
    // missing permission is asked for.
    private boolean isRequiredPermissionsRequested = false;

    public FNPluginBase() {

    }

    @Override
    public void onInvoke(JSONObject params, FNJSBridge.IResultHandler<Object, Void> resultHandler) {
        // 按method分发到已注册的函数
        String method = params.optString("method");
        // A missing or empty method ends the call here without calling resultHandler.
        if (method == null || method.isEmpty()) {
            return;
        }
        FNJSBridge.INativeDestination dest = this.functionMap.get(method);
        if (dest != null) {
            // Anything the handler throws is logged and swallowed, and resultHandler is not called
            // on that path, so any reply depends on the handler itself.
            try {
                logger.debug("invoke " + method);
                dest.onInvoke(params, resultHandler);
            } catch (Throwable t) {
                logger.error(t);
            }
        } else {
            // An unregistered method name only logs a warning; resultHandler is not called.
            logger.warn("function not found: " + method);
        }
    }

    @Override
    public void initialize(Map<String, String> metaDataConfigs) {
        // When onInitialize returns false, this method registers no bridge destination and leaves
        // functionMap empty.
        if (onInitialize(metaDataConfigs)) {
            // The destination is registered before onRegisterFunctions fills functionMap, so a
            // call routed here in between finds no handler and takes the warning branch.
            FNJSBridge fnJSBridge = FNContext.getInstance().getJsBridge();
            // 注册该Plugin为一个可供JS调用的目标
            fnJSBridge.registerDestination(this.getPluginName(), this);
            // 注册插件函数
            onRegisterFunctions(this.functionMap);
        }
    }

    protected abstract boolean onInitialize(Map<String, String> metaDataConfigs);

    /**
     * Keys put here are matched against the params' method string in onInvoke, and each value
     * receives the full params object.
     */
    protected abstract void onRegisterFunctions(Map<String, FNJSBridge.INativeDestination> functionMap);

    @Override
    public void onPlayerLogin(boolean isRegister, String uid, Map<String, Object> extraData) {
        // 支持自行继承这个方法作后续处理
        logger.debug("onPlayerLogin(" + isRegister + ", " + uid + ")");
    }

    @Override
    public void onPlayerLogout() {
        // 支持自行继承这个方法作后续处理
        logger.debug("onPlayerLogout");
    }

    /**
     * With the empty defaults, both not-granted lists are empty, both isAll checks are true, and
     * checkAndRequestRequiredPermissions returns true without requesting.
     */
    @Override
    public String[] getRequiredPermissions() {
        return new String[0];
    }

    @Override
    public String[] getOptionalPermissions() {
        return new String[0];
    }

    /**
     * 返回所有没允许的必要权限
     *
     * @return 未获得允许的权限
     */
    protected List<String> getNotGrantedRequiredPermissions() {
        // Collects the required permissions that are still denied, in array order. An empty array
        // gives an empty list.
        String[] permissions = getRequiredPermissions();
        Context context = FNContext.getInstance().getApplicationContext();
        List<String> result = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String item = permissions[i];
            if (ContextCompat.checkSelfPermission(context, item)
                    == PackageManager.PERMISSION_DENIED) {
                result.add(item);
            }
        }
        return result;
    }

    protected boolean isAllRequiredPermissionsGranted() {
        return getNotGrantedRequiredPermissions().size() == 0;
    }

    /**
     * 返回所有没允许的可选权限
     *
     * @return 未获得允许的权限
     */
    protected List<String> getNotGrantedOptionalPermissions() {
        // Same scan as the required variant, but over getOptionalPermissions; nothing here ever
        // requests them.
        String[] permissions = getOptionalPermissions();
        Context context = FNContext.getInstance().getApplicationContext();
        List<String> result = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String item = permissions[i];
            if (ContextCompat.checkSelfPermission(context, item)
                    == PackageManager.PERMISSION_DENIED) {
                result.add(item);
            }
        }
        return result;
    }

    protected boolean isAllOptionalPermissionsGranted() {
        return getNotGrantedOptionalPermissions().size() == 0;
    }

    // false: 存在未授予且不应弹出说明的必要权限；true: 对未授予的必要权限发起申请（若有）
    public boolean checkAndRequestRequiredPermissions() {
        String[] permissions = getRequiredPermissions();

        Context context = FNContext.getInstance().getApplicationContext();
        Activity activity = FNContext.getInstance().getCocosActivity();

        List<String> permissionsNeedReq = new ArrayList<>();
        // Example: required {CAMERA, RECORD_AUDIO}, both denied. On the first call the flag is
        // false, so both are collected, requested, the flag is set and true is returned. On a
        // later call where CAMERA is still denied and no rationale is due, false is returned
        // before RECORD_AUDIO is examined.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // Once asked, a missing permission with no rationale to show ends the check at once:
                // nothing is requested, not even permissions already collected.
                if (!isRequiredPermissionsRequested
                        || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    permissionsNeedReq.add(permission);
                } else {
                    return false;
                }
            }
        }

        // The flag is set only when a request is actually sent, so a call that finds everything
        // granted does not count as having asked.
        if (permissionsNeedReq.size() > 0) {
            String[] permArr = permissionsNeedReq.toArray(new String[permissionsNeedReq.size()]);
            // The outcome arrives later in the activity's onRequestPermissionsResult under request
            // code 10086. This method does not wait for it, so true means "asked or nothing
            // missing", not "granted".
            ActivityCompat.requestPermissions(activity, permArr, 10086);
            isRequiredPermissionsRequested = true;
        }

        return true;
    }
}
