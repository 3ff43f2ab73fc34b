/*
 * Spring Data Mongo repository for AggregatedMileageInfo records with String ids, adding two
 * derived queries that select records by vehicle type (and optionally report type) whose time
 * window overlaps a requested range.
 */
package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.fuel.common.enums.FuelReportType;
import com.dortavik.fuel.common.model.AggregatedMileageInfo;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.repository.CrudRepository;

public interface AggregatedMileagelInfoMongoRepository
    extends CrudRepository<AggregatedMileageInfo, String> {

  /**
   * Parameters bind in order, so startTime is compared with the stored endTime and endTime with
   * the stored startTime; this returns every record overlapping the range, bounds inclusive, e.g.
   * a 10:00–12:00 record matches a 11:00–13:00 request because 12:00 >= 11:00 and 10:00 <= 13:00.
   */
  List<AggregatedMileageInfo>
      findByVehicleTypeAndEndTimeGreaterThanEqualAndStartTimeLessThanEqual(
          VehicleType vehicleType, DateTime startTime, DateTime endTime);

  /**
   * Same inclusive overlap test as the query above, further narrowed to one FuelReportType.
   */
  List<AggregatedMileageInfo> findByVehicleTypeAndFuelReportTypeAndEndTimeGreaterThanEqualAndStartTimeLessThanEqual(
      VehicleType vehicleType, FuelReportType fuelReportType, DateTime startTime, DateTime endTime);
}
