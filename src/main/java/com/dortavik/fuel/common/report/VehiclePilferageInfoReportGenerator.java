/*
 * Binds the generic report generator contract to VehiclePilferageInfo records, adding no members
 * of its own.
 */
package com.dortavik.fuel.common.report;

import com.dortavik.common.report.ReportGenerator;
import com.dortavik.fuel.common.model.VehiclePilferageInfo;

public interface VehiclePilferageInfoReportGenerator extends ReportGenerator<VehiclePilferageInfo> {

}
