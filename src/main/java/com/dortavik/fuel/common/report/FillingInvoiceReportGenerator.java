/*
 * Binds the generic report generator contract to FillingInvoice records, adding no members.
 */
package com.dortavik.fuel.common.report;

import com.dortavik.common.report.ReportGenerator;
import com.dortavik.fuel.common.model.FillingInvoice;

public interface FillingInvoiceReportGenerator extends ReportGenerator<FillingInvoice> {

}
