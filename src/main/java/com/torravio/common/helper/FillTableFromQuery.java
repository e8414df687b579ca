package com.torravio.common.helper;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

/**
 * Get resultset and then insert each row into the table. 
 * 
 */

public class FillTableFromQuery
{
    /**
     * {2} follows the closing parenthesis with no space, so the sql is appended as is. For
     * example, table T, fields a,b and " select x from S" give "insert into T(a,b) select x from
     * S".
     */
    public static final String TEMPLATE = "insert into {0}({1}){2}";
    /**
     * This template is used when no fields are given. Nothing separates the table name from the
     * sql, so the sql must start with its own space or parenthesis.
     */
    public static final String TEMPLATE1 = "insert into {0}{1}";

    private String table;

    private String sql;

    private List<String> fields;

    private SQLQuery query;

    private Map<String, Object> map;

    /**
     * construct a helper
     * 
     * @param pTable The table to fill
     * @param pSql //sql
     * @param pFields The fields to inser if null then all are inserted
     * @throws Exception
     */
    public FillTableFromQuery(String pTable, String pSql, List<String> pFields) throws Exception
    {
        this.table = pTable;
        this.sql = pSql;
        // A null list becomes empty, which selects TEMPLATE1 and inserts into all columns. The
        // sentence is built once in prepare, so changing the list afterwards has no effect.
        this.fields = pFields == null ? new ArrayList<String>() : pFields;
        this.map = new HashMap<String, Object>();
        this.prepare();
    }

    /**
     * construct a helper
     * 
     * @param pTable The table to fill
     * @param pSql //sql
     * @param pFields The fields to inser if null then all are inserted
     * @throws Exception
     */
    public FillTableFromQuery(String pTable, String pSql, String... pFields) throws Exception
    {
        this.table = pTable;
        this.sql = pSql;
        this.fields = new ArrayList<String>();
        this.map = new HashMap<String, Object>();
        if (pFields != null)
        {
            for (String field : pFields)
            {
                this.fields.add(field);
            }
        }
        this.prepare();
    }

    /**
     * Execute for each parameter
     * 
     * @throws Exception
     */
    public int execute() throws Exception
    {
        // Every named parameter in the sentence needs an entry in the map, and entries for other
        // names are ignored. The map is kept between calls, so execute can run again after only
        // some values change.
        String[] param = this.query.getNamedParameters();
        Object value = null;
        String parameter = "";

        for (int i = 0; i < param.length; i++)
        {
            parameter = param[i];
            value = map.get(parameter);

            // A missing entry means the parameter was never set, because a null passed to a setter
            // is stored as its Hibernate type.
            if (value == null)
            {
                throw new TorravioException("HB006", "VALOR NO ENVIADO  {0}", new Object[] { parameter });
            }
            else if (value instanceof Type)
            {
                // This binds SQL NULL with the stored type, so the column type is known without a
                // value.
                this.query.setParameter(parameter, null, (Type) value);
                TorravioLogger.getLogger().debug("UtilHB.execute null " + parameter);
            }
            else if (value instanceof Date)
            {
                this.query.setDate(parameter, (Date) value);
            }
            else if (value instanceof Timestamp)
            {
                this.query.setTimestamp(parameter, (Timestamp) value);
            }
            else
            {
                this.query.setParameter(parameter, value);
            }

        }
        return this.query.executeUpdate();
    }

    /**
     * Prepare the sentence foer insert into
     * 
     * @throws Exception
     */
    private void prepare() throws Exception
    {
        StringBuffer sFields = new StringBuffer();
        boolean first = true;
        for (String field : this.fields)
        {
            sFields.append(first ? "" : ",").append(field);
            first = false;
        }
        String sentence = this.fields.isEmpty() ? MessageFormat.format(TEMPLATE1, this.table, this.sql) : MessageFormat.format(TEMPLATE, this.table, sFields.toString(), this.sql);
        this.query = Helper.createSQLQuery(sentence);
    }

    /**
     * set a bigdecimal parameter value in the query
     * 
     * @param pParameter
     * @param pBigdecimal
     */
    public void setBigDecimal(String pParameter, BigDecimal pBigdecimal)
    {
        // Storing the type instead of null lets execute tell an explicit null from a missing
        // parameter.
        if (pBigdecimal == null)
        {
            this.map.put(pParameter, StandardBasicTypes.BIG_DECIMAL);
        }
        else
        {
            this.map.put(pParameter, pBigdecimal);
        }
    }

    /**
     * set a date parameter value in the query
     * 
     * @param pParameter
     * @param pDate
     */
    public void setDate(String pParameter, Date pDate)
    {
        this.map.put(pParameter, pDate == null ? StandardBasicTypes.DATE : pDate);
    }

    /**
     * set a integer parameter value in the query
     * 
     * @param pParameter
     * @param pInteger
     */
    public void setInteger(String pParameter, Integer pInteger)
    {
        if (pInteger == null)
        {
            this.map.put(pParameter, StandardBasicTypes.INTEGER);
        }
        else
        {
            this.map.put(pParameter, pInteger);
        }
    }

    /**
     * set a long parameter value in the query
     * 
     * @param pParameter
     * @param pLong
     */
    public void setLong(String pParameter, Long pLong)
    {
        if (pLong == null)
        {
            this.map.put(pParameter, StandardBasicTypes.LONG);
        }
        else
        {
            this.map.put(pParameter, pLong);
        }
    }

    /**
     * set a string parameter value in the query
     * 
     * @param pParameter
     * @param pString
     */
    public void setString(String pParameter, String pString)
    {
        this.map.put(pParameter, pString == null ? StandardBasicTypes.STRING : pString);
    }

    /**
     * set a timestamp parameter value in the query
     * 
     * @param pParameter
     * @param pTimestamp
     */
    public void setTimestamp(String pParameter, Timestamp pTimestamp)
    {
        this.map.put(pParameter, pTimestamp == null ? StandardBasicTypes.TIMESTAMP : pTimestamp);
    }

}
