/*
 * Binds the inherited AbstractReportGeneratorImpl behaviour to VehiclePilferageInfo records and
 * registers it as a Spring component, adding no logic of its own.
 */
package com.dortavik.fuel.common.report.impl;

import com.dortavik.common.report.impl.AbstractReportGeneratorImpl;
import com.dortavik.fuel.common.model.VehiclePilferageInfo;
import com.dortavik.fuel.common.report.VehiclePilferageInfoReportGenerator;

import org.springframework.stereotype.Component;

@Component
public class VehiclePilferageInfoReportGeneratorImpl extends AbstractReportGeneratorImpl<VehiclePilferageInfo>
        implements VehiclePilferageInfoReportGenerator {

}
