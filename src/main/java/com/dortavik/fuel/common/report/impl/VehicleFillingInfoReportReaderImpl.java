/*
 * Binds the inherited AbstractReportReaderImpl behaviour to VehicleFillingInfo and registers it as
 * a Spring component, adding no logic of its own.
 */
package com.dortavik.fuel.common.report.impl;

import com.dortavik.common.report.impl.AbstractReportReaderImpl;
import com.dortavik.fuel.common.model.VehicleFillingInfo;
import com.dortavik.fuel.common.report.VehicleFillingInfoReportReader;

import org.springframework.stereotype.Component;

@Component
public class VehicleFillingInfoReportReaderImpl extends AbstractReportReaderImpl<VehicleFillingInfo>
        implements VehicleFillingInfoReportReader {

}
