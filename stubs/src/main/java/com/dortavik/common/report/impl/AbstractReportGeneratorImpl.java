package com.dortavik.common.report.impl;

import com.dortavik.common.report.ReportGenerator;

/** Stand-in for the maker's shared library (not available here); see README. */
public abstract class AbstractReportGeneratorImpl<T> implements ReportGenerator<T> {
}
