/*
 * JMX management interface that exposes the server's start time as a string.
 */
package vng.banking.admin.service;

public interface BankingServerMBean {
    public String getStartTime();
    
}
