/*
 * Binds the generic report generator contract to VehicleMileageInfo records, adding no members.
 */
package com.dortavik.fuel.common.report;

import com.dortavik.common.report.ReportGenerator;
import com.dortavik.fuel.common.model.VehicleMileageInfo;

public interface VehicleMileageInfoReportGenerator extends ReportGenerator<VehicleMileageInfo> {

}
