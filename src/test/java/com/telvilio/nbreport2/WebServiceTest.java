/*
 * Checks WebService through the call helper: a server error gives an empty table for a query and
 * -1 for a statement, and the debug switch moves requests to the test site's path. The path is
 * observed with a temporary default CookieHandler that records each URI it is asked about; the old
 * handler is put back afterwards.
 */
package com.telvilio.nbreport2;

import com.telvilio.nbreport2.Common.WebService;

import org.junit.Test;

import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WebServiceTest extends AppTestBase {

    /** Posts through WebService and waits for the answer on the UI thread. */
    static Object call(boolean exe, String sql) {
        // A one-element array lets the lambda store the result; a callback that delivers null
        // would never end the wait.
        Object[] answer = new Object[1];
        WebService.WebCallback cb = (tag, result) -> answer[0] = result;
        if (exe) WebService.ExeSql(null, sql, cb);
        else WebService.GetJsonTable(null, sql, cb);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void serverErrorGivesEmptyTableAndMinusOne() {
        // A failing query gives an empty list, and a failing statement gives -1.
        assertEquals(new ArrayList<>(), call(false, "select * from NO_SUCH_TABLE"));
        assertEquals(-1, call(true, "delete from NO_SUCH_TABLE"));
    }

    @Test
    public void debugSwitchPostsToTestSite() {
        // Requests may be made off the test thread, so the recorded paths use a list that is safe
        // for concurrent reads and writes.
        List<String> paths = new CopyOnWriteArrayList<>();
        CookieHandler old = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieHandler() {
            // The JDK's HTTP stack asks the default CookieHandler for cookies before each request,
            // so recording the URI path shows where each post went; returning no cookies leaves
            // the requests unchanged.
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                paths.add(uri.getPath());
                return Collections.emptyMap();
            }

            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        try {
            call(false, "select 1 as A");
            assertTrue(paths.contains("/web/GetJsonTable"));
            paths.clear();
            WebService.isDebug = true;
            // Rows come back as maps from column name to string, so the value 1 reads "1".
            assertEquals("1", ((List<Map<String, String>>) call(false, "select 1 as A")).get(0).get("A"));
            assertTrue(paths.contains("/webtest/GetJsonTable"));
        } finally {
            CookieHandler.setDefault(old);
        }
    }
}
