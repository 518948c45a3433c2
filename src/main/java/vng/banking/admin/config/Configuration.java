/*
 * Loads the admin service's settings into static fields the first time the class is used. System
 * properties are copied over the loaded file before any field is read. A missing resource, a read
 * error, or an absent or non-numeric port or duration throws during initialization, so the class
 * can't be used at all.
 */
package vng.banking.admin.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read once from config.properties on the classpath; a system property of the same name
 * overrides the file's value.
 */
public class Configuration {

    public static String STORAGE_HOST;
    public static int STORAGE_PORT;
    public static String EMAIL_HOST;
    public static int EMAIL_PORT;
    public static String EMAIL_LIST;
    /**
     * The tests treat this as milliseconds, subtracting twice it from System.currentTimeMillis().
     */
    public static long EMAIL_DURATION;
    public static String DAILY_UPDATE_CRON;
    public static String NOTIFY_CRON;

    static {
        Properties file = new Properties();
        try (InputStream in = Configuration.class.getResourceAsStream("/config.properties")) {
            file.load(in);
        } catch (IOException ex) {
            throw new ExceptionInInitializerError(ex);
        }
        // putAll copies every system property into this table, not just the eight names read
        // below.
        file.putAll(System.getProperties());
        STORAGE_HOST = file.getProperty("STORAGE_HOST");
        STORAGE_PORT = Integer.parseInt(file.getProperty("STORAGE_PORT"));
        EMAIL_HOST = file.getProperty("EMAIL_HOST");
        EMAIL_PORT = Integer.parseInt(file.getProperty("EMAIL_PORT"));
        EMAIL_LIST = file.getProperty("EMAIL_LIST");
        EMAIL_DURATION = Long.parseLong(file.getProperty("EMAIL_DURATION"));
        DAILY_UPDATE_CRON = file.getProperty("DAILY_UPDATE_CRON");
        NOTIFY_CRON = file.getProperty("NOTIFY_CRON");
    }
}
