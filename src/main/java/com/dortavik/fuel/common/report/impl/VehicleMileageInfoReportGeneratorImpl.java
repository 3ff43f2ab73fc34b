/*
 * Binds the inherited AbstractReportGeneratorImpl behaviour to VehicleMileageInfo and registers it
 * as a Spring component, adding no logic of its own.
 */
package com.dortavik.fuel.common.report.impl;

import com.dortavik.common.report.impl.AbstractReportGeneratorImpl;
import com.dortavik.fuel.common.model.VehicleMileageInfo;
import com.dortavik.fuel.common.report.VehicleMileageInfoReportGenerator;

import org.springframework.stereotype.Component;

@Component
public class VehicleMileageInfoReportGeneratorImpl extends AbstractReportGeneratorImpl<VehicleMileageInfo>
        implements VehicleMileageInfoReportGenerator {

}
