package com.torravio.common.dtoutils;

import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.util.List;

import org.hibernate.ScrollableResults;

public class ScrollToFilter 
{
	/**
	 * Keeps only rows whose campo_cuenta column, trimmed and with dashes removed, equals an entry
	 * in lista; e.g. "12-34 " matches "1234".
	 */
	public ScrollToFilter(ScrollableResults sr,Table table,String campo_cuenta,  List lista, String... pColumns) throws Exception 	
	{	    		
			int   j=0; 
			
			boolean adicionar=false;
			
			Record record;
			Field field;
			
		    while(sr.next()){    
		    	
		         record=new Record();		         		         
                for (j = 0; j < pColumns.length; j++) {
                	field = new Field( pColumns[j]);
                	// Columns are read by position, so pColumns must follow the query's select
                	// order.
                	field.setValue(sr.get(j));    
                	
                	//Acumular/llenar los datos (record) con los pColumns
					record.addField(field);
					
					//Buscar si el campo es en particular cuenta_inicio
					if (campo_cuenta.equals(pColumns[j]) && sr.get(j) != null)
					{
				        //Recorro el arreglo de las cuentas internas (lista) y comparo una a una con la cuenta (cuenta_inicial)
						for (int i =0; i <= lista.size()-1; i++) 
						{
							//Si la encuentro debo agregar todos los datos del record 
							if (lista.get(i).equals(sr.get(j).toString().trim().replaceAll("-","")))
							{
							  adicionar = true;

							  break;
							}
						}
					}
						
				}
                
				if (adicionar)   
					table.addRecord(record);
					
				// Reset per row so one match does not carry over to the following rows.
				adicionar = false;
				record = null;
		    }
			 
	}
}
