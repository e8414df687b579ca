/*
 * Round-trips XLSSerializer output through XLSReader. sheet() lists XLSCells by row and column.
 * The serializer writes them either to a new xlsx stream or into a copy of an xls template. The
 * reader maps each record row from row 2 onward to the header names in row 1. The tests cover
 * trimming, missing and numeric cells, per-cell number formats, and reading records one at a time.
 */
package com.torravio.common.xls;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XLSTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Title in row 0, header in row 1, records from row 2 (what XLSReader expects). */
    private static List<XLSCell> sheet() {
        // A second record with only a CODE cell carrying the style ERROR, plus a NUMBER cell in
        // column 2.
        XLSCell styled = new XLSCell(3, 0, "B2");
        styled.setStyle("ERROR");
        return Arrays.asList(new XLSCell(0, 0, "Clientes"), new XLSCell(1, 0, "CODE"), new XLSCell(1, 1, "NAME"),
                new XLSCell(1, 2, "AMOUNT"), new XLSCell(2, 0, "A1"), new XLSCell(2, 1, " Ana "),
                new XLSCell(2, 2, "12.50", CellDataType.AMOUNT, "#,##0.00"), styled,
                new XLSCell(3, 2, "7", CellDataType.NUMBER));
    }

    @Test
    public void writeAnXlsxAndReadItBack() throws Exception {
        File f = new File(tmp.getRoot(), "clientes.xlsx");
        XLSSerializer ser = new XLSSerializer(new FileOutputStream(f), "Clientes");
        ser.setData(sheet());
        ser.serialize();
        List<Map<Object, Object>> all = new XLSReader(f).readAll();
        // Rows 2 and 3 are records, while rows 0 and 1 are the title and the header, so two maps
        // come back.
        assertEquals(2, all.size());
        assertEquals("A1", all.get(0).get("CODE"));
        // readAll trims " Ana " to "Ana".
        assertEquals("Ana", all.get(0).get("NAME"));
        // The numeric AMOUNT cell is not read as text. readAll keeps the key with a null value,
        // and readLine gives an empty string for it.
        assertTrue(all.get(0).containsKey("AMOUNT") && all.get(0).get("AMOUNT") == null);
        // Row 3 has no NAME cell, so that key maps to null.
        assertNull(all.get(1).get("NAME"));
        // readLine takes a row index and returns the raw strings without trimming.
        assertEquals(Arrays.asList("A1", " Ana ", ""), new XLSReader(f.getPath()).readLine(2));
    }

    @Test
    public void eachNumberCellKeepsItsFormat() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XLSSerializer ser = new XLSSerializer(out, "Montos");
        ser.setData(Arrays.asList(new XLSCell(0, 0, "1", CellDataType.AMOUNT, "0.00"),
                new XLSCell(0, 1, "2", CellDataType.AMOUNT, "0.000")));
        ser.serialize();
        Row row = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0).getRow(0);
        // Each AMOUNT cell keeps its own format string, so the two cells do not share one style.
        assertEquals("0.00", row.getCell(0).getCellStyle().getDataFormatString());
        assertEquals("0.000", row.getCell(1).getCellStyle().getDataFormatString());
    }

    @Test
    public void fillAnXlsTemplate() throws Exception {
        File template = new File(tmp.getRoot(), "template.xls");
        HSSFWorkbook wb = new HSSFWorkbook();
        wb.createSheet("Clientes").createRow(0).createCell(0).setCellValue("Clientes");
        try (FileOutputStream out = new FileOutputStream(template)) {
            wb.write(out);
        }
        File f = new File(tmp.getRoot(), "clientes.xls");
        XLSSerializer ser = new XLSSerializer(new FileOutputStream(f), new FileInputStream(template));
        // subList(1, 6) keeps the header row and the CODE and NAME cells of the first record. The
        // title is left out because the template already holds it in row 0.
        ser.setData(sheet().subList(1, 6));
        ser.serialize();
        XLSReader reader = new XLSReader(f);
        assertEquals("Ana", reader.next().get("NAME"));
        // After the only record, next returns null.
        assertNull(reader.next());
    }
}
