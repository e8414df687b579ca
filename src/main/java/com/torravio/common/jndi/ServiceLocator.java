package com.torravio.common.jndi;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.ConectivityParameter;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * <p>
 * Service Locator - Implementacion del patron Service Locator. Se encarga de centralizar el acceso a los contextos JNDI
 * y de obtener los DataSources, buscandolos primero en el cache y, si no existen, mediante un lookup.
 * </p>
 */
public final class ServiceLocator {

    /**
     * Contexto inicial
     */
    private Context ic;

    /**
     * Cache de referencias
     */
    private Map<String, Object> cache = new HashMap<String, Object>();

    /**
     * Instancia singleton de si mismo
     */
    private static ServiceLocator me;

    /**
     * Metodo singleton
     * 
     * @return Instancia de si mismo
     * @throws Exception
     */
    public static ServiceLocator getInstance() throws Exception {
        // Creation is locked, but the final read of me happens outside the lock.
        synchronized (ServiceLocator.class) {
            if (me == null) {
                // The constructor may throw; me then stays null and the next call tries again.
                me = new ServiceLocator();
            }
        }
        return me;
    }

    /**
     * Constructor
     * 
     * @throws Exception
     */
    private ServiceLocator() throws Exception {
        ic = getInitialContext();
    }

    /**
     * Intenta encontrar el objeto en cache, si no lo encuentra devuelve un error
     * 
     * @param pKey
     *            Nombre del objeto a ser devuelto
     * @throws Exception
     */
    private Object findInCache(String pKey) throws Exception {
        Object obj = cache.get(pKey);
        if (obj == null) {
            // Throwing here is how callers detect a cache miss; they catch TorravioException and
            // fall back to a lookup.
            throw new TorravioException("DUMMY-0001", "");
        } else {
            return obj;
        }
    }

    /**
     * Recupera el Data Source del cache, si no existe lo obtiene del lookup
     * 
     * @throws Exception
     */
    public DataSource getDataSource() throws Exception {
        DataSource ds = null;
        String dataSource = "jdbc/FITBANKDS";
        // Nothing is ever put in the cache, so in this class every call ends in a JNDI lookup.
        try {
            ds = (DataSource) findInCache(dataSource);
        } catch (TorravioException e) {
            try {
                ds = (DataSource) ic.lookup(dataSource);
            } catch (Exception ex) {
                // Si el lookup falla se reconecta el contexto y se reintenta
                reconect();
                ds = (DataSource) ic.lookup(dataSource);
            }
        }
        return ds;
    }

    /**
     * Recupera cualquier DataSource del cache, si no existe lo obtiene del lookup
     * 
     * @throws Exception
     */
    public DataSource getDataSource(String pDataSource) throws Exception {
        DataSource ds = null;
        try {
            ds = (DataSource) findInCache(pDataSource);
        } catch (TorravioException e) {
            try {
                ds = (DataSource) ic.lookup(pDataSource);
            } catch (Exception ex) {
                // Si el lookup falla se reconecta el contexto y se reintenta
                reconect();
                ds = (DataSource) ic.lookup(pDataSource);
            }
        }
        return ds;
    }

    /**
     * Metodo para obtener el Contexto Inicial
     * 
     * @throws Exception
     */
    private Context getInitialContext() throws Exception {
        return new InitialContext();
    }

    /**
     * Crea un contexto inicial para acceder a JNDIs remotos
     * 
     * @param server
     *            nombre del servidor remoto
     * @return Objeto Context
     * @throws Exception
     */
    public Context getRemoteInitialContext(String server) throws Exception {
        ConectivityParameter cp = ConectivityParameter.getInstance();
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(InitialContext.INITIAL_CONTEXT_FACTORY, cp.getValue(ConectivityParameter.INITIAL_CONTEXT_FACTORY));
        env.put(InitialContext.SECURITY_PRINCIPAL, cp.getValue(ConectivityParameter.SECURITY_PRINCIPAL));
        env.put(InitialContext.SECURITY_CREDENTIALS, cp.getValue(ConectivityParameter.SECURITY_CREDENTIALS));
        env.put(InitialContext.PROVIDER_URL, cp.getValue(ConectivityParameter.PROVIDER_URL) + server);
        env.put("dedicated.rmicontext", "true");
        return new InitialContext(env);
    }

    /**
     * Recupera el contexto cuando esta se cae
     * 
     * @throws Exception
     */
    private void reconect() throws Exception {
        try {
            // Close failures are only logged so that a broken context can still be replaced.
            ic.close();
        } catch (Exception e) {
            TorravioLogger.getLogger().warn(e.getMessage());
        }
        ic = getInitialContext();
    }
}
