/*
 * Binds the inherited AbstractReportGeneratorImpl behaviour to FillingInvoice and registers it as
 * a Spring component, adding no logic of its own.
 */
package com.dortavik.fuel.common.report.impl;

import com.dortavik.common.report.impl.AbstractReportGeneratorImpl;
import com.dortavik.fuel.common.model.FillingInvoice;
import com.dortavik.fuel.common.report.FillingInvoiceReportGenerator;

import org.springframework.stereotype.Component;

@Component
public class FillingInvoiceReportGeneratorImpl extends AbstractReportGeneratorImpl<FillingInvoice>
    implements FillingInvoiceReportGenerator {

}
