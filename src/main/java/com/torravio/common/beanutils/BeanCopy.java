/*
 * Copies attribute values from one object onto another by name: the constructor fixes the name
 * list, either the given names lowercased or the source class's declared fields. copy() then reads
 * each name from the source and writes it to the destination through BeanManager, in list order.
 */
package com.torravio.common.beanutils;

import com.torravio.common.BeanManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BeanCopy {

	/**
	 * Objeto a convertir
	 */
	private Object bean;

	/**
	 * Lista de atributos a considerar
	 */
	private List<String> attributes;

	private Object beanDestiny;

	public BeanCopy(Object pBean,Object pBeanDestiny, String... pAtributes) {
		bean = pBean;
		beanDestiny = pBeanDestiny;
		attributes = new ArrayList<String>();
		if (pAtributes != null && pAtributes.length > 0) {
			for (String attribute : pAtributes) {
				attributes.add(attribute.toLowerCase());
			}
		} else {
			addBeanProperties(null, bean.getClass());
		}
	}
	
	/**
	 * Reads only fields declared on the given class, so inherited fields are not listed;
	 * hashValue, serialVersionUID and versioncontrol are skipped.
	 */
	private void addBeanProperties(String pPrefix, Class pBean) {
		Field[] f = pBean.getDeclaredFields();
		for (Field field : f) {
			if (field.getName().compareTo("hashValue") != 0
					&& field.getName().compareTo("serialVersionUID") != 0 
					&& field.getName().compareTo("versioncontrol") != 0) {
				// A pk field whose type is outside java.lang is expanded, e.g. a key class with
				// fields id and code adds pk.id and pk.code.
				if (field.getName().compareTo("pk") == 0
						&& field.getType().getName().indexOf("java.lang") < 0) {
					addBeanProperties("pk.", field.getType());
				} else {
					attributes.add((pPrefix != null ? pPrefix : "")
							+ field.getName());
				}
			}
		}
	}

	/**
	 * Copia el valor de una propiedad al objeto destino
	 * 
	 * @param pAttribute
	 *            Atributo
	 * @throws Exception
	 *             Excepcion del programa
	 */
	private void addPropertyValue(String pAttribute) throws Exception {
		try
		{
			String name = pAttribute.toUpperCase();
			if (name.indexOf('.') > 0) {
				name = name.substring(name.indexOf('.') + 1);
			}
			Object value = BeanManager.getBeanAttributeValue(bean, pAttribute);
			BeanManager.setBeanAttributeValue(beanDestiny, pAttribute, value);
		}
		catch (Exception e)
		{
			// The failing attribute name becomes the message, with the original error kept as
			// cause.
			throw new Exception(pAttribute,e);
		}
	}

	public void copy() throws Exception {
		
			// The first failure stops the loop, and attributes copied before it stay written on
			// the destination.
			for (String att : attributes) {
				addPropertyValue(att);
			}
	}
	

}
