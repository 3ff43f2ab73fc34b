/*
 * Spring Data repository for FillingApproval documents with String ids, whose queries are derived
 * from the method names. Both finders return the approval with the latest approvalDateTime in the
 * given window for a vehicle and pit stop, or null when none matches.
 */
package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.fuel.common.enums.MatchingStatus;
import com.dortavik.fuel.common.model.FillingApproval;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.repository.CrudRepository;

public interface FillingApprovalMongoRepository extends CrudRepository<FillingApproval, String> {

  /**
   * Same latest-in-window lookup, further restricted to one MatchingStatus.
   */
  FillingApproval findTopByVehicleNumberAndMatchingStatusAndPitStopLocationAndApprovalDateTimeBetweenOrderByApprovalDateTimeDesc(
      String vehicleNumber, MatchingStatus matchingStatus, String pitStopLocation, DateTime startDateTime, DateTime endDateTime);

  FillingApproval findTopByVehicleNumberAndPitStopLocationAndApprovalDateTimeBetweenOrderByApprovalDateTimeDesc(
      String vehicleNumber, String pitStopLocation, DateTime startDateTime, DateTime endDateTime);

  /**
   * Redeclared so callers get a List instead of the Iterable that CrudRepository declares.
   */
  @Override
  List<FillingApproval> findAll();
}
