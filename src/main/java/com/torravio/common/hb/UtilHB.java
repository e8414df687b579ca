package com.torravio.common.hb;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.FlushMode;
import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.Query;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

/**
 * Manejador de consultas hibernate
 */
public final class UtilHB 
{

    /**
     * Fixed at construction. Constructors given no session use the one from Helper.getSession(),
     * and every query and lookup runs on it.
     */
    private final Session session;
    /**
     * Maps a named parameter to its value, or to a Hibernate Type when the value is null, so that
     * buildQuery can bind a typed null.
     */
    private Map<String,Object> map;
    private String sentence;
    private boolean cacheable = false;
    private boolean readonly = false;
    private LockOptions lockOptions;
    private FlushMode flushMode=null;    
    private String alias;
    
    //Para que se envien para un numero de registros por pagina
    private Integer page=null;  //pagina a cargar
    /**
     * Paging applies only when page and recordperpage are both above zero. page counts from 1.
     */
    private Integer recordperpage=null; //numero de registros por pagina

    private static final Logger LOGGER=TorravioLogger.getLogger();

    /**
     * Instancia el manejador con una sentencia vacia
     */
    public UtilHB()
    {
        // No sentence is set, so setSentence must be called before any query, or buildQuery throws
        // HB005.
        this(null,LockOptions.NONE,null);
    }
    
    /**
     * Instancia el manejador con una sesion especifica
     * @param pSession Sesion
     */
    public UtilHB(Session pSession)
    {
        this(null, pSession,LockOptions.NONE,null);
    }  
    
    /**
     * Instancia el manejador con una sentencia
     * @param pSentence Sentencia hibernate
     */
    public UtilHB(String pSentence)
    {
        this(pSentence, LockOptions.NONE, null);
    }
    
    /**
     * Instancia el manejador a partir de una sentencia y un objeto LockMode
     * @param pSentence
     * @param pLockMode
     * @param pAlias
     */
    public UtilHB(String pSentence, LockMode pLockMode, String pAlias)
    {
        this(pSentence, Helper.getSession(), pLockMode, pAlias);
    }    
    
    /**
     * Instancia el manejador a partir de una sentencia y un objeto LockOptions
     * @param pSentence
     * @param pLockOptions
     * @param pAlias
     */
    public UtilHB(String pSentence, LockOptions pLockOptions, String pAlias)
    {
        this(pSentence, Helper.getSession(),pLockOptions,pAlias);
    }    

    /**
     * Instacia el manejador con partir de una sesion
     * @param pSentence Sentencia hibernate
     * @param pSession Sesion
     */
    public UtilHB(String pSentence, Session pSession)
    {
        this(pSentence, pSession, LockOptions.NONE,null);
    }
    
    /**
     * Para que se cambien el modo de flush
     * @param pSentence
     * @param flushMode
     */
    public UtilHB(String pSentence,FlushMode flushMode)
    {
        this(pSentence, Helper.getSession(), LockOptions.NONE,flushMode,null);
    }    
      
    /**
     * Instancia el manejador elemento de consulta
     * @param pSentence Sentencia hibernate
     * @param pSession Sesion hibernate
     * @param pLockMode Nivel de bloqueo del elemento de consulta
     */
    public UtilHB(String pSentence, Session pSession, LockMode pLockMode, String pAlias)
    {
        this.sentence = pSentence;
        this.map = new HashMap<String, Object>();
        this.session = pSession;
        this.lockOptions = new LockOptions(pLockMode);
        this.alias=pAlias;
    }
    
    /**
     * Instancia el manejador elemento de consulta
     * @param pSentence Sentencia hibernate
     * @param pSession Sesion hibernate
     * @param pLockOptions Nivel de bloqueo del elemento de consulta
     */
    public UtilHB(String pSentence, Session pSession, LockOptions pLockOptions, String pAlias)
    {
        this.sentence = pSentence;
        this.map = new HashMap<String, Object>();
        this.session = pSession;
        this.lockOptions = pLockOptions;
        this.alias=pAlias;
    }    
    
    /**
     * Instancia el manejador elemento de consulta
     * @param pSentence Sentencia hibernate
     * @param pSession Sesion hibernate
     * @param pLockOptions Nivel de bloqueo del elemento de consulta
     */
    public UtilHB(String pSentence, Session pSession, LockOptions pLockOptions, FlushMode flushMode, String pAlias)
    {
        this.sentence = pSentence;
        this.map = new HashMap<String, Object>();
        this.session = pSession;
        this.lockOptions = pLockOptions;
        this.flushMode=flushMode;
        this.alias=pAlias;
    }       

