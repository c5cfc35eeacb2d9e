/*
 * Fallback for DemoService whose methods log the stored cause at info level; hello then returns
 * the fixed string "fallback", while sayHello does nothing more.
 */
package site.sorghum.feignless.service;

import cn.hutool.log.StaticLog;

public class DemoFallbackService implements DemoService {

    Throwable cause;

    @Override
    public String hello(String name) {
        StaticLog.info("error:{}", cause);
        return "fallback";
    }

    @Override
    public void sayHello(String name) {
        StaticLog.info("error:{}", cause);
    }

    /**
     * The cause field stays null until this setter runs, so the logs print null before then.
     */
    public void setCause(Throwable cause) {
        this.cause = cause;
    }
}
