/*
 * Provides an SNS client bean for region AP_SOUTHEAST_1, signed with the access and secret keys
 * read from the aws.sqs properties.
 */
package com.dortavik.fuel.common.config;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.AmazonSNSClient;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SNSPublisherConfig {

  @Value("${aws.sqs.secretKey}")
  private String sqsSecretKey;

  @Value("${aws.sqs.accessKey}")
  private String sqsAccessKey;

  @Bean
  public AmazonSNS amazonSNS() {
    // getCredentials builds new BasicAWSCredentials from the two injected fields on each call, so
    // refresh has nothing cached to reload.
    AWSCredentialsProvider awsCredentialsProvider = new AWSCredentialsProvider() {
      @Override
      public AWSCredentials getCredentials() {
        return new BasicAWSCredentials(sqsAccessKey, sqsSecretKey);
      }

      @Override
      public void refresh() {

      }
    };
    AmazonSNS sns = new AmazonSNSClient(awsCredentialsProvider);
    sns.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
    return sns;
  }

}
