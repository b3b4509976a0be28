package com.velbedex.jinri.utils.a;

/**
 * 应用全局接口
 *   这里主要提供对外的全局回调接口，给外部提供一个应用级别的接口调用
 */
public interface AppCallback {

    /**
     * 是否为调试模式
     * @return
     */
    boolean isDebug();

    /**
     * 获取应用版本号
     * @return
     */
    int getVersionCode();

    /**
     * 执行一个任务
     * @param r 可运行的任务
     * @return
     */
    boolean postTask(Runnable r);

    /**
     * 应用标识，用作数据目录名；默认为包名
     */
    default String getAppKey() {
        return AppHolder.getApplication().getPackageName();
    }
}
