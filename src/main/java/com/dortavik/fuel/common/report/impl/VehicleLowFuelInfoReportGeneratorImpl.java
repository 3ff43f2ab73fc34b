/*
 * Binds the inherited AbstractReportGeneratorImpl behaviour to VehicleLowFuelInfo and registers it
 * as a Spring component, adding no logic of its own.
 */
package com.dortavik.fuel.common.report.impl;

import com.dortavik.common.report.impl.AbstractReportGeneratorImpl;
import com.dortavik.fuel.common.model.VehicleLowFuelInfo;
import com.dortavik.fuel.common.report.VehicleLowFuelInfoReportGenerator;

import org.springframework.stereotype.Component;

@Component
public class VehicleLowFuelInfoReportGeneratorImpl extends AbstractReportGeneratorImpl<VehicleLowFuelInfo>
    implements VehicleLowFuelInfoReportGenerator {

}
