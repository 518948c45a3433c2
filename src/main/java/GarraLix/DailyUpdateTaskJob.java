/*
 * Quartz job that brackets one storage-side daily update with task bookkeeping under the id
 * "DAILY_UPDATE". It stores a start record with RUNNING status, asks storage to run its daily
 * update, then stores an end record with SUCCESS status. Each step fetches the client from the
 * same configured storage host and port. A TException from any step is logged and swallowed, so
 * Quartz always sees the run as finished normally.
 */
package GarraLix;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.thrift.TException;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import vng.banking.admin.config.Configuration;
import vng.bankinggateway.common.StorageCommonDef;
import vng.bankinggateway.storage.client.BankingStorageClient;
import vng.bankinggateway.thrift.T_Task;

public class DailyUpdateTaskJob implements Job {

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        
        try {
            // HHmmss keeps only the time of day, so 14:05:09 becomes "140509" with no date part.
            SimpleDateFormat dfTask = new SimpleDateFormat("HHmmss");
            
            T_Task task = new T_Task();
            task.setTaskId("DAILY_UPDATE");
            // Status is stored as the enum ordinal cast to short, so reordering Task_Status
            // constants would change what existing records mean.
            task.setStatus((short)StorageCommonDef.Task_Status.RUNNING.ordinal());
            task.setStartTime(dfTask.format(new Date()));
            // The start record is written before updateTaskEveryDay, so the task shows RUNNING during
            // the run and stays RUNNING when a TException stops it.
            BankingStorageClient.getMainInstance(Configuration.STORAGE_HOST, Configuration.STORAGE_PORT).updateTaskStart(task);
            BankingStorageClient.getMainInstance(Configuration.STORAGE_HOST, Configuration.STORAGE_PORT).updateTaskEveryDay();
            
            // A fresh object carries only the id, status and end time, so the stop record does not
            // resend the start time.
            T_Task endTask = new T_Task();
            endTask.setTaskId("DAILY_UPDATE");
            endTask.setStatus((short)StorageCommonDef.Task_Status.SUCCESS.ordinal());
            endTask.setEndTime(dfTask.format(new Date()));
            BankingStorageClient.getMainInstance(Configuration.STORAGE_HOST, Configuration.STORAGE_PORT).updateTaskStop(endTask);
            
        } catch (TException ex) {
            // No JobExecutionException is raised, so a failed run is not reported to the
            // scheduler.
            Logger.getLogger(DailyUpdateTaskJob.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
