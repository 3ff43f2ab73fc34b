package com.dortavik.common.client;

import com.dortavik.common.model.pojo.TicketableContent;

/** Stand-in for the maker's shared library (not available here); see README. */
public interface Ticketable {

  String getEventId();

  TicketableContent getTicketableContent();
}
