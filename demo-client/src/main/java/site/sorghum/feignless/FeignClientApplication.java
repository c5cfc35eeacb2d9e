/*
 * Starts a Spring Boot context that scans site.sorghum for Feignless clients, then makes 500
 * sequential hello calls through a DemoService bean on one tester thread. Atomic counters track
 * attempts and failures, and the results are printed as elapsed milliseconds, calls per
 * millisecond and error percentage.
 */
package site.sorghum.feignless;

import cn.hutool.core.lang.Console;
import cn.hutool.core.thread.ConcurrencyTester;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.log.StaticLog;

import java.util.concurrent.atomic.AtomicLong;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import site.sorghum.feignless.spring.annotions.EnableFeignless;
import site.sorghum.feignless.service.DemoService;

@EnableFeignless(basePackages = "site.sorghum")
@SpringBootApplication
public class FeignClientApplication {

    public static void main(String[] args) {
        // Atomics let the lambda on the tester thread update counters that the main thread reads
        // afterwards.
        AtomicLong sumLong = new AtomicLong();
        AtomicLong errLong = new AtomicLong();
        SpringApplication.run(FeignClientApplication.class, args);
        DemoService bean = SpringUtil.getBean(DemoService.class);


        // Single-threaded load test: call the client 500 times and count failures
        ConcurrencyTester tester = ThreadUtil.concurrencyTest(1, () -> {
            int cnt = 500;
            while (cnt-- != 0) {
                sumLong.incrementAndGet();
                try {
                    bean.hello("Word");
                } catch (Exception e) {
                    StaticLog.error("测试失败,{}", errLong.incrementAndGet());
                }
            }
        });
        Console.log("总共执行了{}次", sumLong.get());
        Console.log("总执行时长：{}", tester.getInterval());
        // Integer division truncates, so 500 calls over 1200 ms prints 0.
        Console.log("每毫秒执行次数：{}", sumLong.get() / tester.getInterval());
        Console.log("错误次数：{}", errLong.get());
        // Multiplying by 100 before dividing gives whole percents: 7 errors of 500 gives 700 / 500
        // = 1%.
        Console.log("错误百分比：{}%", errLong.get() * 100L / sumLong.get());
    }
}
