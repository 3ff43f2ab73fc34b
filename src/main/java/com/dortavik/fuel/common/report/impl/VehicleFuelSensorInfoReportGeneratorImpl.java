/*
 * Binds the inherited AbstractReportGeneratorImpl behaviour to VehicleFuelSensorInfo records and
 * registers it as a Spring component, adding no logic of its own.
 */
package com.dortavik.fuel.common.report.impl;

import com.dortavik.common.report.impl.AbstractReportGeneratorImpl;
import com.dortavik.fuel.common.model.VehicleFuelSensorInfo;
import com.dortavik.fuel.common.report.VehicleFuelSensorInfoReportGenerator;

import org.springframework.stereotype.Component;

@Component
public class VehicleFuelSensorInfoReportGeneratorImpl extends AbstractReportGeneratorImpl<VehicleFuelSensorInfo>
    implements VehicleFuelSensorInfoReportGenerator {

}
