package com.torravio.common.dtoutils;

import com.torravio.common.beanutils.BeanConversionUtils;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.ScrollableResults;

/**
 * COnvert the ResultSet of hibernate to a Page of Table Dto 
 */
public class ScrollToPage {
	
	private Integer count ;
	
	
	public ScrollToPage(ScrollableResults sr,Table table, String[] pColumns) throws Exception 	{
		this(sr,table,pColumns,true);
	}	
	
	
	/**
	 * 
	 * @param sr ScrollableResults of Hibernate 
	 * @param table New Table to Fill
	 * @param pColumns Columns in The query
	 * @param especial Used Because some columns who are notmanaged well
	 * @throws Exception
	 */
	public ScrollToPage(ScrollableResults sr,Table table, String[] pColumns,boolean especial) throws Exception{
		this(sr,table,pColumns,especial,true);
	}
	
	public ScrollToPage(ScrollableResults sr,Table table, String[] pColumns,boolean especial,boolean clean)throws Exception 	
	{
		List listado = new ArrayList<Object>();
		
	    try 	{
	      while(sr.next()){
	    	List temp = new ArrayList<Object>();
	        for (int i = 0; i < pColumns.length; i++) {
	        	temp.add(sr.get(i));
	        }
	        // Reads at most requestedRecords + 2 rows; the extra rows only signal that another
	        // page exists.
	        if( listado.size() > table.getRequestedRecords()+1)
	        {
	        	break;
	        }
	        listado.add(temp);
	      }
	    } finally {
	    	    // The cursor is always closed, even when reading fails.
	    	    sr.close();
	    }

      	this.count=listado.size();
      	TorravioLogger.getLogger().debug(count);
      	if (this.count==0){
      		return;
      	}
      	else {
      		// With more rows than requested, hasMorePages is "1" and count drops by one so only
      		// the page is filled.
      		if (this.count>table.getRequestedRecords()){
      			table.setHasMorePages("1");
      			count--;
      		} else {
//      		con esto garantizo que siempre hasmore page se envie
      			table.setHasMorePages("0");
      		}
      	

//      ****fill the table
      	this.fillTable(table, pColumns, listado, especial,clean);
		}
	}

	/**
	 * @param table
	 * @param pColumns
	 * @param listado
	 * @param especial
	 */
	private void fillTable(Table table, String[] pColumns, List<Object> listado,
			boolean especial,boolean clean) {
		Field field;
		Record record;
		Object value;
		int j;
		if (clean)
			table.clearRecords();
		
		if (table.getRecordCount()!=0){
			TorravioLogger.getLogger().warn("Se esta poblando una tabla, que no esta vacia. Favor revise su codigo o use la funcionalidad de limpiza de registros ["+table.getName()+":"+table.getAlias()+"]");
		}
		
		// The requestedRecords bound also stops the extra row kept when count was not reduced
		// enough.
		for (int i=0;i<this.count && i < table.getRequestedRecords();i++){
	    	  record=new Record();
	    	  ArrayList<Object> detalle = (ArrayList)listado.get(i);
	    	  for (j = 0; j < detalle.size(); j++) {
	    		  field = new Field( pColumns[j]);
	    		  field.setAlias(table.getAlias());

				
				value=detalle.get(j);
				//Cuando el valor sea null, se guarda como vacio
				value=BeanConversionUtils.process(value);
				// In special mode nulls become "" and the old value is stored as text; CPERSONA is
				// also stored as text.
				if(especial){
					if(value==null){
						value="";
					}
					if(field.getName().compareTo("CPERSONA")==0)
					{
						field.setValue(""+value);
						field.setOldValue(""+value);
					}
					else
					{
						field.setValue(value);
						field.setOldValue(""+value);
					}
				}
				else{
					field.setValue(value);
				}
				record.addField(field);
	    	  }
	    	  table.addRecord(record);
			}
	}

}
