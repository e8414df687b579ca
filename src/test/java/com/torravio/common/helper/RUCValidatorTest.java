/*
 * Serves one fixed HTML page from a JDK HttpServer, points RUCValidator at it by overlaying
 * ruc.url, then checks the query sent and the label and value pairs logged.
 */
package com.torravio.common.helper;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.torravio.common.ServiceTestSupport;

/**
 * J19: the taxpayer page is read from the address in RUCValidator.properties, overlaid to point
 * at a page served on loopback.
 */
public class RUCValidatorTest {

    @Test
    public void taxpayerPageIsReadAndParsed() throws Exception {
        final List<String> asked = new ArrayList<String>();
        // Port 0 lets the system pick a free port, read back from getAddress when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ruc", ex -> {
            // The query string is recorded to show the tax number is appended after the configured
            // "?ruc=".
            asked.add(ex.getRequestURI().getQuery());
            // The accented, entity-encoded label and the mixed-case one are logged upper-case
            // without accents, the value is trimmed, &nbsp; gives null, and the one-cell row is
            // not logged.
            byte[] page = ("<html><body><form action=x><input type=hidden name=a>"
                    + "<table><tr><td>RAZ&Oacute;N SOCIAL</td><td> COMERCIAL ANDINA S.A. </td></tr>"
                    + "<tr><td>Nombre Comercial</td><td>&nbsp;</td></tr><tr><td>sin valor</td></tr></table>"
                    + "</form></body></html>").getBytes("ISO-8859-1");
            ex.sendResponseHeaders(200, page.length);
            // Closing the response body ends the exchange.
            try (OutputStream out = ex.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        try {
            ServiceTestSupport.overlay("RUCValidator",
                    "ruc.url=http://127.0.0.1:" + server.getAddress().getPort() + "/ruc?ruc=\n");
            List<String> log = ServiceTestSupport.captureLog(RUCValidator.class);
            new RUCValidator("1791859669001");
            assertEquals("[ruc=1791859669001]", asked.toString());
            assertEquals("[RAZON SOCIAL --> COMERCIAL ANDINA S.A., NOMBRE COMERCIAL --> null]", log.toString());
        } finally {
            server.stop(0);
        }
    }
}
