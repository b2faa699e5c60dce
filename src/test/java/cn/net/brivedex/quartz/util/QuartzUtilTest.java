/*
 * Exercises both QuartzUtil.checkJob overloads against the default in-memory scheduler, which is
 * emptied before each test and never started, so only stored jobs, triggers and trigger states are
 * checked. All tests share one job key; helpers build jobs of chosen durability and named
 * triggers, and triggerKeys lists the triggers attached to that key.
 */
package cn.net.brivedex.quartz.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.*;
import org.quartz.Trigger.TriggerState;
import org.quartz.impl.StdSchedulerFactory;

/**
 * QuartzUtil测试，使用真实的内存调度器（未启动）
 */
class QuartzUtilTest {

    public static class NoopJob implements Job {
        @Override
        public void execute(JobExecutionContext context) {
        }
    }

    private final JobKey key = JobKey.jobKey("job");
    private Scheduler scheduler;

    /**
     * getDefaultScheduler hands back the same scheduler to every test, so without clear() jobs
     * from an earlier test would remain.
     */
    @BeforeEach
    void clear() throws SchedulerException {
        scheduler = StdSchedulerFactory.getDefaultScheduler();
        scheduler.clear();
    }

    /**
     * Durability lets addJob store the job with no trigger; scheduleJob accepts either kind.
     */
    private JobDetail job(boolean durable) {
        return JobBuilder.newJob(NoopJob.class).withIdentity(key).storeDurably(durable).build();
    }

    private Trigger trigger(String name, ScheduleBuilder<?> schedule) {
        return TriggerBuilder.newTrigger().withIdentity(name).withSchedule(schedule).build();
    }

    private Trigger cron(String name) {
        return trigger(name, CronScheduleBuilder.cronSchedule("0 0 * * * ?"));
    }

    private List<TriggerKey> triggerKeys() throws SchedulerException {
        return scheduler.getTriggersOfJob(key).stream().map(Trigger::getKey).toList();
    }

    @Test
    void checkJobByKeyResumesExistingJobOnly() throws SchedulerException {
        assertFalse(QuartzUtil.checkJob(scheduler, key));
        assertFalse(scheduler.checkExists(key));

        scheduler.scheduleJob(job(false), cron("old"));
        // Pausing sets the trigger to PAUSED, so the NORMAL assertion below shows checkJob resumed
        // it.
        scheduler.pauseJob(key);
        assertTrue(QuartzUtil.checkJob(scheduler, key));
        assertEquals(TriggerState.NORMAL, scheduler.getTriggerState(TriggerKey.triggerKey("old")));
    }

    @Test
    void checkJobCreatesMissingJob() throws SchedulerException {
        QuartzUtil.checkJob(job(false), cron("new"), scheduler);
        assertEquals(List.of(TriggerKey.triggerKey("new")), triggerKeys());
    }

    @Test
    void checkJobResumesJobWithCronTriggerAndKeepsIt() throws SchedulerException {
        scheduler.scheduleJob(job(false), cron("old"));
        scheduler.pauseJob(key);

        QuartzUtil.checkJob(job(false), cron("new"), scheduler);
        assertEquals(List.of(TriggerKey.triggerKey("old")), triggerKeys());
        assertEquals(TriggerState.NORMAL, scheduler.getTriggerState(TriggerKey.triggerKey("old")));
    }

    @Test
    void checkJobRebuildsJobWithoutCorrectTrigger() throws SchedulerException {
        // First a durable job with no trigger, then a job with a non-cron trigger: in both cases
        // only the new cron trigger must end up attached.
        scheduler.addJob(job(true), false);
        QuartzUtil.checkJob(job(false), cron("new"), scheduler);
        assertEquals(List.of(TriggerKey.triggerKey("new")), triggerKeys());

        scheduler.clear();
        scheduler.scheduleJob(job(false),
                trigger("other", CalendarIntervalScheduleBuilder.calendarIntervalSchedule()));
        QuartzUtil.checkJob(job(false), cron("new"), scheduler);
        assertEquals(List.of(TriggerKey.triggerKey("new")), triggerKeys());
    }

    @Test
    void checkJobPassesOnSchedulerRefusal() throws SchedulerException {
        // The trigger targets another job key, so the scheduler refuses it; the exception must
        // propagate and nothing may be stored under key.
        Trigger foreign = cron("new").getTriggerBuilder().forJob("other").build();
        assertThrows(SchedulerException.class, () -> QuartzUtil.checkJob(job(false), foreign, scheduler));
        assertFalse(scheduler.checkExists(key));
    }
}
