/*
 * Registration contract for lifecycle listeners; FNLifecycle implements it with a duplicate-free
 * list.
 */
package com.fensatec.framework.core.lifecycle;

public interface IFNLifecycle {

    /**
     * 添加生命周期回调（若Application已创建，会立即回调onApplicationCreate）
     */
    void addCallback(IFNLifecycleCallbacks callbacks);

    /**
     * 删除生命周期回调
     */
    void removeCallback(IFNLifecycleCallbacks callbacks);
}
