package com.torravio.common.beanutils;

import com.torravio.common.BeanManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a map from upper-case attribute names to the bean's values, with optional renames.
 */
public class BeanToMap {

	/**
	 * Objeto a convertir
	 */
	private final Object bean;

	/**
	 * Lista de atributos a considerar
	 */
	private final List<String> attributes;

	/**
	 * Listado de cambios de nombres
	 */
	private final Map<String, String> alias;

	/**
	 * Construcutor
	 * 
	 * @param pBean
	 *            Objeto a convertir
	 * @param pAtributes
	 *            Lista de atributos a considerar
	 */
	public BeanToMap(Object pBean, String... pAtributes) {
		alias = new HashMap<String, String>();
		bean = pBean;
		attributes = new ArrayList<String>();
		if (pAtributes != null && pAtributes.length > 0) {
			for (String attribute : pAtributes) {
				// Given names are lower-cased with the default locale, while keys are upper-cased
				// later, so "Code" becomes key "CODE".
				attributes.add(attribute.toLowerCase(Locale.getDefault()));
			}
		} else {
			addBeanProperties(null, bean.getClass());
		}
	}

	/**
	 * Obtiene la conversion a mapa del bean
	 * 
	 * @return Map
	 * @throws Exception
	 */
	public Map<String, Object> toMap() throws Exception {
		Map<String, Object> node = new HashMap<String, Object>();
		for (String att : attributes) {
			addPropertyValue(node,att);
		}
		// The marker entries go in last, so they overwrite any attribute whose name is the same.
		node.put("_CLASSNAME_",bean.getClass().getName());
		node.put("_CHANGED_","false");
		return node;
	}

	/**
	 * Agrega un nuevo alias a un atributo
	 * 
	 * @param pAttribute
	 *            Nombre del atributo
	 * @param pAlias
	 *            Nombre del Alias
	 */
	public void addAlias(String pAttribute, String pAlias) {
		alias.put(pAttribute, pAlias);
	}

	/**
	 * Same field walk as the copy helper, but versioncontrol is kept here.
	 */
	private void addBeanProperties(String pPrefix, Class pBean) {
		Field[] f = pBean.getDeclaredFields();
		for (Field field : f) {
			if (field.getName().compareTo("hashValue") != 0
					&& field.getName().compareTo("serialVersionUID") != 0) {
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
	 * Adiciona los valores de una propiedad
	 * 
	 * @param pNode
	 *            Nodo
	 * @param pAttribute
	 *            Atributo
	 * @throws Exception
	 *             Excepcion del programa
	 */
	private void addPropertyValue(Map<String,Object> pNode, String pAttribute) throws Exception {
		try
		{
			String name = pAttribute.toUpperCase(Locale.getDefault());
			// Keeps only the text after the first dot, so "pk.code" becomes key "CODE", and a pk
			// field and a plain field with the same name share one key.
			if (name.indexOf('.') > 0) {
				name = name.substring(name.indexOf('.') + 1);
			}
			// Alias keys must be given upper-case and without the "pk." prefix to match.
			if (alias.containsKey(name))
			{
				name=alias.get(name);
			}
			Object value = BeanManager.getBeanAttributeValue(bean, pAttribute);
			// Null values are left out of the map, not stored as null.
			if (value == null) {
				return;
			}
			pNode.put(name,value);
		}
		catch (Exception e)
		{
			throw new Exception(pAttribute,e);
		}
	}
}
