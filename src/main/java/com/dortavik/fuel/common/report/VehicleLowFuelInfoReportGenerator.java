/*
 * Binds the generic report generator contract to VehicleLowFuelInfo records, adding no members.
 */
package com.dortavik.fuel.common.report;

import com.dortavik.common.report.ReportGenerator;
import com.dortavik.fuel.common.model.VehicleLowFuelInfo;

public interface VehicleLowFuelInfoReportGenerator extends ReportGenerator<VehicleLowFuelInfo> {

}
