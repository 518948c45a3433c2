// Stand-in for the banking gateway's Thrift struct: a transaction's time (MMddyyHHmmss).
package vng.bankinggateway.thrift;

public class T_TransactionReport {

    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
