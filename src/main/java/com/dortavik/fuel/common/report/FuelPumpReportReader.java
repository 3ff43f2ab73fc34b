/*
 * Binds the generic report reader contract to FuelPump records, adding no members.
 */
package com.dortavik.fuel.common.report;

import com.dortavik.common.report.ReportReader;
import com.dortavik.fuel.common.model.FuelPump;

public interface FuelPumpReportReader extends ReportReader<FuelPump> {

}
