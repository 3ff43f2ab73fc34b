/*
 * Spring Data repository for VehicleFuelInfo whose two derived queries return rows of one vehicle
 * type, optionally also one report type, that overlap a time window.
 */
package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.fuel.common.enums.FuelReportType;
import com.dortavik.fuel.common.model.VehicleFuelInfo;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.repository.CrudRepository;

public interface VehicleFuelInfoMongoRepository extends CrudRepository<VehicleFuelInfo, String> {

  /**
   * Arguments bind in order: vehicleType must be equal, stored endTime must be at least the
   * endTime argument, and stored startTime at most the startTime argument. So pass the window
   * start as endTime and the window end as startTime. For the window 10:00–12:00, a row
   * 11:00–13:00 matches and a row 08:00–09:00 does not. A row ending exactly at 10:00 matches,
   * because both bounds are inclusive.
   */
  List<VehicleFuelInfo> findByVehicleTypeAndEndTimeGreaterThanEqualAndStartTimeLessThanEqual(
      VehicleType vehicleType, DateTime endTime, DateTime startTime);

  /**
   * Same overlap test, with fuelReportType also required to be equal.
   */
  List<VehicleFuelInfo>
      findByVehicleTypeAndFuelReportTypeAndEndTimeGreaterThanEqualAndStartTimeLessThanEqual(
      VehicleType vehicleType, FuelReportType fuelReportType, DateTime endTime,
      DateTime startTime);
}
