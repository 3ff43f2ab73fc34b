/*
 * Binds the inherited AbstractReportReaderImpl behaviour to VehiclePilferageInfo and registers it
 * as the Spring component behind VehcilePilferageInfoReportReader, with no logic of its own.
 */
package com.dortavik.fuel.common.report.impl;

import com.dortavik.common.report.impl.AbstractReportReaderImpl;
import com.dortavik.fuel.common.model.VehiclePilferageInfo;
import com.dortavik.fuel.common.report.VehcilePilferageInfoReportReader;

import org.springframework.stereotype.Component;

@Component
public class VehcilePilferageInfoReportReaderImpl extends AbstractReportReaderImpl<VehiclePilferageInfo>
    implements VehcilePilferageInfoReportReader {

}
