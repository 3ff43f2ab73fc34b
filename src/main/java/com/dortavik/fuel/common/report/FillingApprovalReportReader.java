/*
 * Binds the generic report reader contract to FillingApproval records, adding no members.
 */
package com.dortavik.fuel.common.report;

import com.dortavik.common.report.ReportReader;
import com.dortavik.fuel.common.model.FillingApproval;

public interface FillingApprovalReportReader extends ReportReader<FillingApproval> {
}
