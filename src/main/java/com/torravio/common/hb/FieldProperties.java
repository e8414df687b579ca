package com.torravio.common.hb;

/**
 * Display metadata per field; S and N flags come as strings, and null is read as described per
 * getter.
 */
public interface FieldProperties {
    
    /**
     * Obtiene Hidden,Checkbox,Combobox,Textbox o Radiobutton.
     */
    public abstract String getTipodato();

    /**
     * Obtiene Longitud del componente.
     */
    public abstract Integer getLongitud();

    /**
     * Minimo o Caracteres para despliegue
     */
    public abstract Integer getCaracteresdespliegue();

    /**
     * Obtiene si el campo es requerido (Swing y Web) , usa S o N.
     */
    public abstract String getRequerido();

    /**
     * Obtiene dependiendo del dato el campo debe ser solo para lectura S o N (Swing y Web).
     * Si es null se asume como un N.
     */
    public abstract String getSololectura() ;

    /**
     * Obtiene si se va a incluir en la pagina. (Swing y Web)
     * Si no se coloca se asume que se debe visualizar. 
     */
    public abstract String getIncluirpagina();

    /**
     * Obtiene si se va a mostrar en la pagina. (Swing y Web)
     */
    public abstract String getOculto() ;

    /**
     * Obtiene para el caso de combo box se necesita poner la lista de valor dependiendo
     * de los valores seleccionados de acuerdo de los valores seleccionados de ComboIdentificador
     */
    public abstract String getCombolistavalor() ;

    /**
     * Obtiene el identificador para que se asocie con Combolistavalor
     */
    public abstract String getComboidentificador() ;

    /**
     * Obtiene el combo box establecer si puede o no tener valores varios
     * Para que no lo presente con 0 en caso de ser nulo.
     */
    public abstract String getCombopresenta() ;

    /**
     * Obtiene una adicional valor por data si lo requiere el campo para obtener del data del grupo
     * la lista de valores
     */
    public abstract String getDatalistavalor() ;

    /**
     * Obtiene el value inicial
	 */
    public abstract String getValorinicial();
    
    /**
     * Obtiene si este valor necesita generar este campo en el response para que 
     * indique que deba recarga esta pantalla.
     */
    public abstract String getCambio();

    /**
     * Para componentes que necesiten un informacion adicional de acuerdo a su naturaleza.
     */
    public abstract String getAdicionaldata();
        
    /**
     * Orden de la pantalla.
     */
    public abstract Integer getOrden();
    
    /**
     * Obtiene si la posicion utilizara por referencia. (Swing)
     * Posicionx y y tendra sentido.
     */
    public abstract String getPosicionfija();

    /**
     * Obtiene la ubicacion para posicion fija por columnas de acuerdo a la cantidad de columnas que posicione la posicion fija
     * Es relativo.
     */
    public abstract Integer getPosicionx();
    
    /**
     * Obtiene la ubicacion para posicion fija por filas de acuerdo a la cantidad de filas que posicione la posicion fija
     * Es relativo.
     */
    public abstract Integer getPosiciony();
    
    /**
     * Obtiene el nombre del campo bind
     */
    public abstract String getCampobind();
    
    /**
     * Obtiene si se debe mostrar la etiqueta del campo
     */
    public abstract String getMostraretiqueta();
}
