/*
 * Runs the daily update and notification jobs directly against the test storage and a GreenMail
 * SMTP server, then checks task states and delivered mail. It also checks that main registers the
 * JMX bean and schedules both jobs with their configured cron expressions. Before each test,
 * storage is reset and GreenMail starts empty.
 */
package vng.banking.admin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

import GarraLix.DailyUpdateTaskJob;
import GarraLix.SendEmailNotifyTaskJob;
import vng.banking.admin.TestSupport;
import vng.banking.admin.config.Configuration;
import vng.bankinggateway.common.StorageCommonDef.Task_Status;
import vng.bankinggateway.storage.client.BankingStorageClient;
import vng.bankinggateway.thrift.T_Task;

public class BankingServerTest {

    /**
     * ServerSetupTest.SMTP listens on GreenMail's test SMTP port, so EMAIL_HOST and EMAIL_PORT
     * must point at it for the jobs' mail to arrive.
     */
    @Rule
    public final GreenMailRule mail = new GreenMailRule(ServerSetupTest.SMTP);

    private final BankingStorageClient storage =
            BankingStorageClient.getMainInstance(Configuration.STORAGE_HOST, Configuration.STORAGE_PORT);

    @Before
    public void newDay() throws Exception {
        // Resets task states and deletes all transactions, so no test sees another's rows or
        // leftover task state.
        TestSupport.resetStorage();
    }

    private int status(String taskId) throws Exception {
        return storage.getTaskByTaskId(taskId).getStatus();
    }

    private void assertOneAlert(String agent) throws Exception {
        MimeMessage[] sent = mail.getReceivedMessages();
        // One mail is delivered three times: to EMAIL_LIST and to its two CC addresses.
        assertEquals(3, sent.length);
        assertEquals(Configuration.EMAIL_LIST, sent[0].getRecipients(Message.RecipientType.TO)[0].toString());
        // The subject ends with the agent the job reports: a bank code, or ESALE.
        assertEquals("Can not conect to webservice of " + agent, sent[0].getSubject());
    }

    @Test
    public void dailyUpdateRecordsSuccessAndStartsNewDay() throws Exception {
        // NOTIFY is put in FAIL first so the test can see the daily update move it back to NEW.
        T_Task failed = new T_Task();
        failed.setTaskId("NOTIFY");
        failed.setStatus((short) Task_Status.FAIL.ordinal());
        storage.updateTaskStop(failed);

        // The job is given a null context, so it must not read its JobExecutionContext.
        new DailyUpdateTaskJob().execute(null);

        T_Task task = storage.getTaskByTaskId("DAILY_UPDATE");
        assertEquals(Task_Status.SUCCESS.ordinal(), task.getStatus());
        // Start and end times must each be exactly six digits, for example 093015.
        assertTrue(task.getStartTime().matches("\\d{6}") && task.getEndTime().matches("\\d{6}"));
        assertEquals(Task_Status.NEW.ordinal(), status("NOTIFY"));
    }

    @Test
    public void notifyAlertsOnceForRecentBankFailure() throws Exception {
        // One HDBANK transaction at the current time, with status -2 and confirm status 0.
        TestSupport.addTranx("HDBANK", System.currentTimeMillis(), -2, 0);
        SendEmailNotifyTaskJob job = new SendEmailNotifyTaskJob();

        job.execute(null);
        assertEquals(Task_Status.FAIL.ordinal(), status("NOTIFY"));
        // NOTIFY is already FAIL after the first run, so the second run sends nothing more and
        // three deliveries remain.
        job.execute(null);

        assertOneAlert("HDBANK");
    }

    @Test
    public void notifyRetriesWhenMailFails() throws Exception {
        TestSupport.addTranx("HDBANK", System.currentTimeMillis(), -2, 0);
        SendEmailNotifyTaskJob job = new SendEmailNotifyTaskJob();
        // With SMTP stopped, sending fails, so the next execute must throw.
        mail.stop();

        assertThrows(JobExecutionException.class, () -> job.execute(null));
        // A failed send leaves NOTIFY at NEW, which lets the next run try again.
        assertEquals(Task_Status.NEW.ordinal(), status("NOTIFY"));
        mail.start();
        job.execute(null);

        assertOneAlert("HDBANK");
    }

    @Test
    public void notifyIgnoresTransactionsOlderThanDuration() throws Exception {
        // The row is dated twice EMAIL_DURATION back; with a duration of 600000, it is 20 minutes
        // old.
        TestSupport.addTranx("HDBANK", System.currentTimeMillis() - 2 * Configuration.EMAIL_DURATION, -2, 0);

        new SendEmailNotifyTaskJob().execute(null);

        assertEquals(Task_Status.NEW.ordinal(), status("NOTIFY"));
        assertEquals(0, mail.getReceivedMessages().length);
    }

    @Test
    public void notifyAlertsEsaleForRecentConfirmStatus() throws Exception {
        // Status 0 with confirm status 2 gives an alert for ESALE rather than for VIETINBANK.
        TestSupport.addTranx("VIETINBANK", System.currentTimeMillis(), 0, 2);

        new SendEmailNotifyTaskJob().execute(null);

        assertOneAlert("ESALE");
    }

    @Test
    public void mainShowsStartTimeAndSchedulesBothJobs() throws Exception {
        // main can run only once per JVM: a second call would find the MBean name already
        // registered and throw.
        BankingServer.main(new String[0]);
        // The default scheduler is looked up by name, so this is the one main started.
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        try {
            assertNotNull(ManagementFactory.getPlatformMBeanServer()
                    .getAttribute(new ObjectName("vng.banking.admin.service:type=BankingServer"), "StartTime"));
            assertTrue(scheduler.isStarted());
            assertEquals(Configuration.DAILY_UPDATE_CRON, cron(scheduler, "DailyUpdateTaskJob"));
            assertEquals(Configuration.NOTIFY_CRON, cron(scheduler, "SendEmailNotifyTaskJob"));
        } finally {
            // Shutting down stops the scheduler's threads, so no cron job fires during later
            // tests.
            scheduler.shutdown();
        }
    }

    private static String cron(Scheduler scheduler, String job) throws Exception {
        // The job key is the class's simple name, set by withIdentity when main schedules it; each
        // job has one trigger.
        return ((CronTrigger) scheduler.getTriggersOfJob(JobKey.jobKey(job)).get(0)).getCronExpression();
    }
}
