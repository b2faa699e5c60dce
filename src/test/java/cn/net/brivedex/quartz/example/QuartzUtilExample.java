/*
 * Runs a job every second on the default scheduler, registering it through QuartzUtil.checkJob
 * before starting, then pauses it after two seconds and prints what the key-based checkJob
 * returns, letting it run two more seconds before a shutdown that waits for running jobs.
 */
package cn.net.brivedex.quartz.example;

import org.quartz.*;
import org.quartz.impl.StdSchedulerFactory;

import cn.net.brivedex.quartz.util.QuartzUtil;

/**
 * QuartzUtil示例：创建每秒运行的job，暂停后再由checkJob恢复
 */
public class QuartzUtilExample {

    /**
     * 每次运行打印一行
     */
    public static class HelloJob implements Job {
        @Override
        public void execute(JobExecutionContext context) {
            System.out.println("job运行：" + context.getFireTime());
        }
    }

    public static void main(String[] args) throws Exception {
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        JobDetail jobDetail = JobBuilder.newJob(HelloJob.class).withIdentity("hello").build();
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("hello")
                .withSchedule(CronScheduleBuilder.cronSchedule("* * * * * ?")).build();

        QuartzUtil.checkJob(jobDetail, trigger, scheduler);
        scheduler.start();
        Thread.sleep(2000);

        // Pausing first gives the key-based checkJob an existing, paused job to act on.
        scheduler.pauseJob(jobDetail.getKey());
        System.out.println("checkJob：" + QuartzUtil.checkJob(scheduler, jobDetail.getKey()));
        Thread.sleep(2000);
        scheduler.shutdown(true);
    }
}
