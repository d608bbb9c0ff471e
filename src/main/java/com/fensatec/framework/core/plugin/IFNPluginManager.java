/*
 * Declares the operations for registering plugin classes, initializing them, and looking them up
 * by class, by name or by both. IPluginHandler is the callback applied to each registered plugin.
 */
package com.fensatec.framework.core.plugin;

import java.util.List;

/**
 * 插件管理器
 */
public interface IFNPluginManager {
    void initializePlugins();

    // 注册一个插件
    <T extends IFNPlugin> void registerPlugin(Class<T> pluginClass);

    // 根据接口找到所有插件
    List<IFNPlugin> findAllPlugin(Class<? extends IFNPlugin> pluginClass);

    <T extends IFNPlugin> T getPlugin(Class<T> pluginClass);

    IFNPlugin getPlugin(String name);

    <T extends IFNPlugin> T getPlugin(Class<T> pluginClass, String name);

    void forEachPluginDo(IPluginHandler handler);

    interface IPluginHandler {
        void handle(IFNPlugin plugin);
    }
}
