/*
 * Parses an XML stream into a DataTable. Each element child of the root becomes a DataRow, and
 * each element child of that row becomes a column keyed by its tag name and holding its text.
 * Non-element nodes, such as whitespace text between tags, are skipped at both levels.
 */
package com.xs.table;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class Common {

    /**
     * Reads a table written as rows under the root element, each row's child elements its columns:
     * &lt;NewDataSet&gt;&lt;Table&gt;&lt;module&gt;PEQ&lt;/module&gt;...&lt;/Table&gt;...&lt;/NewDataSet&gt;
     */
    public static DataTable readXmlToTable(InputStream stream)
            throws IOException, ParserConfigurationException, SAXException {
        DataTable dt = new DataTable();
        NodeList rows = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream)
                .getDocumentElement().getChildNodes();
        for (int i = 0; i < rows.getLength(); i++) {
            // Whitespace and comments between rows are nodes too; without this skip they would
            // become empty rows.
            if (rows.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            DataRow row = new DataRow();
            NodeList cols = rows.item(i).getChildNodes();
            for (int j = 0; j < cols.getLength(); j++) {
                if (cols.item(j).getNodeType() == Node.ELEMENT_NODE) {
                    // If a tag repeats within one row, the last value wins, because setValue
                    // overwrites it.
                    row.setValue(cols.item(j).getNodeName(), cols.item(j).getTextContent());
                }
            }
            dt.GetRows().add(row);
        }
        // The caller's stream is closed here once parsing has succeeded.
        stream.close();
        return dt;
    }
}
