/*
 * Discovers plugin classes from the application's manifest meta-data and creates each one by
 * reflection. Each instance is indexed in pluginRegistry under its own class, every superclass and
 * every IFNPlugin-derived interface, so lookups work by concrete type or by capability interface.
 * initializePlugins also collects prefixed meta-data entries into metaDataParamMap. After
 * registering everything, it passes that same map to each plugin's initialize in registration
 * order. Lookups return the first matching instance or null, never an empty list.
 */
package com.fensatec.framework.core.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * plugin管理器
 */
public class FNPluginManager implements IFNPluginManager{

    private static final String PLUGIN_CLASS_NAME_PREFIX = "FN_PLUGIN_CLASS_";
    private static final String PLUGIN_PARAM_NAME_PREFIX = "FN_PLUGIN_";

    private static final IFNLogger logger = FNLogger.getLogger(FNPluginManager.class);

    /**
     * Keys include every class on the superclass chain up to Object, and each list keeps instances
     * in the order they were first registered.
     */
    private ConcurrentHashMap<Class<? extends IFNPlugin>, List<IFNPlugin>> pluginRegistry = new ConcurrentHashMap<>();
    /**
     * Holds parameter entries with the prefix stripped and the key upper-cased; it stays null
     * until initializePlugins reaches the meta-data loop.
     */
    private Map<String, String> metaDataParamMap;

    public FNPluginManager(){

    }

    @Override
    public <T extends IFNPlugin> void registerPlugin(Class<T> pluginClass) {
        try {
            logger.debug("register plugin " + pluginClass.getName());
            // 创建插件实例
            Constructor<?> ctor = pluginClass.getConstructors()[0];
            ctor.setAccessible(true); // 允许访问
            // Takes the first entry of getConstructors() and calls it with no arguments. If that
            // constructor needs parameters, or the class has no public constructor, the failure is
            // caught below and the class is skipped.
            T pluginInstance = (T) ctor.newInstance();
            // 缓存插件信息，包括插件类型接口和类型
            register(pluginClass, pluginInstance);
        } catch (Throwable t) {
            logger.error(t);
        }
    }

    /**
     * Example: MyPlugin extends FNPluginBase implements IFNAnalysisPlugin. One call files the
     * instance under MyPlugin, FNPluginBase, Object, IFNAnalysisPlugin and IFNPlugin.
     */
    private <T extends IFNPlugin> void register(Class<?> clazz, T item) {
        List<IFNPlugin> instanceList = this.pluginRegistry.get(clazz);
        if (instanceList == null) { // 如果没注册过的话
            instanceList = new ArrayList<>(); // 创建一个Plugin列表
            this.pluginRegistry.put((Class<? extends IFNPlugin>) clazz, instanceList); // 放到注册表里
        }
        // The same instance can be reached by two paths, as with IFNPlugin above via both
        // FNPluginBase and IFNAnalysisPlugin; this check keeps it once per list.
        if (!instanceList.contains(item)) {
            instanceList.add(item); // 把插件添加到插件列表中
        }
        Class<?> superclass = clazz.getSuperclass();
        if (superclass != null) {
            register(superclass, item);
        }
        Class<?>[] interfaces = clazz.getInterfaces();
        for (Class<?> iface : interfaces) {
            // Interfaces outside the plugin hierarchy, such as the bridge's INativeDestination,
            // are not used as keys.
            if(IFNPlugin.class.isAssignableFrom(iface)) {
                register(iface, item);
            }
        }
    }

    @Override
    public void initializePlugins() {
        logger.debug("initialize plugins");
        Context context = FNContext.getInstance().getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        // 获取meta-data并且筛选Plugin
        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.applicationInfo.metaData;
            // An application with no meta-data gets an empty Bundle, so no plugin is registered
            // and the parameter map stays empty.
            if (metaData == null) {
                metaData = new Bundle();
            }
            // 从manifest获取metadata里的插件类名称，并初始化存放在pluginRegistry中
            metaDataParamMap = new HashMap<>();
            List<Class<?>> pluginClassList = new ArrayList<>();
            String upperKey;
            for (String key : metaData.keySet()) {
                logger.debug("metadata " + key + " = " + metaData.get(key));
                upperKey = key.toUpperCase();
                // The class prefix starts with the parameter prefix, so it must be tested first;
                // otherwise class entries would be stored as parameters.
                if (upperKey.startsWith(PLUGIN_CLASS_NAME_PREFIX)) {
                    // Concatenating with "" turns a null value into the text "null"; Class.forName
                    // then fails and only that entry is logged and skipped.
                    String val = metaData.get(key) + "";
                    try {
                        Class<?> cls = Class.forName(val);
                        pluginClassList.add(cls);
                    } catch (Throwable t) {
                        logger.error(t);
                    }
                } else if (upperKey.startsWith(PLUGIN_PARAM_NAME_PREFIX)){
                    // Example: key "fn_plugin_app_id" is stored as "APP_ID".
                    String k = upperKey.substring(PLUGIN_PARAM_NAME_PREFIX.length());
                    String v = metaData.get(key) + "";
                    metaDataParamMap.put(k, v);
                }
            }
            // 注册Plugin
            for (Class<?> pluginClass : pluginClassList) {
                registerPlugin((Class<? extends IFNPlugin>) pluginClass);
            }
            // 初始化Plugin
            forEachPluginDo(plugin -> {
                logger.debug("initialize plugin " + plugin.getPluginName());
                plugin.initialize(metaDataParamMap);
            });
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, nothing is registered or initialized, and only a
            // warning is logged.
            logger.warn(e);
        }
    }

    @Override
    public List<IFNPlugin> findAllPlugin(Class<? extends IFNPlugin> pluginClass) {
        // Returns the registry's own list, not a copy, or null when nothing was filed under that
        // class.
        return this.pluginRegistry.get(pluginClass);
    }

    @Override
    public <T extends IFNPlugin> T getPlugin(Class<T> pluginClass) {
        List<IFNPlugin> pluginList = this.pluginRegistry.get(pluginClass);
        // Yields the earliest-registered instance filed under that type.
        return pluginList != null && pluginList.size() > 0 ? (T)pluginList.get(0) : null;
    }

    @Override
    public IFNPlugin getPlugin(String name) {
        // Scans all plugins in registration order and returns the first whose getPluginName equals
        // the argument.
        List<IFNPlugin> plugins = findAllPlugin(IFNPlugin.class);
        if (plugins == null) {
            return null;
        }
        for (IFNPlugin plugin : plugins) {
            if (plugin.getPluginName().equals(name)) { // 按插件名匹配
                return plugin; // 返回找到的插件
            }
        }
        return null; // 如果没找到，返回null
    }

    @Override
    public <T extends IFNPlugin> T getPlugin(Class<T> pluginClass, String name) {
        List<IFNPlugin> plugins = findAllPlugin(pluginClass);
        if (plugins == null) {
            return null;
        }
        for (IFNPlugin plugin : plugins) {
            if (plugin.getPluginName().equals(name)) { // 按插件名匹配
                return (T) plugin; // 返回找到的插件
            }
        }
        return null; // 如果没找到，返回null
    }

    @Override
    public void forEachPluginDo(IPluginHandler handler) {
        List<IFNPlugin> instanceList = findAllPlugin(IFNPlugin.class);
        if (instanceList != null && instanceList.size() > 0) {
            for (IFNPlugin instance : instanceList) {
                // Errors are caught per plugin, so one failing handler does not stop the visit to
                // the others.
                try {
                    handler.handle(instance);
                } catch (Throwable t) {
                    logger.warn(t);
                }
            }
        }
    }
}
