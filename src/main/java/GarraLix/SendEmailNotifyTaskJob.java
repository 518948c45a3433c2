/*
 * Quartz job that e-mails an alert when recent problem transactions show up for today. It reads
 * the "NOTIFY" task and stops at once if that task is already FAIL. Otherwise it marks the task
 * NEW and then runs five storage queries in order: HDBANK and VIETINBANK by bank code, then
 * confirm statuses 2, 3 and 4. Any non-empty result with a recent enough transaction sets FAIL,
 * sends an e-mail and stores the stop record. The two bank checks do not return, so both can alert
 * in one run. Statuses 2 and 3 return after alerting, and 4 is the last check.
 */
package GarraLix;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.thrift.TException;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import vng.banking.admin.config.Configuration;
import vng.bankinggateway.common.StorageCommonDef;
import vng.bankinggateway.storage.client.BankingStorageClient;
import vng.bankinggateway.thrift.T_Task;
import vng.bankinggateway.thrift.T_TransactionReport;

public class SendEmailNotifyTaskJob implements Job {

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        
        try {
            SimpleDateFormat dfTask = new SimpleDateFormat("HHmmss");
            // MMddyy is the day key passed to every query, so only transactions recorded under
            // today's month, day and two-digit year are searched.
            SimpleDateFormat dfSearch = new SimpleDateFormat("MMddyy");
            
            T_Task task = BankingStorageClient.getMainInstance(Configuration.STORAGE_HOST, Configuration.STORAGE_PORT).getTaskByTaskId("NOTIFY");
            
            // a notification was already sent and has not been reset yet
            if(task.getStatus() == StorageCommonDef.Task_Status.FAIL.ordinal()) {
                return; 
            }
            
            // Status and start time are set on the fetched task and stored before any check, so a
            // run that finds nothing leaves the task NEW.
            task.setStatus((short)StorageCommonDef.Task_Status.NEW.ordinal());
            task.setStartTime(dfTask.format(new Date()));
            BankingStorageClient.getMainInstance(Configuration.STORAGE_HOST, Configuration.STORAGE_PORT).updateTaskStart(task);
            
            // Same date, status -2 and false flag as the VIETINBANK query below; only the bank
            // code differs.
            List<T_TransactionReport> tranxs = BankingStorageClient
            .getMainInstance(Configuration.STORAGE_HOST, Configuration.STORAGE_PORT)
            .getTranxsWithBankCode(dfSearch.format(new Date()), (short) -2,
                    false, "HDBANK"
            );
            
            // A null or empty list skips the check, so no e-mail is sent and the task stays NEW.
            if(tranxs != null && tranxs.size() > 0) {
                if(validateDurationTime(tranxs)) {
                    task.setEndTime(dfTask.format(new Date()));
                    task.setStatus((short)StorageCommonDef.Task_Status.FAIL.ordinal());
                    // sendNotify runs before updateTaskStop, so if the mail fails its exception
                    // leaves this method before FAIL is stored.
                    sendNotify("HDBANK", "");
                    BankingStorageClient.getMainInstance(Configuration.STORAGE_HOST, Configuration.STORAGE_PORT).updateTaskStop(task);
                }
            }
            
            
            // The HDBANK branch has no return, so a second e-mail can go out here in the same run
            // and updateTaskStop is called again.
            tranxs = BankingStorageClient
            .getMainInstance(Configuration.STORAGE_HOST, Configuration.STORAGE_PORT)
            .getTranxsWithBankCode(dfSearch.format(new Date()), (short) -2,false,"VIETINBANK"
            );
            
            if(tranxs != null && tranxs.size() > 0) {
                if(validateDurationTime(tranxs)) {
                    task.setStatus((short)StorageCommonDef.Task_Status.FAIL.ordinal());
                    task.setEndTime(dfTask.format(new Date()));
                    sendNotify("VIETINBANK", "");
                    BankingStorageClient.getMainInstance(Configuration.STORAGE_HOST, Configuration.STORAGE_PORT).updateTaskStop(task);
                }
            }
            
            // Confirm-status checks are labelled "ESALE" in the e-mail whichever of 2, 3 or 4
            // matched.
            tranxs = BankingStorageClient
            .getMainInstance(Configuration.STORAGE_HOST, Configuration.STORAGE_PORT)
            .getTranxsWithConfirmStatus(dfSearch.format(new Date()), (short) 2 );
            
            if(tranxs != null && tranxs.size() > 0) {
                if(validateDurationTime(tranxs)) {
                    task.setStatus((short)StorageCommonDef.Task_Status.FAIL.ordinal());
                    task.setEndTime(dfTask.format(new Date()));
                    sendNotify("ESALE", "");
                    BankingStorageClient.getMainInstance(Configuration.STORAGE_HOST, Configuration.STORAGE_PORT).updateTaskStop(task);
                    // Returning here skips the status 3 and 4 checks, so at most one ESALE e-mail
                    // is sent per run.
                    return;  
                }
            }
            
            tranxs = BankingStorageClient
            .getMainInstance(Configuration.STORAGE_HOST, Configuration.STORAGE_PORT)
            .getTranxsWithConfirmStatus(dfSearch.format(new Date()), (short) 3 );
            
            if(tranxs != null && tranxs.size() > 0) {
                if(validateDurationTime(tranxs)) {
                    task.setStatus((short)StorageCommonDef.Task_Status.FAIL.ordinal());
                    task.setEndTime(dfTask.format(new Date()));
                    sendNotify("ESALE", "");
                    BankingStorageClient.getMainInstance(Configuration.STORAGE_HOST, Configuration.STORAGE_PORT).updateTaskStop(task);
                    return;  
                }
            }
            
            // Last check, so it needs no return after alerting.
            tranxs = BankingStorageClient
            .getMainInstance(Configuration.STORAGE_HOST, Configuration.STORAGE_PORT)
            .getTranxsWithConfirmStatus(dfSearch.format(new Date()), (short) 4 );
            
            if(tranxs != null && tranxs.size() > 0) {
                if(validateDurationTime(tranxs)) {
                    task.setStatus((short)StorageCommonDef.Task_Status.FAIL.ordinal());
                    task.setEndTime(dfTask.format(new Date()));
                    sendNotify("ESALE", "");
                    BankingStorageClient.getMainInstance(Configuration.STORAGE_HOST, Configuration.STORAGE_PORT).updateTaskStop(task);
                }
            }
        } catch (TException ex) {
            // Only TException is caught here; a JobExecutionException from sendNotify passes
            // through to Quartz.
            Logger.getLogger(SendEmailNotifyTaskJob.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    // true if any transaction happened within the configured e-mail duration
    private boolean validateDurationTime(List<T_TransactionReport> tranxs) {
        // Times are parsed as month, day, two-digit year, then hours, minutes and seconds, in the
        // JVM's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("MMddyyHHmmss");
        for (T_TransactionReport tranx : tranxs) {
            // A time that fails to parse leaves this at 0, so its age is the whole current epoch
            // millis and it fails the check below unless EMAIL_DURATION is that large.
            long lTime = 0;
            try {
                lTime = df.parse(tranx.getTime()).getTime();
            } catch (ParseException ex) {
                ex.getMessage();
            }
            // The age is in milliseconds. With EMAIL_DURATION 600000 (ten minutes), a transaction
            // four minutes old gives 240000 < 600000, which is true. A time in the future gives a
            // negative age and also counts.
            if(System.currentTimeMillis() - lTime < Configuration.EMAIL_DURATION) {
                return true;
            }
        }
        
        return false;
    }
      
    
    /**
     * Sends a plain-text alert naming the agent. A failure is logged and thrown, so the caller does
     * not store FAIL and the next run tries again.
     */
    public void sendNotify(String agent, String rootCause) throws JobExecutionException {
        // The SMTP host and port are written into the JVM-wide system properties, so every other
        // user of those properties sees them too.
        try {
            // Get system properties 
            Properties properties = System.getProperties();

            // Setup mail server 
            properties.setProperty("mail.smtp.host", Configuration.EMAIL_HOST); 
            // Session.getDefaultInstance creates the shared session on its first call and returns
            // that same session afterwards.
            properties.setProperty("mail.smtp.port", String.valueOf(Configuration.EMAIL_PORT));

            // Get the default Session object. 
            Session session = Session.getDefaultInstance(properties); 

            // Create a default MimeMessage object. 
            MimeMessage message = new MimeMessage(session);

            // Set From: header field of the header. 
            message.setFrom(new InternetAddress("notification@gateway.example", "Notification From BankGateway", "utf-8"));
            
            // Set To: header field of the header. 
            message.addRecipients(Message.RecipientType.TO, Configuration.EMAIL_LIST); 
            // This fixed CC list is added on top of the configured TO list; the string holds
            // comma-separated addresses.
            message.addRecipients(Message.RecipientType.CC, "ops1@mail.example, ops2@mail.example"); 
            
            // The subject and body name only the agent; the rootCause argument is not put into the
            // message.
            message.setSubject("Can not conect to webservice of " + agent); 

            // The body tells the reader to reset the notification in the admin tool, because the
            // job sends nothing more while the task stays FAIL.
            String str = "Can not conect to webservice of "+agent+" because of Network Error. \n Please correct it and use Admintool to reset the notification.";
            // Now set the actual message 
            message.setText(str); 

            // Send message 
            Transport.send(message); 

        } catch (Exception e) {
            Logger.getLogger(SendEmailNotifyTaskJob.class.getName()).log(Level.SEVERE, null, e);
            // Wrapping the exception lets the scheduler see the failure, and the caller then skips
            // its updateTaskStop.
            throw new JobExecutionException(e);
        }
    }
}
