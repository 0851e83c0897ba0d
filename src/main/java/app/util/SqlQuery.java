/*
 * Carries an SQL string and its positional string arguments for cursor loaders. Callers either
 * append fragments and args directly, or set table, columns, where clause, ordering and limit on
 * Builder and call build, which assembles a SELECT statement and hands its where arguments to the
 * new query.
 */
package app.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This is for cursors only, it's really just a convenient way pass around the args and query
 * that can be built up using the 'Builder'
 */
public class SqlQuery {

    private StringBuilder sql;
    private ArrayList<String> args;

    public SqlQuery() {
        this("");
    }

    public SqlQuery(final String sqlStart) {
        sql = new StringBuilder(sqlStart);
        args = new ArrayList<>();
    }

    private SqlQuery(StringBuilder sql, ArrayList<String> args) {
        this.sql = sql;
        this.args = args;
    }

    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        // Returns a fresh array of the args in the order they were added, matching the ?
        // placeholders left to right.
        return args.toArray(new String[args.size()]);
    }

    public SqlQuery appendSql(final String sql) {
        // Each fragment gets a trailing space so pieces don't run together: appendSql("SELECT *")
        // then appendSql("FROM t") gives "SELECT * FROM t ".
        this.sql.append(sql).append(" ");
        return this;
    }

    public void appendFormat(final String format, final Object... args) {
        appendSql(String.format(format, args));
    }

    public void addArg(final String arg) {
        args.add(arg);
    }

    @Override
    public String toString() {
        return "SQL: " + getSql() + "\nArgs: " + Arrays.toString(getArgs());
    }

    public static class Builder {
        private String table = "";
        private boolean distinct = false;
        private String[] columns = null;
        private StringBuilder where = null;
        private ArrayList<String> whereArgs = new ArrayList();
        private String limit = null;
        private String groupBy = null;
        private String having = null;
        private String orderBy = null;

        private void appendClause(StringBuilder s, final String name, String clause) {
            if (!TextUtils.isEmpty(clause)) {
                s.append(name);
                s.append(clause);
            }

        }

        private void appendColumns(StringBuilder s, final String[] columns) {
            int n = columns.length;

            for (int i = 0; i < n; ++i) {
                String column = columns[i];
                // Null or empty column names are skipped; the trailing space after the list lets
                // FROM follow directly.
                if (column != null && !TextUtils.isEmpty(column)) {
                    if (i > 0) {
                        s.append(", ");
                    }

                    s.append(column);
                }
            }

            s.append(" ");
        }

        /**
         * Fragments are joined with no separator, so the caller must supply connectors such as "
         * AND " between conditions.
         */
        public Builder appendWhere(CharSequence inWhere) {
            if (where == null) {
                where = new StringBuilder(inWhere.length());
            }

            where.append(inWhere);
            return this;
        }

        public Builder whereWithArgs(CharSequence condition, Object... selectionArgs) {
            appendWhere(condition);
            if (selectionArgs != null && selectionArgs.length > 0) {
                for (Object item : selectionArgs) {
                    // Each argument becomes text through String.valueOf, so 5 becomes "5" and null
                    // becomes "null".
                    whereArgs.add(String.valueOf(item));
                }
            }
            return this;
        }

        public SqlQuery build() {
            // A HAVING clause is accepted only together with GROUP BY; otherwise build throws.
            if (TextUtils.isEmpty(groupBy) && !TextUtils.isEmpty(having)) {
                throw new IllegalArgumentException("HAVING clause without a GROUP BY");
            } else {
                StringBuilder query = new StringBuilder();
                // Clauses are appended in SQL order and each is skipped when empty; for example
                // table("t").columns("a", "b").limit(5) builds "SELECT a, b FROM t LIMIT 5".
                query.append("SELECT ");
                if (distinct) {
                    query.append("DISTINCT ");
                }

                if (columns != null && columns.length > 0) {
                    appendColumns(query, columns);
                } else {
                    query.append("* ");
                }

                query.append("FROM ");
                query.append(table);
                if (where != null) {
                    appendClause(query, " WHERE ", where.toString());
                }

                appendClause(query, " GROUP BY ", groupBy);
                appendClause(query, " HAVING ", having);
                appendClause(query, " ORDER BY ", orderBy);
                appendClause(query, " LIMIT ", limit);
                return new SqlQuery(query, whereArgs);
            }
        }

        public Builder limit(int limit) {
            // The limit is stored as text, so limit(0) still produces LIMIT 0 rather than dropping
            // the clause.
            this.limit = String.valueOf(limit);
            return this;
        }

        public Builder orderBy(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        public Builder distinct(boolean distinct) {
            this.distinct = distinct;
            return this;
        }

        public Builder columns(String... columns) {
            this.columns = columns;
            return this;
        }

        public Builder table(String tableName) {
            this.table = tableName;
            return this;
        }
    }
}
