/*
 * Command-line check that asks storage for today's transactions with confirm status 4 and prints
 * "True" and the count when a list comes back.
 */
package weldevio;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.thrift.TException;

import vng.bankinggateway.storage.client.BankingStorageClient;
import vng.bankinggateway.thrift.T_TransactionReport;

public class WeldeVio {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {
            // Uses the same MMddyy day key as the notification job, so the query matches that
            // job's status-4 check.
            SimpleDateFormat dfSearch = new SimpleDateFormat("MMddyy");
            
            // Host and port default to 10.30.22.138:9778; the system properties STORAGE_HOST and STORAGE_PORT override them.
            List<T_TransactionReport> tranxs = BankingStorageClient.getMainInstance(System.getProperty("STORAGE_HOST", "10.30.22.138"), Integer.getInteger("STORAGE_PORT", 9778)).getTranxsWithConfirmStatus(dfSearch.format(new Date()), (short)4);
            // A null result prints nothing, while an empty list still prints "True" followed by 0.
            if(tranxs != null){
                System.out.println("True");
                System.out.println(" " + tranxs.size());
            }
        } catch (TException ex) {
            // Connection or storage errors are only logged, so the program exits without printing
            // a result.
            Logger.getLogger(WeldeVio.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
}
