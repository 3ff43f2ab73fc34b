/*
 * Binds the inherited AbstractReportReaderImpl behaviour to FillingInvoice and registers it as a
 * Spring component, adding no logic of its own.
 */
package com.dortavik.fuel.common.report.impl;

import com.dortavik.common.report.impl.AbstractReportReaderImpl;
import com.dortavik.fuel.common.model.FillingInvoice;
import com.dortavik.fuel.common.report.FillingInvoiceReportReader;

import org.springframework.stereotype.Component;

@Component
public class FillingInvoiceReportReaderImpl extends AbstractReportReaderImpl<FillingInvoice>
    implements FillingInvoiceReportReader {

}
