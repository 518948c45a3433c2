// Stand-in for the banking gateway's storage service client: it keeps tasks and transactions in
// an H2 database served over TCP at host:port.
package vng.bankinggateway.storage.client;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;

import vng.bankinggateway.common.StorageCommonDef;
import vng.bankinggateway.thrift.T_Task;
import vng.bankinggateway.thrift.T_TransactionReport;

public class BankingStorageClient {

    private static final Map<String, BankingStorageClient> INSTANCES = new ConcurrentHashMap<>();
    private static final short NEW = (short) StorageCommonDef.Task_Status.NEW.ordinal();

    private final String url;

    private BankingStorageClient(String host, int port) {
        url = "jdbc:h2:tcp://" + host + ":" + port + "/mem:banking;DB_CLOSE_DELAY=-1";
    }

    public static BankingStorageClient getMainInstance(String host, int port) {
        return INSTANCES.computeIfAbsent(host + ":" + port, key -> new BankingStorageClient(host, port));
    }

    public void updateTaskEveryDay() throws TException {
        update("UPDATE task SET status = ?, start_time = NULL, end_time = NULL WHERE status <> ?", NEW,
                (short) StorageCommonDef.Task_Status.RUNNING.ordinal());
    }

    public void updateTaskStart(T_Task task) throws TException {
        update("MERGE INTO task(task_id, status, start_time) KEY(task_id) VALUES(?, ?, ?)",
                task.getTaskId(), task.getStatus(), task.getStartTime());
    }

    public void updateTaskStop(T_Task task) throws TException {
        update("MERGE INTO task(task_id, status, end_time) KEY(task_id) VALUES(?, ?, ?)",
                task.getTaskId(), task.getStatus(), task.getEndTime());
    }

    public T_Task getTaskByTaskId(String taskId) throws TException {
        T_Task task = new T_Task();
        task.setTaskId(taskId);
        task.setStatus(NEW);
        try (Connection con = connect();
                PreparedStatement ps = prepare(con, "SELECT status, start_time, end_time FROM task WHERE task_id = ?", taskId)) {
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                task.setStatus(rs.getShort(1));
                task.setStartTime(rs.getString(2));
                task.setEndTime(rs.getString(3));
            }
            return task;
        } catch (SQLException ex) {
            throw new TException(ex);
        }
    }

    public List<T_TransactionReport> getTranxsWithBankCode(String date, short status, boolean isConfirmStatus,
            String bankCode) throws TException {
        return times("SELECT time FROM tranx WHERE bank_code = ? AND time LIKE ? AND "
                + (isConfirmStatus ? "confirm_status" : "status") + " = ?", bankCode, date + "%", status);
    }

    public List<T_TransactionReport> getTranxsWithConfirmStatus(String date, short confirmStatus) throws TException {
        return times("SELECT time FROM tranx WHERE time LIKE ? AND confirm_status = ?", date + "%", confirmStatus);
    }

    private Connection connect() throws SQLException {
        Connection con = DriverManager.getConnection(url, "sa", "");
        try (Statement st = con.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS task(task_id VARCHAR(50) PRIMARY KEY, status SMALLINT,"
                    + " start_time VARCHAR(6), end_time VARCHAR(6))");
            st.execute("CREATE TABLE IF NOT EXISTS tranx(bank_code VARCHAR(20), time VARCHAR(12), status SMALLINT,"
                    + " confirm_status SMALLINT)");
        }
        return con;
    }

    private PreparedStatement prepare(Connection con, String sql, Object... values) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
        return ps;
    }

    private void update(String sql, Object... values) throws TException {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, values)) {
            ps.executeUpdate();
        } catch (SQLException ex) {
            throw new TException(ex);
        }
    }

    private List<T_TransactionReport> times(String sql, Object... values) throws TException {
        List<T_TransactionReport> tranxs = new ArrayList<>();
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, values)) {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                T_TransactionReport tranx = new T_TransactionReport();
                tranx.setTime(rs.getString(1));
                tranxs.add(tranx);
            }
            return tranxs;
        } catch (SQLException ex) {
            throw new TException(ex);
        }
    }
}
