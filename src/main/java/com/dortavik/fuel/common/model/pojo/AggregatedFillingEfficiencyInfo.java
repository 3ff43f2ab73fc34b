/*
 * Holds one fuel pump's detected and invoiced filling totals, its filling count and efficiency,
 * and implements Ticketable by building an event id and ticket content from those fields.
 */
package com.dortavik.fuel.common.model.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dortavik.common.client.Ticketable;
import com.dortavik.common.enums.TicketComponent;
import com.dortavik.common.model.pojo.TicketableContent;

import java.net.URL;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class AggregatedFillingEfficiencyInfo implements Ticketable {
  private String fuelPumpCode;
  private Double totalFillingAmountDetected;
  private Double totalFillingAmountInvoiced;
  private Integer numberOfFillings;
  private Double fillingEfficiency;
  private URL ticketURL;

  @JsonIgnore
  @Override
  public String getEventId() {
    // The id is the fully qualified class name plus the pump code, so pump code P1 gives
    // "com.dortavik.fuel.common.model.pojo.AggregatedFillingEfficiencyInfo:P1", and records for
    // the same pump share one id.
    return String.format("%s:%s", AggregatedFillingEfficiencyInfo.class.getName(),
        getFuelPumpCode());
  }

  @JsonIgnore
  @Override
  public TicketableContent getTicketableContent() {
    // The description is the Lombok toString of every field, while the summary formats efficiency
    // with %.00f, which means zero decimals, so 87.6 is shown as 88.
    return TicketableContent.builder().description(toString())
        .ticketComponent(TicketComponent.FILLING_EFFICIENCY).summary(
            String.format("[ %s ] - %.00f filling efficiency", getFuelPumpCode(),
                getFillingEfficiency()))
        .build();
  }
}
