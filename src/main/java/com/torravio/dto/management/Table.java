/*
 * Holds one page of query results: an ordered list of records plus the page size requested, the
 * page number and a more-pages flag. The record list starts empty. It is filled through addRecord
 * or through the list returned by getRecords. clearRecords empties it, so the same table can be
 * refilled for another page.
 */
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tabla paginada de registros: la consulta llena una pagina de requestedRecords registros.
 */
public class Table implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String alias;

    /**
     * Created empty and never replaced, so getRecords always hands out this same mutable list, and
     * changes made through it show up in getRecordCount.
     */
    private List<Record> records = new ArrayList<Record>();

    /** Registros por pagina pedidos. */
    private Integer requestedRecords;

    private Integer pageNumber;

    /** "1" si hay mas paginas, "0" si no. */
    private String hasMorePages;

    public String getName() {
        return name;
    }

    public void setName(String pName) {
        this.name = pName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String pAlias) {
        this.alias = pAlias;
    }

    public List<Record> getRecords() {
        return records;
    }

    public void addRecord(Record pRecord) {
        records.add(pRecord);
    }

    public void clearRecords() {
        records.clear();
    }

    /**
     * @return Numero de registros que tiene la tabla
     */
    public Integer getRecordCount() {
        // Counts the records actually held, with no check against requestedRecords; a new or
        // cleared table returns 0.
        return records.size();
    }

    public Integer getRequestedRecords() {
        return requestedRecords;
    }

    public void setRequestedRecords(Integer pRequestedRecords) {
        this.requestedRecords = pRequestedRecords;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pPageNumber) {
        this.pageNumber = pPageNumber;
    }

    public String getHasMorePages() {
        return hasMorePages;
    }

    public void setHasMorePages(String pHasMorePages) {
        this.hasMorePages = pHasMorePages;
    }
}
