/*
 * Loads the real provider by class name on first use and forwards each get to it, using
 * createFallback when loading fails.
 */
package com.velbedex.base.proxy;

//对一个模块代理
public abstract class ModuleProxy<T, R> implements Provider<T, R> {

    private Provider<T, R> delegate;


    @Override
    public final R get() {
        return getDelegate().get();
    }

    protected Provider<T, R> getDelegate() {
        if (delegate == null) {
            String implName = getImplName();
            try {
                delegate = (Provider<T, R>) Class.forName(implName).newInstance();
            } catch (Throwable e) {
                delegate = createFallback();
            }
        }
        return delegate;
    }

    public abstract Provider<T, R> createFallback();

    public abstract String getImplName();
}