    /**
     * Obtiene la sentencia
     * @return Sentencia hibernate
     */
    public String getSentence()
    {
        return this.sentence;
    }

    /**
     * Establece la sentencia
     * @param pSentence Sentencia hibernate
     */
    public void setSentence(String pSentence)
    {
        // Bound parameters are cleared, so parameters must be set after the sentence; values set
        // before it are lost.
        this.map.clear();
        this.sentence = pSentence;
    }


    /**
     * Obtiene si la sentencia va a ser cacheable
     * @return
     */
    public boolean isCacheable() 
    {
        return this.cacheable;
    }

    /**
     * Para poner si la sentencia va a ser cacheable o no
     * @param cacheable
     */
    public void setCacheable(boolean cacheable) 
    {
        this.cacheable = cacheable;
    }


    /**
     * Obtiene si es o no solo lectura
     * @return
     */
    public boolean isReadonly() 
    {
        return readonly;
    }


    /**
     * Establece si es o no solo lectura
     * @param readonly
     */
    public void setReadonly(boolean readonly) 
    {
        this.readonly = readonly;
    }


    /**
     * Para obtener el numero de la pagina
     * @return Numero de la pagina
     */
    public Integer getPage() 
    {
        return page;
    }


    /**
     * Para establecer el numero de la pagina
     * @param pPage
     */
    public void setPage(Integer pPage) 
    {
        this.page = pPage;
    }


    /**
     * Para obtener el numero de registros por pagina
     * @return Numero de registros por pagina
     */
    public Integer getRecordperpage() 
    {
        return recordperpage;
    }


    /**
     * Para establecer el numero de registos por pagina.
     * @param pRecordperpage
     */
    public void setRecordperpage(Integer pRecordperpage)
    {
        this.recordperpage = pRecordperpage;
    }

    /**
     * Obtiene una lista con el resultado de la sentencia
     * @return Lista de de objetos
     * @throws Exception Errores en la consulta
     */
    public List getList() 
    {
        return getList(true);
    }

    /**
     * Obtiene una lista con el resultado de la sentencia
     * 
     * @param pNoDataFound : TRUE se generara una excepcion si no se halla datos,
     *            false no se generara la excepcion y se retornara una lista vacia
     * @return Lista de de objetos
     * @throws Exception Errores en la consulta
     */
    public List getList(boolean pNoDataFound)
    {
        // The null test covers list() returning null. With pNoDataFound false, an empty ArrayList
        // is returned instead of throwing.
        List result = buildQuery().list();
        if (result == null || result.isEmpty())
        {
            if (pNoDataFound)
            {
                throw new TorravioException("HB004", "CONSULTA NO TIENE REGISTROS", new Object[0]);
            }
            result = new ArrayList();
        }
        return result;
    }

    /**
     * Obtiene el objeto resultado de la sentencia
     * @return Objeto de la consulta
     * @throws Exception Errores en la consulta
     */
    public Object getObject() 
    {
        // Returns null when no row matches. Hibernate throws NonUniqueResultException when more
        // than one row matches.
        return buildQuery().uniqueResult();
    }

    /**
     * Obtiene el objeto del mapeo especificado a partir de la llave
     * @param clase Objeto mapeado
     * @param key LLave del objeto en la BD
     * @return Objeto del mapeo con el estado de la Bd
     * @throws Exception Errores en la consulta
     */
    @SuppressWarnings("unchecked")
    public <T> T getObjectByKey(Class<T> clase, Serializable key) 
    {
        // The lock is passed to get only when it is not NONE.
        Object obj = 
            (this.lockOptions != null && ! this.lockOptions.equals(LockOptions.NONE)?
            this.session.get(clase, key, this.lockOptions) : this.session.get(clase, key));
        
        // Unless cacheable is set, a found object is refreshed. This reloads its state from the
        // database over any copy the session already holds, using the same lock when one is set.
        if (!this.cacheable)
        {
            if (obj != null && this.lockOptions != null && ! this.lockOptions.equals(LockOptions.NONE))
            {
                this.session.refresh(obj,this.lockOptions);
            } else if (obj != null)
            {
                this.session.refresh(obj);
            }
        }
        return (T)obj;
    }

