/*
 * Defers Runnables until the application is ready: tasks added before ApplicationReadyEvent wait
 * in a static list and run on that event, while later tasks run at once on the caller's thread.
 */
package site.sorghum.feignless.spring.configuration;

import java.util.LinkedList;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

/**
 * 队列的注册以及初始化
 * 初始化完成前登记的任务在initSuccess时执行，之后登记的任务立即执行
 */
@Configuration
public class FeignlessRunnableQueue {

    static volatile boolean isInit = false;

    static LinkedList<Runnable> queue = new LinkedList<>();

    public static synchronized void addRunnable(Runnable runnable){
        if (isInit){
            runnable.run();
            return;
        }
        queue.add(runnable);
    }

    @EventListener(ApplicationReadyEvent.class)
    public static synchronized void initSuccess(){
        // This flag is set before the list is drained, so a queued task that calls addRunnable
        // runs immediately instead of changing the list mid-iteration.
        isInit = true;
        queue.forEach(Runnable::run);
    }
}
