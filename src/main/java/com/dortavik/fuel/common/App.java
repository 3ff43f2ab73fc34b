/*
 * Starts a Spring context from the four config classes, takes the report readers, generators,
 * Mongo repositories and the filling-info service from it, and runs one filling-info generation
 * for a single vehicle built in code. The service call is the only work done; then a marker is
 * printed and the context is closed.
 */
package com.dortavik.fuel.common;

import com.dortavik.common.config.AppConfig;
import com.dortavik.common.config.DatabaseConfig;
import com.dortavik.common.config.QueueConfig;
import com.dortavik.fuel.common.config.FuelConfig;
import com.dortavik.fuel.common.constants.Constants;
import com.dortavik.fuel.common.model.pojo.Vehicle;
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

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class App {

  private static final Logger log = LoggerFactory.getLogger(App.class);

  public static void main(String[] args) throws Throwable {
    // FuelConfig scans com.dortavik.fuel.common and imports the Elasticsearch beans, so the types
    // fetched below must be found there or in the three shared configs.
    ConfigurableApplicationContext context =
        new AnnotationConfigApplicationContext(
            AppConfig.class, DatabaseConfig.class, QueueConfig.class, FuelConfig.class);

    // Each getBean by type throws if the context has no bean of that type, or more than one.
    FillingApprovalReportReader fillingApprovalReportReader = context.getBean(FillingApprovalReportReader.class);
    VehicleFillingInfoReportReader fillingInfoReportReader = context.getBean(VehicleFillingInfoReportReader.class);
    VehicleFillingInfoMongoRepository vehicleFillingInfoMongoRepository = context.getBean(VehicleFillingInfoMongoRepository.class);
    VehicleFillingInfoService vehicleFillingInfoService = context.getBean(VehicleFillingInfoService.class);
    FillingApprovalMongoRepository fillingApprovalMongoRepository = context.getBean(FillingApprovalMongoRepository.class);
    VehicleFillingInfoReportGenerator vehicleFillingInfoReportGenerator = context.getBean(VehicleFillingInfoReportGenerator.class);
    FillingApprovalReportGenerator fillingApprovalReportGenerator = context.getBean(FillingApprovalReportGenerator.class);
    FillingInvoiceReportReader fillingInvoiceReportReader = context.getBean(FillingInvoiceReportReader.class);
    FillingInvoiceMongoRepository fillingInvoiceMongoRepository = context.getBean(FillingInvoiceMongoRepository.class);
    FillingInvoiceReportGenerator fillingInvoiceReportGenerator = context.getBean(FillingInvoiceReportGenerator.class);

        // Only the number and type are set on this Vehicle; its other fields keep their defaults.
        Vehicle vehicle = new Vehicle();
        vehicle.setVehicleNumber("HR55Y5125");
        vehicle.setVehicleType(Constants.TYPE_24);
       // Both bounds are midnight at a fixed +05:30 offset, one day apart, so the window is 24
       // hours long; in UTC it runs from 18:30 to 18:30.
       vehicleFillingInfoService.generateVehicleFillingInfos(vehicle,
       new DateTime(2017, 5, 16, 0, 0, 0, 0, DateTimeZone.forOffsetHoursMinutes(5, 30)),
       new DateTime(2017, 5, 17, 0, 0, 0, 0, DateTimeZone.forOffsetHoursMinutes(5, 30)));
        // If the service throws, main passes the exception on through its throws clause, and the
        // print and close below are not reached.
        System.out.println("Z");
        // Closes the beans' clients and their threads, so the program ends.
        context.close();
    }
}
