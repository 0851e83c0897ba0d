package app.favorites;

import java.util.List;

/**
 * Interface defining a class as holding database/table information and methods
 */
public interface TableSchema {

    /**
     * Returns the version of the table
     * 
     * @return version
     */
    public int getVersion();

    /**
     * Returns the SQL that creates the table
     * 
     * @return SQL to execute to create the table
     */
    public String createSql();

    /**
     * Returns list of {@link String} SQL statements that can be executed to
     * upgrade the database given the old version
     * 
     * @param oldVersion
     *        the table is being upgraded from
     * @return list of SQL statements to execute
     */
    public List<String> upgradeSql(int oldVersion);

    /**
     * Returns the table name
     * 
     * @return table name
     */
    public String getTableName();
}
