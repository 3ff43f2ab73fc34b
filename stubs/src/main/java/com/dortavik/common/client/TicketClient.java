package com.dortavik.common.client;

import com.dortavik.common.client.pojo.JiraTicket;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the maker's ticket tracker client (not available here); see README. Tickets are
 * kept in memory by event id, each with a URL under {@code ticket.base.url}.
 */
@Component
@Slf4j
public class TicketClient {

  private final Map<String, JiraTicket> tickets = new ConcurrentHashMap<>();
  private final AtomicInteger sequence = new AtomicInteger();

  @Value("${ticket.base.url}")
  private String ticketBaseUrl;

  public JiraTicket createTicket(Ticketable ticketable) throws MalformedURLException {
    URL url = new URL(String.format("%s/FUEL-%d", ticketBaseUrl, sequence.incrementAndGet()));
    JiraTicket ticket =
        new JiraTicket(ticketable.getEventId(), ticketable.getTicketableContent().getSummary(), url);
    tickets.put(ticketable.getEventId(), ticket);
    log.info("Ticket {} created for {}", url, ticketable.getEventId());
    return ticket;
  }

  public JiraTicket findTicket(String eventId) {
    return tickets.get(eventId);
  }

  public boolean ticketExists(String eventId) {
    return tickets.containsKey(eventId);
  }

  public JiraTicket closeTicket(String eventId) {
    return tickets.remove(eventId);
  }
}
