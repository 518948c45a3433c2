/*
 * Gives tests a shared storage database and a way to capture printed output. resetStorage starts
 * an H2 TCP server on the configured port the first time it runs, then resets tasks through the
 * storage client and clears tranx. addTranx and execute write straight into the same in-memory
 * database over JDBC. printed swaps System.out around a runnable.
 */
package vng.banking.admin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.h2.tools.Server;
import org.junit.function.ThrowingRunnable;

import vng.banking.admin.config.Configuration;
import vng.bankinggateway.storage.client.BankingStorageClient;

/** The storage stand-in's H2 server at Configuration's port, and the program's printed lines, for tests. */
public class TestSupport {

    private static Server server;

    /** Starts the storage once per JVM, begins a new day for its tasks and empties its transactions. */
    public static void resetStorage() throws Exception {
        if (server == null) {
            // -ifNotExists lets a remote connection create the mem:banking database on first use;
            // H2 otherwise refuses to create databases over TCP.
            server = Server.createTcpServer("-tcpPort", String.valueOf(Configuration.STORAGE_PORT), "-ifNotExists").start();
        }
        // Going through the storage client first lets it create the task and tranx tables, which
        // the DELETE needs on a fresh database.
        BankingStorageClient.getMainInstance(Configuration.STORAGE_HOST, Configuration.STORAGE_PORT).updateTaskEveryDay();
        execute("DELETE FROM tranx");
    }

    public static void addTranx(String bankCode, long millis, int status, int confirmStatus) throws Exception {
        // time is stored as text in the JVM's default time zone: month, day, two-digit year, hour,
        // minute, second.
        execute("INSERT INTO tranx(bank_code, time, status, confirm_status) VALUES(?, ?, ?, ?)", bankCode,
                new SimpleDateFormat("MMddyyHHmmss").format(new Date(millis)), status, confirmStatus);
    }

    private static void execute(String sql, Object... values) throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
        // rows survive between calls.
        String url = "jdbc:h2:tcp://localhost:" + Configuration.STORAGE_PORT + "/mem:banking;DB_CLOSE_DELAY=-1";
        try (Connection con = DriverManager.getConnection(url, "sa", ""); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }

    public static String printed(ThrowingRunnable main) throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            main.run();
        } finally {
            // System.out is restored even if main throws, so later tests still print normally.
            System.setOut(out);
        }
        return buffer.toString();
    }
}
