/*
 * Binds the generic report reader contract to VehiclePilferageInfo records, adding no members.
 */
package com.dortavik.fuel.common.report;

import com.dortavik.common.report.ReportReader;
import com.dortavik.fuel.common.model.VehiclePilferageInfo;

public interface VehcilePilferageInfoReportReader extends ReportReader<VehiclePilferageInfo> {

}
