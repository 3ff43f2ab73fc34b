/*
 * Binds the inherited AbstractReportGeneratorImpl behaviour to FillingApproval and registers it as
 * a Spring component, adding no logic of its own.
 */
package com.dortavik.fuel.common.report.impl;

import com.dortavik.common.report.impl.AbstractReportGeneratorImpl;
import com.dortavik.fuel.common.model.FillingApproval;
import com.dortavik.fuel.common.report.FillingApprovalReportGenerator;

import org.springframework.stereotype.Component;

@Component
public class FillingApprovalReportGeneratorImpl extends AbstractReportGeneratorImpl<FillingApproval>
    implements FillingApprovalReportGenerator {

}
