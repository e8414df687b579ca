/*
 * Copies at most one page of rows from a Hibernate ScrollableResults into a Table, one Record per
 * row with fields named by pColumns in order.
 */
package com.torravio.common.dtoutils;

import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import org.hibernate.ScrollableResults;

/**
 * Objetivo: Se utiliza para convertir un objeto ScrollableResults en Records de la clase Table
 */

public class ScrollToRecord 
{

	/**
	 * Counts every row, rewinds with beforeFirst, then copies rows until the count reaches
	 * getRequestedRecords. hasMorePages is set to "1" only when rows remain beyond that point.
	 */
	public ScrollToRecord(ScrollableResults sr,Table table, String... pColumns) throws Exception 
	{
		int count=0;
		int countSr=0;
		Field field;
		Record record;
		while(sr.next())
		{
			countSr++;
		}
		sr.beforeFirst();
		while(sr.next()){
			 count++;
	         record=new Record();
	         for (int j = 0; j < pColumns.length; j++) {
	        	 field = new Field( pColumns[j]);
				field.setValue(sr.get(j));
				field.setOldValue(sr.get(j));
				record.addField(field);
	         }
			table.addRecord(record);
			
			record=null;
			
			if (count==table.getRequestedRecords())
			{
				if(countSr>count){
					table.setHasMorePages("1");
				}
				break; 
			}
	      }
	}
}