    /**
     * Obtiene los resultados de la consulta
     * @return Coleccion resultado de la sentencia
     * @throws Exception Errores en la sentencia
     */
    public List getResults()
    {
        // Unlike getList, an empty result is returned as is, with no HB004.
        return buildQuery().list();
    }

    /**
     * Obtiene un ScrollableResults, con modo lectura FORWARD_ONLY
     * @return ScrollableResults - Cursor de la consulta
     * @throws Exception Errores en la consulta
     */
    public ScrollableResults getScroll()
    {
        // Read-only is forced here after buildQuery, overriding the readonly field. The caller
        // must close the cursor.
        Query q=buildQuery();
        q.setReadOnly(true);
        return q.scroll(ScrollMode.FORWARD_ONLY);
    }    

    /**
     * Obtiene un ScrollableResults, con modo lectura
     * @param pMode
     * @return ScrollableResults - Cursor de la consulta
     * @throws Exception Errores en la consulta
     */
    public ScrollableResults getScroll(ScrollMode pMode) 
    {
        // Here read-only follows the readonly field.
        return buildQuery().scroll(pMode);
    }    

    /**
     * Cambia el elemento de consulta por un valor hibernate bigdecimal
     * @param pParameter Parametro que se cambia
     * @param pBigdecimal Valor nuevo dle parametro
     */
    public void setBigDecimal(String pParameter, BigDecimal pBigdecimal)
    {
        // A null value is stored as its Type, not as null, because buildQuery rejects a missing or
        // null map value with HB006.
        if (pBigdecimal == null)
        {
        this.map.put(pParameter, StandardBasicTypes.BIG_DECIMAL);
        } else
        {
        this.map.put(pParameter, pBigdecimal);
        }
    }

    /**
     * Cambia el elemento de consulta por un valor hibernate date
     * @param pParameter Parametro que se cambia
     * @param pDate Valor nuevo dle parametro
     */
    public void setDate(String pParameter, Date pDate)
    {
        this.map.put(pParameter, pDate == null ? StandardBasicTypes.DATE : pDate);
    }

    /**
     * Cambia el elemento de consulta por un valor hibernate entero
     * @param pParameter Parametro que se cambia
     * @param pInteger Valor nuevo dle parametro
     */
    public void setInteger(String pParameter, Integer pInteger)
    {
        if (pInteger == null)
        {
        this.map.put(pParameter, StandardBasicTypes.INTEGER);
        } else
        {
        this.map.put(pParameter, pInteger);
        }
    }

    /**
     * Cambia el elemento de consulta por un valor hibernate long
     * @param pParameter Parametro que se cambia
     * @param pLong Valor nuevo dle parametro
     */
    public void setLong(String pParameter, Long pLong)
    {
        if (pLong == null)
        {
        this.map.put(pParameter, StandardBasicTypes.LONG);
        } else
        {
        this.map.put(pParameter, pLong);
        }
    }

    /**
     * Cambia el elemento de consulta por un valor hibernate cadena
     * @param pParameter Parametro que se cambia
     * @param pString Valor nuevo dle parametro
     */
    public void setString(String pParameter, String pString)
    {
        this.map.put(pParameter, pString == null ? StandardBasicTypes.STRING : pString);
    }

    /**
     * Cambia el elemento de consulta por un valor hibernate timestamp
     * @param pParameter Parametro que se cambia
     * @param pTimestamp Valor nuevo dle parametro
     */
    public void setTimestamp(String pParameter, Timestamp pTimestamp)
    {
        this.map.put(pParameter, pTimestamp == null ? StandardBasicTypes.TIMESTAMP : pTimestamp);
    }

