package com.dortavik.oauth2.resource.controller;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Stand-in for the maker's shared library (not available here); see README. */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class Response<T> {

  private T response;
  private RequestStatus status;
  private String errorMessage;

  public enum RequestStatus {
    SUCCESS, FAILURE
  }
}
