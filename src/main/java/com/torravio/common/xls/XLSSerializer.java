/*
 * Writes a list of XLSCell values into the first sheet of a workbook and streams the result to an
 * output. The workbook is either built fresh as XLSX with one named, landscape, fit-to-page sheet,
 * or loaded from an input stream, trying XLSX first and then XLS. Both constructors create the
 * base styles. serialize then places each cell by row and column, picks a style from the type of
 * its converted value, and makes one style copy per number format on demand. setData supplies the
 * cells, and serialize writes the workbook and closes the output.
 */
package com.torravio.common.xls;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class XLSSerializer
{
    private OutputStream out;

    /**
     * Base styles are keyed "CHAR", "NUMBER" and "ERROR". Format copies are keyed as name, space,
     * format, for example "NUMBER 0.00".
     */
    private Map<String, CellStyle> styles;

    private Workbook wb;

    private Sheet sheet;

    /**
     * setData replaces this list with the caller's own list, so later changes to that list show up
     * in serialize.
     */
    private List<XLSCell> data;

    private DataFormat df;

    public XLSSerializer(OutputStream pOut, String pName) {
        out = pOut;
        // The workbook has to exist before createStyle, because every style and font is made from
        // it.
        prepareWookbook(pName);
        createStyle();
        data = new ArrayList<XLSCell>();
    }

    public XLSSerializer(OutputStream pOut, InputStream pIn) throws Exception {
        out = pOut;
        // Read into memory so that the HSSF fallback starts again from the first byte
        pIn = new ByteArrayInputStream(IOUtils.toByteArray(pIn));
        try {
            wb = new XSSFWorkbook(pIn);
        } catch (Exception e) {
            // A ByteArrayInputStream resets to position 0 when no mark was set, so HSSF reads the
            // same bytes from the start.
            pIn.reset();
            wb = new HSSFWorkbook(pIn);
        }
        sheet = wb.getSheetAt(0);
        // getStyle needs df to turn a format string into the index of a data format.
        df = wb.createDataFormat();
        createStyle();
        data = new ArrayList<XLSCell>();
    }

    private void createStyle() {
        styles = new HashMap<String, CellStyle>();
        // Font shared by all styles
        Font titleFont = wb.createFont();
        titleFont.setBoldweight(Font.BOLDWEIGHT_NORMAL);
        // Create char style
        CellStyle style = wb.createCellStyle();
        style.setAlignment(CellStyle.ALIGN_LEFT);
        style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        style.setFont(titleFont);
        styles.put("CHAR", style);
        // Create number style
        style = wb.createCellStyle();
        style.setAlignment(CellStyle.ALIGN_RIGHT);
        style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        style.setFont(titleFont);
        styles.put("NUMBER", style);
        // Create error style
        style = wb.createCellStyle();
        style.setAlignment(CellStyle.ALIGN_LEFT);
        style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        style.setFont(titleFont);
        // A solid fill shows the foreground colour
        style.setFillForegroundColor((short) 13);
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        styles.put("ERROR", style);
    }

    /**
     * An existing row is reused, so cells from a loaded workbook and several cells on the same row
     * end up in one Row.
     */
    public Row getRow(int pRow) {
        Row r = sheet.getRow(pRow);
        if (r == null)
            r = sheet.createRow(pRow);
        return r;
    }

    /**
     * With a null format the shared base style is returned. The first call with "NUMBER" and
     * "0.00" clones NUMBER, sets the format and caches the copy under "NUMBER 0.00", and later
     * calls with those arguments get that cached copy back.
     */
    private CellStyle getStyle(String pName, String pFormat) {
        if (pFormat == null)
            return styles.get(pName);
        CellStyle style = styles.get(pName + " " + pFormat);
        if (style == null) {
            style = wb.createCellStyle();
            style.cloneStyleFrom(styles.get(pName));
            style.setDataFormat(df.getFormat(pFormat));
            styles.put(pName + " " + pFormat, style);
        }
        return style;
    }

    private void prepareWookbook(String pName) {
        wb = new XSSFWorkbook();
        sheet = wb.createSheet(pName);
        df = wb.createDataFormat();

        // set page setup options
        PrintSetup printSetup = sheet.getPrintSetup();
        printSetup.setLandscape(true);
        sheet.setFitToPage(true);
        sheet.setHorizontallyCenter(true);
    }

    public void serialize() throws Exception {
        for (XLSCell cellData : data) {
            Row row = getRow(cellData.getRow());
            Cell cell = row.createCell(cellData.getCol());
            // NUMBER becomes a Long and AMOUNT a BigDecimal. Every other type becomes the text ""
            // + value, so a null value is written as "null".
            Object value = cellData.getRealValue();
            String format = cellData.getFormat();
            CellStyle style = null;
            if (value instanceof Number) {
                // A cell with a format gets its own copy of the style, one per format, so earlier
                // cells keep theirs.
                style = getStyle("NUMBER", format);
                cell.setCellStyle(style);
                // The cell keeps a double, so a Long above 2^53 or a BigDecimal with many digits
                // is rounded.
                cell.setCellValue(((Number) value).doubleValue());
            }
            if (value instanceof String) {
                style = getStyle("CHAR", format);
                cell.setCellStyle(style);
                cell.setCellValue((String) value);
            }
            if (value instanceof Date) {
                cell.setCellValue((Date) value);
            }
            // A named style is applied last and replaces the type-based one. It is looked up among
            // the base styles only, so the cell's format is not carried over. A name that is not
            // in the map leaves the type-based style in place.
            if (cellData.getStyle() != null) {
                CellStyle cellStyle = styles.get(cellData.getStyle());
                if (cellStyle != null) {
                    cell.setCellStyle(cellStyle);
                }
            }
        }
        wb.write(out);
        // The output is closed after writing, so serialize can write to it only once.
        out.close();
    }

    public void setData(List<XLSCell> pData) {
        data = pData;
    }
}
