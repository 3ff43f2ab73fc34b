package com.dortavik.common.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/** Stand-in for the maker's shared library (not available here); see README. */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class VehicleRoute {
  private String routeName;
}
