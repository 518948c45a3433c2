/*
 * Checks BankingCore's three template views, its echo of a rendered page to an HTTP response, and
 * the two lines its main method prints. Each view is rendered from one dictionary and must show
 * its own heading. echo runs against a reflective proxy of HttpServletResponse that records the
 * content type and collects the written text.
 */
package vng.banking.admin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import hapax.TemplateDataDictionary;
import vng.banking.admin.TestSupport;

public class BankingCoreTest {

    private final BankingCore servlet = new BankingCore() {
    };
    private final TemplateDataDictionary dic = new TemplateDataDictionary();

    @Test
    public void rendersEachViewWithItsVariables() throws Exception {
        dic.setVariable("CONTENT", "Balance 42");

        // Each expected string needs a newline between the view's heading and the CONTENT value.
        assertTrue(servlet.applyTemplateAdmin(dic).contains("<h1>Admin</h1>\nBalance 42"));
        assertTrue(servlet.applyTemplate(dic).contains("<h1>Monitor</h1>\nBalance 42"));
        assertTrue(servlet.applyTemplateDetail(dic).contains("<h1>Transactions by user</h1>\nBalance 42"));
    }

    @Test
    public void echoWritesRenderedViewAsHtml() throws Exception {
        StringWriter body = new StringWriter();
        String[] contentType = new String[1];
        // Every proxied method returns null except getWriter. echo may therefore only call methods
        // returning objects or void: a primitive return type would throw NullPointerException on
        // unboxing.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
                    if (method.getName().equals("setContentType")) {
                        contentType[0] = (String) args[0];
                    }
                    return method.getName().equals("getWriter") ? new PrintWriter(body) : null;
                });
        dic.setVariable("TITLE", "Gateway admin");

        servlet.echo(servlet.applyTemplateAdmin(dic), response);

        assertEquals("text/html;charset=UTF-8", contentType[0]);
        assertTrue(body.toString().contains("<title>Gateway admin</title>"));
    }

    @Test
    public void mainPrintsTimeThenEpochSeconds() throws Throwable {
        long before = System.currentTimeMillis() / 1000;
        // printed captures standard output while main runs; its lines are split on the newline
        // character.
        String[] lines = TestSupport.printed(() -> BankingCore.main(new String[0])).split("\n");

        // parse throws ParseException, failing the test, unless the first line has
        // Date.toString()'s US-English form; the parsed value isn't checked.
        new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(lines[0]);
        long seconds = Long.parseLong(lines[1]);
        // The printed seconds must fall within a minute after the test started; for example,
        // before = 1000 allows 1000 through 1060.
        assertTrue(seconds >= before && seconds <= before + 60);
    }
}
