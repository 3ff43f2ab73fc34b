/*
 * Gives CRUD access to per-vehicle fuel records by String id, plus one derived query.
 */
package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.common.enums.VehicleType;
import com.dortavik.fuel.common.model.DailyVehicleFuelInfo;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.repository.CrudRepository;

public interface DailyVehicleFuelInfoMongoRepository extends
    CrudRepository<DailyVehicleFuelInfo, String> {

  /**
   * Parameters bind by position, so the stored endTime is compared with startTime and the stored
   * startTime with endTime; this returns records of the given type whose window overlaps the
   * requested one.
   */
  List<DailyVehicleFuelInfo> findByVehicleTypeAndEndTimeGreaterThanEqualAndStartTimeLessThanEqual(
      VehicleType vehicleType, DateTime startTime, DateTime endTime);
}
