/*
 * Looks beans up in the running Solon context for the server-side controller; the name-and-type
 * lookup goes by name alone.
 */
package site.sorghum.feignless.solon.utils;

import org.noear.solon.Solon;

import site.sorghum.feignless.utils.ContextUtil;

/**
 * 基于 Solon 容器取得实例
 */
public class SolonContextUtil implements ContextUtil {

    @Override
    public <T> T getBean(String name) {
        return Solon.context().getBean(name);
    }

    @Override
    public <T> T getBean(Class<T> cls) {
        return Solon.context().getBean(cls);
    }

    @Override
    public <T> T getBean(String name, Class<T> cls) {
        return Solon.context().getBean(name);
    }
}
