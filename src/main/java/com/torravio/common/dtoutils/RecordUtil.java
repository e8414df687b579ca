/*
 * Converts between a Record of named Fields and a TransportBean in either direction, using
 * HbSession's mapping of bean classes to tables, columns and Java properties. Two constructors
 * copy a Record into a bean: either an existing bean, or a new one made for a table name whose
 * primary key is first filled from the Record. The third constructor builds a new Record from a
 * bean's mapped fields. All the work happens in the constructors, and the results are read back
 * through getBean and getRecord.
 */
package com.torravio.common.dtoutils;

import com.torravio.common.BeanManager;
import com.torravio.common.FileHelper;
import com.torravio.common.RequestData;
import com.torravio.common.TransportBean;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;

import java.io.CharArrayWriter;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.Clob;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Utilities Class For General issues with Records.
 */
public class RecordUtil {
	private Record record;
	/**
	 * Left null by the table-name constructor, which changeData treats as false, so only non-null
	 * values are copied there.
	 */
	private Boolean applyNull;
	private TransportBean bean; 
	private String tableName;
	private Class beanClass;
	private Logger log= TorravioLogger.getLogger();
	/**
	 * Keys are upper-cased primary-key column names and values are always empty strings; only
	 * verifyPrimaryKey fills it, while building a Record.
	 */
	private Map<String, String> mFieldpk=new HashMap<String, String>();
	/**
	 * Copies the values of a Record into the given TransportBean
	 */
	public RecordUtil(Record record,TransportBean bean,boolean pApplyNull) throws Exception {
		this.record=record;
		this.bean=bean;
		this.beanClass=this.bean.getClass();
		// changeData needs the table name to decide which table-qualified field names belong to
		// this bean.
		this.tableName=HbSession.getInstance().getTableName(this.beanClass);
		this.applyNull=pApplyNull;
		this.changeData();
	}

	/**
	 * Creates the TransportBean of a table and fills it with the values of a Record
	 */
	public RecordUtil(Record record,String pTable) throws Exception {
		this.record=record;
		this.bean=null;
		this.tableName=pTable;
		this.beanClass=Class.forName(HbSession.getInstance().getBeanname(this.tableName));
		// Must run before changeData because it creates the bean that changeData writes into.
		this.findPkBean();
		this.changeData();
	}
	
	
	/**
	 * Create a Record based on a TransportBean Object
	 */
	public RecordUtil(TransportBean bean) throws Exception {
		this.bean=bean;
		this.record=null;
		this.beanClass=this.bean.getClass();
		this.fillRecord();
	}

	
	
	/**
	 * For each field, skips it when it has more than one dependency. A qualified name
	 * "table.column" is kept only when table equals tableName or tableName+"id", ignoring case.
	 * For example, with tableName "ACC", "accid.code" is kept as "code" and "other.code" is
	 * skipped. Only names HbSession maps as Java properties are written to the bean.
	 */
	private void changeData() throws Exception {
		String fieldname="";		
		for (Field field:this.record.getFields()) {
			if (field.getDependencies()!=null) {
				if (field.getDependencies().size()>1) {
					continue;
				}
			}
			fieldname=field.getRealName();
			if (fieldname.indexOf('.')>0){				 
				String fieldTable=fieldname.substring(0,fieldname.indexOf('.'));	
				// The bean-based constructor takes tableName from the bean's mapping.
				if (!(this.tableName.compareToIgnoreCase(fieldTable) == 0 || (this.tableName+"id").compareToIgnoreCase(fieldTable)==0 ) )
					continue;
			}
			// For an unqualified name indexOf gives -1, so substring(0) keeps the whole name.
			fieldname=fieldname.substring(fieldname.indexOf('.')+1);
			if (HbSession.getInstance().isJavaProperty(this.beanClass, fieldname)) {
				fieldname=HbSession.getInstance().getJavaProperty(this.beanClass, fieldname);
				if (field!=null) {
					// A null value overwrites the bean property only when applyNull is true.
					if (field.getValue()!=null || (this.applyNull!=null && this.applyNull)) {
						BeanManager.setBeanAttributeValue(this.bean, fieldname, field.getValue());
					}
				}
			}
		}
	}
	
	/**
	 * With pOverride false, the value is written only when the property is currently null, so an
	 * existing value is kept.
	 */
	private void changeProperty(Object pBean,String pProperty,Object pValue,boolean pOverride) throws Exception {
		Object val=BeanManager.getBeanAttributeValue(pBean,pProperty);
		if (!pOverride) {
			if (val != null) return;
		}
		BeanManager.setBeanAttributeValue(pBean,pProperty,pValue);
	}
	
