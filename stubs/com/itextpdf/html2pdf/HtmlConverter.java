/*
 * Stand-in for iText's html2pdf HtmlConverter (served, but its licence rules it out here): hands
 * the work on to OpenPDF's simple HTML parser, so that a real PDF with the page's text comes out.
 */
package com.itextpdf.html2pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;

public class HtmlConverter {
	public static void convertToPdf(String html, OutputStream pdfStream) throws IOException {
		Document document = new Document();
		try {
			PdfWriter.getInstance(document, pdfStream);
			document.open();
			for (Element element : HTMLWorker.parseToList(new StringReader(html), null)) {
				document.add(element);
			}
		} catch (DocumentException e) {
			throw new IOException(e);
		} finally {
			document.close();
		}
	}
}