    /**
     * Envia un mapa de parametros, mapa tiene como llave el nombre dle parametro y como 
     * valores el objeto a enviar
     * @param pMparamters Parametro que se cambia
     * @throws Exception Errores con los valores enviados
     */
    public void setParametersValue(Map<String, Object> pMparamters)
    {
        String key="";
        Object value=null;

        // Null values are rejected with GEN025. A null parameter can be bound only through the
        // typed setters.
        Iterator<String> itr = pMparamters.keySet().iterator();
        while (itr.hasNext()) 
        {
            key=itr.next();
            value=pMparamters.get(key);
            
            if (value==null)
                throw new TorravioException("GEN025", "NO SE HA ENVIADO VALOR PARA EL PARAMETRO {0}", new Object[]{key});

            LOGGER.debug("parametro "+key+" valor "+value+" "+value.getClass());
            //Verificamos tipos de parametros
            if (value instanceof String)
            {
                setString(key, (String)value);
            }else if (value instanceof Integer)
            {
                setInteger(key, (Integer)value);
            }else if (value instanceof Long)
            {
                setLong(key, (Long)value);
            }else if (value instanceof BigDecimal)
            {
                setBigDecimal(key, (BigDecimal)value);
            }else if (value instanceof Timestamp)
            {
                setTimestamp(key, (Timestamp)value);
            }else if (value instanceof Date)
            {
                setDate(key, (Date)value);
            }else
            {
                // Any other type is stored unchanged and later bound with setParameter, which
                // leaves the type to Hibernate.
                this.map.put(key, value);
            }
        }
    }

    /**
     * Construye el query adicionando los parametros
     * @return Query
     * @throws Exception Errores en la construccion del query
     */
    private Query buildQuery() 
    {
        if (this.sentence == null)
        {
           throw new TorravioException("HB005", "SENTENCIA INVALIDA", new Object[0]);
        }
        
        Query qry = this.session.createQuery(this.sentence);
        qry.setCacheable(cacheable);

        // Only parameters named in the sentence are bound; map entries the sentence does not use
        // are ignored.
        String[] param=qry.getNamedParameters();
        Object value=null;
        String parameter="";
        
        for (int i = 0; i < param.length; i++) 
        {
            parameter=param[i];
            value = this.map.get(parameter);
            
            if (value == null)
            {
                throw new TorravioException("HB006", "VALOR NO ENVIADO  {0}", new Object[]{parameter});
            }
            else if (value instanceof Type)
            {
                // Binds null with the stored type, so the database receives a typed null.
                qry.setParameter(parameter, null, (Type) value);
                LOGGER.debug("UtilHB.execute null "+parameter);
            }
            else if (value instanceof Date)
            {
                // A java.sql.Date is bound as a date without time, while a Timestamp keeps the
                // time.
                qry.setDate(parameter, (Date) value);
            } 
            else if (value instanceof Timestamp)
            {
                qry.setTimestamp(parameter, (Timestamp) value);
            } 
            else
            {
                qry.setParameter(parameter, value);
            }
            
        }
        qry.setReadOnly(readonly);
        
        if (this.lockOptions != null && 
            !this.lockOptions.equals(LockOptions.NONE) && 
            StringUtils.isNotBlank(this.alias))
        {
            // The lock mode is applied to the alias only when the alias is not blank. Without an
            // alias, the lock options have no effect on the query.
            qry.setLockMode(this.alias, this.lockOptions.getLockMode());
        }
        
        if (flushMode!=null)
            qry.setFlushMode(flushMode);
        
        //Para que se realice la consulta por pagina de aceurdo con el numero de registros
        if (page!=null&&recordperpage!=null&&page>0&&recordperpage>0)
        {
            // Example: page 3 with 20 rows per page starts at row 40. Page 1 starts at row 0, so
            // no first result is set for it.
            if (page>1)
            {
                qry.setFirstResult((page-1)*recordperpage);
            }
            
            // One row more than the page size is fetched. A page of 20 that returns 21 rows shows
            // that a further page exists.
            qry.setMaxResults(recordperpage+1);
        }
        
        return qry;
    }

    /**
     * Cambia el modo de flush
     * @param flushmode
     */
    public void setFlushMode(FlushMode flushmode)
    {
    	this.flushMode=flushmode;
    }   
    
    /**
     * Para obtener el flush mode
     * @return flush mode
     */
    public FlushMode getFlushMode()
    {
        return flushMode;
    }
    
    /**
     * Para que se establezca informacion del lockOptions
     * @param lockOptions
     */
    public void setLockOptions(LockOptions lockOptions, String pAlias)
    {
        // The alias is replaced along with the options. A blank alias turns off query locking in
        // buildQuery.
        this.lockOptions=lockOptions;
        this.alias=pAlias;
    }

    /**
     * Para que se obtenga el lockOptions
     * @return lockOptions
     */
    public LockOptions getLockOptions()
    {
        return this.lockOptions;
    }    
    
    
}
