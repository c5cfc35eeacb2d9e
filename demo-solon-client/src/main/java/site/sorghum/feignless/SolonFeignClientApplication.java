/*
 * Starts the Solon application, gets the DemoService bean and load-tests its hello call from
 * concurrent threads, then prints attempts, elapsed time, throughput and error rate. Two atomic
 * counters shared by all threads collect attempts and failures, and they are read after the test
 * call returns.
 */
package site.sorghum.feignless;

import cn.hutool.core.lang.Console;
import cn.hutool.core.thread.ConcurrencyTester;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.log.StaticLog;

import feign.solon.EnableFeignClient;

import java.util.concurrent.atomic.AtomicLong;

import org.noear.solon.Solon;

import site.sorghum.feignless.service.DemoService;
import site.sorghum.feignless.solon.annotions.EnableFeignless;

@EnableFeignless(basePackages = "site.sorghum")
@EnableFeignClient
public class SolonFeignClientApplication {

  public static void main(String[] args) {

    // Counts every attempt, including a failing one, because it is incremented before the call.
    AtomicLong sumLong = new AtomicLong();
    AtomicLong errLong = new AtomicLong();

    // The context must be started before getBean can find the service.
    Solon.start(SolonFeignClientApplication.class, args);

    DemoService bean = Solon.context().getBean(DemoService.class);

    // 20 threads, each calling the service up to 200 times; a thread stops at its first error
    ConcurrencyTester tester = ThreadUtil.concurrencyTest(20, () -> {
      int cnt = 200;
      while (cnt-- != 0) {
        sumLong.incrementAndGet();
        try {
          StaticLog.info(bean.hello("Word"));
        } catch (Exception e) {
          e.printStackTrace();
          StaticLog.error("测试失败,{}", errLong.incrementAndGet());
          break;
        }
      }
    });

    Console.log("总共执行了{}次", sumLong.get());
    Console.log("总执行时长：{}", tester.getInterval());
    // Integer division truncates, so 4000 calls in 3000 ms print 1.
    Console.log("每毫秒执行次数：{}", sumLong.get()/tester.getInterval());
    Console.log("错误次数：{}", errLong.get());
    // Multiplying by 100 before dividing keeps whole percents, so 40 errors in 4000 calls print 1.
    Console.log("错误百分比：{}%", errLong.get()*100/sumLong.get());
  }
}
