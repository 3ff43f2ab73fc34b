/*
 * Spring component that types the inherited AbstractReportReaderImpl behaviour to FuelPump; the
 * class body adds nothing.
 */
package com.dortavik.fuel.common.report.impl;

import com.dortavik.common.report.impl.AbstractReportReaderImpl;
import com.dortavik.fuel.common.model.FuelPump;
import com.dortavik.fuel.common.report.FuelPumpReportReader;

import org.springframework.stereotype.Component;

@Component
public class FuelPumpReportReaderImpl extends AbstractReportReaderImpl<FuelPump>
    implements FuelPumpReportReader {

}
