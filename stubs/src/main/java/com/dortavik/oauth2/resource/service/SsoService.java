package com.dortavik.oauth2.resource.service;

import com.dortavik.oauth2.resource.controller.Response;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Plain stand-in for the maker's sign-in service, which cannot be had here (see README): a
 * non-empty user and password get a fresh random token.
 */
@Service
public class SsoService {

  private final Set<String> tokens = ConcurrentHashMap.newKeySet();

  public Response<String> getUserAccessToken(String username, String password) {
    if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
      return new Response<>(null, Response.RequestStatus.FAILURE, "user and password are required");
    }
    String token = UUID.randomUUID().toString();
    tokens.add(token);
    return new Response<>(token, Response.RequestStatus.SUCCESS, null);
  }

  public boolean revokeUserAccessToken(String token) {
    return tokens.remove(token);
  }

  public boolean isActive(String token) {
    return tokens.contains(token);
  }
}
