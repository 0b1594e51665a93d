/*
 * One method builds a DataSource, reporting failure as the package's CreationException.
 */
package com.elrorio.util.db;

import javax.sql.DataSource;

/**
 * Creates data sources.
 */
public interface DataSourceFactory {

    DataSource create() throws CreationException;
}
