/*
 * Looks beans up in the Spring application context for the server-side controller, by name, by
 * type, or by both.
 */
package site.sorghum.feignless.spring.utils;

import cn.hutool.extra.spring.SpringUtil;

import site.sorghum.feignless.utils.ContextUtil;

/**
 * 基于 Spring 应用上下文取得实例
 */
public class SpringContextUtil implements ContextUtil {

    @Override
    public <T> T getBean(String name) {
        return SpringUtil.getBean(name);
    }

    @Override
    public <T> T getBean(Class<T> cls) {
        return SpringUtil.getBean(cls);
    }

    @Override
    public <T> T getBean(String name, Class<T> cls) {
        return SpringUtil.getBean(name, cls);
    }
}
