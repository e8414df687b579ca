package com.torravio.common.dtoutils;

import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.ScrollableResults;

/**
 * COnvert the ResultSet of hibernate to a Page of Table Dto 
 */

public class ScrollToPageFilter {

	public ScrollToPageFilter(ScrollableResults sr,Table table,String campo_cuenta,  List lista,String[] pColumns) throws Exception 	{
		int   j=0; 		
		ArrayList listado = new ArrayList<Object>();
		
		boolean adicionar=false;
			    
		while(sr.next()){    

			List temp = new ArrayList<Object>();  
			
			for (int i = 0; i < pColumns.length; i++) {
				
				//Acumular/llenar los datos con los pColumns
				temp.add(sr.get(i));

				//Buscar si el campo es en particular cuenta_inicio
				if (campo_cuenta.equals(pColumns[i]))
				{
					//Recorro el arreglo de las cuentas internas (lista) y comparo una a una con la cuenta (cuenta_inicial)
					for (int e = 0; e < lista.size(); e++) 
					{											
						// Unlike ScrollToFilter, the raw column value is compared, with no
						// trimming or dash removal.
						if (lista.get(e).equals(sr.get(i)))
						{
							
							adicionar = true;

							break;
								
						}
							
					}
				}
				
			}				
			//Agrego solo si se cumple la condición de que sea igual a la cuenta_inicial
			if (adicionar)   
				listado.add(temp);
				
				
			//Regenero para el siguiente ciclo
			adicionar = false;
			
		}				

		//Cierro el recordset
		sr.close();

		int count=listado.size();


			
		//Si el tamaño de datos es 0, no se hace nada
		if (count==0)
		{
      		return;
		}
		else //Si hay datos para el control de tamaño de datos listados o el número de páginas
		{
			// Pages are 1-based; for page 2 with 10 records, rows 11 through 20 are kept.
			int desde = (table.getPageNumber()-1)*table.getRequestedRecords();
			int hasta = (table.getPageNumber())*table.getRequestedRecords();

			// hasMorePages is "0" when the page reaches the last filtered row.
			if ( hasta >= count )
			{
	      		table.setHasMorePages("0");
			}
			else
			{
	      		table.setHasMorePages("1");
			}
				
			
			ArrayList listado_final = new ArrayList<Object>(); 
			
			//Se recorre todo el recordset para verificar si se lo agregará al listado final
			for(int i=1;i<=listado.size();i++)
			{
				if(i>desde && i<=hasta)
				{
					// Inserting at index 0 reverses the page, so records are added in descending
					// query order.
					listado_final.add(0, listado.get(i-1));
				}

			}  	

			table.clearRecords();

			//Se recorre el recorset final para agregar los datos a la tabla
			for (int i=0;i<listado_final.size();i++){
				Record record=new Record();
				ArrayList<Object> detalle = (ArrayList)listado_final.get(i);
				Field field;

				//Armar la tabla final con el mismo formato de la BDD
				for (j = 0; j < detalle.size(); j++) {
					field = new Field( pColumns[j]);
					
					// CPERSONA is stored as text; a null becomes "null".
					if(field.getName().compareTo("CPERSONA")==0)
						field.setValue(""+detalle.get(j));
					else
						field.setValue(detalle.get(j));


					record.addField(field);
				}

				table.addRecord(record); 

				record=null;
				detalle=null;
			}

		}

	}
		
}
