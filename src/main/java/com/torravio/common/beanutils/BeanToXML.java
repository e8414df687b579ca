package com.torravio.common.beanutils;

import com.torravio.common.BeanManager;
import com.torravio.common.helper.XmlHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Writes a bean as an XML node, with the values as attributes or as child elements.
 */
public class BeanToXML {

	/**
	 * Objeto a convertir
	 */
	private Object bean;

	/**
	 * Lista de atributos a considerar
	 */
	private List<String> attributes;

	/**
	 * Nombre del Tag
	 */
	private String tagName;

	/**
	 * Define si los atributos serán atributos en lugar de campos en el XML
	 */
	private boolean asAttribute = true;

	/**
	 * Listado de cambios de nombres
	 */
	private Map<String, String> alias;

	/**
	 * Campos adicionales
	 */
	private Map<Integer, String> additional;

	private Object[] dataArray;

	/**
	 * Construcutor
	 * 
	 * @param pData
	 *            Datos; el primer elemento es el objeto a convertir
	 * @param pTagName
	 *            Nombre del tag master
	 * @param pAsAttribute
	 *            Indica si los atributos seran campos o atributos en la raiz
	 * @param pAtributes
	 *            Lista de atributos a considerar
	 */
	public BeanToXML(Object[] pData, String pTagName, boolean pAsAttribute,
			String... pAtributes) {
		alias = new HashMap<String, String>();
		additional = new HashMap<Integer, String>();
		dataArray = pData;
		// The first array element is the bean; the remaining elements are only reached through
		// addAditional indexes.
		bean = pData[0];
		tagName = pTagName;
		asAttribute = pAsAttribute;
		attributes = new ArrayList<String>();
		if (pAtributes != null && pAtributes.length > 0) {
			for (String attribute : pAtributes) {
				attributes.add(attribute.toLowerCase());
			}
		} else {
			// With no attribute names, all declared fields are used, as in the map conversion.
			addBeanProperties(null, bean.getClass());
		}
	}

	/**
	 * Construcutor
	 * 
	 * @param pBean
	 *            Objeto a convertir
	 * @param pTagName
	 *            Nombre del tag master
	 * @param pAsAttribute
	 *            Indica si los atributos seran campos o atributos en la raiz
	 * @param pAtributes
	 *            Lista de atributos a considerar
	 */
	public BeanToXML(Object pBean, String pTagName, boolean pAsAttribute,
			String... pAtributes) {
		alias = new HashMap<String, String>();
		additional = new HashMap<Integer, String>();
		bean = pBean;
		tagName = pTagName;
		asAttribute = pAsAttribute;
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
	 * Agrega un nuevo campo adicional al XML
	 * 
	 * @param pIndex
	 *            En esta posicion esta el campo que quiero agregar del array
	 *            recibido por parametro
	 * @param pTag
	 *            Tag
	 */
	public void addAditional(Integer pIndex, String pTag) {
		// The index points into the array given to the array constructor; with the plain bean
		// constructor these entries are ignored.
		additional.put(pIndex, pTag);
	}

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
	private void addPropertyValue(Node pNode, String pAttribute)
			throws Exception {
		try
		{
			String name = pAttribute.toUpperCase();
			// As in the map conversion, only the text after the first dot becomes the XML name, so
			// "pk.code" gives "CODE".
			if (name.indexOf('.') > 0) {
				name = name.substring(name.indexOf('.') + 1);
			}
			// Aliases are looked up by that upper-case name, without prefix.
			if (alias.containsKey(name)) {
				name = alias.get(name);
			}
			Object value = BeanManager.getBeanAttributeValue(bean, pAttribute);
			// A null value is written as an empty string, so every listed attribute still appears
			// in the XML.
			if (value == null) {
				value = "";
			}
			if (asAttribute) {
				XmlHelper.addAttribute(pNode, name, value);
			} else {
				XmlHelper.appendChild(pNode, name, value);
			}
		}
		catch (Exception e)
		{
			throw new Exception(pAttribute,e);
		}
	}

	/**
	 * Obtiene la conversion a nodo del bean
	 * 
	 * @return Node
	 * @throws Exception
	 */
	public Node toNode() throws Exception {
		Node node = XmlHelper.createNode(tagName);
		// Attributes are only written when "torravio" appears after the first character of the
		// class name; other beans produce only the tag and any additional fields.
		if (bean.getClass().getName().indexOf("torravio") > 0) {
			for (String att : attributes) {
				addPropertyValue(node, att);
			}
		}
	
		if (dataArray!=null) {
			for (Map.Entry<Integer, String> d : additional.entrySet()) {
				// An index outside the data array throws ArrayIndexOutOfBoundsException here.
				XmlHelper.appendChild(node, d.getValue(), dataArray[d.getKey()]);
			}
		}
		return node;
	}

	/**
	 * Obtiene la conversion a XML del bean
	 * 
	 * @return XML
	 * @throws Exception
	 */
	public String toXML() throws Exception {
		return XmlHelper.nodeToString(toNode());
	}
}
