package com.torravio.common.hb;

/**
 * Label and hint texts shown next to a component.
 */
public interface FieldDescriptionProperties {
    /**
     * Obtiene el texto que desea colocarse en la ayuda al lado de un componente.
     */
    abstract String getEtiqueta() ;

    /**
     * Obtiene el mensaje flotante a presentar.
     */
    abstract String getHint() ;

}
