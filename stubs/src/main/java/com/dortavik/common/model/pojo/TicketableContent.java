package com.dortavik.common.model.pojo;

import com.dortavik.common.enums.TicketComponent;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/** Stand-in for the maker's shared library (not available here); see README. */
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class TicketableContent {
  private TicketComponent ticketComponent;
  private String summary;
  private String description;
}
