/*
 * Contract for looking up beans by name, by type, or by both.
 */
package site.sorghum.feignless.utils;

public interface ContextUtil {

    <T> T getBean(String name);

    <T> T getBean(Class<T> cls);

    <T> T getBean(String name, Class<T> cls);
}
