package io.smooch.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.IOException;
import java.net.ProtocolException;

/** J7: the chat SDK's header and status line parsing. */
public class HttpLineParsingTest {

    @Test
    public void headerSplitsAtTheFirstColonAndTrims() throws IOException {
        Header h = Header.parse("Host :  chat.example:8080 ");
        assertEquals("Host", h.getName());
        assertEquals("chat.example:8080", h.getValue());
        assertEquals("", Header.parse("X-Empty:").getValue());
        try {
            Header.parse("no colon here");
            fail();
        } catch (IOException expected) {
            // rejected
        }
    }

    @Test
    public void statusLineReadsCodeAndMessage() throws ProtocolException {
        StatusLine s = StatusLine.parse("HTTP/1.1 404 Not Found");
        assertEquals(404, s.getCode());
        assertEquals("Not Found", s.getMessage());
        assertEquals("", StatusLine.parse("HTTP/1.0 204").getMessage());
        assertEquals(200, StatusLine.parse("ICY 200 OK").getCode());
        assertNull(StatusLine.parse(""));
    }

    @Test
    public void malformedStatusLinesAreRejected() {
        for (String line : new String[]{"HTTP/1.2 200 OK", "HTTP/1.1", "HTTP/1.1200 OK", "HTTP/1.1 2000",
                "HTTP/1.1 2x0 OK", "ICY 20", "HTTP/2 200 OK"}) {
            try {
                StatusLine.parse(line);
                fail(line);
            } catch (ProtocolException expected) {
                // rejected
            }
        }
    }
}
