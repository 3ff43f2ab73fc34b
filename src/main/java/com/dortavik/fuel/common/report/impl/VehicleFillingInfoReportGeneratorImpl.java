/*
 * Binds the inherited AbstractReportGeneratorImpl behaviour to VehicleFillingInfo and registers it
 * as a Spring component, adding no logic of its own.
 */
package com.dortavik.fuel.common.report.impl;

import com.dortavik.common.report.impl.AbstractReportGeneratorImpl;
import com.dortavik.fuel.common.model.VehicleFillingInfo;
import com.dortavik.fuel.common.report.VehicleFillingInfoReportGenerator;

import org.springframework.stereotype.Component;

@Component
public class VehicleFillingInfoReportGeneratorImpl extends AbstractReportGeneratorImpl<VehicleFillingInfo>
    implements VehicleFillingInfoReportGenerator {

}
