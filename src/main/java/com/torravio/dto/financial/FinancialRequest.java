/*
 * Serializable holder of a financial request: the user's role and the transaction with its
 * version, read and written through plain getters and setters with no checks.
 */
package com.torravio.dto.financial;

import java.io.Serializable;

/**
 * Datos de una solicitud financiera: rol del usuario y transaccion con su version.
 */
public class FinancialRequest implements Serializable {

    /**
     * A fixed version id keeps serialized requests readable across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    private Integer role;

    private String transaction;

    private String version;

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer pRole) {
        this.role = pRole;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String pTransaction) {
        this.transaction = pTransaction;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String pVersion) {
        this.version = pVersion;
    }
}
