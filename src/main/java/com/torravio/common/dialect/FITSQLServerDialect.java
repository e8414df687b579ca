package com.torravio.common.dialect;

import org.hibernate.LockMode;
import org.hibernate.dialect.SQLServerDialect;

/**
 * Dialecto de SQL Server que usa el hint "with (rowlock)" para los bloqueos.
 */
public class FITSQLServerDialect extends SQLServerDialect {

	/**
	 * SQL Server has no FOR UPDATE clause, so a rowlock table hint is returned instead.
	 */
	public String getForUpdateString() {
		return " with (rowlock) ";
	}
	
	/**
	 * Inserts the hint before the first "where" or "WHERE"; mixed case is not matched, and with
	 * neither the hint is appended at the end.
	 */
	public String transformSelectString(String select) {
        int positionWhere = select.length();
        if (select.contains("where")){
        	positionWhere = select.indexOf("where");
        	
        }else if(select.contains("WHERE")) {
        	positionWhere = select.indexOf("WHERE");
        }
        return select.substring(0,positionWhere)+this.getForUpdateString()+select.substring(positionWhere);
    }
	
	public String appendLockHint(LockMode mode, String tableName) {
		String hint = null;
		// Only modes stronger than READ get the rowlock hint; READ and weaker return the bare
		// table name.
		if(mode.greaterThan(LockMode.READ))
			hint = tableName + " with (rowlock) ";
		else
			hint = tableName;
		return hint;
	}

       
}
