/*
 * Binds the generic report reader contract to FillingInvoice records, adding no members.
 */
package com.dortavik.fuel.common.report;

import com.dortavik.common.report.ReportReader;
import com.dortavik.fuel.common.model.FillingInvoice;

public interface FillingInvoiceReportReader extends ReportReader<FillingInvoice> {

}
