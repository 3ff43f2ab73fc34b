package com.dortavik.common.client.pojo;

import java.net.URL;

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
public class JiraTicket {
  private String eventId;
  private String summary;
  private URL ticketURL;
}
