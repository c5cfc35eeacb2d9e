/*
 * Starts the Spring Boot application, then fetches the DemoService bean and load-tests it from 20
 * threads, each making up to 200 hello calls. Afterwards it prints the total calls, elapsed time,
 * throughput and error rate.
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
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;

import site.sorghum.feignless.service.DemoService;
import site.sorghum.feignless.spring.annotions.EnableFeignless;

@SpringBootApplication
//这里作用是为了注册扫描到的类到SpringBean容器中
@EnableFeignless(basePackages = "site.sorghum")
@EnableDiscoveryClient
@EnableFeignClients
public class SpringFeignClientApplication {
    public static void main(String[] args){

        // The counters are shared by all worker threads, so they use atomic increments.
        AtomicLong sumLong = new AtomicLong();
        AtomicLong errLong = new AtomicLong();
        //启动springboot
        SpringApplication.run(SpringFeignClientApplication.class,args);

        //获取泛型实例并且进行使用
        DemoService bean = SpringUtil.getBean(DemoService.class);
        //20个线程并发调用，每个线程最多调用200次，出错即停止该线程
        ConcurrencyTester tester = ThreadUtil.concurrencyTest(20, () -> {
            int remaining = 200;
            // The test runs before the decrement, so a start of 200 gives exactly 200 iterations,
            // or 4000 calls across 20 threads.
            while(remaining-- != 0){
                // The count goes up before the call, so a failed call still counts toward the
                // total.
                sumLong.incrementAndGet();
                try{
                    StaticLog.info(bean.hello("Word"));
                } catch (Exception e) {
                    e.printStackTrace();
                    StaticLog.error("测试失败,{}",errLong.incrementAndGet());
                    break;
                }

            }
        });

        Console.log("总共执行了{}次",sumLong.get());
        Console.log("总执行时长：{}",tester.getInterval());
        // This is integer division, so 4000 calls in 3000 ms prints 1.
        Console.log("每毫秒执行次数：{}",sumLong.get()/tester.getInterval());
        Console.log("错误次数：{}",errLong.get());
        // This truncates too: 3 errors in 4000 calls gives 300/4000, printed as 0%.
        Console.log("错误百分比：{}%",errLong.get()*100/sumLong.get());


    }
}
