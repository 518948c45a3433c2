package vng.banking.admin.service;

import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.logging.Logger;

import javax.management.ObjectName;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

import GarraLix.DailyUpdateTaskJob;
import GarraLix.SendEmailNotifyTaskJob;
import vng.banking.admin.config.Configuration;

/**
 * The admin service: shows its start time over JMX and runs the daily update and notification
 * jobs on their cron schedules until the process is stopped.
 */
public class BankingServer implements BankingServerMBean {

    private final String startTime = new Date().toString();

    @Override
    public String getStartTime() {
        return startTime;
    }

    public static void main(String[] args) throws Exception {
        ManagementFactory.getPlatformMBeanServer().registerMBean(new BankingServer(),
                new ObjectName("vng.banking.admin.service:type=BankingServer"));

        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        schedule(scheduler, DailyUpdateTaskJob.class, Configuration.DAILY_UPDATE_CRON);
        schedule(scheduler, SendEmailNotifyTaskJob.class, Configuration.NOTIFY_CRON);
        // The scheduler's threads keep the process running after main returns.
        scheduler.start();
        Logger.getLogger(BankingServer.class.getName()).info("BankingServer started");
    }

    private static void schedule(Scheduler scheduler, Class<? extends Job> job, String cron) throws Exception {
        scheduler.scheduleJob(JobBuilder.newJob(job).withIdentity(job.getSimpleName()).build(),
                TriggerBuilder.newTrigger().withSchedule(CronScheduleBuilder.cronSchedule(cron)).build());
    }
}
