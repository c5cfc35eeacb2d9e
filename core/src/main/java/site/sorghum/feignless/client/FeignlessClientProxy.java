/*
 * Turns calls on a @FeignlessClient interface into signed remote requests. scan makes one handler
 * per annotated interface, and a framework module sets its client and registers newProxy() as the
 * bean. invoke builds the request, sends it and converts the reply to the method's return type.
 * Failures go to the fallback class, or are rethrown when none is set.
 */
package site.sorghum.feignless.client;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.Setter;
import site.sorghum.feignless.annotions.FeignlessClient;
import site.sorghum.feignless.pojo.RemoteCommunicateData;

/**
 * {@link FeignlessClient} 接口的代理：组装并签名请求，经客户端发出，转换返回值，失败时交给 fallback
 */
@Getter
public class FeignlessClientProxy implements InvocationHandler {

    final Class<?> type;

    /**
     * Read once from the interface; it is null if the type carries no annotation, which scan never
     * produces.
     */
    final FeignlessClient feignlessClient;

    /** 发送请求的客户端，由各框架建好后设置 */
    @Setter
    volatile FeignlessServiceClient client;

    public FeignlessClientProxy(Class<?> type) {
        this.type = type;
        this.feignlessClient = type.getAnnotation(FeignlessClient.class);
    }

    /** basePackages 下每个接口一个代理 */
    public static Stream<FeignlessClientProxy> scan(String[] basePackages) {
        // distinct drops interfaces found twice through overlapping packages, e.g. "site" and
        // "site.sorghum", so each interface gets one handler.
        return Arrays.stream(basePackages)
                .flatMap(basePackage -> ClassUtil.scanPackageByAnnotation(basePackage, FeignlessClient.class).stream())
                .distinct()
                .map(FeignlessClientProxy::new);
    }

    @SuppressWarnings("unchecked")
    public <T> T newProxy() {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            // equals is identity on the proxy; hashCode, toString and the other Object methods run
            // on the handler itself.
            return "equals".equals(method.getName()) ? proxy == args[0] : method.invoke(this, args);
        }
        Throwable cause;
        try {
            RemoteCommunicateData request = RemoteCommunicateData.builder()
                    .id(IdUtil.fastSimpleUUID())
                    .targetType(StrUtil.blankToDefault(feignlessClient.targetClassName(), type.getName()))
                    .targetName(feignlessClient.targetBeanName())
                    .method(method.getName())
                    .args(args)
                    .build();
            request.generateSign(true);
            // An unset client fails here with NullPointerException, which is handled like any
            // other failure.
            RemoteCommunicateData response = client.invoke(request);
            if (Boolean.TRUE.equals(response.getSuccess())) {
                // A null success counts as failure; the data is converted to the generic return
                // type, e.g. "6" to int 6.
                return Convert.convert(method.getGenericReturnType(), response.getReturnData());
            }
            cause = new IllegalStateException(response.getThrowable());
        } catch (Exception e) {
            cause = e;
        }
        if (feignlessClient.fallback() == void.class) {
            throw cause;
        }
        // A new fallback is made for each failure and receives the cause through setCause when it
        // has one. The interface's Method is invoked on it, so it must implement the interface.
        Object fallback = ReflectUtil.newInstance(feignlessClient.fallback());
        Method setCause = ReflectUtil.getMethod(fallback.getClass(), "setCause", Throwable.class);
        if (setCause != null) {
            setCause.invoke(fallback, cause);
        }
        return method.invoke(fallback, args);
    }
}
