/*
 * Binds the generic report generator contract to VehicleFillingInfo records, adding no members.
 */
package com.dortavik.fuel.common.report;

import com.dortavik.common.report.ReportGenerator;
import com.dortavik.fuel.common.model.VehicleFillingInfo;

public interface VehicleFillingInfoReportGenerator extends ReportGenerator<VehicleFillingInfo> {

}
