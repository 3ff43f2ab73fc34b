/*
 * Binds the inherited AbstractReportReaderImpl behaviour to FillingApproval and registers it as a
 * Spring component, adding no logic of its own.
 */
package com.dortavik.fuel.common.report.impl;

import com.dortavik.common.report.impl.AbstractReportReaderImpl;
import com.dortavik.fuel.common.model.FillingApproval;
import com.dortavik.fuel.common.report.FillingApprovalReportReader;

import org.springframework.stereotype.Component;

@Component
public class FillingApprovalReportReaderImpl extends AbstractReportReaderImpl<FillingApproval>
    implements FillingApprovalReportReader {

}
