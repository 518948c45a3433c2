// Stand-in for the banking gateway's storage definitions: the task states.
package vng.bankinggateway.common;

public class StorageCommonDef {

    public enum Task_Status { NEW, RUNNING, SUCCESS, FAIL }
}
