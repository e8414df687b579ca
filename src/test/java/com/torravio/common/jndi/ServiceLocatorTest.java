/*
 * Checks both lookups of ServiceLocator. Data sources, the default one and one given by JNDI name,
 * are told apart by the JDBC URL of a connection they open. A remote initial context is built from
 * a host:port string against an RMI registry that the test starts itself.
 */
package com.torravio.common.jndi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;

import javax.naming.Context;

import org.junit.Test;

/**
 * J22: data sources through JNDI (simple-jndi, src/test/resources/jndi.properties) and a remote
 * context from connectivity.properties against an RMI registry on loopback.
 */
public class ServiceLocatorTest {

    @Test
    public void dataSourcesComeFromJndi() throws Exception {
        try (Connection c = ServiceLocator.getInstance().getDataSource().getConnection()) {
            assertEquals("jdbc:h2:mem:i9fitbank", c.getMetaData().getURL());
        }
        try (Connection c = ServiceLocator.getInstance().getDataSource("jdbc/REPORTS").getConnection()) {
            assertEquals("jdbc:h2:mem:i9reports", c.getMetaData().getURL());
        }
    }

    @Test
    public void remoteContextReadsTheRegistryOfTheServer() throws Exception {
        final ServerSocket[] socket = new ServerSocket[1];
        // Port 0 picks a free port. The socket factory binds only to loopback and keeps the
        // socket, so its real port can be read back.
        Registry registry = LocateRegistry.createRegistry(0, null,
                port -> socket[0] = new ServerSocket(port, 0, InetAddress.getLoopbackAddress()));
        try {
            // The registry binds its own remote stub, so looking up i9 through the context yields
            // a Registry.
            registry.bind("i9", registry);
            Context ctx = ServiceLocator.getInstance().getRemoteInitialContext("127.0.0.1:" + socket[0].getLocalPort());
            assertTrue(ctx.lookup("i9") instanceof Registry);
        } finally {
            // The forced unexport frees the port even when the lookup fails.
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
