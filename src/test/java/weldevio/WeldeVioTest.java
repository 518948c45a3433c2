/*
 * Checks that WeldeVio prints True and then a count: two of the three rows added now have confirm
 * status 4, giving "True\n 2\n".
 */
package weldevio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import vng.banking.admin.TestSupport;

public class WeldeVioTest {

    @Test
    public void printsCountOfTodaysConfirmedTransactions() throws Throwable {
        TestSupport.resetStorage();
        long now = System.currentTimeMillis();
        TestSupport.addTranx("HDBANK", now, 0, 4);
        TestSupport.addTranx("VIETINBANK", now, 0, 4);
        TestSupport.addTranx("HDBANK", now, 0, 3);

        assertEquals("True\n 2\n", TestSupport.printed(() -> WeldeVio.main(new String[0])));
    }
}
