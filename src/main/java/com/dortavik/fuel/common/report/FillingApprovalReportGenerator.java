/*
 * Binds the generic report generator contract to FillingApproval records, adding no members.
 */
package com.dortavik.fuel.common.report;

import com.dortavik.common.report.ReportGenerator;
import com.dortavik.fuel.common.model.FillingApproval;

public interface FillingApprovalReportGenerator extends ReportGenerator<FillingApproval> {
}
