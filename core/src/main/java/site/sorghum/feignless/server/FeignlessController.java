/*
 * Runs a remote call on the server side. invoke checks the request, finds the target bean through
 * the framework's ContextUtil, finds a method by name and argument count, converts the arguments
 * and calls it. Every outcome comes back as a RemoteCommunicateData with the caller's id: the
 * return value and type on success, or the exception text on failure. Nothing is thrown out.
 */
package site.sorghum.feignless.server;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.ClassLoaderUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;

import lombok.AllArgsConstructor;
import site.sorghum.feignless.pojo.RemoteCommunicateData;
import site.sorghum.feignless.utils.ContextUtil;

/**
 * 服务端的调用入口：校验请求，找到目标实例与方法并调用
 */
@AllArgsConstructor
public class FeignlessController {

    protected ContextUtil contextUtil;

    public RemoteCommunicateData invoke(RemoteCommunicateData remoteCommunicateData) {
        RemoteCommunicateData result = new RemoteCommunicateData();
        try {
            // Set before the check, so even a rejected reply carries the caller's id.
            result.setId(remoteCommunicateData == null ? null : remoteCommunicateData.getId());
            RemoteCommunicateData.checkIllegal(remoteCommunicateData);
            String targetName = remoteCommunicateData.getTargetName();
            Object bean = StrUtil.isNotBlank(targetName) ? contextUtil.getBean(targetName)
                    : contextUtil.getBean(ClassLoaderUtil.loadClass(remoteCommunicateData.getTargetType()));
            Assert.notNull(bean, "No target bean.");
            Object[] args = ObjectUtil.defaultIfNull(remoteCommunicateData.getArgs(), new Object[0]);
            // Matches on name and count only, among the bean class's public methods; with two
            // overloads of the same count, whichever getMethods lists first wins.
            Method method = Arrays.stream(bean.getClass().getMethods())
                    .filter(m -> m.getName().equals(remoteCommunicateData.getMethod()) && m.getParameterCount() == args.length)
                    .findFirst()
                    .orElseThrow(() -> new NoSuchMethodException(remoteCommunicateData.getMethod()));
            Type[] types = method.getGenericParameterTypes();
            for (int i = 0; i < args.length; i++) {
                // Reshapes each decoded argument into the declared parameter type, in place.
                args[i] = Convert.convert(types[i], args[i]);
            }
            result.setReturnData(method.invoke(bean, args));
            result.setReturnType(method.getReturnType().getName());
            result.setSuccess(true);
        } catch (InvocationTargetException e) {
            // Unwrapped so the text names the target method's own exception, not the reflection
            // wrapper.
            result.setThrowable(String.valueOf(e.getTargetException()));
        } catch (Exception e) {
            result.setThrowable(String.valueOf(e));
        }
        return result;
    }
}
