/*
 * Checks that the Spring context built by FuelTestSupport holds a bean of each listed report
 * reader, report generator, Mongo repository and of the filling service type.
 */
package com.dortavik.fuel.common;

import static org.junit.Assert.assertNotNull;

import com.dortavik.fuel.common.report.FillingApprovalReportGenerator;
import com.dortavik.fuel.common.report.FillingApprovalReportReader;
import com.dortavik.fuel.common.report.FillingInvoiceReportGenerator;
import com.dortavik.fuel.common.report.FillingInvoiceReportReader;
import com.dortavik.fuel.common.report.VehicleFillingInfoReportGenerator;
import com.dortavik.fuel.common.report.VehicleFillingInfoReportReader;
import com.dortavik.fuel.common.repository.mongo.FillingApprovalMongoRepository;
import com.dortavik.fuel.common.repository.mongo.FillingInvoiceMongoRepository;
import com.dortavik.fuel.common.repository.mongo.VehicleFillingInfoMongoRepository;
import com.dortavik.fuel.common.service.VehicleFillingInfoService;

import org.junit.Test;

public class AppContextTest extends FuelTestSupport {

  @Test
  public void contextHasEveryBeanAppLooksUp() {
    for (Class<?> type : new Class<?>[] {FillingApprovalReportReader.class,
        VehicleFillingInfoReportReader.class, VehicleFillingInfoMongoRepository.class,
        VehicleFillingInfoService.class, FillingApprovalMongoRepository.class,
        VehicleFillingInfoReportGenerator.class, FillingApprovalReportGenerator.class,
        FillingInvoiceReportReader.class, FillingInvoiceMongoRepository.class,
        FillingInvoiceReportGenerator.class}) {
      // getBean throws when no bean of the type exists. The simple name labels the assertion so
      // that a null result names the type.
      assertNotNull(type.getSimpleName(), bean(type));
    }
  }
}
