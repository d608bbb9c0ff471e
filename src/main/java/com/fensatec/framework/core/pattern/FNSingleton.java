/*
 * Keeps one lazily created instance per class in a concurrent map. Each instance is built through
 * its no-argument constructor by reflection. Lookups do an unlocked read first, then re-check
 * under the map's monitor before constructing. The destroy methods only drop the stored reference,
 * so the next getInstance creates a fresh object.
 */
package com.fensatec.framework.core.pattern;

import androidx.annotation.NonNull;

import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;

import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单例模式基础工具类
 */
public class FNSingleton {

    private static IFNLogger logger = FNLogger.getLogger(FNSingleton.class);

    private static ConcurrentHashMap<Class<?>, Object> instanceMap = new ConcurrentHashMap<>();

    /**
     * 获取单例
     *
     * @param clazz 要获取单例的类class
     * @param <T>   要获取单例的类
     * @return 要获取单例的类的对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInstance(@NonNull Class<T> clazz) {
        T instance = (T) instanceMap.get(clazz);
        if (instance == null) {
            synchronized (instanceMap) {/** 加锁,防止多线程安全问题 */
                instance = (T) instanceMap.get(clazz);
                if (instance == null) {/** 只有在第一次获取单例时,才去初始化 */
                    try {
                        Constructor<T> constructor = clazz.getDeclaredConstructor();
                        // setAccessible is what lets private constructors, such as FNLifecycle's,
                        // be called.
                        constructor.setAccessible(true);
                        instance = constructor.newInstance();
                        instanceMap.put(clazz, instance);
                    } catch (Exception e) {
                        logger.error(e);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 清除集合中保存的所有对象的引用
     */
    public static void destroyAllInstance() {
        instanceMap.clear();
    }

    /**
     * 清除集合中保存的指定类的对象的引用
     *
     * @param clazz 要清除引用的类
     * @param <T>   要清除引用的类
     */
    public static <T> void destroyInstance(@NonNull Class<T> clazz) {
        if (instanceMap.containsKey(clazz)) {
            synchronized (clazz.getName()) {/** 按类名加锁,防止多线程安全问题 */
                instanceMap.remove(clazz);
            }
        }
    }

}
