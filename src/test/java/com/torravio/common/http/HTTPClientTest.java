/*
 * Runs HTTPClient against a JDK HttpServer bound to loopback, which is started once for the class
 * and stopped after it. Each context answers with a fixed status and body through reply. The /echo
 * context sends back the method, the raw query, the X-Canal header and the body, joined by '|'.
 * The assertions therefore show where each kind of call puts a parameter: get puts it in a header,
 * post(url) in the body, and postByURLConnection in the query.
 */
package com.torravio.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torravio.common.exception.TorravioException;

/**
 * J21: HTTPClient against an HTTP server on loopback.
 */
public class HTTPClientTest {

    private static HttpServer server;

    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the port actually bound is read back into
        // base once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes what arrived: method, query, header X-Canal and body.
        server.createContext("/echo", ex -> reply(ex, 200, ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery()
                + "|" + ex.getRequestHeaders().getFirst("X-Canal") + "|"
                + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8));
        // A Latin-1 page whose charset is given only in its meta tag.
        server.createContext("/latin", ex -> reply(ex, 200, "<html><head>\n<meta http-equiv=\"Content-Type\" "
                + "content=\"text/html; charset=ISO-8859-1\">\n</head><body>Se\u00f1or</body></html>", StandardCharsets.ISO_8859_1));
        server.createContext("/login", ex -> {
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=A1B2C3; Path=/");
            reply(ex, 200, "ok", StandardCharsets.UTF_8);
        });
        server.createContext("/login2", ex -> {
            ex.getResponseHeaders().add("Set-Cookie", "idioma=es; Path=/");
            // This context sets two cookies with the session cookie last, so getJSSession must
            // pick JSESSIONID out of several Set-Cookie headers.
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=D4E5F6");
            reply(ex, 200, "ok", StandardCharsets.UTF_8);
        });
        // The 404 status drives postEncodingRejectsAnErrorStatus.
        server.createContext("/missing", ex -> reply(ex, 404, "no", StandardCharsets.UTF_8));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void reply(HttpExchange ex, int status, String body, java.nio.charset.Charset charset)
            throws java.io.IOException {
        // The length sent is the count of encoded bytes, not of characters: the ñ of the Latin-1
        // page takes one byte, but it would take two in UTF-8.
        byte[] bytes = body.getBytes(charset);
        ex.sendResponseHeaders(status, bytes.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server without waiting for exchanges that are still open.
        server.stop(0);
    }

    @Test
    public void getAndPostReachTheServer() throws Exception {
        HTTPClient client = new HTTPClient(base + "/echo");
        client.modifyParameter("X-Canal", "caja");
        // get sends the parameter as a request header, so the echoed query is null and the body is
        // empty.
        assertEquals("GET|null|caja|", client.get());
        assertEquals("POST|null|null|X-Canal=caja", client.post(base + "/echo"));
        assertEquals("POST|X-Canal=caja|null|", client.postByURLConnection());
        client.modifyParameter("X-Canal", "caja 1&2");
        // Form encoding turns the space into '+' and '&' into %26, so the value stays a single
        // parameter.
        assertEquals("POST|X-Canal=caja+1%262|null|", client.postByURLConnection());
        assertEquals("A1B2C3", new HTTPClient(base + "/login").getJSSession());
        assertEquals("D4E5F6", new HTTPClient(base + "/login2").getJSSession());
        // The page names its charset only in its meta tag, and there is no header. The ñ matches
        // only if post decodes the Latin-1 byte correctly. removeHTML then drops the tags and the
        // newlines between them.
        String page = new HTTPClient(base + "/latin").post();
        assertEquals("Se\u00f1or", new HTTPClient(base).removeHTML(page));
    }

    @Test
    public void postEncodingRejectsAnErrorStatus() throws Exception {
        try {
            new HTTPClient(base + "/missing").post();
            fail();
        } catch (TorravioException e) {
            // A 404 answer to post surfaces as TorravioException with code P001.
            assertEquals("P001", e.getCode());
        }
    }
}
