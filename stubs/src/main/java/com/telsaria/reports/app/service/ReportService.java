/* Stand-in for the platform's report add-on: only what the application calls. */
package com.telsaria.reports.app.service;

import com.telsaria.chile.core.model.Instance;

import java.util.Collection;

/** Report templates and printed documents. */
public interface ReportService {
    String NAME = "reports_ReportService";

    /** Keeps the report templates of a ZIP archive; returns the names of the archive's entries. */
    Collection<String> importReports(byte[] zipBytes);

    /** A plain text document of the entity's attributes, for the print actions of the screens. */
    byte[] printEntity(Instance entity);
}
