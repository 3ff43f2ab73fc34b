/*
 * Binds the generic report reader contract to VehicleFillingInfo records, adding no members.
 */
package com.dortavik.fuel.common.report;

import com.dortavik.common.report.ReportReader;
import com.dortavik.fuel.common.model.VehicleFillingInfo;

public interface VehicleFillingInfoReportReader extends ReportReader<VehicleFillingInfo> {

}