	/**
	 * For a single-column key, it finds the field by plain name, then by "table.column", and
	 * returns its value without touching pObjectpk. For a composite key, each column is set on
	 * pObjectpk from the old value, unless that is null or an empty String. For example, old "A0"
	 * and new "A1" give "A0", while old "" gives "A1". The company from the request fills
	 * cpersona_compania only if that property is still null, and any failure there is swallowed.
	 * Other errors are logged, and the partly filled key is returned.
	 */
	private Object fillPrimaryKey(Object pObjectpk) {
		//Hallar los campos de la primary key para ser llenados
		String name="";
		try {
			List <String> lprimarykey=HbSession.getInstance().getFieldsPrimaryKey(this.beanClass);			
			if (lprimarykey.size() == 1) {
				Field f=this.record.findFieldByName(lprimarykey.get(0));
				if (f==null) {
					f=this.record.findFieldByName(this.tableName+"."+lprimarykey.get(0));
				}
				return f.getValue();
			}
			for (String pkField:lprimarykey) {				
				name=pkField.toLowerCase();
				Field f=this.record.findFieldByName(name);
				if (f==null) {
					f=this.record.findFieldByName(this.tableName+"."+name);
				}				
				if (f!=null) {
					boolean nullValue=false;
					if (f.getOldValue() instanceof String) {
						String data=(String)f.getOldValue(); 							
						if (data.compareTo("")==0) 
							nullValue=true;
					}
					log.debug(">>>>>>>>>>>>>"+f.getOldValue()+"<>"+f.getValue()+"         "+f.getName());
					if (f.getOldValue()==null || nullValue) 
						BeanManager.setBeanAttributeValue(pObjectpk, name,f.getValue(),true);	
					else 
						BeanManager.setBeanAttributeValue(pObjectpk, name,f.getOldValue(),true);
				}
			}

			try {
				this.changeProperty(pObjectpk, "cpersona_compania", RequestData.getDetail().getCompany(),false);
			} catch(Exception e) {		
			}
		
		} catch(Exception e) {
			TorravioLogger.getLogger().warn("Error al Subir el campo "+name+" a la clave primaria"+e.getMessage(),e);
		}
		return pObjectpk;
	}	
	
	/**
	 * For every mapped field of the bean class, creates or finds a Field under the full mapped
	 * name and reads the bean property through its Java name. It marks the field as key or not and
	 * converts LOB values. The old value is set equal to the value, so the Record starts
	 * unchanged, and the datatype is the value's runtime class name, set only when the value is
	 * non-null.
	 */
	private void fillRecord() throws Exception {
		this.record=new Record();
		List<String> fields=HbSession.getInstance().getFields(this.beanClass);
		for (String fieldname:fields) {
			Field field=this.record.findFieldByNameCreate(fieldname);
			fieldname=fieldname.substring(fieldname.indexOf('.')+1);
			fieldname=HbSession.getInstance().getJavaProperty(this.bean.getClass(),fieldname);
			field.setValue(
					BeanManager.getBeanAttributeValue(this.bean,fieldname));
			// Called with the Java property name, so key members show up as "pk" or "pk.x".
			verifyPrimaryKey(field, fieldname, this.bean);	
			
			field.setValue(this.formatDatatype(field.getValue(),fieldname));
			field.setOldValue(field.getValue());
			if (field.getValue()!=null)
				field.setDatatype(field.getValue().getClass().getName());
			
		}
	}	

	
	
	 /**
	  * The bean is created with the no-arg constructor and then replaced by the result of
	  * createInstance. Its "pk" object is then filled in place from the Record.
	  */
	 private void findPkBean() throws Exception	{
		 
		 this.bean=(TransportBean)beanClass.newInstance();
		 this.bean=(TransportBean)this.bean.createInstance();
		 Serializable objectpk=(Serializable)BeanManager.getBeanAttributeValue(this.bean, "pk");
		 fillPrimaryKey(objectpk);
		 TorravioLogger.getLogger().debug("PK con datos>>>>>>" +objectpk);
		 	
	 }
	
	 /**
	  * A Clob is read through its ASCII stream into a String and returned as a char array. A Blob
	  * is returned whole as a byte array. Other values are returned unchanged.
	  */
	 private Object formatDatatype(Object pValue,String pName) throws Exception {
		 Object value=pValue;
		 if (value instanceof Clob) {
				//Utiliza el manejador de archivos para leer el contenido
				InputStream is=((Clob)value).getAsciiStream();
				String val=FileHelper.readStream(is);
				is.close();
				//Pasa a un CharArray
				CharArrayWriter caw=new CharArrayWriter();
				caw.write(val);
				caw.close();	
				value =caw.toCharArray();
			}
			if (value instanceof Blob) {
				Blob blob = (Blob) value;
				// JDBC Blob positions start at 1, so this reads from the first byte for the full
				// length.
				value = blob.getBytes(1, (int) blob.length());
			}
			log.debug("valor de campo  "+pName+" "+value);
		return value;
	 }
	/**
	 * @return the bean
	 */
	public TransportBean getBean() {
		return this.bean;
	}

	/**
	 * @return the record
	 */
	public Record getRecord() {
		return this.record;
	}

	/**
	 * "pk" marks the table's single key column, whose column name comes from HbSession. "pk.x"
	 * marks member x of a composite key, so "pk.code" adds "CODE" to mFieldpk. Any other name is
	 * marked "0".
	 */
	private void verifyPrimaryKey(Field pField,String pName, TransportBean pBean) throws Exception {
		if (pName.compareTo("pk") == 0) {
			pField.setPk("1");
			//aqui hago referencia a la unica clave primaria que aparece en la tabla 
			mFieldpk.put(HbSession.getInstance().getFieldnameByPkSingleField(pBean.getClass()).toUpperCase(),"");
		} else 	if (pName.indexOf("pk.")==0) {
				pField.setPk("1");
				mFieldpk.put(pName.substring(pName.indexOf('.')+1).toUpperCase(),"");
		} else {
			pField.setPk("0");
		}
	}
	 
    
    

}
