package com.dortavik.fuel.common.service;

/**
 * Interface for access token service which provides methods to fetch and revoke access tokens
 * for public api sdk
 *
 */
public interface DortavikAccessTokenService {

  /**
   * Get existing valid access token or create new access token
   *
   * <p>provides the token to public api service to call protected end points
   */
  String fetchAccessToken();

  /** Revoke existing access token */
  void revokeAccessToken(String accessToken);
}
