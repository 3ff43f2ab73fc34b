package com.dortavik.common.report.impl;

import com.dortavik.common.report.ReportReader;

/** Stand-in for the maker's shared library (not available here); see README. */
public abstract class AbstractReportReaderImpl<T> implements ReportReader<T> {
}
