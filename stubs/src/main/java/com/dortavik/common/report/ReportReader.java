package com.dortavik.common.report;

/** Stand-in for the maker's shared library (not available here); see README. */
public interface ReportReader<T> {
}
