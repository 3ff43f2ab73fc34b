/*
 * Binds the generic report generator contract to VehicleFuelSensorInfo records, adding no members
 * of its own.
 */
package com.dortavik.fuel.common.report;

import com.dortavik.common.report.ReportGenerator;
import com.dortavik.fuel.common.model.VehicleFuelSensorInfo;

public interface VehicleFuelSensorInfoReportGenerator extends ReportGenerator<VehicleFuelSensorInfo> {
}
