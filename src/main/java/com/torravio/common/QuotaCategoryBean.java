/*
 * Defines a transport bean for one quota category, with a category value, a debtor category value
 * and a version number, each readable and settable.
 */
package com.torravio.common;

import java.math.BigDecimal;

/**
 * Interface for a quota category entry
 */
public interface QuotaCategoryBean extends TransportBean {

    BigDecimal getValorcategoria();

    BigDecimal getValordeudorcategoria();

    Integer getVersioncontrol();

    void setValorcategoria(BigDecimal valorcategoria);

    void setValordeudorcategoria(BigDecimal valordeudorcategoria);

    void setVersioncontrol(Integer versioncontrol);
}
