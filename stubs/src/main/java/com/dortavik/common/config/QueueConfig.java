package com.dortavik.common.config;

import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the maker's shared library (not available here); see README. App registers it,
 * but nothing here uses a queue.
 */
@Configuration
public class QueueConfig {
}
