/*
 * Spring Data repository for FillingInvoice documents with String ids.
 */
package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.fuel.common.model.FillingInvoice;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.repository.CrudRepository;

public interface FillingInvoiceMongoRepository extends CrudRepository<FillingInvoice, String> {

  /**
   * No ordering is given, so when several invoices for the vehicle and pump fall in the slip-time
   * window, which one is returned is not fixed; null when none match.
   */
  FillingInvoice findTopByVehicleNumberAndPumpCodeAndSlipDateTimeBetween(String vehicleNumber,String pumpCode,
      DateTime startDate, DateTime endDate);

  @Override
  List<FillingInvoice> findAll();
}
